// Start program: runs the backend stand-in, then the app under Robolectric as a phone driven by typed commands.
package com.dalmezo.standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Commands (one a line on standard input): {@code views}, {@code click ID|ID:N|TEXT}, {@code type ID TEXT},
 * {@code back}, {@code png FILE}, {@code wait SECONDS}, {@code quit}. The app's clock runs with real time.
 */
public class Phone {
    public static void main(String[] args) throws Exception {
        StandinServer server = StandinServer.startFresh();
        Result result;
        try {
            result = JUnitCore.runClasses(Run.class);
        } finally {
            server.stop();
        }
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void play() throws Exception {
            new Session().play();
        }
    }

    /** One open screen: its controller, and how it was started. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen caller;
        boolean started = true, resumed = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    static final class Session {
        final Application app = RuntimeEnvironment.getApplication();
        final List<Screen> stack = new ArrayList<>();
        final BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Intent launcher;
        long lastTick = System.currentTimeMillis();
        int toasts = ShadowToast.shownToastCount();

        void play() throws Exception {
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) input.add(line);
                } catch (Exception ignored) {
                    // end of input
                }
                input.add("quit");
            }, "phone-stdin");
            reader.setDaemon(true);
            reader.start();
            // the user has allowed every permission the app asks for
            String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) shadowOf(app).grantPermissions(perms);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher = main;
            open(new Intent(launcher), -1);
            System.out.println("[phone] ready: views | click ID|ID:N|TEXT | type ID TEXT | back | png FILE | wait SECONDS | quit");
            while (true) {
                String cmd = input.poll(50, TimeUnit.MILLISECONDS);
                tick();
                if (cmd == null || cmd.trim().isEmpty()) continue;
                cmd = cmd.trim();
                if (cmd.equals("quit")) break;
                try {
                    run(cmd);
                    tick();
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                    System.out.println("[phone] cannot: " + e.getMessage());
                } catch (Throwable t) {
                    System.out.println("[phone] error: " + t);
                    t.printStackTrace(System.out);
                }
                System.out.println("[phone] done: " + cmd);
            }
        }

        void run(String cmd) throws Exception {
            if (stack.isEmpty()) {
                System.out.println("[phone] tapping the app icon again");
                open(new Intent(launcher), -1);
                tick();
            }
            String[] w = cmd.split("\\s+", 3);
            switch (w[0]) {
                case "views":
                    for (View root : windows()) {
                        System.out.println("== " + (root == top().getWindow().getDecorView()
                                ? top().getClass().getSimpleName() : "window " + root.getClass().getSimpleName()));
                        dump(root, 0);
                    }
                    break;
                case "click": {
                    View v = find(cmd.substring(5).trim());
                    touch(v);
                    System.out.println("[phone] clicked " + describe(v));
                    break;
                }
                case "type": {
                    View v = find(w[1]);
                    if (!(v instanceof EditText)) throw new IllegalArgumentException(w[1] + " is no text field");
                    v.requestFocus();
                    ((EditText) v).setText(w.length > 2 ? w[2] : "");
                    ((EditText) v).setSelection(((EditText) v).length());
                    break;
                }
                case "back": {
                    List<View> roots = windows();
                    View root = roots.get(roots.size() - 1);
                    long t = SystemClock.uptimeMillis();
                    root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    break;
                }
                case "png":
                    png(cmd.substring(3).trim());
                    break;
                case "wait": {
                    long until = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
                    while (System.currentTimeMillis() < until) {
                        Thread.sleep(50);
                        tick();
                    }
                    break;
                }
                default:
                    System.out.println("[phone] unknown command: " + cmd);
            }
        }

        /** Lets the app run: its clock follows real time, posted work and answers from other threads run. */
        void tick() {
            long now = System.currentTimeMillis();
            long dt = Math.max(1, Math.min(now - lastTick, 1000));
            lastTick = now;
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dt));
                follow();
            } catch (Throwable t) {
                System.out.println("[phone] app error: " + t);
                t.printStackTrace(System.out);
            }
            while (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        Activity top() {
            return stack.get(stack.size() - 1).activity();
        }

        /** Opens the activities the app started and closes the ones it finished. */
        void follow() {
            boolean changed = true;
            while (changed) {
                changed = false;
                ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                if (next != null) {
                    open(next.intent, next.requestCode);
                    changed = true;
                }
                for (Screen s : new ArrayList<>(stack)) {
                    if (s.activity().isFinishing() || s.activity().isDestroyed()) {
                        close(s);
                        changed = true;
                    }
                }
            }
        }

        void open(Intent intent, int requestCode) {
            ComponentName c = intent.getComponent();
            if (c == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                if (ri != null && ri.activityInfo != null) c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                System.out.println("[phone] leaves the app (not followed): " + intent);
                return;
            }
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[phone] no such activity: " + c.getClassName());
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen s : new ArrayList<>(stack)) destroy(s);
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                int i = stack.size() - 1;
                while (i >= 0 && !stack.get(i).activity().getClass().equals(cls)) i--;
                if (i >= 0) for (Screen s : new ArrayList<>(stack.subList(i, stack.size()))) destroy(s);
            }
            Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (caller != null && caller.resumed) {
                caller.controller.pause();
                caller.resumed = false;
            }
            Screen s = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode, caller);
            stack.add(s);
            s.controller.setup();
            if (caller != null && stack.contains(caller) && caller.started) {
                caller.controller.stop();
                caller.started = false;
            }
            System.out.println("[screen] " + cls.getSimpleName());
        }

        void close(Screen s) {
            boolean wasTop = stack.get(stack.size() - 1) == s;
            if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
                ShadowActivity sa = shadowOf(s.activity());
                shadowOf(s.caller.activity()).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
            }
            destroy(s);
            if (stack.isEmpty()) System.out.println("[phone] the app closed (home screen)");
            if (wasTop && !stack.isEmpty()) {
                Screen t = stack.get(stack.size() - 1);
                if (!t.activity().isFinishing()) {
                    try {
                        t.controller.restart();
                    } catch (RuntimeException e) {
                        t.controller.start();
                    }
                    t.controller.resume();
                    t.started = t.resumed = true;
                    System.out.println("[screen] " + t.activity().getClass().getSimpleName());
                }
            }
        }

        void destroy(Screen s) {
            stack.remove(s);
            if (s.activity().isDestroyed()) return;
            if (s.resumed) s.controller.pause();
            if (s.started) s.controller.stop();
            s.controller.destroy();
            s.started = s.resumed = false;
        }

        /** The current screen's windows: its own, then its dialogs and pop-ups (top last). */
        List<View> windows() {
            List<View> out = new ArrayList<>();
            View decor = top().getWindow().getDecorView();
            out.add(decor);
            Object global = ReflectionHelpers.callStaticMethod(classOf("android.view.WindowManagerGlobal"), "getInstance");
            List<View> roots = ReflectionHelpers.getField(global, "mViews");
            for (View root : new ArrayList<>(roots))
                if (root != decor && root.getVisibility() == View.VISIBLE && owner(root.getContext()) == top()) out.add(root);
            return out;
        }

        static Class<?> classOf(String name) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        static Activity owner(Context c) {
            while (c instanceof ContextWrapper) {
                if (c instanceof Activity) return (Activity) c;
                c = ((ContextWrapper) c).getBaseContext();
            }
            return null;
        }

        String idName(View v) {
            if (v.getId() == View.NO_ID) return "";
            if ((v.getId() >>> 24) == 0) return "#" + v.getId();
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "#" + Integer.toHexString(v.getId());
            }
        }

        static String text(View v) {
            if (!(v instanceof TextView)) return v.getContentDescription() == null ? "" : v.getContentDescription().toString();
            TextView t = (TextView) v;
            String s = t.getText() == null ? "" : t.getText().toString();
            if (s.isEmpty() && t.getHint() != null) s = "(hint) " + t.getHint();
            return s;
        }

        static boolean onScreen(View v) {
            Rect r = new Rect();
            return v.getGlobalVisibleRect(r) && !r.isEmpty();
        }

        String describe(View v) {
            String id = idName(v), tx = text(v).replace("\n", " ");
            return (id.isEmpty() ? "" : id + " ") + v.getClass().getSimpleName() + (tx.isEmpty() ? "" : " \"" + tx + "\"")
                    + (v.hasOnClickListeners() ? " [clickable]" : "") + (onScreen(v) ? "" : " (off screen)");
        }

        /** Lists the visible views; pages swiped out sideways (pager pages) are left out. */
        void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            if (at[0] >= v.getRootView().getWidth() || at[0] + v.getWidth() <= 0) return;
            boolean show = v.getId() != View.NO_ID || !text(v).isEmpty() || v.hasOnClickListeners();
            if (show) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < depth; i++) sb.append("  ");
                System.out.println(sb + describe(v));
            }
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), show ? depth + 1 : depth);
        }

        /** By id name (ID, or ID:N for the N-th), else by text (exact, then contained); topmost window first. */
        View find(String key) {
            String name = key;
            int nth = 1;
            int colon = key.lastIndexOf(':');
            if (colon > 0 && key.substring(colon + 1).matches("\\d+")) {
                name = key.substring(0, colon);
                nth = Integer.parseInt(key.substring(colon + 1));
            }
            List<View> roots = windows();
            for (int pass = 0; pass < 3; pass++) {
                for (int r = roots.size() - 1; r >= 0; r--) {
                    List<View> hits = new ArrayList<>();
                    collect(roots.get(r), name, pass, hits);
                    hits.sort((a, b) -> Boolean.compare(!onScreen(a), !onScreen(b)));
                    if (hits.size() >= nth) return hits.get(nth - 1);
                }
            }
            throw new IllegalArgumentException("no visible view " + key);
        }

        void collect(View v, String key, int pass, List<View> hits) {
            if (!v.isShown()) return;
            String t = text(v);
            if (pass == 0 ? idName(v).equals(key) : pass == 1 ? t.equals(key) : !t.isEmpty() && t.contains(key)) hits.add(v);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), key, pass, hits);
        }

        /** A finger tap at the view's centre; a view off the screen is clicked directly. */
        void touch(View v) {
            Rect r = new Rect();
            if (v.getGlobalVisibleRect(r) && !r.isEmpty() && v.isEnabled()) {
                View root = v.getRootView();
                long t = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
                MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
                root.dispatchTouchEvent(down);
                root.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                return;
            }
            for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
                if (x.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) x.getParent();
                    int pos = list.getPositionForView(x);
                    list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                    return;
                }
                if (x.hasOnClickListeners()) {
                    x.performClick();
                    return;
                }
            }
            v.performClick();
        }

        void png(String file) throws Exception {
            List<View> roots = windows();
            View decor = roots.get(0);
            int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            for (View root : roots.subList(1, roots.size())) {
                WindowManager.LayoutParams lp = root.getLayoutParams() instanceof WindowManager.LayoutParams
                        ? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                int vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK, hg = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int x = hg == Gravity.CENTER_HORIZONTAL || lp.gravity == Gravity.CENTER ? (w - root.getWidth()) / 2
                        : hg == Gravity.RIGHT || hg == Gravity.END ? w - root.getWidth() : lp.x;
                int y = vg == Gravity.CENTER_VERTICAL || lp.gravity == Gravity.CENTER ? (h - root.getHeight()) / 2
                        : vg == Gravity.BOTTOM ? h - root.getHeight() : lp.y;
                canvas.save();
                canvas.translate(x, y);
                root.draw(canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[phone] saved " + file + " (" + w + "x" + h + ")");
        }
    }
}
