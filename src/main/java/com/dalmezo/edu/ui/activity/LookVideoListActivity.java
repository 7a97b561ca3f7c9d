/*
 * Shows a paged, pull-to-refresh list of videos and opens the play page for a tapped item.
 * onRefresh and onLoadMoreRequested both ask the view model for a page of 15. The view model
 * answers through its LiveData into onChanged, which uses the returned buz value to tell a refresh
 * result from a load-more result. onChanged then updates the shared mVideoEntityList and the
 * adapter, keeps mPageNum in step, hides the refresh spinner and shows or hides the empty-content
 * hint.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.VideoEntity;
import com.dalmezo.edu.ui.adapter.LookVideoAdapter;
import com.dalmezo.edu.viewmodel.LookVideoListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 看动画列表页面
 */
public class LookVideoListActivity extends BaseActivity implements
        Observer<LiveDataProxy>,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    private LookVideoListViewModel mLookVideoListViewModel;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LookVideoAdapter mLookVideoAdapter;
    private List<VideoEntity> mVideoEntityList;

    /**
     * Last page number requested. A refresh result resets it to 1, load more increments it before
     * asking, and a failed load more steps it back.
     */
    private int mPageNum;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_look_video_list, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "看动画");
        setupContentNull(R.id.layout_content_null);

        mRecyclerView = findViewById(R.id.lvla_rv_content);

        mSwipeRefreshLayout = findViewById(R.id.lvla_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLookVideoListViewModel = ViewModelProviders.of(this).get(LookVideoListViewModel.class);
        // Observing with the activity as lifecycle owner stops onChanged calls once the activity
        // is destroyed.
        mLookVideoListViewModel.liveData.observe(this, this);

        mVideoEntityList = new ArrayList<>();
        mLookVideoAdapter = new LookVideoAdapter(R.layout.item_look_video, mVideoEntityList);
        mLookVideoAdapter.setOnItemClickListener(this);
        mLookVideoAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mLookVideoAdapter.disableLoadMoreIfNotFullPage();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLookVideoAdapter);

        mPageNum = 1;
        // Calling onRefresh directly does not show the spinner by itself, so it is turned on here,
        // and onChanged turns it off when the first result arrives.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * 取消网络请求
     */
    @Override
    protected void onDestroy() {
        // Cancels outstanding list requests before teardown, so no result is delivered to a
        // destroyed page.
        mLookVideoListViewModel.cancleOkGo();
        super.onDestroy();
    }

    /**
     * 动画列表接口返回
     * @param liveDataProxy 返回结果 (buz: 10 刷新, 11 加载更多)
     */
    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // Code 1 is success, and -1 and -2 are failures. Any other code only updates the spinner
        // and the empty hint below.
        switch (liveDataProxy.getCode()) {
            case 1:
                List datas = liveDataProxy.getDatas();

                switch (liveDataProxy.getBuz()) {
                    case 10:
                        mVideoEntityList.clear();
                        mPageNum = 1;
                        // A page shorter than the page size of 15 is the last one. For example, a
                        // refresh returning 9 items calls loadMoreEnd, so scrolling asks for no
                        // page 2.
                        if (datas.size() < 15) {
                            mLookVideoAdapter.loadMoreEnd();
                        } else {
                            mLookVideoAdapter.setNewData(mVideoEntityList);
                        }
                        break;
                    case 11:
                        // For example, page 3 returning 15 items calls loadMoreComplete, so the
                        // next scroll requests page 4, while 7 items end loading.
                        if (datas.size() < 15) {
                            mLookVideoAdapter.loadMoreEnd();
                        } else {
                            mLookVideoAdapter.loadMoreComplete();
                        }
                        break;
                }
                // Appending after the inner switch serves both cases: a refresh appends into the
                // just-cleared list, and load more appends to the end.
                mVideoEntityList.addAll(datas);
                mLookVideoAdapter.notifyDataSetChanged();
                break;

            case -2:
            case -1:
                mLookVideoAdapter.loadMoreFail();

                switch (liveDataProxy.getBuz()) {
                    case 10:
                        break;
                    case 11:
                        // Undoes the increment from onLoadMoreRequested, so a retry asks for the
                        // same page again. A failed refresh keeps the old list and page number.
                        mPageNum--;
                        break;
                }
                break;
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Runs after every result, failures included, so an empty list always shows the
        // empty-content hint.
        if (mVideoEntityList.size() == 0) {
            showContentNullHint();
        } else {
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        // Arguments are the user token, a page size of 15, page 1, and buz 10. The buz value comes
        // back in the LiveDataProxy so that onChanged treats the result as a refresh.
        mLookVideoListViewModel.getVideoList(App.getCurrentUser().getToken(), 15, 1, 10);
    }

    @Override
    public void onLoadMoreRequested() {
        mPageNum++;
        mLookVideoListViewModel.getVideoList(App.getCurrentUser().getToken(), 15, mPageNum, 11);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        Intent intent = new Intent(this, LookVideoPlayActivity.class);

        intent.putExtra("res", mVideoEntityList.get(i));
        // The play page checks only whether this extra is present, not its value, to decide
        // whether to fetch the selection list.
        intent.putExtra("selection", 1);    //标记播放页需要加载选集

        startActivity(intent);
    }
}
