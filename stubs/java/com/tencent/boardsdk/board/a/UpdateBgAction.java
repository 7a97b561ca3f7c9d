// Stand-in for the Board SDK's internal UpdateBgAction (SDK class missing from the tree): action 201, a new page background.
package com.tencent.boardsdk.board.a;

public class UpdateBgAction extends BoardAction {
    public UpdateBgAction() {
        super(201);
    }

    @Override
    public ActionType b() {
        return ActionType.UPDATE_BG;
    }
}
