// Stand-in for the Board SDK's internal CircleAction (SDK class missing from the tree): action 103, a circle.
package com.tencent.boardsdk.board.a;

public class CircleAction extends BoardAction {
    public CircleAction() {
        super(103);
    }

    @Override
    public ActionType b() {
        return ActionType.CIRCLE;
    }
}
