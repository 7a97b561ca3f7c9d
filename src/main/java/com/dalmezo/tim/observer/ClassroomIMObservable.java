/*
 * Fans out classroom IM messages. The single instance registers itself with TICManager on first
 * creation and forwards text, custom and raw messages to every observer in registration order.
 */
package com.dalmezo.tim.observer;

import com.tencent.TIMMessage;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.listener.IClassroomIMListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 课堂消息(文本/自定义/其它)的分发者: 自身注册到 TICManager, 再转给所有观察者
 */
public class ClassroomIMObservable implements IClassroomIMListener {

    private static ClassroomIMObservable instance;

    /**
     * Copy-on-write so that observers may unregister during dispatch; a running loop keeps using
     * its snapshot.
     */
    private final List<IClassroomIMListener> listeners = new CopyOnWriteArrayList<>();

    private ClassroomIMObservable() {
        // Messages arriving before the first getInstance reach no one.
        TICManager.getInstance().addIMMessageListener(this);
    }

    public static synchronized ClassroomIMObservable getInstance() {
        if (instance == null) {
            instance = new ClassroomIMObservable();
        }
        return instance;
    }

    public void addObserver(IClassroomIMListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteObserver(IClassroomIMListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onRecvTextMsg(int cmd, String userId, String text) {
        for (IClassroomIMListener listener : listeners) {
            listener.onRecvTextMsg(cmd, userId, text);
        }
    }

    @Override
    public void onRecvCustomMsg(int cmd, String userId, byte[] data) {
        for (IClassroomIMListener listener : listeners) {
            // The same byte array goes to every observer, so an observer that changes it affects
            // those called after it.
            listener.onRecvCustomMsg(cmd, userId, data);
        }
    }

    @Override
    public void onRecvMessage(TIMMessage message) {
        for (IClassroomIMListener listener : listeners) {
            listener.onRecvMessage(message);
        }
    }
}
