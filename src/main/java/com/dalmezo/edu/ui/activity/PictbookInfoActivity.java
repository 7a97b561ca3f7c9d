/*
 * Shows one picture book's detail screen: cover, stats, buttons to collect, share, listen, dub and
 * view reports, and a list of dubbing-show recordings. Name and cover come from the launching
 * intent and are drawn at once. The other fields arrive through the view model's LiveData, and
 * onChanged sorts each result by its business code: 1 detail, 2 collect, 3 share info, 5 praise.
 * Collect and praise change the UI before their request is sent and roll back only on failure,
 * while mCurrentPictbook is the state every handler reads and changes. An "action" extra, on
 * launch or in a result from the listening screen, replays a listen or dubbing click after one
 * second through mHandler.
 */
package com.dalmezo.edu.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.commlib.widget.CustomDialog;
import com.dalmezo.commlib.widget.LoadingDialog;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.opensdk.share.UnifyShareInterface;
import com.dalmezo.edu.util.PermissionX;
import com.dalmezo.edu.viewmodel.PictbookInfoViewModel;
import com.dalmezo.edu.widget.MyScrollView;
import com.dalmezo.edu.widget.PictbookReportNullDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 绘本详情
 *
 */
public class PictbookInfoActivity extends AppCompatActivity implements View.OnClickListener, Observer<BaseLiveData>, SwipeRefreshLayout.OnRefreshListener, CustomDialog.OnDialogPositiveClickListener {

    /**
     * Start and end of the scroll range, in dp, over which the title bar's alpha rises from 0 to
     * 255; init converts both to pixels.
     */
    private final static int CONFIG_MOVE_UPDATE_SIZE_DP_BEGIN = 0;
    private final static int CONFIG_MOVE_UPDATE_SIZE_DP_END = 260;
    /**
     * Solid title bar color once scrolled past the range; its red, green and blue also tint the
     * bar during the fade.
     */
    private final static int CONFIG_DEFULT_TITLE_COLOR = Color.parseColor("#3E3A39");

    private SwipeRefreshLayout mSwipeRefreshLayout;             //刷新布局
    private MyScrollView mScrollView;                           //滚动布局

    private PictbookInfoViewModel mViewModel;                   //处理逻辑
    private UnifyShareInterface mUnifyShareSdk;                 //分享sdk

    private LoadingDialog mLoadingDialog;                       //加载框
    /**
     * msg.what is the action code from an intent extra: 1 replays a listen click and 2 a dubbing
     * click, and any other value only hides the loading dialog that was shown when the message was
     * queued. Returning false lets the Handler's own handleMessage run as well, which for this
     * plain Handler does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            mLoadingDialog.hide();
            if (msg.what == 1) {                                //听绘本
                onClick(mPbActionLinsten);
            } else if (msg.what == 2) {                         //配音
                onClick(mPbActionRecord);
            }
            return false;
        }
    });
    private PictbookReportNullDialog mPictbookReportNullDialog; //绘本报告空提示

    private View mTitleStatusBar;                               //标题状态栏
    private LinearLayout mTitleLayout;                          //标题布局
    private RelativeLayout mTitleActBack;                       //返回
    private ImageView mTitleActBackImg;                         //返回图标
    private TextView mTitleText;                                //标题名称
    private View mTitleSplit;                                   //标题分割线
    private ImageView mPbActionCollect;                         //收藏
    private ImageView mPbActionShare;                           //分享

    private ImageView mPbInfoImgBg;                             //封面图片背景
    private RoundedImageView mPbInfoImg;                        //封面图片
    private TextView mPbInfoLookNum;                            //浏览数量
    private TextView mPbInfoJibie;                              //等级分类
    private TextView mPbInfoK;                                  //k几
    private TextView mPbInfoYema;                               //页码

    private LinearLayout mPbActionLinsten;                      //听绘本
    private LinearLayout mPbActionRecord;                       //配音
    private LinearLayout mPbActionReport;                       //查看报告
    private LinearLayout mDubShowLayout;                        //配音秀布局
    private TextView mDubShowNull;                              //配音秀提示

    private int mPrimaryColor;                                  //主题色
    /**
     * Set once the bar is painted fully opaque, so later scroll events past the range skip
     * repainting; cleared whenever the scroll goes back into the fade or transparent zone.
     */
    private boolean hasSetPrimaryColor;                         //是否设置主题色

    /**
     * Starts from the intent's "pictbook" extra, gets its remote fields in onChanged, and is
     * passed as-is to the child screens.
     */
    private PictbookInfoEntity mCurrentPictbook;                //当前绘本
    /**
     * Null until the first share request succeeds; cleared when onActivityResult switches to
     * another book, because the link belongs to the old one.
     */
    private ShareDataEntity mShareDataEntity;                   //分享信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set first so the content is drawn under the transparent status bar.
        configStatusBar();
        setContentView(R.layout.activity_pictbook_info);

        mSwipeRefreshLayout = findViewById(R.id.pbia_srl_refresh);
        mScrollView = findViewById(R.id.pbia_nsv_scrollview);
        mTitleStatusBar = findViewById(R.id.pbia_v_status_bar);
        CommUtil.setupStatusBar(this, mTitleStatusBar);
        mTitleLayout = findViewById(R.id.pbia_ll_title_layout);
        mTitleActBack = findViewById(R.id.pbia_rl_act_back);
        mTitleActBackImg = findViewById(R.id.pbia_iv_back_img);
        mTitleText = findViewById(R.id.pbia_tv_title_text);
        mTitleSplit = findViewById(R.id.pbia_v_title_split);
        mPbActionCollect = findViewById(R.id.pbia_iv_collect);
        mPbActionShare = findViewById(R.id.pbia_iv_share);

        mPbInfoImg = findViewById(R.id.pbia_iv_pictbook_img);
        mPbInfoImgBg = findViewById(R.id.pbia_iv_top_bg);
        mPbInfoLookNum = findViewById(R.id.pbia_tv_look_num);
        mPbInfoJibie = findViewById(R.id.pbia_tv_pb_jibie);
        mPbInfoK = findViewById(R.id.pbia_tv_pb_k);
        mPbInfoYema = findViewById(R.id.pbia_tv_pb_yema);

        mPbActionLinsten = findViewById(R.id.pbia_ll_action_listen);
        mPbActionRecord = findViewById(R.id.pbia_ll_action_record);
        mPbActionReport = findViewById(R.id.pbia_ll_action_report);
        mDubShowLayout = findViewById(R.id.pbia_ll_dub_show);
        mDubShowNull = findViewById(R.id.pbia_tv_dubshow_null);

        mPbActionCollect.setOnClickListener(this);
        mPbActionShare.setOnClickListener(this);
        mPbActionLinsten.setOnClickListener(this);
        mPbActionRecord.setOnClickListener(this);
        mPbActionReport.setOnClickListener(this);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setMessage("处理中");
        mPictbookReportNullDialog = new PictbookReportNullDialog(this);
        mPictbookReportNullDialog.setOnDialogPositiveClickListener(this);
        // init must run before setBasicData and onRefresh: it reads mCurrentPictbook from the
        // intent and creates mViewModel, which both of those use.
        init();

        setBasicData();
        // Calling onRefresh directly does not show the spinner, so it is turned on by hand; case 1
        // of onChanged turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();

        //发送跳转事件
        if (getIntent().hasExtra("action")) {
            // The dialog stays up for the one-second delay and is hidden by mHandler when the
            // message arrives.
            mLoadingDialog.show();
            int action = getIntent().getIntExtra("action", 0);
            mHandler.sendEmptyMessageDelayed(action, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued delayed action so a replayed click cannot fire after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        mLoadingDialog.hide();
        mViewModel.onCancel();
        super.onDestroy();
    }

    /**
     * 配置状态栏
     */
    private void configStatusBar() {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend under the status bar;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the transparent color lets the blurred cover show through.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(options);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the listening screen started from onClick.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("pictbook")) {
                //重新加载数据
                PictbookInfoEntity pb = data.getParcelableExtra("pictbook");
                // Reloads only when a different book comes back; returning the same book keeps the
                // current data and share link.
                if (pb != null && pb.getId() != mCurrentPictbook.getId()) {
                    mShareDataEntity = null;
                    if (mCurrentPictbook == null) {
                        mCurrentPictbook = new PictbookInfoEntity();
                    }

                    // Only id, name, cover and the horizontal-screen flag are copied; level,
                    // counts, collection and dubbing show are replaced when getPictbookInfo
                    // answers as business code 1.
                    mCurrentPictbook.setId(pb.getId());
                    mCurrentPictbook.setName(pb.getName());
                    mCurrentPictbook.setImageurl(pb.getImageurl());
                    mCurrentPictbook.setIshorscreen(pb.isIshorscreen());

                    setBasicData();
                    mViewModel.getPictbookInfo(App.getCurrentUser().getToken(), mCurrentPictbook.getId());
                }
            }

            // Same delayed click replay as in onCreate, driven by the returned result instead of
            // the launch intent.
            if (data.hasExtra("action")) {
                mLoadingDialog.show();
                int action = data.getIntExtra("action", 0);
                mHandler.sendEmptyMessageDelayed(action, 1000);
            }

        }
    }

    /**
     * 初始化事件
     */
    private void init() {
        // When a status bar height is known, the refresh spinner is moved below it so it is not
        // hidden under the transparent status bar.
        int statusBarHeight = CommUtil.getStatusBarHeight(this);
        if(statusBarHeight > 0){
            mSwipeRefreshLayout.setProgressViewOffset(true, statusBarHeight , App.getRefreshHight());
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);             //刷新事件
        mViewModel = ViewModelProviders.of(this).get(PictbookInfoViewModel.class);
        mViewModel.liveData.observe(this, this);                    //监听事件
        mCurrentPictbook = getIntent().getParcelableExtra("pictbook");
        mUnifyShareSdk = new UnifyShareInterface(this).addAllPlatform().setOnUnifyShareListener(new UnifyShareInterface.OnUnifyShareListener() {
            @Override
            public void onError(String errorMsg) {
                ToastUtil.toast(PictbookInfoActivity.this, errorMsg);
            }

            @Override
            public void onLoadBitmap(boolean state) {

            }
        });

        mTitleActBack.setOnClickListener(v -> {
           finish();
        });

        // 标题栏背景色随滚动变化
        mPrimaryColor = CONFIG_DEFULT_TITLE_COLOR;
        // Split once so each fade step can reuse the same color with only the alpha changed.
        final int r = Color.red(mPrimaryColor);
        final int g = Color.green(mPrimaryColor);
        final int b = Color.blue(mPrimaryColor);
        final float moveDp1 = CommUtil.dp2Px(this, CONFIG_MOVE_UPDATE_SIZE_DP_BEGIN);
        final float moveDp2 = CommUtil.dp2Px(this, CONFIG_MOVE_UPDATE_SIZE_DP_END);
        hasSetPrimaryColor = false;
        // Three zones by scroll offset y in pixels: at or above the start the bar is transparent,
        // inside the range it fades in, and past the end it is solid.
        mScrollView.setOnScrollListener(y -> {
            if (y <= moveDp1) {
                mTitleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                hasSetPrimaryColor = false; //再次进入主题色区域需要重新赋值
            } else if (y < moveDp2) {
                // Example at density 2: moveDp1 = 0 and moveDp2 = 520 px, so y = 260 gives percent
                // 0.5 and alpha (int) 127.5 = 127.
                final float percent = (y - moveDp1) / (moveDp2 - moveDp1);
                final int alpha = (int) (percent * 255f);
                mTitleLayout.setBackgroundColor(Color.argb(alpha, r, g, b));
                hasSetPrimaryColor = false; //再次进入主题色区域需要重新赋值
            } else if (!hasSetPrimaryColor) {
                mTitleLayout.setBackgroundColor(mPrimaryColor);
                hasSetPrimaryColor = true;
            }

        });
    }

    @Override
    public void onRefresh() {
        //获取绘本详情
        mViewModel.getPictbookInfo(App.getCurrentUser().getToken(), mCurrentPictbook.getId());

    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        if (baseLiveData != null) {
            int buz = baseLiveData.getBuz();
            switch (buz) {
                case 1:
                    //绘本详情
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    if (baseLiveData.getCode() == 1) {
                        ApiResponse response = (ApiResponse) baseLiveData.getData();
                        // Only level, browse count, page count, collection flag and dubbing show
                        // are taken from the response; name and cover keep their intent values.
                        PictbookInfoEntity pictbook = response.getDataTEntity("data", PictbookInfoEntity.class);
                        mCurrentPictbook.setLevel(pictbook.getLevel());
                        mCurrentPictbook.setBrowsevolume(pictbook.getBrowsevolume());
                        mCurrentPictbook.setReadpicturecount(pictbook.getReadpicturecount());
                        mCurrentPictbook.setIscollection(pictbook.isIscollection());
                        List<PictbookRecordEntity> dubbingshow = response.getDataTEntityList("dubbingshow", PictbookRecordEntity.class);
                        mCurrentPictbook.setDubbingshow(dubbingshow);

                        setRemoteData();
                    }
                    break;
                case 2:
                    //收藏
                    if (baseLiveData.getCode() == 1) {
                        // onClick already switched the icon, so success only flips the stored flag
                        // to match it.
                        mCurrentPictbook.setIscollection(!mCurrentPictbook.isIscollection());

                    } else {
                        //收藏失败，恢复收藏状态
                        mPbActionCollect.setImageResource(mCurrentPictbook.isIscollection() ? R.mipmap.ic_pb_collect : R.mipmap.ic_pb_uncollect);
                        // The flag still holds the state from before the tap, so a book that was
                        // collected reports a failed un-collect.
                        ToastUtil.toast(PictbookInfoActivity.this, mCurrentPictbook.isIscollection() ? "取消收藏失败" : "收藏失败");

                    }
                    break;
                case 3:
                    //获取分享地址
                    if (baseLiveData.getCode() == 1) {
                        // The share data is cached so later share taps open the panel without
                        // asking again.
                        ApiResponse shareResponse = (ApiResponse) baseLiveData.getData();
                        mLoadingDialog.hide();
                        mShareDataEntity = shareResponse.getDataTEntity("data", ShareDataEntity.class);
                        //打开分享界面
                        if (mShareDataEntity != null) {
                            mUnifyShareSdk.setShareDataEntity(mShareDataEntity).show();

                        } else {
                            ToastUtil.toast(PictbookInfoActivity.this, "获取分享信息失败");

                        }

                    } else {
                        mLoadingDialog.hide();
                        ToastUtil.toast(PictbookInfoActivity.this, "获取分享信息失败");

                    }
                    break;
                case 5:       //点赞
                    // The tag is the row index passed to doZanAction by loadDubShow; isPraise is
                    // read before any change, so it is the state from before the tap.
                    int position = Integer.parseInt(baseLiveData.getTag());
                    boolean isPraise = mCurrentPictbook.getDubbingshow().get(position).isIspraise();
                    if (baseLiveData.getCode() == 1) {
                        mCurrentPictbook.getDubbingshow().get(position).setIspraise(!isPraise);
                        int praisecount = mCurrentPictbook.getDubbingshow().get(position).getPraisecount();
                        // Example: a praised recording with count 5 becomes unpraised with count
                        // 4; an unpraised one with 5 becomes praised with 6.
                        if (isPraise) {
                            praisecount -= 1;
                        } else {
                            praisecount += 1;
                        }

                        mCurrentPictbook.getDubbingshow().get(position).setPraisecount(praisecount);

                    } else {
                        // The record was not changed, so redrawing the row from it undoes the icon
                        // and count set optimistically in loadDubShow.
                        updateDubShow(position, mCurrentPictbook.getDubbingshow().get(position));
                        ToastUtil.toast(PictbookInfoActivity.this, isPraise ? "取消点赞失败" : "点赞失败");

                    }
                    break;
            }
        }
    }

    /**
     * 设置基本信息
     */
    private void setBasicData() {
        // Uses only fields from the intent or result, so title and cover appear before the network
        // answers.
        mTitleText.setText(mCurrentPictbook.getName());

        String imgUrl = mCurrentPictbook.getImageurl();
        //背景图
        ImageLoader.loadBlur(this, imgUrl, mPbInfoImgBg, 25, 3);
        //图片
        ImageLoader.load(this, imgUrl, mPbInfoImg);
    }

    /**
     * 设置需要远程加载的信息
     */
    private void setRemoteData() {
        // Draws the fields that onChanged copied from the detail response, then rebuilds the
        // dubbing show list.
        mPbActionCollect.setImageResource(mCurrentPictbook.isIscollection() ? R.mipmap.ic_pb_collect : R.mipmap.ic_pb_uncollect);
        mPbInfoLookNum.setText(String.valueOf(mCurrentPictbook.getBrowsevolume()));
        mPbInfoK.setText(mCurrentPictbook.getLevel());
        mPbInfoYema.setText(mCurrentPictbook.getReadpicturecount() + "页");

        loadDubShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pbia_iv_collect:      //收藏
                // Optimistic update: the icon shows the new state before the request. The last
                // argument is 0 when the book is currently collected and 1 when it is not; case 2
                // of onChanged keeps or reverts it.
                mPbActionCollect.setImageResource(!mCurrentPictbook.isIscollection() ? R.mipmap.ic_pb_collect : R.mipmap.ic_pb_uncollect);
                mViewModel.doCollectAction(App.getCurrentUser().getToken(), mCurrentPictbook.getId(), mCurrentPictbook.isIscollection() ? 0 : 1);
                break;
            case R.id.pbia_iv_share:        //分享
                // A cached link opens the panel at once; otherwise the loading dialog waits for
                // case 3 of onChanged, which hides it.
                if (mShareDataEntity != null) {
                    mUnifyShareSdk.setShareDataEntity(mShareDataEntity).show();
                } else {
                    mLoadingDialog.show();
                    mViewModel.getShareInfo(App.getCurrentUser().getToken(), 1, mCurrentPictbook.getId());
                }

                break;
            case R.id.pbia_ll_action_listen:      //听绘本
                // The browse count request is sent for listening, dubbing, and the report dialog's
                // dubbing button.
                mViewModel.addBrowseVolume(App.getCurrentUser().getToken(), mCurrentPictbook.getId());
                Intent intent1 = new Intent(this, PictureBookActivity.class);
                intent1.putExtra("pictbook", mCurrentPictbook);
                // Request code 1 lets onActivityResult switch to another book or replay an action
                // when this screen returns.
                startActivityForResult(intent1, 1);

                break;
            case R.id.pbia_ll_action_record:      //配音
                mViewModel.addBrowseVolume(App.getCurrentUser().getToken(), mCurrentPictbook.getId());
                //配音权限
                PermissionX.requestPermission(this, agreeList -> {
                    Intent intent = new Intent(PictbookInfoActivity.this, PictbookRecordActivity.class);
                    intent.putExtra("pictbook", mCurrentPictbook);
                    startActivity(intent);

                }, new String[]{Manifest.permission.RECORD_AUDIO});
                break;
            case R.id.pbia_ll_action_report:      //查看报告

                // With no dubbing recordings there is no report, so the dialog offers to dub
                // instead.
                if (mCurrentPictbook.getDubbingshow() == null || mCurrentPictbook.getDubbingshow().size() == 0) {
                    mPictbookReportNullDialog.show();
                    return;
                }

                // Only the first recording's isIsmine flag decides whether the report list opens
                // or the dialog is shown.
                if (mCurrentPictbook.getDubbingshow().get(0).isIsmine()) {
                    Intent intent = new Intent(PictbookInfoActivity.this, PictbookRepListActivity.class);
                    intent.putExtra("pictbook", mCurrentPictbook);
                    startActivity(intent);

                } else {
                    mPictbookReportNullDialog.show();
                }

                break;
        }
    }

    @Override
    public void onCustomDialogPositiveClick() {
        //去配音
        mViewModel.addBrowseVolume(App.getCurrentUser().getToken(), mCurrentPictbook.getId());
        Intent intent = new Intent(PictbookInfoActivity.this, PictbookRecordActivity.class);
        intent.putExtra("pictbook", mCurrentPictbook);
        startActivity(intent);
        mPictbookReportNullDialog.hide();
    }

    /**
     * 加载配音秀
     */
    private void loadDubShow() {
        // Rebuilds every row on each call; removeAllViews keeps a refresh from adding duplicate
        // rows.
        if (mCurrentPictbook.getDubbingshow() != null && mCurrentPictbook.getDubbingshow().size() > 0) {
            mDubShowLayout.removeAllViews();
            mDubShowLayout.setVisibility(View.VISIBLE);
            mDubShowNull.setVisibility(View.GONE);

            for (int i = 0; i < mCurrentPictbook.getDubbingshow().size(); i++) {
                PictbookRecordEntity record = mCurrentPictbook.getDubbingshow().get(i);

                View view = LayoutInflater.from(this).inflate(R.layout.item_pb_dub_show, null);
                LinearLayout dubShowlayout = view.findViewById(R.id.pbii_ll_dub_layout);
                ImageView studentImg = view.findViewById(R.id.pbii_iv_avter);
                ImageView starImg = view.findViewById(R.id.pbii_iv_star);
                TextView name = view.findViewById(R.id.pbii_tv_name);
                TextView time = view.findViewById(R.id.pbii_tv_time);
                TextView mark = view.findViewById(R.id.pbii_tv_mark);
                LinearLayout playLayout = view.findViewById(R.id.pbii_ll_play);
                TextView playNum = view.findViewById(R.id.pbii_tv_play_num);
                LinearLayout zanLayout = view.findViewById(R.id.pbii_ll_zan);
                ImageView zanImg = view.findViewById(R.id.pbii_iv_zan_img);
                TextView zanNum = view.findViewById(R.id.pbii_tv_zan_num);

                // The play count goes up on the spot with no request here, and the record gets the
                // book's cover and name before being passed to the listening screen.
                dubShowlayout.setOnClickListener(v -> {
                    //监听录音
                    record.setVolumecount(record.getVolumecount() + 1);
                    playNum.setText(String.valueOf(record.getVolumecount()));

                    record.setImageurl(mCurrentPictbook.getImageurl());
                    record.setName(mCurrentPictbook.getName());
                    Intent intent = new Intent(PictbookInfoActivity.this, PictbookListenRecordActivity.class);
                    intent.putExtra("pictbook", record);
                    // The share flag is set to false only for recordings that are not the user's
                    // own.
                    if (!record.isIsmine()) {
                        intent.putExtra("share", false);
                    }
                    startActivity(intent);
                });


                ImageLoader.loadRoundIcon(this, record.getStudentimg(), studentImg, R.mipmap.ic_clong_stu_def);

                starImg.setBackgroundResource(R.mipmap.ic_dub_show_perfect);

                name.setText(record.getStudentname());
                time.setText(record.getSoundrecordingtime());
                mark.setText(record.getScore() + "分");
                playNum.setText(String.valueOf(record.getVolumecount()));

                //点赞
                if (record.isIspraise()) {
                    zanImg.setImageResource(R.mipmap.ic_pb_zan_select);

                } else {
                    zanImg.setImageResource(R.mipmap.ic_pb_zan_unselect);
                }

                zanNum.setText(String.valueOf(record.getPraisecount()));

                // A copy of the loop index for the lambda; it matches the row tag set below, so
                // case 5 of onChanged can find this row through updateDubShow.
                int position = i;
                // Only the icon and count on screen change here; the record itself changes only
                // when case 5 of onChanged reports success.
                zanLayout.setOnClickListener(v -> {
                    boolean isPraise = record.isIspraise();
                    if (!isPraise) {
                        zanImg.setImageResource(R.mipmap.ic_pb_zan_select);
                        zanNum.setText(String.valueOf(record.getPraisecount() + 1));

                    } else {
                        zanImg.setImageResource(R.mipmap.ic_pb_zan_unselect);
                        zanNum.setText(String.valueOf(record.getPraisecount() - 1));

                    }

                    // Type 2 when the recording is already praised (cancel) and 1 otherwise; the
                    // record still holds its state from before the tap because it has not been
                    // changed yet.
                    mViewModel.doZanAction( App.getCurrentUser().getToken(), record.getSoundRecordId(), record.isIspraise()? 2 : 1, position);

                });


                // The index as a string is the key that updateDubShow passes to findViewWithTag.
                view.setTag(String.valueOf(i));
                mDubShowLayout.addView(view);
            }

        } else {
            //无数据
            mDubShowLayout.setVisibility(View.GONE);
            // Shown in place of the list when the dubbing show is null or empty.
            mDubShowNull.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 点赞刷新
     */
    private void updateDubShow(int position, PictbookRecordEntity pictbook) {
        // If no row carries this tag, or the record is null, nothing is redrawn.
        View view = mDubShowLayout.findViewWithTag(String.valueOf(position));
        if (view != null && pictbook != null) {
            ImageView zanImg = view.findViewById(R.id.pbii_iv_zan_img);
            TextView zanNum = view.findViewById(R.id.pbii_tv_zan_num);

            //点赞
            if (pictbook.isIspraise()) {
                zanImg.setImageResource(R.mipmap.ic_pb_zan_select);

            } else {
                zanImg.setImageResource(R.mipmap.ic_pb_zan_unselect);
            }

            zanNum.setText(String.valueOf(pictbook.getPraisecount()));
        }
    }

}
