// Stand-in for the Board SDK's internal ReportManager (SDK class missing from the tree; one-letter members as WhiteboardEvent calls them): keeps the last usage events in memory (nothing is sent).
package com.tencent.boardsdk.board.report.a;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReportManager {
    private static final int MAX_EVENTS = 200;
    private static final ReportManager instance = new ReportManager();
    private final LinkedList<ReportEvent<?>> events = new LinkedList<>();

    public static ReportManager a() {
        return instance;
    }

    /** Records an event. */
    public synchronized void a(ReportEvent<?> event) {
        if (event == null) {
            return;
        }
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
    }

    public synchronized List<ReportEvent<?>> getEvents() {
        return new ArrayList<>(events);
    }
}
