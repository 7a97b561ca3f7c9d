/*
 * Plays one video passed in the intent and can list sibling episodes that switch the player when
 * tapped. onCreate reads the video, sizes the player to the screen width at 16:9 and loads the
 * video through setUpVideo. It then, only when the "selection" extra is present, fetches the
 * episode list over HTTP under a tag that onDestroy cancels. A successful, non-empty response
 * fills mVideoEntityList and builds one tappable row per episode in initPage, and each tap goes
 * through playVideo, which resets the player, sets up the new video and starts it.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.VideoEntity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 看动画播放和选集页面
 */
public class LookVideoPlayActivity extends BaseActivity {
    VideoEntity mVideoEntity;   //本页内显示的课程
    List<VideoEntity> mVideoEntityList; //所有选集课程

    JzvdStd mVideoPlayer;   //播放器
    TextView mVideoTitle;   //课件标题

    LinearLayout mSelectPageLayout; //选集布局
    TextView mSelectTitle;  //选集标题

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_look_video_play, BaseConfig.StatusBarTextMode.white, R.id.lvpa_v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.lvpa_rl_act_back);

        // May be null if the extra is missing, and setUpVideo then leaves the player and title
        // untouched.
        mVideoEntity = getIntent().getParcelableExtra("res");

        mVideoPlayer = findViewById(R.id.lvpa_vp_videoplayer);
        mSelectPageLayout = findViewById(R.id.lvpa_ll_select_layout);
        mVideoTitle = findViewById(R.id.lvpa_tv_title);
        mSelectTitle = findViewById(R.id.lvpa_tv_select_title);
        mVideoEntityList = new ArrayList<>();

        initPlayer();
        httpGetCartoonSelectionList();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press itself, such as leaving full screen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases playback whenever the page leaves the foreground, so video does not keep
        // playing behind another screen.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        // The tag matches the one set on the selection request, so its callback cannot touch views
        // after destruction.
        OkGo.getInstance().cancelTag("LookVideoPlayActivity");
        super.onDestroy();
    }

    /**
     * 播放控件初始化
     */
    private void initPlayer() {
        //初始化播放界面基础信息
        ViewGroup.LayoutParams layoutParams = mVideoPlayer.getLayoutParams();
        int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Integer division keeps a 16:9 box. For example, a width of 1080 gives 1080 * 9 / 16 =
        // 607.
        int height = width * 9 / 16;
        layoutParams.width = width;
        layoutParams.height = height;
        mVideoPlayer.setLayoutParams(layoutParams);

        //定制播放器返回按钮
        mVideoPlayer.backButton.setImageResource(R.mipmap.ic_act_back_white);

        //播放界面初始化
        setUpVideo(mVideoEntity);
    }

    /**
     * 选集内容初始化
     */
    private void initPage() {
        // Runs only after a successful, non-empty fetch. Each episode becomes one inflated row
        // appended to mSelectPageLayout.
        if (mVideoEntityList != null && mVideoEntityList.size() > 0) {
            mSelectTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < mVideoEntityList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_video_select, null);

                RoundedImageView imageView  = view.findViewById(R.id.vsi_iv_img);
                TextView textView = view.findViewById(R.id.vsi_tv_name);
                ImageLoader.load(this, mVideoEntityList.get(i).getImageurl(), imageView);
                textView.setText(mVideoEntityList.get(i).getName());

                // The lambda can capture only an effectively final value, so the loop index is
                // copied before building the click listener.
                int finalI = i;
                view.findViewById(R.id.vsi_ll_layout).setOnClickListener(v -> playVideo(mVideoEntityList.get(finalI)));
                mSelectPageLayout.addView(view);
            }
        }
    }

    /**
     * 设置播放具体课程
     * @param videoEntity 要显示的课程
     */
    private void setUpVideo(VideoEntity videoEntity) {
        if (videoEntity != null) {
            mVideoTitle.setText(videoEntity.getName());
            mVideoPlayer.setUp(videoEntity.getVideourl(), "", 0);

            //设置图片缩放模式
            mVideoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.load(this, videoEntity.getImageurl(), mVideoPlayer.thumbImageView, false);
        }
    }

    /**
     * 点击选集跳转播放
     * @param entity 要播放的课程
     */
    private void playVideo(VideoEntity entity) {
        // Resets whatever is currently playing before the player is set up with a new source.
        Jzvd.backPress();   //当前课程在播放时重置播放控制
        setUpVideo(entity); //切换要播放的课程
        // Starting through the start button runs the player's own start logic, exactly as a user
        // tap would.
        mVideoPlayer.startButton.performClick();    //模拟用户点击开始播放
    }

    /**
     * 获取动画选集列表
     */
    private void httpGetCartoonSelectionList() {
        // Only the list page sets this extra, so a page opened without it shows just the single
        // video.
        if (getIntent().hasExtra("selection")) {
            OkGo.<String>get("http://api.example/PersonalInfo/GetSelections")
                    .tag("LookVideoPlayActivity")
                    .params("token", App.getCurrentUser().getToken())
                    .params("id", mVideoEntity.getId())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            ApiResponse apiResponse = new ApiResponse(response.body());

                            if (apiResponse.isResponseOK()) {
                                List<VideoEntity> videoList = apiResponse.getDataTEntityList("Data", VideoEntity.class);

                                // When the list is empty or missing, initPage is not run, so the
                                // selection title is not made visible here.
                                if (videoList != null && videoList.size() > 0) {
                                    mVideoEntityList.addAll(videoList);

                                    initPage();
                                }
                            }
                        }
                    });
        }
    }
}
