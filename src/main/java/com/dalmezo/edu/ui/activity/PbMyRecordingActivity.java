/*
 * Shows the signed-in user's recordings as a paged list with pull-to-refresh, load-more, praise
 * toggling and a context-menu delete. Each request goes out through the view model, and each
 * result comes back through the single onChanged callback, which branches on a buz code. The
 * activity keeps state that is shared between a request and its result: the backing list, the page
 * number, the server total and the selected row. A praise change is shown before the server
 * answers and is reverted if it fails, while a delete removes its row only after success arrives.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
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
import com.dalmezo.edu.entity.PictbookRecordEntity;
import com.dalmezo.edu.ui.adapter.PbMyRecordingAdapter;
import com.dalmezo.edu.viewmodel.PbMyRecordingViewModel;
import com.dalmezo.edu.widget.RecyclerViewImplContextMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的录音
 */
public class PbMyRecordingActivity extends BaseActivity implements Observer<BaseLiveData>,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemLongClickListener , PbMyRecordingAdapter.OnZanClickListener {

    private PbMyRecordingViewModel mPbMyRecordingViewModel;
    private PbMyRecordingAdapter mPbMyRecordingAdapter;
    private RecyclerViewImplContextMenu mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The adapter is built on this same list object, so changing it and then calling
     * notifyDataSetChanged is how every result reaches the screen.
     */
    private List<PictbookRecordEntity> mPictbookInfoEntityList;

    /**
     * This is the last page asked for. Load more raises it before sending, a failed load more
     * lowers it again, and a successful refresh resets it to 1.
     */
    private int mPageNum;
    /**
     * This holds the server's rowcount, shown in the title. It falls back to 0 when the value
     * cannot be parsed.
     */
    private int mAllRecordSize;
    /**
     * This is the row chosen in the context menu, or -1 when no row is chosen. It is read when the
     * delete result comes back.
     */
    private int mItemSelect = -1;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_pb_my_collection, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "我的录音");
        setupContentNull(R.id.layout_content_null);

        mRecyclerView = findViewById(R.id.pbmca_rv_list);
        mSwipeRefreshLayout = findViewById(R.id.pbmca_srl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mPbMyRecordingViewModel = ViewModelProviders.of(this).get(PbMyRecordingViewModel.class);
        // The activity observes its own view model, so every buz result arrives in onChanged while
        // the lifecycle is active.
        mPbMyRecordingViewModel.liveData.observe(this, this);

        mPictbookInfoEntityList = new ArrayList<>();
        mPbMyRecordingAdapter = new PbMyRecordingAdapter(R.layout.item_pb_my_recording,
                mPictbookInfoEntityList);
        mPbMyRecordingAdapter.setOnItemClickListener(this);
        mPbMyRecordingAdapter.setOnItemLongClickListener(this);
        mPbMyRecordingAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mPbMyRecordingAdapter.disableLoadMoreIfNotFullPage();
        mPbMyRecordingAdapter.setOnZanClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mPbMyRecordingAdapter);
        //注册
        registerForContextMenu(mRecyclerView);

        mPageNum = 1;
        // Calling onRefresh directly does not start the swipe spinner, so it is switched on by
        // hand. The result handler then turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Requests still in progress are cancelled before the activity is torn down.
        mPbMyRecordingViewModel.onCancel();
        super.onDestroy();
    }

    @Override
    public void onChanged(@Nullable BaseLiveData data) {
        // buz: 0 refresh, 1 load more, 2 delete record, 3 praise
        switch (data.getBuz()) {
            case 0:
            case 1:
                ApiResponse apiResponse = (ApiResponse) data.getData();
                // A code of 1 means success, and any other code is treated as a failure.
                if (data.getCode() != 1) {
                    mPbMyRecordingAdapter.loadMoreFail();
                    if (data.getBuz() == 1) {
                        // A failed load more rolls the page back so the next request asks for the
                        // same page again. A failed refresh needs no rollback because the page
                        // is reset to 1 only once a refresh succeeds.
                        mPageNum--;
                    }
                } else {
                    try {
                        // For example, a rowcount of "37" shows the title with (37). A missing or
                        // non-numeric value shows (0).
                        mAllRecordSize = Integer.parseInt(apiResponse.getDataString("rowcount"));
                    } catch (Exception e) {
                        mAllRecordSize = 0;
                    }
                    setupTitleView(R.id.tv_title_text, "我的录音" + "(" + mAllRecordSize + ")");
                    List<PictbookRecordEntity> pictbookInfoEntityList = apiResponse.getDataTEntityList("data", PictbookRecordEntity.class);
                    if (data.getBuz() == 0) {
                        mPictbookInfoEntityList.clear();
                        mPageNum = 1;
                        // Requests use a page size of 15, so fewer than 15 rows marks the last
                        // page. For example, 9 rows calls loadMoreEnd.
                        if (pictbookInfoEntityList.size() < 15) {
                            mPbMyRecordingAdapter.loadMoreEnd();
                        } else {
                            mPbMyRecordingAdapter.setNewData(mPictbookInfoEntityList);
                        }
                    } else if (data.getBuz() == 1) {
                        if (pictbookInfoEntityList.size() < 15) {
                            mPbMyRecordingAdapter.loadMoreEnd();
                        } else {
                            mPbMyRecordingAdapter.loadMoreComplete();
                        }
                    }
                    // New rows are added after the clear on a refresh, or after the existing rows
                    // on a load more.
                    mPictbookInfoEntityList.addAll(pictbookInfoEntityList);
                    mPbMyRecordingAdapter.notifyDataSetChanged();
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The empty hint is checked after both success and failure, so a failed first
                // refresh on an empty list still shows it.
                if (mPictbookInfoEntityList.size() == 0) {
                    showContentNullHint();
                } else {
                    hideContentNullHint();
                }
                break;
            case 2:
                if (data.getCode() == 1) {
                    // The stored index is range-checked because the list can change between the
                    // menu choice and the result, for example after a refresh.
                    if (mItemSelect >= 0 && mItemSelect < mPictbookInfoEntityList.size()) {
                        mPictbookInfoEntityList.remove(mItemSelect);
                        mPbMyRecordingAdapter.notifyDataSetChanged();
                        // The total is only lowered while it is above 0, so the title never shows
                        // a negative count.
                        if (mAllRecordSize > 0) {
                            mAllRecordSize--;
                            setupTitleView(R.id.tv_title_text, "我的录音" + "(" + mAllRecordSize + ")");
                        }
                    }
                } else {
                    mItemSelect = -1;
                    ToastUtil.toast(this, data.getMsg());
                }
                break;
            case 3:
                if (data.getCode() != 1) {
                    // The tag carries the position that onZanClick passed to doZanAction, and it
                    // is parsed back into a list index.
                    int position = Integer.parseInt(data.getTag());
                    // This reverts the optimistic toggle. For example, unpraised with count 4
                    // becomes praised with 5 on click, then goes back to unpraised with 4 on
                    // failure. The toast is chosen from the reverted state: a row that is praised
                    // again means the cancel failed.
                    mPictbookInfoEntityList.get(position).setIspraise(!mPictbookInfoEntityList.get(position).isIspraise());
                    mPictbookInfoEntityList.get(position).setPraisecount(mPictbookInfoEntityList.get(position).isIspraise() ?
                            (mPictbookInfoEntityList.get(position).getPraisecount() + 1) :
                            (mPictbookInfoEntityList.get(position).getPraisecount() - 1));
                    mPbMyRecordingAdapter.notifyDataSetChanged();
                    ToastUtil.toast(this, mPictbookInfoEntityList.get(position).isIspraise() ? "取消点赞失败" : "点赞失败");
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // This always asks for page 1 with buz 0 and leaves mPageNum alone until the success
        // result resets it.
        mPbMyRecordingViewModel.getMyRecordList(App.getCurrentUser().getToken(), 15, 1, 0);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, for example from 2 to 3. A failed result lowers
        // it so the same page is asked for next time.
        mPageNum++;
        mPbMyRecordingViewModel.getMyRecordList(App.getCurrentUser().getToken(), 15, mPageNum, 1);
    }

    @Override
    public void onZanClick(int position) {
        // The action is chosen from the praise state before the local toggle below: 2 if already
        // praised, 1 if not.
        PictbookRecordEntity pictbookRecordEntity = mPictbookInfoEntityList.get(position);
        // action 2 cancels the praise, 1 praises
        mPbMyRecordingViewModel.doZanAction(App.getCurrentUser().getToken(),
                pictbookRecordEntity.getSoundRecordId(),
                pictbookRecordEntity.isIspraise() ? 2 : 1,
                position);
        // The change is shown at once. Case 3 in onChanged undoes it if the server reports
        // failure.
        mPictbookInfoEntityList.get(position).setIspraise(!mPictbookInfoEntityList.get(position).isIspraise());
        mPictbookInfoEntityList.get(position).setPraisecount(mPictbookInfoEntityList.get(position).isIspraise() ?
                (mPictbookInfoEntityList.get(position).getPraisecount() + 1) :
                (mPictbookInfoEntityList.get(position).getPraisecount() - 1));
        mPbMyRecordingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PictbookRecordEntity pictbookRecordEntity = mPictbookInfoEntityList.get(position);
        // A non-empty score opens playback of the recording and raises its play count locally.
        // Otherwise the record screen opens with a new entity that carries only the book id and
        // name.
        if (!TextUtils.isEmpty(pictbookRecordEntity.getScore())) {
            Intent intent = new Intent(PbMyRecordingActivity.this, PictbookListenRecordActivity.class);
            intent.putExtra("pictbook", pictbookRecordEntity);
            startActivity(intent);
            mPictbookInfoEntityList.get(position).setVolumecount(mPictbookInfoEntityList.get(position).getVolumecount() + 1);
            mPbMyRecordingAdapter.notifyDataSetChanged();
        } else {
            PictbookInfoEntity entity = new PictbookInfoEntity();
            entity.setId(pictbookRecordEntity.getPictureBookId());
            entity.setName(pictbookRecordEntity.getName());
            Intent intent = new Intent(PbMyRecordingActivity.this, PictbookRecordActivity.class);
            intent.putExtra("pictbook", entity);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Returning false leaves the long press unconsumed, so the context menu registered on the
        // recycler view can open.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu holds only one item, so any selection in onContextItemSelected is handled as a
        // delete.
        menu.add(Menu.NONE,
                Menu.NONE,
                Menu.NONE,
                "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //获取adapter的上下文菜单信息
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //删除逻辑
        mItemSelect = info.position;
        // The position is stored before the request is sent, because the case 2 result identifies
        // the row only through mItemSelect.
        mPbMyRecordingViewModel.deleteMyRecord(App.getCurrentUser().getToken(), mPictbookInfoEntityList.get(info.position).getSoundRecordId());
        return super.onContextItemSelected(item);
    }
}
