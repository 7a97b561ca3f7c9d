// Stand-in for the Board SDK's internal SwitchAction (SDK class missing from the tree): action 2, switch of the drawing tool.
package com.tencent.boardsdk.board.a;

public class SwitchAction extends BoardAction {
    public SwitchAction() {
        super(2);
    }

    @Override
    public ActionType b() {
        return ActionType.SWITCH;
    }
}
