/*
 * Lays out an AVRootView for a two-person classroom video call. The teacher's stream goes in a
 * tile at the top left and this user's stream in a tile directly below it; the rest of the ten
 * sub-views are shrunk to zero size. setRootView must run first: it stores the root view that
 * every later method uses, and it adds this presenter as an observer of RoomMemberStatusObservable
 * and as the sub-view-created listener. Member join and leave events start or stop each user's
 * video and then trigger a relayout. After each layout, the TIClassroomView is told whether the
 * teacher's and this user's sub-views exist.
 */
package com.dalmezo.tim.presentation.presenter;

import android.graphics.Color;
import android.util.Log;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.observer.RoomMemberStatusObservable;
import com.dalmezo.tim.presentation.viewfeatures.TIClassroomView;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;

public class TIClassroomPresenter implements ILiveMemStatusLisenter, AVRootView.onSubViewCreatedListener{

    /**
     * User ids looked up in the root view to find which sub-view shows the teacher and which shows
     * this user.
     */
    private String teacher_identifier = "iOS_trtc_04";
    private String my_identifier = "Android_trtc_01";
    private AVRootView avRootView;
    /**
     * These stay zero until initData runs, and a screen_width of 0 or less makes
     * updateRootViewRight call initData again.
     */
    private int screen_width,screen_height, margin_def;
    /**
     * Teacher tile (av1) and own tile (av2) position and size in pixels, filled by initData.
     */
    private int av1posTop,av1posLeft,av1Width,av1Height;
    private int av2posTop,av2posLeft,av2Width,av2Height;

    private TIClassroomView roomView;

    public TIClassroomPresenter(TIClassroomView view){
        roomView = view;
    }

    /**
     * 设置AVRootView
     */
    public void setRootView(AVRootView rootView) {
        ILiveRoomManager.getInstance().initAvRootView(rootView);
        avRootView = rootView;
        avRootView.setAutoOrientation(false);
        avRootView.setSubCreatedListener(this);
        avRootView.setBackgroundColor(Color.parseColor("#3E3A39"));
        // Subscribes this presenter, an ILiveMemStatusLisenter, to member status updates.
        RoomMemberStatusObservable.getInstance().addObserver(this);
    }

    /**
     * 设置RootView相关数据
     */
    private void initData() {
        screen_width = avRootView.getWidth();
        screen_height = avRootView.getHeight();
        margin_def = (int) CommUtil.dp2Px(IMApp.getContext(),5);//5dp的边距
        av1posTop = 0;//老师画面位置和大小
        av1posLeft = 0;
        // The two equal tiles share the height minus one margin, and the width keeps 4:3 with
        // integer division by 3 first. For example, height 1000 and margin 15 give a tile height
        // of 492, a width of 492/3*4 = 656, and an own-tile top of 507.
        av1Height = (screen_height - margin_def)/2;
        av1Width = av1Height / 3 * 4;
        av2posTop = av1Height + margin_def;//自己画面位置和大小
        av2posLeft = av1posLeft;
        av2Height = av1Height;
        av2Width = av1Width;
    }

    /**
     * 用户成员状态改变时回调
     *
     * @param eventid    3-> 有成员加入; 4->有成员退出
     * @param updateList 状态改变的成员标识列表
     */
    @Override
    public boolean onEndpointsUpdateInfo(int eventid, String[] updateList) {
        // Builds the id list only for the log line; updateList must not be null.
        int size = updateList.length;
        String idlog = "";
        for (int i = 0; i < size; i++) {
            idlog = idlog + updateList[i] + " - ";
        }
        Log.i("tim_log_tag", "onEndpointsUpdateInfo: eventid = " + eventid
                + " ----- updateList.length = " + updateList.length
                + "-----" + idlog);

        // Any other event id starts or stops no video but still reaches the relayout below.
        switch (eventid) {//这里只处理视频的回调
            case 3://成员进入
                for (String identifier : updateList) {
                    //添加视频view用以播放对应用户的视频
                    ILiveSDK.getInstance().getContextEngine().requestUserVideoData(identifier, 1);
                    avRootView.renderVideoView(true, identifier, 1, true);
                }
                break;
            case 4://成员退出
                for (String identifier : updateList) {
                    //关闭对应用户的视频画面播放
                    ILiveSDK.getInstance().getContextEngine().removeUserVideoData(identifier, 1);
                    avRootView.closeUserView(identifier, 1, true);
                }
                break;
        }
        updateRootViewRight();//在用户进入退出等状态改变时调整视频界面布局
        return false;
    }

    /**
     * 根据成员顺序刷新成员视频布局：老师在上，自己在下；其他的隐藏掉
     */
    private void updateRootViewRight() {
        // Runs here because the root view's size is only known after it has been laid out. While
        // the width still reads 0, this repeats on every call.
        if (screen_width <= 0){
            initData();//从窗口拿到rootview的比例数据后初始化RootView数据
        }

        // A negative index means that user has no sub-view. The teacher check comes first, so a
        // slot matching both ids gets the teacher tile.
        int teacherIndex = avRootView.findUserViewIndex(teacher_identifier, 1);
        int myIndex = avRootView.findUserViewIndex(my_identifier, 1);
        // Walks all ten sub-view slots, and each slot holding neither user gets zero size, which
        // hides it.
        for (int i = 0; i < 10; i++) {
            if (teacherIndex >= 0 && teacherIndex == i) {
                AVVideoView teacher = avRootView.getViewByIndex(i);
                teacher.setPosLeft(av1posLeft);
                teacher.setPosTop(av1posTop);
                teacher.setPosWidth(av1Width);
                teacher.setPosHeight(av1Height);
                teacher.autoLayout();
            } else if (myIndex >= 0 && myIndex == i) {
                AVVideoView me = avRootView.getViewByIndex(i);
                me.setPosLeft(av2posLeft);
                me.setPosTop(av2posTop);
                me.setPosWidth(av2Width);
                me.setPosHeight(av2Height);
                me.autoLayout();
            } else {//不相干的人不显示
                AVVideoView other = avRootView.getViewByIndex(i);
                other.setPosLeft(0);
                other.setPosTop(0);
                other.setPosWidth(0);
                other.setPosHeight(0);
                other.autoLayout();
            }
        }
        // Reports on every layout pass whether each tile currently has a user.
        if (teacherIndex >= 0){
            roomView.onTeacCameraOpen();
        }else {
            roomView.onTeacCameraClose();
        }
        if (myIndex >= 0){
            roomView.onUserCameraOpen();
        }else {
            roomView.onUserCameraClose();
        }
        Log.d("tim_log_tag", "updateRootViewRight teacher index = " + teacherIndex);
        Log.d("tim_log_tag", "updateRootViewRight my index = " + myIndex);
    }


    /**
     * Alternative layout that stacks slots 0 and 1 at full width with 20-pixel margins, whichever
     * users they hold. For example, a 1080x1920 root gives 1040x930 tiles at tops 20 and 970. All
     * ten slots get SCALE_TO_FIT, while slots 2 to 9 keep their previous position. It measures the
     * root view on every call and caches nothing.
     */
    public void updateRootViewBottom(){
        int width = avRootView.getWidth();
        int subwidth = width - 20 - 20;
        int height = avRootView.getHeight();
        int subheight = (height - 20 - 20 - 20) / 2;

        int startTop = 20;
        int startLeft = 20;
        int intervalHeight = 20;
        for (int i = 0; i < 10; ++i) {
            AVVideoView teacher = avRootView.getViewByIndex(i);
            teacher.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            if (i == 0) {
                teacher.setPosLeft(startLeft);//第一块的间隔
                teacher.setPosTop(startTop);
                teacher.setPosWidth(subwidth);
                teacher.setPosHeight(subheight);
            } else if (i == 1) {
                teacher.setPosLeft(startLeft);
                teacher.setPosTop(startTop + subheight + intervalHeight);
                teacher.setPosWidth(subwidth);
                teacher.setPosHeight(subheight);
            }
            teacher.autoLayout();
        }
    }

    /**
     * 子视图创建后刷新视频布局
     */
    @Override
    public void onSubViewCreated() {
        // Relayouts as soon as sub-views are created, so the new views are placed by the same
        // rules.
        updateRootViewRight();
    }
}
