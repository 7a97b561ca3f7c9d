// Stand-in for the Board SDK's internal DisplayAction (SDK class missing from the tree): action 12, drawings shown or hidden.
package com.tencent.boardsdk.board.a;

public class DisplayAction extends BoardAction {
    public DisplayAction() {
        super(12);
    }

    @Override
    public ActionType b() {
        return ActionType.DISPLAY;
    }
}
