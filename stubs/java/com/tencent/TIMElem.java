// Stand-in for the Tencent IM SDK's TIMElem (SDK not served here): one element (text, face, custom data, video) of a message.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class TIMElem {
    public abstract TIMElemType getType();

    /** The element as the IM service keeps it: {"type": ..., fields of the type}. */
    abstract JSONObject toJson() throws IOException, JSONException;

    /** An element of the IM service's JSON; null for an unknown type. Text data: UTF-8. */
    static TIMElem fromJson(JSONObject j) {
        if (j == null) {
            return null;
        }
        switch (j.optString("type")) {
            case "Text":
                TIMTextElem text = new TIMTextElem();
                text.setText(j.optString("text"));
                return text;
            case "Face":
                TIMFaceElem face = new TIMFaceElem();
                face.setIndex(j.optInt("index"));
                face.setData(j.has("data") ? j.optString("data").getBytes(StandardCharsets.UTF_8) : null);
                return face;
            case "Custom":
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(j.optString("data").getBytes(StandardCharsets.UTF_8));
                return custom;
            case "Sound":
                TIMSoundElem sound = new TIMSoundElem();
                sound.received(j.optString("uuid"), j.optString("url"));
                sound.setDuration(j.optLong("duration"));
                return sound;
            case "Video":
                JSONObject s = j.optJSONObject("snapshot");
                JSONObject v = j.optJSONObject("video");
                TIMVideoElem video = new TIMVideoElem();
                TIMSnapshot snap = new TIMSnapshot();
                TIMVideo file = new TIMVideo();
                if (s != null) {
                    snap.received(s.optString("uuid"), s.optString("url"));
                    snap.setType(s.optString("type"));
                    snap.setWidth(s.optLong("width"));
                    snap.setHeight(s.optLong("height"));
                }
                if (v != null) {
                    file.received(v.optString("uuid"), v.optString("url"));
                    file.setType(v.optString("type"));
                    file.setDuaration(v.optLong("duration"));
                }
                video.setSnapshot(snap);
                video.setVideo(file);
                return video;
            default:
                return null;
        }
    }
}
