/*
 * Loads one page of the user's course records and posts the outcome through liveData.
 * getMyCourseList sends token, pagesize and pagenum. On success the callback stores the code, the
 * message and, when the reply is OK, a ClassRecordEntity list read under "data" into one reused
 * LiveDataProxy. A transport failure stores -2 with a fixed message. The OkGo tag
 * "MyCourseViewModel" links the request to cancleOkGo.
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

import java.util.List;

/**
 * 获取我的课程列表
 */

public class MyCourseViewModel extends ViewModel {

    /**
     * This proxy is shared across calls, so its list survives a failed reply unchanged.
     */
    private LiveDataProxy dataProxy;
    public MutableLiveData<LiveDataProxy> liveData;

    public MyCourseViewModel() {
        // Always true in a new instance, so liveData and dataProxy are created exactly once.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    /**
     * 获取我的课程列表
     */
    public void getMyCourseList(String token, int pagesize, int pagenum) {
        OkGo.<String>get("http://api.example/Course/MyCourseRecord")
                .tag("MyCourseViewModel")
                .params("token", token)
                .params("pagesize", pagesize)
                .params("pagenum", pagenum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            List<ClassRecordEntity> resultlist = apiResponse.getDataTEntityList("data", ClassRecordEntity.class);
                            dataProxy.setDatas(resultlist);
                        }

                        dataProxy.setMsg(apiResponse.getMessage());
                        // No buz is set in this class, so the proxy's buz keeps whatever value it
                        // already held.
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // -2 marks a transport failure, as opposed to a server code returned in
                        // the response body.
                        dataProxy.setCode(-2);
                        dataProxy.setMsg("服务器连接失败");
                        liveData.postValue(dataProxy);
                    }
                });
    }

    /**
     * 取消请求
     */
    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("MyCourseViewModel");
    }
}
