// Stand-in for the Board SDK's internal RectangleAction (SDK class missing from the tree): action 102, a rectangle.
package com.tencent.boardsdk.board.a;

public class RectangleAction extends BoardAction {
    public RectangleAction() {
        super(102);
    }

    @Override
    public ActionType b() {
        return ActionType.RECTANGLE;
    }
}
