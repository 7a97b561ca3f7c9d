/*
 * ViewModel base that starts HTTP requests through IDataProxy and reports results to the UI by
 * posting BaseLiveData objects to its single liveData field through LiveDataUtil. Each
 * postLiveData overload builds a new BaseLiveData with code, msg, buz and tag, optionally adding
 * one item or a list, so observers tell results apart by buz and tag. OkGoCancel cancels by the
 * same tag that ApiParams passed to OkGo, which is "app" when none was set.
 */
package com.dalmezo.commlib.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.commlib.http.ApiParams;
import com.dalmezo.commlib.http.IAPIResponseCallback;
import com.dalmezo.commlib.http.IDataProxy;
import com.dalmezo.commlib.util.LiveDataUtil;
import com.lzy.okgo.OkGo;

import java.util.List;

/**
 * ViewModel基类对象，通过LiveData发送结果
 */
public abstract class BaseViewModel extends ViewModel {

    public MutableLiveData<BaseLiveData> liveData = new MutableLiveData<>();

    /**
     * 用于做一些销毁处理，例如取消网络请求或者取消其他的异步操作等
     */
    public abstract void onCancel();

    /**
     * http查询
     *
     * @param params   查询参数
     * @param callback 查询的返回回调
     */
    protected void doRequest(ApiParams params, IAPIResponseCallback callback) {
        // Builds a new proxy for each call, so requests share no state; the callback runs when
        // OkGo delivers the response.
        new IDataProxy().setApiParams(params).setApiResponseCallback(callback).request();
    }

    /**
     * 取消okgo的http请求
     *
     * @param tag 放入okgo在请求参数时的tag
     */
    protected void OkGoCancel(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    public void postLiveData(BaseLiveData data) {
        LiveDataUtil.postSetValue(liveData, data);
    }

    protected void postLiveData(int code, int buz, String tag, String msg){
        BaseLiveData liveData = new BaseLiveData<>();
        liveData.setCode(code);
        liveData.setMsg(msg);
        liveData.setBuz(buz);
        liveData.setTag(tag);
        LiveDataUtil.postSetValue(this.liveData, liveData);
    }

    protected <T> void postLiveData(int code, int buz, String tag, String msg, T data){
        BaseLiveData liveData = new BaseLiveData<>();
        liveData.setCode(code);
        liveData.setMsg(msg);
        liveData.setBuz(buz);
        liveData.setTag(tag);
        liveData.setData(data);
        LiveDataUtil.postSetValue(this.liveData, liveData);
    }
    protected <T> void postLiveData(int code, int buz, String tag, String msg, List<T> datas){
        BaseLiveData liveData = new BaseLiveData<>();
        liveData.setCode(code);
        liveData.setMsg(msg);
        liveData.setBuz(buz);
        liveData.setTag(tag);
        liveData.setDatas(datas);
        LiveDataUtil.postSetValue(this.liveData, liveData);
    }

}
