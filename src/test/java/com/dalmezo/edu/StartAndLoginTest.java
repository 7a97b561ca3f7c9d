/*
 * Tests of the app's start under Robolectric against StandinServer: splash, a four-page guide,
 * password and SMS-code login, the forgotten-password reset and a start while logged in.
 * startToLogin() walks a first start from splash to login, and openVerifyScreen() goes on to the
 * code screen, which enterLastCode() fills with the code the server last recorded for PHONE. What
 * App keeps (login, guide seen) carries over within a test, so a second splash in a test routes by
 * what the first run left.
 */
package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalmezo.edu.app.App;
import com.dalmezo.edu.ui.activity.AppGuideActivity;
import com.dalmezo.edu.ui.activity.AppSplashActivity;
import com.dalmezo.edu.ui.activity.ForgetPwdActivity;
import com.dalmezo.edu.ui.activity.ForgetPwdResetActivity;
import com.dalmezo.edu.ui.activity.ForgetPwdVerifyActivity;
import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.edu.ui.activity.WebActivity;
import com.dalmezo.standin.StandinServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

/**
 * The start: splash, guide, login by password or SMS code, and a logged-in start.
 */
public class StartAndLoginTest extends AppTestBase {

    private LoginActivity startToLogin() {
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // Tapping the countdown text skips the splash wait.
        click(splash, R.id.tv_lpa_time);
        AppGuideActivity guide = nextActivity(AppGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.aga_vp_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last page without animation, then waits until all 4 pages are attached.
        pager.setCurrentItem(3, false);
        waitUntil("last guide page", () -> pager.getChildCount() == 4);
        // The fourth fragment is taken as the last page, whose action opens login.
        guide.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.agf_iv_action).performClick();
        return nextActivity(LoginActivity.class);
    }

    private ForgetPwdVerifyActivity openVerifyScreen() {
        LoginActivity login = startToLogin();
        click(login, R.id.la_tv_forgot_pwd);
        ForgetPwdActivity forget = nextActivity(ForgetPwdActivity.class);
        type(forget, R.id.fpa_et_phone, PHONE);
        click(forget, R.id.fpa_tv_comfirm);
        return nextActivity(ForgetPwdVerifyActivity.class);
    }

    private void enterLastCode(ForgetPwdVerifyActivity verify) {
        // Null until the server has sent a code. Each character goes into its own box: a code
        // "4821" fills the first four boxes with 4, 8, 2 and 1, so the view needs at least as many
        // boxes as digits.
        String code = StandinServer.lastCode(PHONE);
        ViewGroup boxes = verify.findViewById(R.id.fpva_vci_input);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void firstStartShowsGuideThenLoginAndSecondStartSkipsGuide() {
        startToLogin();
        // A second start, left to its countdown, must skip the guide the first run went through.
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        // the 3 s countdown routes by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        nextActivity(LoginActivity.class);
    }

    @Test
    public void backDuringSplashOpensNoScreen() {
        ActivityController<AppSplashActivity> splash = Robolectric.buildActivity(AppSplashActivity.class).setup();
        // Back, then destroy: 4 s later the countdown must have opened nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void guideRecreatedByRotationStillEndsOnLastPage() {
        ActivityController<AppGuideActivity> controller = Robolectric.buildActivity(AppGuideActivity.class).setup();
        // Recreating is the rotation: the guide's fragments are rebuilt before the pages are used.
        controller.recreate();
        AppGuideActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.aga_vp_viewpager);
        pager.setCurrentItem(3, false);
        waitUntil("last guide page", () -> pager.getChildCount() == 4);
        // only the last page's action ends the guide
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.agf_iv_action).performClick();
        }
        nextActivity(LoginActivity.class);
    }

    @Test
    public void loginWithPasswordReachesMainAndLoggedInStartSkipsLogin() {
        LoginActivity login = startToLogin();
        type(login, R.id.la_et_accout, PHONE);
        type(login, R.id.la_et_password, PASSWORD);
        click(login, R.id.la_tv_login);
        waitForToast("登录成功");
        nextActivity(MainActivity.class);
        assertTrue(App.isUserLogin());
        // Id 7 and the name Tom are the user StandinServer answers for PHONE.
        assertEquals(7, App.getCurrentUser().getId());
        assertEquals("Tom", App.getCurrentUser().getEnglishname());

        // Logged in, the splash now goes to the main screen instead of login.
        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        click(splash, R.id.tv_lpa_time);
        nextActivity(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndBadPhoneSendsNothing() {
        LoginActivity login = startToLogin();
        type(login, R.id.la_et_accout, PHONE);
        type(login, R.id.la_et_password, "wrong");
        click(login, R.id.la_tv_login);
        // Skips the progress toast and ends on whatever error text the server sent.
        waitUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals("登录中..."));
        assertFalse(App.isUserLogin());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Ten digits, so the app's own phone check refuses it before any request: the toast is
        // there without waiting, and getting a code sends nothing.
        type(login, R.id.la_et_accout, "2380000000");
        click(login, R.id.la_tv_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        click(login, R.id.la_btn_get_rzm);
        assertNull(StandinServer.lastCode("2380000000"));
    }

    @Test
    public void loginWithSmsCode() {
        LoginActivity login = startToLogin();
        // Switches the form to SMS-code login.
        click(login, R.id.la_tv_change_login);
        type(login, R.id.la_et_accout, PHONE);
        click(login, R.id.la_btn_get_rzm);
        waitForToast("短信发送成功");
        type(login, R.id.la_et_yzm, StandinServer.lastCode(PHONE));
        click(login, R.id.la_tv_login);
        waitForToast("登录成功");
        nextActivity(MainActivity.class);
        assertEquals(PHONE, App.getCurrentUser().getPhone1());
    }

    @Test
    public void agreementLinkOpensWebPage() {
        LoginActivity login = startToLogin();
        click(login, R.id.la_tv_declaration);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://download.vendor.example/APP/Declaration/index.html", web.getStringExtra("url"));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        enterLastCode(openVerifyScreen());
        ForgetPwdResetActivity reset = nextActivity(ForgetPwdResetActivity.class);
        type(reset, R.id.fpra_et_password, "newpass1");
        click(reset, R.id.fpra_tv_comfirm);
        waitForToast("密码修改成功");
        // The move to the main screen comes after a delay, covered by this second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        nextActivity(MainActivity.class);
        assertTrue(App.isUserLogin());

        // After logging out, the old password must be refused and the new one accepted.
        App.exitLogin();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.la_et_accout, PHONE);
        type(again, R.id.la_et_password, PASSWORD);
        click(again, R.id.la_tv_login);
        // Any toast other than the reset's success text is the server's refusal.
        waitUntil("old password refused", () -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals("密码修改成功"));
        assertFalse(App.isUserLogin());
        type(again, R.id.la_et_password, "newpass1");
        click(again, R.id.la_tv_login);
        waitForToast("登录成功");
    }

    @Test
    public void resendAfterTheCountdownSendsANewCodeThatVerifies() throws Exception {
        ForgetPwdVerifyActivity verify = openVerifyScreen();
        // Clearing the server's data makes lastCode(PHONE) null, so the wait below ends only once
        // the resend really sent a new code.
        StandinServer.current().resetData();
        // 60 s of looper time runs the resend countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发验证码", text(verify, R.id.fpva_tv_resend));
        click(verify, R.id.fpva_tv_resend);
        waitUntil("new code sent", () -> StandinServer.lastCode(PHONE) != null);
        assertTrue(text(verify, R.id.fpva_tv_resend).endsWith("s后 重发验证码"));
        enterLastCode(verify);
        nextActivity(ForgetPwdResetActivity.class);
    }

    @Test
    public void passwordLoginWorksWithTheBackendOnHttpsAlone() throws Exception {
        // The same password login with the backend reachable over HTTPS only.
        withHttpsOnly(this::loginToMain);
    }
}
