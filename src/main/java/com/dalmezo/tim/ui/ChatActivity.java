/*
 * Chat screen for a one-to-one or group conversation, driven by ChatPresenter, which loads, sends
 * and saves drafts and reports back through the ChatView methods implemented here. messageList is
 * kept oldest first and is shared with ChatAdapter: history pages are prepended, live messages are
 * appended, and setHasTime always links each entry to the one before it. The input bar switches
 * between the text field, the voice record button, the emoji panel and the more panel. Voice
 * recording is a small state machine over mRecorder, mVoicePath and mIsRecording, fed by
 * AudioRecordButton gestures. Group @-reminders collect chosen members in mRemindMap until
 * sendText.
 */
package com.dalmezo.tim.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.event.SystemMsgEvent;
import com.dalmezo.commlib.ui.BaseActivity;
import com.dalmezo.commlib.ui.BaseConfig;
import com.dalmezo.media.activity.MediaSelectActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.media.app.Const;
import com.dalmezo.media.model.MediaEntity;
import com.dalmezo.media.model.MediaRequestEntity;
import com.dalmezo.tim.R;
import com.dalmezo.tim.adapters.ChatAdapter;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.model.CustomMessage;
import com.dalmezo.tim.model.FriendProfile;
import com.dalmezo.tim.model.FriendshipInfo;
import com.dalmezo.tim.model.GroupInfo;
import com.dalmezo.tim.model.IMGroupRemindEntity;
import com.dalmezo.tim.model.Message;
import com.dalmezo.tim.model.MessageFactory;
import com.dalmezo.tim.model.TextMessage;
import com.dalmezo.tim.model.VideoMessage;
import com.dalmezo.tim.model.VoiceMessage;
import com.dalmezo.tim.presentation.presenter.ChatPresenter;
import com.dalmezo.tim.presentation.viewfeatures.ChatView;
import com.dalmezo.tim.utils.MediaUtil;
import com.dalmezo.tim.widget.AudioRecordButton;
import com.dalmezo.tim.widget.EmojiView;
import com.dalmezo.tim.widget.VoiceSendingView;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageLocator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面(单聊/群聊): 历史消息, 文字+表情, 语音, 视频, 草稿, 群内@提醒
 */
public class ChatActivity extends BaseActivity implements ChatView, View.OnClickListener {

    //群资料 / 老师资料 / @成员选择 界面(在 App 中)
    private static final String ACTIVITY_GROUP_INFO = "com.dalmezo.edu.ui.activity.IMGroupInfoActivity";
    /**
     * These activities are started by class name through a ComponentName built from this activity,
     * which takes this app's package, so the classes must live in the same application package.
     */
    private static final String ACTIVITY_TEACHER_INFO = "com.dalmezo.edu.ui.activity.IMTeacherInfoActivity";
    private static final String ACTIVITY_GROUP_REMIND = "com.dalmezo.edu.ui.activity.IMGroupRemindListActivity";

    /**
     * onActivityResult separates results by these codes; group info, teacher info and the remind
     * picker all share IMApp.REQUEST_CODE_DEF, so those three are told apart only by their result
     * code.
     */
    private static final int REQUEST_CODE_VIDEO_RECORD = Const.INTENT_CODE_MAKE_VIDEO;
    private static final int REQUEST_CODE_VIDEO_SELECT = Const.INTENT_CODE_GET_VIDEO;
    /**
     * Used only when asking for runtime permissions; checkPermissions returns false after asking,
     * so the action that needed them stops and the user has to tap again.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    //拍摄视频的最长秒数
    private static final int VIDEO_RECORD_DURATION = 16;

    /**
     * Both come from the intent and are required: onCreate finishes without building anything when
     * either is missing.
     */
    private String identify;
    private TIMConversationType type;

    private ChatPresenter presenter;
    /**
     * Oldest message at index 0, newest at the end; the first entry is the anchor for loading
     * earlier history.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private EditText mInput;
    private ImageView mBtnVoice;
    private AudioRecordButton mBtnRecord;
    private ImageView mBtnEmoji;
    private ImageView mBtnMore;
    private TextView mBtnSend;
    private EmojiView mEmojiView;
    private LinearLayout mMorePanel;
    private VoiceSendingView mVoiceSendingView;

    //@提醒: 成员id -> 名称
    private Map<String, String> mRemindMap = new LinkedHashMap<>();

    /**
     * mRecorder is non-null only between a successful start and stopRecorder; mIsRecording gates
     * every end and update callback, so they do nothing when recording never started.
     */
    private MediaRecorder mRecorder;
    private String mVoicePath;
    /**
     * Start time in milliseconds, used by endVoiceOkSend to work out the duration in seconds.
     */
    private long mVoiceStartTime;
    private boolean mIsRecording;
    /**
     * Tracks which hint is on screen, so that showCancel or showRecording is called only on a
     * change and not on every move event.
     */
    private boolean mVoiceCancelShown;

    /**
     * 打开聊天界面, 标题取群名称/好友名称, 都没有时为会话id
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        // Passes a null title, so getChatTitle falls back to the group or friend name and then to
        // the id.
        navToChat(context, identify, null, type);
    }

    /**
     * 打开聊天界面
     *
     * @param identify 对方id(单聊)或群组id(群聊)
     * @param title    界面标题, 为空时同上
     * @param type     会话类型
     */
    public static void navToChat(Context context, String identify, String title, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        // A non-Activity context such as the application has no task to start into, so
        // startActivity needs FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public BaseConfig getActivityBaseConfig() {
        return new BaseConfig(R.layout.activity_chat, BaseConfig.StatusBarTextMode.black);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra("identify");
        // The enum was put into the intent as a Serializable, so it is read back with a cast.
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // Finishing here leaves presenter null, which is why onPause, onDestroy, finish and
        // readAll all check it before use.
        if (TextUtils.isEmpty(identify) || type == null) {
            finish();
            return;
        }
        setupTitleView(R.id.ca_rl_act_back, R.id.ca_tv_title, getChatTitle());
        findViewById(R.id.ca_rl_act_menu).setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.ca_srl_refresh);
        mListView = findViewById(R.id.ca_lv_message);
        mInput = findViewById(R.id.ca_et_input);
        mBtnVoice = findViewById(R.id.ca_iv_voice);
        mBtnRecord = findViewById(R.id.ca_arb_record);
        mBtnEmoji = findViewById(R.id.ca_iv_emoji);
        mBtnMore = findViewById(R.id.ca_iv_more);
        mBtnSend = findViewById(R.id.ca_tv_send);
        mEmojiView = findViewById(R.id.ca_ev_emoji);
        mMorePanel = findViewById(R.id.ca_ll_more);
        mVoiceSendingView = findViewById(R.id.ca_vsv_voice_sending);

        // The adapter reads messageList directly, so every change to the list must be followed by
        // notifyDataSetChanged.
        adapter = new ChatAdapter(this, R.layout.item_message, messageList);
        mListView.setAdapter(adapter);
        // NORMAL transcript mode scrolls to the bottom on new data only when the last row is
        // already visible.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    hidePanels();
                    hideKeyboard();
                }
                // Returning false lets the list still handle the touch and scroll after the panels
                // and keyboard are closed.
                return false;
            }
        });
        // The oldest loaded message is the anchor for the next older page; with an empty list null
        // is passed, which asks for the latest page. showMessage(List) stops the spinner.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉加载更早的消息
                presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
            }
        });

        mBtnVoice.setOnClickListener(this);
        mBtnEmoji.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mInput.setOnClickListener(this);
        findViewById(R.id.ca_tv_video_record).setOnClickListener(this);
        findViewById(R.id.ca_tv_video_select).setOnClickListener(this);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // count == 1 with '@' at start means a single '@' was typed or inserted; for example
            // typing '@' after "Hi " gives start 3 and count 1. The name added after a pick
            // contains no '@' of its own, so it does not reopen the picker.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 群聊中输入 @ 时选择要提醒的成员
                if (type == TIMConversationType.Group && count == 1 && s.charAt(start) == '@') {
                    openRemind();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button replaces the more button whenever the field holds any text.
                boolean hasText = s.length() > 0;
                mBtnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
                mBtnMore.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        mEmojiView.setOnEmojiClickLinstener(new EmojiView.OnEmojiClickLinstener() {
            @Override
            public void onEmoji(SpannableString span) {
                // getSelectionStart is -1 when the field has no cursor; clamping to 0 inserts the
                // emoji at the start instead of throwing.
                int index = Math.max(mInput.getSelectionStart(), 0);
                mInput.getText().insert(index, span);
            }
        });
        // Each AudioRecordButton gesture maps onto one of the voice methods below, which share the
        // recording state fields.
        mBtnRecord.setAudioRecordLinstener(new AudioRecordButton.AudioRecordLinstener() {
            @Override
            public void onStartRecord() {
                startVoiceRecord();
            }

            @Override
            public void onRecording() {
                updateVoiceRecording();
            }

            @Override
            public void onWant2Canel() {
                updateVoiceCancel();
            }

            @Override
            public void onEndRecordOk() {
                endVoiceOkSend();
            }

            @Override
            public void onEndRecordCancel() {
                endVoiceCancel();
            }

            @Override
            public void onEndRecordShort() {
                endVoice2Short();
            }
        });

        // The presenter is created last; the refresh and send handlers above use it only after
        // user input, by which point it has been assigned.
        presenter = new ChatPresenter(this, identify, type);
        presenter.start();
    }

    private String getChatTitle() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (type == TIMConversationType.Group) {
            String name = GroupInfo.getInstance().getGroupName(identify);
            return TextUtils.isEmpty(name) ? identify : name;
        }
        FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
        return profile == null ? identify : profile.getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so messages that arrived while the screen was in the background
        // are marked read when the user returns.
        readAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter == null) {
            return;
        }
        // 保存草稿
        if (mInput.getText().length() > 0) {
            // The draft is built from the Editable through TextMessage, so emoji spans are saved
            // along with the text; passing null clears any earlier draft.
            presenter.saveDraft(new TextMessage(mInput.getText()).getMessage());
        } else {
            presenter.saveDraft(null);
        }
        // Leaving mid-recording cancels it and deletes the partial file, and any voice playback is
        // stopped as well.
        if (mIsRecording) {
            endVoiceCancel();
        }
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void finish() {
        // 未读数已清零, 通知会话列表刷新
        if (presenter != null) {
            // Only posted when the presenter exists, meaning the screen was fully set up and
            // readAll has run.
            EventBus.getDefault().post(new SystemMsgEvent(SystemMsgEvent.MSG_TIM_MSG_NEW));
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji or more panel, and only leaves the screen when neither
        // is showing.
        if (mEmojiView.getVisibility() == View.VISIBLE || mMorePanel.getVisibility() == View.VISIBLE) {
            hidePanels();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 会话设为已读, 并清除本群的@提醒
     */
    private void readAll() {
        if (presenter == null) {
            return;
        }
        presenter.readMessages();
        String me = IMApp.getInstance().getIMCurrentUserIdentifier();
        if (type == TIMConversationType.Group && !TextUtils.isEmpty(me)) {
            // Deletes this user's stored @-reminder records for this group from the local LitePal
            // table; the gId and cId columns hold the group id and the current user id.
            DataSupport.deleteAll(IMGroupRemindEntity.class, "gId = ? and cId = ?", identify, me);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ca_tv_send) {
            sendText();
        } else if (id == R.id.ca_iv_voice) {
            // Voice mode is entered when the record button is hidden; the record button and the
            // text field swap places, and the icon switches to a keyboard so the next tap returns
            // to text mode.
            boolean toVoice = mBtnRecord.getVisibility() != View.VISIBLE;
            mBtnRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
            mInput.setVisibility(toVoice ? View.GONE : View.VISIBLE);
            mBtnVoice.setImageResource(toVoice ? R.mipmap.ic_chat_keyboard : R.mipmap.ic_chat_voice);
            hidePanels();
            if (toVoice) {
                hideKeyboard();
            }
        } else if (id == R.id.ca_iv_emoji) {
            // The visibility is read before hidePanels sets it to GONE; reading it afterwards
            // would make every tap open the panel and none close it.
            boolean show = mEmojiView.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                // The emoji grid is built lazily, on the first time the panel opens.
                if (!mEmojiView.isInitOk()) {
                    mEmojiView.initEmoji();
                }
                hideKeyboard();
                // Opening emoji forces text mode, because emoji are inserted into the text field.
                mBtnRecord.setVisibility(View.GONE);
                mInput.setVisibility(View.VISIBLE);
                mBtnVoice.setImageResource(R.mipmap.ic_chat_voice);
                mEmojiView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ca_iv_more) {
            boolean show = mMorePanel.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                hideKeyboard();
                mMorePanel.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.ca_et_input) {
            hidePanels();
        } else if (id == R.id.ca_tv_video_record) {
            sendVideo();
        } else if (id == R.id.ca_tv_video_select) {
            selectVideo();
        } else if (id == R.id.ca_rl_act_menu) {
            Intent intent = new Intent();
            // Group conversations open group info and one-to-one chats open teacher info, both
            // with the shared request code, so a remind or refresh result can come back from
            // either.
            intent.setComponent(new ComponentName(this, type == TIMConversationType.Group ? ACTIVITY_GROUP_INFO : ACTIVITY_TEACHER_INFO));
            intent.putExtra("id", identify);
            startActivityForResult(intent, IMApp.REQUEST_CODE_DEF);
        }
    }

    private void hidePanels() {
        mEmojiView.setVisibility(View.GONE);
        mMorePanel.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMApp.REQUEST_CODE_DEF) {
            if (resultCode == IMApp.RESULT_CODE_REMIND && data != null) {
                // 选中了要@的成员: 在 @ 后面补上名称
                String remindId = data.getStringExtra("id");
                String remindName = data.getStringExtra("name");
                if (!TextUtils.isEmpty(remindId)) {
                    // With no name, the id is shown and stored instead; for example id "u1"
                    // inserts "u1 " and maps u1 to u1, so sendText then looks for "@u1".
                    if (TextUtils.isEmpty(remindName)) {
                        remindName = remindId;
                    }
                    mRemindMap.put(remindId, remindName);
                    // The cursor sits right after the '@' that opened the picker, so the text
                    // becomes "@Name " with a trailing space.
                    int index = Math.max(mInput.getSelectionStart(), 0);
                    mInput.getText().insert(index, remindName + " ");
                }
            } else if (resultCode == IMApp.RESULT_CODE_IM_REFRESH) {
                // Reloads from the newest message, since null is passed as the anchor.
                clearAllMessage();
                presenter.getMessage(null);
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORD) {
            if (resultCode == RESULT_OK && data != null) {
                sendVideoFile(data.getStringExtra("video_path"));
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_SELECT) {
            // MediaSelectActivity returns its picks under "data"; each is sent as a separate
            // video, though selectVideo allows only one.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
                ArrayList<MediaEntity> list = data.getParcelableArrayListExtra("data");
                if (list != null) {
                    for (MediaEntity entity : list) {
                        sendVideoFile(entity.getVideoPath());
                    }
                }
            }
        }
    }

    /**
     * Returns true only when every permission is already granted; otherwise it requests just the
     * missing ones and returns false.
     */
    private boolean checkPermissions(String... permissions) {
        List<String> need = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
            }
        }
        if (need.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, need.toArray(new String[0]), REQUEST_CODE_PERMISSION);
        return false;
    }

    // ------------------------- ChatView -------------------------

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 收到新消息或自己发出消息
     */
    @Override
    public void showMessage(TIMMessage message) {
        // A null message only redraws the list, for example after a message status changes.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Compares by object identity: if this exact TIMMessage is already listed, the list is
        // only redrawn, so the same message is never added twice.
        for (Message item : messageList) {
            if (item.getMessage() == message) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
        Message mMessage = MessageFactory.getMessage(message);
        // Custom messages and messages MessageFactory cannot map are not shown in the list.
        if (mMessage == null || mMessage instanceof CustomMessage) {
            return;
        }
        mMessage.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).getMessage());
        messageList.add(mMessage);
        adapter.notifyDataSetChanged();
        mListView.setSelection(adapter.getCount() - 1);
        // Incoming messages are marked read at once while the screen is open; the user's own
        // messages need no read mark.
        if (!message.isSelf()) {
            readAll();
        }
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        adapter.notifyDataSetChanged();
    }

    /**
     * 历史消息(新的在前), 加到列表顶部
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        mRefreshLayout.setRefreshing(false);
        int newMsgNum = 0;
        // The page arrives newest first, and inserting each entry at index 0 turns it into
        // oldest-first order: [m3, m2, m1] ends up as m1, m2, m3 above the older list head.
        for (int i = 0; i < messages.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            if (mMessage == null || mMessage instanceof CustomMessage) {
                continue;
            }
            ++newMsgNum;
            messageList.add(0, mMessage);
        }
        // Time flags are recomputed for the whole list, because the old first entry now has a
        // predecessor it did not have before.
        for (int i = 0; i < messageList.size(); i++) {
            messageList.get(i).setHasTime(i == 0 ? null : messageList.get(i - 1).getMessage());
        }
        adapter.notifyDataSetChanged();
        // Selecting position newMsgNum keeps the previous top message in view; after 5 older
        // messages load, that message is at index 5.
        mListView.setSelection(newMsgNum);
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // The draft is appended to whatever the field already holds, not set in its place.
        mInput.getText().append(TextMessage.getString(draft.getElems(), this));
    }

    @Override
    public void onSendMessageSuccess(TIMMessage response) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // The toast shows the SDK error code; the redraw lets the adapter show the message's
        // failed state.
        showToast("发送失败(" + code + ")");
        adapter.notifyDataSetChanged();
    }

    /**
     * 群聊中选择要@的成员
     */
    @Override
    public void openRemind() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, ACTIVITY_GROUP_REMIND));
        intent.putExtra("id", identify);
        startActivityForResult(intent, IMApp.REQUEST_CODE_DEF);
    }

    /**
     * 发送输入框中的文字和表情; 群聊中带上仍在文字中的@成员id
     */
    @Override
    public void sendText() {
        Editable text = mInput.getText();
        if (text.length() == 0) {
            return;
        }
        TextMessage message = new TextMessage(text);
        // Only members whose "@name" is still in the text are sent: with map {a: Tom, b: Ann} and
        // text "@Tom hi", the ids are ["a"].
        if (type == TIMConversationType.Group && !mRemindMap.isEmpty()) {
            String content = text.toString();
            JSONArray ids = new JSONArray();
            for (Map.Entry<String, String> entry : mRemindMap.entrySet()) {
                if (content.contains("@" + entry.getValue())) {
                    ids.put(entry.getKey());
                }
            }
            if (ids.length() > 0) {
                TIMCustomElem elem = new TIMCustomElem();
                // The id list is sent as a JSON array string in UTF-8 bytes, inside a custom
                // element added next to the text.
                elem.setData(ids.toString().getBytes(Charset.forName("UTF-8")));
                message.addRemindElem(elem);
            }
        }
        presenter.sendMessage(message.getMessage());
        // The map is cleared after every send, so names picked for one message do not carry over
        // to the next.
        mRemindMap.clear();
        text.clear();
    }

    /**
     * 图片消息不在本聊天界面中提供
     */
    @Override
    public void sendImage() {
    }

    /**
     * 拍照发送不在本聊天界面中提供
     */
    @Override
    public void sendPhoto() {
    }

    /**
     * 文件消息不在本聊天界面中提供
     */
    @Override
    public void sendFile() {
    }

    /**
     * 拍摄视频并发送
     */
    @Override
    public void sendVideo() {
        hidePanels();
        // All four permissions must be granted before the camera opens; if any is missing, they
        // are requested and this call does nothing more.
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        Intent intent = new Intent(this, WXCameraActivity.class);
        intent.putExtra("action", "video");
        intent.putExtra("duration", VIDEO_RECORD_DURATION);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_RECORD);
    }

    /**
     * 从相册选择视频并发送(过大的视频先压缩)
     */
    private void selectVideo() {
        hidePanels();
        MediaRequestEntity entity = new MediaRequestEntity();
        entity.setRequestAction(REQUEST_CODE_VIDEO_SELECT);
        entity.setMaxSelectNumber(1);
        // Videos are passed through the picker's compression before they come back to
        // onActivityResult.
        entity.setVideoNeedCompress(true);
        MediaSelectActivity.selectMedia(this, entity);
    }

    private void sendVideoFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return;
        }
        // VideoMessage 需要视频的第一帧做缩略图
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        // A null thumbnail means the file cannot be read as a video; the bitmap serves only as
        // this check and is recycled at once.
        if (thumb == null) {
            showToast("无法读取该视频");
            return;
        }
        thumb.recycle();
        presenter.sendMessage(new VideoMessage(path).getMessage());
    }

    /**
     * 对方正在输入的提示不在本界面中提供
     */
    @Override
    public void sending() {
    }

    @Override
    public void startVoiceRecord() {
        // Without the microphone permission nothing starts and mIsRecording stays false, so the
        // later gesture callbacks are ignored.
        if (!checkPermissions(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        // Any voice message that is playing is stopped before the microphone is opened.
        MediaUtil.getInstance().stop();
        // Each recording gets a new file name in the cache directory, built from the current time
        // in milliseconds.
        File file = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        mVoicePath = file.getAbsolutePath();
        MediaRecorder recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start. On
        // any failure the recorder is released and the state fields stay as they were.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(mVoicePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            showToast("录音失败");
            return;
        }
        mRecorder = recorder;
        mVoiceStartTime = System.currentTimeMillis();
        mIsRecording = true;
        mVoiceCancelShown = false;
        mVoiceSendingView.showRecording();
    }

    @Override
    public void endVoiceCancel() {
        if (!mIsRecording) {
            return;
        }
        stopRecorder();
        // A cancelled recording is deleted instead of being sent.
        new File(mVoicePath).delete();
        mVoiceSendingView.endRecord();
    }

    @Override
    public void endVoice2Short() {
        if (!mIsRecording) {
            return;
        }
        stopRecorder();
        new File(mVoicePath).delete();
        mVoiceSendingView.show2Short();
        // The "too short" hint stays for 800 ms, then hides unless a new recording has started in
        // the meantime.
        mVoiceSendingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsRecording) {
                    mVoiceSendingView.endRecord();
                }
            }
        }, 800);
    }

    @Override
    public void endVoiceOkSend() {
        if (!mIsRecording) {
            return;
        }
        // Whole seconds rounded down, with a minimum of 1: 2.7 s gives 2 and 0.4 s gives 1. It is
        // taken before the recorder stops.
        long duration = Math.max(1, (System.currentTimeMillis() - mVoiceStartTime) / 1000);
        stopRecorder();
        mVoiceSendingView.endRecord();
        File file = new File(mVoicePath);
        // A missing or empty file means the recorder wrote nothing usable.
        if (file.isFile() && file.length() > 0) {
            presenter.sendMessage(new VoiceMessage(duration, mVoicePath).getMessage());
        } else {
            showToast("录音失败");
        }
    }

    @Override
    public void updateVoiceRecording() {
        // Switches back to the recording hint only when the cancel hint is showing.
        if (mIsRecording && mVoiceCancelShown) {
            mVoiceCancelShown = false;
            mVoiceSendingView.showRecording();
        }
    }

    @Override
    public void updateVoiceCancel() {
        if (mIsRecording && !mVoiceCancelShown) {
            mVoiceCancelShown = true;
            mVoiceSendingView.showCancel();
        }
    }

    private void stopRecorder() {
        // Cleared first, so the recording counts as ended even if stop throws.
        mIsRecording = false;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException ignored) {
                // 录音时间过短时 stop 会抛出异常, 文件无效
            }
            // Released whether or not stop succeeded, and the field is cleared for the next
            // recording.
            mRecorder.release();
            mRecorder = null;
        }
    }
}
