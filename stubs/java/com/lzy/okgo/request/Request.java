// Stand-in for OkGo 3's base Request (not served here): self-typed builder that sends through the shared OkHttp client.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, char value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public Object getTag() {
        return tag;
    }

    /** Builds the OkHttp request (url, method, body); the tag is added by execute. */
    protected abstract okhttp3.Request.Builder generateRequest() throws Exception;

    /**
     * Sends the request asynchronously. onSuccess gets 2xx answers converted by the callback;
     * onError gets network failures, non-2xx answers and conversion failures. Both run on the
     * main looper. Calls cancelled through OkGo.cancelTag/cancelAll report nothing.
     */
    public void execute(final Callback<T> callback) {
        // Unlike OkGo, which throws on a null callback and also calls onStart and onFinish, this
        // stub accepts null and drops the answer, and it calls only onSuccess or onError.
        final Handler delivery = OkGo.getInstance().getDelivery();
        final okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest();
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        } catch (final Exception e) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(Response.<T>error(e, null));
                    }
                }
            });
            return;
        }
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(delivery, c, callback, Response.<T>error(e, null));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                // Unlike OkGo, which reports only 404 and 5xx answers as errors and converts other
                // answers as successes, this stub sends every non-2xx answer to onError.
                if (!raw.isSuccessful()) {
                    raw.close();
                    result = Response.error(new HttpException(raw.code(), raw.message()), raw);
                } else if (callback == null) {
                    raw.close();
                    return;
                } else {
                    try {
                        T body = callback.convertResponse(raw);
                        result = Response.success(body, raw);
                    } catch (Throwable t) {
                        result = Response.error(t, raw);
                    } finally {
                        raw.close();
                    }
                }
                deliver(delivery, c, callback, result);
            }
        });
    }

    private static <T> void deliver(Handler delivery, final Call call, final Callback<T> callback, final Response<T> response) {
        if (callback == null || call.isCanceled()) {
            return;
        }
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
