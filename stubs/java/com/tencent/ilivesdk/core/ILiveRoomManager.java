// Stand-in for the iLive SDK's ILiveRoomManager (SDK not served here): the room's video table and views; no real audio/video, streams are switched on and off by calls.
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.ILiveRootView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A stream (user id, source type) is "on" after setVideoAvailable(id, type, true): the own camera
 * through TICManager.enableCamera, other users' streams through this stand-in hook. Views showing
 * a stream are told when it starts or stops.
 */
public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private final Set<String> availableVideos = new HashSet<>();
    private final Set<BaseVideoView> views = Collections.newSetFromMap(new WeakHashMap<BaseVideoView, Boolean>());

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    /** @return 0 */
    public int initAvRootView(AVRootView view) {
        return 0;
    }

    /** @return 0 */
    public int initRootViewArr(ILiveRootView[] views) {
        return 0;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The screen owning the views is gone: forget them. */
    public void onDestory() {
        synchronized (this) {
            views.clear();
        }
    }

    public synchronized boolean isVideoAvailable(String identifier, int srcType) {
        return availableVideos.contains(key(identifier, srcType));
    }

    /**
     * Stand-in hook: the stream (identifier, srcType) starts (true) or stops (false). Views showing
     * it get onHasVideo / onNoVideo on the main looper.
     */
    public void setVideoAvailable(String identifier, int srcType, boolean available) {
        List<BaseVideoView> showing = new ArrayList<>();
        synchronized (this) {
            boolean changed = available ? availableVideos.add(key(identifier, srcType))
                    : availableVideos.remove(key(identifier, srcType));
            if (!changed) {
                return;
            }
            for (BaseVideoView v : views) {
                if (identifier != null && identifier.equals(v.getIdentifier()) && v.getVideoSrcType() == srcType) {
                    showing.add(v);
                }
            }
        }
        for (BaseVideoView v : showing) {
            v.onStreamChanged(identifier, srcType, available);
        }
    }

    /** Stops every stream (the room was left). */
    public void quitRoom() {
        List<String> keys;
        synchronized (this) {
            keys = new ArrayList<>(availableVideos);
        }
        for (String k : keys) {
            int cut = k.lastIndexOf('/');
            setVideoAvailable(k.substring(0, cut), Integer.parseInt(k.substring(cut + 1)), false);
        }
    }

    /** No member joins or leaves in this stand-in: the listener is never called. */
    public void addMemStatusListener(ILiveMemStatusLisenter listener) {
    }

    /** Called by a view when it starts showing a stream. */
    public synchronized void attachView(BaseVideoView view) {
        views.add(view);
    }

    private static String key(String identifier, int srcType) {
        return identifier + "/" + srcType;
    }
}
