// Stand-in for the Board SDK's internal PenAction (SDK class missing from the tree): action 3, a pen point (MOVE/END).
package com.tencent.boardsdk.board.a;

public class PenAction extends MoveAction {
    public PenAction() {
        super(3);
    }
}
