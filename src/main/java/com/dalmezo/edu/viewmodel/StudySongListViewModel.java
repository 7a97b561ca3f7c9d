/*
 * Loads one page of children's songs from the GetChildrenSong endpoint and posts the result
 * through liveData. The callback writes the code, the message, the caller's buz and, on an OK
 * reply, a VideoEntity list read under "Data" into a single reused LiveDataProxy. A transport
 * failure writes -2 instead. The tag "StudySongListViewModel" lets cancleOkGo cancel pending
 * requests.
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.VideoEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 学习兒歌 ViewModel
 *
 */

public class StudySongListViewModel extends ViewModel {
    /**
     * The proxy is shared by all calls, so a failed reply leaves the previous list in it.
     */
    private LiveDataProxy dataProxy;
    public MutableLiveData<LiveDataProxy> liveData;

    public StudySongListViewModel() {
        // Fields are null in a new instance, so this branch always runs exactly once.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    /**
     * 获取儿歌列表
     */
    public void getSongList(String token, int pagesize, int pagenum, final int buz) {
        // This endpoint is the only one in these list requests that uses https; the others use
        // http.
        OkGo.<String>get("https://api.example/PersonalInfo/GetChildrenSong")
                .tag("StudySongListViewModel")
                .params("token", token)
                .params("pagesize", pagesize)
                .params("pagenum", pagenum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            // Songs are parsed into VideoEntity, the same type
                            // LookVideoListViewModel uses, under the capitalised key "Data".
                            dataProxy.setDatas(apiResponse.getDataTEntityList("Data", VideoEntity.class));
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        dataProxy.setBuz(buz);
                        // The same object is posted each time; postValue delivers on the main
                        // thread, and a second reply before delivery replaces the first.
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // -2 separates a transport failure from codes that the server returns.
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
        OkGo.getInstance().cancelTag("StudySongListViewModel");
    }
}
