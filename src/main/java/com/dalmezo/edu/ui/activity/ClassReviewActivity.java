/*
 * Shows the playback videos passed in the "videos" extra as a tappable list and opens the player
 * for the one chosen. onCreate splits the extra on '|' into ClassVideo items labelled 回放1, 回放2 and
 * so on. MyAdapter binds each label and, on a tap, starts JzVideoPlayActivity with a VideoEntity
 * holding that item's URL.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.VideoEntity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ClassReviewActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private List<ClassVideo> VideoList;
    private MyAdapter mMyAdapter;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_class_review,
                BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "请选择");
        mRecyclerView = findViewById(R.id.cra_rv_videos);

        String videos = getIntent().getStringExtra("videos");

        // The bar is escaped because split takes a regex; "a|b|c" yields three URLs, and split
        // drops trailing empty pieces.
        String[] array = videos.split("\\|");

        VideoList = new ArrayList<>();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                ClassVideo classVideo = new ClassVideo();
                // Labels are 1-based, so the first URL becomes 回放1 and the third 回放3.
                classVideo.name = "回放" + (i + 1);
                classVideo.url = array[i];
                VideoList.add(classVideo);
            }
        }

        // The adapter gets the same list that was just filled, so every URL from the extra becomes
        // one row.
        mMyAdapter = new MyAdapter(this, R.layout.item_class_review, VideoList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mMyAdapter);


    }

    class MyAdapter extends CommonAdapter<ClassVideo> {

        public MyAdapter(Context context, int layoutId, List<ClassVideo> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, ClassVideo classVideo, int position) {
            holder.setText(R.id.crai_tv_name, classVideo.name);
            // The lambda captures this row's classVideo, so a tap plays the URL of the item last
            // bound to that holder.
            holder.setOnClickListener(R.id.crai_tv_name, v -> {
                VideoEntity videoEntity = new VideoEntity();
                videoEntity.setVideourl(classVideo.url);
                Intent intent = new Intent(ClassReviewActivity.this, JzVideoPlayActivity.class);
                intent.putExtra("res", videoEntity);
                startActivity(intent);
            });
        }
    }


    /**
     * Pairs a URL with its display label; instances are built only in onCreate.
     */
    class ClassVideo {
        String url;
        String name;
    }
}
