// Stand-in for the Board SDK's internal DisplayReport (SDK class missing from the tree): drawings shown or hidden.
package com.tencent.boardsdk.board.report;

public class DisplayReport extends BoardReport {
    public DisplayReport() {
        super("display", BoardReport.i(), System.currentTimeMillis(), null);
    }
}
