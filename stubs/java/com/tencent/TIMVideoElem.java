// Stand-in for the Tencent IM SDK's TIMVideoElem (SDK not served here): a short video with its snapshot, built from local files or received from the IM service.
package com.tencent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class TIMVideoElem extends TIMElem {
    private String videoPath;
    private String snapshotPath;
    private TIMSnapshot snapshot;
    private TIMVideo video;

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
        if (snapshot != null) {
            snapshot.owner = this;
        }
    }

    /** Never null: an element built without a snapshot gets an empty one tied to its snapshot path. */
    public TIMSnapshot getSnapshotInfo() {
        if (snapshot == null) {
            setSnapshot(new TIMSnapshot());
        }
        return snapshot;
    }

    public void setVideo(TIMVideo video) {
        this.video = video;
        if (video != null) {
            video.owner = this;
        }
    }

    /** Never null: an element built without video info gets an empty one tied to its video path. */
    public TIMVideo getVideoInfo() {
        if (video == null) {
            setVideo(new TIMVideo());
        }
        return video;
    }

    @Override
    JSONObject toJson() throws IOException, JSONException {
        return new JSONObject().put("type", "Video").put("snapshot", getSnapshotInfo().toJson()).put("video", getVideoInfo().toJson());
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Video;
    }
}
