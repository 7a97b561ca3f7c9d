/*
 * Shows a student's homework screen: a strip of today's homework courses at the top and, below it,
 * a three-tab list of homework records that pages in from the server. initView binds the views,
 * prepareData sets the paging state and listeners, and lazyLoadData starts the first refresh.
 * refresh(true) requests both the top strip and page one of the selected tab. A tab switch calls
 * refresh(false), which shows that tab's cached list or fetches page one, and scrolling to the end
 * calls loadmore. The network callbacks update one cache list per tab plus mHwCurrentList, which
 * the adapter shows, and two flags decide when the pull-to-refresh spinner stops.
 */
package com.dalmezo.edu.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.ui.BaseLazyFragment;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClassRecordEntity;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.adapter.ClassRecordAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the item-click listener and the load-more listener of mClassRecordAdapter, and both
 * are registered in prepareData.
 */
public class TaskFragment extends BaseLazyFragment
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppBarLayout mAppBarLayout;
    private TextView mHomeworkNum;
    private LinearLayout mTodayHomeworkLayout;
    private LinearLayout mTodayHomeworkLayoutHide;
    private ImageView mTodayHomeworkHideAction;

    private TabLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private NestedScrollView mHomeworkNull;

    /**
     * Courses for the top strip, replaced by httpGetHomeworkWeek and drawn by inflateTopNotify.
     */
    private List<CourseEntity> mCourseEntityList;
    /**
     * One cache per tab, picked by mHwCurrentPage with 0, 1 and 2 in the same order as the tabs
     * added in prepareData; these survive tab switches so a revisit can skip the network.
     */
    private List<ClassRecordEntity> mHwAllList;
    private List<ClassRecordEntity> mHwWpgList;
    private List<ClassRecordEntity> mHwYpgList;
    /**
     * Backing list handed to the adapter's constructor, so it is only cleared and refilled in
     * place, never reassigned; it mirrors whichever tab cache is shown.
     */
    private List<ClassRecordEntity> mHwCurrentList;
    private ClassRecordAdapter mClassRecordAdapter;

    /**
     * Three text colors chosen by index % 3 in inflateTodayHomework, so entry 0 matches the red
     * background, 1 the yellow and 2 the blue.
     */
    private int[] mColorArr;
    /**
     * Each tag is true while its request is in flight; a finishing request stops the spinner only
     * if the other tag is false, so the spinner stays until the later of the two returns.
     */
    private boolean mTopRefreshTag; //刷新标签
    private boolean mHomeworkRefreshTag; //刷新标签
    /**
     * Set true before a tab is ever loaded as well, so refresh(false) reads an empty list with
     * this still true as "not fetched yet" rather than "no homework".
     */
    private boolean mHwAllHavemoreTag; //true 表示还有更多
    /**
     * Number of the last page merged into the cache; loadmore increments it before requesting, and
     * a failed or empty load-more rolls it back.
     */
    private int mHwAllPageNum;  //接口请求页索引
    private boolean mHwWpgHavemoreTag; //true 表示还有更多
    private int mHwWpgPageNum;  //接口请求页索引
    private boolean mHwYpgHavemoreTag; //true 表示还有更多
    private int mHwYpgPageNum;  //接口请求页索引

    /**
     * Equals the TabLayout position, which the tab listener copies in, and is also sent to the
     * server as the type parameter.
     */
    private int mHwCurrentPage; //页面类型：0=全部作业；1=未批改；2=已批改

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        mHomeworkNum = view.findViewById(R.id.tf_tv_today_homework_num);
        mTodayHomeworkLayout = view.findViewById(R.id.tf_ll_today_homework);
        mTodayHomeworkLayoutHide = view.findViewById(R.id.tf_ll_today_homework_hide);
        mTodayHomeworkHideAction = view.findViewById(R.id.tf_iv_today_homework_hide);
        mTabLayout = view.findViewById(R.id.tf_tl_tab_layout);
        mRecyclerView = view.findViewById(R.id.tf_rv_history_homework);
        mHomeworkNull = view.findViewById(R.id.tf_nsv_homework_null);
        mSwipeRefreshLayout = view.findViewById(R.id.tf_srl_refresh);
        mAppBarLayout = view.findViewById(R.id.tf_abl_appbar);
        // A spacer view is stretched to the status bar height so content starts below the system
        // bar; when the reported height is 0 or less the layout's own size is kept.
        View statusBar = view.findViewById(R.id.tf_v_status_bar);
        int statusHeight = CommUtil.getStatusBarHeight(getContext());
        if (statusHeight > 0) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = statusHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            statusBar.setLayoutParams(params);
        }
        return view;
    }

    @Override
    protected void prepareData() {
        // Must run before any today card is built, since inflateTodayHomework indexes this array.
        mColorArr = new int[]{Color.parseColor("#EE261E"), Color.parseColor("#C56700"), Color.parseColor("#0056BA")};
        mTopRefreshTag = false;
        mHomeworkRefreshTag = false;
        // Every tab starts at page 1 with more pages assumed, which marks them all as not yet
        // fetched for refresh(false).
        mHwAllHavemoreTag = true;
        mHwWpgHavemoreTag = true;
        mHwYpgHavemoreTag = true;
        mHwAllPageNum = 1;
        mHwYpgPageNum = 1;
        mHwWpgPageNum = 1;
        mCourseEntityList = new ArrayList<>();
        mHwAllList = new ArrayList<>();
        mHwWpgList = new ArrayList<>();
        mHwYpgList = new ArrayList<>();
        mHwCurrentList = new ArrayList<>();
        mHwCurrentPage = 0;

        //初始化Tab
        mTabLayout.addTab(mTabLayout.newTab().setText("全部"));
        // Tabs are added before the listener is attached; the selected-tab check then ignores a
        // reselect of the tab already shown.
        mTabLayout.addTab(mTabLayout.newTab().setText("未批改"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已批改"));

        //创建Tab事件监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a real change of tab switches the list; refresh(false) then reuses the
                // cache when it can.
                if (mHwCurrentPage != tab.getPosition()) {
                    mHwCurrentPage = tab.getPosition();
                    refresh(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //配置RecyclerView
        mClassRecordAdapter = new ClassRecordAdapter(R.layout.item_task_history, mHwCurrentList);
        // Clicks reach onItemClick and reaching the end of the list reaches onLoadMoreRequested.
        mClassRecordAdapter.setOnItemClickListener(this);
        mClassRecordAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mClassRecordAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mClassRecordAdapter);

        //配置Swip控件下拉偏移量
        mSwipeRefreshLayout.setProgressViewOffset(true, CommUtil.getStatusBarHeight(getContext()), App.getRefreshHight());

        //配置Swip控件与滚动区域交互
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0); once
            // it starts collapsing the offset goes negative and the swipe gesture is handed back
            // to scrolling.
            if (verticalOffset >= 0) {
                mSwipeRefreshLayout.setEnabled(true);
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        });

        //添加刷新事件
        mSwipeRefreshLayout.setOnRefreshListener(() -> refresh(true));
    }

    @Override
    protected void lazyLoadData() {
        // The spinner is shown by hand because a programmatic refresh does not come from a swipe.
        mSwipeRefreshLayout.setRefreshing(true);
        refresh(true);
    }

    //更新顶部今日作业
    private void inflateTopNotify() {
        // The extra section is collapsed and emptied on each redraw, so a new course list never
        // stacks onto old cards.
        mTodayHomeworkLayoutHide.setVisibility(View.GONE);
        mTodayHomeworkHideAction.setVisibility(View.GONE);
        mTodayHomeworkLayout.removeAllViews();
        mTodayHomeworkLayoutHide.removeAllViews();

        // With 5 courses, indexes 0 to 2 go into the visible row and 3 to 4 into the hidden
        // section, which the arrow toggles; index 3 cycles back to the red style.
        if (mCourseEntityList != null && mCourseEntityList.size() > 0) {
            mHomeworkNum.setText(String.valueOf(mCourseEntityList.size()));
            View view;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < mCourseEntityList.size(); i++) {
                if (i < 3) {
                    view = inflateTodayHomework(i, mCourseEntityList.get(i), simpleDateFormat);
                    if (view != null) {
                        mTodayHomeworkLayout.addView(view);
                    }
                } else {
                    view = inflateTodayHomework(i, mCourseEntityList.get(i), simpleDateFormat);
                    if (view != null) {
                        mTodayHomeworkLayoutHide.addView(view);
                    }
                }
            }
            // The toggle arrow only appears when there are more than three courses, and it starts
            // in the collapsed state with the expand icon.
            if (mCourseEntityList.size() > 3) {
                mTodayHomeworkHideAction.setVisibility(View.VISIBLE);
                mTodayHomeworkHideAction.setImageResource(R.mipmap.ic_home_work_zhankai);
                // Each tap flips the hidden section between GONE and VISIBLE and swaps the icon to
                // match.
                mTodayHomeworkHideAction.setOnClickListener(v -> {
                    if (mTodayHomeworkLayoutHide.getVisibility() == View.GONE) {
                        mTodayHomeworkLayoutHide.setVisibility(View.VISIBLE);
                        mTodayHomeworkHideAction.setImageResource(R.mipmap.ic_home_work_shouqi);
                    } else {
                        mTodayHomeworkLayoutHide.setVisibility(View.GONE);
                        mTodayHomeworkHideAction.setImageResource(R.mipmap.ic_home_work_zhankai);
                    }
                });
            } else {
                mTodayHomeworkHideAction.setVisibility(View.GONE);
            }

        } else {
            // With no courses the count shows zero and a single placeholder card with the
            // no-homework image fills the row.
            mHomeworkNum.setText("0");

            View view = LayoutInflater.from(mTodayHomeworkLayout.getContext()).inflate(R.layout.item_task_today, null);
            ImageView ivBgTop = view.findViewById(R.id.tti_iv_bg);
            ivBgTop.setImageResource(R.mipmap.ic_task_no_work);
            mTodayHomeworkLayout.addView(view);
        }
    }


    @NonNull
    private View inflateTodayHomework(int index, CourseEntity course, SimpleDateFormat simpleDateFormat) {
        // Returns null when the fragment has no context, for example after it is detached; the
        // caller in inflateTopNotify skips null views.
        if (getContext() != null) {
            // Tablets get a different card layout, but both layouts must carry the same tti_ view
            // ids looked up below.
            int resId = CommUtil.isPad(getContext()) ? R.layout.item_task_today_pad : R.layout.item_task_today;
            View view = LayoutInflater.from(getContext()).inflate(resId, null);
            ImageView ivBg = view.findViewById(R.id.tti_iv_bg);
            TextView tvWeek = view.findViewById(R.id.tti_tv_week);
            TextView tvName = view.findViewById(R.id.tti_tv_name);
            TextView tvTime = view.findViewById(R.id.tti_tv_time);
            TextView tvClass = view.findViewById(R.id.tti_tv_class);
            // The same remainder picks both the background image and the text color, so the card
            // at index 4 gets the yellow image and the second color.
            int colorIndex = index % 3;
            switch (colorIndex) {
                case 0:
                    ivBg.setImageResource(R.mipmap.ic_task_bg_red);
                    break;
                case 1:
                    ivBg.setImageResource(R.mipmap.ic_task_bg_yellow);
                    break;
                case 2:
                    ivBg.setImageResource(R.mipmap.ic_task_bg_blue);
                    break;
            }
            tvWeek.setText(course.getStarttime() + "·" + course.getWhichweek());

            // Course names that begin with that prefix are shortened to the prefix alone; other
            // names, empty ones included, are shown as they come.
            if (!TextUtils.isEmpty(course.getCoursename()) && course.getCoursename().startsWith("在线课")) {
                tvName.setText("在线课");
            } else {
                tvName.setText(course.getCoursename());
            }

            tvTime.setText(course.getCoursetime());
            tvClass.setText(course.getCoursestage());

            // The full CourseEntity is passed under the "course" key, the same key onItemClick
            // uses, so the detail screen reads both entry points the same way.
            ivBg.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ClassTimeDetailActivity.class);
                intent.putExtra("course", course);
                startActivity(intent);
            });

            tvWeek.setTextColor(mColorArr[colorIndex]);
            tvName.setTextColor(mColorArr[colorIndex]);
            tvTime.setTextColor(mColorArr[colorIndex]);
            tvClass.setTextColor(mColorArr[colorIndex]);

            return view;
        }

        return null;
    }


    //打开课次详情
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Any exception, such as a position outside mHwCurrentList after the list changed, is
        // swallowed and the click does nothing.
        try {
            Intent intent = new Intent(getContext(), ClassTimeDetailActivity.class);
            // Only the class-time id and stage are copied into a fresh CourseEntity; the detail
            // screen gets no other course fields from this path.
            ClassRecordEntity classRecordEntity = mHwCurrentList.get(position);
            CourseEntity courseEntity = new CourseEntity();
            courseEntity.setCoursetimeid(classRecordEntity.getCoursetimeid());
            courseEntity.setCoursestage(classRecordEntity.getCoursestage());
            intent.putExtra("course", courseEntity);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadmore();
    }

    //刷新
    private void refresh(boolean isRefresh) {
        // Stays true unless a cached tab can be shown, in which case the page-one fetch below is
        // skipped.
        boolean isNeedReset = true;
        // A full refresh reloads the top strip here and, because isNeedReset stays true, also
        // reloads page one of the current tab.
        if (isRefresh) {
            httpGetHomeworkWeek();
        } else {
            switch (mHwCurrentPage) {
                case 0:
                    // A tab counts as loaded when it has records or when it is empty with no more
                    // pages; an empty list that still has more pages has never been fetched and
                    // falls through to a network load.
                    if (!mHwAllList.isEmpty() || (mHwAllList.isEmpty() && !mHwAllHavemoreTag)) {
                        mHwCurrentList.clear();
                        mHwCurrentList.addAll(mHwAllList);
                        // The adapter is re-bound only while the tab still has pages to load; an
                        // exhausted tab just gets a redraw.
                        if (mHwAllHavemoreTag) {
                            mClassRecordAdapter.setNewData(mHwCurrentList);
                        }
                        mClassRecordAdapter.notifyDataSetChanged();
                        refreshNullNotice();
                        isNeedReset = false;
                    }
                    break;
                case 1:
                    if (!mHwWpgList.isEmpty() || (mHwWpgList.isEmpty() && !mHwWpgHavemoreTag)) {
                        mHwCurrentList.clear();
                        mHwCurrentList.addAll(mHwWpgList);
                        if (mHwWpgHavemoreTag) {
                            mClassRecordAdapter.setNewData(mHwCurrentList);
                        }
                        mClassRecordAdapter.notifyDataSetChanged();
                        refreshNullNotice();
                        isNeedReset = false;
                    }
                    break;
                case 2:
                    if (!mHwYpgList.isEmpty() || (mHwYpgList.isEmpty() && !mHwYpgHavemoreTag)) {
                        mHwCurrentList.clear();
                        mHwCurrentList.addAll(mHwYpgList);
                        if (mHwYpgHavemoreTag) {
                            mClassRecordAdapter.setNewData(mHwCurrentList);
                        }
                        mClassRecordAdapter.notifyDataSetChanged();
                        refreshNullNotice();
                        isNeedReset = false;
                    }
                    break;
            }
        }

        // Resetting the page counter and the more flag before the fetch makes a later loadmore ask
        // for page 2.
        if (isNeedReset) {
            switch (mHwCurrentPage) {
                case 0:
                    mHwAllPageNum = 1;
                    mHwAllHavemoreTag = true;
                    break;
                case 1:
                    mHwWpgPageNum = 1;
                    mHwWpgHavemoreTag = true;
                    break;
                case 2:
                    mHwYpgPageNum = 1;
                    mHwYpgHavemoreTag = true;
                    break;
            }
            // Type 10 marks this as a first-page load, so the callback replaces the tab cache
            // instead of appending to it.
            httpGetHomework(mHwCurrentPage, 1, 10);
        }
    }

    //刷新是否显示无数据提示
    private void refreshNullNotice() {
        // Swaps the list for the empty-state view whenever the shown list is empty, and is called
        // after every list update.
        if (mHwCurrentList.size() == 0) {
            mHomeworkNull.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mHomeworkNull.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    //加载更多
    private void loadmore() {
        // The counter of the shown tab is pre-incremented, so from page 1 the request asks for
        // page 2; the callbacks undo the step on failure.
        int pageNum = 0;
        switch (mHwCurrentPage) {
            case 0:
                pageNum = ++mHwAllPageNum;
                break;
            case 1:
                pageNum = ++mHwWpgPageNum;
                break;
            case 2:
                pageNum = ++mHwYpgPageNum;
                break;
        }
        // Type 11 makes the callback append the results to the tab cache.
        httpGetHomework(mHwCurrentPage, pageNum, 11);
    }

    /**
     * 首页今天作业
     */
    private void httpGetHomeworkWeek() {
        // Set before the call so the homework callback knows this request is still running and
        // leaves the spinner on.
        mTopRefreshTag = true;
        OkGo.<String>get("https://erp.webapi.example/HomeWorkRemind/GetHomeWorkWeek")
                .params("token", App.getCurrentUser().getToken())
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        // An empty successful result keeps the previous courses instead of
                        // clearing them, but the strip is still redrawn.
                        if (apiResponse.isResponseOK()) {
                            List<CourseEntity> resultList = apiResponse.getDataTEntityList("homeworklist", CourseEntity.class);
                            if (!resultList.isEmpty()) {
                                mCourseEntityList.clear();
                                mCourseEntityList.addAll(resultList);
                            }
                        }
                        inflateTopNotify();
                        // Stops the spinner only if the homework request has already finished;
                        // otherwise that callback stops it.
                        if (!mHomeworkRefreshTag) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mTopRefreshTag = false;
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure existing cards stay as drawn; only when nothing was ever
                        // loaded is the strip rebuilt to show the placeholder.
                        if (mCourseEntityList.isEmpty()) {
                            inflateTopNotify();
                        }
                        if (!mHomeworkRefreshTag) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mTopRefreshTag = false;
                    }
                });
    }

    /**
     * 作业列表获取
     *
     * @param currentpage 页面类型 0=全部作业；1=未批改；2=已批改
     * @param pageNum     页码
     * @param loadType    10=刷新 11加载更多
     */
    private void httpGetHomework(int currentpage, int pageNum, int loadType) {
        // The tab index is sent as the type and the page size is 15, which is the size every
        // more-pages check below compares against.
        mHomeworkRefreshTag = true;
        OkGo.<String>get("https://erp.webapi.example/HomeWorkRemind/GetMyHomeWork")
                .params("token", App.getCurrentUser().getToken())
                .params("type", currentpage)
                .params("pagenum", pageNum)
                .params("pagesize", 15)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            // currentpage is captured when the request is made, so a response for
                            // a tab the user has left still lands in that tab's cache.
                            List<ClassRecordEntity> resultList = apiResponse.getDataTEntityList("Data", ClassRecordEntity.class);
                            switch (loadType) {
                                case 10:
                                    // The shown list is cleared only if the response belongs to
                                    // the tab on screen; the records are added back after the
                                    // switch.
                                    if (currentpage == mHwCurrentPage) {
                                        mHwCurrentList.clear();
                                    }
                                    switch (currentpage) {
                                        case 0:
                                            mHwAllList.clear();
                                            mHwAllList.addAll(resultList);
                                            // A full page of 15 records means more may exist; 15
                                            // gives true and 9 gives false.
                                            mHwAllHavemoreTag = resultList.size() >= 15;
                                            break;
                                        case 1:
                                            mHwWpgList.clear();
                                            mHwWpgList.addAll(resultList);
                                            mHwWpgHavemoreTag = resultList.size() >= 15;
                                            break;
                                        case 2:
                                            mHwYpgList.clear();
                                            mHwYpgList.addAll(resultList);
                                            mHwYpgHavemoreTag = resultList.size() >= 15;
                                            break;
                                    }
                                    // A short first page ends load-more immediately. A full page
                                    // re-binds the adapter so paging can continue. A tab no longer
                                    // shown leaves the footer of the shown tab alone.
                                    if (currentpage != mHwCurrentPage) {
                                        break;
                                    }
                                    if (resultList.size() < 15) {
                                        mClassRecordAdapter.loadMoreEnd();
                                    } else {
                                        mClassRecordAdapter.setNewData(mHwCurrentList);
                                    }
                                    break;
                                case 11:
                                    switch (currentpage) {
                                        case 0:
                                            mHwAllList.addAll(resultList);
                                            // An empty page rolls the counter back, so a later
                                            // request repeats that page number, and paging stops;
                                            // a short page stops paging but keeps the counter.
                                            if (resultList.size() == 0) {
                                                mHwAllPageNum--;
                                                mHwAllHavemoreTag = false;
                                            } else if(resultList.size() < 15){
                                                mHwAllHavemoreTag = false;
                                            } else {
                                                mHwAllHavemoreTag = true;
                                            }
                                            break;
                                        case 1:
                                            mHwWpgList.addAll(resultList);
                                            if (resultList.size() == 0) {
                                                mHwWpgPageNum--;
                                                mHwWpgHavemoreTag = false;
                                            } else if(resultList.size() < 15){
                                                mHwWpgHavemoreTag = false;
                                            } else {
                                                mHwWpgHavemoreTag = true;
                                            }
                                            break;
                                        case 2:
                                            mHwYpgList.addAll(resultList);
                                            if (resultList.size() == 0) {
                                                mHwYpgPageNum--;
                                                mHwYpgHavemoreTag = false;
                                            } else if(resultList.size() < 15){
                                                mHwYpgHavemoreTag = false;
                                            } else {
                                                mHwYpgHavemoreTag = true;
                                            }
                                            break;
                                    }
                                    // A response for a tab that is no longer shown leaves the
                                    // footer of the current tab alone.
                                    if (currentpage != mHwCurrentPage) {
                                        break;
                                    }
                                    // A short page marks the end of the list, while a full page
                                    // finishes this load so the next scroll can ask for more.
                                    if (resultList.size() < 15) {
                                        mClassRecordAdapter.loadMoreEnd();
                                    } else {
                                        mClassRecordAdapter.loadMoreComplete();
                                    }
                                    break;
                            }

                            // The new records reach the screen only when their tab is still shown;
                            // otherwise they wait in the tab cache until refresh(false) copies
                            // them over.
                            if (currentpage == mHwCurrentPage) {
                                mHwCurrentList.addAll(resultList);
                            }
                            mClassRecordAdapter.notifyDataSetChanged();
                        } else {
                            // A response the server marks as failed is handled like a network
                            // error: the footer shows the failure and a load-more rolls its page
                            // counter back.
                            mClassRecordAdapter.loadMoreFail();
                            switch (loadType) {
                                case 10:
                                    break;
                                case 11:
                                    switch (currentpage) {
                                        case 0:
                                            // Undoes the increment from loadmore, so a retry asks
                                            // for the same page again; a first-page load has
                                            // nothing to undo.
                                            mHwAllPageNum--;
                                            break;
                                        case 1:
                                            mHwWpgPageNum--;
                                            break;
                                        case 2:
                                            mHwYpgPageNum--;
                                            break;
                                    }
                                    break;
                            }
                        }

                        // The spinner stops only when the top-strip request is not still running,
                        // pairing with the check in httpGetHomeworkWeek.
                        if (!mTopRefreshTag) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mHomeworkRefreshTag = false;
                        // Runs after every response so the empty-state view follows what the shown
                        // list now holds.
                        refreshNullNotice();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure marks the footer as failed and, for a load-more, rolls
                        // back the page counter of the requested tab, as with a server-side
                        // failure.
                        mClassRecordAdapter.loadMoreFail();
                        switch (loadType) {
                            case 10:
                                break;
                            case 11:
                                switch (currentpage) {
                                    case 0:
                                        mHwAllPageNum--;
                                        break;
                                    case 1:
                                        mHwWpgPageNum--;
                                        break;
                                    case 2:
                                        mHwYpgPageNum--;
                                        break;
                                }
                                break;
                        }
                        if (!mTopRefreshTag) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mHomeworkRefreshTag = false;
                        refreshNullNotice();
                    }
                });
    }

}
