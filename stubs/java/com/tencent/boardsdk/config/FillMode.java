// Stand-in for the Board SDK's FillMode (SDK class missing from the tree): how a page background fills the board.
package com.tencent.boardsdk.config;

public enum FillMode {
    FILL_DEFAULT(0),
    FILL_FIT(1);

    private final int value;

    FillMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
