/*
 * Shows a log text passed in the Intent's "log" extra in a single TextView, under a title bar.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;

public class LogDebugActivity extends BaseActivity {

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_log_debug, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text,"日志");
        TextView logTv = findViewById(R.id.lda_tv_log);
        // A missing extra yields null, which the TextView shows as empty text.
        logTv.setText(getIntent().getStringExtra("log"));
    }
}
