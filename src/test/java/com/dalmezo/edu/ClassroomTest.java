/*
 * Drives the student app's online-classroom paths under Robolectric against the data held by
 * StandinServer: Zoom initialisation, joining a lesson from the lesson page, the network test
 * meeting from the me tab, and the TIC classroom screen. Tests build state through shared helpers.
 * lessonReadyToJoin and onlineLessonWithImLogin bring a lesson page up, and set edits server rows
 * that later requests read. deliver injects classroom JSON as another IM member, while rows and
 * sent read back what the app stored on the server. Outcomes are read from the Zoom
 * MeetingService's started meeting, the latest AlertDialog, queued service and activity starts,
 * and view state, polled with waitUntil where they arrive later.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmezo.commlib.util.CommUtil;
import com.dalmezo.edu.entity.CourseEntity;
import com.dalmezo.edu.service.ErrorReportService;
import com.dalmezo.edu.service.RecordClassService;
import com.dalmezo.edu.ui.activity.ClassTimeDetailActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.fragment.WodeFragment;
import com.dalmezo.standin.StandinServer;
import com.dalmezo.tim.model.TICAvRootViewInfo;
import com.dalmezo.tim.ui.TIClassroomActivity;
import com.solterio.Global;
import com.solterio.SolteRio;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ticsdk.TICManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

/**
 * The online classroom: Zoom through com.solterio (start, joining a lesson, the network-classroom
 * test) and the live TIC classroom screen.
 */
public class ClassroomTest extends AppTestBase {

    /**
     * IM ids of the teacher and of the one classmate in lesson 9103's roster; TICAvRootViewInfo
     * ids and classroom message senders are compared against them.
     */
    private static final String TEACHER = "13700000003";
    private static final String CLASSMATE = "13900000000";

    // ---------------------------------------------------------------- Zoom through com.solterio

    @Test
    public void appStartInitialisesZoomWithTheClassroomServerSettings() {
        // Comparing the init context with app() checks that this run's application did the
        // initialisation; the two domains are then the values applied from the classroom settings.
        waitUntil("Zoom initialised by this start", () -> ZoomSDK.getInstance().getInitContext() == app());
        assertEquals("zoom.com.cn", ZoomSDK.getInstance().getInitParams().domain);
        assertEquals("zoom.us", Global.webDomain2);
    }

    /**
     * Only the arrival of the init callback is awaited, with any error code, so a settings answer
     * without an app entry must still finish the init rather than leave it pending.
     */
    @Test
    public void zoomIsStillInitialisedWhenTheClassroomServerRefusesItsSettings() {
        waitUntil("Zoom initialised by this start", () -> ZoomSDK.getInstance().getInitContext() == app());
        // Emptying the apps list under classroom means the next settings request finds no app
        // entry.
        StandinServer.current().withData(d -> ((Map<String, Object>) d.get("classroom")).put("apps", new ArrayList<>()));
        // -1 means no callback yet; the lambda writes into a one-element array because captured
        // locals must be effectively final.
        int[] result = {-1};
        // the call the app's start makes
        SolteRio.getInstance().toonieInit(app(), app().getString(R.string.solterio_app_id), app().getString(R.string.solterio_secret),
                (errorCode, internalErrorCode) -> result[0] = errorCode);
        waitUntil("init result", () -> result[0] != -1);
    }

    @Test
    public void joinLiveLessonRefreshesProfileOpensMeetingAndRecordsAttendance() {
        ClassTimeDetailActivity detail = lessonReadyToJoin();
        set("students", "id", 7, "englishname", "Tommy");
        // The English name of student 7 is changed after the page loaded, so the display name in
        // the meeting parameters shows the join refreshed the profile first.
        click(detail, R.id.ctda_iv_join_tic);
        // Attendance is only queued as a RecordClassService start here; nothing is stored until
        // that intent is run below.
        Intent record = nextService(RecordClassService.class);
        StartMeetingParamsWithoutLogin m = meetings().getStartedMeeting();
        assertNotNull(m);
        assertEquals("8100000043", m.meetingNo);
        assertEquals("S0Tommy", m.displayName);
        assertEquals("c43", m.userId);
        assertEquals(99, m.userType);
        // No message dialog means the join ended without an error.
        assertNull(shownDialog());

        // Robolectric records started services without running them, so the captured intent is
        // replayed through a built IntentService to post the attendance.
        Robolectric.buildIntentService(RecordClassService.class, record).create().handleIntent();
        waitUntil("attendance stored", () -> !rows("onlineentries").isEmpty());
        Map<String, Object> entry = rows("onlineentries").get(0);
        assertEquals(9103, ((Number) entry.get("coursetimeid")).intValue());
        assertEquals(7, ((Number) entry.get("studentid")).intValue());
        assertEquals("2", entry.get("platform"));
    }

    @Test
    public void joinIsRefusedWhenTheInstitutionBalanceIsUsedUp() {
        ClassTimeDetailActivity detail = lessonReadyToJoin();
        // The balance is zeroed after the page loaded, so the refusal must come from a check made
        // on the click itself.
        StandinServer.current().withData(d -> ((Map<String, Object>) d.get("institution")).put("balance", 0));
        click(detail, R.id.ctda_iv_join_tic);
        waitUntil("refusal", () -> "机构课时余额不足，暂时无法进入教室，请联系学校".equals(shownDialog()));
        // A further second of main-looper time lets any delayed meeting start run before asserting
        // that none began.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(meetings().getStartedMeeting());
    }

    @Test
    public void joinResultsOtherThanSuccessShowTheirMessages() {
        ClassTimeDetailActivity detail = lessonReadyToJoin();
        // Format of the start field in lesson rows, to the minute.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

        // moved two hours later after the page was loaded: about to start
        set("lessons", "coursetimeid", 9103, "start", LocalDateTime.now().plusHours(2).format(f));
        // The page still shows the earlier start time, so this C201 message shows the join rereads
        // the lesson and finds it two hours ahead.
        assertEquals("课程即将开始，请耐心等待(C201)", joinAndWaitForDialog(detail));

        // over meanwhile, and the next one is days away: no lesson
        set("lessons", "coursetimeid", 9103, "start", LocalDateTime.now().minusHours(2).format(f));
        // Two hours past with no other lesson near gives C202 instead.
        assertEquals("没有正在进行或者将要开始的课程(C202)", joinAndWaitForDialog(detail));

        // open again, but the classroom has no meeting number: Zoom refuses the start; the error is reported
        set("lessons", "coursetimeid", 9103, "start", "@+10m");
        set("classes", "id", 43, "meetingno", "");
        // With the lesson open again, the empty meetingno on class 43 makes the Zoom start fail,
        // which the app shows as C100.
        assertEquals("出错了(C100)", joinAndWaitForDialog(detail));
        assertNull(meetings().getStartedMeeting());
        // The ErrorReportService intent is replayed like the attendance one so its row reaches
        // errorreports.
        Robolectric.buildIntentService(ErrorReportService.class, nextService(ErrorReportService.class)).create().handleIntent();
        waitUntil("error report stored", () -> !rows("errorreports").isEmpty());
        assertEquals("100", rows("errorreports").get(0).get("error_code"));
        assertEquals("加入在线课堂", rows("errorreports").get(0).get("business_name"));
        // A failed start must leave no attendance row.
        assertTrue(rows("onlineentries").isEmpty());
    }

    @Test
    public void meTabNetworkClassroomTestOpensTheTestMeeting() {
        MainActivity main = loginToMain();
        click(main, R.id.ma_tv_tab_wode);
        // Idling lets the tab switch commit its fragment before the scan looks for WodeFragment's
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        View me = null;
        for (Fragment fr : main.getSupportFragmentManager().getFragments()) {
            if (fr instanceof WodeFragment) me = fr.getView();
        }
        // Both permissions are granted before the click, as lessonReadyToJoin also does for lesson
        // joins.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Closing any meeting left from earlier makes the wait below see only the test meeting.
        meetings().leaveStartedMeeting();
        me.findViewById(R.id.wdf_ll_check_net_class).performClick();
        waitUntil("test meeting", () -> meetings().getStartedMeeting() != null);
        // The test meeting has its own fixed number, not class 43's.
        assertEquals("8100099999", meetings().getStartedMeeting().meetingNo);
        assertEquals("S0Tom", meetings().getStartedMeeting().displayName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shownDialog());
    }

    // ---------------------------------------------------------------- live TIC classroom

    /** Logs in (IM too) and opens lesson 9103 of online class 43. */
    private ClassTimeDetailActivity onlineLessonWithImLogin() {
        loginToMain();
        // Waiting for TIMManager's login user keeps the TIC join from starting before the IM side
        // is logged in.
        waitUntil("IM login", () -> TIMManager.getInstance().getLoginUser() != null);
        return openLesson(9103);
    }

    @Test
    public void joiningTheTicClassroomOpensTheClassroomScreenOrSaysWhyNot() throws Exception {
        ClassTimeDetailActivity detail = onlineLessonWithImLogin();
        Intent room = joinTic(detail);
        // The room id is both an extra of the screen intent and set on TICManager by the join.
        assertEquals(9103, room.getIntExtra("roomid", 0));
        assertEquals(9103, TICManager.getInstance().getRoomId());
        // Teacher, self and classmates come as parcelable extras; self carries PHONE, the
        // logged-in user's id, and the userlist holds only the classmate.
        TICAvRootViewInfo teacher = room.getParcelableExtra("teacher");
        assertEquals(TEACHER, teacher.getId());
        assertEquals("陈杰", teacher.getName());
        TICAvRootViewInfo myself = room.getParcelableExtra("myself");
        assertEquals(PHONE, myself.getId());
        ArrayList<TICAvRootViewInfo> others = room.getParcelableArrayListExtra("userlist");
        assertEquals(1, others.size());
        assertEquals(CLASSMATE, others.get(0).getId());
        assertEquals("李小红", others.get(0).getName());

        // After quitting the classroom and logging out of IM, the second join ends in the failure
        // dialog and starts no screen.
        TICManager.getInstance().quitClassroom(null);
        TIMManager.getInstance().logout();
        invoke(detail, "funJoinClass_TIC");
        waitUntil("failure", () -> "该教室不存在，请联系授课教师".equals(shownDialog()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void classroomShowsTheClassAndAnswersTheTeacher() throws Exception {
        // The screen is built from the very intent the join produced, so its extras are the roster
        // checked in the previous test.
        TIClassroomActivity room = Robolectric.buildActivity(TIClassroomActivity.class, joinTic(onlineLessonWithImLogin())).setup().get();
        assertEquals("陈杰", text(room, R.id.tica2_iv_teacher_name));
        assertEquals("张小明", text(room, R.id.tica2_tv_user_name));
        // The strip lists only the classmate; the teacher and self have their own views.
        assertEquals(List.of("李小红"), stripNames(room));
        // Entering the room sends ONLINE to the group named by the room id, carrying the pupil's
        // name.
        waitUntil("ONLINE announced", () -> sent("Group", "9103", "ONLINE") != null);
        assertEquals("张小明", sent("Group", "9103", "ONLINE").getJSONObject("args").getString("name"));

        // the teacher comes online: introduced to the teacher alone, with the own state
        fromTeacher("ONLINE", "{\"name\":\"陈杰\"}");
        // The teacher's ONLINE is answered by a C2C INTRODUCEMYSELF to the teacher alone, whose
        // args report the pupil's mic as on.
        waitUntil("introduction", () -> sent("C2C", TEACHER, "INTRODUCEMYSELF") != null);
        assertTrue(sent("C2C", TEACHER, "INTRODUCEMYSELF").getJSONObject("args").getBoolean("enableMic"));

        // the teacher's video stops; the teacher's introduction: camera on, mic off, sharing the screen
        View teacherCameraOff = room.findViewById(R.id.tica2_ll_teacher_camera_state);
        // Turning the video on and then off gives the room an availability change to react to,
        // which shows the teacher's camera-off layer.
        ILiveRoomManager.getInstance().setVideoAvailable(TEACHER, 1, true);
        ILiveRoomManager.getInstance().setVideoAvailable(TEACHER, 1, false);
        waitUntil("teacher's video gone", () -> teacherCameraOff.getVisibility() == View.VISIBLE);
        // screenShare 1 swaps the whiteboard for the screen view, and enableCamera true hides the
        // camera-off layer again.
        fromTeacher("INTRODUCEMYSELF", "{\"enableCamera\":true,\"enableMic\":false,\"screenShare\":1}");
        waitUntil("screen share shown", () -> room.findViewById(R.id.tca2_ilv_view_screen).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, room.findViewById(R.id.whiteboardview).getVisibility());
        assertEquals(View.GONE, teacherCameraOff.getVisibility());
        // enableMic false shows ic_tic_voice_enable_new; a later MIC with status true switches it
        // to ic_tic_voice_able.
        assertEquals(R.mipmap.ic_tic_voice_enable_new, iconOf(room.findViewById(R.id.tica2_iv_teacher_state_voice)));
        fromTeacher("ScreenShare", "{\"status\":false}");
        waitUntil("whiteboard back", () -> room.findViewById(R.id.whiteboardview).getVisibility() == View.VISIBLE);
        fromTeacher("CAMERA", "{\"status\":false}");
        waitUntil("teacher camera off", () -> teacherCameraOff.getVisibility() == View.VISIBLE);
        fromTeacher("MIC", "{\"status\":true}");
        waitUntil("teacher mic on", () -> iconOf(room.findViewById(R.id.tica2_iv_teacher_state_voice)) == R.mipmap.ic_tic_voice_able);

        // the teacher closes the classroom
        TICManager.getInstance().deliverClassroomDestroy();
        // Destroying the classroom finishes the screen and leaves a toast.
        waitUntil("closed", room::isFinishing);
        assertEquals("课堂已销毁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classmatesTilesFollowTheirMessagesAndTheTeachersOrders() throws Exception {
        TIClassroomActivity room = Robolectric.buildActivity(TIClassroomActivity.class, joinTic(onlineLessonWithImLogin())).setup().get();
        // Tile 0 belongs to the classmate; the test keeps this view and its hand view, so the
        // updates below must change the same tile in place.
        View tile = stripTile(room, 0);
        View hand = tile.findViewById(R.id.ticai_iv_jushou_able);
        // Role 2 is used for student senders, while fromTeacher sends role 1.
        deliver(CLASSMATE, 2, "INTRODUCEMYSELF", "{\"name\":\"Amy\",\"enableCamera\":true,\"enableMic\":false}");
        waitUntil("classmate introduced", () -> List.of("Amy").equals(stripNames(room)));
        assertEquals(View.GONE, tile.findViewById(R.id.ticai_ll_user_camera_state).getVisibility());
        deliver(CLASSMATE, 2, "MIC", "{\"status\":true}");
        waitUntil("classmate's mic", () -> iconOf(tile.findViewById(R.id.ticai_iv_my_voice_state)) == R.mipmap.ic_tic_voice_able);
        deliver(CLASSMATE, 2, "CAMERA", "{\"status\":false}");
        waitUntil("classmate's camera", () -> tile.findViewById(R.id.ticai_ll_user_camera_state).getVisibility() == View.VISIBLE);
        deliver(CLASSMATE, 2, "HANDSUP", "{\"status\":true}");
        waitUntil("classmate's hand", () -> hand.getVisibility() == View.VISIBLE);

        // the teacher mutes everybody, then stages the classmate: raised hands go down, mine too
        click(room, R.id.tica2_fl_user_layout);
        // The preceding click opened the action panel; this raises the own hand so the staging
        // order below has it to lower.
        click(room, R.id.tica2_iv_user_cation_jushou_image);
        // Muting all shows the own deny mark, turns the own mic off and marks the classmate's tile
        // too.
        fromTeacher("DENYMIC", "{\"target\":\"all\",\"status\":true}");
        waitUntil("muted", () -> room.findViewById(R.id.tica2_iv_user_vioce_deny).getVisibility() == View.VISIBLE);
        assertFalse(TICManager.getInstance().isMicEnabled());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.ticai_iv_vioce_able).getVisibility());
        // Staging the classmate lowers every raised hand, the classmate's and the own one.
        fromTeacher("STAGING", "{\"target\":\"" + CLASSMATE + "\",\"staging\":true}");
        waitUntil("hands cleared", () -> hand.getVisibility() == View.GONE);
        assertEquals(View.GONE, room.findViewById(R.id.tica2_iv_user_jushou).getVisibility());

        // orders not from the teacher, and messages whose JSON sender is not their IM sender, are dropped
        deliver(CLASSMATE, 2, "DENYMIC", "{\"target\":\"all\",\"status\":false}");
        // The IM sender is the teacher but the JSON sender is the classmate, so this HANDSUP must
        // not raise the classmate's hand.
        deliver(TEACHER, 2, "HANDSUP", "{\"status\":true}", CLASSMATE);
        // One idle runs both deliveries; the deny mark still showing and the hand still hidden
        // show both were dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, room.findViewById(R.id.tica2_iv_user_vioce_deny).getVisibility());
        assertEquals(View.GONE, hand.getVisibility());
    }

    @Test
    public void ownHandMicCameraStripAndQuit() throws Exception {
        TIClassroomActivity room = Robolectric.buildActivity(TIClassroomActivity.class, joinTic(onlineLessonWithImLogin())).setup().get();
        View panel = room.findViewById(R.id.tica2_ll_user_cation_layout);

        // The user layout click opens the action panel, and choosing the hand closes it and shows
        // the own hand mark.
        click(room, R.id.tica2_fl_user_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(room, R.id.tica2_iv_user_cation_jushou_image);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.tica2_iv_user_jushou).getVisibility());
        waitUntil("hand raised sent", () -> sent("Group", "9103", "HANDSUP") != null);
        assertTrue(sent("Group", "9103", "HANDSUP").getJSONObject("args").getBoolean("status"));
        // Clicking the hand item again lowers the hand.
        click(room, R.id.tica2_iv_user_cation_jushou_image);
        assertEquals(View.GONE, room.findViewById(R.id.tica2_iv_user_jushou).getVisibility());

        // The mic starts enabled; the voice item turns it off and a MIC message follows to the
        // group.
        assertTrue(TICManager.getInstance().isMicEnabled());
        click(room, R.id.tica2_iv_user_cation_voice_image);
        assertFalse(TICManager.getInstance().isMicEnabled());
        waitUntil("mic off sent", () -> sent("Group", "9103", "MIC") != null);

        View cameraOff = room.findViewById(R.id.tica2_ll_user_camera_state);
        // The camera item toggles the camera-off layer together with the own video on
        // ILiveRoomManager, checked as user PHONE with type 1.
        click(room, R.id.tica2_iv_user_cation_camera_image);
        assertEquals(View.VISIBLE, cameraOff.getVisibility());
        assertFalse(ILiveRoomManager.getInstance().isVideoAvailable(PHONE, 1));
        click(room, R.id.tica2_iv_user_cation_camera_image);
        assertEquals(View.GONE, cameraOff.getVisibility());
        assertTrue(ILiveRoomManager.getInstance().isVideoAvailable(PHONE, 1));

        View strip = room.findViewById(R.id.tica2_ll_bottom_layout);
        // The strip toggle slides the bottom strip down by 96 dp and back; half a second of looper
        // time lets each slide finish, and a 1 px delta absorbs rounding of dp2Px.
        click(room, R.id.tica2_iv_bottom_layout_kaig);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(CommUtil.dp2Px(room, 96), strip.getTranslationY(), 1f);
        click(room, R.id.tica2_iv_bottom_layout_kaig);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, strip.getTranslationY(), 1f);

        // Back leaves the room, which resets TICManager's room id to 0.
        click(room, R.id.tica2_rl_activity_back);
        waitUntil("left", room::isFinishing);
        assertEquals(0, TICManager.getInstance().getRoomId());
    }

    @Test
    public void liftingTheMicDenyLeavesTheOwnMicOff() throws Exception {
        TIClassroomActivity room = Robolectric.buildActivity(TIClassroomActivity.class, joinTic(onlineLessonWithImLogin())).setup().get();
        View deny = room.findViewById(R.id.tica2_iv_user_vioce_deny);
        // The own mic is turned off first, so lifting the deny later must not switch it back on.
        click(room, R.id.tica2_iv_user_cation_voice_image);
        fromTeacher("DENYMIC", "{\"target\":\"all\",\"status\":true}");
        waitUntil("muted", () -> deny.getVisibility() == View.VISIBLE);
        fromTeacher("DENYMIC", "{\"target\":\"all\",\"status\":false}");
        waitUntil("deny lifted", () -> deny.getVisibility() == View.GONE);
        assertFalse(TICManager.getInstance().isMicEnabled());
    }

    @Test
    public void studentStripPagesFiveAtATimeAndAnEmptyRosterShowsNoTiles() throws Exception {
        ClassTimeDetailActivity detail = onlineLessonWithImLogin();
        // the app's own six-pupil sample classroom
        Intent sample = (Intent) invoke(detail, "funInitTestData");
        TIClassroomActivity room = Robolectric.buildActivity(TIClassroomActivity.class, sample).setup().get();
        // Five of the six pupils are shown at a time.
        assertEquals(List.of("amy", "Ben", "测试客户3", "测试客户2", "cara"), stripNames(room));
        // Right moves the window so the last pupil comes first; left undoes it, and a second left
        // moves the other way, putting the first pupil at the end.
        click(room, R.id.svv_rl_right_action);
        assertEquals(List.of("dan", "amy", "Ben", "测试客户3", "测试客户2"), stripNames(room));
        click(room, R.id.svv_rl_left_action);
        assertEquals(List.of("amy", "Ben", "测试客户3", "测试客户2", "cara"), stripNames(room));
        click(room, R.id.svv_rl_left_action);
        assertEquals(List.of("Ben", "测试客户3", "测试客户2", "cara", "dan"), stripNames(room));

        // Reusing the sample intent with an empty userlist gives a room with no tiles while the
        // own name still shows.
        sample.putExtra("userlist", new ArrayList<TICAvRootViewInfo>());
        TIClassroomActivity alone = Robolectric.buildActivity(TIClassroomActivity.class, sample).setup().get();
        assertEquals(List.of(), stripNames(alone));
        assertEquals("eve", text(alone, R.id.tica2_tv_user_name));
    }

    // ---------------------------------------------------------------- helpers

    private static MeetingService meetings() {
        return ZoomSDK.getInstance().getMeetingService();
    }

    /** Logged in, camera and microphone allowed, lesson 9103 (class 43, online, open now) shown; no meeting open. */
    private ClassTimeDetailActivity lessonReadyToJoin() {
        loginToMain();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Waiting for this run's Zoom init keeps the join from racing the startup, and leaving any
        // started meeting means getStartedMeeting reflects only the coming join.
        waitUntil("Zoom initialised", () -> ZoomSDK.getInstance().getInitContext() == app());
        meetings().leaveStartedMeeting();
        return openLesson(9103);
    }

    private ClassTimeDetailActivity openLesson(int coursetimeid) {
        // Only the coursetimeid is set on the CourseEntity; the page loads the rest itself, and
        // the refresh spinner stopping marks that load as finished.
        CourseEntity course = new CourseEntity();
        course.setCoursetimeid(coursetimeid);
        ClassTimeDetailActivity detail = Robolectric.buildActivity(ClassTimeDetailActivity.class,
                new Intent(app(), ClassTimeDetailActivity.class).putExtra("course", course)).setup().get();
        SwipeRefreshLayout srl = detail.findViewById(R.id.ctda_srl_refresh);
        waitUntil("lesson " + coursetimeid, () -> !srl.isRefreshing());
        return detail;
    }

    private String joinAndWaitForDialog(ClassTimeDetailActivity detail) {
        click(detail, R.id.ctda_iv_join_tic);
        waitUntil("a message", () -> shownDialog() != null);
        String msg = shownDialog();
        // Dismissing before returning makes the next call's wait need a new dialog, since
        // shownDialog ignores dialogs no longer showing.
        ShadowDialog.getLatestDialog().dismiss();
        return msg;
    }

    /** The message of the message dialog on screen, or null. */
    private String shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts; any other latest dialog, or a dismissed one,
        // gives null.
        if (!(d instanceof androidx.appcompat.app.AlertDialog) || !d.isShowing()) return null;
        // The standard message view; a dialog without one also gives null.
        TextView msg = d.findViewById(android.R.id.message);
        return msg == null ? null : msg.getText().toString();
    }

    private Intent nextService(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), () -> {
            Intent i;
            // The started-service queue is drained inside the wait: intents for other services are
            // consumed and dropped, the first match ends the wait, and a second call for the same
            // class needs a second start.
            while ((i = shadowOf(app()).getNextStartedService()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the lesson page's TIC join (nothing in the app calls it) and gives the classroom screen it starts. */
    private Intent joinTic(ClassTimeDetailActivity detail) throws Exception {
        invoke(detail, "funJoinClass_TIC");
        Intent[] started = new Intent[1];
        // The assignment inside the predicate keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue.
        waitUntil("classroom screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(TIClassroomActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static Object invoke(Object target, String method) throws Exception {
        // getDeclaredMethod finds only a no-argument method declared on the target's own class,
        // not inherited ones; setAccessible lets private ones be called.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private void fromTeacher(String act, String args) throws Exception {
        // Teacher messages use role 1, with the teacher as both IM and JSON sender.
        deliver(TEACHER, 1, act, args);
    }

    private void deliver(String from, int role, String act, String args) throws Exception {
        deliver(from, role, act, args, from);
    }

    /** Another member of the room sends a classroom message (through the IM service). */
    private void deliver(String imSender, int role, String act, String args, String jsonSender) throws Exception {
        // A classroom message is JSON with act, role, sender and args, carried as the bytes of one
        // TIMCustomElem.
        JSONObject msg = new JSONObject().put("act", act).put("role", role).put("sender", jsonSender).put("args", new JSONObject(args));
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msg.toString().getBytes());
        TIMMessage m = new TIMMessage();
        m.addElement(elem);
        // Every message goes to group 9103, the room id, whatever its act; imSender is the sender
        // TIM reports, kept apart from the JSON sender so the two can differ.
        TIMManager.getInstance().deliverMessage(TIMConversationType.Group, "9103", imSender, m);
    }

    /** The newest classroom message the pupil sent to (type, peer) with this act, as the IM service stored it. */
    private JSONObject sent(String type, String to, String act) {
        JSONObject found = null;
        for (Map<String, Object> m : rows("immessages")) {
            // Only messages from PHONE to the given conversation type and peer are searched.
            if (!PHONE.equals(m.get("from")) || !type.equals(m.get("type")) || !to.equals(m.get("to"))) continue;
            for (Object e : (List<?>) m.get("elems")) {
                Object data = ((Map<?, ?>) e).get("data");
                // Elements with no data field cannot hold a classroom message and are skipped.
                if (data == null) continue;
                try {
                    JSONObject j = new JSONObject(data.toString());
                    // Later matches overwrite earlier ones, so after two HANDSUP messages the
                    // second is returned.
                    if (act.equals(j.optString("act"))) found = j;
                } catch (Exception ignored) {
                    // not a classroom message
                }
            }
        }
        return found;
    }

    private static int iconOf(View imageView) {
        // Gives the resource id the ImageView's drawable was created from, read through its
        // Robolectric shadow; the view must be an ImageView.
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    private static View stripTile(TIClassroomActivity room, int i) {
        return ((ViewGroup) room.findViewById(R.id.svv_ll_bottom_video)).getChildAt(i);
    }

    private static List<String> stripNames(TIClassroomActivity room) {
        ViewGroup strip = room.findViewById(R.id.svv_ll_bottom_video);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Names are read from each tile's ticai_tv_my_name in strip order, so the list also
            // checks the paging order.
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.ticai_tv_my_name)).getText().toString());
        }
        return names;
    }


    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(String table) {
        // Copying the list inside withData hands back a snapshot, and a table missing from the
        // data gives an empty list.
        return StandinServer.current().withData(d -> new ArrayList<>((List<Map<String, Object>>) d.getOrDefault(table, new ArrayList<>())));
    }

    /** Sets a field of the server's row whose key is id (the server answers from it at once). */
    @SuppressWarnings("unchecked")
    private static void set(String table, String key, int id, String field, Object value) {
        StandinServer.current().withData(d -> {
            for (Map<String, Object> m : (List<Map<String, Object>>) d.get(table)) {
                // Rows match on the numeric value of key, so Integer and Long ids compare alike,
                // and every matching row is changed.
                if (((Number) m.get(key)).intValue() == id) m.put(field, value);
            }
            // withData needs a result; null is returned because nothing is read here.
            return null;
        });
    }
}
