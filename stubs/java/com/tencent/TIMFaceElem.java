// Stand-in for the Tencent IM SDK's TIMFaceElem (SDK not served here): an emoji (index plus free data) in a message.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMFaceElem extends TIMElem {
    private int index;
    private byte[] data;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject j = new JSONObject().put("type", "Face").put("index", index);
        return data == null ? j : j.put("data", new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Face;
    }
}
