// Stand-in for the iLive SDK's ILiveSDK (SDK not served here): entry to the live engine.
package com.tencent.ilivesdk;

public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();
    private final ContextEngine contextEngine = new ContextEngine();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public ContextEngine getContextEngine() {
        return contextEngine;
    }

    /** The engine's subscriptions to other users' video (no media flows in this stand-in). */
    public static class ContextEngine {
        /** @return 0 */
        public int requestUserVideoData(String identifier, int srcType) {
            return 0;
        }

        /** @return 0 */
        public int removeUserVideoData(String identifier, int srcType) {
            return 0;
        }
    }
}
