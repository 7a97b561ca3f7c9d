// Stand-in for the Board SDK's internal TextAction (SDK class missing from the tree): action 13, text written on the board.
package com.tencent.boardsdk.board.a;

public class TextAction extends BoardAction {
    public TextAction() {
        super(13);
    }

    @Override
    public ActionType b() {
        return ActionType.TEXT;
    }

    /** The text. */
    public String t() {
        return data.optString("text");
    }
}
