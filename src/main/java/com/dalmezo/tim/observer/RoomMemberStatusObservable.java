/*
 * Fans out room member status updates. The single instance registers with the room manager on
 * first creation and forwards each update to every observer.
 */
package com.dalmezo.tim.observer;

import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 房间成员进出(3 进入, 4 退出)通知的分发者: 自身注册到房间管理, 再转给所有观察者
 */
public class RoomMemberStatusObservable implements ILiveMemStatusLisenter {

    private static RoomMemberStatusObservable instance;

    /**
     * Copy-on-write so that observers may unregister while an update is being dispatched.
     */
    private final List<ILiveMemStatusLisenter> listeners = new CopyOnWriteArrayList<>();

    private RoomMemberStatusObservable() {
        ILiveRoomManager.getInstance().addMemStatusListener(this);
    }

    public static synchronized RoomMemberStatusObservable getInstance() {
        if (instance == null) {
            instance = new RoomMemberStatusObservable();
        }
        return instance;
    }

    public void addObserver(ILiveMemStatusLisenter listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteObserver(ILiveMemStatusLisenter listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
        for (ILiveMemStatusLisenter listener : listeners) {
            // The same updateList array is passed to all observers.
            listener.onEndpointsUpdateInfo(eventid, updateList);
        }
        // Observers' return values are discarded; false is returned whatever they answer.
        return false;
    }
}
