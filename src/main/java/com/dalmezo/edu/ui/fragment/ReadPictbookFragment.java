/*
 * Deprecated grid of picture books for one level. It is a plain Fragment that does all setup and
 * the first load inside onCreateView instead of loading lazily. initData creates the view model,
 * observer, shared list and three-column adapter, then shows the spinner and sends a refresh for
 * page 1. Replies to refresh (tag 10) and load-more (tag 11) requests arrive in onChanged, which
 * updates the list, mPageNum, the spinner and the empty view. Because the first request goes out
 * during onCreateView, setPictbookLevel has to be called before the view is created. Tapping a
 * cover opens PictureBookTempActivity.
 */
package com.dalmezo.edu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.adapter.BaseQuickAdapter;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.PictbookInfoEntity;
import com.dalmezo.edu.ui.activity.PictureBookTempActivity;
import com.dalmezo.edu.ui.adapter.ReadPictBookListAdapter;
import com.dalmezo.edu.viewmodel.ReadPictBookListViewModel;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ReadPictbookFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, Observer<LiveDataProxy> {

    /**
     * Page length for every request. Fewer rows back than this ends load-more; 30 or more keeps it
     * on.
     */
    private static final int PAGE_SIZE = 30;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Toggled at the end of each reply according to whether the list is empty.
     */
    View mContentNullView;

    private ReadPictBookListAdapter mReadPictBookListAdapter;
    private ReadPictBookListViewModel mViewModel;
    /**
     * The same list object is given to the adapter and later passed to setNewData. It is mutated
     * in place and followed by notifyDataSetChanged.
     */
    private List<PictbookInfoEntity> mPictBookEntityList;
    //分页
    private int mPageNum;
    /**
     * Left null unless setPictbookLevel runs first. Since initData sends a request from
     * onCreateView, it must be set before the view is created.
     */
    private String mPictbookLevel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_read_pict_book, container, false);
        mRecyclerView = rootView.findViewById(R.id.rpblf_rv_pictbook);
        mSwipeRefreshLayout = rootView.findViewById(R.id.rpblf_srl_refresh);
        mContentNullView = rootView.findViewById(R.id.layout_content_null);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Runs after the view lookups because it uses mRecyclerView and mSwipeRefreshLayout. It
        // ends by sending the first request.
        initData();
        return rootView;
    }

    /**
     * 填充数据
     */
    private void initData() {
        mViewModel = ViewModelProviders.of(this).get(ReadPictBookListViewModel.class);
        // Observing with this fragment as owner routes every reply, for either tag, to onChanged.
        mViewModel.liveData.observe(this, this);
        //初始化RecyclerView
        mPictBookEntityList = new ArrayList<>();
        mReadPictBookListAdapter = new ReadPictBookListAdapter(R.layout.item_read_pict_book, mPictBookEntityList, getImageSize());
        mReadPictBookListAdapter.setOnItemClickListener(this);
        // Ties load-more to mRecyclerView, so onLoadMoreRequested is invoked through the adapter.
        mReadPictBookListAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mReadPictBookListAdapter.disableLoadMoreIfNotFullPage();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mReadPictBookListAdapter);
        //初始化数据
        mPageNum = 1;
        // Turned on manually because the refresh below does not come from a pull gesture;
        // onChanged turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Takes effect only for requests sent afterwards. The first request is already sent during
     * onCreateView.
     */
    public void setPictbookLevel(String pictbookLevel) {
        mPictbookLevel = pictbookLevel;
    }

    @Override
    public void onRefresh() {
        // Every refresh requests page 1; the load-more position is reset once the refresh succeeds.
        // 10: refresh
        mViewModel.getPictBookList(App.getCurrentUser().getToken(), PAGE_SIZE, 1, mPictbookLevel, 10);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the call so the request asks for the next page. A failed reply undoes
        // it in onChanged.
        mPageNum++;
        // 11: load more
        mViewModel.getPictBookList(App.getCurrentUser().getToken(), PAGE_SIZE, mPageNum, mPictbookLevel, 11);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent i = new Intent(getContext(), PictureBookTempActivity.class);
        i.putExtra("pictbook",
                mPictBookEntityList.get(position));
        startActivity(i);
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // code selects success (1), failure (-1, -2) or a no-op (-999). buz separates refresh (10)
        // from load-more (11).
        int code = liveDataProxy.getCode();
        switch (code) {
            case 1:
                List pictBookEntities = liveDataProxy.getDatas();
                int buz = liveDataProxy.getBuz();
                switch (buz) {
                    case 10:
                        //刷新
                        mPictBookEntityList.clear();
                        // Paging restarts after a successful refresh; the following load-more
                        // requests page 2.
                        mPageNum = 1;
                        // With 5 items load-more ends immediately. With 30 the list is handed back
                        // via setNewData and load-more remains enabled.
                        if (pictBookEntities.size() < PAGE_SIZE) {
                            //数据不够，禁用加载更多
                            mReadPictBookListAdapter.loadMoreEnd();
                        } else {
                            //设置新数据
                            mReadPictBookListAdapter.setNewData(mPictBookEntityList);
                        }
                        break;
                    case 11:
                        if (pictBookEntities.size() < PAGE_SIZE) {
                            //没有更多数据了
                            mReadPictBookListAdapter.loadMoreEnd();
                        } else {
                            //有更多数据
                            mReadPictBookListAdapter.loadMoreComplete();
                        }
                        break;
                }
                // Shared by both tags: a refresh fills the freshly cleared list, and a load-more
                // appends after the existing items.
                mPictBookEntityList.addAll(pictBookEntities);
                mReadPictBookListAdapter.notifyDataSetChanged();
                break;
            case -999:
                break;
            case -2:
            case -1:
                // Called whichever request failed, refresh or load-more.
                mReadPictBookListAdapter.loadMoreFail();
                int buz2 = liveDataProxy.getBuz();
                switch (buz2) {
                    case 10:
                        break;
                    case 11:
                        // From page 1 a load-more moves to 2. Failure returns mPageNum to 1, so a
                        // retry requests page 2 again rather than skipping it.
                        mPageNum -= 1;//加载更多失败，则不+1
                        break;
                }
        }
        // Executed for success, failure and -999 alike, so the spinner always stops once a reply
        // arrives.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // If the first refresh fails or returns nothing, the list stays empty and the empty view
        // is shown.
        if (mPictBookEntityList.size() == 0) {
            mContentNullView.setVisibility(View.VISIBLE);
        } else {
            mContentNullView.setVisibility(View.GONE);
        }
    }

    /**
     * 封面图大小
     *
     * @return [0、宽][1、高]
     */
    public int[] getImageSize() {
        int[] size = new int[2];
        // Available width is the screen width minus 54dp, divided among three columns. For
        // example, 1080 px with 162 px of spacing gives 306 px per cover.
        float recyclerViewWidth = ((float) CommUtil.getWindowPixel(getContext())[0]
                - CommUtil.dp2Px(getContext(), 54)) / 3.0f;//列数
        // Height is width times 29/25; 306 becomes 354.96 and is truncated to 354 by the int cast.
        int recyclerViewHeight = (int) (recyclerViewWidth * 29.0f / 25.0f);
        size[0] = (int) recyclerViewWidth;
        size[1] = recyclerViewHeight;
        return size;
    }
}
