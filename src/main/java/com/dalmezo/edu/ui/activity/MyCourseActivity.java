/*
 * Shows the current user's attended class records as a paged list, 15 rows per page, with
 * pull-to-refresh and load-more. Each request sends the user's token, the page size and mPageNum
 * through MyCourseViewModel. Every reply comes back through the observed LiveData into onChanged,
 * which merges the page into mCourseEntityList, sets the adapter's load-more state and toggles the
 * empty hint. A reply does not say which page it answers, so onChanged depends on mPageNum still
 * holding the page that was requested. Tapping a row either shows a notice dialog or opens the
 * class time detail screen.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.ClassRecordEntity;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.ui.adapter.ClassRecordAdapter;
import com.dalmezo.edu.viewmodel.MyCourseViewModel;
import com.dalmezo.edu.widget.CourseNoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class MyCourseActivity extends BaseActivity implements Observer<LiveDataProxy>,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private MyCourseViewModel mMyCourseViewModel;
    /**
     * Backing list handed to mClassRecordAdapter. onChanged clears it and appends to it, and
     * onItemClick indexes it by the tapped position.
     */
    private List<ClassRecordEntity> mCourseEntityList;
    private ClassRecordAdapter mClassRecordAdapter;
    /**
     * 1-based page number of the latest request. It is reset to 1 by refresh and incremented by
     * load-more, and a failed load-more rolls it back.
     */
    private int mPageNum;

    /**
     * Created once in onCreate and reused for every tap on an AI-type record.
     */
    private CourseNoticeDialog mCourseNoticeDialog;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_my_course, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text,"已上课程");
        setupContentNull(R.id.layout_content_null);
        mRecyclerView =findViewById(R.id.mca_rv_content);
        mSwipeRefreshLayout = findViewById(R.id.mca_srl_layout);

        mMyCourseViewModel = ViewModelProviders.of(this).get(MyCourseViewModel.class);
        // The activity itself is the observer, so each reply to getMyCourseList lands in
        // onChanged, bound to this activity's lifecycle.
        mMyCourseViewModel.liveData.observe(this, this);

        mCourseNoticeDialog = new CourseNoticeDialog(this);

        initData();
    }
    @Override
    protected void onDestroy() {
        mMyCourseViewModel.cancleOkGo();
        super.onDestroy();
    }

    private void initData(){
        mPageNum = 1;
        mCourseEntityList = new ArrayList<>();
        mClassRecordAdapter = new ClassRecordAdapter(R.layout.item_task_history, mCourseEntityList);
        mClassRecordAdapter.setOnItemClickListener(this);
        mClassRecordAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mClassRecordAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mClassRecordAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is switched on by hand for the first load; onChanged switches it off whether
        // the request succeeds or fails.
        mSwipeRefreshLayout.setRefreshing(true);
        // Requests the first page of 15 rows. 15 is also the threshold onChanged uses to decide
        // that a page is the last one.
        mMyCourseViewModel.getMyCourseList(App.getCurrentUser().getToken(),15,mPageNum);
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy proxy) {
        // Only code 1 touches the list. Any other code fails a pending load-more, stops the spinner
        // and re-evaluates the empty hint.
        if(proxy.getCode()==1){//请求成功
            // The data is cast unchecked to the record list, and a null list is treated as an
            // empty page.
            List<ClassRecordEntity> courseEntityList = (List<ClassRecordEntity>)proxy.getDatas();
            if (null == courseEntityList) courseEntityList = new ArrayList<>();
            // A reply for page 1, from the first load or a refresh, replaces the list; replies for
            // later pages append to it.
            if (mPageNum == 1) mCourseEntityList.clear();
            // A page shorter than 15 rows means there are no more pages. For example, 40 records
            // come as 15, 15 and 10, and the third reply ends load-more. With exactly 30 records,
            // load-more stays on until a third request returns 0 rows.
            if(courseEntityList.size() < 15){
                mClassRecordAdapter.loadMoreEnd();
            }else{
                if (mPageNum == 1) {
                    mClassRecordAdapter.setNewData(mCourseEntityList);
                } else{
                    mClassRecordAdapter.loadMoreComplete();
                }
            }
            mCourseEntityList.addAll(courseEntityList);
            mClassRecordAdapter.notifyDataSetChanged();
        }else if(mPageNum > 1){
            // Undoes the increment made in onLoadMoreRequested, so a retry asks for the same page.
            // A failed page 1 leaves mPageNum at 1.
            mPageNum = mPageNum - 1;
            mClassRecordAdapter.loadMoreFail();
        }
        if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        // The hint depends on the list after the merge, so a failed refresh that still holds
        // earlier rows keeps them visible.
        if(mCourseEntityList.size()==0){
            showContentNullHint();
        }else{
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        // Setting the page back to 1 is what makes onChanged clear the list when the reply
        // arrives.
        mPageNum = 1;
        mMyCourseViewModel.getMyCourseList(App.getCurrentUser().getToken(),15,mPageNum);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request is sent; onChanged decrements it again if the request
        // fails.
        mPageNum = mPageNum + 1;
        mMyCourseViewModel.getMyCourseList(App.getCurrentUser().getToken(),15,mPageNum);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClassRecordEntity itemCourseEntity = mCourseEntityList.get(position);
        CourseEntity courseEntity = new CourseEntity();
        // Only the course time id is copied into the CourseEntity that is sent as the "course"
        // extra.
        courseEntity.setCoursetimeid(itemCourseEntity.getCoursetimeid());

        // A course type equal to "Ai互动课" or "AI互动课" shows the dialog with the record's type, name,
        // stage and class way. Any other type, including an empty or null one, starts
        // ClassTimeDetailActivity.
        if(!TextUtils.isEmpty(itemCourseEntity.getCoursetype()) && (("Ai互动课".equals(itemCourseEntity.getCoursetype())
                ||"AI互动课".equals(itemCourseEntity.getCoursetype())))){
            mCourseNoticeDialog.setupCourseData(itemCourseEntity.getCoursetype(), itemCourseEntity.getCoursename(), itemCourseEntity.getCoursestage(), itemCourseEntity.getHavingclassway());
            mCourseNoticeDialog.show();
        }else{
            Intent intent = new Intent(this, ClassTimeDetailActivity.class);
            intent.putExtra("course", courseEntity);
            startActivity(intent);
        }
    }
}
