/*
 * Login screen with two modes, phone plus password or phone plus SMS code, switched by a text
 * toggle. init binds the views, gets LoginViewModel and observes its liveData, sets the start
 * state, registers listeners, shows an optional message dialog from the Intent and stops JPush if
 * it is running. Clicks and the Enter key check the phone number and the active mode's field, then
 * call the view model; results come back in onChanged, which shows a toast and, on login success,
 * opens MainActivity and finishes. On shorter screens a global layout listener slides the form up
 * while the keyboard is open, and a 60 second countdown locks the code button after each request.
 */
package com.dalmezo.edu.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.jpush.android.api.JPushInterface;

import com.dalmezo.commlib.ui.CommLightActivity;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.viewmodel.LoginViewModel;

import org.litepal.crud.DataSupport;

/**
 * 登录界面
 */
public class LoginActivity extends CommLightActivity implements View.OnClickListener, Observer<LiveDataProxy> {

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private EditText mYzcodeEdit;
    private TextView mForgotPwd;
    private TextView mLogin;
    private LinearLayout mPwdLayout;
    private LinearLayout mYzmLayout;
    private TextView mGetYzcode;
    private TextView mChangeLoginType;
    private TextView mLoginTitle;
    private ImageView mPwdVisiable;
    private TextView mAppVersion;
    private LinearLayout mLoginContent;

    /**
     * Set in init through ViewModelProviders, so the instance is tied to this activity's
     * lifecycle.
     */
    private LoginViewModel mLoginViewModel = null;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    public int getWhiteStatusBarId() {
        return 0;
    }

    @Override
    public void init() {
        initView();
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // The activity is both lifecycle owner and observer, so onChanged only receives results
        // while the activity is active.
        mLoginViewModel.liveData.observe(this, this);
        initData();
        setListener();
        showMsgDialog();
        // While push is running, the stored JPushInfoEntity rows are deleted and push is stopped,
        // so no notifications arrive before the next login.
        if (!JPushInterface.isPushStopped(getApplicationContext())) {
            DataSupport.deleteAll(JPushInfoEntity.class);
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from updating views after the activity is
        // destroyed.
        mCountDownTimerUtil.cancel();
        super.onDestroy();
    }

    private void initView() {
        mAccountEdit = findViewById(R.id.la_et_accout);
        mPasswordEdit = findViewById(R.id.la_et_password);
        mYzcodeEdit = findViewById(R.id.la_et_yzm);
        mForgotPwd = findViewById(R.id.la_tv_forgot_pwd);
        mLogin = findViewById(R.id.la_tv_login);
        mPwdLayout = findViewById(R.id.la_ll_pwd_layout);
        mYzmLayout = findViewById(R.id.la_ll_yzm_layout);
        mGetYzcode = findViewById(R.id.la_btn_get_rzm);
        mChangeLoginType = findViewById(R.id.la_tv_change_login);
        mLoginTitle = findViewById(R.id.la_tv_login_title);
        mPwdVisiable = findViewById(R.id.la_iv_pwd_visiable);
        mAppVersion = findViewById(R.id.la_tv_app_version);
        mLoginContent = findViewById(R.id.la_ll_login_content);
    }

    private void initData() {
        // The screen starts with the password masked and in password mode, with the form at its
        // normal position.
        mIsInPwd = true;
        mIsUsePwdLogin = true;
        mLoginLayoutHasMove2Top = false;
        // Runs for 60000 ms and ticks every 1000 ms; onTick shows the whole seconds left.
        mCountDownTimerUtil = new CountDownTimerUtil(60000, 1000);
        try {
            // For a versionName of "2.1.0" the label reads "v2.1.0 ", with a trailing space; if
            // the lookup fails, the label keeps its layout text.
            String version = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ";
            mAppVersion.setText(version);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    private void setListener() {
        mPwdVisiable.setOnClickListener(this);
        mForgotPwd.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mGetYzcode.setOnClickListener(this);
        mChangeLoginType.setOnClickListener(this);
        findViewById(R.id.la_tv_declaration).setOnClickListener(this);
        // Each field gets its own watcher, and each watcher re-checks every field, so any edit
        // updates the login button's look.
        mAccountEdit.addTextChangedListener(new MyTextWacher());
        mPasswordEdit.addTextChangedListener(new MyTextWacher());
        mYzcodeEdit.addTextChangedListener(new MyTextWacher());
        // Pressing Enter in the password or code field submits the form through doLogin.
        mPasswordEdit.setOnKeyListener(new MyOnKeyListener());
        mYzcodeEdit.setOnKeyListener(new MyOnKeyListener());
        setupGlobalLayoutLinstener();
    }

    private void showMsgDialog() {
        // A dialog appears only when dialog_msg is non-empty; dialog_ttl adds a title only when it
        // is also non-empty.
        if (getIntent().hasExtra("dialog_msg") && !TextUtils.isEmpty(getIntent().getStringExtra("dialog_msg"))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getIntent().getStringExtra("dialog_msg"))
                    .setPositiveButton("知道了", (dialog, which) -> dialog.cancel());
            if (getIntent().hasExtra("dialog_ttl") && !TextUtils.isEmpty(getIntent().getStringExtra("dialog_ttl"))) {
                builder.setTitle(getIntent().getStringExtra("dialog_ttl"));
            }
            builder.show();
        }
    }

    private CountDownTimerUtil mCountDownTimerUtil;

    /**
     * True while the password is masked; each tap on the eye icon flips it.
     */
    private boolean mIsInPwd;

    /**
     * Selects the active mode; doLogin, the mode toggle and MyTextWacher all read it.
     */
    private boolean mIsUsePwdLogin;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.la_tv_forgot_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.la_iv_pwd_visiable:
                if (mIsInPwd) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Keeps the cursor at the end of the text after the transformation method
                    // changes.
                    mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
                    mPwdVisiable.setImageResource(R.mipmap.ic_password_show);
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
                    mPwdVisiable.setImageResource(R.mipmap.ic_password_hide);
                }
                mIsInPwd = !mIsInPwd;
                break;
            case R.id.la_btn_get_rzm:
                // The pattern needs exactly 11 digits starting with 1, so "13812345678" passes and
                // "1381234567" fails. The countdown starts before the server replies, so the
                // button stays locked even if sending fails.
                if (mAccountEdit.getText().toString().matches("^1[0-9][0-9]\\d{8}$")) {
                    mCountDownTimerUtil.start();
                    mLoginViewModel.sendVcode(mAccountEdit.getText().toString());
                } else if (mAccountEdit.length() == 0) {
                    ToastUtil.toast(this, "请输入手机号");
                } else {
                    ToastUtil.toast(this, "请输入正确的手机号");
                }
                break;
            case R.id.la_tv_login:
                doLogin();
                break;
            case R.id.la_tv_change_login:
                if (mIsUsePwdLogin) {
                    // changeUI receives the new mode, and the flag is then updated to match it.
                    changeUI(false);
                    mIsUsePwdLogin = false;
                } else {
                    changeUI(true);
                    mIsUsePwdLogin = true;
                }
                break;
            case R.id.la_tv_declaration:
                Intent sjwxy = new Intent(this, WebActivity.class);
                sjwxy.putExtra("title", "用户协议与隐私政策");
                sjwxy.putExtra("url", "http://download.vendor.example/APP/Declaration/index.html");
                startActivity(sjwxy);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty phone, bad format, then the active mode's empty field; only when
     * all pass does it show the progress dialog and send that mode's credentials. onChanged hides
     * the dialog.
     */
    private void doLogin() {
        if (mAccountEdit.length() == 0) {
            ToastUtil.toast(this, "请输入手机号");
        } else if (!mAccountEdit.getText().toString().matches("^1[0-9][0-9]\\d{8}$")) {
            ToastUtil.toast(this, "请输入正确的手机号");
        } else if (mIsUsePwdLogin && mPasswordEdit.length() == 0) {
            ToastUtil.toast(this, "请输入密码");
        } else if (!mIsUsePwdLogin && mYzcodeEdit.length() == 0) {
            ToastUtil.toast(this, "请输入验证码");
        } else {
            showProgressDialog("登录中...");
            if (mIsUsePwdLogin) {
                mLoginViewModel.doLoginByPwd(mAccountEdit.getText().toString(), mPasswordEdit.getText().toString());
            } else {
                mLoginViewModel.doLoginByVcode(mAccountEdit.getText().toString(), mYzcodeEdit.getText().toString());
            }
        }
    }

    /**
     * Shows the chosen mode's input row and hides the other one, swaps the title and toggle
     * labels, and recomputes the button background the same way MyTextWacher does, because the
     * field that counts has changed. In code mode, forgot-password becomes INVISIBLE rather than
     * GONE, so it still takes up its space.
     */
    private void changeUI(boolean isUsePwdLogin) {
        if (isUsePwdLogin) {
            mPwdLayout.setVisibility(View.VISIBLE);
            mYzmLayout.setVisibility(View.GONE);
            mForgotPwd.setVisibility(View.VISIBLE);
            mLoginTitle.setText("手机密码登录");
            mChangeLoginType.setText("手机快捷登录");
            if (mAccountEdit.getText().length() != 0
                    && mPasswordEdit.getText().length() != 0) {
                mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient);
            } else {
                mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
            }
        } else {
            mPwdLayout.setVisibility(View.GONE);
            mYzmLayout.setVisibility(View.VISIBLE);
            mForgotPwd.setVisibility(View.INVISIBLE);
            mLoginTitle.setText("手机快捷登录");
            mChangeLoginType.setText("手机密码登录");
            if (mAccountEdit.getText().length() != 0
                    && mYzcodeEdit.getText().length() != 0) {
                mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient);
            } else {
                mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
            }
        }
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // Every result hides the progress dialog, including SMS code results, which never showed
        // one.
        hideProgressDialog();
        // Code 1 is success, -1 shows the server's message and -2 is a request failure; any other
        // code only hides the dialog.
        switch (liveDataProxy.getCode()) {
            case 1:
                // buz 2 is the SMS code request, anything else is a login
                if (liveDataProxy.getBuz() == 2) {
                    ToastUtil.toast(this, "短信发送成功");
                } else {
                    ToastUtil.toast(this, "登录成功");
                    Intent main = new Intent(this, MainActivity.class);
                    // user_switch_flag is passed on to MainActivity only when the launching Intent
                    // carried it.
                    if (getIntent().hasExtra("user_switch_flag")) {
                        main.putExtra("user_switch_flag", getIntent().getBooleanExtra("user_switch_flag", false));
                    }
                    startActivity(main);
                    // Finishing removes the login screen from the back stack, so Back in
                    // MainActivity does not return here.
                    finish();
                }
                break;
            case -1:
                ToastUtil.toast(this, liveDataProxy.getMsg());
                break;
            case -2:
                ToastUtil.toast(this, "请求服务异常");
                break;
        }
    }

    /**
     * How far the form slides up, in pixels; set only in setupGlobalLayoutLinstener and read by
     * both animations.
     */
    private int mLoginLayoutMovePixel;

    /**
     * True while the form is shifted up. onGlobalLayout fires on every layout pass, so this flag
     * stops the same animation from being restarted.
     */
    private boolean mLoginLayoutHasMove2Top;

    private void setupGlobalLayoutLinstener() {
        Display display = getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        float x = pt.x, y = pt.y;
        // Height divided by width: 1920x1080 gives about 1.78, so the form moves 80 dp; 1998x1080
        // gives 1.85, so it moves 50 dp; 2160x1080 gives 2.0, so no listener is added and the form
        // never moves.
        double ratio = y / x;
        // only shorter screens move the login form up when the keyboard shows
        if (ratio < 1.8) {
            mLoginLayoutMovePixel = (int) CommUtil.dp2Px(this, 80);
            mAccountEdit.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener());
        } else if (ratio < 1.9) {
            mLoginLayoutMovePixel = (int) CommUtil.dp2Px(this, 50);
            mAccountEdit.getViewTreeObserver().addOnGlobalLayoutListener(new MyOnGlobalLayoutListener());
        }
    }

    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();
            // the visible frame ends above the root view's bottom while the keyboard is shown
            int heightDifference = screenHeight - r.bottom;
            // Each layout pass picks a direction, and the flag checks in moveTop and moveBottom
            // turn repeated calls into no-ops.
            if (heightDifference > 0) {
                moveTop();
            } else {
                moveBottom();
            }
        }

        private void moveTop() {
            if (!mLoginLayoutHasMove2Top) {
                // Animates translationY from 0 to minus the move distance over 200 ms. The flag is
                // set when the animation starts, not when it ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mLoginContent, "translationY", 0, -mLoginLayoutMovePixel);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(200);
                animator.start();
                mLoginLayoutHasMove2Top = true;
            }
        }

        private void moveBottom() {
            if (mLoginLayoutHasMove2Top) {
                // Reverses moveTop, bringing the form from the raised offset back to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mLoginContent, "translationY", -mLoginLayoutMovePixel, 0);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(200);
                animator.start();
                mLoginLayoutHasMove2Top = false;
            }
        }
    }

    /**
     * While the countdown runs, the get-code button cannot be clicked and shows the seconds left;
     * when it ends, the button becomes clickable again with resend text. Both callbacks use the
     * same text color.
     */
    class CountDownTimerUtil extends CountDownTimer {

        public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            mGetYzcode.setClickable(false);
            // Integer division drops milliseconds: 45300 ms left shows "45s".
            mGetYzcode.setText(l / 1000 + "s");
            mGetYzcode.setTextColor(getResources().getColor(R.color.colorTextBlackGray));
        }

        @Override
        public void onFinish() {
            mGetYzcode.setText("重发验证码");
            mGetYzcode.setClickable(true);
            mGetYzcode.setTextColor(getResources().getColor(R.color.colorTextBlackGray));
        }
    }


    /**
     * Only afterTextChanged does any work. It uses the same rule as changeUI: the button looks
     * active when the phone field and the active mode's field are both non-empty.
     */
    class MyTextWacher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsUsePwdLogin) {
                if (mAccountEdit.getText().length() != 0 && mPasswordEdit.getText().length() != 0) {
                    mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient);
                } else {
                    mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
                }
            } else {
                if (mAccountEdit.getText().length() != 0 && mYzcodeEdit.getText().length() != 0) {
                    mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient);
                } else {
                    mLogin.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    }

    class MyOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of Enter triggers login, so one key press submits once; it returns
            // true to consume that event, and other keys return false so the EditText handles them
            // normally.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                    (event.getAction() == KeyEvent.ACTION_DOWN)) {
                doLogin();
                return true;
            }
            return false;
        }
    }


}
