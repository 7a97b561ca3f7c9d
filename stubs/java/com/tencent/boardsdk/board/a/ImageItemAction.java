// Stand-in for the Board SDK's internal ImageItemAction (SDK class missing from the tree): action 11, an image item changed.
package com.tencent.boardsdk.board.a;

public class ImageItemAction extends BoardAction {
    public ImageItemAction() {
        super(11);
    }

    @Override
    public ActionType b() {
        return ActionType.IMAGE_ITEM;
    }
}
