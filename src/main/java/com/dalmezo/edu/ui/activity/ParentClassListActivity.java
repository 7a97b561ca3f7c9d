/*
 * Lists parent-class articles in pages of 15, with pull-to-refresh and load-more. Tapping a row
 * passes the article id to StatisticsUtil and opens the article URL in WebActivity. Requests go
 * through getVideoList with a business code: 10 for refresh and 11 for load-more. onChanged reads
 * that code back through getBuz to decide whether to replace the list or append to it. mPageNum
 * holds the last page requested and returns to 1 only when a refresh succeeds.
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
import com.dalmezo.edu.entity.ParentClassEntity;
import com.dalmezo.edu.ui.adapter.ParentClassAdapter;
import com.dalmezo.edu.util.StatisticsUtil;
import com.dalmezo.edu.viewmodel.ParentClassListViewModel;

import java.util.ArrayList;
import java.util.List;

public class ParentClassListActivity extends BaseActivity implements Observer<LiveDataProxy>,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    RecyclerView mRecyclerView;
    List<ParentClassEntity> mParentClassEntityList;
    ParentClassAdapter mParentClassAdapter;
    private int mPageNum;
    private ParentClassListViewModel mParentClassListViewModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_parent_class_list, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text,"家长课堂");
        setupContentNull(R.id.layout_content_null);
        mRecyclerView = findViewById(R.id.pcla_rv_list);
        mSwipeRefreshLayout = findViewById(R.id.pcla_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mParentClassListViewModel = ViewModelProviders.of(this).get(ParentClassListViewModel.class);
        mParentClassListViewModel.liveData.observe(this, this);

        mParentClassEntityList = new ArrayList<>();
        mParentClassAdapter = new ParentClassAdapter(R.layout.item_parent_class,mParentClassEntityList);
        mParentClassAdapter.setOnItemClickListener(this);
        mParentClassAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mParentClassAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mParentClassAdapter);
        // Page 1 is the starting point; the first successful load-more asks for page 2.
        mPageNum = 1;

        mSwipeRefreshLayout.setRefreshing(true);
        // The first load reuses onRefresh, so it carries code 10 and onChanged handles its reply
        // as a refresh.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        mParentClassListViewModel.cancleOkGo();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // Code 1 is success and -1 and -2 are failures. -999, and any code not listed, skips
        // straight to the shared tail, which stops the spinner and updates the empty hint.
        switch (liveDataProxy.getCode()){
            case 1:
                List<ParentClassEntity> thisPageList = (List<ParentClassEntity>)liveDataProxy.getDatas();
                switch (liveDataProxy.getBuz()){
                    case 10:
                        // A refresh reply clears the list and resets the page counter, so the next
                        // load-more asks for page 2.
                        mParentClassEntityList.clear();
                        mPageNum = 1;
                        // Fewer than 15 rows means this is the last page; for example, 7 articles
                        // end load-more right after the first load.
                        if(thisPageList.size()<15){
                            mParentClassAdapter.loadMoreEnd();
                        }else{
                            mParentClassAdapter.setNewData(mParentClassEntityList);
                        }
                        break;
                    case 11:
                        if(thisPageList.size()<15){
                            mParentClassAdapter.loadMoreEnd();
                        }else{
                            mParentClassAdapter.loadMoreComplete();
                        }
                        break;
                }
                // Runs for every successful reply, whatever its business code. After a refresh the
                // list was just cleared, so this replaces its contents.
                mParentClassEntityList.addAll(thisPageList);
                mParentClassAdapter.notifyDataSetChanged();
                break;
            case -999:
                break;
            case -2:
            case -1:
                // loadMoreFail runs for both codes. Only a failed load-more (11) decrements
                // mPageNum, undoing the increment so a retry asks for the same page again.
                mParentClassAdapter.loadMoreFail();
                switch (liveDataProxy.getBuz()){
                    case 10:
                        break;
                    case 11:
                        mPageNum = mPageNum - 1;
                        break;
                }
                break;
        }
        if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        if(mParentClassEntityList.size()==0){
            showContentNullHint();
        }else{
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1 with code 10 and leaves mPageNum unchanged. The counter is reset
        // in onChanged only on success, so after a failed refresh load-more continues from its
        // current page.
        mParentClassListViewModel.getVideoList(App.getCurrentUser().getToken(),15,1,10);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request is sent; a failed reply with code 11 rolls it back.
        mPageNum = mPageNum + 1;
        mParentClassListViewModel.getVideoList(App.getCurrentUser().getToken(),15,mPageNum,11);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row at position supplies both the id for the statistics call and the articleurl
        // passed as the "url" extra.
        StatisticsUtil.stParentClass(this,mParentClassEntityList.get(position).getId());
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url",mParentClassEntityList.get(position).getArticleurl());
        startActivity(intent);
    }

}
