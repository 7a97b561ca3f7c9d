// Stand-in for the Board SDK's internal PageReport (SDK class missing from the tree; one-letter member as WhiteboardEvent calls it): a board switch or boards deleted.
package com.tencent.boardsdk.board.report;

import java.util.ArrayList;
import java.util.List;

public class PageReport extends BoardReport {
    private final long boardTime;
    private final List<String> boardIds = new ArrayList<>();

    public PageReport(String type, long timestamp, long boardTime, String boardId) {
        super(type, BoardReport.i(), timestamp, boardId);
        this.boardTime = boardTime;
    }

    /** The board ids concerned (mutable). */
    public List<String> d() {
        return boardIds;
    }

    @Override
    public String toString() {
        return super.toString() + "{boardTime=" + boardTime + ", boards=" + boardIds + "}";
    }
}
