// Stand-in for the Board SDK's internal RectanglePatternReport (SDK class missing from the tree): recorded a rectangle.
package com.tencent.boardsdk.board.report;

public class RectanglePatternReport extends BoardReport {
    public RectanglePatternReport() {
        super("patternRectangle", BoardReport.i(), System.currentTimeMillis(), null);
    }
}
