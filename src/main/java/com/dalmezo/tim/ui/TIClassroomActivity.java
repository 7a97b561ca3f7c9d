/*
 * Runs a student's classroom screen: a whiteboard that can be swapped for the teacher's
 * shared-screen stream, the teacher's and the student's own video windows, a strip of other
 * students' videos, and a panel to raise a hand and switch the student's own mic and camera.
 * Launch extras supply the student's and teacher's info objects, the other students and the room
 * id. onCreate sizes the layout, hands every video view to the live room manager, then broadcasts
 * an ONLINE message. Peers exchange JSON custom messages with act, role, sender and args fields;
 * incoming ones pass through onRecvCustomMsg into funOnRecvCustomMsg, which updates the shared
 * info objects and then the matching views. Local clicks change the same info objects, tell the
 * SDK, and broadcast the new state.
 */
package com.dalmezo.tim.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.tim.R;
import com.dalmezo.tim.model.TICAvRootViewInfo;
import com.dalmezo.tim.observer.ClassEventObservable;
import com.dalmezo.tim.observer.ClassroomIMObservable;
import com.dalmezo.tim.widget.StuVideoView;
import com.tencent.TIMMessage;
import com.tencent.TIMUserStatusListener;
import com.tencent.boardsdk.board.WhiteboardView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.ILiveRootView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.listener.IClassEventListener;
import com.tencent.ticsdk.listener.IClassroomIMListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself with both classroom observables for class events and IM messages, and passes
 * itself as the send callback for every custom message it sends.
 */
public class TIClassroomActivity extends AppCompatActivity implements View.OnClickListener ,
        IClassroomIMListener,IClassEventListener, TIMUserStatusListener, ILiveCallBack<TIMMessage>{

    private static final String TAG = "ClassroomActivity";

    /**
     * Values for the act field of the JSON messages. funSendCustMsg maps ONLINE, INTRODUCEMYSELF,
     * HANDSUP, STAGING, MIC, CAMERA and CHAT to action types 0 to 6. DENYMIC and ScreenShare are
     * only handled on receipt.
     */
    private static final String USER_ACTION_ONLINE = "ONLINE";//用户上线消息
    private static final String USER_ACTION_INTRODUCEMYSELF = "INTRODUCEMYSELF";//向新加入用户介绍自己
    private static final String USER_ACTION_HANDSUP = "HANDSUP";//学生举手消息
    private static final String USER_ACTION_STAGING = "STAGING";//老师通知学生上下台消息
    private static final String USER_ACTION_MIC = "MIC";//开关麦消息
    private static final String USER_ACTION_CAMERA = "CAMERA";//开关摄像头消息
    private static final String USER_ACTION_DENYMIC = "DENYMIC";//老师通知学生禁麦解禁消息
    private static final String USER_ACTION_SCREENSHARE = "ScreenShare";//老师通知学生辅助流开启消息
    private static final String USER_ACTION_CHAT = "CHAT";//禁言解禁消息

    private LinearLayout mCameraLayout;
    private LinearLayout mRightRootLayout;
    private WhiteboardView mWhiteboardView;

    /**
     * Also index 0 of mILiveRootViewList. The list then holds the teacher view at 1, this
     * student's own view at 2, and StuVideoView's views from 3 on; this is the order passed to the
     * room manager.
     */
    private ILiveRootView mScreenRootview;
    private List<ILiveRootView> mILiveRootViewList;
    /**
     * Other students' info from the userlist extra, handed to StuVideoView.
     */
    private List<TICAvRootViewInfo> mTICAvRootViewInfoList;

    /**
     * Info objects for this student and the teacher, read from launch extras. Incoming messages
     * and local clicks mutate them in place, and the update methods read them back to refresh the
     * views.
     */
    private TICAvRootViewInfo mAvRootViewInfoMy;
    private TICAvRootViewInfo mAvRootViewInfoTeacher;
    /**
     * Stream id of the teacher's shared screen, built from the roomid extra; a missing extra gives
     * the suffix 0.
     */
    private String mScreenVideoId;

    private LinearLayout mTica2LlTeacherCameraState;

    private ImageView mTica2IvTeacherStateVoice;
    private TextView  mTica2IvTeacherName;

    private FrameLayout  mTica2FlUserLayout;
    private LinearLayout mTica2LlUserCameraState;

    private ImageView mTica2IvUserVoiceState;
    private TextView  mTica2TvUserName;

    private LinearLayout mTica2LlUserCationLayout;
    private ImageView    mTica2IvUserVioceDeny;
    private ImageView    mTica2IvUserJushou;
    private ImageView    mTica2IvUserCationJushouImage;
    private ImageView    mTica2IvUserCationVoiceImage;
    private ImageView    mTica2IvUserCationCameraImage;
    private RelativeLayout mTica2RlActivityBack;
    private ImageView    mTica2IvBottomLayoutKaig;
    private LinearLayout mTica2LlBottomLayout;

    private StuVideoView mStuVideoView;

    /**
     * Pixel distance the bottom strip slides, converted from 96dp in initPixel.
     */
    private int LAYOUT_BOTTEM_VIDEO_HIGHT;
    /**
     * True while the bottom strip is shown. It flips when each slide animation starts, not when it
     * ends.
     */
    private boolean mBottomVideoVisiable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars. The sticky immersive flag lets a swipe reveal them
        // briefly without clearing the other flags.
        View decorView = getWindow().getDecorView();
        int options = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(options);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Pads get their own layout; initPixel also reserves more vertical space on pads.
        if (CommUtil.isPad(this)){
            setContentView(R.layout.activity_ti_classroom2_pad);
        }else {
            setContentView(R.layout.activity_ti_classroom2);
        }
        ClassEventObservable.getInstance().addObserver(this);
        ClassroomIMObservable.getInstance().addObserver(this);
        // Must exist before findViewByID, which adds the first three video views to it.
        mILiveRootViewList = new ArrayList<>();

        // The order matters. initPixel and initILiveRootView need the views found here, and
        // setLinstner needs the click targets. The ONLINE broadcast reads mAvRootViewInfoMy, which
        // initILiveRootView fills.
        findViewByID();
        mScreenVideoId = "clong_sharescreen_"+getIntent().getIntExtra("roomid",0);
        mWhiteboardView.setWhiteboardEnable(false);//只有教师才可绘制
        mWhiteboardView.setAspectRatio(0.75f);
        initPixel();
        initILiveRootView();
        setLinstner();
        funSendCustMsg(USER_ACTION_ONLINE);//自己上课，给别人广播我上课
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //除第一个外的小窗口需悬浮在上层播放
        ILiveRoomManager.getInstance().onResume();
        // Index 0 is the shared-screen view, so the loop covers the teacher window, this student's
        // own window and every StuVideoView window.
        for (int i = 1; i < mILiveRootViewList.size(); i++) {
            ILiveRootView liveRootView = mILiveRootViewList.get(i);
            liveRootView.setZOrderMediaOverlay(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILiveRoomManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the room manager, then undoes the two observer registrations made in onCreate
        // so the observables stop calling this activity.
        ILiveRoomManager.getInstance().onDestory();
        ClassEventObservable.getInstance().deleteObserver(this);
        ClassroomIMObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the activity closes only when quitClassroom reports back through
        // funQuitClsssroom.
        funQuitClsssroom();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the six views wired in setLinstner reach this
        // method.
        if (v.getId()==R.id.tica2_rl_activity_back){//退出教室
            onBackPressed();
        }else if (v.getId()==R.id.tica2_fl_user_layout){//用户窗口点击事件
            mTica2LlUserCationLayout.setVisibility(mTica2LlUserCationLayout.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
        }else if(v.getId()==R.id.tica2_iv_user_cation_jushou_image){//举手按钮
            // mAvRootViewInfoMy.isHandsUp drives the toggle. The broadcast, the button image, the
            // flag and the small hand badge change together so they stay in step.
            if (!mAvRootViewInfoMy.isHandsUp()){//我举手
                funSendCustMsg(USER_ACTION_HANDSUP,true);
                mTica2IvUserCationJushouImage.setImageResource(R.mipmap.ic_tic_user_bujushou_big);
                mAvRootViewInfoMy.setHandsUp(true);
                mTica2IvUserJushou.setVisibility(View.VISIBLE);
            }else {//我不举手
                funSendCustMsg(USER_ACTION_HANDSUP,false);
                mTica2IvUserCationJushouImage.setImageResource(R.mipmap.ic_tic_user_jushou_big);
                mAvRootViewInfoMy.setHandsUp(false);
                mTica2IvUserJushou.setVisibility(View.GONE);
            }
            // Each panel action closes the panel afterwards.
            mTica2LlUserCationLayout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tica2_iv_user_cation_voice_image){//开启/关闭麦克风
            // The flag and the broadcast always follow the tap. While the teacher's deny is on,
            // the SDK mic is left alone, and funUpdateMyVideo restores it from isEnableMic once
            // the deny is lifted.
            if (mAvRootViewInfoMy.isEnableMic()){//当前已开麦，关麦
                funSendCustMsg(USER_ACTION_MIC,false);
                mTica2IvUserCationVoiceImage.setImageResource(R.mipmap.ic_tic_voice_able);
                mTica2IvUserVoiceState.setImageResource(R.mipmap.ic_tic_voice_enable_new);
                mAvRootViewInfoMy.setEnableMic(false);
                if (!mAvRootViewInfoMy.isDenyMic()){
                    TICManager.getInstance().enableMic(false,null);
                }
            }else{//当前已关麦，开麦
                funSendCustMsg(USER_ACTION_MIC,true);
                mTica2IvUserCationVoiceImage.setImageResource(R.mipmap.ic_tic_voice_enable_new);
                mTica2IvUserVoiceState.setImageResource(R.mipmap.ic_tic_voice_able);
                mAvRootViewInfoMy.setEnableMic(true);
                if (!mAvRootViewInfoMy.isDenyMic()){
                    TICManager.getInstance().enableMic(true,null);
                }
            }
            mTica2LlUserCationLayout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tica2_iv_user_cation_camera_image){//开启/关闭摄像头
            // Index 2 of mILiveRootViewList is this student's own window. Closing it, or rendering
            // it again with the own id and source type 1 as in initILiveRootView, keeps the local
            // preview in step with the camera.
            if (mAvRootViewInfoMy.isEnableCamera()){//当前摄像头已开，关闭
                mTica2LlUserCameraState.setVisibility(View.VISIBLE);
                funSendCustMsg(USER_ACTION_CAMERA,false);
                TICManager.getInstance().enableCamera(0,false,null);
                mTica2IvUserCationCameraImage.setImageResource(R.mipmap.ic_tic_camera_able);
                mAvRootViewInfoMy.setEnableCamera(false);
                mILiveRootViewList.get(2).closeVideo();
            }else {//当前摄像头已关，开启
                mTica2LlUserCameraState.setVisibility(View.GONE);
                funSendCustMsg(USER_ACTION_CAMERA,true);
                TICManager.getInstance().enableCamera(0,true,null);
                mTica2IvUserCationCameraImage.setImageResource(R.mipmap.ic_tic_camera_enable_new);
                mAvRootViewInfoMy.setEnableCamera(true);
                mILiveRootViewList.get(2).render(mAvRootViewInfoMy.getId(), 1);
            }
            mTica2LlUserCationLayout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tica2_iv_bottom_layout_kaig){
            funBottomVideoTaggle();
        }
    }

    /**
     * Binds the views and adds the screen, teacher and own video views to mILiveRootViewList in
     * that order. onResume, onClick and initILiveRootView rely on those indices being 0, 1 and 2.
     */
    private void findViewByID(){
        mWhiteboardView = (WhiteboardView) findViewById(R.id.whiteboardview);
        mScreenRootview = (ILiveRootView) findViewById(R.id.tca2_ilv_view_screen);
        mCameraLayout = (LinearLayout) findViewById(R.id.tca2_ll_camera_layout);
        mRightRootLayout = (LinearLayout) findViewById(R.id.tica2_ll_avrootview_layout);
        mILiveRootViewList.add(mScreenRootview);
        mILiveRootViewList.add((ILiveRootView) findViewById(R.id.tca2_ilv_view_teacher));
        mILiveRootViewList.add((ILiveRootView) findViewById(R.id.tca2_ilv_view_user));

        mTica2LlTeacherCameraState = (LinearLayout) findViewById(R.id.tica2_ll_teacher_camera_state);
        mTica2IvTeacherStateVoice = (ImageView) findViewById(R.id.tica2_iv_teacher_state_voice);
        mTica2IvTeacherName = (TextView) findViewById(R.id.tica2_iv_teacher_name);

        mTica2FlUserLayout = (FrameLayout)findViewById(R.id.tica2_fl_user_layout);
        mTica2LlUserCameraState = (LinearLayout) findViewById(R.id.tica2_ll_user_camera_state);
        mTica2IvUserVoiceState = (ImageView)findViewById(R.id.tica2_iv_user_voice_state);
        mTica2TvUserName = (TextView)findViewById(R.id.tica2_tv_user_name);

        mTica2LlUserCationLayout = (LinearLayout)findViewById(R.id.tica2_ll_user_cation_layout);
        mTica2IvUserVioceDeny = (ImageView)findViewById(R.id.tica2_iv_user_vioce_deny);
        mTica2IvUserJushou = (ImageView)findViewById(R.id.tica2_iv_user_jushou);
        mTica2IvUserCationJushouImage = (ImageView)findViewById(R.id.tica2_iv_user_cation_jushou_image);
        mTica2IvUserCationVoiceImage = (ImageView)findViewById(R.id.tica2_iv_user_cation_voice_image);
        mTica2IvUserCationCameraImage = (ImageView)findViewById(R.id.tica2_iv_user_cation_camera_image);
        mTica2RlActivityBack = (RelativeLayout)findViewById(R.id.tica2_rl_activity_back);

        mTica2IvBottomLayoutKaig = (ImageView)findViewById(R.id.tica2_iv_bottom_layout_kaig);
        mTica2LlBottomLayout = (LinearLayout)findViewById(R.id.tica2_ll_bottom_layout);

        mStuVideoView = (StuVideoView)findViewById(R.id.tica2_svv_video);
    }

    /**
     * Only these six views send clicks to onClick.
     */
    private void setLinstner(){
        mTica2RlActivityBack.setOnClickListener(this);
        mTica2FlUserLayout.setOnClickListener(this);
        mTica2IvUserCationJushouImage.setOnClickListener(this);
        mTica2IvUserCationVoiceImage.setOnClickListener(this);
        mTica2IvUserCationCameraImage.setOnClickListener(this);
        mTica2IvBottomLayoutKaig.setOnClickListener(this);
    }
    /**
     * Sizes the whiteboard and camera column to a 4:3 shape, working from the height wh[1] and the
     * width wh[0]. Example: wh = {1920, 1080}, one pixel per dp, phone. Then i = 1080 - 48 = 1032
     * and k = 1032/3*4 = 1376. Integer division truncates at each step, so l = 1027/2/3*4 = 684.
     * Finally j = 1920 - 1376 - 684 - 5 = -145, so no left margin is set.
     */
    private void initPixel() {
        mBottomVideoVisiable = true;
        LAYOUT_BOTTEM_VIDEO_HIGHT = (int) CommUtil.dp2Px(this,96);
        // Vertical reserve in dp, counted twice below: 24dp on phones and 80dp on pads.
        int h = 24;
        if (CommUtil.isPad(this)) h = 80;
        int[] wh = CommUtil.getWindowPixel(this);
        int i = (int) (wh[1] - CommUtil.dp2Px(this,h*2));//可用高度
        int k=i/3*4;//白板宽度
        int l = (i-5)/2/3*4;//摄像头部分宽度，窗体按照3：4的宽高比生成
        int j = (int) (wh[0]-k-l-CommUtil.dp2Px(this,5));
        FrameLayout.LayoutParams whiteboardViewLayoutParams = new FrameLayout.LayoutParams(k,LinearLayout.LayoutParams.MATCH_PARENT);
        // Half of any leftover width becomes the whiteboard's left margin, which centres it in the
        // space left by the camera column. When the two panes are wider than the window, no margin
        // is set.
        if (j > 0) {
            whiteboardViewLayoutParams.setMargins(j / 2, 0, 0, 0);
        }
        mWhiteboardView.setLayoutParams(whiteboardViewLayoutParams);
        // The screen view reuses the same params object, so the shared screen occupies exactly the
        // whiteboard's area.
        mScreenRootview.setLayoutParams(whiteboardViewLayoutParams);
        FrameLayout.LayoutParams cameraLayoutLayoutParams = new FrameLayout.LayoutParams(l, LinearLayout.LayoutParams.MATCH_PARENT);
        // The camera column and the right root layout share one width, l.
        mCameraLayout.setLayoutParams(cameraLayoutLayoutParams);
        mRightRootLayout.setLayoutParams(cameraLayoutLayoutParams);
    }

    /**
     * Reads the launch extras, registers every video view with the room manager, and starts
     * rendering the teacher's and this student's streams. The myself, teacher and userlist extras
     * are required, because each is dereferenced below.
     */
    private void initILiveRootView(){
        mAvRootViewInfoMy = getIntent().getParcelableExtra("myself");
        mAvRootViewInfoTeacher = getIntent().getParcelableExtra("teacher");

        mTICAvRootViewInfoList = new ArrayList<>();
        List<TICAvRootViewInfo> userlist=getIntent().getParcelableArrayListExtra("userlist");
        mTICAvRootViewInfoList.addAll(userlist);
        // StuVideoView builds its views from the student list. Any views it exposes are appended
        // after index 2, so the room manager knows them too.
        mStuVideoView.setupAvRootData(mTICAvRootViewInfoList);
        if (mStuVideoView.getILiveRootViewList()!=null){
            mILiveRootViewList.addAll(mStuVideoView.getILiveRootViewList());
        }
        // The manager takes an array, copied from the list in the same index order.
        ILiveRootView liveRootViews[] = new ILiveRootView[mILiveRootViewList.size()];
        for (int a = 0;a < mILiveRootViewList.size();a++) {
            liveRootViews[a] = mILiveRootViewList.get(a);
        }
        ILiveRoomManager.getInstance().initRootViewArr(liveRootViews);

        // Kept final because the anonymous listeners below capture them.
        final String teacherId = mAvRootViewInfoTeacher.getId();
        final String myId = mAvRootViewInfoMy.getId();

        // When the shared stream stops, the whiteboard comes back. Starting the stream is driven
        // by messages, not by onHasVideo.
        mScreenRootview.setVideoListener(new VideoListener() {
            @Override
            public void onHasVideo(String identifier, int videoSrcType) {
            }

            @Override
            public void onNoVideo(String identifier, int videoSrcType) {
                funUpdateScreenView(false);
            }

            @Override
            public void onFirstFrameRecved(int width, int height, int rotation, String identifier) {
            }
        });

        // The teacher window hides its camera-off overlay when video arrives and shows it when
        // video stops, but only for the teacher's own identifier.
        mILiveRootViewList.get(1).setVideoListener(new VideoListener() {
            @Override
            public void onHasVideo(String identifier, int videoSrcType) {
                if (!TextUtils.isEmpty(identifier) && teacherId.equals(identifier)){
                    mTica2LlTeacherCameraState.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNoVideo(String identifier, int videoSrcType) {
                if (!TextUtils.isEmpty(identifier) && teacherId.equals(identifier)){
                    mTica2LlTeacherCameraState.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFirstFrameRecved(int width, int height, int rotation, String identifier) {
            }
        });

        // Both windows start rendering at once with source type 1, before any message has arrived.
        mILiveRootViewList.get(1).render(teacherId, 1);
        mILiveRootViewList.get(2).render(myId, 1);
        mTica2IvTeacherName.setText(mAvRootViewInfoTeacher.getName());
        mTica2TvUserName.setText(mAvRootViewInfoMy.getName());
    }

    /**
     * Decodes the payload with the platform default charset. When the SDK supplies a sender id,
     * the message is dropped unless the JSON sender field matches it. Text that fails to parse
     * yields null and is dropped, and a missing field yields an empty string and is dropped too.
     * An empty userId skips this check and leaves only funOnRecvCustomMsg's own checks.
     */
    @Override
    public void onRecvCustomMsg(int cmd, String userId, byte[] data) {
        String s = new String(data);
        if (!TextUtils.isEmpty(userId) && !userId.equals(funGetMsgSender(s))) return;
        funOnRecvCustomMsg(s);
    }

    /**
     * Returns the sender field, an empty string when the field is missing, or null when the text
     * is not a JSON object.
     */
    private static String funGetMsgSender(String msg) {
        try {
            return new JSONObject(msg).optString("sender");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onForceOffline() {
        postToast("您已被踢下线，请检查后重新登录");
    }

    @Override
    public void onUserSigExpired() {
    }
    @Override
    public void onRecvMessage(TIMMessage timMessage) {
    }
    @Override
    public void onRecvTextMsg(int cmd, String userId, String text) {
    }
    @Override
    public void onRecordTimestampRequest(ILiveCallBack<Long> callback) {
        // Answers the SDK's timestamp request with the device wall clock in milliseconds; a null
        // callback is ignored.
        if (callback!=null)callback.onSuccess(System.currentTimeMillis());
    }
    @Override
    public void onMemberJoin(List<String> memberIds) {
    }
    @Override
    public void onMemberQuit(List<String> memberIds) {
    }
    @Override
    public void onClassroomDestroy() {
        Toast.makeText(this,"课堂已销毁",Toast.LENGTH_SHORT).show();
        finish();
    }
    @Override
    public void onLiveVideoDisconnect(int error, String errorMsg) {
    }
    @Override
    public void onError(String module, int errCode, String errMsg) {
    }
    /**
     * Success callback for sendCustomMessage, which receives this activity as its callback. The
     * result is not acted on.
     */
    @Override
    public void onSuccess(TIMMessage timMessage) {
    }

    /**
     * Finishes the activity whether leaving the classroom succeeds or fails, so back closes the
     * screen as soon as the SDK replies.
     */
    public void funQuitClsssroom(){
        TICManager.getInstance().quitClassroom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                finish();
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
                finish();
            }
        });
    }

    /**
     * Sends with status true. That value only matters for HANDSUP, MIC and CAMERA; ONLINE ignores
     * it.
     */
    private void funSendCustMsg(String action){
        funSendCustMsg(action,true);
    }
    /**
     * Builds {role: 2, sender: own id, act, args} and sends it. ONLINE args carry the name and a
     * fixed default state: camera and mic on, nothing denied, not staged, no hand up. HANDSUP, MIC
     * and CAMERA args carry only status = isOk. INTRODUCEMYSELF, STAGING and CHAT leave both
     * objects empty. Any JSON exception is swallowed before the send, so nothing goes out in that
     * case.
     */
    private void funSendCustMsg(String action,boolean isOk){
        try{
            JSONObject jsonObject=new JSONObject();
            JSONObject jsonObject1 = new JSONObject();
            int actiontype = -1;
            // The string switch turns the act name into a numeric type. DENYMIC and ScreenShare
            // fall through to -1 and match no case below.
            switch (action){
                case USER_ACTION_ONLINE:actiontype = 0;break;
                case USER_ACTION_INTRODUCEMYSELF:actiontype = 1;break;
                case USER_ACTION_HANDSUP:actiontype =2;break;
                case USER_ACTION_STAGING:actiontype =3;break;
                case USER_ACTION_MIC:actiontype =4;break;
                case USER_ACTION_CAMERA:actiontype =5;break;
                case USER_ACTION_CHAT:actiontype =6;break;
            }
            switch (actiontype){
                case 0://用户上线时发送消息，告知别人我在这
                    jsonObject1.put("name",mAvRootViewInfoMy.getName());
                    jsonObject1.put("staging",false);
                    jsonObject1.put("enableCamera",true);
                    jsonObject1.put("enableMic",true);
                    jsonObject1.put("denyMic",false);
                    jsonObject1.put("handsUp",false);
                    jsonObject1.put("denyChat",false);
                    jsonObject.put("role", 2);
                    jsonObject.put("sender",mAvRootViewInfoMy.getId());
                    jsonObject.put("args",jsonObject1);
                    jsonObject.put("act",USER_ACTION_ONLINE);
                    break;
                case 5:
                    jsonObject1.put("status",isOk);
                    jsonObject.put("role", 2);
                    jsonObject.put("sender",mAvRootViewInfoMy.getId());
                    jsonObject.put("args",jsonObject1);
                    jsonObject.put("act",USER_ACTION_CAMERA);
                    break;
                case 4:
                    jsonObject1.put("status",isOk);
                    jsonObject.put("role", 2);
                    jsonObject.put("sender",mAvRootViewInfoMy.getId());
                    jsonObject.put("args",jsonObject1);
                    jsonObject.put("act",USER_ACTION_MIC);
                    break;
                case 2:
                    jsonObject1.put("status",isOk);
                    jsonObject.put("role", 2);
                    jsonObject.put("sender",mAvRootViewInfoMy.getId());
                    jsonObject.put("args",jsonObject1);
                    jsonObject.put("act",USER_ACTION_HANDSUP);
                    break;
                case 1:

                    break;
                case 3:

                    break;
                case 6:

                    break;
            }
            // Sent with a null receiver, unlike the INTRODUCEMYSELF reply in funOnRecvCustomMsg,
            // which is addressed to one sender.
            if (!TextUtils.isEmpty(jsonObject.toString()))TICManager.getInstance().sendCustomMessage(null,jsonObject.toString().getBytes(),this);
        }catch (Exception e){
        }
    }
    /**
     * Parses {act, role, sender, args}. A missing act, a role of 0 (which is also what a missing
     * role reads as), an empty sender or missing args drops the message. Role 1 is handled as the
     * teacher and, except for ONLINE, is acted on only when the sender matches the teacher's id;
     * role 2 is handled as another student. Any exception ends handling silently.
     */
    private void funOnRecvCustomMsg(String msgs){//自定义消息转化
        try{
            if (TextUtils.isEmpty(msgs))return;
            JSONObject jsonObject=new JSONObject(msgs);
            String act = jsonObject.optString("act");
            if (TextUtils.isEmpty(act))return;
            int role = jsonObject.optInt("role");
            String sender = jsonObject.optString("sender");
            JSONObject args = jsonObject.optJSONObject("args");
            if (role==0||TextUtils.isEmpty(sender)||args==null)return;
            if (act.equals(USER_ACTION_ONLINE)){//用户和老师上线消息解析
                // Someone came online, teacher or student. The reply goes to that sender alone, as
                // INTRODUCEMYSELF with this student's current state rather than the fixed defaults
                // sent with ONLINE.
                JSONObject json = new JSONObject();
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("name", mAvRootViewInfoMy.getName());
                jsonObject1.put("staging", mAvRootViewInfoMy.isStaging());
                jsonObject1.put("enableCamera", mAvRootViewInfoMy.isEnableCamera());
                jsonObject1.put("enableMic", mAvRootViewInfoMy.isEnableMic());
                jsonObject1.put("denyMic", mAvRootViewInfoMy.isDenyMic());
                jsonObject1.put("handsUp", mAvRootViewInfoMy.isHandsUp());
                jsonObject1.put("denyChat", mAvRootViewInfoMy.isDenyChat());
                json.put("role",2);
                json.put("sender", mAvRootViewInfoMy.getId());
                json.put("args", jsonObject1);
                json.put("act", USER_ACTION_INTRODUCEMYSELF);
                if(!TextUtils.isEmpty(json.toString()))TICManager.getInstance().sendCustomMessage(sender, json.toString().getBytes(), this);
            }else if (act.equals(USER_ACTION_INTRODUCEMYSELF)) {//自我介绍时处理消息
                // A teacher introduction updates the teacher's camera and mic, and also the
                // screen. screenShare 1 shows the shared stream; a missing or other value shows
                // the whiteboard.
                if (role==1) {//老师的自我介绍
                    if (mAvRootViewInfoTeacher.getId().equals(sender)){
                        mAvRootViewInfoTeacher.setEnableCamera(args.optBoolean("enableCamera"));
                        mAvRootViewInfoTeacher.setEnableMic(args.optBoolean("enableMic"));
                        funUpdateTeacherVideo(args.optInt("screenShare",0));//渲染老师
                    }
                }else{
                    // A student introduction builds a fresh info object from the args and hands it
                    // to StuVideoView.updateUserInfo.
                    TICAvRootViewInfo infos = new TICAvRootViewInfo();
                    infos.setId(sender);
                    infos.setName(args.optString("name"));
                    infos.setEnableMic(args.optBoolean("enableMic"));
                    infos.setEnableCamera(args.optBoolean("enableCamera"));
                    infos.setDenyMic(args.optBoolean("denyMic"));
                    infos.setHandsUp(args.optBoolean("handsUp"));
                    infos.setStaging(args.optBoolean("staging"));
                    infos.setDenyChat(args.optBoolean("denyChat"));
                    funUpdateUserVideo(infos);
                }
            } else if (act.equals(USER_ACTION_CAMERA)) {//解析摄像头开关的消息
                boolean status = args.optBoolean("status");
                if (role==1) {
                    if (mAvRootViewInfoTeacher.getId().equals(sender)){
                        mAvRootViewInfoTeacher.setEnableCamera(status);
                        funUpdateTeacherVideo();
                    }
                }else{
                    // Students are looked up by id in StuVideoView; senders it does not know are
                    // ignored.
                    TICAvRootViewInfo infos = mStuVideoView.getTICAvRootViewInfoById(sender);
                    if (infos!=null){
                        infos.setEnableCamera(status);
                        funUpdateUserVideo(infos);
                    }
                }
            } else if (act.equals(USER_ACTION_MIC)) {//解析开关麦的消息
                boolean status = args.optBoolean("status");
                if (role==1) {
                    if (mAvRootViewInfoTeacher.getId().equals(sender)) {
                        mAvRootViewInfoTeacher.setEnableMic(status);
                        funUpdateTeacherVideo();
                    }
                }else{
                    TICAvRootViewInfo infos = mStuVideoView.getTICAvRootViewInfoById(sender);
                    if (infos!=null){
                        infos.setEnableMic(status);
                        funUpdateUserVideo(infos);
                    }
                }
            } else if (act.equals(USER_ACTION_DENYMIC)) {
                // Only the teacher may deny mics. Target "all" applies to this student and to
                // every student in StuVideoView; this student's own id applies to this student
                // only; any other id applies to that student if listed.
                if (role!=1 || !mAvRootViewInfoTeacher.getId().equals(sender)) return;
                String target = args.optString("target");
                boolean status = args.optBoolean("status");
                if ("all".equals(target)) {//全体禁麦
                    mAvRootViewInfoMy.setDenyMic(status);
                    funUpdateMyVideo();
                    mStuVideoView.updateAllUserDenyMic(status);
                } else if (mAvRootViewInfoMy.getId().equals(target)) {//我被老师禁麦
                    mAvRootViewInfoMy.setDenyMic(status);
                    funUpdateMyVideo();
                } else {
                    TICAvRootViewInfo infos = mStuVideoView.getTICAvRootViewInfoById(target);
                    if (infos!=null){
                        infos.setDenyMic(status);
                        funUpdateUserVideo(infos);
                    }
                }
            } else if (act.equals(USER_ACTION_HANDSUP)) {//用户举手消息解析
                // Only role 2 hand-raises are applied; those marked role 1 are ignored.
                boolean status = args.optBoolean("status");
                if (role==2) {//其他学生举手
                    TICAvRootViewInfo infos = mStuVideoView.getTICAvRootViewInfoById(sender);
                    if (infos!=null){
                        infos.setHandsUp(status);
                        funUpdateUserVideo(infos);
                    }
                }
            } else if (act.equals(USER_ACTION_STAGING)){
                // The flag comes from args.staging, not status. The target lookup may return null,
                // which funUserStaging accepts.
                String target=args.optString("target");
                boolean status=args.optBoolean("staging");
                if (role==1 && mAvRootViewInfoTeacher.getId().equals(sender)){//老师处理学生上下台
                   funUserStaging(mStuVideoView.getTICAvRootViewInfoById(target),status);
                }
            }else if(act.equals(USER_ACTION_CHAT)){
                //禁言消息不做处理
            }else if(act.equals(USER_ACTION_SCREENSHARE)){
                // Only the teacher can switch the screen between the shared stream and the
                // whiteboard.
                if (role==1 && mAvRootViewInfoTeacher.getId().equals(sender)) {//老师处理
                    funUpdateScreenView(args.optBoolean("status"));
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * true hides the whiteboard and renders the shared-screen stream in its place. false closes
     * that stream and shows the whiteboard again. Both the ScreenShare message and the screen
     * view's onNoVideo lead here.
     */
    private void funUpdateScreenView(boolean is){
        if (is){
            mWhiteboardView.setVisibility(View.GONE);
            mScreenRootview.render(mScreenVideoId,1);
            mScreenRootview.setVisibility(View.VISIBLE);
        }else{
            mWhiteboardView.setVisibility(View.VISIBLE);
            mScreenRootview.closeVideo();
            mScreenRootview.setVisibility(View.GONE);
        }
    }
    private void funUpdateMyVideo(){
        // Denied turns the SDK mic off, and lifting the deny restores the user's own mic choice.
        if (mAvRootViewInfoMy.isDenyMic()){
            TICManager.getInstance().enableMic(false,null);
            // The deny badge on this student's own window mirrors the deny flag.
            mTica2IvUserVioceDeny.setVisibility(View.VISIBLE);
        }else{
            TICManager.getInstance().enableMic(mAvRootViewInfoMy.isEnableMic(),null);
            mTica2IvUserVioceDeny.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the teacher's mic icon and camera-off overlay from mAvRootViewInfoTeacher; the
     * video stream itself is left untouched.
     */
    private void funUpdateTeacherVideo(){
        mTica2IvTeacherStateVoice.setImageResource(mAvRootViewInfoTeacher.isEnableMic()?R.mipmap.ic_tic_voice_able:R.mipmap.ic_tic_voice_enable_new);
        if (mAvRootViewInfoTeacher.isEnableCamera()){
            mTica2LlTeacherCameraState.setVisibility(View.GONE);
        }else{
            mTica2LlTeacherCameraState.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Used for the teacher's introduction. It also sets the screen view, where 1 means the shared
     * stream is on.
     */
    private void funUpdateTeacherVideo(int v){
        funUpdateTeacherVideo();
        if (v==1){//开启辅助流
            funUpdateScreenView(true);
        }else{
            funUpdateScreenView(false);
        }
    }

    /**
     * StuVideoView applies the info to the matching student's window.
     */
    private void funUpdateUserVideo(TICAvRootViewInfo info){
        mStuVideoView.updateUserInfo(info);
    }

    /**
     * Sets this student's staging flag only when the target is this student. Yet any staging
     * message from the teacher clears this student's raised hand, even one for another student or
     * an unknown id. StuVideoView then receives the info, possibly null, together with the new
     * flag.
     */
    private void funUserStaging(TICAvRootViewInfo info,boolean statging){
        if (info!=null&&info.getId().equals(mAvRootViewInfoMy.getId())){//是我上下台
            mAvRootViewInfoMy.setStaging(statging);
        }
        if (mAvRootViewInfoMy.isHandsUp()){
            mAvRootViewInfoMy.setHandsUp(false);
            mTica2IvUserCationJushouImage.setImageResource(R.mipmap.ic_tic_user_jushou_big);
            mTica2IvUserJushou.setVisibility(View.GONE);
        }
        mStuVideoView.updateUserStaging(info,statging);
    }

    /**
     * The button image switches before the slide starts; the show and hide methods flip
     * mBottomVideoVisiable.
     */
    private void funBottomVideoTaggle() {
        if (mBottomVideoVisiable) {
            mTica2IvBottomLayoutKaig.setBackgroundResource(R.mipmap.ic_tic_stu_camera_open);
            funHideBottomWithAnim();
        } else {
            mTica2IvBottomLayoutKaig.setBackgroundResource(R.mipmap.ic_tic_stu_camera_close);
            funShowBottomWithAnim();
        }
    }
    private void funShowBottomWithAnim() {
        // Slides the strip from LAYOUT_BOTTEM_VIDEO_HIGHT pixels below its place back to 0 over
        // 400 ms. The flag is set immediately, so a tap during the animation starts the opposite
        // slide from its fixed start value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTica2LlBottomLayout,"translationY",LAYOUT_BOTTEM_VIDEO_HIGHT,0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(400);
        animator.start();
        mBottomVideoVisiable = true;
    }

    private void funHideBottomWithAnim() {
        // Moves the strip down by LAYOUT_BOTTEM_VIDEO_HIGHT pixels over 400 ms. Only its
        // translation changes, so the layout around it stays as it was.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTica2LlBottomLayout,"translationY",0,LAYOUT_BOTTEM_VIDEO_HIGHT);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(400);
        animator.start();
        mBottomVideoVisiable = false;
    }

    private void postToast(String msg) {
    }

    private void postToast(String msg, boolean isSuccess) {
    }
}
