/*
 * Lists children's song videos in a paged grid, with pull-to-refresh and load-more. onRefresh
 * requests page 1 with business code 10, and onLoadMoreRequested requests mPageNum with code 11.
 * onChanged reads that code back from the reply to decide between replacing and appending and
 * whether more pages remain. Both paths share mPageNum, which a failed load-more rolls back so the
 * same page is requested again. Tapping a video records a statistic and opens the player with the
 * item.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.VideoEntity;
import com.dalmezo.edu.ui.adapter.StudySongAdapter;
import com.dalmezo.edu.util.StatisticsUtil;
import com.dalmezo.edu.viewmodel.StudySongListViewModel;

import java.util.ArrayList;
import java.util.List;

public class StudySongListActivity extends BaseActivity implements Observer<LiveDataProxy>, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private StudySongListViewModel mStudySongListViewModel;

    private StudySongAdapter mStudySongAdapter;
    private List<VideoEntity> mVideoEntityList;

    /**
     * Page size depends on device type, 20 on a tablet and 10 otherwise, matching the wider grid
     * there.
     */
    private int m_PAGE_SIZE;
    /**
     * Last requested page; reset to 1 by a refresh reply, raised before each load-more request and
     * lowered again if that request fails.
     */
    private int mPageNum;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_study_song_list, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "学儿歌");
        setupContentNull(R.id.layout_content_null);

        mStudySongListViewModel = ViewModelProviders.of(this).get(StudySongListViewModel.class);
        mStudySongListViewModel.liveData.observe(this, this);

        mRecyclerView = findViewById(R.id.ssla_rv_content);
        mSwipeRefreshLayout = findViewById(R.id.ssla_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mVideoEntityList = new ArrayList<>();
        mStudySongAdapter = new StudySongAdapter(R.layout.item_study_song, mVideoEntityList);
        mStudySongAdapter.setOnItemClickListener(this);
        // Binding to the RecyclerView lets the adapter call onLoadMoreRequested when the end of
        // the list is reached.
        mStudySongAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mStudySongAdapter.disableLoadMoreIfNotFullPage();

        // Four columns on a tablet and two otherwise, so a 20-item or 10-item page fills five rows
        // either way.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, CommUtil.isPad(this) ? 4 : 2));
        mRecyclerView.setAdapter(mStudySongAdapter);

        m_PAGE_SIZE = CommUtil.isPad(this) ? 20 : 10;
        mPageNum = 1;

        // The spinner is shown by hand because calling onRefresh directly does not start the
        // SwipeRefreshLayout animation.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the activity is torn down.
        mStudySongListViewModel.cancleOkGo();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        switch (liveDataProxy.getCode()) {
            case 1:
                List<VideoEntity> videoEntityList = liveDataProxy.getDatas();
                // Code 10 is what onRefresh passes and 11 what onLoadMoreRequested passes.
                switch (liveDataProxy.getBuz()) {
                    case 10:
                        mVideoEntityList.clear();
                        // A refresh always restarts paging from page 1.
                        mPageNum = 1;
                        //没有更多数据
                        if (videoEntityList.size() < m_PAGE_SIZE) {
                            // A short page marks the end of the data. For example, with page size
                            // 10, a refresh returning 7 videos ends load-more and the 7 are still
                            // added below.
                            mStudySongAdapter.loadMoreEnd();
                        } else {
                            // A full page attaches the cleared backing list; the new videos are
                            // added to it just after this switch.
                            mStudySongAdapter.setNewData(mVideoEntityList);
                        }
                        break;

                    case 11:
                        // With page size 20 on a tablet, a load-more returning 20 keeps paging
                        // open, while 19 or fewer ends it.
                        if (videoEntityList.size() < m_PAGE_SIZE) {
                            mStudySongAdapter.loadMoreEnd();
                        } else {
                            mStudySongAdapter.loadMoreComplete();
                        }
                        break;
                }
                // Both reply kinds append here; for a refresh the list was cleared above, so this
                // replaces the old contents.
                mVideoEntityList.addAll(videoEntityList);
                mStudySongAdapter.notifyDataSetChanged();
                break;

            case -1:
            case -2:
                // Codes -1 and -2 mark the load-more as failed so the adapter can offer a retry.
                mStudySongAdapter.loadMoreFail();
                // Only a failed load-more had raised mPageNum, so only that case rolls it back.
                if (liveDataProxy.getBuz() == 11)
                    mPageNum--;
                break;
        }

        // Runs for every reply, so the spinner stops after success or failure alike.
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        if (mVideoEntityList.size() == 0)
            showContentNullHint();
        else
            hideContentNullHint();
    }

    @Override
    public void onRefresh() {
        // Always requests page 1 with code 10; mPageNum is reset when the reply arrives, not here.
        mStudySongListViewModel.getSongList(App.getCurrentUser().getToken(), m_PAGE_SIZE, 1, 10);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, and onChanged lowers it again if the request
        // fails.
        mPageNum++;
        mStudySongListViewModel.getSongList(App.getCurrentUser().getToken(), m_PAGE_SIZE, mPageNum, 11);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tap is recorded with the video id before the player opens.
        StatisticsUtil.stChildSong(this, mVideoEntityList.get(position).getId());
        Intent intent = new Intent(this, JzVideoPlayActivity.class);
        // The whole VideoEntity is passed as the "res" extra for the player to read.
        intent.putExtra("res", mVideoEntityList.get(position));
        startActivity(intent);
    }
}
