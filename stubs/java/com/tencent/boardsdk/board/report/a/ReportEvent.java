// Stand-in for the Board SDK's internal ReportEvent (SDK class missing from the tree; one-letter members as WhiteboardEvent calls them): a usage event of the whiteboard.
package com.tencent.boardsdk.board.report.a;

public class ReportEvent<T> {
    private final String name;
    private final int code;
    private String subject;
    private int value;
    private String target;
    private String userId;
    private long timestamp;
    private T data;
    private String extra;

    public ReportEvent(String name, int code) {
        this.name = name;
        this.code = code;
    }

    /** Subject (board id or text). */
    public ReportEvent<T> c(String subject) {
        this.subject = subject;
        return this;
    }

    /** Numeric value (e.g. a colour). */
    public ReportEvent<T> c(int value) {
        this.value = value;
        return this;
    }

    /** Target (e.g. the board switched to). */
    public ReportEvent<T> d(String target) {
        this.target = target;
        return this;
    }

    /** User id. */
    public ReportEvent<T> g(String userId) {
        this.userId = userId;
        return this;
    }

    /** Time (ms). */
    public ReportEvent<T> b(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /** Attached data. */
    public ReportEvent<T> f(T data) {
        this.data = data;
        return this;
    }

    /** Extra text. */
    public ReportEvent<T> a(String extra) {
        this.extra = extra;
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ReportEvent{" + name + ", code=" + code + ", subject=" + subject + ", value=" + value
                + ", target=" + target + ", user=" + userId + ", ts=" + timestamp + ", data=" + data
                + ", extra=" + extra + "}";
    }
}
