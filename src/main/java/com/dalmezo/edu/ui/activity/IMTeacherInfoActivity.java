/*
 * Shows a teacher's profile for the cid in the "id" extra. It first uses the local LitePal row if
 * there is one, then fetches from the server when CacheUtil reports that cid as overdue. A
 * successful fetch replaces mImUserInfoEntity, upserts it, refreshes the cache time and the IM
 * profile cache, and redraws through updateUI. So the screen can render twice: once from local
 * data and once from fetched data. updateUI reads only mImUserInfoEntity, and both paths set it
 * before calling updateUI.
 */
package com.dalmezo.edu.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 教师信息
 */
public class IMTeacherInfoActivity extends BaseActivity {

    private ImageView mImtiaIvIcon;
    private TextView mImtiaTvName;
    private TextView mImtiaTvInfo;
    private TextView mImtiaTvDetailName;
    private TextView mImtiaTvDetailPhone;
    private TextView mImtiaTvDetailDepartment;
    private TextView mImtiaTvDetailPosition;
    private TextView mImtiaTvDetailEmail;

    /**
     * Null until a local row is found or a fetch succeeds; updateUI must not be called before
     * then.
     */
    IMUserInfoEntity mImUserInfoEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "教师信息");

        mImtiaIvIcon = findViewById(R.id.imtia_iv_icon);
        mImtiaTvName = findViewById(R.id.imtia_tv_name);
        mImtiaTvInfo = findViewById(R.id.imtia_tv_info);
        mImtiaTvDetailName = findViewById(R.id.imtia_tv_detail_name);
        mImtiaTvDetailPhone = findViewById(R.id.imtia_tv_detail_phone);
        mImtiaTvDetailDepartment = findViewById(R.id.imtia_tv_detail_department);
        mImtiaTvDetailPosition = findViewById(R.id.imtia_tv_detail_position);
        mImtiaTvDetailEmail = findViewById(R.id.imtia_tv_detail_email);

        // Runs after all the views are bound, because it may call updateUI right away.
        init();
    }

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_teacher_info, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    private void init() {
        String cid = getIntent().getStringExtra("id");
        // Without an id, nothing is loaded or requested and the views keep their layout defaults.
        if(TextUtils.isEmpty(cid)) {
            return;
        }
        IMUserInfoEntity imUserInfoEntity = DataSupport.where("cid = ?", cid).findFirst(IMUserInfoEntity.class);
        if (imUserInfoEntity != null) {
            mImUserInfoEntity = imUserInfoEntity;
            updateUI();
        }
        // This check runs whether or not a local row was found. When no row exists and
        // isCacheOverdue returns false, the screen stays empty.
        if (CacheUtil.isCacheOverdue("IMUserInfoEntity", cid)) {
            httpGetTeacherInfo(cid);
        }
    }

    /**
     * Sends the cid and the current user's token. Failures, non-OK responses and empty data are
     * ignored, leaving whatever the local row showed.
     */
    private void httpGetTeacherInfo(final String cid) {
        OkGo.<String>get("http://api.example/MessageRemind/GetTeacherInfo")
                .params("id", cid)
                .params("token", App.getCurrentUser().getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ApiResponse apiResponse = new ApiResponse(response.body());
                        if (apiResponse.isResponseOK()) {
                            JSONObject dataJSON = apiResponse.getDataJSON("data");
                            if (dataJSON != null && dataJSON.length() != 0) {
                                // A fresh entity replaces the local one, so a key missing from the
                                // response yields optString's empty text, or 0 for sex, rather
                                // than the old value.
                                mImUserInfoEntity = new IMUserInfoEntity();
                                mImUserInfoEntity.setCid(cid);
                                mImUserInfoEntity.setFullname(dataJSON.optString("fullname"));
                                mImUserInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.teacher, dataJSON.optString("imgurl")));
                                mImUserInfoEntity.setUsername(dataJSON.optString("username"));
                                mImUserInfoEntity.setEnglishname(dataJSON.optString("englishname"));
                                mImUserInfoEntity.setPhone(dataJSON.optString("mobile"));
                                mImUserInfoEntity.setSex(dataJSON.optInt("sex"));
                                mImUserInfoEntity.setPosition(dataJSON.optString("positionname"));
                                mImUserInfoEntity.setDepartment(dataJSON.optString("departmentname"));
                                mImUserInfoEntity.setEmail(dataJSON.optString("email"));
                                mImUserInfoEntity.setInstitutionname(dataJSON.optString("institutionname"));

                                // The upsert by cid updates the existing row in place instead of
                                // adding a second one.
                                mImUserInfoEntity.saveOrUpdate("cid = ?", cid);

                                // Refreshes the cache time for this cid under the same
                                // "IMUserInfoEntity" key that init checks with isCacheOverdue.
                                CacheUtil.refreshCache("IMUserInfoEntity", cid);

                                String tempFullName = mImUserInfoEntity.getFullname();
                                if (!TextUtils.isEmpty(mImUserInfoEntity.getEnglishname()) && !"null".equals(mImUserInfoEntity.getEnglishname())) {
                                    tempFullName = mImUserInfoEntity.getFullname() + " " + mImUserInfoEntity.getEnglishname();
                                }
                                // The IM cache gets the combined name, plus the stored image url
                                // run through getIcon2String once more.
                                IMApp.getInstance().refreshTIMUserProfileCache(
                                        new TIMUserInfo(mImUserInfoEntity.getCid(), tempFullName,
                                                IconUtil.getIcon2String(IconUtil.IconType.teacher, mImUserInfoEntity.getImgurl())));

                                updateUI();
                            }
                        }
                    }
                });
    }

    private void updateUI() {
        // Passes the teacher placeholder resource along with the url.
        ImageLoader.loadRoundIcon(this, mImUserInfoEntity.getImgurl(), mImtiaIvIcon, R.mipmap.ic_clong_tch_def);

        // The header name gets the English name appended unless it is empty or the literal "null";
        // the detail name row below always shows the full name alone.
        if (!TextUtils.isEmpty(mImUserInfoEntity.getEnglishname()) && !"null".equals(mImUserInfoEntity.getEnglishname())) {
            mImtiaTvName.setText(mImUserInfoEntity.getFullname() + " " + mImUserInfoEntity.getEnglishname());
        } else {
            mImtiaTvName.setText(mImUserInfoEntity.getFullname());
        }
        mImtiaTvInfo.setText(mImUserInfoEntity.getInstitutionname());
        mImtiaTvDetailName.setText(mImUserInfoEntity.getFullname());
        mImtiaTvDetailPhone.setText(mImUserInfoEntity.getPhone());
        mImtiaTvDetailDepartment.setText(mImUserInfoEntity.getDepartment());
        mImtiaTvDetailEmail.setText(mImUserInfoEntity.getEmail());
        mImtiaTvDetailPosition.setText(mImUserInfoEntity.getPosition());
    }
}
