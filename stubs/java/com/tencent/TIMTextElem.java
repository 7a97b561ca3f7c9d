// Stand-in for the Tencent IM SDK's TIMTextElem (SDK not served here): a piece of plain text in a message.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "Text").put("text", text);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
