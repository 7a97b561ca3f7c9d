// Stand-in for the Board SDK's internal action kinds (SDK class missing from the tree; its name is the SDK's obfuscated one).
package com.tencent.boardsdk.board.a;

public enum ActionType {
    START,
    MOVE,
    END,
    SWITCH,
    CLEAR_DRAW,
    CLEAR_GROUP_DRAW,
    CLEAR,
    ADD_SVG,
    SHAPE_MOVE,
    IMAGE,
    IMAGE_ITEM,
    DISPLAY,
    TEXT,
    LINE,
    RECTANGLE,
    CIRCLE,
    UPDATE_BG,
    CANCEL_BG,
    BG_COLOR,
    DRAG,
    PAGE_CTRL
}
