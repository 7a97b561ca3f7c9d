// Stand-in for the Tencent IM SDK's TIMVideo (SDK not served here): the video file of a video message; getVideo copies it to a local path.
package com.tencent;

import java.util.UUID;

public class TIMVideo {
    private final String uuid = "video_" + UUID.randomUUID().toString().replace("-", "");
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

    /**
     * Copies the video file the message was built from (the element's video path) to destPath,
     * then calls back on the main looper.
     */
    public void getVideo(String destPath, TIMCallBack cb) {
        TIMManager.copyFileAndCallBack(owner == null ? null : owner.getVideoPath(), destPath, cb);
    }
}
