// Stand-in for the Board SDK's internal DragAction (SDK class missing from the tree): action 301, moving/zooming the board.
package com.tencent.boardsdk.board.a;

public class DragAction extends BoardAction {
    public DragAction() {
        super(301);
    }

    @Override
    public ActionType b() {
        return ActionType.DRAG;
    }

    public long g() {
        return a();
    }

    /** x offset. */
    public float m() {
        return (float) data.optDouble("x", 0);
    }

    /** y offset. */
    public float n() {
        return (float) data.optDouble("y", 0);
    }

    /** Scale (percent). */
    public float l() {
        return (float) data.optDouble("scale", 100);
    }
}
