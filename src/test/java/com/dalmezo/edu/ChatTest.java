/*
 * Drives the app's chat features under Robolectric and checks both the screens and what the server
 * stored in its data JSON. Each test logs in through the login screen, acts through clicks,
 * touches, typing and activity results, and waits with await. await advances the main looper in 20
 * ms steps and retries checks until 15 s pass. Conversation rows are found by their name text
 * among laid-out children. Message contents are read either from bubble texts or from the server's
 * immessages, filtered by sender PHONE, type and peer id. Incoming traffic is produced with
 * TIMManager.getInstance().deliver* calls.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.ui.activity.AppSplashActivity;
import com.dalmezo.edu.ui.activity.IMGroupInfoActivity;
import com.dalmezo.edu.ui.activity.IMGroupMoreActivity;
import com.dalmezo.edu.ui.activity.IMGroupNoticeActivity;
import com.dalmezo.edu.ui.activity.IMGroupRemindListActivity;
import com.dalmezo.edu.ui.activity.IMTeacherInfoActivity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.media.activity.WXCameraActivity;
import com.dalmezo.standin.StandinServer;
import com.dalmezo.tim.ui.ChatActivity;
import com.dalmezo.tim.ui.VideoPrvActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSnapshot;
import com.tencent.TIMTextElem;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Instant messages: IM login with the app, chats with a teacher or a class, receiving,
 * notifications, group and teacher screens, being logged out. The IM stand-in keeps the messages
 * on the backend stand-in (host im.api.example); TIMManager.deliver* play the teacher and the
 * service.
 */
public class ChatTest extends AppTestBase {

    /**
     * Display names match the row and title texts exactly. K2_GROUP is the group's peer id in
     * stored messages, and HISTORY is the one message Lily's chat holds at the start.
     */
    private static final String LILY = "莉莉 Lily";
    private static final String K2 = "K2 A 班";
    private static final String K2_GROUP = "@TGS#2K2SAT42";
    private static final String HISTORY = "Tom，明天上课记得带上绘本哦。";

    /**
     * After login, each conversation row shows its last message. Lily has one unread message, the
     * class none (badge INVISIBLE, not GONE), the tab badge totals 1, and the server keeps an IM
     * session keyed by the phone.
     */
    @Test
    public void imLogsInWithTheAppAndMessageTabShowsConversations() throws Exception {
        MainActivity main = loginToMain();
        RecyclerView list = messageTab(main);
        await("conversations", () -> rowText(list, LILY, R.id.mli_tv_content).equals(HISTORY)
                && rowText(list, K2, R.id.mli_tv_content).equals("本周作业已经发布，请按时完成。"));
        assertEquals("1", rowText(list, LILY, R.id.mli_tv_num));
        assertEquals(View.INVISIBLE, row(list, K2).findViewById(R.id.mli_tv_num).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.ma_tv_msg_count)).getText().toString());
        assertTrue(data().getJSONObject("imsessions").has(PHONE));
    }

    @Test
    public void chatWithTeacherShowsHistorySendsTextWithEmojiAndClearsUnread() throws Exception {
        MainActivity main = loginToMain();
        RecyclerView list = messageTab(main);
        ActivityController<ChatActivity> chat = openChat(list, LILY);
        assertEquals(LILY, ((TextView) chat.get().findViewById(R.id.ca_tv_title)).getText().toString());
        ListView messages = chat.get().findViewById(R.id.ca_lv_message);
        await("history", () -> texts(messages).contains(HISTORY));
        // Opening the chat marks it read on the server under the key "C2C/101", type then peer id;
        // 101 is Lily.
        await("read mark on the server", () -> data().getJSONObject("imread").getJSONObject(PHONE).optInt("C2C/101") == 1);

        type(chat.get(), R.id.ca_et_input, "Hi Lily ");
        ((android.widget.EditText) chat.get().findViewById(R.id.ca_et_input)).setSelection(8);
        click(chat.get(), R.id.ca_iv_emoji);
        firstEmoji(chat.get()).performClick();
        click(chat.get(), R.id.ca_tv_send);
        await("stored for Lily", () -> sent("C2C", "101").size() == 1);
        JSONArray elems = sent("C2C", "101").get(0).getJSONArray("elems");
        assertEquals("Hi Lily ", elems.getJSONObject(0).getString("text"));
        assertEquals("Face", elems.getJSONObject(1).getString("type"));
        assertEquals(0, elems.getJSONObject(1).getInt("index"));
        assertEquals("", ((TextView) chat.get().findViewById(R.id.ca_et_input)).getText().toString());

        close(chat);
        // After sending, the row shows the own message, with the emoji as bracketed text, and the
        // unread badge is hidden.
        await("row shows own message, no unread", () -> rowText(list, LILY, R.id.mli_tv_content).startsWith("Hi Lily [")
                && row(list, LILY).findViewById(R.id.mli_tv_num).getVisibility() == View.INVISIBLE);
        ChatActivity again = openChat(list, LILY).get();
        ListView reopened = again.findViewById(R.id.ca_lv_message);
        await("both messages after reopening", () -> reopened.getAdapter().getCount() == 2);
        assertEquals(HISTORY, messageTexts(reopened).get(0));
        assertTrue(messageTexts(reopened).get(1).startsWith("Hi Lily "));
    }

    @Test
    public void voiceAndVideoMessagesAreUploadedAndStayInTheChat() throws Exception {
        // The recorder and camera screens need these permissions before they start.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = messageTab(loginToMain());
        ActivityController<ChatActivity> chat = openChat(list, LILY);
        ChatActivity c = chat.get();
        ListView messages = c.findViewById(R.id.ca_lv_message);
        await("history", () -> messages.getAdapter().getCount() == 1);

        // hold to talk: a press under 1 s sends nothing, a longer one sends the recording
        click(c, R.id.ca_iv_voice);
        View talk = c.findViewById(R.id.ca_arb_record);
        // A press released at once, well under 1 s, must send nothing; the count of 1 checked
        // below proves it.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        touch(talk, MotionEvent.ACTION_DOWN);
        byte[] voice = "voice bytes from the microphone".getBytes(StandardCharsets.UTF_8);
        // Writes known bytes into the file the recorder uses, so the uploaded copy can be compared
        // byte for byte.
        Files.write(new File((String) ReflectionHelpers.getField(c, "mVoicePath")).toPath(), voice);
        // Real time, not looper time, has to pass for the press to count as longer than 1 s.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
        await("voice stored", () -> sent("C2C", "101").size() == 1);
        assertEquals("Sound", sent("C2C", "101").get(0).getJSONArray("elems").getJSONObject(0).getString("type"));
        assertArrayEquals(voice, uploaded("sound_"));

        // record a video with the camera screen
        File video = videoFile(c);
        click(c, R.id.ca_iv_more);
        click(c, R.id.ca_tv_video_record);
        Intent camera = shadowOf(c).getNextStartedActivity();
        assertEquals(WXCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Hands back the result the camera screen would return, with the recorded file under
        // video_path.
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getAbsolutePath()));
        await("video stored", () -> sent("C2C", "101").size() == 2);
        assertEquals("Video", sent("C2C", "101").get(1).getJSONArray("elems").getJSONObject(0).getString("type"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), uploaded("video_"));

        close(chat);
        ListView reopened = openChat(list, LILY).get().findViewById(R.id.ca_lv_message);
        await("history, voice and video after reopening", () -> reopened.getAdapter().getCount() == 3);
        // About 1.1 s of recording shows as 1''; the video shows 0:04 from the 4000 ms duration
        // set in videoFile.
        assertEquals("1''", messageTexts(reopened).get(1));
        assertEquals("0:04", messageTexts(reopened).get(2));
    }

    @Test
    public void receivedMessagesRefreshTheTabAndAMentionMarksTheGroupUntilOpened() throws Exception {
        MainActivity main = loginToMain();
        RecyclerView list = messageTab(main);
        await("conversations", () -> rowText(list, LILY, R.id.mli_tv_content).equals(HISTORY));

        // Peer 102 has no conversation yet; the new row gets unread 1, and the tab badge becomes 2
        // (Lily's 1 plus this).
        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "102", "102", text("Tom, see you at 5"));
        await("Fiona's message", () -> rowText(list, "王芳 Fiona", R.id.mli_tv_content).equals("Tom, see you at 5"));
        assertEquals("1", rowText(list, "王芳 Fiona", R.id.mli_tv_num));
        await("tab badge", () -> ((TextView) main.findViewById(R.id.ma_tv_msg_count)).getText().toString().equals("2"));

        TIMMessage mention = text("@张小明 Tom 请交作业");
        TIMCustomElem ids = new TIMCustomElem();
        // The custom element's data is a JSON array of mentioned ids. Listing this pupil's phone
        // makes the group row carry the mention prefix until the chat is opened.
        ids.setData(("[\"" + PHONE + "\"]").getBytes(StandardCharsets.UTF_8));
        mention.addElement(ids);
        TIMManager.getInstance().deliverMessage(TIMConversationType.Group, K2_GROUP, "101", mention);
        await("mention mark", () -> rowText(list, K2, R.id.mli_tv_content).equals("[有人@我]@张小明 Tom 请交作业"));

        close(openChat(list, K2));
        await("mark cleared by opening the chat", () -> rowText(list, K2, R.id.mli_tv_content).equals("@张小明 Tom 请交作业"));
    }

    @Test
    public void messageInBackgroundShowsNotificationAndTapReturnsToMessageTab() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.la_et_accout, PHONE);
        type(login.get(), R.id.la_et_password, PASSWORD);
        click(login.get(), R.id.la_tv_login);
        waitForToast("登录成功");
        // Takes the start intent directly instead of nextActivity, so MainActivity can be built
        // through a controller that can later be paused and stopped.
        Intent toMain = shadowOf(app()).getNextStartedActivity();
        login.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        RecyclerView list = messageTab(main.get());
        await("conversations", () -> rowText(list, LILY, R.id.mli_tv_content).equals(HISTORY));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", text("in the foreground"));
        await("foreground message", () -> rowText(list, LILY, R.id.mli_tv_content).equals("in the foreground"));
        // While the main screen is in the foreground, a message updates the row and posts no
        // notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Pausing and stopping the only screen puts the app in the background, so the next message
        // must become a notification.
        main.pause().stop();
        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", text("Tom, class moved to 6"));
        await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(LILY, shadowOf(n).getContentTitle().toString());
        assertEquals("Tom, class moved to 6", shadowOf(n).getContentText().toString());

        // Tapping the notification goes through the splash screen, which finishes itself, then
        // opens the main screen on page 2, the message tab, and clears the notification.
        n.contentIntent.send();
        AppSplashActivity splash = nextActivity(AppSplashActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity back = nextActivity(MainActivity.class);
        assertEquals(2, ((ViewPager) back.findViewById(R.id.ma_vp_content)).getCurrentItem());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void receivedVideoIsFetchedIntoTheCacheAndPlayed() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports a 4000 ms length, and each created player's shadow is collected so
        // the test can see whether playback starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File video = tapNewVideoFromLily();
        VideoPrvActivity prv = nextActivity(VideoPrvActivity.class);

        await("playing", () -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The download target is the cache path derived from the video's uuid, read through the
        // screen's static element.
        String cached = com.dalmezo.tim.utils.FileUtil.getCacheFilePath(VideoPrvActivity.mTIMVideoElem.getVideoInfo().getUuid());
        assertEquals(DataSource.toDataSource(cached), players.get(0).getDataSource());
        // The cached file must hold exactly the teacher's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(cached).toPath()));
        assertEquals(View.VISIBLE, prv.findViewById(R.id.vpa_jvd_videoplayer).getVisibility());
    }

    @Test
    public void videoScreenClosedBeforeItsDownloadEndsPlaysNothing() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tapNewVideoFromLily();
        Intent[] started = new Intent[1];
        await("video screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(VideoPrvActivity.class.getName()));
        // Creates and destroys the video screen before its download can finish.
        Robolectric.buildActivity(VideoPrvActivity.class, started[0]).create().destroy();
        // The real sleep lets the background download end; the looper is then run for a second so
        // any posted playback work would execute.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.isEmpty());
    }

    /** Logs in; the teacher Lily sends a video (with its snapshot), and the pupil taps its bubble in her chat. Returns the video. */
    private File tapNewVideoFromLily() throws Exception {
        // Waits for the initial list so the row checks below see the new video, not an empty list.
        RecyclerView list = messageTab(loginToMain());
        await("conversations", () -> rowText(list, LILY, R.id.mli_tv_content).equals(HISTORY));

        File dir = Files.createTempDirectory("teacher").toFile();
        File video = new File(dir, "lesson.mp4");
        Files.write(video.toPath(), "teacher's video bytes".getBytes(StandardCharsets.UTF_8));
        File thumb = new File(dir, "lesson.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A real PNG is written so the snapshot can be decoded and shown in the bubble.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(video.getAbsolutePath());
        elem.setSnapshotPath(thumb.getAbsolutePath());
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType("PNG");
        snapshot.setWidth(64);
        snapshot.setHeight(48);
        TIMVideo info = new TIMVideo();
        info.setType("MP4");
        // A 4 s duration is what the bubble shows as 0:04.
        info.setDuaration(4);
        elem.setSnapshot(snapshot);
        elem.setVideo(info);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", msg);
        await("video row", () -> rowText(list, LILY, R.id.mli_tv_content).equals("[视频]"));

        ChatActivity chat = openChat(list, LILY).get();
        ListView messages = chat.findViewById(R.id.ca_lv_message);
        await("video bubble", () -> messages.getAdapter().getCount() == 2);
        // Builds row 1, the new video, straight from the adapter, without needing it laid out.
        View bubble = messages.getAdapter().getView(1, null, messages);
        await("snapshot shown", () -> texts(bubble).contains("0:04"));
        // Received messages sit in the left frame, so the tap goes there.
        bubble.findViewById(R.id.imc_fl_left_message).performClick();
        return video;
    }

    @Test
    public void groupInfoAllMembersAndNotice() throws Exception {
        RecyclerView list = messageTab(loginToMain());
        ChatActivity chat = openChat(list, K2).get();
        click(chat, R.id.ca_rl_act_menu);
        IMGroupInfoActivity info = nextActivity(IMGroupInfoActivity.class);
        // The title carries the member count, 22.
        await("members", () -> ((TextView) info.findViewById(R.id.tv_title_text)).getText().toString().equals("聊天信息(22)"));
        assertEquals(K2, ((TextView) info.findViewById(R.id.imgia_tv_group_name)).getText().toString());
        assertEquals("上课请带好课本和练习册。", ((TextView) info.findViewById(R.id.imgia_tv_gnotice_content)).getText().toString());
        RecyclerView grid = info.findViewById(R.id.imgia_rv_grouper);
        // The grid shows only 20 of the 22 members, and Lily comes first.
        assertEquals(20, grid.getAdapter().getItemCount());
        assertTrue(texts(grid).get(0), texts(grid).get(0).startsWith("莉莉"));

        click(info, R.id.imgia_ll_gnotice_layout);
        IMGroupNoticeActivity notice = nextActivity(IMGroupNoticeActivity.class);
        assertEquals("上课请带好课本和练习册。", ((TextView) notice.findViewById(R.id.imgna_tv_notice)).getText().toString());
        await("creator", () -> ((TextView) notice.findViewById(R.id.imgna_tv_name)).getText().toString().startsWith("莉莉"));

        // 22 members: the grid shows 20, the "more" row opens all of them
        click(info, R.id.imgia_ll_more_info);
        IMGroupMoreActivity all = nextActivity(IMGroupMoreActivity.class);
        // The "more" screen lists all 22 members.
        await("all members", () -> ((RecyclerView) all.findViewById(R.id.imgma_rv_content)).getAdapter().getItemCount() == 22);
    }

    @Test
    public void mentionPickerPutsTheMemberIntoTheMessage() throws Exception {
        RecyclerView list = messageTab(loginToMain());
        ChatActivity chat = openChat(list, K2).get();
        TextView input = chat.findViewById(R.id.ca_et_input);
        // Typing "@" in a group chat opens the member picker at once.
        input.append("@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMGroupRemindListActivity.class.getName(), pick.getComponent().getClassName());
        IMGroupRemindListActivity picker = Robolectric.buildActivity(IMGroupRemindListActivity.class, pick).setup().get();
        RecyclerView members = picker.findViewById(R.id.imgrla_rv_content);
        // 21 members, the 22 without the pupil, with Lily, Fiona and Amy as the first three.
        await("members except me", () -> members.getAdapter().getItemCount() == 21
                && texts(members).subList(0, 3).equals(List.of(LILY, "王芳 Fiona", "李小红 Amy")));
        members.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // Forwards the picker's result to the chat, as Android would when the picker finishes.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("@莉莉 Lily ", input.getText().toString());
        input.append("交作业");
        click(chat, R.id.ca_tv_send);
        await("stored with the mentioned id", () -> sent("Group", K2_GROUP).size() == 1);
        JSONArray elems = sent("Group", K2_GROUP).get(0).getJSONArray("elems");
        assertEquals("@莉莉 Lily 交作业", elems.getJSONObject(0).getString("text"));
        // The second element lists the mentioned member's id, Lily's 101.
        assertEquals("[\"101\"]", elems.getJSONObject(1).getString("data"));
    }

    @Test
    public void teacherProfileFromTheChat() throws Exception {
        RecyclerView list = messageTab(loginToMain());
        ChatActivity chat = openChat(list, LILY).get();
        click(chat, R.id.ca_rl_act_menu);
        IMTeacherInfoActivity teacher = nextActivity(IMTeacherInfoActivity.class);
        await("profile", () -> ((TextView) teacher.findViewById(R.id.imtia_tv_name)).getText().toString().equals(LILY));
        // Email and position come from the teacher's profile on the server.
        assertEquals("lily@school.example", ((TextView) teacher.findViewById(R.id.imtia_tv_detail_email)).getText().toString());
        assertEquals("外籍教师", ((TextView) teacher.findViewById(R.id.imtia_tv_detail_position)).getText().toString());
    }

    @Test
    public void kickedOfflineExpiredSignatureAndTokenErrorLogOutWithAMessage() throws Exception {
        loginToMain();
        // Each forced logout must end on the login screen, with the user logged out and a dialog
        // giving the reason.
        TIMManager.getInstance().deliverForceOffline();
        assertEquals("您的账号已在其他设备登录", dialogOnLogin());

        loginToMain();
        TIMManager.getInstance().deliverUserSigExpired();
        assertEquals("登录信息已过期，请重新登录", dialogOnLogin());

        MainActivity main = loginToMain();
        messageTab(main);
        // A token the server rejects, sent by the next backend request the refresh triggers, also
        // logs out with the expiry message.
        App.getCurrentUser().setToken("T7-expired");
        pullToRefresh(main.findViewById(R.id.mf_srl_refresh));
        assertEquals("登录信息已过期，请重新登录", dialogOnLogin());
    }

    @Test
    public void logoutEndsTheImSession() throws Exception {
        MainActivity main = loginToMain();
        await("IM session", () -> data().getJSONObject("imsessions").has(PHONE));
        // The settings screen returning RESULT_OK to the main screen is what logs out here; the
        // login screen follows and the server drops the IM session.
        click(main, R.id.ma_tv_tab_wode);
        main.findViewById(R.id.wdf_ll_setting).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        nextActivity(LoginActivity.class);
        await("IM session ended", () -> !data().getJSONObject("imsessions").has(PHONE));
    }

    @Test
    public void draftIsKeptAndHistoryPagesBackTwentyAtATime() throws Exception {
        MainActivity main = loginToMain();
        RecyclerView list = messageTab(main);
        ActivityController<ChatActivity> chat = openChat(list, LILY);
        // Text left in the input becomes a draft, shown in the row with the draft prefix and
        // restored when the chat reopens.
        type(chat.get(), R.id.ca_et_input, "明天见");
        close(chat);
        await("draft in the row", () -> rowText(list, LILY, R.id.mli_tv_content).equals("[草稿]明天见"));
        chat = openChat(list, LILY);
        assertEquals("明天见", ((TextView) chat.get().findViewById(R.id.ca_et_input)).getText().toString());
        // Clearing the draft makes the row show the latest message again.
        type(chat.get(), R.id.ca_et_input, "");
        close(chat);

        // 24 new messages plus HISTORY make 25 in the chat.
        for (int i = 1; i <= 24; i++) {
            TIMManager.getInstance().deliverMessage(TIMConversationType.C2C, "101", "101", text("m" + i));
        }
        await("last message", () -> rowText(list, LILY, R.id.mli_tv_content).equals("m24"));
        chat = openChat(list, LILY);
        ListView messages = chat.get().findViewById(R.id.ca_lv_message);
        SwipeRefreshLayout older = chat.get().findViewById(R.id.ca_srl_refresh);
        await("newest twenty", () -> messages.getAdapter().getCount() == 20);
        // The first page holds the newest 20, m5 to m24. The first pull adds the remaining 5, m1
        // to m4 and HISTORY, and a second pull finds none, so the count stays 25.
        assertEquals("m5", messageTexts(messages).get(0));
        pullToRefresh(older);
        await("the rest", () -> messages.getAdapter().getCount() == 25);
        assertEquals(HISTORY, messageTexts(messages).get(0));
        pullToRefresh(older);
        await("no more", () -> !older.isRefreshing());
        assertEquals(25, messages.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject data() throws Exception {
        // Parses a fresh snapshot of the server data on each call, so await checks see current
        // values.
        return new JSONObject(StandinServer.current().dataJson());
    }

    /** Messages the pupil sent to a peer, as the server stored them. */
    private static List<JSONObject> sent(String type, String to) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data().getJSONArray("immessages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            // Only messages from the pupil match; messages delivered as from the teacher have
            // another sender.
            if (m.getString("from").equals(PHONE) && m.getString("type").equals(type) && m.getString("to").equals(to)) {
                out.add(m);
            }
        }
        return out;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Like waitUntil, but lets the clock run (layout passes, short timers) and allows checks that throw. */
    private void await(String what, Check check) {
        // A check that throws an Exception counts as not yet and skips the 10 ms sleep. An Error
        // such as AssertionError is not caught and ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Unlike waitUntil, this advances the looper clock by 20 ms, so delayed posts and
            // layout passes also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (check.holds()) {
                    return;
                }
                Thread.sleep(10);
            } catch (Exception e) {
                // not there yet
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) {
        // Shows the spinner, then calls the listener held in the layout's private mListener field
        // directly, as a swipe would.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The text of each message bubble (not the time labels). */
    private static List<String> messageTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            // A visible left panel marks a received message, so its text is read from the left
            // frame; own messages are read from the right frame.
            boolean left = item.findViewById(R.id.imc_rl_left_panel).getVisibility() == View.VISIBLE;
            out.add(String.join("", texts(item.findViewById(left ? R.id.imc_fl_left_message : R.id.imc_fl_right_message))));
        }
        return out;
    }

    private static byte[] uploaded(String prefix) throws IOException {
        // Expects exactly one uploaded file with the prefix in the server's im upload folder; none
        // or several fail the test.
        File[] files = StandinServer.current().getUploadDir().resolve("im").toFile().listFiles((d, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    private static TIMMessage text(String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        return msg;
    }

    /** A video file the media framework reads as 4 s, 320x240, with a first frame. */
    private static File videoFile(Context context) throws IOException {
        File video = new File(context.getCacheDir(), "recorded.mp4");
        Files.write(video.toPath(), "recorded video bytes".getBytes(StandardCharsets.UTF_8));
        DataSource ds = DataSource.toDataSource(video.getAbsolutePath());
        // Registers metadata for this path: 4000 ms, 320x240, and one frame at time 2000000, so
        // the app can read the length and a thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(ds, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return video;
    }

    private RecyclerView messageTab(MainActivity main) {
        click(main, R.id.ma_tv_tab_message);
        RecyclerView list = main.findViewById(R.id.mf_rv_list);
        // Waits until at least one conversation row is laid out.
        await("message list", () -> list.getChildCount() > 0);
        return list;
    }

    private ActivityController<ChatActivity> openChat(RecyclerView list, String name) {
        // Rows load asynchronously, so the row is awaited before its content area is clicked and
        // the chat intent is built into a fully set-up activity.
        await("row " + name, () -> find(list, name) != null);
        find(list, name).findViewById(R.id.mli_ll_content).performClick();
        Intent[] started = new Intent[1];
        await("chat", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
    }

    /** Leaves the chat as the back button does. */
    private void close(ActivityController<ChatActivity> chat) {
        // finish comes first so the chat leaves as on back, then the lifecycle is run down to
        // destroy.
        chat.get().finish();
        chat.pause().stop().destroy();
    }

    private String dialogOnLogin() {
        // Expects the login screen to start and the user to be logged out, then returns the text
        // of the latest dialog.
        nextActivity(LoginActivity.class);
        assertFalse(App.isUserLogin());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return msg.getText().toString();
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch is at (10, 10) inside the view, with the same down and event time.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private View firstEmoji(Activity chat) {
        ViewGroup pager = chat.findViewById(R.id.emoji_vp_view);
        await("emoji page", () -> pager.getChildCount() > 0);
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        // The first cell of the first emoji page's grid is the first emoji.
        return ((ViewGroup) page.getChildAt(0)).getChildAt(0);
    }

    private static View find(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only laid-out children are searched, so a row scrolled out of view is not found.
            if (name.equals(((TextView) row.findViewById(R.id.mli_tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String name) {
        View row = find(list, name);
        if (row == null) {
            throw new AssertionError("no row " + name + " in " + texts(list));
        }
        return row;
    }

    private static String rowText(RecyclerView list, String name, int id) {
        View row = find(list, name);
        // An absent row gives "", so an await comparison simply fails and retries.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Every text shown inside a view (depth first; list views by their adapter). */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // ListView items are built from the adapter, so rows not laid out are still read. Because
        // ListView is a ViewGroup, the else branch keeps its children from being read twice.
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                collect(lv.getAdapter().getView(i, null, lv), out);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
