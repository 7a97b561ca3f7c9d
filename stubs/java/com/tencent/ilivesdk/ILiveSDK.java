// Stand-in for the iLive SDK's ILiveSDK (SDK not served here): entry to the live engine; the engine keeps which users' video is requested.
package com.tencent.ilivesdk;

import java.util.LinkedHashSet;
import java.util.Set;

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
        private final Set<String> requested = new LinkedHashSet<>();

        /** @return 0 */
        public synchronized int requestUserVideoData(String identifier, int srcType) {
            requested.add(identifier + "/" + srcType);
            return 0;
        }

        /** @return 0 */
        public synchronized int removeUserVideoData(String identifier, int srcType) {
            requested.remove(identifier + "/" + srcType);
            return 0;
        }

        public synchronized boolean isUserVideoRequested(String identifier, int srcType) {
            return requested.contains(identifier + "/" + srcType);
        }
    }
}
