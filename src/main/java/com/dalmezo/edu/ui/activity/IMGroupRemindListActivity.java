/*
 * Lets the user pick one member of a group and returns that member's id and display name to the
 * launching screen with result code 302. onCreate shows the refresh spinner and requests the
 * group's info for the intent's "id". The response body is handed to MySaveCustTask, which parses
 * it off the main thread and upserts the group and each listed admin and student into LitePal. The
 * task also refreshes CacheUtil and the IM profile caches and builds the list of selectable rows.
 * Its onPostExecute stops the spinner and appends those rows to the list given to the adapter.
 * Tapping a row composes the display name, sets the result and finishes with an exit animation.
 */
package com.dalmezo.edu.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.IMGroupInfoEntity;
import com.dalmezo.edu.entity.IMUserInfoEntity;
import com.dalmezo.edu.ui.adapter.IMGroupRemindAdapter;
import com.dalmezo.edu.util.CacheUtil;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMGroupInfo;
import com.dalmezo.tim.data.TIMUserInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMGroupRemindListActivity extends BaseActivity implements MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Used only as a loading indicator: turned on in onCreate and off in onError or onPostExecute.
     */
    private SwipeRefreshLayout mImgrlaLlLoading;
    private RecyclerView mImgrlaRvContent;
    private IMGroupRemindAdapter mAdapter;
    /**
     * Backing list handed to the adapter in onCreate; rows are only ever appended to it, once the
     * background parse returns.
     */
    private List<IMUserInfoEntity> mContactBeanList;

    /**
     * The current user's phone1 as text, compared with member cids to keep the user out of the
     * list and to decide whether the "all" row is offered.
     */
    private String mCurrentUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTitleView(R.id.imgrla_tv_cancle);

        mImgrlaLlLoading = findViewById(R.id.imgrla_srl_loading);
        mImgrlaRvContent = findViewById(R.id.imgrla_rv_content);

        mCurrentUserId = String.valueOf(App.getCurrentUser().getPhone1());
        mContactBeanList = new ArrayList<>();
        mAdapter = new IMGroupRemindAdapter(this, R.layout.item_im_group_remind, mContactBeanList);
        mAdapter.setOnItemClickListener(this);
        mImgrlaRvContent.setLayoutManager(new LinearLayoutManager(this));
        mImgrlaRvContent.setAdapter(mAdapter);

        // The spinner stays on until onError or onPostExecute turns it off.
        mImgrlaLlLoading.setRefreshing(true);

        httpGetGroupInfo();
    }

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_im_group_remind_list, BaseConfig.StatusBarTextMode.black, R.id.imgrla_v_statusbar);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the one after a row tap, so leaving this screen
        // always uses the same exit transition.
        overridePendingTransition(R.anim.anim_activity_trans_not_ani, R.anim.anim_activity_trans_exit_from_top);
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        IMUserInfoEntity entity = mContactBeanList.get(position);
        // A null full name becomes "" so that the concatenation below never produces the text
        // "null".
        String fullName = entity.getFullname() == null ? "" : entity.getFullname();
        // The English name is appended after a space unless it is empty or the literal "null", and
        // the result is trimmed. For the "all" row, which has no full name and the English name
        // 全体成员, this yields " 全体成员" trimmed to "全体成员".
        String name = (fullName + (TextUtils.isEmpty(entity.getEnglishname()) || "null".equals(entity.getEnglishname()) ? "" : " " + entity.getEnglishname())).trim();

        Intent intent = new Intent();
        intent.putExtra("id", entity.getCid());
        intent.putExtra("name",name);
        // The caller receives "id" and "name" under result code 302; picking the "all" row returns
        // the id "all".
        setResult(302, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Long presses are not consumed and trigger nothing here.
        return false;
    }

    /**
     * 获取班级群的信息
     */
    private void httpGetGroupInfo() {
        // The group id comes from the same "id" extra that MySaveCustTask later stores as gId. On
        // success the raw body goes to the background task; on error only the spinner is stopped
        // and the list stays empty.
        OkGo.<String>get("http://api.example/MessageRemind/GetGroupInfo")
                .params("token", App.getCurrentUser().getToken())
                .params("groupId", getIntent().getStringExtra("id"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        new MySaveCustTask().execute(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mImgrlaLlLoading.setRefreshing(false);
                    }
                });
    }

    /**
     * Parses the group response on a background thread and returns the rows to display. All
     * database writes and cache refreshes happen here, and only the returned list reaches the
     * views, in onPostExecute.
     */
    private class MySaveCustTask extends AsyncTask<String, Integer, List<IMUserInfoEntity>> {

        @Override
        protected List<IMUserInfoEntity> doInBackground(String... params) {
            ApiResponse apiResponse = new ApiResponse(params[0]);
            // list collects each parsed admin and then each student, in response order. list2 is
            // the result, built in this order: the "all" row, then the manager, then everyone
            // else.
            List<IMUserInfoEntity> list = new ArrayList<>();
            List<IMUserInfoEntity> list2 = new ArrayList<>();

            if (apiResponse.isResponseOK()) {
                JSONObject jsonData = apiResponse.getJSONData();
                // Stays "" when the data object is missing; in that case nothing is parsed and
                // both lists stay empty.
                String groupManagerId = "";
                if (jsonData != null) {
                    IMGroupInfoEntity entity = new IMGroupInfoEntity();
                    entity.setgId(getIntent().getStringExtra("id"));
                    entity.setGroupmanagerid(jsonData.optString("creator"));
                    entity.setGroupname(jsonData.optString("gradename"));
                    entity.setImgurl(jsonData.optString("imgurl"));
                    entity.setGroupnotice(jsonData.optString("bulletin"));
                    entity.setGroupnoticetime(jsonData.optString("updatetime"));

                    // The upsert keyed by gId keeps one row per group. That row holds the notice
                    // text and update time that the group notice screen displays.
                    entity.saveOrUpdate("gId = ?", entity.getgId());

                    IMApp.getInstance().refreshTIMGroupProfileCache(new TIMGroupInfo(entity.getgId(), entity.getGroupname(), IconUtil.getIcon2String(IconUtil.IconType.group, entity.getImgurl())));

                    groupManagerId = entity.getGroupmanagerid();
                    // Only when the current user is the group creator does the list start with the
                    // "all" row.
                    if (mCurrentUserId.equals(groupManagerId)) {
                        //管理员，需要有全部
                        IMUserInfoEntity allEntity = new IMUserInfoEntity();
                        allEntity.setCid("all");
                        allEntity.setEnglishname("全体成员");
                        allEntity.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.group));
                        list2.add(allEntity);
                    }

                    JSONArray adminlistJSONArray = jsonData.optJSONArray("adminlist");
                    if (adminlistJSONArray != null && adminlistJSONArray.length() > 0) {
                        for (int i = 0; i < adminlistJSONArray.length(); i++) {
                            JSONObject jObDetail = adminlistJSONArray.optJSONObject(i);
                            if (jObDetail != null) {
                                IMUserInfoEntity imUserInfoEntity = new IMUserInfoEntity();
                                imUserInfoEntity.setCid(jObDetail.optString("userid"));
                                imUserInfoEntity.setFullname(jObDetail.optString("fullname"));
                                imUserInfoEntity.setEnglishname(jObDetail.optString("englishname"));
                                imUserInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.teacher, jObDetail.optString("imgurl")));

                                list.add(imUserInfoEntity);

                                // The manager is placed right after the "all" row, or first when
                                // there is no "all" row, unless the manager is the current user,
                                // who is never listed.
                                if (imUserInfoEntity.getCid().equals(groupManagerId)) {
                                    //群管理员
                                    if (!imUserInfoEntity.getCid().equals(mCurrentUserId)) {
                                        //不是自己
                                        list2.add(imUserInfoEntity);
                                    }
                                }

                                // Each admin is upserted by cid and its cache time is refreshed,
                                // so later local lookups by that cid find this row.
                                imUserInfoEntity.saveOrUpdate("cid = ?", imUserInfoEntity.getCid());

                                CacheUtil.refreshCache("IMUserInfoEntity", imUserInfoEntity.getCid());

                                String tempFullName = imUserInfoEntity.getFullname();
                                if (!TextUtils.isEmpty(imUserInfoEntity.getEnglishname()) && !"null".equals(imUserInfoEntity.getEnglishname())) {
                                    tempFullName = imUserInfoEntity.getFullname() + " " + imUserInfoEntity.getEnglishname();
                                }
                                IMApp.getInstance().refreshTIMUserProfileCache(
                                        new TIMUserInfo(imUserInfoEntity.getCid(), tempFullName, imUserInfoEntity.getImgurl()));
                            }
                        }
                    }

                    JSONArray studentlistJSONArray = jsonData.optJSONArray("studentlist");
                    if (studentlistJSONArray != null && studentlistJSONArray.length() > 0) {
                        for (int i = 0; i < studentlistJSONArray.length(); i++) {
                            JSONObject jObDetail = studentlistJSONArray.optJSONObject(i);
                            if (jObDetail != null) {
                                IMUserInfoEntity imUserInfoEntity = new IMUserInfoEntity();
                                // Students are keyed by their phone1 field, while admins above are
                                // keyed by userid.
                                imUserInfoEntity.setCid(jObDetail.optString("phone1"));
                                imUserInfoEntity.setFullname(jObDetail.optString("fullname"));
                                imUserInfoEntity.setEnglishname(jObDetail.optString("englishname"));
                                imUserInfoEntity.setImgurl(IconUtil.getIcon2String(IconUtil.IconType.student, jObDetail.optString("imgurl")));

                                list.add(imUserInfoEntity);

                                imUserInfoEntity.saveOrUpdate("cid = ?", imUserInfoEntity.getCid());

                                CacheUtil.refreshCache("IMUserInfoEntity", imUserInfoEntity.getCid());

                                String tempFullName = imUserInfoEntity.getFullname();

                                if (!TextUtils.isEmpty(imUserInfoEntity.getEnglishname()) && !"null".equals(imUserInfoEntity.getEnglishname())) {
                                    tempFullName = imUserInfoEntity.getFullname() + " " + imUserInfoEntity.getEnglishname();
                                }
                                IMApp.getInstance().refreshTIMUserProfileCache(
                                        new TIMUserInfo(imUserInfoEntity.getCid(), tempFullName, imUserInfoEntity.getImgurl()));
                            }
                        }
                    }
                }

                // Adds everyone except the current user and the manager, who was already placed;
                // duplicates are not removed. Example: current user "A", manager "M", admins [M,
                // T], students [A, S] give list2 [M, T, S]. If "A" is the manager instead, admins
                // [A, T] and students [S] give ["all", T, S].
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).getCid().equals(mCurrentUserId)) {
                            //不是自己
                            if (!list.get(i).getCid().equals(groupManagerId)) {
                                //不是群管理员
                                list2.add(list.get(i));
                            }
                        }
                    }
                }
            }

            // An empty list comes back when the response is not OK or has no data, and then
            // onPostExecute only stops the spinner.
            return list2;
        }

        @Override
        protected void onPostExecute(List<IMUserInfoEntity> list) {
            // Runs on the main thread. Rows are appended rather than replacing earlier ones, and
            // the request is made only from onCreate.
            mImgrlaLlLoading.setRefreshing(false);

            if (list != null && list.size() > 0) {
                mContactBeanList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
