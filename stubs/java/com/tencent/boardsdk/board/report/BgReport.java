// Stand-in for the Board SDK's internal BgReport (SDK class missing from the tree): background colour of one board.
package com.tencent.boardsdk.board.report;

public class BgReport extends BoardReport {
    private final int color;

    public BgReport(long seq, long timestamp, String boardId, int color) {
        super("boardBg", seq, timestamp, boardId);
        this.color = color;
    }

    @Override
    public String toString() {
        return super.toString() + "{color=" + color + "}";
    }
}
