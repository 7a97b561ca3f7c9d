/*
 * Shows the outcome of a payment as an icon and a text chosen by the boolean "result" intent
 * extra. On success it also posts a WebviewActionEvent with code 0. Closing the screen plays a
 * slide-out animation that matches the slide-in used when UnifyPayActivity opens it.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.event.WebviewActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 统一收银台支付结果页面
 * </pre>
 */
public class UnifyPayResultActivity extends BaseActivity {
    private ImageView mUpraIvResultImg;
    private TextView mUpraTvResultTxt;


    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_unify_pay_result, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "支付结果");
        findViewById(R.id.v_bottom_line).setVisibility(View.GONE);

        mUpraIvResultImg = findViewById(R.id.upra_iv_result_img);
        mUpraTvResultTxt = findViewById(R.id.upra_tv_result_txt);

        // If the extra is missing, the default of true makes the screen show success and post the
        // event.
        boolean isPaySuccess = getIntent().getBooleanExtra("result", true);
        if(isPaySuccess){
            // 通知webview
            EventBus.getDefault().post(new WebviewActionEvent(0));

            mUpraIvResultImg.setImageResource(R.mipmap.ic_pay_success);
            mUpraTvResultTxt.setText("支付成功");
        }
        else{
            mUpraIvResultImg.setImageResource(R.mipmap.ic_pay_failure);
            mUpraTvResultTxt.setText("支付失败");
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_activity_trans_not_ani, R.anim.anim_activity_trans_exit_from_top);
    }
}
