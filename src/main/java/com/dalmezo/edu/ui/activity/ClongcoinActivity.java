/*
 * Lists the user's 希朗币 bill entries page by page, with pull-to-refresh and load-more. onRefresh
 * and onLoadMoreRequested ask ClongcoinViewModel for 15 entries, tagging a refresh with buz 10 and
 * a load-more with 11, and onChanged receives the result through LiveData. There the ItemList
 * array is parsed with Gson, mEntityList (shared with the adapter) is reset or extended, and the
 * load-more footer and empty hint are updated. mPageNum holds the last page requested and is
 * rolled back when a load-more fails.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.http.ParameterizedTypeImpl;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.ClongcoinBillEntity;
import com.dalmezo.edu.ui.adapter.ClongcoinAdapter;
import com.dalmezo.edu.viewmodel.ClongcoinViewModel;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 明细
 */
public class ClongcoinActivity extends BaseActivity implements Observer<BaseLiveData>, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ClongcoinViewModel mViewModel;
    private List<ClongcoinBillEntity> mEntityList;
    private ClongcoinAdapter mAdapter;

    /**
     * Last page requested; raised before each load-more and lowered again if that load fails.
     */
    private int mPageNum;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_clong_coin,
                BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "希朗币");
        setupContentNull(R.id.layout_content_null);
        mRecyclerView = (RecyclerView) findViewById(R.id.cca_rv_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cca_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mViewModel = ViewModelProviders.of(this).get(ClongcoinViewModel.class);
        mViewModel.liveData.observe(this, this);

        mEntityList = new ArrayList<>();
        mAdapter = new ClongcoinAdapter(R.layout.item_clong_coin, mEntityList);
        mAdapter.setOnItemClickListener(this);
        // Load-more is tied to the RecyclerView and turned off while the first page does not fill
        // the screen.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.disableLoadMoreIfNotFullPage();


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mPageNum = 1;
        // setRefreshing(true) does not call the listener, so onRefresh is invoked directly to
        // fetch page 1 while the spinner shows.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        mViewModel.onCancel();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        int code = baseLiveData.getCode();
        switch (code) {
            // Codes -2 and -1 are both treated as failure, and the load-more footer switches to
            // its failed state either way.
            case -2:
            case -1: {
                mAdapter.loadMoreFail();
                int buz = baseLiveData.getBuz();
                switch (buz) {
                    case 10: {
                        //下拉刷新的时候 出错。
                        break;
                    }
                    // Undoes the increment from onLoadMoreRequested: with mPageNum at 3, the
                    // failure returns it to 2, so the next load-more asks for page 3 again.
                    case 11: {
                        //上啦加载更多的时候出错。
                        mPageNum--;
                        break;
                    }
                }
                break;
            }
            case 1: {
                ApiResponse response = (ApiResponse) baseLiveData.getData();
                JSONObject dataJSON = response.getDataJSON("data");
                JSONArray itemList = dataJSON.optJSONArray("ItemList");

                Type type = new ParameterizedTypeImpl(ClongcoinBillEntity.class);
                // The parameterised type makes Gson build ClongcoinBillEntity elements rather than
                // generic maps from the ItemList JSON text.
                List<ClongcoinBillEntity> datas = new Gson().fromJson(itemList.toString(), type);

                int buz = baseLiveData.getBuz();
                switch (buz) {
                    case 10: {
                        // A refresh replaces everything: the list is emptied and the counter
                        // returns to 1 before the new items are appended below.
                        mEntityList.clear();
                        mPageNum = 1;
                        // Fewer than 15 items means there is no further page, so 9 items end
                        // loading, while a full 15 keeps load-more available.
                        if (datas.size() < 15) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.setNewData(mEntityList);
                        }
                        break;
                    }
                    case 11: {
                        if (datas.size() < 15) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        break;
                    }
                }

                // Both buz branches reach this point, so refreshed and appended items go into the
                // same list the adapter holds.
                mEntityList.addAll(datas);
                mAdapter.notifyDataSetChanged();
                break;
            }
            case -999: {
                break;
            }
        }

        // Runs for every code, including -999, so the spinner is cleared after any response.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // The empty hint reflects the list after this update, so a failed refresh on an empty list
        // still shows it.
        if (mEntityList.size() == 0) {
            showContentNullHint();
        } else {
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        // Always page 1 with buz 10; mPageNum is reset when the response arrives, not here.
        mViewModel.getClongCoin(App.getCurrentUser().getToken(), 15, 1, 10);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request so the view model receives the next page number;
        // onChanged rolls it back on failure.
        mPageNum++;
        mViewModel.getClongCoin(App.getCurrentUser().getToken(), 15, mPageNum, 11);
    }
}
