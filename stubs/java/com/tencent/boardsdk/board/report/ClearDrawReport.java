// Stand-in for the Board SDK's internal ClearDrawReport (SDK class missing from the tree): drawings of a board cleared.
package com.tencent.boardsdk.board.report;

public class ClearDrawReport extends BoardReport {
    public ClearDrawReport(long seq, long timestamp, String boardId) {
        super("clearDraws", seq, timestamp, boardId);
    }
}
