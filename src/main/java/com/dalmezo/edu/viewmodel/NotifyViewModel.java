/*
 * Requests one page of messages of a given type from the MessageRemind endpoint and publishes the
 * reply through liveData. The caller's buz is stored on the shared LiveDataProxy, together with
 * the code and message, so that observers can match each posted result to the call that caused it.
 * On an OK reply the NotifyEntity list comes from the "data" key. Transport errors post -2.
 * Pending requests carry the tag "NotifyViewModel", which cancleOkGo cancels.
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.NotifyEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class NotifyViewModel extends ViewModel {

    /**
     * A single proxy is mutated for every reply, so the list from an earlier success remains after
     * a failure.
     */
    private LiveDataProxy dataProxy;
    public MutableLiveData<LiveDataProxy> liveData;

    public NotifyViewModel() {
        // The fields are null at construction time, so this branch always runs.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    /**
     * 获取消息列表
     */
    public void getNotifyList(final int buz, String token, int type, int pageSize, int pageNum) {
        OkGo.<String>get("http://api.example/MessageRemind/GetDetail")
                .tag("NotifyViewModel")
                .params("token", token)
                .params("type", type)
                .params("pageSize", pageSize)
                .params("pageNum", pageNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            dataProxy.setDatas(apiResponse.getDataTEntityList("data", NotifyEntity.class));
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        dataProxy.setBuz(buz);
                        // postValue switches to the main thread; if two replies arrive before
                        // delivery, observers see only the later state.
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dataProxy.setCode(-2);
                        dataProxy.setMsg("服务器连接失败");
                        dataProxy.setBuz(buz);
                        liveData.postValue(dataProxy);
                    }
                });
    }

    /**
     * 取消请求
     */
    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("NotifyViewModel");
    }

}
