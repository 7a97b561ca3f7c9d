/*
 * Handles the middle step of password recovery: it shows the phone number from the previous
 * screen, takes the verification code and asks ForgetPwdVerifyViewModel to check it. When the code
 * input reports completion, verifyVcode runs with the bare digits from "phonenum". On code 1, the
 * liveData observer opens ForgetPwdResetActivity with the returned User. A 60-second
 * CountDownTimerUtil locks the resend link, and each resend request restarts it. onDestroy calls
 * cancleOkGo and cancels the timer.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.VerificationCodeInput;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.viewmodel.ForgetPwdVerifyViewModel;
import com.dalmezo.edu.viewmodel.ForgetPwdViewModel;

public class ForgetPwdVerifyActivity extends BaseActivity implements View.OnClickListener {
    private static final int MESSAGE_HIDE_INPUTSOFT = 0;
    private static final int MESSAGE_SHOW_INPUTSOFT = 1;
    private VerificationCodeInput mVerificationCodeInput;
    private TextView mYzmResend;
    private CountDownTimerUtil mCountDownTimerUtil;

    private ForgetPwdVerifyViewModel mViewModel;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_forget_pwd_verify, BaseConfig.StatusBarTextMode.black, R.id.fpva_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.fpva_rl_act_back).setOnClickListener(this);
        TextView phoneNum = (TextView) findViewById(R.id.fpva_tv_phone_num);
        Intent intent = getIntent();
        // phonetext is the spaced display form, such as "138 1234 5678"; requests use phonenum
        // instead.
        String text = intent.getStringExtra("phonetext");
        phoneNum.setText(text);
        mYzmResend = (TextView) findViewById(R.id.fpva_tv_resend);
        mYzmResend.setOnClickListener(this);
        mVerificationCodeInput = (VerificationCodeInput) findViewById(R.id.fpva_vci_input);
        // The timer runs for 60000 ms in 1000 ms steps, so the resend link stays locked for one
        // minute from the start of the screen.
        mCountDownTimerUtil = new CountDownTimerUtil(60000, 1000);
        mCountDownTimerUtil.start();

        mViewModel = ViewModelProviders.of(this).get(ForgetPwdVerifyViewModel.class);
        mViewModel.liveData.observe(this, new Observer<LiveDataProxy<User>>() {
            @Override
            public void onChanged(@Nullable LiveDataProxy<User> liveDataProxy) {
                hideProgressDialog();
                // The dialog shown in onComplete is closed for every result. -999 and unknown
                // codes end there, leaving the user on this screen.
                switch (liveDataProxy.getCode()) {
                    case 1:
                        Intent intent = new Intent(ForgetPwdVerifyActivity.this, ForgetPwdResetActivity.class);
                        // The returned User carries the token that ForgetPwdResetActivity sends
                        // when no one is logged in.
                        intent.putExtra("user", liveDataProxy.getData());
                        startActivity(intent);
                        break;
                    case -999:
                        break;
                    case -1:
                        ToastUtil.toast(ForgetPwdVerifyActivity.this, liveDataProxy.getMsg());
                        break;
                    case -2:
                        ToastUtil.toast(ForgetPwdVerifyActivity.this, "请求服务异常");
                        break;
                }
            }
        });

        mVerificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String code) {
                showProgressDialog();
                // phonenum is read again from the intent each time, so every completed entry is
                // checked against the same number.
                mViewModel.verifyVcode(getIntent().getStringExtra("phonenum"), code);
            }
        });

        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INPUTSOFT, 500);
    }

    @Override
    protected void onDestroy() {
        mViewModel.cancleOkGo();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // mYzmResend after the screen is gone.
        mCountDownTimerUtil.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fpva_rl_act_back:
                finish();
                break;
            case R.id.fpva_tv_resend:
                // Sends the same request the first screen used, through a ForgetPwdViewModel
                // scoped to this activity.
                ViewModelProviders.of(this).get(ForgetPwdViewModel.class).sendVcode(getIntent().getStringExtra("phonenum"));
                // The link is only clickable after onFinish, so this begins a fresh 60-second
                // countdown.
                mCountDownTimerUtil.start();
                break;
        }
    }

    class CountDownTimerUtil extends CountDownTimer {

        public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 播放倒计时
            mYzmResend.setClickable(false);
            // Integer division shows whole seconds, so 59999 ms left reads as 59.
            mYzmResend.setText(millisUntilFinished / 1000 + "s后 重发验证码");
            mYzmResend.setTextColor(getResources().getColor(R.color.colorTextBlackGray));
        }

        @Override
        public void onFinish() {
            // 重新获取验证码
            mYzmResend.setText("重发验证码");
            // Only here does the link become clickable again; onTick disables it on every tick.
            mYzmResend.setClickable(true);
            mYzmResend.setTextColor(getResources().getColor(R.color.colorTextBlackGray));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_HIDE_INPUTSOFT:
                    CommUtil.hideKeyboard(ForgetPwdVerifyActivity.this);
                    break;
                case MESSAGE_SHOW_INPUTSOFT:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        // Shown 500 ms after onCreate, for the view that getChild returns.
                        imm.showSoftInput(mVerificationCodeInput.getChild(), 0);
                    }
                    break;
            }
        }
    };
}
