// Stand-in for the Board SDK's internal LineAction (SDK class missing from the tree): action 101, a straight line.
package com.tencent.boardsdk.board.a;

public class LineAction extends BoardAction {
    public LineAction() {
        super(101);
    }

    @Override
    public ActionType b() {
        return ActionType.LINE;
    }
}
