// Stand-in for the Board SDK's internal TextReport (SDK class missing from the tree): recorded text on the board.
package com.tencent.boardsdk.board.report;

public class TextReport extends BoardReport {
    public TextReport() {
        super("text", BoardReport.i(), System.currentTimeMillis(), null);
    }
}
