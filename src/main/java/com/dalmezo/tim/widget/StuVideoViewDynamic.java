/*
 * Shows up to five room members as video tiles in a bottom strip and pages through larger rosters
 * with left and right arrows. setupAvRootData copies the roster, creates tiles in inflateVideo and
 * binds the first members. The update methods change the stored entries and redraw tiles through
 * updateRootView. When tiles are rebuilt, only the old tiles are removed from the strip, so other
 * children of the strip stay in place. setupAvRootData must run with a non-empty list before any
 * click or update method, because paging and updates read the state it sets.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmezo.tim.R;
import com.dalmezo.tim.model.TICAvRootViewInfo;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.ILiveRootView;
import com.tencent.ilivesdk.view.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class StuVideoViewDynamic extends FrameLayout implements View.OnClickListener {

    /**
     * Private copy of the roster. Its entries are changed by the update methods and read when
     * tiles are redrawn after paging or staging changes.
     */
    private List<TICAvRootViewInfo> mAvRootViewInfoListAll;   //存放房间所有人信息
    /**
     * Rebuilt on each arrow click. It is null until setupAvRootData receives a non-empty list.
     */
    private List<TICAvRootViewInfo> mAvRootViewInfoListCurrent;   //左右切换时页面展示的新数据
    /**
     * Tile holders in strip order. Page entry i is drawn into holder i.
     */
    private List<RootViewHolder> mViewHolderList;
    /**
     * The smaller of the roster size and 5. It is the tile count and also the paging step.
     */
    private int maxVideoNum;  //最多显示的视频数量
    /**
     * Roster positions 0..n-1 written four times, so table indexes beyond n wrap to the roster
     * start without a modulo. It is filled only for rosters of more than five entries.
     */
    private List<Integer> mSwitchIndexList;  //切换左右视频时的角标
    /**
     * Roster position of the member in the first tile, used as the paging anchor.
     */
    private int mAvRootViewInfoCurrentStartIndex;  //切换左右视频时的具体角标
    private Context mContext;

    private RelativeLayout mTica2RlLeftAction;
    private RelativeLayout mTica2RlRightAction;
    private LinearLayout mTica2LlBottomVideo;


    // 构造方法
    public StuVideoViewDynamic(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates into this view itself so init can look up the arrow and strip children.
        LayoutInflater.from(context).inflate(R.layout.view_stu_video, this);
        init();
    }

    private void init() {
        mTica2RlLeftAction = (RelativeLayout) findViewById(R.id.svv_rl_left_action);
        mTica2LlBottomVideo = (LinearLayout) findViewById(R.id.svv_ll_bottom_video);
        mTica2RlRightAction = (RelativeLayout) findViewById(R.id.svv_rl_right_action);
        mTica2RlLeftAction.setOnClickListener(this);
        mTica2RlRightAction.setOnClickListener(this);
        mSwitchIndexList = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.svv_rl_left_action) {
            onVideoSwitchAction(true);
        } else if (view.getId() == R.id.svv_rl_right_action) {
            onVideoSwitchAction(false);
        }
    }

    /**
     * 根据房间所有成员生成视频列表, 最多展示5个
     *
     * @param allSize 房间所有成员数
     */
    private void inflateVideo(int allSize) {
        // Caps tiles at five. For example, 4 members give 4 tiles and 9 members give 5.
        maxVideoNum = allSize >= 5 ? 5 : allSize;
        // Nothing is removed on the first call, when no holders exist yet.
        if (mViewHolderList != null) {
            for (RootViewHolder old : mViewHolderList) {
                old.rootView.closeVideo();
            }
            // Removes only the last mViewHolderList.size() children, so the old tiles must sit at
            // the end of the strip. For example, with 2 other children and 5 old tiles, children
            // 2..6 are removed.
            mTica2LlBottomVideo.removeViews(mTica2LlBottomVideo.getChildCount() - mViewHolderList.size(), mViewHolderList.size());
        }
        mViewHolderList = new ArrayList<>();
        for (int i = 0; i < maxVideoNum; i++) {
            // Inflated with no parent until addView below attaches it to the strip.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_av_video, null);
            RootViewHolder viewHolder = new RootViewHolder();
            viewHolder.rootView = (ILiveRootView) view.findViewById(R.id.ticai_ilive_rootview);
            viewHolder.userCameraState = (LinearLayout) view.findViewById(R.id.ticai_ll_user_camera_state);
            viewHolder.voiceStateAble = (ImageView) view.findViewById(R.id.ticai_iv_vioce_able);
            viewHolder.jushouStateAble = (ImageView) view.findViewById(R.id.ticai_iv_jushou_able);
            viewHolder.voiceStateSelfAble = (ImageView) view.findViewById(R.id.ticai_iv_my_voice_state);
            viewHolder.userName = (TextView) view.findViewById(R.id.ticai_tv_my_name);
            viewHolder.rootView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            viewHolder.rootView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            // These callbacks toggle the same camera-off overlay that updateRootView sets, so the
            // later of the two wins.
            viewHolder.rootView.setVideoListener(new VideoListener() {
                @Override
                public void onHasVideo(String identifier, int srcType) {
                    viewHolder.userCameraState.setVisibility(View.GONE);    //打开摄像头
                }

                @Override
                public void onNoVideo(String identifier, int srcType) {
                    viewHolder.userCameraState.setVisibility(View.VISIBLE);  //关闭摄像头
                }

                @Override
                public void onFirstFrameRecved(int width, int height, int rotation, String identifier) {
                    //获取到画面后
                }
            });
            mViewHolderList.add(viewHolder);
            mTica2LlBottomVideo.addView(view);
        }
    }

    /**
     * 设置展示视频数据
     */
    public void setupAvRootData(List<TICAvRootViewInfo> list) {
        // A null or empty list changes nothing.
        if (list != null && list.size() > 0) {
            mAvRootViewInfoListCurrent = new ArrayList<>();
            mAvRootViewInfoListAll = new ArrayList<>();
            mAvRootViewInfoListAll.addAll(list);
            // Five or fewer members: every member gets a tile and the arrows are hidden.
            if (mAvRootViewInfoListAll.size() <= 5) {
                inflateVideo(list.size());
                for (int i = 0; i < list.size(); i++) {
                    TICAvRootViewInfo viewInfo = list.get(i);
                    updateRootView(mViewHolderList.get(i), viewInfo, false);
                }
                mTica2RlLeftAction.setVisibility(View.GONE);
                mTica2RlRightAction.setVisibility(View.GONE);
            } else {
                // More than five members: five tiles, the first five members bound, and a paging
                // table built.
                inflateVideo(5);
                //当数据源大于5个时展示前5个
                mSwitchIndexList.clear();
                // For example, 6 members give 24 entries. The furthest slot paging reaches is 2n+8
                // = 20, inside the table.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < list.size(); j++) {
                        mSwitchIndexList.add(j);
                    }
                }
                mAvRootViewInfoCurrentStartIndex = 0;
                for (int i = 0; i < 5; i++) {
                    TICAvRootViewInfo viewInfo = list.get(i);
                    updateRootView(mViewHolderList.get(i), viewInfo, false);
                }
            }
        }
    }


    /**
     * 根据id获取用户信息
     *
     * @param id
     * @return
     */
    public TICAvRootViewInfo getTICAvRootViewInfoById(String id) {
        // Returns null for a null or empty id, otherwise the first entry with an equal id or null.
        if (TextUtils.isEmpty(id)) return null;
        for (int i = 0; i < mAvRootViewInfoListAll.size(); i++) {
            String str = mAvRootViewInfoListAll.get(i).getId();
            if (id.equals(str)) {
                return mAvRootViewInfoListAll.get(i);
            }
        }
        return null;
    }

    /**
     * 获取展示的ILiveRootView对象, 处理视频帧画面
     *
     * @return
     */
    public List<ILiveRootView> getILiveRootViewList() {
        // Builds a new list of tile video views in strip order, or returns null when no tiles
        // exist.
        if (mViewHolderList != null && mViewHolderList.size() > 0) {
            List<ILiveRootView> roots = new ArrayList<>();
            for (int i = 0; i < mViewHolderList.size(); i++) {
                roots.add(mViewHolderList.get(i).rootView);
            }
            return roots;
        }
        return null;

    }

    /**
     * 更新人员列表
     *
     * @param user
     */
    public void updateUserInfo(TICAvRootViewInfo user) {
        // Copies the name and six flags onto each stored entry whose id matches, so roster-based
        // redraws pick them up.
        if (user != null) {
            for (int i = 0; i < mAvRootViewInfoListAll.size(); i++) {
                String id = mAvRootViewInfoListAll.get(i).getId();
                if (id.equals(user.getId())) {
                    mAvRootViewInfoListAll.get(i).setName(user.getName());
                    mAvRootViewInfoListAll.get(i).setEnableMic(user.isEnableMic());
                    mAvRootViewInfoListAll.get(i).setEnableCamera(user.isEnableCamera());
                    mAvRootViewInfoListAll.get(i).setHandsUp(user.isHandsUp());
                    mAvRootViewInfoListAll.get(i).setDenyMic(user.isDenyMic());
                    mAvRootViewInfoListAll.get(i).setStaging(user.isStaging());
                    mAvRootViewInfoListAll.get(i).setDenyChat(user.isDenyChat());
                }
            }

            // Redraws matching tiles from the passed object. Tiles bound to other members stay as
            // they are.
            for (int i = 0; i < mViewHolderList.size(); i++) {
                if (mViewHolderList.get(i).id.equals(user.getId())) {
                    updateRootView(mViewHolderList.get(i), user, false);
                }
            }
        }
    }

    /**
     * 更新学生镀金状态
     */
    public void updateUserStaging(TICAvRootViewInfo info, boolean isStaging) {
        // Clears hands-up for everyone and keeps staging only for the member matching info. All
        // others, or everyone if info is null, get false.
        for (int i = 0; i < mAvRootViewInfoListAll.size(); i++) {
            mAvRootViewInfoListAll.get(i).setHandsUp(false);
            if (info != null && info.getId().equals(mAvRootViewInfoListAll.get(i).getId())) {
                mAvRootViewInfoListAll.get(i).setStaging(isStaging);
            } else {
                mAvRootViewInfoListAll.get(i).setStaging(false);
            }
        }

        // Redraws every tile from its roster entry so the new flags show.
        for (int i = 0; i < mViewHolderList.size(); i++) {
            TICAvRootViewInfo viewInfo = getTICAvRootViewInfoById(mViewHolderList.get(i).id);
            if (viewInfo != null) {
                updateRootView(mViewHolderList.get(i), viewInfo, false);
            }
        }
    }

    /**
     * 切换展示用户
     */
    private void onVideoSwitchAction(boolean isLeft) {
        // Example with 8 members, 5 tiles and start 0: startIndex is 8. Adding the roster size
        // keeps the left case at zero or above.
        mAvRootViewInfoListCurrent.clear();
        int startIndex = (mAvRootViewInfoCurrentStartIndex +
                mAvRootViewInfoListAll.size());
        if (isLeft) {
            // Left reads the five slots before startIndex. Slots 3..7 give members 3..7, and the
            // new start is 3.
            int start = startIndex - maxVideoNum;
            for (int i = start; i < startIndex; i++) {
                mAvRootViewInfoListCurrent.add(mAvRootViewInfoListAll.get(mSwitchIndexList.get(i)));
            }
            mAvRootViewInfoCurrentStartIndex = mSwitchIndexList.get(start);
        } else {
            // Right reads five slots beginning five past startIndex. Slots 13..17 give members 5,
            // 6, 7, 0, 1, and the new start is 5.
            int start = startIndex + maxVideoNum;
            int end = start + maxVideoNum;
            for (int i = start; i < end; i++) {
                mAvRootViewInfoListCurrent.add(mAvRootViewInfoListAll.get(mSwitchIndexList.get(i)));
            }
            mAvRootViewInfoCurrentStartIndex = mSwitchIndexList.get(start);
        }

        for (int i = 0; i < mAvRootViewInfoListCurrent.size(); i++) {
            // No more than one member per tile.
            if (i < maxVideoNum) {
                TICAvRootViewInfo viewInfo = mAvRootViewInfoListCurrent.get(i);
                updateRootView(mViewHolderList.get(i), viewInfo, true);
            }
        }
    }

    /**
     * 更新指定窗口画面
     *
     * @param holder
     * @param user
     * @param isSwitching 是否是切换屏幕时更新的
     */
    private void updateRootView(RootViewHolder holder, TICAvRootViewInfo user, boolean isSwitching) {
        holder.id = user.getId();
        holder.userName.setText(user.getName());

        // Paging puts a different member in this tile, so the old stream is closed before the new
        // one is rendered. Plain updates skip this.
        if (isSwitching) {
            holder.rootView.closeVideo();
        }
        // Binds the tile's video view to this member's id.
        holder.rootView.render(user.getId(), 1);     //渲染学生视频, 该view可直接使用SDK提供的进行更新渲染

        //更新麦克风是否打开
        if (user.isEnableMic()) {
            holder.voiceStateSelfAble.setImageResource(R.mipmap.ic_tic_voice_able);
        } else {
            holder.voiceStateSelfAble.setImageResource(R.mipmap.ic_tic_voice_enable_new);
        }

        //更新学生摄像头状态
        if (user.isEnableCamera()) {
            holder.userCameraState.setVisibility(GONE);
        } else {
            holder.userCameraState.setVisibility(VISIBLE);
        }

        //更新学生禁麦状态
        if (user.isDenyMic()) {
            holder.voiceStateAble.setVisibility(VISIBLE);
        } else {
            holder.voiceStateAble.setVisibility(GONE);
        }

        //更新学生举手状态
        if (user.isHandsUp()) {
            holder.jushouStateAble.setVisibility(VISIBLE);
        } else {
            holder.jushouStateAble.setVisibility(GONE);
        }

    }

    /**
     * Per-tile views plus the member id that updateRootView last bound. The update methods match
     * tiles by this id.
     */
    class RootViewHolder {
        String id;
        LinearLayout userCameraState;
        ImageView voiceStateAble;
        ImageView jushouStateAble;
        ImageView voiceStateSelfAble;
        TextView userName;
        ILiveRootView rootView;
    }

}
