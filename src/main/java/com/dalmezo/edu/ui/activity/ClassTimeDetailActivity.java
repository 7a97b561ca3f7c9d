/*
 * Shows the details of one class session passed in as a CourseEntity, and lets the student join
 * its live online class or watch its recording. onCreate asks ClassTimeDetailViewModel for the
 * detail. Each answer arrives in onChanged, which fills the header, chooses between the three-tab
 * pager and an empty layout, and posts GetCouDetSucEvent with the entity and session id. A tap on
 * the join button runs in order: the camera and microphone permission request, an institution
 * balance check, a profile refresh, and then the SolteRio classroom call. A one-second Timer
 * counts down the seconds to class start stored in the shared entity and reloads the page when the
 * count reaches zero.
 */
package com.dalmezo.edu.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.User;
import com.dalmezo.edu.entity.VideoEntity;
import com.dalmezo.edu.event.GetCouDetSucEvent;
import com.dalmezo.edu.event.UploadFileSuccessEvent;
import com.dalmezo.edu.ui.fragment.ClassroomAchievementFragment;
import com.dalmezo.edu.ui.fragment.HomeworkFragment;
import com.dalmezo.edu.ui.fragment.TeachingContentFragment;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.edu.util.PermissionX;
import com.dalmezo.edu.util.StatisticsUtil;
import com.dalmezo.edu.util.TimeUtil;
import com.dalmezo.edu.viewmodel.ClassTimeDetailViewModel;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;
import com.dalmezo.tim.model.TICAvRootViewInfo;
import com.dalmezo.tim.presentation.presenter.TIClassInitPresenter;
import com.dalmezo.tim.presentation.viewfeatures.TIClassInitView;
import com.dalmezo.tim.ui.TIClassroomActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solterio.SolteRio;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as the observer of the view model's LiveData, the click listener of the join button, and
 * the TIClassInitView that receives the callbacks of the presenter created in onCreate.
 */
public class ClassTimeDetailActivity extends BaseActivity implements Observer<LiveDataProxy>, View.OnClickListener, TIClassInitView {
    private NestedScrollView mDetailNullLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout mAppBarLayout;
    private TextView mCtdaTvClassFullName;
    private TextView mCtdaTvClass;
    private TextView mCtdaTvTeacher;
    private TextView mCtdaTvClassRoom;
    private TextView mCtdaTvTime;
    private TextView mCtdaTvRemainTime;
    private TextView mCtdaTvCourse;
    private TextView mCtdaTvClassTime;
    private TextView mCtdaTvStatus;
    private ImageView mCtdaIvJoinTic;
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mTablayoutSplitView;
    /**
     * Session id kept as text. It is sent with every detail request and carried in
     * GetCouDetSucEvent, the statistics call and the TIC join.
     */
    private String mCoursetimeid;

    /**
     * Most recent detail from the view model, null until the first response with data. The click
     * handler and the timer read it, and both become active only from setCourseInfo, which runs
     * after this field is set.
     */
    private ClassTimeDetailEntity mClassTimeDetailEntity;
    private ClassTimeDetailViewModel mClassTimeDetailViewModel;
    /**
     * Built once, on the first detail that shows the tabs; later refreshes keep the same adapter
     * and fragments.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    public BaseConfig getActivityBaseConfig() {
        // Uses the class-session layout, dark status-bar text, and the v_status_bar view as the
        // status bar spacer.
        return new BaseConfig(R.layout.activity_class_time_detail, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this activity. Observing with the activity as owner delivers
        // updates only while it is at least started, and stops them once it is destroyed.
        mClassTimeDetailViewModel = ViewModelProviders.of(this).get(ClassTimeDetailViewModel.class);
        mClassTimeDetailViewModel.liveData.observe(this, this);
        // Registration is needed for the @Subscribe method onMessageEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // The caller must put a CourseEntity under "course". Its coursetimeid is joined to an
        // empty string, so a numeric id such as 1234 becomes "1234".
        CourseEntity courseEntity = intent.getParcelableExtra("course");
        mCoursetimeid = courseEntity.getCoursetimeid() + "";

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "课次详情");

        mSwipeRefreshLayout = findViewById(R.id.ctda_srl_refresh);
        mCtdaTvClassFullName = findViewById(R.id.ctda_tv_class_full_name);
        mCtdaTvClass = findViewById(R.id.ctda_tv_class);
        mCtdaTvTeacher = findViewById(R.id.ctda_tv_teacher);
        mCtdaTvClassRoom = findViewById(R.id.ctda_tv_class_room);
        mCtdaTvTime = findViewById(R.id.ctda_tv_time);
        mCtdaTvRemainTime = findViewById(R.id.ctda_tv_remain_time);
        mCtdaTvCourse = findViewById(R.id.ctda_tv_course);
        mCtdaTvClassTime = findViewById(R.id.ctda_tv_class_time);
        mCtdaTvStatus = findViewById(R.id.ctda_tv_status);
        mCtdaIvJoinTic = findViewById(R.id.ctda_iv_join_tic);
        mTabLayout = findViewById(R.id.ctda_tl_tablayout);
        mViewPager = findViewById(R.id.ctda_vp_view_pager);
        mAppBarLayout = findViewById(R.id.ctda_abl_appbar);
        mTablayoutSplitView = findViewById(R.id.ctda_v_tablayout_split);
        mDetailNullLayout = findViewById(R.id.ctda_nsl_detail_null);

        // Created before any join attempt; its results come back through onJoinClassroomSuccess
        // and onJoinClassroomFail.
        mTIClassInitPresenter = new TIClassInitPresenter(this);

        // Also turns the spinner on, so it is already visible while the first request below runs;
        // onChanged turns it off.
        setupRefreshLayout();

        mClassTimeDetailViewModel.getDetailInfo(App.getCurrentUser().getToken(), mCoursetimeid);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // onRestart runs when the activity comes back from the stopped state, such as after the
        // classroom or video screen closes, so the status and remaining time are reloaded.
        pageRefresh();
    }

    @Override
    protected void onDestroy() {
        // The timer thread would otherwise keep ticking, keep touching the entity, and post UI
        // work to a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops the view model's pending requests so no response reaches this screen after it is
        // gone.
        mClassTimeDetailViewModel.cancleOkGo();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // Code -1 carries an error text to show. Code 1 carries the detail. Any other code only
        // ends the spinner below.
        switch (liveDataProxy.getCode()) {
            case -1:
                ToastUtil.toast(this, liveDataProxy.getMsg());
                break;

            case 1:
                // A success without data keeps the previous entity and leaves the screen as it
                // was.
                if (liveDataProxy.getData() != null) {
                    mClassTimeDetailEntity = (ClassTimeDetailEntity) liveDataProxy.getData();
                    refreshUI();
                }
                break;
        }

        // Runs for every code, so both pull-to-refresh and pageRefresh always end with the spinner
        // stopped.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadFileSuccessEvent event) {
        // Only uploads with buz equal to 1 trigger a reload; other upload events are ignored here.
        if (event.getBuz() == 1) {
            pageRefresh();
        }
    }

    private void pageRefresh() {
        // Shows the spinner by hand because this path does not come from a pull gesture; onChanged
        // clears it.
        mSwipeRefreshLayout.setRefreshing(true);
        mClassTimeDetailViewModel.getDetailInfo(App.getCurrentUser().getToken(), mCoursetimeid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctda_iv_join_tic:
                // Offline sessions never get this listener from setCourseInfo. The check also
                // covers an entity that turned offline after a refresh.
                if (!mClassTimeDetailEntity.isIsonline())
                    return;

                // Entering the classroom takes priority. Otherwise a replay opens only when the
                // video URL is non-empty and is neither "0" nor "-1". Those are the same values
                // that give the non-review icons in setCourseInfo.
                if (mClassTimeDetailEntity.isIsenterclassroom()) {
                    PermissionX.requestPermission(this,
                            list -> {
                                // Continues only when the callback's list holds at least two
                                // entries, matching the two permissions requested; otherwise
                                // nothing happens.
                                if (list != null && list.size() >= 2) {
                                    httpJudgeInstMoney();
                                }
                            },
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
                } else if (!TextUtils.isEmpty(mClassTimeDetailEntity.getReturnvideourl()) && !"0".equals(mClassTimeDetailEntity.getReturnvideourl())&& !"-1".equals(mClassTimeDetailEntity.getReturnvideourl())) {
                    funReviewVideo();
                }
                break;
        }
    }

    /**
     * The header is filled before the pager, and the event is posted last, once both reflect the
     * new entity.
     */
    private void refreshUI() {
        setCourseInfo();
        setupViewpager();

        EventBus.getDefault().post(new GetCouDetSucEvent(mClassTimeDetailEntity, mCoursetimeid));
    }

    private void setupRefreshLayout() {
        // Places the spinner below the status bar, using the status-bar height and the app-wide
        // refresh height.
        mSwipeRefreshLayout.setProgressViewOffset(true, getStatusBarHight(), App.getRefreshHight());
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when the app bar is fully expanded and negative while it
            // collapses. Pull-to-refresh is allowed only at the top, so scrolling the pager
            // content back down does not start a reload.
            if (verticalOffset >= 0) {
                mSwipeRefreshLayout.setEnabled(true);
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        // A pull gesture already shows the spinner, so this listener only sends the same detail
        // request as onCreate.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {mClassTimeDetailViewModel.getDetailInfo(App.getCurrentUser().getToken(), mCoursetimeid);});

        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void setCourseInfo() {
        mCtdaTvClassFullName.setText(mClassTimeDetailEntity.getCoursename());
        mCtdaTvClass.setText(mClassTimeDetailEntity.getClassname());
        mCtdaTvTeacher.setText(mClassTimeDetailEntity.getTeachername());
        mCtdaTvClassRoom.setText(mClassTimeDetailEntity.getClassroomname());
        mCtdaTvTime.setText(mClassTimeDetailEntity.getStarttime());
        mCtdaTvCourse.setText(mClassTimeDetailEntity.getCoursename());
        mCtdaTvClassTime.setText(mClassTimeDetailEntity.getCoursestage());
        mCtdaTvStatus.setText(mClassTimeDetailEntity.getStatus());

        // Only online sessions show the join button and the countdown; offline ones hide the
        // button and leave the countdown view alone.
        if (mClassTimeDetailEntity.isIsonline()) {
            mCtdaIvJoinTic.setOnClickListener(this);
            mCtdaIvJoinTic.setVisibility(View.VISIBLE);

            if (mClassTimeDetailEntity.isShowremaintime()) {
                mCtdaTvRemainTime.setVisibility(View.VISIBLE);
                // The timer starts at most once. Later refreshes reuse it, and because each tick
                // reads the field, the ticks pick up the new entity.
                if (mTimer == null)
                    startTimeTask();
            } else {
                mCtdaTvRemainTime.setVisibility(View.GONE);
            }

            // The icon is chosen in this order: enter allowed, then an empty URL, "0", "-1", and
            // finally any other URL. For example, enter not allowed with URL "-1" shows the
            // review-enable icon, but onClick then does nothing.
            if (mClassTimeDetailEntity.isIsenterclassroom()) {
                mCtdaIvJoinTic.setImageResource(R.mipmap.ic_tic_join_class_able);
            } else if(TextUtils.isEmpty(mClassTimeDetailEntity.getReturnvideourl())) {
                mCtdaIvJoinTic.setImageResource(R.mipmap.ic_tic_join_class_enable);
            } else if("0".equals(mClassTimeDetailEntity.getReturnvideourl())) {
                mCtdaIvJoinTic.setImageResource(R.mipmap.ic_tic_join_class_enable);
             } else  if("-1".equals(mClassTimeDetailEntity.getReturnvideourl())) {
                mCtdaIvJoinTic.setImageResource(R.mipmap.ic_tic_review_class_enable);
             } else {
                mCtdaIvJoinTic.setImageResource(R.mipmap.ic_tic_review_class);
            }
        } else {
            mCtdaIvJoinTic.setVisibility(View.GONE);
        }
    }

    private void setupViewpager() {
        // The tabs are hidden, and the empty layout shown instead, when the status is the literal
        // 待完成 or there is no teachemodel. getStatus must not be null here.
        if (mClassTimeDetailEntity.getStatus().equals("待完成") || mClassTimeDetailEntity.getTeachemodel() == null) {
            mTabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mTablayoutSplitView.setVisibility(View.GONE);
            mDetailNullLayout.setVisibility(View.VISIBLE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mTablayoutSplitView.setVisibility(View.VISIBLE);
            mDetailNullLayout.setVisibility(View.GONE);
            if (mFragmentPagerAdapter == null) {
                // Fixed three pages: index 0 is TeachingContentFragment, 1 is
                // ClassroomAchievementFragment, and any other index is HomeworkFragment. The
                // fragments are built with no arguments.
                mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int i) {
                        if (i == 0) {
                            return new TeachingContentFragment();
                        } else if (i == 1) {
                            return new ClassroomAchievementFragment();
                        } else {
                            return new HomeworkFragment();
                        }
                    }

                    @Override
                    public int getCount() {
                        return 3;
                    }
                };
                mViewPager.setAdapter(mFragmentPagerAdapter);
                // With three pages and a limit of 2, every page stays within reach of any other,
                // so all three fragments stay alive once created.
                mViewPager.setOffscreenPageLimit(2);
                // Titles follow the same order as getItem's indexes.
                String[] mTitles = {"教学内容", "课堂成就", "课后作业"};
                mTabLayout.setViewPager(mViewPager, mTitles);
            }
        }
    }

    /**
     * Null until setCourseInfo first starts the countdown; only onDestroy cancels it.
     */
    private Timer mTimer;
    private void startTimeTask() {
        // java.util.Timer runs the task on its own background thread, so text changes and reloads
        // go through runOnUiThread.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each tick parses the remaining seconds as a decimal string and stores one less
                // back into the entity. From "2", the ticks show 2 and then 1. The tick that reads
                // "0" shows nothing, stores "-1" and triggers a reload. Negative counts then only
                // keep decrementing until the reload replaces the entity.
                if (mClassTimeDetailEntity.isShowremaintime() && !TextUtils.isEmpty(mClassTimeDetailEntity.getRemaintime())) {
                    long rtimes = Long.parseLong(mClassTimeDetailEntity.getRemaintime());

                    if (rtimes > 0) {
                        runOnUiThread(() -> mCtdaTvRemainTime.setText("距离开课" + TimeUtil.secondToTime(rtimes)));
                    }
                    mClassTimeDetailEntity.setRemaintime(String.valueOf(rtimes - 1));

                    // The reload fetches a fresh entity, whose isShowremaintime and remaining time
                    // decide whether the countdown keeps running.
                    if (rtimes == 0) {
                        runOnUiThread(() -> pageRefresh());
                    }
                }
            }
        };
        // A delay of 0 shows the first value immediately, then repeats every 1000 ms.
        mTimer.schedule(task, 0, 1000);
    }

    private void funReviewVideo() {
        String url = mClassTimeDetailEntity.getReturnvideourl();

        // A URL containing "|" is passed whole to ClassReviewActivity as a multi-video string. Any
        // other URL is wrapped in a VideoEntity for JzVideoPlayActivity.
        if (url.contains("|")) {
            Intent intent = new Intent(this, ClassReviewActivity.class);
            intent.putExtra("videos", url);
            startActivity(intent);
        } else {
            VideoEntity res = new VideoEntity();
            res.setVideourl(url);

            Intent intent = new Intent(this, JzVideoPlayActivity.class);
            intent.putExtra("res", res);
            startActivity(intent);
        }
    }

    /**
     * Final step of the join chain started by httpJudgeInstMoney, whose progress dialog stays open
     * until the empty-id branch here or the SDK result callback hides it.
     */
    private void funJoinClass_ZOOM() {
        String roomId = mClassTimeDetailEntity.getClassid();
        if (TextUtils.isEmpty(roomId)) {
            new AlertDialog.Builder(ClassTimeDetailActivity.this)
                    .setMessage("该教室不存在，请联系授课教师")
                    .setPositiveButton("知道了", null)
                    .show();
            hideProgressDialog();
            return;
        }

        // Left-pad short class ids with zeros to five digits
        if (roomId.length() < 5) {
            String tampRoomId = "";

            // For example, classid "42" has length 2 and becomes "00042"; an id of five or more
            // characters is used unchanged.
            switch (roomId.length()) {
                case 1:
                    tampRoomId = "0000" + roomId;
                    break;
                case 2:
                    tampRoomId = "000" + roomId;
                    break;
                case 3:
                    tampRoomId = "00" + roomId;
                    break;
                case 4:
                    tampRoomId = "0" + roomId;
                    break;
                case 5:
                    tampRoomId = roomId;
                    break;
            }

            roomId = tampRoomId;
        }

        if (App.OPEN_LOG_TAG) Log.d("tim_log_tag", "funJoinClass_ZOOM useracct : " + App.getCurrentUser().getUsername() + " classid : " + roomId);

        // The display name sent to the classroom is the English name when present, otherwise the
        // full name.
        String englishName = App.getCurrentUser().getEnglishname();
        String userName = "";
        if (!TextUtils.isEmpty(englishName)) {
            userName = englishName;
        } else {
            userName = App.getCurrentUser().getFullname();
        }

        // The padded id is appended to the fixed prefix "65024.", so id "42" is sent as
        // "65024.00042". The callback's result code decides the outcome.
        SolteRio.getInstance().toonieClassroom("65024." + roomId, userName, resultCode -> {
            hideProgressDialog();

            // Code 0 records an online-class statistic. Codes 3, 100 and 201 to 206 show a dialog
            // that includes the code, and 100 and 203 to 206 also report an error through
            // StatisticsUtil. Any other code is only logged.
            switch (resultCode) {
                case 0:
                    StatisticsUtil.stOnlineClass(this, mCoursetimeid);
                    break;

                case 3:
                    new AlertDialog.Builder(ClassTimeDetailActivity.this)
                            .setMessage("网络错误，请稍后重试(C" +3 + ")")
                            .setPositiveButton("知道了", null)
                            .show();
                    break;

                case 100:
                    StatisticsUtil.postErrorMsg(this, "100", "发生未知错误", "加入在线课堂");
                    new AlertDialog.Builder(ClassTimeDetailActivity.this)
                            .setMessage("出错了(C" + 100 + ")")
                            .setPositiveButton("知道了", null)
                            .show();
                    break;

                case 201:
                    new AlertDialog.Builder(ClassTimeDetailActivity.this)
                            .setMessage("课程即将开始，请耐心等待(C" + 201 + ")")
                            .setPositiveButton("知道了", null)
                            .show();
                    break;

                case 202:
                    new AlertDialog.Builder(ClassTimeDetailActivity.this)
                            .setMessage("没有正在进行或者将要开始的课程(C" + 202 + ")")
                            .setPositiveButton("知道了", null)
                            .show();
                    break;

                case 203:
                case 204:
                case 205:
                case 206:
                    StatisticsUtil.postErrorMsg(this, resultCode + "", "请求参数异常", "加入在线课堂");
                    new AlertDialog.Builder(ClassTimeDetailActivity.this)
                            .setMessage("出错了(C" + resultCode + ")")
                            .setPositiveButton("知道了", null)
                            .show();
                    break;
            }

            if (App.OPEN_LOG_TAG) Log.d("tim_log_tag", "funJoinClass_ZOOM onResult code : " + resultCode);
        });
    }

    /***************** 教聊代码 *****************/
    private ArrayList<TICAvRootViewInfo> mTICUserList;
    /**
     * Teacher entry rebuilt on each funJoinClass_TIC attempt and passed to the classroom screen by
     * funInitData.
     */
    private TICAvRootViewInfo mTICTeacher;
    private TIClassInitPresenter mTIClassInitPresenter;

    /**
     * Loads the teacher and student list for this session, then asks the presenter to join the
     * room. The outcome arrives in onJoinClassroomSuccess or onJoinClassroomFail, which hide the
     * progress dialog shown here.
     */
    private void funJoinClass_TIC() {
        if (TextUtils.isEmpty(mCoursetimeid))
            return;

        showProgressDialog();
        // Fresh objects on each attempt keep participants from an earlier attempt out of the new
        // list.
        mTICUserList = new ArrayList<>();
        mTICTeacher = new TICAvRootViewInfo();

        OkGo.<String>get("https://erp.api.example/ELearning/StudentInClass")
                .params("token", App.getCurrentUser().getToken(), new boolean[0])
                .params("roomId", mCoursetimeid, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            JSONObject object = apiResponse.getDataJSON("adminUserinfo");
                            JSONArray arr = apiResponse.getDataArray("studentList");

                            // The teacher starts with camera and microphone off; without
                            // adminUserinfo the teacher entry stays blank.
                            if (object != null) {
                                mTICTeacher.setId(object.optString("mobile"));
                                mTICTeacher.setName(object.optString("fullname"));
                                mTICTeacher.setEnableCamera(false);
                                mTICTeacher.setEnableMic(false);
                            }

                            if (arr != null && arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject = arr.optJSONObject(i);

                                    // Skips students without a mobile number and the current user,
                                    // matched by phone1. The user is added separately as "myself"
                                    // in funInitData.
                                    if (!TextUtils.isEmpty(jsonObject.optString("mobile")) && !jsonObject.optString("mobile").equals(App.getCurrentUser().getPhone1())) {
                                        TICAvRootViewInfo st = new TICAvRootViewInfo();
                                        st.setId(jsonObject.optString("mobile"));
                                        st.setName(jsonObject.optString("name"));
                                        st.setId(jsonObject.optString("mobile"));

                                        st.setEnableCamera(false);
                                        st.setEnableMic(false);
                                        st.setDenyMic(false);
                                        st.setHandsUp(false);
                                        st.setStaging(false);
                                        st.setDenyChat(false);
                                        mTICUserList.add(st);
                                    }
                                }
                            }

                            // Integer.valueOf needs a numeric session id; a non-numeric id throws
                            // NumberFormatException.
                            mTIClassInitPresenter.joinClassroom(Integer.valueOf(mCoursetimeid), null);
                        } else {
                            hideProgressDialog();
                            new AlertDialog.Builder(ClassTimeDetailActivity.this)
                                    .setMessage("请求数据失败")
                                    .setPositiveButton("知道了", null)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        new AlertDialog.Builder(ClassTimeDetailActivity.this)
                                .setMessage("请求数据异常")
                                .setPositiveButton("知道了", null)
                                .show();
                    }
                });
    }

    /**
     * This screen only calls joinClassroom, so the create callback has no work.
     */
    @Override
    public void onCreateClassroomSuccess(int roomId) {

    }

    @Override
    public void onJoinClassroomSuccess(int roomId) {
        // The dialog is hidden before the classroom screen is launched with the data gathered by
        // funJoinClass_TIC.
        hideProgressDialog();

        Intent intent = funInitData(roomId);
        startActivity(intent);
    }

    /**
     * Only joining is requested from this screen, so a create failure cannot arrive here.
     */
    @Override
    public void onCreateClassFail(String userid, int errCode, String errMsg) {
    }

    @Override
    public void onJoinClassroomFail(String userid, int errCode, String errMsg) {
        // Every join failure shows the same message, whatever errCode is; the code and message go
        // only to the debug log.
        if (App.OPEN_LOG_TAG) Log.d("tim_log_tag", "onJoinClassroomFail errCode : " + errCode + " errMsg : " + errMsg);

        hideProgressDialog();
        new AlertDialog.Builder(ClassTimeDetailActivity.this)
                .setMessage("该教室不存在，请联系授课教师")
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Builds the classroom intent. The current user becomes "myself" with microphone and camera
     * on, beside the teacher and student list filled by funJoinClass_TIC, which must have run
     * first.
     */
    private Intent funInitData(int forwardroomid) {
        TICAvRootViewInfo myself = new TICAvRootViewInfo();

        myself.setId(App.getCurrentUser().getPhone1());
        myself.setName(App.getCurrentUser().getFullname());

        myself.setEnableMic(true);
        myself.setEnableCamera(true);
        myself.setHandsUp(false);
        myself.setDenyMic(false);

        Intent intent = new Intent(this, TIClassroomActivity.class);
        intent.putExtra("userid", App.getCurrentUser().getUsername());
        intent.putExtra("teacher", mTICTeacher);
        intent.putExtra("roomid", forwardroomid);
        intent.putExtra("myself", myself);
        intent.putExtra("userlist", mTICUserList);

        return intent;
    }

    /**
     * Builds a classroom intent from fixed sample participants rather than server data; it sets no
     * roomid extra.
     */
    private Intent funInitTestData() {
        Intent intent = new Intent(this, TIClassroomActivity.class);

        ArrayList<TICAvRootViewInfo> arrayList = new ArrayList<>();


        TICAvRootViewInfo stus3 = new TICAvRootViewInfo();
        stus3.setId("10000000001");
        stus3.setName("amy");
        arrayList.add(stus3);

        TICAvRootViewInfo stus4 = new TICAvRootViewInfo();
        stus4.setId("10000000002");
        stus4.setName("Ben");
        arrayList.add(stus4);

        TICAvRootViewInfo stus5 = new TICAvRootViewInfo();
        stus5.setId("10000000003");
        stus5.setName("测试客户3");
        arrayList.add(stus5);

        TICAvRootViewInfo stus6 = new TICAvRootViewInfo();
        stus6.setId("10000000004");
        stus6.setName("测试客户2");
        arrayList.add(stus6);

        TICAvRootViewInfo stusaa = new TICAvRootViewInfo();
        stusaa.setId("10000000005");
        stusaa.setName("cara");
        arrayList.add(stusaa);

        TICAvRootViewInfo stusb6 = new TICAvRootViewInfo();
        stusb6.setId("10000000006");
        stusb6.setName("dan");
        arrayList.add(stusb6);


        TICAvRootViewInfo myself = new TICAvRootViewInfo();
        myself.setId("10000000007");
        myself.setName("eve");
        myself.setEnableMic(true);
        myself.setEnableCamera(true);
        myself.setHandsUp(false);
        myself.setDenyMic(false);

        TICAvRootViewInfo teacher = new TICAvRootViewInfo();
        teacher.setId("10000000008");
        teacher.setName("cara");

        intent.putExtra("userid", App.getCurrentUser().getUsername());
        intent.putExtra("teacher", teacher);
        intent.putExtra("myself", myself);
        intent.putExtra("userlist", arrayList);

        return intent;
    }

    /**
     * Checks the institution balance against the session end time. If OK, it moves on to
     * httpGetUserInfo with the progress dialog still open. If not, it shows the server message and
     * reloads the page. A network error only shows a toast.
     */
    private void httpJudgeInstMoney() {
        showProgressDialog();
        OkGo.<String>get("https://erp.api.example/Course/GetInsititutionBalance")
                .params("token", App.getCurrentUser().getToken(), new boolean[0])
                .params("endTime", mClassTimeDetailEntity.getEndtime(), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            httpGetUserInfo();
                        } else {
                            hideProgressDialog();
                            new AlertDialog.Builder(ClassTimeDetailActivity.this)
                                    .setMessage(apiResponse.getMessage())
                                    .setPositiveButton("知道了", null)
                                    .show();

                            pageRefresh();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        hideProgressDialog();
                        ToastUtil.toast(ClassTimeDetailActivity.this, "请求出错");
                    }
                });
    }

    /**
     * Refreshes the stored profile of the current user, then calls funJoinClass_ZOOM in every
     * outcome: success, a non-OK response, or a network error.
     */
    private void httpGetUserInfo() {
        OkGo.<String>get("https://erp.api.example/MessageRemind/GetStudentDetail")
                .params("token", App.getCurrentUser().getToken(), new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            User userEntity = apiResponse.getDataTEntity("model", User.class);
                            if (userEntity != null) {

                                // An empty image URL or the literal text "null" is replaced by the
                                // default student icon.
                                if (TextUtils.isEmpty(userEntity.getImgurl()) || userEntity.getImgurl().equals("null")) {
                                    userEntity.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.student));
                                }

                                // The stored token and chat token are carried over, since the
                                // profile response is not relied on to supply them.
                                userEntity.setToken(App.getCurrentUser().getToken());

                                if (TextUtils.isEmpty(userEntity.getChattoken())) {
                                    userEntity.setChattoken(App.getCurrentUser().getChattoken());
                                }
                                // Deleting every row first leaves exactly one User row.
                                // App.refreshUser runs right after the save, before
                                // funJoinClass_ZOOM reads App.getCurrentUser for the display name.
                                DataSupport.deleteAll(User.class);
                                userEntity.save();
                                App.refreshUser();

                                // The IM profile is updated only when the user has a phone number,
                                // because that number serves as the IM id.
                                if (!TextUtils.isEmpty(userEntity.getPhone1())) {
                                    String id = userEntity.getPhone1();
                                    IMUserInfoEntity imUserInfoEntity = new IMUserInfoEntity();
                                    imUserInfoEntity.setCid(id);
                                    imUserInfoEntity.setFullname(userEntity.getFullname());
                                    imUserInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, userEntity.getImgurl()));
                                    imUserInfoEntity.setUsername(userEntity.getUsername());
                                    imUserInfoEntity.setEnglishname(userEntity.getEnglishname());
                                    imUserInfoEntity.setPhone(userEntity.getPhone1());
                                    imUserInfoEntity.setSex(userEntity.getSex());
                                    imUserInfoEntity.setEmail(userEntity.getEmail());
                                    imUserInfoEntity.setAge(userEntity.getAge() + "");
                                    imUserInfoEntity.setAddress(userEntity.getAddress());
                                    imUserInfoEntity.setSchool(userEntity.getSchool());
                                    imUserInfoEntity.setWechat(userEntity.getWechat());

                                    // The name is the full name plus a space and the English name,
                                    // when that is set and not the text "null". For example, full
                                    // name "Full" and English name "Eng" give "Full Eng".
                                    String returnName = imUserInfoEntity.getFullname();
                                    if (!TextUtils.isEmpty(imUserInfoEntity.getEnglishname()) && !"null".equals(imUserInfoEntity.getEnglishname())) {
                                        returnName += (" " + imUserInfoEntity.getEnglishname());
                                    }

                                    // saveOrUpdate keyed on cid keeps one row per id. The cache
                                    // and the IM profile cache are then refreshed for that same
                                    // id.
                                    imUserInfoEntity.saveOrUpdate("cid = ?", id);
                                    CacheUtil.refreshCache("IMUserInfoEntity", id);

                                    String imicon = IconUtil.getIcon2String(IconUtil.IconType.student, userEntity.getImgurl());
                                    IMApp.getInstance().refreshTIMUserProfileCache(
                                            new TIMUserInfo(
                                                    id,
                                                    returnName,
                                                    imicon
                                            ));
                                }
                            }
                        }

                        // The join proceeds whether or not the profile refresh above succeeded.
                        funJoinClass_ZOOM();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed profile request still continues to the join, using the profile
                        // already stored.
                        funJoinClass_ZOOM();
                    }
                });
    }
}
