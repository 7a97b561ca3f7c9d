/*
 * Signs a student in either with username and password or with phone and verification code, and
 * can request a code to be sent; every outcome reaches observers through one liveData carrying one
 * shared dataProxy. Because the three calls share that proxy, each callback first stamps its BUZ_
 * constant so observers can tell which call produced the post. A successful login replaces the
 * locally stored User and refreshes the app's user. When that user has a phone1, it also upserts
 * an IMUserInfoEntity keyed by it and refreshes the local cache and the IM profile cache.
 * cancleOkGo cancels all three calls, since they share one tag.
 */
package com.dalmezo.edu.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.litepal.crud.DataSupport;

public class LoginViewModel extends ViewModel {

    /**
     * Values written into dataProxy.buz: 0 for password login, 1 for code login and 2 for sending
     * a code; observers compare against these to route the result.
     */
    public static final int BUZ_LOGIN_PWD = 0;
    public static final int BUZ_LOGIN_VCODE = 1;
    public static final int BUZ_SEND_VCODE = 2;

    /**
     * One LiveData serves all three requests; postValue delivers only the latest value if several
     * posts land before the main thread runs, so calls close together can hide an earlier result.
     */
    public MutableLiveData<LiveDataProxy> liveData;

    private LiveDataProxy dataProxy;

    public LoginViewModel() {
        if (liveData == null) {
            dataProxy = new LiveDataProxy();
            liveData = new MutableLiveData<>();
        }
    }

    /**
     * Posts username and password; the callback follows the same persistence steps as
     * doLoginByVcode, differing in the buz value and in setting a fixed message on error.
     */
    public void doLoginByPwd(final String username, final String ps) {
        OkGo.<String>post("https://api.learning.example/Student/login")
                .tag("LoginViewModel")
                .params("username", username)
                .params("password", ps)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // buz is stamped first, so every post from this callback carries
                        // BUZ_LOGIN_PWD whichever branch follows.
                        dataProxy.setBuz(BUZ_LOGIN_PWD);
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            User loginUser = apiResponse.getDataTEntity("student", User.class);
                            if (loginUser != null) {
                                // An empty image URL or the literal string "null" is replaced with
                                // the default student icon before the user is saved.
                                if (TextUtils.isEmpty(loginUser.getImgurl()) || loginUser.getImgurl().equals("null")) {
                                    loginUser.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.student));
                                }
                                // The token lives on the reply envelope, so it is copied onto the
                                // User before the save.
                                loginUser.setToken(apiResponse.getToken());

                                // Deleting every stored User before save leaves the new user as
                                // the only stored row once save succeeds.
                                DataSupport.deleteAll(User.class);
                                loginUser.save();
                                //刷新App用户
                                App.refreshUser();

                                // IM data is keyed by phone1 as cid, so a user without phone1 is
                                // stored locally but gets no IMUserInfoEntity and no IM cache
                                // refresh.
                                if (!TextUtils.isEmpty(loginUser.getPhone1())) {
                                    String cid = loginUser.getPhone1();
                                    IMUserInfoEntity userInfoEntity = new IMUserInfoEntity();
                                    userInfoEntity.setCid(cid);
                                    userInfoEntity.setFullname(loginUser.getFullname());
                                    userInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, loginUser.getImgurl()));
                                    userInfoEntity.setUsername(loginUser.getUsername());
                                    userInfoEntity.setEnglishname(loginUser.getEnglishname());
                                    userInfoEntity.setPhone(loginUser.getPhone1());
                                    userInfoEntity.setSex(loginUser.getSex());
                                    userInfoEntity.setEmail(loginUser.getEmail());
                                    // getAge() is appended to an empty string to turn it into the
                                    // String the entity stores.
                                    userInfoEntity.setAge(loginUser.getAge() + "");
                                    userInfoEntity.setAddress(loginUser.getAddress());
                                    userInfoEntity.setSchool(loginUser.getSchool());
                                    userInfoEntity.setWechat(loginUser.getWechat());
                                    // LitePal updates the row whose cid matches, or inserts one,
                                    // so repeated logins do not duplicate the IM record.
                                    userInfoEntity.saveOrUpdate("cid = ?", cid);

                                    //刷新本地缓存
                                    CacheUtil.refreshCache("IMUserInfoEntity", cid);

                                    //刷新IM缓存显示信息
                                    String userName = loginUser.getFullname();
                                    // The display name is fullname plus a space and englishname:
                                    // fullname A with englishname B gives "A B", while an empty or
                                    // literal "null" englishname leaves just A.
                                    if (!TextUtils.isEmpty(loginUser.getEnglishname()) && !"null".equals(loginUser.getEnglishname())) {
                                        userName += " " + loginUser.getEnglishname();
                                    }
                                    //刷新IM缓存显示信息
                                    IMApp.getInstance().refreshTIMUserProfileCache(
                                            new TIMUserInfo(cid, userName,
                                                    IconUtil.getIcon2String(IconUtil.IconType.student, loginUser.getImgurl())));
                                }
                            } else {
                                //登录返回USER数据为NULL
                                dataProxy.setCode(-2);
                            }
                        }
                        // The proxy carries only buz, code and message here; the User itself is
                        // saved but never attached to the post.
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The error path adds a fixed connection-failure message, which the error
                        // paths of doLoginByVcode and sendVcode do not.
                        super.onError(response);
                        dataProxy.setBuz(BUZ_LOGIN_PWD);
                        dataProxy.setCode(-2);
                        dataProxy.setMsg("服务器连接失败");
                        liveData.postValue(dataProxy);
                    }
                });
    }

    /**
     * Checks phone and code against the same verifyUser endpoint that ForgetPwdVerifyViewModel
     * uses, but on success persists the user and sets up IM data as doLoginByPwd does.
     */
    public void doLoginByVcode(final String phone, final String vcode) {
        OkGo.<String>get("http://api.learning.example/Student/verifyUser")
                .tag("LoginViewModel")
                .params("mobile", phone)
                .params("vcode", vcode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dataProxy.setBuz(BUZ_LOGIN_VCODE);
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        dataProxy.setCode(apiResponse.getCode());
                        if (apiResponse.isResponseOK()) {
                            User loginUser = apiResponse.getDataTEntity("student", User.class);
                            if (loginUser != null) {
                                if (TextUtils.isEmpty(loginUser.getImgurl()) || loginUser.getImgurl().equals("null")) {
                                    loginUser.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.student));
                                }
                                loginUser.setToken(apiResponse.getToken());

                                // Same single-row replacement as the password path: the old User
                                // rows go before the new one is saved.
                                DataSupport.deleteAll(User.class);
                                loginUser.save();
                                //刷新App用户
                                App.refreshUser();

                                if (!TextUtils.isEmpty(loginUser.getPhone1())) {
                                    String cid = loginUser.getPhone1();
                                    IMUserInfoEntity userInfoEntity = new IMUserInfoEntity();
                                    userInfoEntity.setCid(cid);
                                    userInfoEntity.setFullname(loginUser.getFullname());
                                    userInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, loginUser.getImgurl()));
                                    userInfoEntity.setUsername(loginUser.getUsername());
                                    userInfoEntity.setEnglishname(loginUser.getEnglishname());
                                    userInfoEntity.setPhone(loginUser.getPhone1());
                                    userInfoEntity.setSex(loginUser.getSex());
                                    userInfoEntity.setEmail(loginUser.getEmail());
                                    userInfoEntity.setAge(loginUser.getAge() + "");
                                    userInfoEntity.setAddress(loginUser.getAddress());
                                    userInfoEntity.setSchool(loginUser.getSchool());
                                    userInfoEntity.setWechat(loginUser.getWechat());
                                    // An upsert keyed on cid, as in the password path.
                                    userInfoEntity.saveOrUpdate("cid = ?", cid);

                                    //刷新本地缓存
                                    CacheUtil.refreshCache("IMUserInfoEntity", cid);

                                    //刷新IM缓存显示信息
                                    String userName = loginUser.getFullname();
                                    if (!TextUtils.isEmpty(loginUser.getEnglishname()) && !"null".equals(loginUser.getEnglishname())) {
                                        userName += " " + loginUser.getEnglishname();
                                    }
                                    IMApp.getInstance().refreshTIMUserProfileCache(
                                            new TIMUserInfo(cid, userName,
                                                    IconUtil.getIcon2String(IconUtil.IconType.student, loginUser.getImgurl())));
                                }
                            } else {
                                //登录返回USER数据为NULL
                                dataProxy.setCode(-2);
                            }
                        }
                        dataProxy.setMsg(apiResponse.getMessage());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dataProxy.setBuz(BUZ_LOGIN_VCODE);
                        // Only buz and code are set, so msg is whatever the previous post left.
                        dataProxy.setCode(-2);
                        liveData.postValue(dataProxy);
                    }
                });
    }

    /**
     * Requests a code for the phone; the result is reported with BUZ_SEND_VCODE and a code only.
     */
    public void sendVcode(final String phone) {
        OkGo.<String>get("http://api.learning.example/Student/SendVerifyCode")
                .tag("LoginViewModel")
                .params("mobile", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dataProxy.setBuz(BUZ_SEND_VCODE);
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // The server message is not copied here, so the proxy keeps the message
                        // from the last login attempt, if any.
                        dataProxy.setCode(apiResponse.getCode());
                        liveData.postValue(dataProxy);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dataProxy.setBuz(BUZ_SEND_VCODE);
                        dataProxy.setCode(-2);
                        liveData.postValue(dataProxy);
                    }
                });
    }

    /**
     * All three requests use the tag "LoginViewModel", so this cancels whichever of them is in
     * flight.
     */
    public void cancleOkGo() {
        OkGo.getInstance().cancelTag("LoginViewModel");
    }

}
