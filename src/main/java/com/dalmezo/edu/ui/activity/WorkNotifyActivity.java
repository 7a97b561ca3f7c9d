/*
 * Lists homework notifications for the current user in pages of 15, loading the next page when the
 * list reaches its end. Requests go through NotifyViewModel and results come back through
 * onChanged, tagged with a buz value: 10 for the first page, 11 for later pages. mPageNum tracks
 * the last requested page and is rolled back when a load-more fails. On open, the stored homework
 * unread count is reset to zero and a refresh event is posted.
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
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.NotifyEntity;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.event.PushMsgRefreshEvent;
import com.dalmezo.edu.ui.adapter.WorkNotityAdapter;
import com.dalmezo.edu.viewmodel.NotifyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorkNotifyActivity extends BaseActivity implements Observer<LiveDataProxy>, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Homework message type, used both in the server request and in the stored push count record.
     */
    private static final int MSG_HOMEWORK_TYPE = 2;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<NotifyEntity> mNotifyEntityList;
    private WorkNotityAdapter mWorkNotityAdapter;
    private NotifyViewModel mNotifyViewModel;

    /**
     * Last page requested; starts at 1 and is incremented before each load-more request.
     */
    private int mPageNum;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_work_notify, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "作业提醒");
        setupContentNull(R.id.layout_content_null);
        mRecyclerView = findViewById(R.id.wna_rv_content);
        mSwipeRefreshLayout = findViewById(R.id.wna_srl_refresh);
        mNotifyViewModel = ViewModelProviders.of(this).get(NotifyViewModel.class);
        // Observing with this activity as owner ties delivery to its lifecycle; onChanged handles
        // the results.
        mNotifyViewModel.liveData.observe(this, this);
        initData();
        refreshPushNotify();
    }

    @Override
    protected void onDestroy() {
        mNotifyViewModel.cancleOkGo();
        super.onDestroy();
    }

    private void refreshPushNotify() {
        // Writes a homework record with count 0 for this user, the where clause on type and userid
        // choosing the row to update, then posts PushMsgRefreshEvent for the homework type on
        // EventBus.
        PushInfoEntity infoEntity = new PushInfoEntity();
        infoEntity.setType(MSG_HOMEWORK_TYPE);
        infoEntity.setCount(0);
        infoEntity.setUserid(String.valueOf(App.getCurrentUser().getId()));
        infoEntity.saveOrUpdate("type = ? and userid = ?", String.valueOf(MSG_HOMEWORK_TYPE), String.valueOf(App.getCurrentUser().getId()));

        EventBus.getDefault().post(new PushMsgRefreshEvent(MSG_HOMEWORK_TYPE));
    }

    private void initData() {
        mNotifyEntityList = new ArrayList<>();
        mWorkNotityAdapter = new WorkNotityAdapter(R.layout.item_course_notify, mNotifyEntityList);
        mWorkNotityAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mWorkNotityAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mWorkNotityAdapter);
        // Pull-to-refresh is disabled, but the spinner shows during the first load and is cleared
        // in onChanged.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mPageNum = 1;
        // buz 10: refresh
        mNotifyViewModel.getNotifyList(10, App.getCurrentUser().getToken(), MSG_HOMEWORK_TYPE, 15, mPageNum);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page advances before the request; a failure in onChanged steps it back, so if page 3
        // fails mPageNum returns to 2 and the next load-more asks for 3 again.
        mPageNum++;
        // buz 11: load more
        mNotifyViewModel.getNotifyList(11, App.getCurrentUser().getToken(), MSG_HOMEWORK_TYPE, 15, mPageNum);
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        // Codes -2 and -1 are failures and 1 is success; any other code only stops the spinner and
        // updates the empty hint.
        switch (liveDataProxy.getCode()) {
            case -2:
            case -1: {
                mWorkNotityAdapter.loadMoreFail();
                switch (liveDataProxy.getBuz()) {
                    case 11: {
                        mPageNum--;
                    }
                    break;
                }
            }
            break;

            case 1: {
                List<NotifyEntity> entityList = (List<NotifyEntity>) liveDataProxy.getDatas();
                switch (liveDataProxy.getBuz()) {
                    case 10: {
                        mNotifyEntityList.clear();
                        // A first page shorter than 15 means no further pages, so load-more ends;
                        // a full page resets the adapter onto the same list, which is filled
                        // below.
                        if (entityList.size() < 15) {
                            mWorkNotityAdapter.loadMoreEnd();
                        } else {
                            mWorkNotityAdapter.setNewData(mNotifyEntityList);
                        }
                    }
                    break;

                    case 11: {
                        // Same rule for later pages: 15 items keep load-more open, 7 end it.
                        if (entityList.size() < 15) {
                            mWorkNotityAdapter.loadMoreEnd();
                        } else {
                            mWorkNotityAdapter.loadMoreComplete();
                        }
                    }
                    break;
                }
                // Both buz values append here, after the first-page case has cleared old items.
                mNotifyEntityList.addAll(entityList);
                mWorkNotityAdapter.notifyDataSetChanged();
            }
            break;
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // The empty hint reflects the list after this result, so a failed first load leaves it
        // visible.
        if (mNotifyEntityList.size() == 0) {
            showContentNullHint();
        } else {
            hideContentNullHint();
        }
    }
}
