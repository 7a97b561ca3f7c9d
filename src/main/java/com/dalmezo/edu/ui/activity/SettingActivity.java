/*
 * Settings screen handling push-notification toggling, version checking, cache clearing, the
 * agreement page and logout. Each network call is an OkGo request tagged "SettingActivity", so
 * onDestroy cancels all of them in one step. Replies that must open UI (version dialog, finishing
 * after logout) go through mHandler with a 200 ms delay. Push state is mirrored in local
 * JPushInfoEntity rows: enabling registers the JPush registration id and saves a synced record,
 * and disabling or a failed sync deletes those rows so the next enable sends again.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.SimpleBottomDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.AppVersionEntity;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.util.AppVersionUtil;
import com.dalmezo.edu.util.DataCleanManager;
import com.dalmezo.edu.widget.AppVersionDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.suke.widget.SwitchButton;

import org.litepal.crud.DataSupport;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SimpleBottomDialog.PositiveClickListener {
    private SwitchButton mSwitchButtonNotify;
    private TextView mVersionName;
    private LinearLayout mClearCacheLayout;
    private TextView mCacheSize;

    /**
     * Built once in onCreate and reused; it closes itself on confirm and then calls
     * onPositiveClick.
     */
    private SimpleBottomDialog mLogoutDialog;

    /**
     * Created lazily on the first version check and reused for later checks.
     */
    private AppVersionDialog mAppVersionDialog;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_setting, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "设置");
        findViewById(R.id.sa_tv_loginout).setOnClickListener(this);
        findViewById(R.id.sa_ll_version).setOnClickListener(this);

        mSwitchButtonNotify = findViewById(R.id.sa_sb_btn_notify);
        mVersionName = findViewById(R.id.sa_tv_version);
        mClearCacheLayout = findViewById(R.id.sa_ll_clear_cache);
        mCacheSize = findViewById(R.id.sa_tv_cache_size);
        mClearCacheLayout.setOnClickListener(this);

        findViewById(R.id.sa_ll_declaration).setOnClickListener(this);

        // toggle flips the switch from its layout state to match the saved setting; it runs before
        // the listener is attached, so it sends no request.
        if (App.getAppConfigEntity().isOpenMsgNotify())
            mSwitchButtonNotify.toggle();

        mSwitchButtonNotify.setOnCheckedChangeListener((view, isChecked) -> {
            // The saved setting is updated first. Unchecked sends httpCloseNotify, checked sends
            // httpOpenNotify.
            App.configMsgNotify(isChecked);
            if (!isChecked) {
                funOpenSilence();
            } else {
                funCloseSilence();
            }
        });

        // 获取版本号信息
        mVersionName.setText("V" + App.getAppInfoEntity().getVersionName());

        // 获取 缓存信息
        try {
            // If reading the size throws, "0K" is shown, which also makes the clear-cache row do
            // nothing.
            mCacheSize.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            mCacheSize.setText("0K");
            e.printStackTrace();
        }

        // Confirming runs httpLogout through onPositiveClick.
        mLogoutDialog = new SimpleBottomDialog(this)
                .setTitle("确定退出当前账户吗?")
                .setPositiveText("确定")
                .setNegativeText("取消")
                .setPositiveClickedAotuDismiss(true)
                .setPositiveClickListener(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        // Cancels every pending request carrying this tag, so no callback touches the screen after
        // it is gone.
        OkGo.getInstance().cancelTag("SettingActivity");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sa_tv_loginout://退出
                mLogoutDialog.show();
                break;

            case R.id.sa_ll_version://应用版本
                checkAppVersion();
                break;

            case R.id.sa_ll_clear_cache:

                // "0K" is the sentinel for an empty cache, so a second tap after clearing is
                // ignored.
                if (!"0K".equals(mCacheSize.getText().toString())) {
                    showProgressDialog();
                    try {
                        // Clearing runs synchronously on the UI thread; a failure is only logged.
                        DataCleanManager.clearAllCache(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //四秒后更新缓存显示并关闭进度框
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The label is set to "0K" after the delay whether or not the clear
                            // succeeded; the size is not re-read.
                            mCacheSize.setText("0K");
                            hideProgressDialog();
                        }
                    }, 4000);
                }

                break;

            case R.id.sa_ll_declaration:
                // Opens the user agreement and privacy policy page in WebActivity through the same
                // "title" and "url" extras used elsewhere.
                Intent intent1 = new Intent(SettingActivity.this, WebActivity.class);
                intent1.putExtra("title", "用户协议与隐私政策");
                intent1.putExtra("url", "http://download.school-app.example/APP/Declaration/index.html");
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onPositiveClick() {
        // Only called after the user confirms in mLogoutDialog.
        httpLogout();
    }

    /*
     * 设置开启 静默（关闭推送）
     */
    private void funOpenSilence() {
        httpCloseNotify();
    }

    /*
     * 设置关闭 静默（开启推送）
     */
    private void funCloseSilence() {
        httpOpenNotify();
    }

    /*
     * 校验应用最新版本 查验
     */
    private void checkAppVersion() {
        // The progress dialog is hidden in both onSuccess and onError.
        showProgressDialog();
        if (mAppVersionDialog == null) {
            mAppVersionDialog = new AppVersionDialog(this);
            // The update action opens the APK address with ACTION_VIEW, handing it to whatever app
            // handles that URI.
            mAppVersionDialog.setOnVersionDialogActionClick(apkUrl -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(apkUrl);
                intent.setData(content_url);
                startActivity(intent);
            });
        }

        // 请求
        OkGo.<String>get("https://webapi.school-app.example/PersonalInfo/GetVersionUpdate").params("token", App.getCurrentUser().getToken()).tag("SettingActivity")
                .params("typeid", "2")
                .params("appid", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideProgressDialog();
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            AppVersionEntity appVersionEntity = apiResponse.getDataTEntity("data", AppVersionEntity.class);
                            // A reply that is OK but has no data or an empty version is reported
                            // as unavailable, not as up to date.
                            if (appVersionEntity == null || TextUtils.isEmpty(appVersionEntity.getVersion())) {
                                showMsgDialog("无法获取版本信息");
                                return;
                            }

                            // 当前版本信息
                            String versionNeedUpdate = appVersionEntity.getVersion();
                            String versionCurr = App.getAppInfoEntity().getVersionName();
                            // AppVersionUtil decides from the current version name and the server
                            // version; only a "needs update" result fills the dialog.
                            if (AppVersionUtil.needUpdate(versionCurr, versionNeedUpdate)) {
                                // 设置强制更新
                                mAppVersionDialog.setForceUpdate(appVersionEntity.isForceupdate());
                                mAppVersionDialog.setVersion(appVersionEntity.getVersion());
                                mAppVersionDialog.setContent(appVersionEntity.getUpdateinfo());
                                mAppVersionDialog.setApkUrl(appVersionEntity.getApkurl());
                                // The dialog is shown through mHandler message 1 after 200 ms, not
                                // directly from this callback.
                                mHandler.sendEmptyMessageDelayed(1, 200);
                            } else {
                                showMsgDialog("当前已为最新版本");
                            }
                        } else {
                            showMsgDialog("无法获取最新版本，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        // Network failures get a different message from a reply that is not OK.
                        showMsgDialog("无法获取最新版本，请检查网络后重试");
                    }
                });
    }

    /*
     * 退出 登录 操作
     */
    private void httpLogout() {
        showProgressDialog();
        OkGo.<String>post("http://webapi.school-app.example/StudentsAccount/Logout").tag("SettingActivity").params("token", App.getCurrentUser().getToken()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                hideProgressDialog();
                // The reply is parsed but its result is not checked; any successful HTTP reply
                // leads to message 0.
                new ApiResponse(response.body());
                // Message 0 sets RESULT_OK and finishes this activity after 200 ms.
                mHandler.sendEmptyMessageDelayed(0, 200);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                hideProgressDialog();
                // On failure the screen stays open and only a toast is shown.
                ToastUtil.toast(SettingActivity.this, "退出失败");
            }
        });
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that builds this activity.
     * Message 0 finishes with RESULT_OK after logout; message 1 shows the filled version dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://退出操作
                    SettingActivity.this.setResult(RESULT_OK);
                    finish();
                    break;

                case 1://版本更新
                    mAppVersionDialog.show();
                    break;
            }
        }
    };

    /*
     * 弹出框
     */
    private void showMsgDialog(String msg) {
        // Single-button dialog with no click handling; used for every version-check outcome except
        // an available update.
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("好的", null).show();
    }

    /*
     * 开启推送请求
     */
    private void httpOpenNotify() {
        JPushInfoEntity jPushInfoEntity = DataSupport.where("token = ?", App.getCurrentUser().getToken())
                .findFirst(JPushInfoEntity.class);
        // A synced record for the current token means registration was already sent, so nothing is
        // requested again.
        if (jPushInfoEntity != null && jPushInfoEntity.isSync()) {
            return;
        }

        String registrationId = JPushInterface.getRegistrationID(this);
        // Without a JPush registration id there is nothing to register, and the switch change only
        // updates the saved setting.
        if (TextUtils.isEmpty(registrationId))
            return;
        OkGo.<String>post("http://webapi.school-app.example/StudentsAccount/SynRegistrationId")
                .params("registrationId", registrationId)
                .params("token", App.getCurrentUser().getToken())
                .tag("SettingActivity")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // All local push records are cleared before the result is checked, so a
                        // not-OK reply leaves none and the next enable retries.
                        DataSupport.deleteAll(JPushInfoEntity.class);
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            // Push is resumed only if the JPush SDK reports it stopped.
                            if (JPushInterface.isPushStopped(getApplicationContext())) {
                                JPushInterface.resumePush(getApplicationContext());
                            }

                            // 保存本地记录
                            JPushInfoEntity jPushInfoEntity = new JPushInfoEntity();
                            // The saved record's token is what the guard above looks up, so one
                            // sync is kept per token.
                            jPushInfoEntity.setRegistrationId(registrationId);
                            jPushInfoEntity.setSync(true);
                            jPushInfoEntity.setToken(App.getCurrentUser().getToken());
                            jPushInfoEntity.save();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // 设置推送 状态出现问题，把本地推送信息删除
                        DataSupport.deleteAll(JPushInfoEntity.class);
                    }
                });
    }

    /*
     * 取消推送
     */
    private void httpCloseNotify() {
        // Sends the token to the same endpoint httpLogout uses; there is no onError override, so
        // failures are ignored.
        OkGo.<String>post("http://webapi.school-app.example/StudentsAccount/Logout")
                .params("token", App.getCurrentUser().getToken())
                .tag("SettingActivity")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // Records are cleared only on an OK reply, so a later enable passes the
                        // synced check and registers again.
                        if (apiResponse.isResponseOK())
                            // 退出成功后，如果本地已有推送，则需要删除
                            DataSupport.deleteAll(JPushInfoEntity.class);
                    }
                });
    }

}
