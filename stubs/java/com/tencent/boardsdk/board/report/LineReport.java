// Stand-in for the Board SDK's internal LineReport (SDK class missing from the tree; one-letter members as WhiteboardEvent calls them): a recorded pen stroke.
package com.tencent.boardsdk.board.report;

import java.util.ArrayList;
import java.util.List;

public class LineReport extends BoardReport {
    private final List<PointReport> points = new ArrayList<>();
    private long endTime;
    private final int color;
    private final int width;
    private final int style;
    private final boolean eraser;

    public LineReport(long seq, long startTime, String boardId, String operator, long endTime,
                      int color, int width, int style, boolean eraser) {
        super("line", seq, startTime, boardId);
        d(operator);
        this.endTime = endTime;
        this.color = color;
        this.width = width;
        this.style = style;
        this.eraser = eraser;
    }

    /** Adds a point. */
    public void a(PointReport point) {
        points.add(point);
    }

    /** Sets the time of the last point. */
    public void b(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return super.toString() + "{points=" + points.size() + ", end=" + endTime + ", color=" + color
                + ", width=" + width + ", style=" + style + ", eraser=" + eraser + "}";
    }
}
