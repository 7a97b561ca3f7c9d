// Stand-in for the Board SDK's internal MoveAction (SDK class missing from the tree): a pen point, MOVE or (with "end": true) END of a stroke.
package com.tencent.boardsdk.board.a;

public class MoveAction extends BoardAction {
    protected MoveAction(int code) {
        super(code);
    }

    @Override
    public ActionType b() {
        return data.optBoolean("end") ? ActionType.END : ActionType.MOVE;
    }

    /** Time of the point (ms). */
    public long g() {
        return a();
    }

    /** x. */
    public float m() {
        return (float) data.optDouble("x", 0);
    }

    /** y. */
    public float n() {
        return (float) data.optDouble("y", 0);
    }
}
