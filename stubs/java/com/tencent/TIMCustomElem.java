// Stand-in for the Tencent IM SDK's TIMCustomElem (SDK not served here): application-defined bytes in a message.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** The data goes to the IM service as UTF-8 text (the app puts JSON text here). */
    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "Custom").put("data", data == null ? "" : new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
