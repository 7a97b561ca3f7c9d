// Stand-in for the Board SDK's internal ClearAction (SDK class missing from the tree): action 7, board cleared.
package com.tencent.boardsdk.board.a;

public class ClearAction extends BoardAction {
    public ClearAction() {
        super(7);
    }

    @Override
    public ActionType b() {
        return ActionType.CLEAR;
    }
}
