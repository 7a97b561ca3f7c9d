/*
 * Holds the settings for one HTTP request, filled through chained setters that each return this,
 * and read back by IDataProxy.request. Parameters are kept as an ordered list of key/value pairs
 * rather than a map, so putting the same key twice stores two entries. Every boolean, int, double
 * or float value is turned into its String form before it is stored. The list stays null until the
 * first put, so a request with no parameters returns null from getRequestParams.
 */
package com.dalmezo.commlib.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求类声明
 */
public class ApiParams {

    /**
     * Null unless set; IDataProxy treats any value other than POST, including null, as GET.
     */
    private HttpRequestType requestType;
    /**
     * Passed back unchanged to both callback methods so that one callback can tell requests apart.
     */
    private int requestBuz;
    private String requestUrl;
    private String requestTag;
    /**
     * Tag given to OkGo for cancelling; IDataProxy uses "app" when this is null or empty.
     */
    private String okgoTag;
    private List<Params> requestParams;


    public HttpRequestType getRequestType() {
        return requestType;
    }

    public int getRequestBuz() {
        return requestBuz;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestTag() {
        return requestTag;
    }

    public String getOkgoTag() {
        return okgoTag;
    }

    public List<Params> getRequestParams() {
        return requestParams;
    }

    public ApiParams setRequestType(HttpRequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    public ApiParams setRequestBuz(int requestBuz) {
        this.requestBuz = requestBuz;
        return this;
    }

    public ApiParams setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public ApiParams setRequestTag(String requestTag) {
        this.requestTag = requestTag;
        return this;
    }

    public ApiParams setOkgoTag(String okgoTag) {
        this.okgoTag = okgoTag;
        return this;
    }

    public ApiParams putRequestParams(String key, String value) {
        put(key, value);
        return this;
    }

    public ApiParams putRequestParams(String key, boolean value) {
        put(key, String.valueOf(value));
        return this;
    }

    public ApiParams putRequestParams(String key, int value) {
        put(key, String.valueOf(value));
        return this;
    }

    public ApiParams putRequestParams(String key, double value) {
        put(key, String.valueOf(value));
        return this;
    }

    public ApiParams putRequestParams(String key, float value) {
        put(key, String.valueOf(value));
        return this;
    }

    /**
     * Creates the list lazily. For example, putRequestParams("page", 2) followed by
     * putRequestParams("page", 3) leaves two entries, page=2 and then page=3.
     */
    private void put(String key, String value) {
        if (requestParams == null) {
            requestParams = new ArrayList<>();
        }
        requestParams.add(new Params(key, value));
    }

    public class Params {
        private String key;
        private String value;

        public Params(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public enum HttpRequestType {
        GET,
        POST,
    }

}
