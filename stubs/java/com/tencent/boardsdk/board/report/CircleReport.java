// Stand-in for the Board SDK's internal CircleReport (SDK class missing from the tree): recorded a circle.
package com.tencent.boardsdk.board.report;

public class CircleReport extends BoardReport {
    public CircleReport() {
        super("patternCircle", BoardReport.i(), System.currentTimeMillis(), null);
    }
}
