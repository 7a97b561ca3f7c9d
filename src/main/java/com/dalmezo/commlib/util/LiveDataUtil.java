/*
 * Hands a value to a MutableLiveData from any thread and does nothing for a null LiveData.
 */
package com.dalmezo.commlib.util;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData 工具类
 */
public class LiveDataUtil {

    /**
     * 在主线程直接 setValue（每个结果都会送达观察者，不会被合并）；
     * 在其他线程用 postValue 交给主线程
     */
    public static <T> void postSetValue(MutableLiveData<T> liveData, T value) {
        if (liveData == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            // postValue defers delivery to the main thread; values posted again before it runs
            // replace one another.
            liveData.postValue(value);
        }
    }
}
