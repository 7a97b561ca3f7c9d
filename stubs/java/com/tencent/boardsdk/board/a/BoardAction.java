// Stand-in for the Board SDK's internal BoardAction (SDK class missing from the tree; one-letter members as WhiteboardEvent calls them): one whiteboard action held as its JSON fields.
package com.tencent.boardsdk.board.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form: {"action": code, "time": millis, ...fields of the kind}. a(JSONObject) keeps the
 * fields; i() gives them back with the code.
 */
public abstract class BoardAction {
    private final int code;
    protected JSONObject data = new JSONObject();
    private String operator;
    private String boardId;

    protected BoardAction(int code) {
        this.code = code;
    }

    /** Fills the action from its JSON form. */
    public void a(JSONObject json) throws JSONException {
        data = new JSONObject(json.toString());
    }

    /** Kind of the action. */
    public abstract ActionType b();

    /** Time of the action (ms). */
    public long a() {
        return data.optLong("time");
    }

    /** Time of the action used in reports (ms). */
    public long j() {
        return a();
    }

    /** Sets the operator (user id). */
    public void a(String operator) {
        this.operator = operator;
    }

    /** Sets the board id. */
    public void b(String boardId) {
        this.boardId = boardId;
    }

    /** The operator. */
    public String c() {
        return operator;
    }

    /** The board id. */
    public String f() {
        return boardId;
    }

    /** The JSON form. */
    public JSONObject i() {
        JSONObject json;
        try {
            json = new JSONObject(data.toString());
            json.put("action", code);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + b() + ", boardId=" + boardId + ", operator=" + operator
                + ", data=" + data + "}";
    }
}
