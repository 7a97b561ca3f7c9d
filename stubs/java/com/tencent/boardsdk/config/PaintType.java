// Stand-in for the Board SDK's PaintType (SDK class missing from the tree): the whiteboard tool in use.
package com.tencent.boardsdk.config;

public enum PaintType {
    PATH,
    LINE,
    RECT,
    CIRCLE,
    LINE_ERASER,
    POINT_SELECTOR,
    BOX_SELECTOR,
    TEXT
}
