/*
 * Fetches one page of a course's class records over HTTP and publishes the outcome through
 * liveData. getClassRecord sends a tagged OkGo GET. Its callback writes the code, the message, the
 * caller's buz value and, on an OK reply, the record list into the one shared dataProxy, then
 * posts that same object. cancleOkGo cancels any request still carrying this class's tag.
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassRecordEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ClassRecordViewModel extends ViewModel {

    /**
     * Observers get the same LiveDataProxy instance on every post, with its fields overwritten in
     * place.
     */
    public MutableLiveData<LiveDataProxy> liveData;

    private LiveDataProxy dataProxy;

    public ClassRecordViewModel() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    public void getClassRecord(final String token, final String coursealias, final int pageNum, final int pageSize,
                               final int buz) {
        OkGo.<String>get("http://api.learning.example/Course/MyCourseRecord")
                .tag("ClassRecordViewModel")
                .params("token", token)
                .params("coursealias", coursealias)
                .params("pagenum", pageNum)
                .params("pagesize", pageSize)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        dataProxy.setBuz(buz);
                        // datas is only replaced on an OK code, so a non-OK reply posts whatever
                        // list an earlier success left in the proxy.
                        if (apiResponse.isResponseOK()) {
                            dataProxy.setDatas(apiResponse.getDataTEntityList("Data", ClassRecordEntity.class));
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // buz is still echoed on failure so the caller can match the -2 result to
                        // the request that produced it.
                        dataProxy.setBuz(buz);
                        dataProxy.setCode(-2);
                        dataProxy.setMsg("服务器连接失败");
                        liveData.postValue(dataProxy);
                    }
                });
    }

    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("ClassRecordViewModel");
    }

}
