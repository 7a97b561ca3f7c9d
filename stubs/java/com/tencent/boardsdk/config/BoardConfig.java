// Stand-in for the Board SDK's whiteboard configuration (SDK class missing from the tree): the drawing user and tool.
package com.tencent.boardsdk.config;

public class BoardConfig {
    private String userId;
    private PaintType paintType = PaintType.PATH;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PaintType getPaintType() {
        return paintType;
    }

    public void setPaintType(PaintType paintType) {
        this.paintType = paintType == null ? PaintType.PATH : paintType;
    }
}
