// Stand-in for the Board SDK's BoardSDK (SDK class missing from the tree): entry point.
package com.tencent.boardsdk;

public class BoardSDK {
    private static final BoardSDK instance = new BoardSDK();

    public static BoardSDK getInstance() {
        return instance;
    }

    public void enableTestEnv(boolean enable) {
    }
}
