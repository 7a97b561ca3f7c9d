// Stand-in for the Board SDK's internal LinePatternReport (SDK class missing from the tree): recorded a straight line.
package com.tencent.boardsdk.board.report;

public class LinePatternReport extends BoardReport {
    public LinePatternReport() {
        super("patternLine", BoardReport.i(), System.currentTimeMillis(), null);
    }
}
