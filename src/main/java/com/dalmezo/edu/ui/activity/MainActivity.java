/*
 * Hosts the four main tabs in a ViewPager and keeps the tab labels' selected state in step with
 * the shown page, whether the change comes from a tap or a swipe. At creation it logs the user
 * into IM, re-syncs the push registration id with the server when needed, and handles an intent
 * that asks to open the message tab. EventBus delivers IM unread-count changes that drive the
 * badge; registration happens in onCreate and ends in onDestroy. Results of requests the activity
 * started itself are forwarded to the last tab's fragment.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.JPushInfoEntity;
import com.dalmezo.edu.ui.fragment.CourseFragment;
import com.dalmezo.edu.ui.fragment.Message2Fragment;
import com.dalmezo.edu.ui.fragment.TaskFragment;
import com.dalmezo.edu.ui.fragment.WodeFragment;
import com.dalmezo.tim.app.IMApp;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.ilivesdk.ILiveCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import cn.jpush.android.api.JPushInterface;

/**
 * 主界面：课程、作业、消息、我的 四个标签页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These indexes are positions in mFragments, mTabViews and the ViewPager alike, so the three
     * must keep the same order.
     */
    private static final int TAB_COURSE = 0;
    private static final int TAB_TASK = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_WODE = 3;

    private ViewPager mViewPager;
    private TextView[] mTabViews;
    private TextView mMsgCount;
    private Fragment[] mFragments;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_main, BaseConfig.StatusBarTextMode.black);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mFragments = new Fragment[]{new CourseFragment(), new TaskFragment(), new Message2Fragment(), new WodeFragment()};
        mTabViews = new TextView[]{findViewById(R.id.ma_tv_tab_course), findViewById(R.id.ma_tv_tab_task),
                findViewById(R.id.ma_tv_tab_message), findViewById(R.id.ma_tv_tab_wode)};
        mMsgCount = findViewById(R.id.ma_tv_msg_count);
        for (TextView tab : mTabViews) {
            tab.setOnClickListener(this);
        }

        mViewPager = findViewById(R.id.ma_vp_content);
        // 四个标签页一直保留，避免重建后数据丢失
        mViewPager.setOffscreenPageLimit(mFragments.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }
        });
        // Swipes reach selectTab through onPageSelected. Taps call selectTab directly, which then
        // moves the pager, and that fires this listener once more.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager already starts at 0, so this call only marks the course label selected.
        selectTab(TAB_COURSE);

        imLogin();
        openPush();
        // Runs after the adapter is set, so handleAction's setCurrentItem can switch to the
        // message tab.
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls see the newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 登录IM，成功后通知消息页刷新会话
     */
    private void imLogin() {
        // IM login is skipped when no user is logged in or when phone1 is empty; phone1 is passed
        // as the IM identifier and chattoken as its credential.
        if (!App.isUserLogin() || TextUtils.isEmpty(App.getCurrentUser().getPhone1())) {
            return;
        }
        IMApp.getInstance().txSDKLogin(App.getCurrentUser().getPhone1(), App.getCurrentUser().getChattoken(), new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                EventBus.getDefault().post(new SystemMsgEvent(SystemMsgEvent.MSG_TIM_LOGIIN_SUCCESS));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        });
    }

    /**
     * 登录页停止了推送：消息通知开启时，把本机注册id同步给当前用户后恢复推送(同设置页)
     */
    private void openPush() {
        if (!App.isUserLogin() || !App.getAppConfigEntity().isOpenMsgNotify()) {
            return;
        }
        String token = App.getCurrentUser().getToken();
        // Looks up the stored sync record for the current token through LitePal; null means this
        // token was never synced.
        JPushInfoEntity synced = DataSupport.where("token = ?", token).findFirst(JPushInfoEntity.class);
        String registrationId = JPushInterface.getRegistrationID(this);
        // Returns early when this token is already synced and push is running, or when JPush has
        // no registration id yet. For example, a synced record with push stopped still sends the
        // request, so push gets resumed.
        if ((synced != null && synced.isSync() && !JPushInterface.isPushStopped(this)) || TextUtils.isEmpty(registrationId)) {
            return;
        }
        OkGo.<String>post("http://webapi.school-app.example/StudentsAccount/SynRegistrationId")
                .params("registrationId", registrationId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Push resumes only on a successful API response. The table is cleared
                        // before saving, so at most one record is stored, the one for the current
                        // token.
                        if (new ApiResponse(response.body()).isResponseOK()) {
                            JPushInterface.resumePush(getApplicationContext());
                            DataSupport.deleteAll(JPushInfoEntity.class);
                            JPushInfoEntity entity = new JPushInfoEntity();
                            entity.setRegistrationId(registrationId);
                            entity.setSync(true);
                            entity.setToken(token);
                            entity.save();
                        }
                    }
                });
    }

    /**
     * 从IM通知或推送通知打开：切到消息页，推送则打开对应的通知列表
     */
    private void handleAction(Intent intent) {
        String actionType = intent.getStringExtra("action_type");
        // Acts only when action is 1 and action_type is present; a normal launch without these
        // extras does nothing.
        if (intent.getIntExtra("action", 0) != 1 || actionType == null) {
            return;
        }
        // IM and push launches both switch to the message tab without animation; only "jpush" also
        // opens a list.
        mViewPager.setCurrentItem(TAB_MESSAGE, false);
        if ("jpush".equals(actionType)) {
            // action_id 1 to 4 opens course, assignment, system or school notices; any other id
            // just stays on the message tab.
            switch (intent.getIntExtra("action_id", 0)) {
                case 1:
                    startActivity(new Intent(this, CourseNotifyActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(this, WorkNotifyActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, SystemNotifyActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(this, SchoolNotifyActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setSelected(i == position);
        }
        // Skips setCurrentItem when the pager is already on this page, which is the case when the
        // call came from onPageSelected.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the clicked label's index by reference equality.
        for (int i = 0; i < mTabViews.length; i++) {
            if (mTabViews[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * IM未读消息数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SystemMsgEvent event) {
        if (event.getMsg() == SystemMsgEvent.MSG_TIM_MSG_UNREAD_COUNT_CHANGE) {
            String count = event.getMsgInfo();
            // The badge is hidden for null, empty or "0"; any other string is shown as given.
            boolean show = !TextUtils.isEmpty(count) && !"0".equals(count);
            mMsgCount.setText(count);
            mMsgCount.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由Activity发起的请求（如拍照、裁剪）交给"我的"页处理
        if ((requestCode >> 16) == 0) {
            mFragments[TAB_WODE].onActivityResult(requestCode, resultCode, data);
        }
    }
}
