// Stand-in for the Tencent IM SDK's TIMSnapshot (SDK not served here): the preview image of a video message; getImage copies it to a local path.
package com.tencent;

import java.util.UUID;

public class TIMSnapshot {
    private final String uuid = "snap_" + UUID.randomUUID().toString().replace("-", "");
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

    /**
     * Copies the image file the message was built from (the element's snapshot path) to destPath,
     * then calls back on the main looper.
     */
    public void getImage(String destPath, TIMCallBack cb) {
        TIMManager.copyFileAndCallBack(owner == null ? null : owner.getSnapshotPath(), destPath, cb);
    }
}
