// Stand-in for the Tencent IM SDK's TIMSoundElem (SDK not served here): a voice clip built from a local file; getSoundToFile copies it to a local path.
package com.tencent;

import java.util.UUID;

public class TIMSoundElem extends TIMElem {
    private final String uuid = "sound_" + UUID.randomUUID().toString().replace("-", "");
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

    /** Copies the file the clip was built from to destPath, then calls back on the main looper. */
    public void getSoundToFile(String destPath, TIMCallBack cb) {
        TIMManager.copyFileAndCallBack(path, destPath, cb);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
