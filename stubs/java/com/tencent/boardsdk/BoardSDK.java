// Stand-in for the Board SDK's BoardSDK (SDK class missing from the tree): entry point; keeps the test-environment switch.
package com.tencent.boardsdk;

public class BoardSDK {
    private static final BoardSDK instance = new BoardSDK();
    private boolean testEnv;

    public static BoardSDK getInstance() {
        return instance;
    }

    public void enableTestEnv(boolean enable) {
        this.testEnv = enable;
    }

    public boolean isTestEnv() {
        return testEnv;
    }
}
