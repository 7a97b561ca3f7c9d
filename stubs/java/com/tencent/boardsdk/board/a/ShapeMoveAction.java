// Stand-in for the Board SDK's internal ShapeMoveAction (SDK class missing from the tree): action 9, shapes moved or changed.
package com.tencent.boardsdk.board.a;

import com.tencent.boardsdk.board.e.ShapeData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShapeMoveAction extends BoardAction {
    public ShapeMoveAction() {
        super(9);
    }

    @Override
    public ActionType b() {
        return ActionType.SHAPE_MOVE;
    }

    /** The shapes. */
    public List<ShapeData> m() {
        List<ShapeData> shapes = new ArrayList<>();
        JSONArray arr = data.optJSONArray("shapes");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    shapes.add(new ShapeData(o));
                }
            }
        }
        return shapes;
    }
}
