/*
 * Shows the user's collected picture books in pages of 15, with the total collection count in the
 * title, and removes a book through a context menu registered on the list. Every reply arrives in
 * onChanged as BaseLiveData tagged with a business code. Code 0 is a refresh, 1 is a load-more,
 * and 2 is handled as the reply to a removal. List replies carry an ApiResponse: its "rowcount"
 * sets the title count and its "data" holds the page. A successful removal drops the row at
 * mItemSelect and lowers the count locally, with no reload. onContextItemSelected must set
 * mItemSelect before the removal reply arrives.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.ui.BaseLiveData;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.ui.adapter.PbMyCollectionAdapter;
import com.dalmezo.edu.viewmodel.PbMyCollectionViewModel;
import com.dalmezo.edu.widget.RecyclerViewImplContextMenu;

import java.util.ArrayList;
import java.util.List;

public class PbMyCollectionActivity extends BaseActivity implements Observer<BaseLiveData>,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener,BaseQuickAdapter.OnItemLongClickListener{
    RecyclerViewImplContextMenu mRecyclerView;
    List<PictbookInfoEntity> mPictbookInfoEntityList;
    PbMyCollectionAdapter mPbMyCollectionAdapter;
    /**
     * mAllCollectSize is the total shown in the title. mItemSelect is the position picked for
     * removal, or -1 when there is none. mPageNum is the last page requested.
     */
    private int mAllCollectSize,mItemSelect=-1,mPageNum;

    private PbMyCollectionViewModel mPbMyCollectionViewModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_pb_my_collection, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text,"我的收藏");
        setupContentNull(R.id.layout_content_null);
        mRecyclerView = findViewById(R.id.pbmca_rv_list);
        mSwipeRefreshLayout = findViewById(R.id.pbmca_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mPbMyCollectionViewModel = ViewModelProviders.of(this).get(PbMyCollectionViewModel.class);
        mPbMyCollectionViewModel.liveData.observe(this, this);

        mPictbookInfoEntityList = new ArrayList<>();
        mPbMyCollectionAdapter = new PbMyCollectionAdapter(R.layout.item_pb_my_collection,mPictbookInfoEntityList);
        mPbMyCollectionAdapter.setOnItemClickListener(this);
        mPbMyCollectionAdapter.setOnItemLongClickListener(this);
        mPbMyCollectionAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mPbMyCollectionAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mPbMyCollectionAdapter);
        // onContextItemSelected casts the menu info it receives to AdapterContextMenuInfo to find
        // the chosen position.
        registerForContextMenu(mRecyclerView);
        mPageNum = 1;

        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        mPbMyCollectionViewModel.onCancel();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable BaseLiveData baseLiveData) {
        switch (baseLiveData.getCode()){
            case 1:
                int rowcount=0;
                // Cast for every success reply, although only list replies read it.
                ApiResponse resp = (ApiResponse) baseLiveData.getData();
                if(baseLiveData.getBuz()==2){
                    // The stored position is checked against the current size, so a -1 or
                    // out-of-range index removes nothing.
                    if(mItemSelect>=0 && mItemSelect<mPictbookInfoEntityList.size()){
                        mPictbookInfoEntityList.remove(mItemSelect);
                        mPbMyCollectionAdapter.notifyDataSetChanged();
                        // The count never goes below 0; for example, a title showing 我的收藏(12)
                        // becomes 我的收藏(11).
                        if(mAllCollectSize>0) {
                            mAllCollectSize = mAllCollectSize-1;
                            setupTitleView(R.id.tv_title_text,"我的收藏("+mAllCollectSize+")");
                        }
                    }
                    break;
                }else{
                    try{
                        // A missing or non-numeric rowcount falls back to 0, so the title shows
                        // (0) even when rows are present.
                        rowcount = Integer.parseInt(resp.getDataString("rowcount"));
                    }catch(Exception e){
                        rowcount = 0;
                    }
                    mAllCollectSize = rowcount;
                    setupTitleView(R.id.tv_title_text,"我的收藏("+mAllCollectSize+")");

                    List<PictbookInfoEntity> thisPageList = resp.getDataTEntityList("data", PictbookInfoEntity.class);
                    switch (baseLiveData.getBuz()){
                        case 0:
                            mPictbookInfoEntityList.clear();
                            mPageNum = 1;
                            // Fewer than 15 rows ends load-more; for example, 3 collected books
                            // give one page and no further requests.
                            if(thisPageList.size()<15){
                                mPbMyCollectionAdapter.loadMoreEnd();
                            }else{
                                mPbMyCollectionAdapter.setNewData(mPictbookInfoEntityList);
                            }
                            break;
                        case 1:
                            if(thisPageList.size()<15){
                                mPbMyCollectionAdapter.loadMoreEnd();
                            }else{
                                mPbMyCollectionAdapter.loadMoreComplete();
                            }
                            break;
                    }
                    // Appends for code 0 and code 1 alike. After a refresh the list was just
                    // cleared, so this replaces its contents.
                    mPictbookInfoEntityList.addAll(thisPageList);
                    mPbMyCollectionAdapter.notifyDataSetChanged();
                    break;
                }
            case -999:
                break;
            case -2:
            case -1:
                // A failed removal clears the selection and shows the server message as a toast,
                // skipping the load-more failure handling below.
                if(baseLiveData.getBuz()==2){
                    mItemSelect = -1;
                    ToastUtil.toast(this,baseLiveData.getMsg());
                    break;
                }
                // For failed list requests, only load-more (code 1) rolls mPageNum back, so a
                // retry asks for the same page.
                mPbMyCollectionAdapter.loadMoreFail();
                switch (baseLiveData.getBuz()){
                    case 0:
                        break;
                    case 1:
                        mPageNum = mPageNum - 1;
                        break;
                }
                break;
        }
        if(mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
        // Evaluated after every reply, so removing the last row also brings up the empty hint.
        if(mPictbookInfoEntityList.size()==0){
            showContentNullHint();
        }else{
            hideContentNullHint();
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1 with code 0. mPageNum is reset only when this reply succeeds.
        mPbMyCollectionViewModel.getMyCollectionList(App.getCurrentUser().getToken(),15,1,0);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request is sent; a failed reply with code 1 decrements it again.
        mPageNum = mPageNum + 1;
        mPbMyCollectionViewModel.getMyCollectionList(App.getCurrentUser().getToken(),15,mPageNum,1);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, PictbookInfoActivity.class);
        intent.putExtra("pictbook",mPictbookInfoEntityList.get(position));
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // This is the only menu entry, and onContextItemSelected treats every selection as this
        // removal.
        menu.add(0, 0, 0, "取消收藏");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored before the request so the code-2 reply knows which row to drop. The book id and 0
        // are passed to doCollectAction.
        mItemSelect = menuInfo.position;
        mPbMyCollectionViewModel.doCollectAction(App.getCurrentUser().getToken(),mPictbookInfoEntityList.get(menuInfo.position).getId(),0);
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Returns false and does nothing else; removal goes through the context menu instead.
        return false;
    }
}
