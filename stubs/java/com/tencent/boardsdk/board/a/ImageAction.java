// Stand-in for the Board SDK's internal ImageAction (SDK class missing from the tree): action 10, an image added.
package com.tencent.boardsdk.board.a;

public class ImageAction extends BoardAction {
    public ImageAction() {
        super(10);
    }

    @Override
    public ActionType b() {
        return ActionType.IMAGE;
    }
}
