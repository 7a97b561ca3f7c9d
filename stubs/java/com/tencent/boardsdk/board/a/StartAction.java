// Stand-in for the Board SDK's internal StartAction (SDK class missing from the tree): action 1, first point of a stroke with its pen.
package com.tencent.boardsdk.board.a;

public class StartAction extends BoardAction {
    public StartAction() {
        super(1);
    }

    @Override
    public ActionType b() {
        return ActionType.START;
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

    /** Pen style. */
    public int o() {
        return data.optInt("style");
    }

    /** Pen colour. */
    public int p() {
        return data.optInt("color");
    }

    /** Pen width. */
    public int q() {
        return data.optInt("width");
    }
}
