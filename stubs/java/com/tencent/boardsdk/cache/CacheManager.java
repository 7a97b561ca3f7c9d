// Stand-in for the Board SDK's CacheManager (SDK class missing from the tree): remembers the preview URLs asked for (no download).
package com.tencent.boardsdk.cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CacheManager {
    private static final CacheManager instance = new CacheManager();
    private final Set<String> requested = new LinkedHashSet<>();

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized void cacheUrls(List<String> urls, long timeoutMs) {
        if (urls != null) {
            requested.addAll(urls);
        }
    }

    public synchronized List<String> getRequestedUrls() {
        return new ArrayList<>(requested);
    }
}
