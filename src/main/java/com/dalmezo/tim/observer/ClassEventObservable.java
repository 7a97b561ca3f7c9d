/*
 * Fans out classroom events to many listeners. The single instance registers itself with
 * TICManager when first created, and each incoming callback is forwarded in order to every
 * registered observer.
 */
package com.dalmezo.tim.observer;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.listener.IClassEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 课堂事件(成员进出/课堂销毁/录制时间请求/视频断开)的分发者: 自身注册到 TICManager, 再转给所有观察者
 */
public class ClassEventObservable implements IClassEventListener {

    private static ClassEventObservable instance;

    /**
     * Copy-on-write lets observers add or remove themselves during dispatch; each loop walks a
     * snapshot, so an observer removed mid-dispatch still gets the current event.
     */
    private final List<IClassEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Registration with TICManager happens only on the first getInstance, so events before that
     * reach no one.
     */
    private ClassEventObservable() {
        TICManager.getInstance().addClassEventListener(this);
    }

    public static synchronized ClassEventObservable getInstance() {
        if (instance == null) {
            instance = new ClassEventObservable();
        }
        return instance;
    }

    public void addObserver(IClassEventListener listener) {
        // Null and duplicate listeners are ignored, so each observer is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteObserver(IClassEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onRecordTimestampRequest(ILiveCallBack<Long> callback) {
        for (IClassEventListener listener : listeners) {
            listener.onRecordTimestampRequest(callback);
        }
    }

    @Override
    public void onMemberJoin(List<String> memberIds) {
        for (IClassEventListener listener : listeners) {
            listener.onMemberJoin(memberIds);
        }
    }

    @Override
    public void onMemberQuit(List<String> memberIds) {
        for (IClassEventListener listener : listeners) {
            listener.onMemberQuit(memberIds);
        }
    }

    @Override
    public void onClassroomDestroy() {
        for (IClassEventListener listener : listeners) {
            listener.onClassroomDestroy();
        }
    }

    @Override
    public void onLiveVideoDisconnect(int errCode, String errMsg) {
        for (IClassEventListener listener : listeners) {
            listener.onLiveVideoDisconnect(errCode, errMsg);
        }
    }
}
