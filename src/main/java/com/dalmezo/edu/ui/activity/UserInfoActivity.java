/*
 * Displays the signed-in user's profile read from App.getCurrentUser() in a set of text views. The
 * views are looked up in onCreate first, then initData fills them. Gender is mapped from a numeric
 * code, and the parent field always shows the fixed text "妈妈".
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;

/**
 * <pre>
 *     desc   : 个人信息查看页
 * </pre>
 */
public class UserInfoActivity extends BaseActivity{

    /**
     * Each view matches one field of the current user and is only set once, in initData.
     */
    private TextView mUiaTvUserName, mUiaTvUserNameEn, mUiaTvGender, mUiaTvBirthday,
        mUiaTvHomeAddress, mUiaTvSchool, mUiaTvParentId, mUiaTvPhone, mUiaTvEmail, mUiaTvWechat;


    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_user_info, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back, R.id.tv_title_text,"个人信息");

        mUiaTvUserName = findViewById(R.id.uia_tv_user_name);
        mUiaTvUserNameEn = findViewById(R.id.uia_tv_user_name_en);
        mUiaTvGender = findViewById(R.id.uia_tv_gender);
        mUiaTvBirthday = findViewById(R.id.uia_tv_birthday);
        mUiaTvHomeAddress = findViewById(R.id.uia_tv_home_address);
        mUiaTvSchool = findViewById(R.id.uia_tv_school);
        mUiaTvParentId = findViewById(R.id.uia_tv_parent_id);
        mUiaTvPhone = findViewById(R.id.uia_tv_phone);
        mUiaTvEmail = findViewById(R.id.uia_tv_email);
        mUiaTvWechat = findViewById(R.id.uia_tv_wechat);

        // This must follow the findViewById calls above, because initData writes into these
        // fields, which are null until then.
        initData();
    }

    private void initData() {
        mUiaTvUserName.setText(App.getCurrentUser().getFullname());
        mUiaTvUserNameEn.setText(App.getCurrentUser().getEnglishname());
        // Code 1 shows 男 and 2 shows 女. Any other value, such as 0, leaves the gender text empty.
        if(App.getCurrentUser().getSex() == 1){
            mUiaTvGender.setText("男");
        }
        else if(App.getCurrentUser().getSex() == 2){
            mUiaTvGender.setText("女");
        }
        else{
            mUiaTvGender.setText("");
        }
        mUiaTvBirthday.setText(App.getCurrentUser().getBirthdaystr());
        mUiaTvHomeAddress.setText(App.getCurrentUser().getAddress());
        mUiaTvSchool.setText(App.getCurrentUser().getSchool());
        // This text is fixed and does not come from the user object, so every user sees the same
        // value.
        mUiaTvParentId.setText("妈妈");
        mUiaTvPhone.setText(App.getCurrentUser().getPhone1());
        mUiaTvEmail.setText(App.getCurrentUser().getEmail());
        mUiaTvWechat.setText(App.getCurrentUser().getWechat());

    }
}
