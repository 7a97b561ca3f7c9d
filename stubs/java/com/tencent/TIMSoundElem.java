// Stand-in for the Tencent IM SDK's TIMSoundElem (SDK not served here): a voice clip; its file is uploaded to the IM service on send, getSoundToFile downloads it.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private String uuid = "sound_" + UUID.randomUUID().toString().replace("-", "");
    private String path;
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** The service's download URL, once uploaded or received. */
    private String url;

    void received(String uuid, String url) {
        this.uuid = uuid;
        this.url = url;
    }

    /** Writes the clip to destPath (the local file it was built from, else the service's copy), then calls back on the main looper. */
    public void getSoundToFile(String destPath, TIMCallBack cb) {
        TIMManager.fetchFile(path, url, destPath, cb);
    }

    @Override
    JSONObject toJson() throws IOException, JSONException {
        if (url == null) {
            url = TIMManager.upload(path, uuid);
        }
        return new JSONObject().put("type", "Sound").put("uuid", uuid).put("duration", duration).put("url", url);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
