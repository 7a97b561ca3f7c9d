// Stand-in for the Board SDK's internal ShapeData (SDK class missing from the tree; one-letter member as WhiteboardEvent calls it): one shape held as its JSON fields.
package com.tencent.boardsdk.board.e;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON form: {"type": "line"|"rect"|"circle"|"text", "operator": userId, ...}. */
public class ShapeData {
    private final JSONObject data;

    public ShapeData(JSONObject json) {
        JSONObject copy;
        try {
            copy = new JSONObject(json.toString());
        } catch (JSONException e) {
            copy = new JSONObject();
        }
        data = copy;
    }

    /** The user who drew the shape. */
    public String w() {
        return data.optString("operator");
    }

    /** A copy of the JSON form. */
    public JSONObject toJson() {
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
