/*
 * Turns one ApiParams into an OkGo GET or POST request and relays the outcome to an
 * IAPIResponseCallback. Set both values before calling request. Each request builds a new inner
 * callback that reads apiParams and responseCallback only when the response arrives, so changing
 * them on the same proxy before the reply changes how that reply is reported.
 */
package com.dalmezo.commlib.http;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

/**
 * 网络请求类，此处是OKGO的网络封装，按ApiParams发送GET、POST请求
 */
public class IDataProxy {
    private ApiParams apiParams;
    private IAPIResponseCallback responseCallback;

    public IDataProxy setApiParams(ApiParams apiParams) {
        this.apiParams = apiParams;
        return this;
    }

    public IDataProxy setApiResponseCallback(IAPIResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
        return this;
    }

    public void request() {
        // A null ApiParams or a null or empty URL returns at once, and neither onSuccess nor
        // onError is ever called.
        if (apiParams == null || TextUtils.isEmpty(apiParams.getRequestUrl())) {
            return;
        }
        HttpParams params = null;
        // HttpParams is built only when at least one pair exists; a null or empty list sends the
        // request with no params.
        if (apiParams.getRequestParams() != null && apiParams.getRequestParams().size() > 0) {
            params = new HttpParams();
            for (ApiParams.Params p :
                    apiParams.getRequestParams()) {
                params.put(p.getKey(), p.getValue());
            }
        }
        if (params != null) {
            if (apiParams.getRequestType() == ApiParams.HttpRequestType.POST) {
                OkGo.<String>post(apiParams.getRequestUrl()).tag(getOkgoTag()).params(params).execute(new CLONGCallback());

            } else {
                OkGo.<String>get(apiParams.getRequestUrl()).tag(getOkgoTag()).params(params).execute(new CLONGCallback());
            }
        } else {
            if (apiParams.getRequestType() == ApiParams.HttpRequestType.POST) {
                OkGo.<String>post(apiParams.getRequestUrl()).tag(getOkgoTag()).execute(new CLONGCallback());
            } else {
                OkGo.<String>get(apiParams.getRequestUrl()).tag(getOkgoTag()).execute(new CLONGCallback());
            }
        }
    }

    /**
     * On success only the body string is forwarded. On error the response is dropped and only buz
     * and tag are reported. Nothing is called when no callback was set.
     */
    private class CLONGCallback extends StringCallback {

        @Override
        public void onSuccess(Response<String> response) {
            if (responseCallback != null) {
                responseCallback.onSuccess(apiParams.getRequestBuz(), apiParams.getRequestTag(), response.body());
            }
        }

        @Override
        public void onError(Response<String> response) {
            if (responseCallback != null) {
                responseCallback.onError(apiParams.getRequestBuz(), apiParams.getRequestTag());
            }
        }
    }

    private String getOkgoTag() {
        if (TextUtils.isEmpty(apiParams.getOkgoTag())) {
            return "app";
        }
        return apiParams.getOkgoTag();
    }
}
