/*
 * Wraps one raw JSON reply from the server, classifies it once at construction, and then offers
 * accessors that tolerate a failed parse. The constructor parses the text and reduces the "code"
 * field to one of three values. On an expired-token reply it also cancels every pending OkGo
 * request and posts a SystemMsgEvent with the server's message on the default EventBus. The
 * accessors read from the parsed object and fall back to empty values when parsing failed.
 */
package com.dalmezo.edu.data.webservice;

import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.http.ParameterizedTypeImpl;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    /**
     * Only this code and the OK code survive the constructor unchanged; every other value,
     * including the 0 default, is turned into -1.
     */
    private static final int HTTP_RESPONSE_TOKEN_ERROR = -999;
    private static final int HTTP_RESPONSE_RESULT_ERROR = 0;
    private static final int HTTP_RESPONSE_RESULT_OK = 1;


    private int code;
    private JSONObject mResult;

    public ApiResponse(String response) {
        try {
            mResult = new JSONObject(response);
            // Example: {"code":1} stays 1, {"code":2} becomes -1, and a reply with no code reads
            // as 0 and then becomes -1, so getCode only ever returns -999, 1 or -1.
            code = mResult.optInt("code", HTTP_RESPONSE_RESULT_ERROR);
            if (code == HTTP_RESPONSE_TOKEN_ERROR) {
                code = HTTP_RESPONSE_TOKEN_ERROR;
                // token 失效：取消所有请求并通知
                OkGo.getInstance().cancelAll();
                EventBus.getDefault().post(new SystemMsgEvent(0, mResult.optString("message")));
            } else if (code == HTTP_RESPONSE_RESULT_OK) {
                code = HTTP_RESPONSE_RESULT_OK;
            } else {
                code = -1;
            }

        } catch (JSONException e) {
            // Unparseable text leaves mResult null, and the accessor fallbacks below guard against
            // exactly that case.
            code = -1;
        }
    }

    public int getCode() {
        return code;
    }

    public boolean isResponseOK() {
        if (code ==  HTTP_RESPONSE_RESULT_OK) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTokenError() {
        if (code ==  HTTP_RESPONSE_TOKEN_ERROR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty object comes back only when parsing failed; if parsing worked but the key is
     * missing or not an object, optJSONObject yields null, so callers must still check for null.
     */
    public JSONObject getDataJSON(String key) {
        if (mResult != null) {
            return mResult.optJSONObject(key);
        } else {
            return new JSONObject();
        }
    }

    public JSONObject getJSONData() {
        if (mResult != null) {
            return mResult.optJSONObject("data");
        } else {
            return new JSONObject();
        }
    }

    public <T> T getDataTEntity(String key, Class<T> cls) {
        if (mResult == null) {
            return null;
        }
        JSONObject object = mResult.optJSONObject(key);
        if (object != null) {
            Gson gson = new Gson();
            return gson.fromJson(object.toString(), cls);
        }
        return null;
    }

    public String getDataString(String key) {
        if (mResult != null) {
            return mResult.optString(key);
        }
        return "";
    }

    public JSONArray getDataArray(String key) {
        if (mResult != null) {
            return mResult.optJSONArray(key);
        }
        return new JSONArray();
    }

    /**
     * Non-empty arrays are converted by Gson through a ParameterizedTypeImpl built from cls; a
     * missing, empty or non-array value gives a new empty list rather than null.
     */
    public <T> List<T> getDataTEntityList(String key, Class<T> cls) {
        if (mResult == null) {
            return new ArrayList<T>();
        }
        JSONArray array = mResult.optJSONArray(key);

        if ((array != null) && (array.length() > 0)) {
            ParameterizedTypeImpl pt = new ParameterizedTypeImpl(cls);
            Gson gson = new Gson();
            return gson.fromJson(array.toString(), pt);
        }
        return new ArrayList<T>();
    }

    public String getMessage() {
        if (mResult != null) {
            return mResult.optString("message");
        }
        return "";
    }

    public String getToken() {
        if (mResult != null) {
            return mResult.optString("token");
        }
        return "";
    }

    public int getTotalRecords() {
        if (mResult != null) {
            return mResult.optInt("totalrecords");
        }
        return 0;
    }
}
