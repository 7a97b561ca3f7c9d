// Stand-in for the Board SDK's internal PointReport (SDK class missing from the tree): one point of a recorded stroke.
package com.tencent.boardsdk.board.report;

public class PointReport {
    final long time;
    final float x;
    final float y;

    public PointReport(long time, float x, float y) {
        this.time = time;
        this.x = x;
        this.y = y;
    }
}
