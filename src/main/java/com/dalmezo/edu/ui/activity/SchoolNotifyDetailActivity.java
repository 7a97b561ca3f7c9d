/*
 * Shows one notice: the "title" extra becomes the screen title, and the "url" extra is parsed as
 * HTML and displayed as text. SchoolNotifyActivity sends the non-http detail strings here.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;

public class SchoolNotifyDetailActivity extends BaseActivity {
    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_school_notify_detail, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, getIntent().getStringExtra("title"));

        ((TextView) findViewById(R.id.snda_tv_content)).setText(Html.fromHtml(getIntent().getStringExtra("url")));
    }
}
