/*
 * Lists class records for the course named by the coursealias extra, one page at a time, through
 * ClassRecordViewModel. The first load and pull-to-refresh send requests tagged 10, and load-more
 * requests are tagged 11. The LiveData result arrives in onChanged, which reads the tag to decide
 * whether to replace or append to the list shared with the adapter.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;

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
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.ui.adapter.ClassRecordAdapter;
import com.dalmezo.edu.viewmodel.ClassRecordViewModel;

import java.util.ArrayList;
import java.util.List;

public class ClassRecordActivity extends BaseActivity implements Observer<LiveDataProxy>, BaseQuickAdapter.RequestLoadMoreListener
{
    private static final int PAGE_SIZE = 10;

    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;

    ClassRecordAdapter mClassRecordAdapter;
    List<ClassRecordEntity> mClassRecordEntityList;
    ClassRecordViewModel mClassRecordViewModel;

    /**
     * The 1-based page last requested; it is raised before each load-more and reset to 1 when a
     * refresh succeeds.
     */
    private int mPageNum;

    @Override
    public BaseConfig getActivityBaseConfig()
    {
        return new BaseConfig(R.layout.activity_class_record, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "上课记录");
        setupContentNull(R.id.layout_content_null);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cra_srl_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.cra_rv_content);

        mClassRecordViewModel = ViewModelProviders.of(this).get(ClassRecordViewModel.class);
        // The result of every request reaches onChanged through this observer, which is tied to
        // the activity's lifecycle.
        mClassRecordViewModel.liveData.observe(this, this);

        setupRefreshLayout();

        mClassRecordEntityList = new ArrayList<>();
        mClassRecordAdapter = new ClassRecordAdapter(R.layout.item_task_history, mClassRecordEntityList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mClassRecordAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Keeps the load-more footer from firing when the first page doesn't fill the screen.
        mClassRecordAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setAdapter(mClassRecordAdapter);

        mPageNum = 1;
        // The spinner is turned on by hand for the first load, and onChanged turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        refresh(mPageNum);
    }

    private void setupRefreshLayout()
    {
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            refresh(1);
        });
    }

    /**
     * Code 1 means success, -1 and -2 mean failure, and -999 is ignored; buz echoes the tag passed
     * to getClassRecord, 10 for refresh and 11 for load-more.
     */
    @SuppressWarnings("all")
    @Override
    public void onChanged(@Nullable LiveDataProxy liveData)
    {
        switch (liveData.getCode())
        {
            case -999:

                break;

            case 1:
                List<ClassRecordEntity> objList = liveData.getDatas();
                switch (liveData.getBuz())
                {
                    // 刷新
                    case 10:
                        // A refresh empties the list before the add below. For example, 7 rows
                        // back (fewer than PAGE_SIZE 10) marks load-more as ended, while a full
                        // page of 10 rebinds the emptied list to the adapter.
                        mClassRecordEntityList.clear();
                        mPageNum = 1;
                        if (objList.size() < PAGE_SIZE)  mClassRecordAdapter.loadMoreEnd();
                        else mClassRecordAdapter.setNewData(mClassRecordEntityList);
                        break;

                    // 加载更多
                    case 11:
                        // A short page ends paging, and a full page lets the adapter ask for the
                        // next one.
                        if (objList.size() < PAGE_SIZE) mClassRecordAdapter.loadMoreEnd();
                        else mClassRecordAdapter.loadMoreComplete();
                        break;
                }
                // Runs for both tags, after any clear, so rows are appended to the list the
                // adapter shows.
                mClassRecordEntityList.addAll(objList);
                mClassRecordAdapter.notifyDataSetChanged();
                break;

            case -2:
            case -1:
                mClassRecordAdapter.loadMoreFail();
                int buz = liveData.getBuz();
                switch (buz)
                {
                    case 10:
                        break;

                    // 加载更多失败时回退页码
                    case 11:
                        // Stepping back keeps pages aligned: if page 3 fails, mPageNum returns to
                        // 2 and the next load-more asks for 3 again.
                        mPageNum--;
                        break;
                }
                break;
        }

        // Whatever the outcome, the refresh spinner stops and the empty-content hint follows the
        // current list size.
        if (mSwipeRefreshLayout.isRefreshing())  mSwipeRefreshLayout.setRefreshing(false);

        if (mClassRecordEntityList.size() == 0) showContentNullHint();
        else hideContentNullHint();
    }

    /**
     * Always tagged 10, so the result is handled as a refresh whatever page is passed.
     */
    private void refresh(int pageNum)
    {
        mClassRecordViewModel.getClassRecord(App.getCurrentUser().getToken(), getIntent().getStringExtra("coursealias"), pageNum, PAGE_SIZE, 10);
    }

    @Override
    public void onLoadMoreRequested()
    {
        // The page is raised before the request, and onChanged lowers it again if the request
        // fails.
        mPageNum++;
        mClassRecordViewModel.getClassRecord(App.getCurrentUser().getToken(), getIntent().getStringExtra("coursealias"), mPageNum, PAGE_SIZE, 11);
    }
}
