/*
 * Handles the first step of password recovery: it collects a phone number, formats it while it is
 * typed, checks it and asks ForgetPwdViewModel to send a verification code. onClick validates the
 * digits and calls sendVcode. The liveData observer registered in onCreate receives the result
 * and, on code 1, opens ForgetPwdVerifyActivity. MyTextWacher rewrites the field in place, so both
 * places that need bare digits strip the spaces first. A delayed handler message raises the soft
 * keyboard, and onDestroy calls the view model's cancleOkGo before the base teardown.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.viewmodel.ForgetPwdViewModel;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final int MESSAGE_HIDE_INPUTSOFT = 0;
    private static final int MESSAGE_SHOW_INPUTSOFT = 1;

    private EditText mPhoneEdit;
    private TextView mComfirm;

    private ForgetPwdViewModel mForgetPwdViewModel = null;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_forget_pwd, BaseConfig.StatusBarTextMode.black, R.id.fpa_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.fpa_rl_act_back).setOnClickListener(this);
        mPhoneEdit = (EditText) findViewById(R.id.fpa_et_phone);
        mComfirm = (TextView) findViewById(R.id.fpa_tv_comfirm);
        mComfirm.setOnClickListener(this);

        mForgetPwdViewModel = ViewModelProviders.of(this).get(ForgetPwdViewModel.class);
        // Every result first closes the progress dialog shown in onClick. Code 1 moves on, -1
        // toasts the server's message and -2 toasts a fixed error. -999 or any other code does
        // nothing more, leaving the user on this screen.
        mForgetPwdViewModel.liveData.observe(this, new Observer<LiveDataProxy>() {
            @Override
            public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
                hideProgressDialog();
                switch (liveDataProxy.getCode()) {
                    case 1:
                        Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdVerifyActivity.class);
                        // The field holds display text such as "138 1234 5678". The next screen
                        // gets "13812345678" under phonenum for requests and the spaced form under
                        // phonetext for display.
                        String phone = mPhoneEdit.getText().toString().replaceAll(" ", "");
                        intent.putExtra("phonenum", phone);
                        intent.putExtra("phonetext", mPhoneEdit.getText().toString());
                        startActivity(intent);
                        break;
                    case -999:
                        break;
                    case -1:
                        ToastUtil.toast(ForgetPwdActivity.this, liveDataProxy.getMsg());
                        break;
                    case -2:
                        ToastUtil.toast(ForgetPwdActivity.this, "请求服务异常");
                        break;
                }
            }
        });

        mPhoneEdit.addTextChangedListener(new MyTextWacher());

        // Posted with a 500 ms delay, so the keyboard request runs on a later loop pass, after
        // onCreate has returned.
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INPUTSOFT, 500);
    }

    @Override
    protected void onDestroy() {
        mForgetPwdViewModel.cancleOkGo();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fpa_rl_act_back:
                finish();
                break;
            case R.id.fpa_tv_comfirm:
                // length() also counts the inserted spaces, so this only catches an empty field;
                // the pattern below does the real check.
                if (mPhoneEdit.length() == 0) {
                    ToastUtil.toast(this, "请输入手机号");
                    return;
                }
                String phone = mPhoneEdit.getText().toString().replaceAll(" ", "");
                // Requires exactly 11 digits starting with 1: "13812345678" passes, while a
                // 10-digit "1381234567" or any other character left after stripping spaces fails.
                if (!phone.matches("^1[0-9][0-9]\\d{8}$")) {
                    ToastUtil.toast(this, "请输入正确的手机号");
                    return;
                }
                showProgressDialog();
                mForgetPwdViewModel.sendVcode(phone);
                break;
        }
    }

    // Formats the phone number as "xxx xxxx xxxx" while typing and deleting
    class MyTextWacher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted: 0 means a deletion and 1 a single
            // typed character. Pastes of several characters are left unformatted.
            int len = s.toString().length();
            if (count == 0) {
                // Deleting back to "138 " (length 4) or "138 1234 " (length 9) drops the trailing
                // separator, giving "138" or "138 1234".
                if (len == 4) {
                    mPhoneEdit.setText(s.subSequence(0, 3));
                }
                if (len == 9) {
                    mPhoneEdit.setText(s.subSequence(0, 8));
                }
            }
            // Typing a fourth character turns "1381" into "138 1", and typing a ninth turns "138
            // 12345" into "138 1234 5". The setText call re-enters this method with count equal to
            // the whole new length (5 or 10), so neither branch fires again.
            if (count == 1) {
                if (len == 4) {
                    String text1 = s.subSequence(0, 3).toString();
                    String text2 = s.subSequence(3, len).toString();
                    mPhoneEdit.setText(text1 + " " + text2);
                }
                if (len == 9) {
                    String text1 = s.subSequence(0, 8).toString();
                    String text2 = s.subSequence(8, len).toString();
                    mPhoneEdit.setText(text1 + " " + text2);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText leaves the cursor at the start, so the cursor is moved back to the end after
            // each change. The confirm button keeps its light style only while the field is empty.
            mPhoneEdit.setSelection(mPhoneEdit.getText().toString().length());
            if (s.length() == 0) {
                mComfirm.setBackgroundResource(R.drawable.bg_button_circular_gradient_light);
            } else {
                mComfirm.setBackgroundResource(R.drawable.bg_button_circular_gradient);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MESSAGE_HIDE_INPUTSOFT:
                    CommUtil.hideKeyboard(ForgetPwdActivity.this);
                    break;
                case MESSAGE_SHOW_INPUTSOFT:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        imm.showSoftInput(mPhoneEdit, 0);
                    }
                    break;
            }
        }
    };
}
