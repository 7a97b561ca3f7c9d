/*
 * Loads one page of readable picture books at a given level and publishes the result through
 * liveData. The request is a POST carrying token, pagesize, pagenum and level. On an OK reply the
 * callback builds PictbookInfoEntity objects by hand from the "data" array rather than through
 * getDataTEntityList. This manual step lets it map the field imgurl onto imageurl and give
 * defaults for missing fields. The shared LiveDataProxy receives the code, buz, message and list
 * before it is posted. A transport failure posts -2.
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取可以阅读绘本列表
 */

public class ReadPictBookListViewModel extends ViewModel {

    /**
     * The proxy is reused across calls, so after a non-OK reply it still holds the previous list.
     */
    private LiveDataProxy dataProxy;
    public MutableLiveData<LiveDataProxy> liveData;

    public ReadPictBookListViewModel() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    /**
     * 获取可阅读绘本列表
     */
    public void getPictBookList(String token, int pagesize, int pagenum, String level, final int buz) {
        // Unlike the other list requests, this one uses POST. Its tag "ReadPictBookListViewModel"
        // matches no cancel method in this class.
        OkGo.<String>post("http://api.example/PersonalInfo/GetReadPicture")
                .tag("ReadPictBookListViewModel")
                .params("token", token)
                .params("pagesize", pagesize)
                .params("pagenum", pagenum)
                .params("level", level)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        // buz is set before the OK check, so it is present on every
                        // successful-transport reply, whatever the server code.
                        dataProxy.setBuz(buz);
                        if (apiResponse.isResponseOK()) {
                            List<PictbookInfoEntity> list = new ArrayList<>();
                            JSONArray array = apiResponse.getDataArray("data");
                            // A missing or empty array skips the loop, and an empty list is still
                            // stored, replacing any earlier list.
                            if (array != null && array.length() > 0) {

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    PictbookInfoEntity infoEntity = new PictbookInfoEntity();
                                    // Missing keys fall back to opt defaults: 0 for id and the
                                    // empty string for the string fields. For example,
                                    // {"id":7,"imgurl":"u"} yields id 7, imageurl "u", name "" and
                                    // ishorscreen false.
                                    infoEntity.setId(jsonObject.optInt("id"));
                                    infoEntity.setName(jsonObject.optString("name"));
                                    infoEntity.setImageurl(jsonObject.optString("imgurl"));
                                    // An explicit default of false is used when ishorscreen is
                                    // absent or not a boolean.
                                    infoEntity.setIshorscreen(jsonObject.optBoolean("ishorscreen", false));
                                    infoEntity.setStudentreadstatus(jsonObject.optString("studentreadstatus"));

                                    list.add(infoEntity);
                                }
                            }
                            dataProxy.setDatas(list);
                        }

                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure only code, buz and message change, and the list keeps its
                        // last value.
                        dataProxy.setCode(-2);
                        dataProxy.setBuz(buz);
                        dataProxy.setMsg("服务器连接失败");
                        liveData.postValue(dataProxy);
                    }
                });
    }

}
