// Stand-in for the Board SDK's internal GlobalBgReport (SDK class missing from the tree): background colour of every board.
package com.tencent.boardsdk.board.report;

public class GlobalBgReport extends BoardReport {
    private final int color;

    public GlobalBgReport(long seq, long timestamp, int color) {
        super("globalBg", seq, timestamp, null);
        this.color = color;
    }

    @Override
    public String toString() {
        return super.toString() + "{color=" + color + "}";
    }
}
