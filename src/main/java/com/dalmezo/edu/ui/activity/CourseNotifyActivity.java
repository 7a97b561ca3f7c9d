/*
 * Shows the user's course reminders as a paged list and clears their unread count. onCreate
 * registers for NotifyViewModel results. initData wires the adapter and requests page 1 tagged buz
 * 10, and onLoadMoreRequested requests later pages tagged 11. onChanged then resets or extends
 * mNotifyEntityList, which the adapter shares, and updates the load-more footer and the empty
 * hint. refreshPushNotify stores a zero count for this message type and user, then posts a
 * PushMsgRefreshEvent so EventBus subscribers learn the count changed.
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
import com.dalmezo.edu.ui.adapter.CourseNotityAdapter;
import com.dalmezo.edu.viewmodel.NotifyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CourseNotifyActivity extends BaseActivity implements Observer<LiveDataProxy>, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView mRecyclerView;
    private CourseNotityAdapter mCourseNotityAdapter;
    private List<NotifyEntity> mNotifyEntityList;
    private NotifyViewModel mNotifyViewModel;
    /**
     * Last page requested; raised before each load-more and lowered again if that load fails.
     */
    private int mPageNum;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Message type of course reminders, used both as the stored record's type and in the posted
     * event.
     */
    private static final int MSG_COURSE_TYPE = 1;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_course_notify,
                BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "课程提醒");
        setupContentNull(R.id.layout_content_null);

        mRecyclerView = (RecyclerView) findViewById(R.id.cna_rv_content);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.cna_srl_refresh);

        mNotifyViewModel = ViewModelProviders.of(this).get(NotifyViewModel.class);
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
        PushInfoEntity pushInfoEntity = new PushInfoEntity();
        pushInfoEntity.setType(MSG_COURSE_TYPE);
        pushInfoEntity.setCount(0);
        pushInfoEntity.setUserid(String.valueOf(App.getCurrentUser().getId()));
        // The where clause matches on type and userid, so the count of 0 is written for this
        // user's type-1 record only.
        pushInfoEntity.saveOrUpdate("type = ? and userid = ?",
                String.valueOf(MSG_COURSE_TYPE),
                String.valueOf(App.getCurrentUser().getId()));

        EventBus.getDefault().post(new PushMsgRefreshEvent(MSG_COURSE_TYPE));
    }

    private void initData() {
        mNotifyEntityList = new ArrayList<>();
        mCourseNotityAdapter = new CourseNotityAdapter(R.layout.item_course_notify, mNotifyEntityList);
        mCourseNotityAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mCourseNotityAdapter.disableLoadMoreIfNotFullPage();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mCourseNotityAdapter);

        // Pulling is disabled, so the only page-1 request is the one sent below; the spinner just
        // covers it.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);

        mPageNum = 1;
        // Arguments are the buz tag (10 for this first load), the token, 1, a page size of 15, and
        // the page number.
        mNotifyViewModel.getNotifyList(10,
                App.getCurrentUser().getToken(),
                1,
                15,
                mPageNum);
    }

    @Override
    public void onLoadMoreRequested() {
        mPageNum++;
        mNotifyViewModel.getNotifyList(11,
                App.getCurrentUser().getToken(),
                1,
                15,
                mPageNum);
    }

    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        int code = liveDataProxy.getCode();
        switch (code) {
            case -2:
            // Codes -2 and -1 both mark the footer as failed; for a load-more the counter is
            // rolled back, so a failed page 3 leaves mPageNum at 2 and a retry asks for 3 again.
            case -1: {
                mCourseNotityAdapter.loadMoreFail();

                int buz = liveDataProxy.getBuz();
                switch (buz) {
                    case 10: {
                        //下拉刷新的时候 出错。
                        break;
                    }
                    case 11: {
                        //上啦加载更多的时候出错。
                        mPageNum--;
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Raw list from the proxy; its items are appended to mNotifyEntityList as they
                // are.
                List datas = liveDataProxy.getDatas();
                int buz = liveDataProxy.getBuz();
                switch (buz) {
                    case 10: {
                        // A first load clears the list, and mPageNum is not touched on this path.
                        mNotifyEntityList.clear();
                        // Fewer than 15 items means there is no further page, so load-more ends; a
                        // full page keeps it enabled.
                        if (datas.size() < 15) {
                            mCourseNotityAdapter.loadMoreEnd();
                        } else {
                            mCourseNotityAdapter.setNewData(mNotifyEntityList);
                        }
                        break;
                    }
                    case 11: {
                        if (datas.size() < 15) {
                            mCourseNotityAdapter.loadMoreEnd();
                        } else {
                            mCourseNotityAdapter.loadMoreComplete();
                        }
                        break;
                    }
                }

                // Both buz branches reach this point, so first-load and appended items share the
                // adapter's list.
                mNotifyEntityList.addAll(datas);
                mCourseNotityAdapter.notifyDataSetChanged();

                break;
            }
            case -999: {
                break;
            }
        }

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // The empty hint is decided after every response, so a failed first load with no items
        // shows it.
        if (mNotifyEntityList.size() == 0) {
            showContentNullHint();
        } else {
            hideContentNullHint();
        }
    }
}
