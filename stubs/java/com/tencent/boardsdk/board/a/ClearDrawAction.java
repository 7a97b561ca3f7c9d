// Stand-in for the Board SDK's internal ClearDrawAction (SDK class missing from the tree): action 6, drawings of a board cleared.
package com.tencent.boardsdk.board.a;

public class ClearDrawAction extends BoardAction {
    public ClearDrawAction() {
        super(6);
    }

    @Override
    public ActionType b() {
        return ActionType.CLEAR_DRAW;
    }
}
