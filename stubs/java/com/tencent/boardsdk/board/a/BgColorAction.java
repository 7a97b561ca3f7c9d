// Stand-in for the Board SDK's internal BgColorAction (SDK class missing from the tree): action 203, background colour of one board or all.
package com.tencent.boardsdk.board.a;

public class BgColorAction extends BoardAction {
    public BgColorAction() {
        super(203);
    }

    @Override
    public ActionType b() {
        return ActionType.BG_COLOR;
    }

    /** true: every board. */
    public boolean m() {
        return data.optBoolean("global");
    }

    /** The colour. */
    public int l() {
        return data.optInt("color");
    }
}
