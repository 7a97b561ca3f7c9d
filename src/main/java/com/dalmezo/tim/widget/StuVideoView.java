/*
 * Shows up to five room members as video tiles in a bottom strip and pages through larger rosters
 * with left and right arrow buttons. setupAvRootData copies the roster, builds the tiles through
 * inflateVideo and binds the first members. The update methods change the stored roster entries
 * and then redraw tiles through updateRootView. The arrows call onVideoSwitchAction, which uses
 * the roster, the repeated index table and the start index that setupAvRootData prepares. So
 * setupAvRootData must run with a non-empty list before any click or update method.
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

public class StuVideoView extends FrameLayout implements View.OnClickListener {

    /**
     * Private copy of the roster. The update methods change its entries, and tile redraws after
     * paging or staging changes read from it.
     */
    private List<TICAvRootViewInfo> mAvRootViewInfoListAll;   //存放房间所有人信息
    /**
     * Scratch list rebuilt on each arrow click. It stays null until setupAvRootData runs with a
     * non-empty list, so clicks must come after that.
     */
    private List<TICAvRootViewInfo> mAvRootViewInfoListCurrent;   //左右切换时页面展示的新数据
    /**
     * One holder per tile, in the same order as the tiles in the strip. Entry i of a page is drawn
     * into holder i.
     */
    private List<RootViewHolder> mViewHolderList;
    /**
     * Set to the smaller of the roster size and 5 by inflateVideo. It is both the tile count and
     * the paging step.
     */
    private int maxVideoNum;  //最多显示的视频数量
    /**
     * Holds roster positions 0..n-1 written four times in a row, so a table index past n maps back
     * to the start of the roster without a modulo. It is filled only when the roster has more than
     * five entries.
     */
    private List<Integer> mSwitchIndexList;  //切换左右视频时的角标
    /**
     * Roster position of the member shown in the first tile. Paging uses it as the anchor.
     */
    private int mAvRootViewInfoCurrentStartIndex;  //切换左右视频时的具体角标
    private Context mContext;

    private RelativeLayout mTica2RlLeftAction;
    private RelativeLayout mTica2RlRightAction;
    private LinearLayout mTica2LlBottomVideo;


    // constructor
    public StuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates straight into this view, so init can find the arrow and strip views among its
        // children.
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
        // Caps the tile count at five. For example, 3 members give 3 tiles and 8 members give 5.
        maxVideoNum = allSize >= 5 ? 5 : allSize;
        // Stops video on the tiles of an earlier setup before they are dropped.
        if (mViewHolderList != null) {
            for (RootViewHolder old : mViewHolderList) {
                old.rootView.closeVideo();
            }
        }
        // Clears every child of the strip, not only the old tiles, before the new tiles are added.
        mTica2LlBottomVideo.removeAllViews();
        mViewHolderList = new ArrayList<>();
        for (int i = 0; i < maxVideoNum; i++) {
            // Inflated with no parent; addView at the end of the loop attaches it.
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
            // These callbacks also toggle the camera-off overlay, so whichever runs last, this
            // listener or updateRootView, decides whether it shows.
            viewHolder.rootView.setVideoListener(new VideoListener() {
                @Override
                public void onHasVideo(String id, int srcType) {
                    viewHolder.userCameraState.setVisibility(View.GONE);    //打开摄像头
                }

                @Override
                public void onNoVideo(String id, int srcType) {
                    viewHolder.userCameraState.setVisibility(View.VISIBLE);  //关闭摄像头
                }

                @Override
                public void onFirstFrameRecved(int width, int height, int rotation, String id) {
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
        // A null or empty list is ignored and leaves the previous roster and tiles in place.
        if (list != null && list.size() > 0) {
            mAvRootViewInfoListCurrent = new ArrayList<>();
            mAvRootViewInfoListAll = new ArrayList<>();
            mAvRootViewInfoListAll.addAll(list);
            // With five or fewer members there is one tile each, all members are visible and the
            // arrows are hidden.
            if (mAvRootViewInfoListAll.size() <= 5) {
                inflateVideo(list.size());
                for (int i = 0; i < list.size(); i++) {
                    TICAvRootViewInfo viewInfo = list.get(i);
                    updateRootView(mViewHolderList.get(i), viewInfo, false);
                }
                mTica2RlLeftAction.setVisibility(View.GONE);
                mTica2RlRightAction.setVisibility(View.GONE);
            } else {
                // With more than five members there are exactly five tiles, the first five members
                // are bound, and the index table is built for paging.
                inflateVideo(5);
                //当数据源大于5个时展示前5个
                mSwitchIndexList.clear();
                // For example, 7 members give a table of 0..6 repeated four times, 28 entries.
                // Paging never reaches past entry 2n+8, which stays below 4n for these sizes.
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
        // Returns null for a null or empty id. Otherwise it returns the first roster entry with an
        // equal id, or null if none matches.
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
        // Builds a new list of the tiles' video views in strip order. It returns null when no
        // tiles have been built.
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
        // Copies the name and six flags onto every stored entry with the same id, so later redraws
        // from the roster show them.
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
            // Redraws each tile bound to this id from the passed object. Tiles showing other
            // members are left unchanged.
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
        // Clears hands-up for every member and sets the staging flag only on the member matching
        // info. Every other member gets false, and so does everyone when info is null.
        for (int i = 0; i < mAvRootViewInfoListAll.size(); i++) {
            mAvRootViewInfoListAll.get(i).setHandsUp(false);
            if (info != null && info.getId().equals(mAvRootViewInfoListAll.get(i).getId())) {
                mAvRootViewInfoListAll.get(i).setStaging(isStaging);
            } else {
                mAvRootViewInfoListAll.get(i).setStaging(false);
            }
        }

        // Redraws each tile from its roster entry so the cleared hands-up icons go away.
        for (int i = 0; i < mViewHolderList.size(); i++) {
            TICAvRootViewInfo viewInfo = getTICAvRootViewInfoById(mViewHolderList.get(i).id);
            if (viewInfo != null) {
                updateRootView(mViewHolderList.get(i), viewInfo, false);
            }
        }
    }

    /**
     * 更新所有学生是否禁麦
     */
    public void updateAllUserDenyMic(boolean isDenyMic) {
        // Sets the same deny-mic flag on every member, then redraws the visible tiles from the
        // roster.
        for (int i = 0; i < mAvRootViewInfoListAll.size(); i++) {
            mAvRootViewInfoListAll.get(i).setDenyMic(isDenyMic);
        }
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
        // Example with 7 members, 5 tiles and start 0: startIndex is 7. Adding the roster size
        // keeps the left step from going below zero.
        mAvRootViewInfoListCurrent.clear();
        int startIndex = (mAvRootViewInfoCurrentStartIndex +
                mAvRootViewInfoListAll.size());
        if (isLeft) {
            // Left takes the five table slots just before startIndex. Slots 2..6 give members
            // 2..6, and the new start is 2.
            int start = startIndex - maxVideoNum;
            for (int i = start; i < startIndex; i++) {
                mAvRootViewInfoListCurrent.add(mAvRootViewInfoListAll.get(mSwitchIndexList.get(i)));
            }
            mAvRootViewInfoCurrentStartIndex = mSwitchIndexList.get(start);
        } else {
            // Right jumps five slots past startIndex. Slots 12..16 map to members 5, 6, 0, 1, 2,
            // and the new start is 5.
            int start = startIndex + maxVideoNum;
            int end = start + maxVideoNum;
            for (int i = start; i < end; i++) {
                mAvRootViewInfoListCurrent.add(mAvRootViewInfoListAll.get(mSwitchIndexList.get(i)));
            }
            mAvRootViewInfoCurrentStartIndex = mSwitchIndexList.get(start);
        }

        for (int i = 0; i < mAvRootViewInfoListCurrent.size(); i++) {
            // Binds at most one member per tile.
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

        if (isSwitching) {
            // Paging moves a different member into the tile, so the previous stream is closed
            // first. Plain updates keep the same member and skip this.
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
     * Views of one tile plus the id of the member that updateRootView last bound to it. The update
     * methods find tiles by this id.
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
