/*
 * Uploads one local file per start() call, either by POSTing it to a plain http(s) address or by
 * PUTting it to a bucket host built from a Base64 JSON address. In the second form the request is
 * signed with HMAC-SHA1 when the Base64 JSON auth decodes. start() copies the current settings
 * into an Upload, which checks the file and builds the request on the caller's thread, then
 * enqueues it on OkHttp. ProgressRequestBody streams the file in 8 KiB chunks. Every listener
 * callback, progress included, is posted to the main looper through one Handler. A network failure
 * is retried once; an HTTP error status is not retried.
 */
package com.dalmezo.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * <pre>
 *     desc  : 点播（VOD）文件上传：把本地图片 / 视频传到服务端 CreateUploadImage / CreateUploadVideo 给出的上传地址
 *
 *     UploadAddress 两种形式：
 *       1. 直接是 http(s) 地址：文件作为请求体 POST 到该地址；
 *       2. 点播协议格式：Base64 编码的 JSON {Endpoint, Bucket, FileName}：文件 PUT 到
 *          Endpoint 协议://Bucket.Endpoint主机/FileName，UploadAuth（Base64 JSON {AccessKeyId, AccessKeySecret,
 *          SecurityToken}）用来签 OSS 请求头。
 *     结果、进度通过 VODUploadLinstner 在主线程回调。一个上传器依次上传多个文件：每次 start() 使用当前的设置，
 *     addVODUploadLinstner 替换（不累加）监听。
 * </pre>
 */

public class VodUploader {

    /**
     * Failure codes passed to onUploadFailed; besides these, a rejected request reports its HTTP
     * status as a decimal string, such as "404".
     */
    private static final String CODE_FILE_NOT_EXIST = "FileNotExist";
    private static final String CODE_INVALID_ADDRESS = "InvalidUploadAddress";
    private static final String CODE_NETWORK = "NetworkError";
    private static final String CODE_TOKEN_EXPIRED = "SecurityTokenExpired";

    /**
     * 网络错误时的重试次数
     */
    private static final int MAX_RETRY = 1;

    private Context mContext;
    private String mUploadAuth;
    private String mUploadAddress;
    private String mFilePath;
    private VODUploadLinstner mVODUploadLinstner;

    private OkHttpClient mOkHttpClient;
    /**
     * All listener calls go through this main-looper handler, so they arrive in the order they
     * were posted, whichever OkHttp thread posted them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public VodUploader(Context context) {
        // Prefers the application context so the uploader does not keep an activity reachable;
        // falls back to the given context when there is none.
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Each OkHttp timeout covers a single connect, write or read step, not the whole transfer,
        // so a long upload that keeps writing does not time out.
        this.mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public VodUploader setUploadAuth(String uploadAuth) {
        this.mUploadAuth = uploadAuth;
        return this;
    }

    public VodUploader setUploadAddress(String uploadAddress) {
        this.mUploadAddress = uploadAddress;
        return this;
    }

    public VodUploader setFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    /**
     * 设置上传监听，替换之前的监听（每个文件上传前都会调用）
     */
    public VodUploader addVODUploadLinstner(VODUploadLinstner linstner) {
        this.mVODUploadLinstner = linstner;
        return this;
    }

    /**
     * 开始上传当前设置的文件
     */
    public void start() {
        // Each upload keeps its own copy of the settings and listener, so the next file's setters
        // do not change an upload already running.
        final Upload upload = new Upload(mUploadAuth, mUploadAddress, mFilePath, mVODUploadLinstner);
        // The file check and request building run synchronously on the calling thread; only the
        // HTTP call itself runs on OkHttp's threads.
        upload.begin();
    }

    /**
     * 一次上传
     */
    private class Upload {
        private final String auth;
        private final String address;
        private final String filePath;
        private final VODUploadLinstner linstner;
        /**
         * Counts network retries for this upload only. With MAX_RETRY at 1 there are at most two
         * attempts.
         */
        private int retryCount = 0;

        Upload(String auth, String address, String filePath, VODUploadLinstner linstner) {
            this.auth = auth;
            this.address = address;
            this.filePath = filePath;
            this.linstner = linstner;
        }

        void begin() {
            // A null or empty path, a missing file or a directory all end here with FileNotExist,
            // and no request is built.
            File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
            if (file == null || !file.isFile()) {
                postFailed(CODE_FILE_NOT_EXIST, "file not found: " + filePath);
                return;
            }
            Request request;
            try {
                // Any exception while building, for example from key setup in hmacSha1Base64, is
                // reported as InvalidUploadAddress with the exception's message.
                request = buildRequest(file);
            } catch (Exception e) {
                postFailed(CODE_INVALID_ADDRESS, e.getMessage());
                return;
            }
            if (request == null) {
                postFailed(CODE_INVALID_ADDRESS, "invalid upload address");
                return;
            }
            // Posted before the call is enqueued, so onUploadStarted reaches the main thread ahead
            // of any progress callback from the same handler.
            post(() -> {
                if (linstner != null) linstner.onUploadStarted();
            });
            execute(request);
        }

        private void execute(Request request) {
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Retries reuse the same Request. ProgressRequestBody reopens the file and
                    // resets its percent counter on each write, so progress restarts from 0 on the
                    // second attempt.
                    if (retryCount < MAX_RETRY) {
                        retryCount++;
                        // onUploadRetry and onUploadRetryResume are posted back to back, right
                        // before the new attempt is enqueued.
                        post(() -> {
                            if (linstner != null) linstner.onUploadRetry();
                        });
                        post(() -> {
                            if (linstner != null) linstner.onUploadRetryResume();
                        });
                        execute(request);
                    } else {
                        // Only the message of the last failure is reported.
                        postFailed(CODE_NETWORK, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int code = response.code();
                    String body = "";
                    // The body can be read only once, and it is read before the result is decided.
                    // If reading fails, body stays "" and the response is still closed in finally.
                    try {
                        if (response.body() != null) {
                            body = response.body().string();
                        }
                    } catch (Exception e) {
                        // The status code alone decides the result.
                    } finally {
                        response.close();
                    }
                    // isSuccessful covers statuses 200 to 299.
                    if (response.isSuccessful()) {
                        post(() -> {
                            if (linstner != null) linstner.onUploadSucceed();
                        });
                    } else if (code == 403 && body.contains("Expired")) {
                        // The callers cannot renew the token for this upload, so the expiry is
                        // reported and the upload ends as failed.
                        post(() -> {
                            if (linstner != null) linstner.onUploadTokenExpired();
                        });
                        postFailed(CODE_TOKEN_EXPIRED, body);
                    } else {
                        // With an empty body the HTTP reason phrase is used, e.g. a 404 with no
                        // body reports ("404", the response message).
                        postFailed(String.valueOf(code), TextUtils.isEmpty(body) ? response.message() : body);
                    }
                }
            });
        }

        /**
         * 按上传地址的形式组装请求
         */
        private Request buildRequest(File file) throws Exception {
            // An empty address makes begin report "invalid upload address".
            if (TextUtils.isEmpty(address)) {
                return null;
            }
            // The media type is worked out once because the same value must appear both as the
            // Content-Type header and in the string to sign.
            MediaType mediaType = MediaType.parse(guessContentType(file.getName()));
            RequestBody body = new ProgressRequestBody(file, mediaType, linstner);

            String trimmed = address.trim();
            // The plain URL form is sent as a POST with no Authorization or Date header; auth is
            // not used in this branch.
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                HttpUrl url = HttpUrl.parse(trimmed);
                if (url == null) {
                    return null;
                }
                return new Request.Builder().url(url).post(body).build();
            }

            // Any other address is taken as Base64 JSON; text that does not decode to a JSON
            // object gives null.
            JSONObject addressJson = decodeBase64Json(trimmed);
            if (addressJson == null) {
                return null;
            }
            String endpoint = addressJson.optString("Endpoint");
            String bucket = addressJson.optString("Bucket");
            String fileName = addressJson.optString("FileName");
            HttpUrl endpointUrl = HttpUrl.parse(endpoint);
            // Endpoint must parse as an http or https URL, and Bucket and FileName must be
            // non-empty.
            if (endpointUrl == null || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(fileName)) {
                return null;
            }
            HttpUrl url = endpointUrl.newBuilder()
                    .host(bucket + "." + endpointUrl.host())
                    .encodedPath("/")
                    .addPathSegments(fileName)
                    .build();

            Request.Builder builder = new Request.Builder().url(url).put(body);
            // The date is taken once because the Date header and the signed string must carry the
            // identical value.
            String date = httpDate();
            builder.header("Date", date);

            // When auth is empty or not decodable, the PUT is sent unsigned, with only the Date
            // header.
            JSONObject authJson = TextUtils.isEmpty(auth) ? null : decodeBase64Json(auth.trim());
            if (authJson != null) {
                String accessKeyId = authJson.optString("AccessKeyId");
                String accessKeySecret = authJson.optString("AccessKeySecret");
                String securityToken = authJson.optString("SecurityToken");
                // OSS header signature layout: verb, the Content-MD5 field left blank, content
                // type, date, then the x-oss- headers and the /bucket/object resource, each line
                // ending in a newline.
                StringBuilder toSign = new StringBuilder();
                toSign.append("PUT\n")
                        .append("\n")
                        .append(mediaType.toString()).append("\n")
                        .append(date).append("\n");
                // The token is sent as a header and must also be listed in the signed text, in the
                // same header-name:value form.
                if (!TextUtils.isEmpty(securityToken)) {
                    builder.header("x-oss-security-token", securityToken);
                    toSign.append("x-oss-security-token:").append(securityToken).append("\n");
                }
                // The resource uses the raw FileName as given in the JSON, not the encoded URL
                // path.
                toSign.append("/").append(bucket).append("/").append(fileName);
                // The Authorization header is added only when both key parts are present; the
                // token header may still be sent without it.
                if (!TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret)) {
                    builder.header("Authorization", "OSS " + accessKeyId + ":" + hmacSha1Base64(accessKeySecret, toSign.toString()));
                }
            }
            return builder.build();
        }

        private void postFailed(String code, String message) {
            post(() -> {
                if (linstner != null) linstner.onUploadFailed(code, message);
            });
        }
    }

    /**
     * 请求体：按块写出文件，并回调上传进度
     */
    private class ProgressRequestBody extends RequestBody {
        /**
         * The file is written in 8 KiB reads, so a 20000-byte file takes three writes.
         */
        private static final int BUFFER_SIZE = 8 * 1024;
        private final File file;
        private final MediaType mediaType;
        private final VODUploadLinstner linstner;

        ProgressRequestBody(File file, MediaType mediaType, VODUploadLinstner linstner) {
            this.file = file;
            this.mediaType = mediaType;
            this.linstner = linstner;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            // The length comes from the file at call time and is 0 for an empty file.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Progress uses the length read here, which is also the total passed to every
            // onUploadProgress call of this write.
            final long total = file.length();
            long uploaded = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            // try-with-resources closes the file even when a sink write throws.
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    uploaded += read;
                    // One callback per whole percent keeps the main thread queue short. An empty
                    // file reports no progress (callers divide by the total).
                    int percent = total > 0 ? (int) (100 * uploaded / total) : -1;
                    // A callback fires only when the whole percent changes. For a 20000-byte file
                    // the three reads give 100*8192/20000 = 40, then 81, then 100.
                    if (percent >= 0 && percent != lastPercent) {
                        lastPercent = percent;
                        // A final copy of the running count is needed for the lambda, and it keeps
                        // the value of this moment.
                        final long done = uploaded;
                        post(() -> {
                            if (linstner != null) linstner.onUploadProgress(done, total);
                        });
                    }
                }
            }
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Returns a JSON object only when the decoded text, trimmed, starts with "{"; bad Base64 or
     * bad JSON is caught and gives null.
     */
    private static JSONObject decodeBase64Json(String value) {
        try {
            byte[] bytes = Base64.decode(value, Base64.DEFAULT);
            String text = new String(bytes, Charset.forName("UTF-8")).trim();
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
        } catch (Exception e) {
            // Not the Base64 JSON form.
        }
        return null;
    }

    private static String guessContentType(String fileName) {
        // URLConnection may return null or nothing for an unknown name; the suffix checks below
        // are then tried case-insensitively, so "CLIP.MP4" becomes video/mp4.
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (TextUtils.isEmpty(type)) {
            String lower = fileName.toLowerCase(Locale.US);
            if (lower.endsWith(".mp4")) {
                type = "video/mp4";
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                type = "image/jpeg";
            } else if (lower.endsWith(".png")) {
                type = "image/png";
            } else {
                type = "application/octet-stream";
            }
        }
        return type;
    }

    private static String httpDate() {
        // The HTTP date form is written in GMT, and Locale.US keeps the day and month names in
        // English whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String hmacSha1Base64(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // NO_WRAP keeps the signature on one line; a trailing newline inside the Authorization
        // header would break the request.
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 上传监听（均在主线程回调）
     */
    public interface VODUploadLinstner {
        void onUploadStarted();

        void onUploadSucceed();

        /**
         * code is one of the CODE_ constants or an HTTP status as text; message may be null when
         * an exception had no message.
         */
        void onUploadFailed(String code, String message);

        /**
         * Sizes are in bytes. This is not called for an empty file, and it is called at most once
         * per whole percent.
         */
        void onUploadProgress(long uploadedSize, long totalSize);

        /**
         * Called only for a 403 whose body contains "Expired", and it is always followed by
         * onUploadFailed with SecurityTokenExpired.
         */
        void onUploadTokenExpired();

        void onUploadRetry();

        void onUploadRetryResume();
    }
}
