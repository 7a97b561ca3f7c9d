// Stand-in for the Board SDK's internal BoardReport (SDK class missing from the tree; one-letter members as its callers use them): one entry of the whiteboard record.
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.a.BoardAction;
import com.tencent.boardsdk.board.e.ShapeData;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class BoardReport {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    protected final String type;
    protected final long seq;
    protected final long timestamp;
    protected String boardId;
    protected String operator;
    protected JSONObject payload = new JSONObject();

    public BoardReport(String type, long seq, long timestamp, String boardId) {
        this.type = type;
        this.seq = seq;
        this.timestamp = timestamp;
        this.boardId = boardId;
    }

    /** Next sequence number. */
    public static long i() {
        return SEQ.incrementAndGet();
    }

    public static long generateSeq() {
        return SEQ.incrementAndGet();
    }

    /** Takes the shape's fields. */
    public BoardReport a(ShapeData shape) {
        payload = shape.toJson();
        return this;
    }

    /** Takes the action's fields. */
    public BoardReport a(BoardAction action) {
        payload = action.i();
        return this;
    }

    /** Sets the board id. */
    public BoardReport e(String boardId) {
        this.boardId = boardId;
        return this;
    }

    /** Sets the operator. */
    public BoardReport d(String operator) {
        this.operator = operator;
        return this;
    }

    public long getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", seq=" + seq + ", ts=" + timestamp
                + ", boardId=" + boardId + ", operator=" + operator + ", payload=" + payload + "}";
    }
}
