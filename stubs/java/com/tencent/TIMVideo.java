// Stand-in for the Tencent IM SDK's TIMVideo (SDK not served here): the video file of a video message; uploaded on send, getVideo downloads it.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.UUID;

public class TIMVideo {
    private String uuid = "video_" + UUID.randomUUID().toString().replace("-", "");
    private String type;
    private long duaration;
    /** The element this video belongs to; its video path is the file "downloaded" by getVideo. */
    TIMVideoElem owner;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** Duration in seconds (the SDK's own spelling). */
    public void setDuaration(long duaration) {
        this.duaration = duaration;
    }

    public long getDuaration() {
        return duaration;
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

    /**
     * Writes the video to destPath (the element's video path when on this device, else the
     * service's copy), then calls back on the main looper.
     */
    public void getVideo(String destPath, TIMCallBack cb) {
        TIMManager.fetchFile(owner == null ? null : owner.getVideoPath(), url, destPath, cb);
    }

    JSONObject toJson() throws IOException, JSONException {
        if (url == null) {
            url = TIMManager.upload(owner == null ? null : owner.getVideoPath(), uuid);
        }
        return new JSONObject().put("uuid", uuid).put("type", type).put("duration", duaration).put("url", url);
    }
}
