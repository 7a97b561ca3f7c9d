// Stand-in for the Board SDK's CacheManager (SDK class missing from the tree): takes the preview URLs asked for (no download).
package com.tencent.boardsdk.cache;

import java.util.List;

public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public void cacheUrls(List<String> urls, long timeoutMs) {
    }
}
