// Stand-in for the Board SDK's internal DragReport (SDK class missing from the tree): the board moved or zoomed.
package com.tencent.boardsdk.board.report;

public class DragReport extends BoardReport {
    private final int x;
    private final int y;
    private final int scale;

    public DragReport(long seq, long timestamp, String boardId, int x, int y, int scale) {
        super("drag", seq, timestamp, boardId);
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return super.toString() + "{x=" + x + ", y=" + y + ", scale=" + scale + "}";
    }
}
