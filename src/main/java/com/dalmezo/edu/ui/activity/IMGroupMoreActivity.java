/*
 * Lists every member of a group in a five-column grid. The member list and group entity arrive as
 * Parcelable extras, and the title shows the member count. When the group has a creator id, the
 * creator is moved to the front and the others keep their passed order; otherwise the list is
 * shown unchanged. Both extras must be present, since their size and fields are read without null
 * checks.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.IMGroupInfoEntity;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.ui.adapter.IMGroupInfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组更多成员信息界面
 */
public class IMGroupMoreActivity extends BaseActivity {

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_group_more,
                BaseConfig.StatusBarTextMode.black,
                R.id.v_status_bar
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView mImgmaRvContent = (RecyclerView) findViewById(R.id.imgma_rv_content);

        List<IMUserInfoEntity> userInfoEntityList = getIntent().getParcelableArrayListExtra("contact");
        setupTitleView(R.id.rl_act_back,
                R.id.tv_title_text,
                "群成员(" + userInfoEntityList.size() + ")"
        );
        IMGroupInfoEntity groupInfo = getIntent().getParcelableExtra("group");

        List<IMUserInfoEntity> imGroupInfoEntityList = new ArrayList<>();
        if (!TextUtils.isEmpty(groupInfo.getGroupmanagerid())) {
            for (IMUserInfoEntity item : userInfoEntityList) {
                if (groupInfo.getGroupmanagerid().equals(item.getCid())) {
                    imGroupInfoEntityList.add(item);
                    break;
                }
            }
            // This loop drops every entry equal to the creator id, so a duplicated creator appears
            // only once, at the front; a creator id matching no member leaves just the others in
            // order.
            for (IMUserInfoEntity item : userInfoEntityList) {
                if (!groupInfo.getGroupmanagerid().equals(item.getCid())) {
                    imGroupInfoEntityList.add(item);
                }
            }
        } else {
            imGroupInfoEntityList.addAll(userInfoEntityList);
        }
        IMGroupInfoAdapter mIMGroupInfoAdapter = new IMGroupInfoAdapter(
                this,
                R.layout.item_im_group_info,
                imGroupInfoEntityList);
        mImgmaRvContent.setLayoutManager(new GridLayoutManager(this, 5));
        mImgmaRvContent.setAdapter(mIMGroupInfoAdapter);
    }
}
