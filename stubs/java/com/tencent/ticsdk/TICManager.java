// Stand-in for the TIC SDK's TICManager (SDK class missing from the tree): the live-classroom engine over the IM stand-in; no real audio/video.
package com.tencent.ticsdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ticsdk.core.IMSDKHelper;
import com.tencent.ticsdk.listener.IClassEventListener;
import com.tencent.ticsdk.listener.IClassroomIMListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A classroom is the IM group named by its room id. Messages go through the IM stand-in
 * (TIMManager): sends are stored as own messages; messages from others arrive through
 * TIMManager.deliverMessage and reach the IClassroomIMListeners when they belong to the joined
 * classroom (its group, or custom data sent to this user alone). Mic and camera are state only;
 * the own camera switches the own video stream in ILiveRoomManager. Every callback
 * runs on the main looper.
 */
public class TICManager {
    private static final String MODULE = "TICSDK";
    /** Error codes of this stand-in. */
    public static final int ERR_NOT_LOGGED_IN = 10001;
    public static final int ERR_NOT_IN_CLASSROOM = 10002;
    public static final int ERR_INVALID_PARAMETERS = 10003;
    /** srcType of a camera stream. */
    private static final int SRC_CAMERA = 1;

    private static final TICManager instance = new TICManager();

    private Context context;
    private int appId;
    private int roomId;
    private boolean micEnabled;
    private int cameraId;
    private final List<IClassEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<IClassroomIMListener> imListeners = new CopyOnWriteArrayList<>();
    private final TIMMessageListener classroomRouter = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            if (msgs != null) {
                for (TIMMessage msg : msgs) {
                    routeClassroomMessage(msg);
                }
            }
            return false;
        }
    };

    public static TICManager getInstance() {
        return instance;
    }

    /** Starts the engine and the IM service it runs on. */
    public void init(Context context, int appId) {
        this.context = context;
        this.appId = appId;
        TIMManager.getInstance().init(context);
        TIMManager.getInstance().addMessageListener(classroomRouter);
    }

    /** Logs in to IM (see TIMManager.login); on success the whiteboard user becomes identifier. */
    @SuppressWarnings("rawtypes")
    public void login(final String identifier, String userSig, final ILiveCallBack callback) {
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        TIMManager.getInstance().login(appId, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ILiveFunc.notifyError(callback, "IMSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                WhiteboardManager.getInstance().getConfig().setUserId(identifier);
                ILiveFunc.notifySuccess(callback, 0);
            }
        });
    }

    /**
     * Joins the classroom roomId (its IM group) with the own camera and mic on; gives roomId.
     * Needs a login.
     */
    @SuppressWarnings("rawtypes")
    public void joinClassroom(final int roomId, final ILiveCallBack callback) {
        if (!checkLogin(callback)) {
            return;
        }
        IMSDKHelper.getInstance().joinGroup(String.valueOf(roomId), "join classroom ", new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                TICManager.this.roomId = roomId;
                setCamera(true);
                micEnabled = true;
                ILiveFunc.notifySuccess(callback, roomId);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveFunc.notifyError(callback, module, errCode, errMsg);
            }
        });
    }

    /** Leaves the classroom (succeeds also when none is joined); camera and mic go off. */
    @SuppressWarnings("rawtypes")
    public void quitClassroom(final ILiveCallBack callback) {
        final int room = roomId;
        roomId = 0;
        setCamera(false);
        micEnabled = false;
        ILiveRoomManager.getInstance().quitRoom();
        if (room == 0 || TIMManager.getInstance().getLoginUser() == null) {
            ILiveFunc.notifySuccess(callback, 0);
            return;
        }
        IMSDKHelper.getInstance().quitGroup(String.valueOf(room), new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveFunc.notifySuccess(callback, 0);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveFunc.notifyError(callback, module, errCode, errMsg);
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public void enableMic(boolean enable, ILiveCallBack callback) {
        micEnabled = enable;
        ILiveFunc.notifySuccess(callback, 0);
    }

    /** cameraId 0 is the front camera, 1 the back one. */
    @SuppressWarnings("rawtypes")
    public void enableCamera(int cameraId, boolean enable, ILiveCallBack callback) {
        this.cameraId = cameraId;
        setCamera(enable);
        ILiveFunc.notifySuccess(callback, 0);
    }

    /** Swaps front and back camera; gives the new camera id. */
    @SuppressWarnings("rawtypes")
    public void switchCamera(ILiveCallBack callback) {
        cameraId = cameraId == 0 ? 1 : 0;
        ILiveFunc.notifySuccess(callback, cameraId);
    }

    @SuppressWarnings("rawtypes")
    public void enableSpeaker(boolean enable, ILiveCallBack callback) {
        ILiveFunc.notifySuccess(callback, 0);
    }

    /**
     * Sends data as a custom message to toUserId alone, or to the whole classroom when toUserId is
     * null; the message is stored in that conversation and given to callback.
     */
    public void sendCustomMessage(String toUserId, byte[] data, final ILiveCallBack<TIMMessage> callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (data == null) {
            ILiveFunc.notifyError(callback, MODULE, ERR_INVALID_PARAMETERS, "data is null");
            return;
        }
        if (TextUtils.isEmpty(toUserId) && roomId == 0) {
            ILiveFunc.notifyError(callback, MODULE, ERR_NOT_IN_CLASSROOM, "not in a classroom");
            return;
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance()
                .getConversation(TextUtils.isEmpty(toUserId) ? TIMConversationType.Group : TIMConversationType.C2C,
                        TextUtils.isEmpty(toUserId) ? String.valueOf(roomId) : toUserId)
                .sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        ILiveFunc.notifyError(callback, "IMSDK", code, desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage sent) {
                        if (callback != null) {
                            callback.onSuccess(sent);
                        }
                    }
                });
    }

    public void addClassEventListener(IClassEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void addIMMessageListener(IClassroomIMListener listener) {
        if (listener != null && !imListeners.contains(listener)) {
            imListeners.add(listener);
        }
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    // ---- stand-in hooks: events that come from the service side ----

    /** Stand-in hook: the teacher closed the classroom; it is left and the class listeners are told. */
    public void deliverClassroomDestroy() {
        roomId = 0;
        setCamera(false);
        micEnabled = false;
        ILiveRoomManager.getInstance().quitRoom();
        ILiveFunc.postToMain(new Runnable() {
            @Override
            public void run() {
                for (IClassEventListener l : eventListeners) {
                    l.onClassroomDestroy();
                }
            }
        });
    }

    // ---- internals ----

    private void setCamera(boolean enable) {
        String me = TIMManager.getInstance().getLoginUser();
        if (me != null) {
            ILiveRoomManager.getInstance().setVideoAvailable(me, SRC_CAMERA, enable);
        }
    }

    @SuppressWarnings("rawtypes")
    private boolean checkLogin(ILiveCallBack callback) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            ILiveFunc.notifyError(callback, MODULE, ERR_NOT_LOGGED_IN, "not logged in");
            return false;
        }
        return true;
    }

    /** Runs on the main looper (TIMManager calls its listeners there). */
    private void routeClassroomMessage(TIMMessage msg) {
        if (roomId == 0 || msg == null || msg.isSelf() || msg.getConversation() == null) {
            return;
        }
        boolean toClass = msg.getConversation().getType() == TIMConversationType.Group
                && String.valueOf(roomId).equals(msg.getConversation().getPeer());
        boolean toMe = msg.getConversation().getType() == TIMConversationType.C2C;
        if (!toClass && !toMe) {
            return;
        }
        int cmd = toClass ? 0 : 1;
        boolean handled = false;
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem.getType() == TIMElemType.Custom) {
                handled = true;
                byte[] data = ((TIMCustomElem) elem).getData();
                for (IClassroomIMListener l : imListeners) {
                    l.onRecvCustomMsg(cmd, msg.getSender(), data == null ? new byte[0] : data);
                }
            } else if (elem.getType() == TIMElemType.Text && toClass) {
                handled = true;
                for (IClassroomIMListener l : imListeners) {
                    l.onRecvTextMsg(cmd, msg.getSender(), ((TIMTextElem) elem).getText());
                }
            }
        }
        if (!handled && toClass) {
            for (IClassroomIMListener l : imListeners) {
                l.onRecvMessage(msg);
            }
        }
    }
}
