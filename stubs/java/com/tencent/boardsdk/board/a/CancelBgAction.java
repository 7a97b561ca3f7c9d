// Stand-in for the Board SDK's internal CancelBgAction (SDK class missing from the tree): action 202, page background removed.
package com.tencent.boardsdk.board.a;

public class CancelBgAction extends BoardAction {
    public CancelBgAction() {
        super(202);
    }

    @Override
    public ActionType b() {
        return ActionType.CANCEL_BG;
    }
}
