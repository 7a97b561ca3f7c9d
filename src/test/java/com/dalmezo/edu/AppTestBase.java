package com.dalmezo.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmezo.edu.ui.activity.LoginActivity;
import com.dalmezo.edu.ui.activity.MainActivity;
import com.dalmezo.standin.StandinServer;
import com.lzy.okgo.OkGo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in server (stubs/server), whose data
 * is put back to the shipped data.json before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    @BeforeClass
    public static void startServer() throws Exception {
        if (StandinServer.current() == null) {
            StandinServer.startFresh();
        }
    }

    @Before
    public void resetServerData() throws Exception {
        StandinServer.current().resetData();
    }

    /** Screens and apps of earlier tests stay registered on the process-wide EventBus: only this test's app listens. */
    @Before
    @SuppressWarnings("unchecked")
    public void forgetEarlierSubscribers() throws Exception {
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (s != app()) EventBus.getDefault().unregister(s);
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and waits for answers from other threads) until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts an activity, checks its class, and builds it as Android would. */
    protected <T extends Activity> T nextActivity(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the pupil in on the login screen with phone and password, and returns the main screen it opens. */
    protected MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.la_et_accout, PHONE);
        type(login, R.id.la_et_password, PASSWORD);
        click(login, R.id.la_tv_login);
        waitForToast("登录成功");
        return nextActivity(MainActivity.class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The server's row of this table with these fields (values compared as text), or null. */
    protected static JSONObject row(String table, Object... kv) {
        try {
            JSONArray rows = new JSONObject(StandinServer.current().dataJson()).getJSONArray(table);
            next:
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                for (int k = 0; k < kv.length; k += 2) {
                    if (!String.valueOf(kv[k + 1]).equals(r.optString((String) kv[k]))) continue next;
                }
                return r;
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static boolean stored(String table, Object... kv) {
        return row(table, kv) != null;
    }

    /** Waits until the app's requests are answered and their answers handled. */
    protected void settle() {
        waitUntil("answers", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps of a test that may throw. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the backend answers over https alone (its plain http port moved away), then restarts it as before. */
    protected void withHttpsOnly(Steps steps) throws Exception {
        StandinServer.start(StandinServer.copyShippedData(), 0, 443);
        try {
            steps.run();
        } finally {
            StandinServer.startFresh();
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
