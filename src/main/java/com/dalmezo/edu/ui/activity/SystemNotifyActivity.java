/*
 * Shows the system notification screen and, when it opens, resets the unread count for
 * notification type 3 of the current user to zero. It then posts a refresh event carrying the same
 * type so that subscribers showing message counts can update.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.event.PushMsgRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 系统通知
 * </pre>
 */
public class SystemNotifyActivity extends BaseActivity {

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_sys_notify, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "系统通知");

        refreshPushNotify();
    }

    /**
     * The type value 3 is used in the entity, in the where clause and in the event, and all three
     * must match. Otherwise the reset record and the refreshed count would refer to different
     * types.
     */
    private void refreshPushNotify() {
        PushInfoEntity entity = new PushInfoEntity();
        entity.setType(3);
        entity.setCount(0);
        entity.setUserid(String.valueOf(App.getCurrentUser().getId()));
        // The where clause matches on type and user id together, so each user keeps one record per
        // type.
        entity.saveOrUpdate("type = ? and userid = ?", String.valueOf(3), String.valueOf(App.getCurrentUser().getId()));

        EventBus.getDefault().post(new PushMsgRefreshEvent(3)); // 刷新消息栏
    }
}
