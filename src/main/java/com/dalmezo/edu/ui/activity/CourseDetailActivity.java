/*
 * Shows one course's details for the current user: the registration fields and, when present, the
 * current class arrangement. onCreate reads the course id from the Intent and asks
 * CourseDetailViewModel for the detail. onChanged then stores the result in mCourseDetailEntity
 * and calls refreshUI. refreshUI fills the fixed TextViews from the registration model, then
 * either shows a placeholder or builds one arrangement row through inflateItem, which appends it
 * to mCdaLlSkContent. The swipe layout serves only as a loading spinner, since pulling is
 * disabled.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.CourseDetailEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.viewmodel.CourseDetailViewModel;

import java.util.List;

/**
 * 课程详情。
 */
@Deprecated
public class CourseDetailActivity extends BaseActivity implements Observer<LiveDataProxy> {

    private CourseDetailViewModel mCourseDetailViewModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Last detail received; refreshUI and the class-record click handler both read it, so it has
     * to be set before either runs.
     */
    private CourseDetailEntity mCourseDetailEntity;

    private TextView mCdaTvCourseName;
    private TextView mCdaTvCourseContent;
    private TextView mCdaTvCourseLevel;
    private TextView mCdaTvSumCourse;
    private TextView mCdaTvSignup;
    private TextView mCdaTvCounselorName;
    private TextView mCdaTvTeachTarget;
    private View mCdaVSkNull;
    private LinearLayout mCdaLlSkContent;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_course_detail, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "课程详情");

        mCourseDetailViewModel = ViewModelProviders.of(this).get(CourseDetailViewModel.class);
        mCourseDetailViewModel.liveData.observe(this, this);

        mCdaTvCourseName = findViewById(R.id.cda_tv_course_name);
        mCdaTvCourseContent = findViewById(R.id.cda_tv_course_content);
        mCdaTvCourseLevel = findViewById(R.id.cda_tv_course_level);
        mCdaTvSumCourse = findViewById(R.id.cda_tv_sum_course);
        mCdaTvSignup = findViewById(R.id.cda_tv_signup);
        mCdaTvCounselorName = findViewById(R.id.cda_tv_counselor_name);
        mCdaTvTeachTarget = findViewById(R.id.cda_tv_teach_target);
        mCdaVSkNull = findViewById(R.id.cda_v_sk_null);
        mCdaLlSkContent = findViewById(R.id.cda_tv_sk_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cda_srl_layout);
        // Pulling is switched off, so the spinner below only marks the single request made in
        // onCreate.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);

        // A missing id falls back to 1; the int is turned into a String and parsed back, so the
        // request gets the same int that came from the Intent.
        String coursealias = String.valueOf(getIntent().getIntExtra("id", 1));

        mCourseDetailViewModel.getCourseDetail(
                App.getCurrentUser().getToken(),
                Integer.parseInt(coursealias));

    }

    @Override
    protected void onDestroy() {
        mCourseDetailViewModel.cancleOkGo();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        int code = liveDataProxy.getCode();
        switch (code) {
            // An error shows the server message as a toast, and the screen keeps whatever it
            // showed before.
            case -1: {
                ToastUtil.toast(this, liveDataProxy.getMsg());
                break;
            }
            case 1: {
                // A success with no data is ignored, leaving the earlier content on screen.
                if (liveDataProxy.getData() != null) {
                    mCourseDetailEntity = (CourseDetailEntity) liveDataProxy.getData();
                    refreshUI();
                }
                break;
            }
            case -999: {

                break;
            }
        }
        // The spinner is stopped for every code, success or not.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Reads every field through getRegistermodel and prefixes a label to each value, except the
     * teaching target, which is shown as is.
     */
    private void refreshUI() {
        mCdaTvCourseName.setText("课程名称：" + mCourseDetailEntity.getRegistermodel().getCoursename());
        mCdaTvCourseContent.setText("课程内容：" + mCourseDetailEntity.getRegistermodel().getCoursecontent());
        mCdaTvCourseLevel.setText("课程等级：" + mCourseDetailEntity.getRegistermodel().getCourselevel());
        // A sum of 40, for example, shows as 总课时数：40课时.
        mCdaTvSumCourse.setText("总课时数：" + mCourseDetailEntity.getRegistermodel().getSumcourse() + "课时");
        mCdaTvSignup.setText("报名时间：" + mCourseDetailEntity.getRegistermodel().getSignup());
        mCdaTvCounselorName.setText("课程顾问：" + mCourseDetailEntity.getRegistermodel().getCounselorname());
        mCdaTvTeachTarget.setText(mCourseDetailEntity.getRegistermodel().getTeachingtarget());

        if (mCourseDetailEntity.getHavingmodel() != null) {
            mCdaVSkNull.setVisibility(View.GONE);
            mCdaLlSkContent.setVisibility(View.VISIBLE);
            // Old rows are removed first, so repeated updates do not stack copies of the
            // arrangement.
            mCdaLlSkContent.removeAllViews();
            // Only one arrangement is shown, so it is passed as the last row and its bottom view
            // stays visible.
            inflateItem(mCourseDetailEntity.getHavingmodel(), true);
        } else {
            mCdaVSkNull.setVisibility(View.VISIBLE);
            mCdaLlSkContent.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one arrangement row, fills it from model and appends it to mCdaLlSkContent; isLast
     * decides whether the bottom view is shown.
     */
    private void inflateItem(CourseDetailEntity.HavingmodelBean model, boolean isLast) {

        // Inflated without a parent, and attached only at the end through addView.
        View view = LayoutInflater.from(this).inflate(R.layout.item_course_detail_skinfo, null);

        LinearLayout mCdsiLlHavingContent;
        TextView mCdsiTvHavingClasses;
        TextView mCdsiTvHavingClassroom;
        TextView mCdsiTvTeacher;
        TextView mCdsiTvHavingTime;
        TextView mCdsiTvStartTime;
        TextView mCdsiTvEndTime;
        TextView mCdsiTvRemainClasses;
        TextView mCdsiTvClassRecord;
        TextView mCdsiTvSkNull;
        View mCdsiVBottom;
        ImageView mCdsiIvSKStatus;

        mCdsiLlHavingContent = view.findViewById(R.id.cdsi_ll_having_content);
        mCdsiTvHavingClasses = view.findViewById(R.id.cdsi_tv_having_classes);
        mCdsiTvTeacher = view.findViewById(R.id.cdsi_tv_teacher);
        mCdsiTvHavingClassroom = view.findViewById(R.id.cdsi_tv_having_classroom);
        mCdsiTvHavingTime = view.findViewById(R.id.cdsi_tv_having_time);
        mCdsiTvStartTime = view.findViewById(R.id.cdsi_tv_start_time);
        mCdsiTvEndTime = view.findViewById(R.id.cdsi_tv_end_time);
        mCdsiTvRemainClasses = view.findViewById(R.id.cdsi_tv_remain_classes);
        mCdsiTvClassRecord = view.findViewById(R.id.cdsi_tv_class_record);
        mCdsiTvSkNull = view.findViewById(R.id.cdsi_tv_sk_null);
        mCdsiVBottom = view.findViewById(R.id.cdsi_v_bottom);
        mCdsiIvSKStatus = view.findViewById(R.id.cdsi_iv_sk_status);

        if (isLast) {
            mCdsiVBottom.setVisibility(View.VISIBLE);
        } else {
            mCdsiVBottom.setVisibility(View.GONE);
        }

        // Only 上课中 and 已结课 show the detail block; 未开课, any other text, and an empty or null status
        // all show the 未开课 icon and the empty-class text instead.
        if (!TextUtils.isEmpty(model.getStatus()) && model.getStatus().equals("上课中")) {
            mCdsiIvSKStatus.setImageResource(R.mipmap.ic_course_skz);
            mCdsiLlHavingContent.setVisibility(View.VISIBLE);
            mCdsiTvSkNull.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(model.getStatus()) && model.getStatus().equals("已结课")) {
            mCdsiIvSKStatus.setImageResource(R.mipmap.ic_course_yjk);
            mCdsiLlHavingContent.setVisibility(View.VISIBLE);
            mCdsiTvSkNull.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(model.getStatus()) && model.getStatus().equals("未开课")) {
            mCdsiIvSKStatus.setImageResource(R.mipmap.ic_course_wkk);
            mCdsiLlHavingContent.setVisibility(View.GONE);
            mCdsiTvSkNull.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.getStatus())) {
            mCdsiIvSKStatus.setImageResource(R.mipmap.ic_course_wkk);
            mCdsiLlHavingContent.setVisibility(View.GONE);
            mCdsiTvSkNull.setVisibility(View.VISIBLE);
        } else {
            mCdsiIvSKStatus.setImageResource(R.mipmap.ic_course_wkk);
            mCdsiLlHavingContent.setVisibility(View.GONE);
            mCdsiTvSkNull.setVisibility(View.VISIBLE);
        }

        mCdsiTvHavingClasses.setText("上课班级：" + model.getHavingclasses());
        mCdsiTvTeacher.setText("任课教师：" + model.getTeacher());
        mCdsiTvHavingClassroom.setText("上课教室：" + model.getHavingclassroom());

        StringBuilder stringBuilder = new StringBuilder();
        List<CourseDetailEntity.HavingmodelBean.HavingtimelistBean> havingtimelist = model.getHavingtimelist();
        // Each entry becomes "time coursename" on its own line, so two entries give "t1 A\nt2 B";
        // a null or empty list leaves the TextView as inflated.
        if (havingtimelist != null && havingtimelist.size() > 0) {
            for (int i = 0; i < havingtimelist.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(havingtimelist.get(i).getHavingclasstime() + " " + havingtimelist.get(i).getCoursename());
                } else {
                    stringBuilder.append("\n" + havingtimelist.get(i).getHavingclasstime() + " " + havingtimelist.get(i).getCoursename());
                }
            }
            mCdsiTvHavingTime.setText(stringBuilder.toString());
        }


        mCdsiTvStartTime.setText("开课日期：" + model.getStarttime());
        mCdsiTvEndTime.setText("结课日期：" + model.getEndtime());
        mCdsiTvRemainClasses.setText("剩余课时：" + model.getRemainclasses() + "课时");

        // At click time the handler reads coursealias from the stored entity rather than from
        // model, and passes it as a String extra.
        mCdsiTvClassRecord.setOnClickListener((v) -> {
            Intent intent = new Intent(this, ClassRecordActivity.class);
            intent.putExtra("coursealias", String.valueOf(mCourseDetailEntity.getHavingmodel().getCoursealias()));
            startActivity(intent);
        });

        // Adding the row last means it appears only after all its fields and the click handler are
        // set.
        mCdaLlSkContent.addView(view);

    }
}
