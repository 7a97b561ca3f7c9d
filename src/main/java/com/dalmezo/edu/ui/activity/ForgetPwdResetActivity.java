/*
 * Handles the final step of password recovery: it takes a new password and sends it, with the
 * user's token, to ForgetPwdResetViewModel. On success with someone already logged in, it only
 * shows a toast. Otherwise it stores the recovered user and restarts the app at MainActivity.
 * onClick starts the request and the liveData observer handles the answer by calling doLogion.
 * doLogion saves the user and the IM profile, then posts MESSAGE_DO_LOGIN, and the handler opens
 * MainActivity in a fresh task.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.edu.viewmodel.ForgetPwdResetViewModel;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;

import org.litepal.crud.DataSupport;

public class ForgetPwdResetActivity extends BaseActivity implements View.OnClickListener {
    private static final int MESSAGE_HIDE_INPUTSOFT = 0;
    private static final int MESSAGE_SHOW_INPUTSOFT = 1;
    private static final int MESSAGE_DO_LOGIN = 3;

    /**
     * This is the account whose token goes with the reset request and which doLogion stores.
     * onCreate reads it from App or from the intent.
     */
    private User mCurrentUser;

    private EditText mPasswordEdit;
    private TextView mComfirm;
    private ImageView mPwdVisiable;
    private ForgetPwdResetViewModel mViewModel;

    /**
     * True while the password is masked; onClick flips it each time the eye icon is tapped.
     */
    private boolean mIsInPwd;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_forget_pwd_reset, BaseConfig.StatusBarTextMode.black, R.id.fpra_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsInPwd = true;
        if (App.isUserLogin()) {
            mCurrentUser = App.getCurrentUser();
        } else {
            // When no one is logged in, the user comes from the "user" extra that
            // ForgetPwdVerifyActivity fills with the verified User.
            mCurrentUser = getIntent().getParcelableExtra("user");
        }
        findViewById(R.id.fpra_rl_act_back).setOnClickListener(this);
        mComfirm = (TextView) findViewById(R.id.fpra_tv_comfirm);
        mPasswordEdit = (EditText) findViewById(R.id.fpra_et_password);
        mPwdVisiable = (ImageView) findViewById(R.id.fpra_iv_pwd_visible);
        mComfirm.setOnClickListener(this);
        mPwdVisiable.setOnClickListener(this);

        mViewModel = ViewModelProviders.of(this).get(ForgetPwdResetViewModel.class);
        mViewModel.liveData.observe(this, new Observer<LiveDataProxy>() {
            @Override
            public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
                hideProgressDialog();
                // Code 1 confirms the change and continues to doLogion. -999 logs out and restarts
                // at LoginActivity with the task cleared, so Back cannot return here. -1 and -2
                // only show a toast.
                switch (liveDataProxy.getCode()) {
                    case 1:
                        ToastUtil.toast(ForgetPwdResetActivity.this, "密码修改成功");
                        doLogion();
                        break;
                    case -999:
                        App.exitLogin();
                        Intent intent = new Intent(ForgetPwdResetActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                    case -1:
                        ToastUtil.toast(ForgetPwdResetActivity.this, liveDataProxy.getMsg());
                        break;
                    case -2:
                        ToastUtil.toast(ForgetPwdResetActivity.this, "请求服务异常");
                        break;
                }
            }
        });

        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button looks active from six characters on, which matches the
                // minimum that onClick accepts.
                if (s.length() < 6) {
                    mComfirm.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
                } else {
                    mComfirm.setBackgroundResource(R.drawable.bg_button_circular_gradient);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INPUTSOFT, 500);
    }

    @Override
    protected void onDestroy() {
        mViewModel.cancleOkGo();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fpra_rl_act_back:
                finish();
                break;
            case R.id.fpra_iv_pwd_visible:
                // mIsInPwd true means masked, so the first tap reveals the text and the next one
                // masks it again. Each tap keeps the cursor at the end and swaps the eye icon to
                // match.
                if (mIsInPwd) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
                    mPwdVisiable.setImageResource(R.mipmap.ic_password_show);
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
                    mPwdVisiable.setImageResource(R.mipmap.ic_password_hide);
                }
                mIsInPwd = !mIsInPwd;
                break;
            case R.id.fpra_tv_comfirm:
                // Passwords shorter than six characters are ignored without a message; the
                // button's light background is the only hint.
                if (mPasswordEdit.getText().toString().length() >= 6) {
                    showProgressDialog();
                    // Hiding the keyboard goes through mHandler like the other keyboard actions,
                    // so it runs on a later pass of the message loop.
                    mHandler.sendEmptyMessage(MESSAGE_HIDE_INPUTSOFT);
                    mViewModel.resetPwd(mCurrentUser.getToken(), mPasswordEdit.getText().toString());
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_HIDE_INPUTSOFT:
                    CommUtil.hideKeyboard(ForgetPwdResetActivity.this);
                    break;
                case MESSAGE_SHOW_INPUTSOFT:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        imm.showSoftInput(mPasswordEdit, 0);
                    }
                    break;
                // Reached 500 ms after doLogion. The cleared task leaves MainActivity as the only
                // screen, and user_switch_flag is passed as true.
                case MESSAGE_DO_LOGIN:
                    hideProgressDialog();
                    Intent intent = new Intent(ForgetPwdResetActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("user_switch_flag", true);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * With a user already logged in, this returns at once and the screen stays open after the
     * success toast. Otherwise it makes mCurrentUser the stored login.
     */
    private void doLogion() {
        if (App.isUserLogin()) {
            return;
        }
        showProgressDialog("登录中...");
        // Deleting every stored User first leaves mCurrentUser as the only saved row by the time
        // App.refreshUser runs.
        DataSupport.deleteAll(User.class);
        mCurrentUser.save();
        App.refreshUser();

        // The IM profile is keyed by phone1, so without a phone number this block is skipped and
        // only the user row is stored.
        if (!TextUtils.isEmpty(mCurrentUser.getPhone1())) {
            String phone1 = mCurrentUser.getPhone1();
            IMUserInfoEntity entity = new IMUserInfoEntity();
            entity.setCid(phone1);
            entity.setFullname(mCurrentUser.getFullname());
            entity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, mCurrentUser.getImgurl()));
            entity.setUsername(mCurrentUser.getUsername());
            entity.setEnglishname(mCurrentUser.getEnglishname());
            entity.setPhone(mCurrentUser.getPhone1());
            entity.setSex(mCurrentUser.getSex());
            entity.setEmail(mCurrentUser.getEmail());
            entity.setAge(mCurrentUser.getAge() + "");
            entity.setAddress(mCurrentUser.getAddress());
            entity.setSchool(mCurrentUser.getSchool());
            entity.setWechat(mCurrentUser.getWechat());
            // saveOrUpdate updates the row whose cid equals phone1, or inserts one if none exists,
            // so repeated logins keep one profile per number.
            entity.saveOrUpdate("cid = ?", phone1);
            CacheUtil.refreshCache(IMUserInfoEntity.class.getSimpleName(), phone1);

            String username = mCurrentUser.getFullname();
            // The literal string "null" counts as a missing English name. Fullname "F" with
            // englishname "Tom" gives "F Tom", while "null" or an empty value leaves "F".
            if (!TextUtils.isEmpty(mCurrentUser.getEnglishname()) && !"null".equals(mCurrentUser.getEnglishname())) {
                username = username + " " + mCurrentUser.getEnglishname();
            }
            TIMUserInfo imUserInfo = new TIMUserInfo(phone1, username, IconUtil.getIcon2String(IconUtil.IconType.student, mCurrentUser.getImgurl()));
            IMApp.getInstance().refreshTIMUserProfileCache(imUserInfo);
        }
        // Navigation waits 500 ms on the handler, and the progress dialog shown above stays up
        // until MESSAGE_DO_LOGIN hides it.
        mHandler.sendEmptyMessageDelayed(MESSAGE_DO_LOGIN, 500);
    }
}
