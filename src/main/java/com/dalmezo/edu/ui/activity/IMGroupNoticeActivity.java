/*
 * Shows a group's announcement from an IMGroupInfoEntity passed in the launching intent. The
 * notice text and time are set directly. The group manager's avatar and name come from the local
 * LitePal user table. When no local row exists for the manager id, and the id does not match the
 * 11-digit pattern below, the teacher profile is fetched from the server, saved locally, pushed to
 * the IM profile cache and then shown. onCreate binds the views before initData runs, because
 * initData writes into them.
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
import com.dalmezo.edu.entity.IMGroupInfoEntity;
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
 * 群公告
 */
public class IMGroupNoticeActivity extends BaseActivity {

    private ImageView mImgnaIvIcon;
    private TextView mImgnaTvName;
    private TextView mImgnaTvTime;
    private TextView mImgnaTvNotice;

    /** 群信息实体类 */
    private IMGroupInfoEntity mIMGroupInfoEntity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleView(R.id.rl_act_back, R.id.tv_title_text, "群公告");

        mImgnaIvIcon = findViewById(R.id.imgna_iv_icon);
        mImgnaTvName = findViewById(R.id.imgna_tv_name);
        mImgnaTvTime = findViewById(R.id.imgna_tv_time);
        mImgnaTvNotice = findViewById(R.id.imgna_tv_notice);

        // Must run after the findViewById calls above, because it sets text and images on those
        // views.
        initData();
    }

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_group_notice, BaseConfig.StatusBarTextMode.black, R.id.v_status_bar);
    }

    private void initData() {
        // The launching intent must carry this extra, since the getters on the next lines are
        // called on it without a null check.
        mIMGroupInfoEntity = getIntent().getParcelableExtra("group");
        mImgnaTvTime.setText(mIMGroupInfoEntity.getGroupnoticetime());
        mImgnaTvNotice.setText(mIMGroupInfoEntity.getGroupnotice());
        String groupmanagerid = mIMGroupInfoEntity.getGroupmanagerid();
        // With no manager id, only the notice and time are filled, and the avatar and name views
        // keep their layout state.
        if (!TextUtils.isEmpty(groupmanagerid)) {
            IMUserInfoEntity imUserInfoEntity = DataSupport.where("cid = ?", mIMGroupInfoEntity.getGroupmanagerid()).findFirst(IMUserInfoEntity.class);
            if (null != imUserInfoEntity) {
                ImageLoader.loadRoundIcon(this, imUserInfoEntity.getImgurl(), mImgnaIvIcon);
                String fullname = imUserInfoEntity.getFullname();
                // The English name is appended only when it is non-empty and not the literal text
                // "null". So full name "Li Ming" with English name "Tom" shows "Li Ming Tom",
                // while "null" shows just "Li Ming".
                if (!TextUtils.isEmpty(imUserInfoEntity.getEnglishname()) && !"null".equals(imUserInfoEntity.getEnglishname())) {
                    fullname = imUserInfoEntity.getFullname() + " " + imUserInfoEntity.getEnglishname();
                }
                mImgnaTvName.setText(fullname);
            } else {
                // The server is asked only for ids that do not match 1 followed by ten more
                // digits. For example "12345678901" matches and leaves the header without a name,
                // while "T1024" triggers the request.
                if (!mIMGroupInfoEntity.getGroupmanagerid().matches("^1[0-9][0-9]\\d{8}$")) {
                    httpGetTeacherInfo(mIMGroupInfoEntity.getGroupmanagerid());
                }
            }
        }
    }

    /**
     * 获取教师信息
     * @param cid 教师id
     */
    private void httpGetTeacherInfo(final String cid) {
        // Sends the cid and the current user's token. Nothing is handled on failure, a non-OK
        // response or an empty data object, so the header stays without a name.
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
                                IMUserInfoEntity imUserInfoEntity = new IMUserInfoEntity();
                                imUserInfoEntity.setCid(cid);
                                imUserInfoEntity.setFullname(dataJSON.optString("fullname"));
                                imUserInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.teacher, dataJSON.optString("imgurl")));
                                imUserInfoEntity.setUsername(dataJSON.optString("username"));
                                imUserInfoEntity.setEnglishname(dataJSON.optString("englishname"));
                                imUserInfoEntity.setPhone(dataJSON.optString("mobile"));
                                imUserInfoEntity.setSex(dataJSON.optInt("sex"));
                                imUserInfoEntity.setPosition(dataJSON.optString("positionname"));
                                imUserInfoEntity.setDepartment(dataJSON.optString("departmentname"));
                                imUserInfoEntity.setEmail(dataJSON.optString("email"));
                                imUserInfoEntity.setInstitutionname(dataJSON.optString("institutionname"));

                                // Upserts by cid, so a repeat fetch for the same teacher replaces
                                // the existing row instead of adding a second one.
                                imUserInfoEntity.saveOrUpdate("cid = ?", cid);

                                // Records this cid's refresh under the "IMUserInfoEntity" key, the
                                // same key the teacher info screen checks with isCacheOverdue.
                                CacheUtil.refreshCache("IMUserInfoEntity", cid);

                                String tempFullName = imUserInfoEntity.getFullname();
                                if (!TextUtils.isEmpty(imUserInfoEntity.getEnglishname()) && !"null".equals(imUserInfoEntity.getEnglishname())) {
                                    tempFullName = imUserInfoEntity.getFullname() + " " + imUserInfoEntity.getEnglishname();
                                }
                                // The IM profile cache receives the combined name, while the
                                // screen below shows only the full name. The stored image url is
                                // passed through getIcon2String a second time here.
                                IMApp.getInstance().refreshTIMUserProfileCache(
                                        new TIMUserInfo(imUserInfoEntity.getCid(), tempFullName,
                                                IconUtil.getIcon2String(IconUtil.IconType.teacher, imUserInfoEntity.getImgurl())));

                                // Unlike the local-row path above, this call also passes the
                                // teacher placeholder resource.
                                ImageLoader.loadRoundIcon(IMGroupNoticeActivity.this, imUserInfoEntity.getImgurl(), mImgnaIvIcon, R.mipmap.ic_clong_tch_def);
                                mImgnaTvName.setText(imUserInfoEntity.getFullname());
                            }
                        }
                    }
                });
    }
}
