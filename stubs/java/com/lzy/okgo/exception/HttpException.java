// Stand-in for OkGo 3's HttpException (not served here): a non-2xx HTTP answer.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + (message == null ? "" : message));
        this.code = code;
    }

    public int code() {
        return code;
    }
}
