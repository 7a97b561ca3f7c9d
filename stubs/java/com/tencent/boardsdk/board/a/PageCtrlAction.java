// Stand-in for the Board SDK's internal PageCtrlAction (SDK class missing from the tree): action 401, switch to a board and delete boards.
package com.tencent.boardsdk.board.a;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class PageCtrlAction extends BoardAction {
    public PageCtrlAction() {
        super(401);
    }

    @Override
    public ActionType b() {
        return ActionType.PAGE_CTRL;
    }

    /** Board id switched to. */
    public String l() {
        return data.optString("to");
    }

    /** Board ids deleted. */
    public List<String> m() {
        List<String> ids = new ArrayList<>();
        JSONArray arr = data.optJSONArray("delete");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                ids.add(arr.optString(i));
            }
        }
        return ids;
    }
}
