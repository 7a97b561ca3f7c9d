/*
 * Fans out forced-offline and expired-signature events. The single instance installs itself as the
 * IM user status listener on first creation and forwards each event to every observer.
 */
package com.dalmezo.tim.observer;

import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户状态(被踢下线/票据过期)通知的分发者: 自身注册为 IM 的用户状态监听, 再转给所有观察者
 */
public class UserStatusObservable implements TIMUserStatusListener {

    private static UserStatusObservable instance;

    /**
     * Copy-on-write so that observers may unregister during dispatch.
     */
    private final List<TIMUserStatusListener> listeners = new CopyOnWriteArrayList<>();

    private UserStatusObservable() {
        // Installed only when getInstance first runs, so earlier status events reach no observer.
        TIMManager.getInstance().setUserStatusListener(this);
    }

    public static synchronized UserStatusObservable getInstance() {
        if (instance == null) {
            instance = new UserStatusObservable();
        }
        return instance;
    }

    public void addObserver(TIMUserStatusListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteObserver(TIMUserStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onForceOffline() {
        for (TIMUserStatusListener listener : listeners) {
            listener.onForceOffline();
        }
    }

    @Override
    public void onUserSigExpired() {
        for (TIMUserStatusListener listener : listeners) {
            listener.onUserSigExpired();
        }
    }
}
