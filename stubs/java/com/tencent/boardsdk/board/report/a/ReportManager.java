// Stand-in for the Board SDK's internal ReportManager (SDK class missing from the tree; one-letter members as WhiteboardEvent calls them): takes usage events and drops them (nothing is sent).
package com.tencent.boardsdk.board.report.a;

public class ReportManager {
    private static final ReportManager instance = new ReportManager();

    public static ReportManager a() {
        return instance;
    }

    /** Takes an event. */
    public void a(ReportEvent<?> event) {
    }
}
