package com.dalmezo.edu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.ui.BaseLazyFragment;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.ImageLoader;
import com.dalmezo.edu.R;
import com.dalmezo.edu.app.App;
import com.dalmezo.edu.data.webservice.ApiResponse;
import com.dalmezo.edu.entity.BannerEntity;
import com.dalmezo.edu.entity.IMGroupInfoEntity;
import com.dalmezo.edu.entity.MessageListEntity;
import com.dalmezo.edu.entity.PushInfoEntity;
import com.dalmezo.edu.event.PushMsgRefreshEvent;
import com.dalmezo.edu.opensdk.share.ShareDataEntity;
import com.dalmezo.edu.ui.activity.CourseNotifyActivity;
import com.dalmezo.edu.ui.activity.SchoolNotifyActivity;
import com.dalmezo.edu.ui.activity.SystemNotifyActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.edu.ui.activity.WorkNotifyActivity;
import com.dalmezo.edu.ui.adapter.MsgTeacherAdapter;
import com.dalmezo.edu.util.IconUtil;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.data.TIMUserInfo;
import com.dalmezo.tim.model.CustomMessage;
import com.dalmezo.tim.model.MessageFactory;
import com.dalmezo.tim.model.NomalConversation;
import com.dalmezo.tim.ui.ChatActivity;
import com.dalmezo.tim.utils.TimeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class Message2Fragment extends BaseLazyFragment implements View.OnClickListener, MsgTeacherAdapter.OnMessageClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mPushNotifyCourseView, mPushNotifyHomeworkView, mPushNotifySystemView, mPushNotifySchoolView;
    private ConvenientBanner mConvenientBanner;
    private List<BannerEntity> mBannerEntityList;

    private RecyclerView mMsgRecyclerView;
    private MsgTeacherAdapter mMsgTeacherAdapter;
    private List<MessageListEntity> mMessageListEntityList;
    private boolean mGetBannerTag, mGetTeacherTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message2, container, false);
        mPushNotifyCourseView = view.findViewById(R.id.mf_v_notifi_course);
        mPushNotifyHomeworkView = view.findViewById(R.id.mf_v_notifi_work);
        mPushNotifySystemView = view.findViewById(R.id.mf_v_notifi_sys);
        mPushNotifySchoolView = view.findViewById(R.id.mf_v_notifi_school);
        mSwipeRefreshLayout = view.findViewById(R.id.mf_srl_refresh);
        mConvenientBanner = view.findViewById(R.id.mf_cb_banner);
        mMsgRecyclerView = view.findViewById(R.id.mf_rv_list);
        mMsgRecyclerView.setNestedScrollingEnabled(false);


        view.findViewById(R.id.mf_rl_notifi_course).setOnClickListener(this);
        view.findViewById(R.id.mf_rl_notifi_work).setOnClickListener(this);
        view.findViewById(R.id.mf_rl_notifi_sys).setOnClickListener(this);
        view.findViewById(R.id.mf_rl_notifi_school).setOnClickListener(this);


        View titleView = view.findViewById(R.id.mf_v_status_bar);//状态栏
        int heightStatus = CommUtil.getStatusBarHeight(getContext());
        if (heightStatus > 0) {
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            params.height = heightStatus;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleView.setLayoutParams(params);
        }

        return view;
    }

    @Override
    protected void prepareData() {
        mGetBannerTag = false;
        mGetTeacherTag = false;
        mMessageListEntityList = new ArrayList<>();

        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);

        initBanner();//初始化Banner数据
        initJPushMsgCount();//初始化消息数量

        mMsgTeacherAdapter = new MsgTeacherAdapter(getContext(), R.layout.item_message_list, mMessageListEntityList);
        mMsgTeacherAdapter.addOnMessageClickListener(this);
        mMsgRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mMsgRecyclerView.setAdapter(mMsgTeacherAdapter);
    }

    @Override
    protected void lazyLoadData() {
        mSwipeRefreshLayout.setRefreshing(true);
        refresh();
    }

    private void initBanner() {
        mBannerEntityList = new ArrayList<>();
        List<BannerEntity> modelList = DataSupport.findAll(BannerEntity.class);
        if (!modelList.isEmpty()) {
            mBannerEntityList.addAll(modelList);
        }

        mConvenientBanner.setPages(
                () -> new LocalImageHolderView(), mBannerEntityList)
                .setPageIndicator(new int[]{R.mipmap.ic_indicator, R.mipmap.ic_indicator_select})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .startTurning(8 * 1000);
    }

    private void initJPushMsgCount() {
        setupPushNotifyCount(1);
        setupPushNotifyCount(2);
        setupPushNotifyCount(3);
        setupPushNotifyCount(4);
    }

    private void refresh() {
        httpGetBanner();//获取Banner
        httpGetTeacher();//获取老师数据
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mf_rl_notifi_course:
                startActivity(new Intent(getContext(), CourseNotifyActivity.class));
                break;

            case R.id.mf_rl_notifi_school:
                startActivity(new Intent(getContext(), SchoolNotifyActivity.class));
                break;

            case R.id.mf_rl_notifi_sys:
                startActivity(new Intent(getContext(), SystemNotifyActivity.class));
                break;

            case R.id.mf_rl_notifi_work:
                startActivity(new Intent(getContext(), WorkNotifyActivity.class));
                break;
        }
    }

    @Override
    public void onMessageClick(int pos) {
        MessageListEntity model = mMessageListEntityList.get(pos);
        switch (model.getType()) {
            case 0:
                //老师模块
                ChatActivity.navToChat(getContext(), String.valueOf(model.getId()), model.getName() + (TextUtils.isEmpty(model.getEnglishname()) ? "" : (" " + model.getEnglishname())), TIMConversationType.C2C);
                break;

            case 1:
                //班级模块
                ChatActivity.navToChat(getContext(), model.getTencentgroupid(), model.getName(), TIMConversationType.Group);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushMsgRefreshEvent event) {
        setupPushNotifyCount(event.getMsgType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SystemMsgEvent event) {
        switch (event.getMsg()) {
            case 2:
            case 4:
                loadConversationData();//设置会话未读数量
                break;
        }
    }

    /**
     * 1 课程, 2 作业, 3 系统, 4 学校
     */
    private void setupPushNotifyCount(int msgType) {
        PushInfoEntity model = DataSupport.where("type = ? and userid = ?", String.valueOf(msgType), String.valueOf(App.getCurrentUser().getId())).findFirst(PushInfoEntity.class);
        switch (msgType) {
            case 1:
                if (model != null && model.getCount() > 0)
                    mPushNotifyCourseView.setVisibility(View.VISIBLE);
                else
                    mPushNotifyCourseView.setVisibility(View.GONE);
                break;

            case 2:
                if (model != null && model.getCount() > 0)
                    mPushNotifyHomeworkView.setVisibility(View.VISIBLE);
                else
                    mPushNotifyHomeworkView.setVisibility(View.GONE);
                break;

            case 3:
                if (model != null && model.getCount() > 0)
                    mPushNotifySystemView.setVisibility(View.VISIBLE);
                else
                    mPushNotifySystemView.setVisibility(View.GONE);
                break;
            case 4:
                if (model != null && model.getCount() > 0)
                    mPushNotifySchoolView.setVisibility(View.VISIBLE);
                else
                    mPushNotifySchoolView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 滚动
     */
    class LocalImageHolderView implements Holder<BannerEntity> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerEntity data) {
            ImageLoader.load(context, data.getImageurl(), imageView);
            //点击
            imageView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(data.getDetailurl())) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", data.getDetailurl() + "?token=" + App.getCurrentUser().getToken());
                    ShareDataEntity shareData = null;
                    if (!TextUtils.isEmpty(data.getShareurl())) {
                        shareData = new ShareDataEntity();
                        shareData.setTitle(data.getTitle());
                        shareData.setDescription(data.getDescribe());
                        shareData.setWebpageUrl(data.getShareurl());
                        intent.putExtra("share", shareData);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class FormatDataTask extends AsyncTask<String, Integer, List<MessageListEntity>> {

        @Override
        protected List<MessageListEntity> doInBackground(String... params) {
            List<MessageListEntity> temp = new ArrayList<>();
            ApiResponse response = new ApiResponse(params[0]);
            if (response.isResponseOK()) {
                List<MessageListEntity> classList = response.getDataTEntityList("myclass", MessageListEntity.class);//班级数据
                List<MessageListEntity> teacherList = response.getDataTEntityList("data", MessageListEntity.class);//老师数据

                if (classList != null && classList.size() > 0) {
                    for (int i = 0; i < classList.size(); i++) {
                        MessageListEntity model = classList.get(i);
                        model.setType(1);
                        model.setTitleText("我的班级");
                        if (i == 0)
                            model.setShowTitle(true);
                        else
                            model.setShowTitle(false);
                        temp.add(model);

                        //保存IM群信息到本地数据库
                        IMGroupInfoEntity imGroupInfoEntity = DataSupport.where("gId = ?", String.valueOf(model.getTencentgroupid())).findFirst(IMGroupInfoEntity.class);
                        if (imGroupInfoEntity != null) {
                            imGroupInfoEntity.saveOrUpdate("gId = ?", String.valueOf(model.getTencentgroupid()));
                        } else {
                            imGroupInfoEntity = new IMGroupInfoEntity();
                            imGroupInfoEntity.setgId(String.valueOf(model.getTencentgroupid()));//群ID
                            imGroupInfoEntity.setGroupname(model.getName());//群名称
                            imGroupInfoEntity.setImgurl(model.getImgurl());//头像
                            imGroupInfoEntity.save();
                        }
                    }
                }

                if (teacherList != null && teacherList.size() > 0) {
                    for (int i = 0; i < teacherList.size(); i++) {
                        MessageListEntity model = teacherList.get(i);
                        model.setType(0);
                        model.setTitleText("我的老师");
                        if (TextUtils.isEmpty(model.getImgurl()) || model.getImgurl().equals("null")) {
                            model.setImgurl(IconUtil.getDefultIcon2String(IconUtil.IconType.teacher));
                        }

                        //刷新腾讯云UserProfile缓存
                        String tNum = String.valueOf(model.getId());
                        String tName = model.getName() + (TextUtils.isEmpty(model.getEnglishname()) ? "" : (" " + model.getEnglishname()));
                        String avatar = model.getImgurl();
                        TIMUserInfo timUserInfo = new TIMUserInfo(tNum, tName, avatar);
                        IMApp.getInstance().refreshTIMUserProfileCache(timUserInfo);

                        if (i == 0)
                            model.setShowTitle(true);
                        else
                            model.setShowTitle(false);
                        temp.add(model);
                    }
                }
            }
            return temp;
        }

        @Override
        protected void onPostExecute(List<MessageListEntity> lists) {
            mMessageListEntityList.clear();
            mMessageListEntityList.addAll(lists);
            mMsgTeacherAdapter.notifyDataSetChanged();

            loadConversationData();//设置会话未读数量
        }
    }

    /**
     * 网络请求
     */
    private void httpGetBanner() {
        mGetBannerTag = true;
        OkGo.<String>get("http://api.edu.example/MessageRemind/GetBanner").params("token", App.getCurrentUser().getToken()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                ApiResponse apiResponse = new ApiResponse(response.body());
                if (apiResponse.isResponseOK()) {
                    List<BannerEntity> temp = apiResponse.getDataTEntityList("Data", BannerEntity.class);
                    if (temp != null && temp.size() > 0) {
                        DataSupport.deleteAll(BannerEntity.class);
                        DataSupport.saveAll(temp);
                        mBannerEntityList.clear();
                        mBannerEntityList.addAll(temp);
                        mConvenientBanner.notifyDataSetChanged();
                    }
                }

                if (!mGetTeacherTag) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mGetBannerTag = false;
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (!mGetTeacherTag) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mGetBannerTag = false;
            }
        });
    }

    /**
     * 网络请求
     */
    private void httpGetTeacher() {
        mGetTeacherTag = true;
        OkGo.<String>get("http://api.edu.example/MessageRemind/GetMyTeacher").params("token", App.getCurrentUser().getToken()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                new FormatDataTask().execute(response.body());

                if (!mGetBannerTag) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mGetTeacherTag = false;
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (!mGetBannerTag) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                mGetTeacherTag = false;
            }
        });
    }

    /**
     * 加载会话
     */
    private void loadConversationData() {
        if (mMessageListEntityList == null || mMessageListEntityList.size() <= 0)
            return;
        for (int i = 0; i < mMessageListEntityList.size(); i++) {
            MessageListEntity model = mMessageListEntityList.get(i);
            //获取会话扩展实例
            if (model.getConversation() == null) {
                if (model.getType() == 1) {
                    //班级模块
                    if (!TextUtils.isEmpty(model.getTencentgroupid()))
                        model.setConversation(TIMManager.getInstance().getConversation(TIMConversationType.Group, model.getTencentgroupid()));
                } else {
                    if (model.getId() > 0)
                        model.setConversation(TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(model.getId())));
                }
            }

            TIMConversation timConversation = mMessageListEntityList.get(i).getConversation();
            if (timConversation != null) {
                int index = i;
                timConversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> timMessages) {
                        if (timMessages.size() > 0) {
                            updateConversation(timMessages.get(0), index);
                        }
                    }
                });
            }
        }
    }

    /**
     * 刷新消息缓存
     */
    private void updateConversation(TIMMessage lastMessage, int index) {
        if (lastMessage == null) {
            return;
        }
        if (lastMessage.getConversation().getType() == TIMConversationType.System) {
            return;
        }

        if (MessageFactory.getMessage(lastMessage) instanceof CustomMessage) {
            return;
        }
        NomalConversation conversation = new NomalConversation(lastMessage.getConversation());

        conversation.setLastMessage(MessageFactory.getMessage(lastMessage));
        mMessageListEntityList.get(index).setMsgContent(conversation.getLastMessageSummaryWithSpan());
        mMessageListEntityList.get(index).setMsgTime(TimeUtil.getTimeStr(conversation.getLastMessageTime()));
        mMessageListEntityList.get(index).setMsgNum((int) conversation.getUnreadNum());
        mMsgTeacherAdapter.notifyDataSetChanged();
        sendAllUnReadMsgCount();
    }

    /**
     *发送未读消息数量
     */
    private void sendAllUnReadMsgCount(){
        int msgCount = 0;
        for (int i = 0; i < mMessageListEntityList.size(); i++) {
            msgCount += mMessageListEntityList.get(i).getMsgNum();
        }
        EventBus.getDefault().post(new SystemMsgEvent(3, String.valueOf(msgCount)));
    }
}
