/*
 * Shows the logged-in user's courses for the week and their course progress, with pull-to-refresh.
 * The overrides initView, prepareData and lazyLoadData are hooks of BaseLazyFragment: initView
 * binds views and the notice dialog, and prepareData creates the lists and adapters that
 * httpGetCourseInfo later fills. Each request fetches both lists with the user's token and puts
 * courses not yet attended ahead of attended ones. It replaces the progress list and sets the
 * pending-task count. Tapping an AI interactive course opens the notice dialog; any other course
 * opens the detail screen with the course attached.
 */
package com.dalmezo.edu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.ui.BaseLazyFragment;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.CourseProgressEntity;
import com.dalmezo.edu.ui.activity.CalendarActivity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.activity.MyCourseActivity;
import com.dalmezo.edu.ui.adapter.CourseProgressAdapter;
import com.dalmezo.edu.ui.adapter.CourseTodayAdapter;
import com.dalmezo.edu.widget.CourseNoticeDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CourseFragment extends BaseLazyFragment implements View.OnClickListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mCourseUndoListView;
    private LinearLayout mCourseUndoListEmptyView;
    private TextView mCourseUndoListNum;
    private RecyclerView mCourseSchRecyclerView;

    /**
     * The same list object is handed to the adapter and is only cleared and refilled in place,
     * never reassigned; item clicks index into it.
     */
    private List<CourseEntity> mCourseEntityList;
    private CourseTodayAdapter mCourseTodayAdapter;
    /**
     * Handled like mCourseEntityList: given to its adapter once, then cleared and refilled in
     * place.
     */
    private List<CourseProgressEntity> mCourseProgressEntityList;
    private CourseProgressAdapter mCourseProgressAdapter;

    private CourseNoticeDialog mCourseNoticeDialog;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);

        mCourseUndoListView = view.findViewById(R.id.cf_lv_course_undo);
        mCourseUndoListEmptyView = view.findViewById(R.id.cf_ll_course_list_empty);
        mCourseUndoListNum = view.findViewById(R.id.cf_tv_course_undo_size);
        mCourseSchRecyclerView = view.findViewById(R.id.cf_rv_course_schedule);
        mSwipeRefreshLayout = view.findViewById(R.id.cf_srl_refresh);

        // 禁用RecyclerView的嵌套滑动
        mCourseSchRecyclerView.setNestedScrollingEnabled(false);

        // One dialog per view, reused for every AI course tap and refilled through setupCourseData
        // before each show.
        mCourseNoticeDialog = new CourseNoticeDialog(getContext());

        view.findViewById(R.id.cf_iv_calender).setOnClickListener(this);
        view.findViewById(R.id.cf_tv_my_course).setOnClickListener(this);

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void prepareData() {
        // Starts the refresh spinner below the status bar and ends it at the offset from
        // App.getRefreshHight.
        mSwipeRefreshLayout.setProgressViewOffset(true, CommUtil.getStatusBarHeight(getContext()), App.getRefreshHight());
        // Pull-to-refresh reruns the same request as the first load.
        mSwipeRefreshLayout.setOnRefreshListener(this::httpGetCourseInfo);

        // 待上课程列表
        mCourseEntityList = new ArrayList<>();
        mCourseTodayAdapter = new CourseTodayAdapter(getContext(), R.layout.item_course_undo_new, mCourseEntityList);
        mCourseUndoListView.setAdapter(mCourseTodayAdapter);
        // Asking the parent not to intercept lets this list scroll inside its scrolling container;
        // returning false still lets the ListView handle the touch and its item clicks.
        mCourseUndoListView.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(true); //表示事件直接交给子控件
            return false;
        });
        mCourseUndoListView.setOnItemClickListener((parent, view, position, id) -> {
            // position refers to the reordered list (pending courses first), which is the order
            // the adapter shows.
            CourseEntity courseEntity = mCourseEntityList.get(position);
            // Both spellings of the AI course type are accepted; these courses get the notice
            // dialog instead of the detail screen.
            if (!TextUtils.isEmpty(courseEntity.getCoursetype()) && ("Ai互动课".equals(courseEntity.getCoursetype())
                    || "AI互动课".equals(courseEntity.getCoursetype()))) {
                mCourseNoticeDialog.setupCourseData(courseEntity.getCoursetype(), courseEntity.getCoursename()
                        , courseEntity.getCoursestage(), courseEntity.getHavingclassway());
                mCourseNoticeDialog.show();
            } else {
                Intent intent = new Intent(getContext(), ClassTimeDetailActivity.class);
                // The entity travels as an intent extra, so CourseEntity must be Serializable or
                // Parcelable.
                intent.putExtra("course", courseEntity);
                startActivity(intent);
            }
        });

        // 课程进度
        mCourseProgressEntityList = new ArrayList<>();
        mCourseProgressAdapter = new CourseProgressAdapter(getContext(), R.layout.item_course_schedule, mCourseProgressEntityList);
        mCourseSchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCourseSchRecyclerView.setAdapter(mCourseProgressAdapter);
    }

    @Override
    protected void lazyLoadData() {
        // The spinner is turned on by hand here because neither callback turns it on; both turn it
        // off.
        mSwipeRefreshLayout.setRefreshing(true);
        httpGetCourseInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cf_iv_calender:
                // requireNonNull throws at once if the fragment has no context, rather than
                // building an intent with null.
                Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), CalendarActivity.class));
                break;
            case R.id.cf_tv_my_course:
                Objects.requireNonNull(getContext()).startActivity(new Intent(getContext(), MyCourseActivity.class));
                break;
        }
    }

    private void httpGetCourseInfo() {
        String url = "https://erp.webapi.example/Course/GetCourseWeek";
        // The current user's token goes as a query parameter.
        OkGo.<String>get(url)
                .params("token", App.getCurrentUser().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stopped first, so the spinner ends even when the response is not OK.
                        mSwipeRefreshLayout.setRefreshing(false);

                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            List<CourseEntity> courseEntityList = apiResponse.getDataTEntityList("courseinfolist", CourseEntity.class);
                            List<CourseProgressEntity> courseProgressEntityList = apiResponse.getDataTEntityList("courseprogresslist", CourseProgressEntity.class);

                            // 处理课程数据 : 未完成的课程排在前面
                            if (!courseEntityList.isEmpty()) {
                                mCourseUndoListView.setVisibility(View.VISIBLE);
                                mCourseUndoListEmptyView.setVisibility(View.GONE);

                                // Stable partition: with A (done), B, C (done), D the list becomes
                                // B, D, A, C, keeping server order within each group.
                                List<CourseEntity> haveDoneList = new ArrayList<>();
                                List<CourseEntity> haveNotDoneList = new ArrayList<>();
                                for (int i = 0; i < courseEntityList.size(); i++) {
                                    if (courseEntityList.get(i).isIshadclass()) {
                                        haveDoneList.add(courseEntityList.get(i));
                                    } else {
                                        haveNotDoneList.add(courseEntityList.get(i));
                                    }
                                }

                                mCourseEntityList.clear();
                                mCourseEntityList.addAll(haveNotDoneList);
                                mCourseEntityList.addAll(haveDoneList);
                                mCourseTodayAdapter.notifyDataSetChanged();
                            } else {
                                mCourseUndoListView.setVisibility(View.GONE);
                                mCourseUndoListEmptyView.setVisibility(View.VISIBLE);
                            }

                            // 课程进度
                            if (!courseProgressEntityList.isEmpty()) {
                                // Both branches clear the list and notify, so an empty progress
                                // result empties the progress view.
                                mCourseProgressEntityList.clear();
                                mCourseProgressEntityList.addAll(courseProgressEntityList);
                                mCourseProgressAdapter.notifyDataSetChanged();
                            } else {
                                mCourseProgressEntityList.clear();
                                mCourseProgressAdapter.notifyDataSetChanged();
                            }
                        }

                        // Runs even when isResponseOK is false, so the count shows whatever
                        // getDataString returns for "learningtasks" in that case.
                        mCourseUndoListNum.setText(apiResponse.getDataString("learningtasks"));
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mSwipeRefreshLayout.setRefreshing(false);

                        // On a failed request the previously loaded list stays on screen; the
                        // empty view and a count of "0" appear only when nothing has been loaded
                        // yet.
                        if (mCourseEntityList.isEmpty()) {
                            mCourseUndoListNum.setText("0");
                            mCourseUndoListView.setVisibility(View.GONE);
                            mCourseUndoListEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mCourseUndoListView.setVisibility(View.VISIBLE);
                            mCourseUndoListEmptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
