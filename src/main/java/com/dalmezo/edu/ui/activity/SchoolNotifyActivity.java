/*
 * Shows the campus notice list for the current user, and opens a notice when it is tapped.
 * onCreate wires the views and registers this activity as the observer of the NotifyViewModel live
 * data before initData fires the one list request, so no reply can arrive unobserved. onChanged
 * then appends the results, stops the spinner and toggles the empty-content hint. On open,
 * refreshPushNotify also resets the stored unread count for this notice type and posts an event.
 * Tapping a row routes on its detail string: web page or HTML detail screen.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ToastUtil;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.LiveDataProxy;
import com.dalmezo.edu.entity.NotifyEntity;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.event.PushMsgRefreshEvent;
import com.dalmezo.edu.ui.adapter.SchoolNotityAdapter;
import com.dalmezo.edu.viewmodel.NotifyViewModel;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SchoolNotifyActivity extends BaseActivity implements Observer<LiveDataProxy>, MultiItemTypeAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotifyViewModel mNotifyViewModel;

    /**
     * Backing list shared with the adapter by reference, so onChanged only appends to it and calls
     * notifyDataSetChanged.
     */
    private List<NotifyEntity> mNotifyEntityList;
    private SchoolNotityAdapter mSchoolNotityAdapter;

    /**
     * Type key under which this screen's push counter is stored locally and announced over
     * EventBus.
     */
    private static final int MSG_SCHOOL_TYPE = 4;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_school_notify, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "校区公告");
        // Registers the view that showContentNullHint and hideContentNullHint toggle in onChanged.
        setupContentNull(R.id.layout_content_null);

        mRecyclerView = findViewById(R.id.sna_rv_content);
        mSwipeRefreshLayout = findViewById(R.id.sna_srl_refresh);

        mNotifyViewModel = ViewModelProviders.of(this).get(NotifyViewModel.class);
        // Observing before initData sends the request means its reply is delivered here, and it
        // stops with this activity's lifecycle.
        mNotifyViewModel.liveData.observe(this, this);

        // Must run after the findViewById calls, because initData uses both views.
        initData();
        refreshPushNotify();
    }

    @Override
    protected void onDestroy() {
        // Cancels the view model's pending requests before the activity is torn down.
        mNotifyViewModel.cancleOkGo();
        super.onDestroy();
    }

    /*
     * 刷新推送到本地 消息数据
     */
    private void refreshPushNotify() {
        PushInfoEntity pushInfoEntity = new PushInfoEntity();
        pushInfoEntity.setType(MSG_SCHOOL_TYPE);
        pushInfoEntity.setCount(0);
        pushInfoEntity.setUserid(String.valueOf(App.getCurrentUser().getId()));

        // LitePal saveOrUpdate updates the rows matching this type and user id with count 0, or
        // inserts this record if none match, so there is one counter per type and user.
        pushInfoEntity.saveOrUpdate("type = ? and userid = ?", String.valueOf(MSG_SCHOOL_TYPE), String.valueOf(App.getCurrentUser().getId()));

        // Tells EventBus subscribers that the counter for type 4 changed, so they can re-read it.
        EventBus.getDefault().post(new PushMsgRefreshEvent(MSG_SCHOOL_TYPE));
    }

    private void initData() {
        mNotifyEntityList = new ArrayList<>();
        mSchoolNotityAdapter = new SchoolNotityAdapter(this, R.layout.item_school_notify, mNotifyEntityList);
        mSchoolNotityAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSchoolNotityAdapter);

        // Pull-to-refresh is disabled; the layout is used only as a loading spinner for the single
        // request below.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);
        mNotifyViewModel.getNotifyList(10, App.getCurrentUser().getToken(), 4, 100, 1);
    }

    /*
     * 处理请求返回后数据
     */
    @Override
    public void onChanged(@Nullable LiveDataProxy liveDataProxy) {
        switch (liveDataProxy.getCode()) {
            case 1:
                // Appends rather than replaces; only one request is sent per activity, so the list
                // starts empty.
                mNotifyEntityList.addAll(liveDataProxy.getDatas());
                mSchoolNotityAdapter.notifyDataSetChanged();
                break;
            // A -1 reply shows its message; any other code leaves the list unchanged but still
            // falls through to the spinner and empty-hint updates.
            case -1:
                ToastUtil.toast(this, liveDataProxy.getMsg());
                break;
        }

        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // Runs for every reply, so an error with no earlier data shows the empty-content hint.
        if (mNotifyEntityList.size() == 0)
            showContentNullHint();
        else
            hideContentNullHint();
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        Intent intent = new Intent();
        // A row with no detail string does nothing when tapped.
        if (TextUtils.isEmpty(mNotifyEntityList.get(position).getDetailurl()))
            return;

        // A value starting with "http" is opened as a web page; anything else goes to
        // SchoolNotifyDetailActivity, which renders it as HTML text.
        if (mNotifyEntityList.get(position).getDetailurl().startsWith("http")) {
            intent.setClass(this, WebActivity.class);
        } else {
            intent.setClass(this, SchoolNotifyDetailActivity.class);
        }
        intent.putExtra("url", mNotifyEntityList.get(position).getDetailurl());
        intent.putExtra("title", mNotifyEntityList.get(position).getTitle());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
