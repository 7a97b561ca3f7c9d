// Stand-in for the Tencent IM SDK's TIMSnapshot (SDK not served here): the preview image of a video message; uploaded on send, getImage downloads it.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.UUID;

public class TIMSnapshot {
    private String uuid = "snap_" + UUID.randomUUID().toString().replace("-", "");
    private String type;
    private long width;
    private long height;
    /** The element this snapshot belongs to; its snapshot path is the file "downloaded" by getImage. */
    TIMVideoElem owner;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getHeight() {
        return height;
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
     * Writes the image to destPath (the element's snapshot path when on this device, else the
     * service's copy), then calls back on the main looper.
     */
    public void getImage(String destPath, TIMCallBack cb) {
        TIMManager.fetchFile(owner == null ? null : owner.getSnapshotPath(), url, destPath, cb);
    }

    JSONObject toJson() throws IOException, JSONException {
        if (url == null) {
            url = TIMManager.upload(owner == null ? null : owner.getSnapshotPath(), uuid);
        }
        return new JSONObject().put("uuid", uuid).put("type", type).put("width", width).put("height", height).put("url", url);
    }
}
