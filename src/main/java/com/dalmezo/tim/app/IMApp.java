/*
 * Singleton that sets up the Tencent IM and TIC SDKs, logs users in and out, and reacts to
 * incoming messages. initTXSDK stores the context, derives chat media sizes from screen width,
 * then installs a message listener. That listener records group @-mentions of the current user
 * and, when notifications are enabled and the app is in the background, shows a notification for
 * each message. The identifier, notify flag and background flag are static, so every caller shares
 * them. Force-offline and expired-signature callbacks become SystemMsgEvent posts on EventBus.
 */
package com.dalmezo.tim.app;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.commlib.util.EasyNotification;
import com.dalmezo.tim.data.ITIMProfileData;
import com.dalmezo.tim.data.TIMGroupInfo;
import com.dalmezo.tim.data.TIMProfileDataProxy;
import com.dalmezo.tim.data.TIMUserInfo;
import com.dalmezo.tim.model.CustomMessage;
import com.dalmezo.tim.model.IMGroupRemindEntity;
import com.dalmezo.tim.model.MediaPrevSizeEntity;
import com.dalmezo.tim.model.Message;
import com.dalmezo.tim.model.MessageFactory;
import com.dalmezo.tim.observer.UserStatusObservable;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.TICManager;
import com.tencent.ticsdk.TICSDK;

import java.nio.charset.Charset;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Desc: IMApp，实现 TIM 的登录、登出以及消息监听，单例模式
 */
public class IMApp implements TIMUserStatusListener {
    public static final String TAG = "tim_log_tag";
    /**
     * Set through setAppRunBackgroud; together with timOpenNotify it gates notifications in the
     * message listener.
     */
    private static boolean appRunBackgroud;
    /**
     * Current user's IM id, stored when login is requested; it is used to match @-mentions and as
     * the user key of saved remind records.
     */
    private static String tim_identifier;
    /**
     * setupTIM resets this to false, so setTIMNotifyPermission(true) only lasts if it is called
     * after initTXSDK.
     */
    private static boolean timOpenNotify;
    private static int tim_remind_ui_color;
    private static IMApp timApp;
    private static Context contextx;
    /**
     * Built by initImageSize and returned by getImagePrevSizeEntity; it stays null until an init
     * method has run.
     */
    private static MediaPrevSizeEntity imageSize;



    public static final int REQUEST_CODE_DEF = 212;
    //刷新 IM会话消息列表
    public static final int RESULT_CODE_IM_REFRESH = 300;
    //继续当前会话
    public static final int RESULT_CODE_START_NEW_CHAT = 301;
    //继续当前会话，带@消息
    public static final int RESULT_CODE_REMIND = 302;
    //@提醒所有人的一个标记
    private static final String IM_REMIND_ALL_IDENTIFIER = "all";

    private IMApp() {
    }

    public static Context getContext() {
        return contextx;
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static IMApp getInstance() {
        if (timApp == null) {
            synchronized (IMApp.class) {
                if (timApp == null) {
                    timApp = new IMApp();
                }
            }
        }
        return timApp;
    }

    /**
     * Order matters here: the context is stored before initImageSize, which reads it. setupTIM
     * then resets the notify and background flags and installs the listeners. log_tag only
     * switches connection logging.
     */
    public void initTXSDK(Context context,int sdkAppId,boolean log_tag ){
        TICSDK.getInstance().initSDK(context,sdkAppId);
        this.contextx = context;
        initImageSize();
        setupTIM(log_tag);
    }


    /**
     * Older entry point: it initialises TIMManager directly and sizes media but skips setupTIM. As
     * a result no message or connection listener is added and the remind color stays 0.
     */
    @Deprecated
    public void init(Context context) {
        this.contextx = context;
        TIMManager.getInstance().init(context);
        initImageSize();
    }


    private void setupTIM(final boolean log_tag) {
        tim_remind_ui_color = Color.parseColor("#E7494B");
        timOpenNotify = false;
        appRunBackgroud = false;
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            // Runs once per delivered batch: it posts one SystemMsgEvent even for an empty batch,
            // then scans each message for mentions and may notify.
            @Override
            public boolean onNewMessages(List<TIMMessage> timMessages) {
                EventBus.getDefault().post(new SystemMsgEvent(2));//IM收到聊天消息
                if (timMessages != null && timMessages.size() > 0) {
                    for (TIMMessage timMessage : timMessages) {
                        // Only group messages are checked for mentions, and there a custom
                        // element's data is read as a UTF-8 JSON array of ids.
                        if (timMessage.getConversation().getType() == TIMConversationType.Group) {
                            String groupId = timMessage.getConversation().getPeer();
                            for (int i = 0; i < timMessage.getElementCount(); i++) {
                                TIMElem elem = timMessage.getElement(i);
                                if (elem.getType() == TIMElemType.Custom) {
                                    TIMCustomElem customElem = (TIMCustomElem) elem;
                                    try {
                                        // Data that is not a JSON array throws and lands in the
                                        // catch below, and the loop moves on to the message's next
                                        // element.
                                        JSONArray dataArr = new JSONArray(new String(customElem.getData(), Charset.forName("UTF-8")));
                                        if (dataArr.length() > 0) {
                                            for (int j = 0; j < dataArr.length(); j++) {
                                                String data = dataArr.optString(j);
                                                // An entry matches if it is the all marker or the
                                                // current identifier. For example, payload
                                                // ["u1","all"] with current id "u2" matches on
                                                // "all". With no identifier set, only the all marker
                                                // can match.
                                                if ((!TextUtils.isEmpty(data) && data.equals(IMApp.IM_REMIND_ALL_IDENTIFIER))
                                                        || (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(IMApp.tim_identifier) && data.equals(IMApp.tim_identifier))) {
                                                    IMGroupRemindEntity entity = new IMGroupRemindEntity();
                                                    entity.setgId(groupId);
                                                    entity.setcId(IMApp.tim_identifier);
                                                    entity.setRemind(true);
                                                    // The group id and current user id form the match
                                                    // condition, so the remind flag belongs to that
                                                    // group and user pair; each matching entry saves
                                                    // under the same pair again.
                                                    entity.saveOrUpdate("gId = ? and cId = ?", groupId, IMApp.tim_identifier);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Both flags are read per message; pushMsg then applies further filters of
                        // its own.
                        if (IMApp.timOpenNotify && IMApp.appRunBackgroud) {
                            pushMsg(timMessage);
                        }
                    }
                }
                return false;
            }
        });

        // Connection events are only logged, and only when log_tag was true; no state changes
        // here.
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                if (log_tag) {
                    Log.d(TAG, "TIMManager - connected");
                }
            }

            @Override
            public void onDisconnected(int code, String desc) {
                if (log_tag) {
                    Log.d(TAG, "TIMManager - disconnected");
                }
            }

            @Override
            public void onWifiNeedAuth(String name) {
            }
        });

        TIMManager.getInstance().disableCrashReport();
        // 日志级别
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        UserStatusObservable.getInstance().addObserver(this);
    }

    /**
     * 消息推送通知
     *
     * @param timMessage
     */
    private void pushMsg(TIMMessage timMessage) {
        // Returns early for a null message, notifications off, conversations other than group or
        // one-to-one, the user's own messages, and groups set to receive without notifying.
        if (timMessage == null || !IMApp.getInstance().isTIMNotifyPermission() || (timMessage.getConversation().getType() != TIMConversationType.Group && timMessage.getConversation().getType() != TIMConversationType.C2C)
                || timMessage.isSelf() || timMessage.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
            return;
        }
        // Custom messages, and messages the factory cannot convert, produce no notification.
        Message message = MessageFactory.getMessage(timMessage);
        if (message instanceof CustomMessage) {
            return;
        }
        if (message == null) {
            return;
        }
        // Default title, kept when TIMProfileDataProxy knows no name for the group or sender.
        String title = "远山学堂";
        if (timMessage.getConversation().getType() == TIMConversationType.Group) {
            String groupIden = timMessage.getConversation().getPeer();
            TIMGroupInfo timGroupInfo = TIMProfileDataProxy.getInstance().getGroupInfo(groupIden);
            if (timGroupInfo != null) {
                title = timGroupInfo.getGroupName();
            }
            String senderName = "";
            TIMUserInfo timUserInfo = TIMProfileDataProxy.getInstance().getUserInfo(message.getSender());
            if(timUserInfo != null){
                senderName = timUserInfo.getNickName();
            }
            // With a known sender nickname the body gets a prefix: nickname Ann and summary hi
            // give "Ann : hi". Otherwise the body is the summary alone.
            String content = TextUtils.isEmpty(senderName) ? message.getSummary() : senderName + " : " + message.getSummary();
            EasyNotification.getInstance().showMsg(title, content);
        } else if (timMessage.getConversation().getType() == TIMConversationType.C2C) {
            // One-to-one chats use the sender's nickname as title and the bare summary as body.
            TIMUserInfo timUserInfo = TIMProfileDataProxy.getInstance().getUserInfo(message.getSender());
            if (timUserInfo != null) {
                title = timUserInfo.getNickName();
            }
            String content = message.getSummary();
            EasyNotification.getInstance().showMsg(title, content);
        }
    }

    /**
     * IM登出（被踢）
     */
    @Override
    public void onForceOffline() {
        // Posts event code 1 for subscribers to handle; nothing in the SDK or this class is reset
        // here.
        EventBus.getDefault().post(new SystemMsgEvent(1));
    }

    /**
     * IM 票据过期
     */
    @Override
    public void onUserSigExpired() {
        // Posts event code 0 for subscribers.
        EventBus.getDefault().post(new SystemMsgEvent(0));
    }

    /**
     * Usable width is screen width minus 120 dp, and the image and voice bounds are Constant
     * fractions of it, truncated to int. For example, where a 1080 px screen converts 120 dp to
     * 360 px, width 720 gives image bounds 180 and 432 px.
     */
    private void initImageSize() {
        int[] size = CommUtil.getWindowPixel(contextx);
        int spacing = (int) (CommUtil.dp2Px(IMApp.getContext(), 120));
        int windowWidth = size[0] - spacing;
        imageSize = new MediaPrevSizeEntity();
        imageSize.setImageMinSize((int) (windowWidth * Constant.CHAT_CONTENT_IMAGE_SCALE[0]));
        imageSize.setImageMaxSize((int) (windowWidth * Constant.CHAT_CONTENT_IMAGE_SCALE[1]));
        imageSize.setPlayBtnSize((int) CommUtil.dp2Px(IMApp.getContext(), 45));
        imageSize.setVoiceMinSize((int) (windowWidth * Constant.CHAT_CONTENT_VOICE_SCALE[0]));
        imageSize.setVoiceMaxSize((int) (windowWidth * Constant.CHAT_CONTENT_VOICE_SCALE[1]));
        imageSize.setImageBorderColor(Color.parseColor("#BBBBBB"));
        imageSize.setImageBorderRadius(CommUtil.dp2Px(IMApp.getContext(), 4));
        imageSize.setDp4ToPixel((int) (CommUtil.dp2Px(IMApp.getContext(), 4)));
        imageSize.setDp8ToPixel((int) (CommUtil.dp2Px(IMApp.getContext(), 8)));
        imageSize.setDp10ToPixel((int) (CommUtil.dp2Px(IMApp.getContext(), 10)));
        imageSize.setDp15ToPixel((int) (CommUtil.dp2Px(IMApp.getContext(), 15)));
    }

    public MediaPrevSizeEntity getImagePrevSizeEntity() {
        return imageSize;
    }

    /**
     * 登录 TENCENT LIVE
     *
     * @param identifier
     * @param userSign
     * @param iLiveCallBack
     */
    public void txSDKLogin(String identifier , String userSign, ILiveCallBack iLiveCallBack){
        // The identifier is stored before the login callback fires, so mention matching uses it
        // whatever the login result.
        this.tim_identifier = identifier;
        TICManager.getInstance().login(identifier,userSign,iLiveCallBack);
    }

    /**
     * 登录 IM
     *
     * @param skdAppId
     * @param identifier
     * @param userSign
     * @param timCallBack
     */
    @Deprecated
    public void imLogin(int skdAppId, final String identifier, String userSign, TIMCallBack timCallBack) {
        // Logs in through TIMManager alone, also recording the identifier first.
        this.tim_identifier = identifier;
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        TIMManager.getInstance().login(skdAppId, user, userSign, timCallBack);
    }

    /**
     * IM 登出
     */
    public void imLogout() {
        // Only logs out of TIMManager; the stored identifier and the flags are kept.
        TIMManager.getInstance().logout();
    }

    /**
     * 设置用户及群组资料来源
     *
     * @param itimProfileData
     */
    public void setTIMProfileProvider(ITIMProfileData itimProfileData) {
        // A null provider is ignored, which keeps any earlier one in place.
        if (itimProfileData != null) {
            TIMProfileDataProxy.getInstance().setITIMProfileData(itimProfileData);
        }
    }

    /**
     * 刷新用户信息
     *
     * @param userInfo
     */
    public void refreshTIMUserProfileCache(TIMUserInfo userInfo) {
        // Overwrites the cached entry under the user's tId so later notifications use the new
        // nickname; group refresh below works the same way.
        TIMProfileDataProxy.getInstance().refreshUserInfo(userInfo);
    }

    /**
     * 刷新群组信息
     *
     * @param groupInfo
     */
    public void refreshTIMGroupProfileCache(TIMGroupInfo groupInfo) {
        TIMProfileDataProxy.getInstance().refreshGroupInfo(groupInfo);
    }

    /**
     * 是否打开TIM的信息提示
     *
     * @return
     */
    public boolean isTIMNotifyPermission() {
        return timOpenNotify;
    }

    /**
     * 设置是否打开TIM的信息提示
     */
    public void setTIMNotifyPermission(boolean isOpen) {
        timOpenNotify = isOpen;
    }

    /**
     * 获取TIM的IM登录的ID
     *
     * @return
     */
    public String getIMCurrentUserIdentifier() {
        return tim_identifier;
    }

    /**
     * 获取TIM的@提示的UI颜色
     *
     * @return
     */
    public int getRemindUIColor() {
        return tim_remind_ui_color;
    }

    public boolean isAppRunBackgroud() {
        return appRunBackgroud;
    }

    /**
     * The message listener reads this per message, so a change applies from the next message on.
     */
    public void setAppRunBackgroud(boolean appRunBackgroud) {
        this.appRunBackgroud = appRunBackgroud;
    }

}
