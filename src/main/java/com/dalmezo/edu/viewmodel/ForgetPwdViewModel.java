/*
 * Asks the server to send a verification code to a phone number and reports the outcome code and
 * message through liveData. sendVcode fires a tagged GET whose callback fills the one shared
 * dataProxy and posts it, with no data attached. cancleOkGo cancels by the same tag, so it must
 * match the string passed to tag().
 */
package com.dalmezo.edu.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ForgetPwdViewModel extends ViewModel {

    public MutableLiveData<LiveDataProxy> liveData;

    private LiveDataProxy dataProxy;

    public ForgetPwdViewModel() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy();
        }
    }

    public void sendVcode(final String phone) {
        OkGo.<String>get("http://api.learning.example/Student/SendVerifyCode")
                .tag("ForgetPwdViewModel")
                .params("mobile", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // ApiResponse parses the raw body, and the code and message are copied out
                        // whether or not the reply is OK.
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The error path sets only code -2, leaving msg from any earlier reply in
                        // place.
                        dataProxy.setCode(-2);
                        liveData.postValue(dataProxy);
                    }
                });
    }

    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("ForgetPwdViewModel");
    }

}
