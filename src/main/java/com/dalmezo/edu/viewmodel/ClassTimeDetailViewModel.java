/*
 * Loads the detail of one class session, given a token and courseTimeId, and publishes the result
 * through liveData. getDetailInfo sends a tagged OkGo GET and parses the reply with ApiResponse.
 * It then writes the code, the message and, when the reply is OK, the entity under the
 * courseDetail key into the single shared dataProxy before posting it. cancleOkGo cancels by the
 * same tag string, so the two strings must stay equal.
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ClassTimeDetailViewModel extends ViewModel {

    public MutableLiveData<LiveDataProxy> liveData;

    private LiveDataProxy dataProxy;

    public ClassTimeDetailViewModel() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    public void getDetailInfo(final String token, final String courseTimeId) {
        OkGo.<String>get("http://api.learning.example/Course/CourseTimeDetail")
                .tag("ClassTimeDetailViewModel")
                .params("token", token)
                .params("coursetimeid", courseTimeId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        // The entity is only replaced on an OK code, so a failed reply posts
                        // whatever data the proxy already held.
                        if (apiResponse.isResponseOK()) {
                            ClassTimeDetailEntity info = apiResponse.getDataTEntity("courseDetail", ClassTimeDetailEntity.class);
                            dataProxy.setData(info);
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // -2 with a fixed connection-failure message is what observers see when
                        // the request ends in OkGo's error callback.
                        dataProxy.setCode(-2);
                        dataProxy.setMsg("服务器连接失败");
                        liveData.postValue(dataProxy);
                    }
                });
    }

    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("ClassTimeDetailViewModel");
    }

}
