/*
 * Displays a class session's report: an overall rating of up to five stars plus two lists of rated
 * categories. Data arrives only as a GetCouDetSucEvent delivered on the main thread through
 * EventBus, with registration in onCreate and removal in onDestroy. The handler scans the
 * session's achievement entries, picks eight scores by their Chinese content label, sets star
 * visibility from the overall score, then rebuilds both lists with one inflated row per category
 * through the two addItem methods. The handler uses the views bound in initView.
 */
package com.dalmezo.edu.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.ClassTimeDetailEntity;
import com.dalmezo.edu.event.GetCouDetSucEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Filename ：ClassroomAchievementFragment
 * @Package ：com.dalmezo.edu.ui.fragment
 * @Description ：课堂成就TAB
 */

public class ClassroomAchievementFragment extends Fragment {

    /**
     * Both containers are emptied and refilled on each event; study-content rows go into the
     * first, behaviour rows into the second.
     */
    LinearLayout mStudyContentLayout;
    LinearLayout mAchievementLayout;

    /**
     * Overall rating stars; the number shown equals the total score when it is 1 to 5.
     */
    ImageView mAchStar1;
    ImageView mAchStar2;
    ImageView mAchStar3;
    ImageView mAchStar4;
    ImageView mAchStar5;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public ClassroomAchievementFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom_achievement, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        mStudyContentLayout = rootView.findViewById(R.id.caf_ll_content_layout);
        mAchievementLayout = rootView.findViewById(R.id.caf_ll_achievement_layout);

        mAchStar1 = rootView.findViewById(R.id.caf_iv_star_1);
        mAchStar2 = rootView.findViewById(R.id.caf_iv_star_2);
        mAchStar3 = rootView.findViewById(R.id.caf_iv_star_3);
        mAchStar4 = rootView.findViewById(R.id.caf_iv_star_4);
        mAchStar5 = rootView.findViewById(R.id.caf_iv_star_5);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering mirrors the registration in onCreate, so the bus stops delivering events to
     * this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode makes the view updates below run on the UI thread whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetCouDetSucEvent event) {
        // All scores start at 0, so a category missing from the list shows "—" and no thumbs, and
        // a missing total hides every star.
        int mTotalScore = 0;
        int mStScore = 0, mPrScore = 0, mAlScore = 0, mPaScore = 0;
        int mFoScore = 0, mPaAcScore = 0, mSpScore = 0;

        List<ClassTimeDetailEntity.AchievemodelBean> achievemodelList = event.getClassTimeDetailEntity().getAchievemodel();
        // With a null or empty list every score stays 0.
        if (achievemodelList != null && achievemodelList.size() > 0) {
            for (int i = 0; i < achievemodelList.size(); i++) {
                String content = achievemodelList.get(i).getContent();
                // Labels must match exactly; unknown labels are skipped, and if a label appears
                // twice the later entry's score overwrites the earlier.
                if (!TextUtils.isEmpty(content)) {
                    if (content.equals("课堂总评分")) {
                        mTotalScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("词汇记忆")) {
                        mStScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("发音")) {
                        mPrScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("字母技能")) {
                        mAlScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("语音意识")) {
                        mPaScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("跟随老师的指示")) {
                        mFoScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("主动积极的参与")) {
                        mPaAcScore = achievemodelList.get(i).getTotalscore();
                    } else if (content.equals("清晰的表达")) {
                        mSpScore = achievemodelList.get(i).getTotalscore();
                    }
                }
            }
        }

        // Example: a total of 3 shows stars 1 to 3 and hides 4 and 5; any value outside 1 to 5,
        // such as 0, -1 or 6, falls to the last branch and hides all five.
        if (mTotalScore == 1) {
            mAchStar1.setVisibility(View.VISIBLE);
            mAchStar2.setVisibility(View.GONE);
            mAchStar3.setVisibility(View.GONE);
            mAchStar4.setVisibility(View.GONE);
            mAchStar5.setVisibility(View.GONE);
        } else if (mTotalScore == 2) {
            mAchStar1.setVisibility(View.VISIBLE);
            mAchStar2.setVisibility(View.VISIBLE);
            mAchStar3.setVisibility(View.GONE);
            mAchStar4.setVisibility(View.GONE);
            mAchStar5.setVisibility(View.GONE);
        } else if (mTotalScore == 3) {
            mAchStar1.setVisibility(View.VISIBLE);
            mAchStar2.setVisibility(View.VISIBLE);
            mAchStar3.setVisibility(View.VISIBLE);
            mAchStar4.setVisibility(View.GONE);
            mAchStar5.setVisibility(View.GONE);
        } else if (mTotalScore == 4) {
            mAchStar1.setVisibility(View.VISIBLE);
            mAchStar2.setVisibility(View.VISIBLE);
            mAchStar3.setVisibility(View.VISIBLE);
            mAchStar4.setVisibility(View.VISIBLE);
            mAchStar5.setVisibility(View.GONE);
        } else if (mTotalScore == 5) {
            mAchStar1.setVisibility(View.VISIBLE);
            mAchStar2.setVisibility(View.VISIBLE);
            mAchStar3.setVisibility(View.VISIBLE);
            mAchStar4.setVisibility(View.VISIBLE);
            mAchStar5.setVisibility(View.VISIBLE);
        } else {
            // 一颗都没有
            mAchStar1.setVisibility(View.GONE);
            mAchStar2.setVisibility(View.GONE);
            mAchStar3.setVisibility(View.GONE);
            mAchStar4.setVisibility(View.GONE);
            mAchStar5.setVisibility(View.GONE);
        }

        // Study content
        mStudyContentLayout.removeAllViews();
        // Clearing both containers first stops rows from piling up when a second event arrives.
        mAchievementLayout.removeAllViews();
        // Only the last row of each group passes true, so only that row hides its divider.
        addItemStudyContent("Vobulary Retention 词汇记忆", mStScore, false);
        addItemStudyContent("Pronunciation 发音", mPrScore, false);
        addItemStudyContent("Alphabet skills 字母技能", mAlScore, false);
        addItemStudyContent("Phonological awareness 语音意识", mPaScore, true);
        // Achievement
        addItemAchievement("Follows instructions 跟随老师的指示", mFoScore, false);
        addItemAchievement("Participaties actively 主动积极的参与", mPaAcScore, false);
        addItemAchievement("Speaks clearly 清晰的表达", mSpScore, true);
    }

    /**
     * Builds one study-content row and appends it to mStudyContentLayout. A score of 0 or below
     * shows "—" with no thumbs set, 1 sets one thumb, 2 sets two, and any value of 3 or more sets
     * all three, so 7 also reads "Mastered". Thumbs that are not set keep the image the layout
     * gives them.
     */
    private void addItemStudyContent(String title, int star, boolean isLastOne) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_classroom_achievement, null);
        TextView titleTv = itemView.findViewById(R.id.cai_tv_title);
        titleTv.setText(title);

        TextView infoTv = itemView.findViewById(R.id.cai_tv_info);
        ImageView zan1 = itemView.findViewById(R.id.cai_iv_zan_1);
        ImageView zan2 = itemView.findViewById(R.id.cai_iv_zan_2);
        ImageView zan3 = itemView.findViewById(R.id.cai_iv_zan_3);

        if (star <= 0) {
            infoTv.setText("—");
        } else if (star == 1) {
            infoTv.setText("Basic 基本掌握");
            zan1.setImageResource(R.mipmap.ic_zan);
        } else if (star == 2) {
            infoTv.setText("Developing 逐渐提高");
            zan1.setImageResource(R.mipmap.ic_zan);
            zan2.setImageResource(R.mipmap.ic_zan);
        } else {
            infoTv.setText("Mastered 熟练掌握");
            zan1.setImageResource(R.mipmap.ic_zan);
            zan2.setImageResource(R.mipmap.ic_zan);
            zan3.setImageResource(R.mipmap.ic_zan);
        }

        // INVISIBLE keeps the divider's space, so the last row stays the same height as the
        // others.
        if (isLastOne) {
            itemView.findViewById(R.id.cai_v_line).setVisibility(View.INVISIBLE);
        }

        mStudyContentLayout.addView(itemView);
    }

    /**
     * Same score mapping as addItemStudyContent but with frequency labels, appended to
     * mAchievementLayout; e.g. a score of 5 shows "Often 经常" and three thumbs.
     */
    private void addItemAchievement(String title, int star, boolean isLastOne) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_classroom_achievement, null);
        TextView titleTv = itemView.findViewById(R.id.cai_tv_title);
        titleTv.setText(title);

        TextView infoTv = itemView.findViewById(R.id.cai_tv_info);
        ImageView zan1 = itemView.findViewById(R.id.cai_iv_zan_1);
        ImageView zan2 = itemView.findViewById(R.id.cai_iv_zan_2);
        ImageView zan3 = itemView.findViewById(R.id.cai_iv_zan_3);

        if (star <= 0) {
            infoTv.setText("—");
        } else if (star == 1) {
            infoTv.setText("Few 很少");
            zan1.setImageResource(R.mipmap.ic_zan);
        } else if (star == 2) {
            infoTv.setText("Sometimes 有时");
            zan1.setImageResource(R.mipmap.ic_zan);
            zan2.setImageResource(R.mipmap.ic_zan);
        } else {
            infoTv.setText("Often 经常");
            zan1.setImageResource(R.mipmap.ic_zan);
            zan2.setImageResource(R.mipmap.ic_zan);
            zan3.setImageResource(R.mipmap.ic_zan);
        }

        if (isLastOne) {
            itemView.findViewById(R.id.cai_v_line).setVisibility(View.INVISIBLE);
        }

        mAchievementLayout.addView(itemView);
    }
}
