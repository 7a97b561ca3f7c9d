/*
 * Lists the evaluation reports for one picture book, whose id comes from the PictbookInfoEntity
 * passed in the "pictbook" extra. PictbookReportViewModel runs the request and delivers its result
 * through liveData to onChanged, which refills the list, puts the count in the title, stops the
 * refresh spinner and switches the empty-content hint. A pull-to-refresh repeats the same request,
 * and tapping a row opens PictbookReportActivity for that record.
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

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.ui.adapter.PictbookRepListAdapter;
import com.dalmezo.edu.viewmodel.PictbookReportViewModel;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PictbookRepListActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener, Observer<BaseLiveData>, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PictbookRepListAdapter mAdapter;

    /**
     * The same instance is given to the adapter's constructor, so onChanged clears and refills it
     * in place rather than replacing it.
     */
    private List<PictbookRecordEntity> mPictbookRecordEntityList;

    private PictbookReportViewModel mViewModel;
    private PictbookInfoEntity mCurrentPictbook;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_pictbook_rep_list, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back);
        setupContentNull(R.id.layout_content_null);

        mRecyclerView = findViewById(R.id.pbrla_rv_content);
        mSwipeRefreshLayout = findViewById(R.id.pbrla_srl_refresh);

        mCurrentPictbook = getIntent().getParcelableExtra("pictbook");

        mViewModel = ViewModelProviders.of(this).get(PictbookReportViewModel.class);
        mViewModel.liveData.observe(this, this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mPictbookRecordEntityList = new ArrayList<>();
        mAdapter = new PictbookRepListAdapter(this, R.layout.item_pb_my_recording, mPictbookRecordEntityList);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PictbookRepListActivity.this));
        mRecyclerView.setAdapter(mAdapter);

        // Shows the spinner for the first load, because the request here is not started by a
        // swipe; onChanged turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        mViewModel.httpGetPbReportList(App.getCurrentUser().getToken(),
                mCurrentPictbook.getId());
    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        // Only code 1 replaces the rows. With any other code, or a null parsed list, the previous
        // rows and title stay as they are, but the spinner still stops and the empty hint is
        // rechecked.
        if (baseLiveData.getCode() == 1) {
            ApiResponse resp = (ApiResponse) baseLiveData.getData();
            List<PictbookRecordEntity> list = resp.getDataTEntityList("data", PictbookRecordEntity.class);
            if (list != null) {
                // The title shows the count of the fetched list, e.g. four records give "评测报告(4)".
                setupTitleView(R.id.tv_title_text, "评测报告(" + list.size() + ")");
                mPictbookRecordEntityList.clear();
                mPictbookRecordEntityList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // Checked after every result, so a failed first load shows the empty hint, while a failed
        // refresh keeps the old rows visible.
        if (mPictbookRecordEntityList.size() == 0) {
            showContentNullHint();
        } else {
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        mViewModel.httpGetPbReportList(App.getCurrentUser().getToken(),
                mCurrentPictbook.getId());
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent(this, PictbookReportActivity.class);
        // Passes the tapped PictbookRecordEntity under the same "pictbook" key that this screen
        // reads its own book from.
        intent.putExtra("pictbook", mPictbookRecordEntityList.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unhandled, so nothing happens on a long press.
        return false;
    }
}
