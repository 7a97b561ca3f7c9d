/*
 * Checks a phone number and verification code against the server and, on success, publishes the
 * matched User with the reply's token attached. verifyVcode sends a tagged GET. Its callback fills
 * the typed dataProxy and posts it through liveData, which observers read as LiveDataProxy<User>.
 * Unlike the login flow, the user is not written to the local database here. cancleOkGo cancels by
 * the tag.
 */
package com.dalmezo.edu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.util.IconUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ForgetPwdVerifyViewModel extends ViewModel {

    public MutableLiveData<LiveDataProxy<User>> liveData;

    private LiveDataProxy<User> dataProxy;

    public ForgetPwdVerifyViewModel() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            dataProxy = new LiveDataProxy<>();
        }
    }

    public void verifyVcode(final String phone, final String vcode) {
        OkGo.<String>get("http://api.learning.example/Student/verifyUser")
                .tag("ForgetPwdVerifyViewModel")
                .params("mobile", phone)
                .params("vcode", vcode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            User resetUser = apiResponse.getDataTEntity("student", User.class);
                            if (resetUser != null) {
                                // An empty imgurl, or the literal text "null" from the server, is
                                // replaced by the default student icon string before posting.
                                if (TextUtils.isEmpty(resetUser.getImgurl()) || resetUser.getImgurl().equals("null")) {
                                    resetUser.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.student));
                                }
                                // The token comes from the reply envelope, not from the student
                                // object, so it is copied onto the User.
                                resetUser.setToken(apiResponse.getToken());
                                dataProxy.setData(resetUser);
                            } else {
                                // An OK code without a student object is turned into -2, the same
                                // code the error callback uses.
                                dataProxy.setCode(-2);
                            }
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // msg is not set on this path, so it keeps the previous reply's message,
                        // if any.
                        dataProxy.setCode(-2);
                        liveData.postValue(dataProxy);
                    }
                });
    }

    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("ForgetPwdVerifyViewModel");
    }

}
