/*
 * Shows a group's name, notice and member avatars. The first pass uses the local LitePal cache; a
 * network request then replaces it. onCreate loads the cached group row by the intent's id, binds
 * a five-column grid to a visible-member list and starts the request. On success the response
 * fills the group entity and persists it, and it builds the full member list with admins first,
 * then students. refreshData then derives the visible list from it, with the creator first and at
 * most 20 entries. Last, a background task writes every member to the database and to the IM
 * library's user profile cache.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.IMGroupInfoEntity;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.ui.adapter.IMGroupInfoAdapter;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMGroupInfo;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * IM群组信息界面
 */
public class IMGroupInfoActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mImgiaRvGrouper;
    private IMGroupInfoAdapter mIMGroupInfoAdapter;
    /**
     * Backing list of the adapter, holding only the members shown here; it is changed in place
     * because the adapter keeps this same reference.
     */
    private List<IMUserInfoEntity> mIMUserInfoEntityList;
    /**
     * Every member from the last response, admins first then students in response order; built as
     * an ArrayList, which the Parcelable cast in onClick relies on.
     */
    private List<IMUserInfoEntity> mIMUserInfoEntityListAll;
    private LinearLayout mImgiaLlMoreInfo;
    private TextView mImgiaTvGroupName;
    private IMGroupInfoEntity mIMGroupInfoEntity;
    private LinearLayout mImgiaLlGnoticeLayout;
    private TextView mImgiaTvGnoticeContent;
    private TextView mImgiaTvGnoticeNull;
    private TextView mImgiaTvClearChat;

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_group_info,
                BaseConfig.StatusBarTextMode.black,
                R.id.v_status_bar
        );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.rl_act_back);

        mImgiaRvGrouper = (RecyclerView) findViewById(R.id.imgia_rv_grouper);
        mImgiaLlMoreInfo = (LinearLayout) findViewById(R.id.imgia_ll_more_info);
        mImgiaTvGroupName = (TextView) findViewById(R.id.imgia_tv_group_name);
        mImgiaLlGnoticeLayout = (LinearLayout) findViewById(R.id.imgia_ll_gnotice_layout);
        mImgiaTvGnoticeContent = (TextView) findViewById(R.id.imgia_tv_gnotice_content);
        mImgiaTvGnoticeNull = (TextView) findViewById(R.id.imgia_tv_gnotice_null);
        mImgiaTvClearChat = (TextView) findViewById(R.id.imgia_tv_clear_chat);

        // Cached group row keyed by the intent's id, so a known group name appears before the
        // network reply arrives.
        IMGroupInfoEntity cacheGroupInfo = DataSupport.where("gId = ?",
                getIntent().getStringExtra("id")).findFirst(IMGroupInfoEntity.class);
        if (cacheGroupInfo != null) {
            mIMGroupInfoEntity = cacheGroupInfo;
            mImgiaTvGroupName.setText(mIMGroupInfoEntity.getGroupname());
        } else {
            // No cached row yet: start an entity carrying only the id, so the response can fill it
            // and saveOrUpdate can insert it.
            mIMGroupInfoEntity = new IMGroupInfoEntity();
            mIMGroupInfoEntity.setgId(getIntent().getStringExtra("id"));
        }

        mImgiaLlGnoticeLayout.setOnClickListener(this);
        mImgiaTvClearChat.setOnClickListener(this);

        mIMUserInfoEntityList = new ArrayList<>();
        mIMUserInfoEntityListAll = new ArrayList<>();
        mIMGroupInfoAdapter = new IMGroupInfoAdapter(this, R.layout.item_im_group_info, mIMUserInfoEntityList);
        // Five columns per row; with the 20-member cap in refreshData this gives at most four
        // rows.
        mImgiaRvGrouper.setLayoutManager(new GridLayoutManager(this, 5));
        mImgiaRvGrouper.setAdapter(mIMGroupInfoAdapter);
        httpGetGroupInfo();
    }

    /**
     * Rebuilds the visible list: the creator first, then other members in order until min(20,
     * total) are shown. Example with 25 members and the creator at index 5: the creator is added,
     * the loop over indices 0..19 skips index 5 and adds the other 19, so 20 are shown and the
     * more-members row appears because 25 > 20. With 8 members the cap is 8 and the row is hidden.
     */
    private void refreshData() {
        setupTitleView(R.id.tv_title_text, "聊天信息(" + mIMUserInfoEntityListAll.size() + ")");
        mIMUserInfoEntityList.clear();

        // 刷新群名称
        mImgiaTvGroupName.setText(mIMGroupInfoEntity.getGroupname());
        // 刷新群组创建者
        for (IMUserInfoEntity item : mIMUserInfoEntityListAll) {
            if (item.getCid().equals(mIMGroupInfoEntity.getGroupmanagerid())) {
                mIMUserInfoEntityList.add(item);
                break;
            }
        }
        // 刷新群组成员头像，一行显示5个，最多显示20个
        int tempShowCount = 20;
        if (mIMUserInfoEntityListAll.size() < 20) {
            tempShowCount = mIMUserInfoEntityListAll.size();
        }
        for (int i = 0; i < tempShowCount; i++) {
            // The size check stops additions at the cap when the creator sits beyond the first
            // tempShowCount entries. Example: with 25 members and the creator at index 22, the
            // creator plus indices 0..18 make 20.
            if (mIMUserInfoEntityList.size() < tempShowCount &&
                    !mIMUserInfoEntityListAll.get(i).getCid().equals(mIMGroupInfoEntity.getGroupmanagerid())) {
                mIMUserInfoEntityList.add(mIMUserInfoEntityListAll.get(i));
            }
        }
        if (mIMUserInfoEntityListAll.size() > tempShowCount) {
            mImgiaLlMoreInfo.setVisibility(View.VISIBLE);
            // The listener is attached only when the row is visible; onClick handles this id by
            // opening the full member list.
            mImgiaLlMoreInfo.setOnClickListener(this);
        } else {
            mImgiaLlMoreInfo.setVisibility(View.GONE);
        }
        // 刷新适配器
        mIMGroupInfoAdapter.notifyDataSetChanged();

        // 刷新群公告
        refreshGroupNotice();

        // 更新用户信息缓存
        new MySaveCustTask().execute(mIMUserInfoEntityListAll);
    }

    private void refreshGroupNotice() {
        // A null or empty notice shows the placeholder view instead of the content view.
        if (TextUtils.isEmpty(mIMGroupInfoEntity.getGroupnotice())) {
            mImgiaTvGnoticeContent.setVisibility(View.GONE);
            mImgiaTvGnoticeNull.setVisibility(View.VISIBLE);
        } else {
            mImgiaTvGnoticeNull.setVisibility(View.GONE);
            mImgiaTvGnoticeContent.setVisibility(View.VISIBLE);
            mImgiaTvGnoticeContent.setText(mIMGroupInfoEntity.getGroupnotice());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imgia_ll_gnotice_layout: // 群组公告
                // With no notice there is nothing to open, so a dialog says only the group owner
                // can edit it; otherwise the notice screen gets the group entity as a Parcelable
                // extra.
                if (TextUtils.isEmpty(mIMGroupInfoEntity.getGroupnotice())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("只有群主才能修改群公告。")
                            .setPositiveButton("知道了", (dialog, which) -> dialog.dismiss());
                    builder.show();
                } else {
                    intent.setClass(this, IMGroupNoticeActivity.class);
                    intent.putExtra("group", mIMGroupInfoEntity);
                    startActivity(intent);
                }
                break;
            case R.id.imgia_ll_more_info: // 群组成员信息
                intent.setClass(this, IMGroupMoreActivity.class);
                intent.putExtra("group", mIMGroupInfoEntity);
                // Passes the full list, not the shown subset, so the next screen can list every
                // member; the cast holds because the field is always an ArrayList.
                intent.putParcelableArrayListExtra("contact",
                        (ArrayList<? extends Parcelable>) mIMUserInfoEntityListAll);
                startActivityForResult(intent, 5);
                break;
            default:
        }
    }

    private void httpGetGroupInfo() {
        // Token and group id are sent as query parameters. A reply that is not OK, or has no data
        // object, is ignored, which leaves the cached values on screen.
        GetRequest getRequest = OkGo.get("https://api.example/MessageRemind/GetGroupInfo")
                .params("token", App.getCurrentUser().getToken())
                .params("groupId", getIntent().getStringExtra("id"));
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ApiResponse apiResponse = new ApiResponse(response.body());
                if (!apiResponse.isResponseOK()) {
                    return;
                }
                JSONObject jsonData = apiResponse.getJSONData();
                if (jsonData == null) {
                    return;
                }
                // Cleared before parsing so a repeated response replaces the members instead of
                // appending to them.
                mIMUserInfoEntityListAll.clear();
                mIMGroupInfoEntity.setGroupname(jsonData.optString("gradename"));
                mIMGroupInfoEntity.setGroupnotice(jsonData.optString("bulletin"));
                mIMGroupInfoEntity.setGroupmanagerid(jsonData.optString("creator"));
                mIMGroupInfoEntity.setGroupnoticetime(jsonData.optString("updatetime"));
                // Updates the row matching gId, or inserts one if none exists, so the next visit
                // can show the name from cache.
                mIMGroupInfoEntity.saveOrUpdate("gId = ?", mIMGroupInfoEntity.getgId());

                // Pushes the new name and image url into the IM library's group profile cache.
                IMApp.getInstance().refreshTIMGroupProfileCache(new TIMGroupInfo(
                        mIMGroupInfoEntity.getgId(),
                        mIMGroupInfoEntity.getGroupname(),
                        mIMGroupInfoEntity.getImgurl()
                ));
                // Admins take their cid from userid and get the teacher icon type; null array
                // entries are skipped.
                JSONArray adminlist = jsonData.optJSONArray("adminlist");
                if (null != adminlist && adminlist.length() > 0) {
                    List<IMUserInfoEntity> tempList = new ArrayList<>();
                    for (int i = 0; i < adminlist.length(); i++) {
                        JSONObject item = adminlist.optJSONObject(i);
                        if (item != null) {
                            IMUserInfoEntity imUserInfo = new IMUserInfoEntity();
                            imUserInfo.setCid(item.optString("userid"));
                            imUserInfo.setFullname(item.optString("fullname"));
                            imUserInfo.setEnglishname(item.optString("englishname"));
                            imUserInfo.setImgurl(IconUtil.getIcon2String(
                                    IconUtil.IconType.teacher,
                                    item.optString("imgurl")));
                            tempList.add(imUserInfo);
                        }
                    }
                    mIMUserInfoEntityListAll.addAll(tempList);
                }
                // Students follow the admins and take their cid from phone1 with the student icon
                // type, so both kinds share the cid field used for the creator match and database
                // lookups.
                JSONArray studentlist = jsonData.optJSONArray("studentlist");
                if (null != studentlist && studentlist.length() > 0) {
                    List<IMUserInfoEntity> tempList = new ArrayList<>();
                    for (int i = 0; i < studentlist.length(); i++) {
                        JSONObject item = studentlist.optJSONObject(i);
                        if (item != null) {
                            IMUserInfoEntity imUserInfo = new IMUserInfoEntity();
                            imUserInfo.setCid(item.optString("phone1"));
                            imUserInfo.setFullname(item.optString("fullname"));
                            imUserInfo.setEnglishname(item.optString("englishname"));
                            imUserInfo.setImgurl(IconUtil.getIcon2String(
                                    IconUtil.IconType.student,
                                    item.optString("imgurl")));
                            tempList.add(imUserInfo);
                        }
                    }
                    mIMUserInfoEntityListAll.addAll(tempList);
                }
                refreshData();
            }
        });
    }

    /**
     * For each member: upserts the row by cid, refreshes the app cache entry, then builds a
     * display name and icon for the IM user profile cache. It returns null and defines no
     * post-execute step.
     */
    private class MySaveCustTask extends AsyncTask<List<IMUserInfoEntity>, Integer, List<IMUserInfoEntity>> {

        @Override
        @SafeVarargs
        protected final List<IMUserInfoEntity> doInBackground(List<IMUserInfoEntity>... userInfo) {
            List<IMUserInfoEntity> tempList = userInfo[0];
            for (int i = 0; i < tempList.size(); i++) {
                IMUserInfoEntity item = tempList.get(i);
                // An existing row keeps its identity and only has the image url, full name and
                // English name overwritten; a new member is inserted whole.
                IMUserInfoEntity userInfoInDB = DataSupport.where("cid = ?", item.getCid())
                        .findFirst(IMUserInfoEntity.class);
                if (userInfoInDB != null) {
                    userInfoInDB.setImgurl(item.getImgurl());
                    userInfoInDB.setFullname(item.getFullname());
                    userInfoInDB.setEnglishname(item.getEnglishname());
                    userInfoInDB.saveOrUpdate("cid = ?", item.getCid());
                } else {
                    item.save();
                }
                // 刷新用户信息缓存
                CacheUtil.refreshCache("IMUserInfoEntity", item.getCid());

                // 更新IM用户资料缓存
                String name = item.getFullname();
                // The English name is appended after one space unless it is empty or the literal
                // text null; a full name A with English name B becomes "A B".
                if (!TextUtils.isEmpty(item.getEnglishname()) && !"null".equals(item.getEnglishname())) {
                    name += " " + item.getEnglishname();
                }
                String imgurl = null;
                // A cid of 11 digits starting with 1 selects the student icon, anything else the
                // teacher icon; for example 12345678901 matches while T1024 does not.
                if (item.getCid().matches("^1[0-9][0-9]\\d{8}$")) {
                    imgurl = IconUtil.getIcon2String(IconUtil.IconType.student, item.getImgurl());
                } else {
                    imgurl = IconUtil.getIcon2String(IconUtil.IconType.teacher, item.getImgurl());
                }
                IMApp.getInstance().refreshTIMUserProfileCache(new TIMUserInfo(
                        item.getCid(),
                        name,
                        imgurl
                ));
            }
            return null;
        }
    }
}
