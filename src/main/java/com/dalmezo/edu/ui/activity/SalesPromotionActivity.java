/*
 * Shows a promotion image scaled to the screen width and a pay button that opens UnifyPayActivity.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;

/**
 * 优惠活动页
 */
public class SalesPromotionActivity extends BaseActivity {

    private ImageView mSpaIvContent;
    private TextView mSpaTvAction;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_sales_promotion, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "1分钱领绘本");

        mSpaIvContent = (ImageView) findViewById(R.id.spa_iv_content);
        mSpaTvAction = (TextView) findViewById(R.id.spa_tv_action);

        mSpaTvAction.setOnClickListener(v -> startpay());

        init();
    }

    /**
     * The height keeps a 750 by 1206 proportion to the screen width: 1080 px wide gives 1080 ×
     * 1206 / 750 = 1736 px, multiplying first so integer division truncates only once.
     */
    private void init() {
        int[] windowPixel = CommUtil.getWindowPixel(this);
        ViewGroup.LayoutParams layoutParams = mSpaIvContent.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = windowPixel[0] * 1206 / 750;
        mSpaIvContent.setLayoutParams(layoutParams);
        ImageLoader.load(this,R.mipmap.ic_sales_content_1,mSpaIvContent);

        // Background, label and white text are set here at runtime.
        mSpaTvAction.setBackgroundResource(R.drawable.bg_button_circular_gradient);
        mSpaTvAction.setText("立即支付");
        mSpaTvAction.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Opens the payment screen with no extras.
     */
    private void startpay(){
        startActivity(new Intent(this,UnifyPayActivity.class));
    }
}
