/*
 * Shows the song-playback layout with a back-button title bar and the bottom divider line hidden.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;

public class StudySongPlayActivity extends BaseActivity {

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_study_song_play, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets only the back button; this overload takes no title view.
        setupTitleView(R.id.rl_act_back);
        findViewById(R.id.v_bottom_line).setVisibility(View.GONE);
    }
}
