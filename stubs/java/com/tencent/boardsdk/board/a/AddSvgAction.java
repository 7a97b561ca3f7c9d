// Stand-in for the Board SDK's internal AddSvgAction (SDK class missing from the tree): action 8, an SVG added.
package com.tencent.boardsdk.board.a;

public class AddSvgAction extends BoardAction {
    public AddSvgAction() {
        super(8);
    }

    @Override
    public ActionType b() {
        return ActionType.ADD_SVG;
    }
}
