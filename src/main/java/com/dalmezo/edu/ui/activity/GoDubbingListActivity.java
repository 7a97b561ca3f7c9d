/*
 * Screen marked deprecated that only loads its layout and sets up a title bar with a back control
 * and title text.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;

@Deprecated
public class GoDubbingListActivity extends BaseActivity {

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_go_dubbing_list, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the back view id, the title view id and the title string.
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "去配音");
    }
}
