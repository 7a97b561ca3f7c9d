// Start program: runs the backend stand-in, then the app under Robolectric as a phone driven by typed commands.
package com.dalmezo.standin;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.IntFunction;

import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

/**
 * Commands (one a line on standard input): see {@link Session#COMMANDS} and the README. The app's clock runs with
 * real time; the phone's parts (services, camera and gallery, microphone, speaker, notifications, keys) act as Android's.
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
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi", shadows = {BackKey.class, Retriever.class, Recorder.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void play() throws Exception {
            new Session().play();
        }
    }

    /** The back key ends a screen as Android does: through the screen's own finish(), not around it. */
    @Implements(Activity.class)
    public static class BackKey extends ShadowActivity {
        @RealObject
        Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            // Unlike Android's Activity.onBackPressed, which first lets the action bar collapse an
            // expanded action view and pops the framework fragment back stack, this goes straight
            // to finishAfterTransition().
            real.finishAfterTransition();
        }
    }

    /** The media framework reads a video's length, size and frames from the file (decoded by jcodec); a file it cannot decode has none. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /** The bytes of a file, content or web address (null: none). */
        static Function<String, byte[]> files;
        FrameGrab video;

        @Override
        public void setDataSource(DataSource source) {
            super.setDataSource(source);
            byte[] data = files.apply(ReflectionHelpers.getField(source, "dataSource"));
            try {
                video = FrameGrab.createFrameGrab(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(data)));
            } catch (Exception e) {
                video = null;
            }
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // Only duration, width and height are answered here; any other key gives null, while
            // Android's retriever also answers keys such as METADATA_KEY_MIMETYPE or
            // METADATA_KEY_HAS_VIDEO for a video.
            if (video == null) return null;
            Size size = video.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION: return String.valueOf((long) (video.getVideoTrack().getMeta().getTotalDuration() * 1000));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return String.valueOf(size.getWidth());
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return String.valueOf(size.getHeight());
                default: return null;
            }
        }

        /** The sync frame at or before the time, as an ARGB bitmap. */
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            try {
                // option and params are ignored: this always gives the sync frame at or before the
                // time in ARGB_8888, while Android honours OPTION_CLOSEST, OPTION_NEXT_SYNC and
                // the others, and the bitmap config asked for in params.
                Picture yuv = video.seekToSecondSloppy(timeUs / 1e6).getNativeFrame().cropped();
                Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
                ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
                byte[] d = rgb.getPlaneData(0);
                int[] argb = new int[d.length / 3];
                for (int i = 0; i < argb.length; i++) argb[i] = 0xff000000 | (d[3 * i] + 128) << 16 | (d[3 * i + 1] + 128) << 8 | (d[3 * i + 2] + 128);
                return Bitmap.createBitmap(argb, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                return null;
            }
        }

        /** The frame scaled to fit in the size, keeping its shape. */
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
            Bitmap b = getFrameAtTime(timeUs, option, params);
            if (b == null) return null;
            float scale = Math.min((float) width / b.getWidth(), (float) height / b.getHeight());
            return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
        }
    }

    /** The microphone also feeds MediaRecorder: what it hears is written in real time as a 16-bit PCM WAV into the output file, up to stop(). */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /** The microphone at a sample rate. */
        static IntFunction<ShadowAudioRecord.AudioRecordSource> microphone;
        Thread writer;
        volatile boolean recording;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Unlike Android's MediaRecorder, which encodes with the output format and audio
            // encoder the app set (AMR, AAC and so on), this always writes mono 16-bit PCM WAV;
            // with no sampling rate set it uses 8000 Hz. Each buffer holds 20 ms: at 8000 Hz, 8000
            // / 50 = 160 samples, 320 bytes.
            int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
            ShadowAudioRecord.AudioRecordSource mic = microphone.apply(rate);
            String out = getOutputPath();
            recording = true;
            writer = new Thread(() -> {
                try (RandomAccessFile f = new RandomAccessFile(out, "rw")) {
                    f.setLength(0);
                    f.write(wav(rate, 0));
                    byte[] buf = new byte[rate / 50 * 2];
                    while (recording) {
                        mic.readInByteArray(buf, 0, buf.length, true);
                        f.write(buf);
                    }
                    f.seek(0);
                    f.write(wav(rate, (int) f.length() - 44));
                } catch (Exception e) {
                    System.out.println("[phone] recording failed: " + e);
                }
            }, "recorder");
            writer.start();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            recording = false;
            try {
                writer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** A mono 16-bit PCM WAV header for this many bytes of samples. */
        static byte[] wav(int rate, int bytes) {
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
            return b.array();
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
        static final String COMMANDS = "views | click ID|ID:N|TEXT | type ID TEXT | key NAME | swipe ID left|right|up|down"
                + " | hold ID [SECONDS] | back | home | pick FILE | cancel | mic [FILE] | push JSON [TEXT] | notifications | open N"
                + " | js NAME.METHOD ARG... | png FILE | wait SECONDS | quit";
        final Application app = RuntimeEnvironment.getApplication();
        final List<Screen> stack = new ArrayList<>();
        final BlockingQueue<String> input = new LinkedBlockingQueue<>();
        /** Running services by class name, and the id of each one's last start. */
        final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        final Map<String, Integer> lastStart = new HashMap<>();
        /** The speaker: players made, sounds opened by file descriptor (their length), sources that cannot be had. */
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        final Map<String, Integer> fdSounds = new HashMap<>();
        final Set<ShadowMediaPlayer.MediaInfo> unplayable = Collections.newSetFromMap(new IdentityHashMap<>());
        /** The microphone: what it hears (16-bit samples and their rate; null: silence), per recorder. */
        volatile short[] heard;
        volatile int heardRate;
        final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = Collections.synchronizedMap(new WeakHashMap<>());
        Intent launcher;
        /** A camera or gallery request that waits for the user's pick or cancel (or a share app, left with back), and the screen that made it. */
        Screen asking;
        ShadowActivity.IntentForResult ask;
        boolean away;
        String orientation = "port";
        long lastTick = System.currentTimeMillis(), lastFrame;
        int toasts = ShadowToast.shownToastCount(), startIds;
        Bitmap frame;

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
            installCameraAndGallery();
            installShareApps();
            // view animations run as the screen is drawn, as on a phone (not on their own)
            ShadowView.setUseRealViewAnimations(true);
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            DataSource.setFileDescriptorTransform((fd, offset) -> {
                String key = fd + "@" + offset;
                fdSounds.computeIfAbsent(key, k -> length(read(fd, offset)));
                return key;
            });
            ShadowMediaPlayer.setMediaInfoProvider(this::sound);
            ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> microphone(r.getSampleRate())));
            Recorder.microphone = this::microphone;
            Retriever.files = this::fetch;
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcher = main;
            open(new Intent(launcher), -1);
            System.out.println("[phone] ready: " + COMMANDS);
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
            String[] w = cmd.split("\\s+", 3);
            String rest = cmd.substring(w[0].length()).trim();
            if (stack.isEmpty() && !Arrays.asList("wait", "push", "notifications", "open", "mic").contains(w[0])) {
                System.out.println("[phone] tapping the app icon again");
                open(new Intent(launcher), -1);
                tick();
            } else if (away && !Arrays.asList("wait", "push", "notifications", "open", "mic", "home").contains(w[0])) {
                System.out.println("[phone] back to the app");
                bringBack(stack.get(stack.size() - 1));
                tick();
            }
            switch (w[0]) {
                case "views":
                    frame(true);
                    for (View root : windows()) {
                        System.out.println("== " + (root == top().getWindow().getDecorView()
                                ? top().getClass().getSimpleName() : "window " + root.getClass().getSimpleName()));
                        dump(root, 0);
                    }
                    break;
                case "click": {
                    View v = find(rest);
                    touch(v);
                    System.out.println("[phone] clicked " + describe(v));
                    break;
                }
                case "type": {
                    View v = find(w[1]);
                    if (!(v instanceof EditText) && !(v instanceof ViewGroup)) throw new IllegalArgumentException(w[1] + " is no text field");
                    v.requestFocus();
                    if (v instanceof EditText) ((EditText) v).setText("");
                    // the keyboard types into the field that has the focus, one key after the other
                    for (char ch : (w.length > 2 ? w[2] : "").toCharArray()) {
                        View f = v.getRootView().findFocus();
                        if (!(f instanceof EditText)) throw new IllegalArgumentException("no text field has the focus");
                        EditText e = (EditText) f;
                        int a = Math.max(0, e.getSelectionStart()), b = Math.max(0, e.getSelectionEnd());
                        e.getText().replace(Math.min(a, b), Math.max(a, b), String.valueOf(ch));
                        tick();
                    }
                    break;
                }
                case "key":
                    key(w[1].toUpperCase());
                    break;
                case "back":
                    if (asking != null && ask.requestCode < 0 && stack.contains(asking)) {
                        // the user leaves the app that took a share and is back in this app
                        bringBack(asking);
                        System.out.println("[screen] " + top().getClass().getSimpleName());
                        asking = null;
                    } else key("BACK");
                    break;
                case "swipe":
                    swipe(find(w[1]), w[2]);
                    break;
                case "hold": {
                    String[] h = rest.split("\\s+(?=[\\d.]+$)");
                    hold(find(h[0]), h.length > 1 ? Double.parseDouble(h[1]) : -1);
                    break;
                }
                case "home":
                    pauseAndStop(stack.get(stack.size() - 1));
                    away = true;
                    System.out.println("[phone] home screen: the app runs in the background");
                    break;
                case "pick":
                case "cancel":
                    answer(w[0].equals("pick") ? new File(rest) : null);
                    break;
                case "mic":
                    mic(rest);
                    break;
                case "push": {
                    Object extras = new JSONTokener(rest).nextValue();
                    if (!(extras instanceof JSONObject)) throw new IllegalArgumentException("push takes a JSON object");
                    String text = rest.substring(rest.lastIndexOf('}') + 1).trim();
                    JPushInterface.deliver(app, text, extras.toString());
                    break;
                }
                case "notifications": {
                    StatusBarNotification[] all = notifications().getActiveNotifications();
                    if (all.length == 0) System.out.println("[phone] no notifications");
                    for (int i = 0; i < all.length; i++) {
                        Notification n = all[i].getNotification();
                        System.out.println("  " + (i + 1) + ". " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                                + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                    break;
                }
                case "open": {
                    StatusBarNotification n = notifications().getActiveNotifications()[Integer.parseInt(w[1]) - 1];
                    if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(n.getTag(), n.getId());
                    if (n.getNotification().contentIntent != null) n.getNotification().contentIntent.send();
                    break;
                }
                case "js":
                    js(rest);
                    break;
                case "png":
                    png(rest);
                    break;
                case "wait":
                    pass(Double.parseDouble(w[1]));
                    break;
                default:
                    System.out.println("[phone] unknown command: " + cmd);
            }
        }

        /** Time passes while the app runs. */
        void pass(double seconds) throws InterruptedException {
            long until = System.currentTimeMillis() + (long) (seconds * 1000);
            while (System.currentTimeMillis() < until) {
                Thread.sleep(50);
                tick();
            }
        }

        /** Lets the app run: its clock follows real time, posted work and answers from other threads run. */
        void tick() {
            try {
                idle();
                follow();
                services();
                for (ShadowMediaPlayer p : new ArrayList<>(players)) {
                    if (p.getState() == ShadowMediaPlayer.State.END) {
                        players.remove(p);
                    } else if (p.getState() == ShadowMediaPlayer.State.PREPARING && unplayable.contains(p.getMediaInfo())) {
                        p.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
                frame(false);
            } catch (Throwable t) {
                System.out.println("[phone] app error: " + t);
                t.printStackTrace(System.out);
            }
            while (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        void idle() {
            long now = System.currentTimeMillis();
            // Each tick advances the app's clock by the real time since the last one, but by at
            // most 1 s, so after a longer stall the app's clock falls behind real time, unlike a
            // phone's.
            long dt = Math.max(1, Math.min(now - lastTick, 1000));
            lastTick = now;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dt));
        }

        /** The display refreshes: windows with changes are drawn (scrolls and flings move on as they are drawn); settle: until all is still (at most 1 s). */
        void frame(boolean settle) throws InterruptedException {
            // Outside settle, windows are drawn at most every 100 ms, far fewer frames than a
            // phone's display refresh draws, so animations advance in coarser steps.
            if (stack.isEmpty() || away || (!settle && System.currentTimeMillis() - lastFrame < 100)) return;
            lastFrame = System.currentTimeMillis();
            for (int i = 0; i < (settle ? 60 : 1); i++) {
                boolean drawn = false;
                for (View root : windows()) {
                    if (!root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) continue;
                    if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
                        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    draw(root, new Canvas(frame));
                    drawn = true;
                }
                if (!drawn || !settle) break;
                Thread.sleep(16);
                idle();
            }
        }

        /** Draws a window as its frame would be drawn now (animations read the frame's time). */
        static void draw(View root, Canvas canvas) {
            Object info = ReflectionHelpers.getField(root, "mAttachInfo");
            if (info != null) ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }

        Activity top() {
            return stack.get(stack.size() - 1).activity();
        }

        /** Opens the activities the app started (also from the Application or a receiver) and closes the ones it finished. */
        void follow() {
            boolean changed = true;
            while (changed) {
                changed = false;
                ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "getNextStartedActivityForResult");
                shadowOf(app).clearNextStartedActivities();
                if (next != null) {
                    open(next.intent, next.requestCode);
                    changed = true;
                    continue;
                }
                for (Screen s : new ArrayList<>(stack)) {
                    if (s.activity().isFinishing() || s.activity().isDestroyed()) {
                        close(s);
                        changed = true;
                    }
                }
            }
        }

        /** Runs the services the app started, as Android does: created once, then each start handed to it. */
        void services() throws Exception {
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                ComponentName c = i.getComponent();
                if (c == null) {
                    ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
                    if (ri == null) continue;
                    c = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
                }
                ServiceController<? extends Service> sc = services.get(c.getClassName());
                if (sc == null) {
                    sc = Robolectric.buildService(Class.forName(c.getClassName()).asSubclass(Service.class), i).create();
                    services.put(c.getClassName(), sc);
                }
                System.out.println("[service] " + c.getShortClassName() + " started");
                lastStart.put(c.getClassName(), ++startIds);
                sc.withIntent(i).startCommand(0, startIds);
            }
            for (String name : new ArrayList<>(services.keySet())) {
                ShadowService s = shadowOf(services.get(name).get());
                if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == lastStart.get(name))) {
                    services.remove(name).destroy();
                    System.out.println("[service] " + name.substring(name.lastIndexOf('.') + 1) + " stopped");
                }
            }
        }

        void open(Intent intent, int requestCode) {
            ComponentName c = intent.getComponent();
            if (c == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
                if (ri != null && ri.activityInfo != null) c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (c != null && !stack.isEmpty() && requestCode >= 0 && c.getPackageName().startsWith("com.android.")) {
                asking = stack.get(stack.size() - 1);
                ask = new ShadowActivity.IntentForResult(intent, requestCode, null);
                pauseAndStop(asking);
                System.out.println("[phone] " + c.getPackageName() + " is open (" + intent.getAction() + "): pick FILE | cancel");
                return;
            }
            if (c != null && !stack.isEmpty() && Intent.ACTION_SEND.equals(intent.getAction())) {
                asking = stack.get(stack.size() - 1);
                ask = new ShadowActivity.IntentForResult(intent, requestCode, null);
                pauseAndStop(asking);
                System.out.println("[phone] " + c.getPackageName() + " is open (" + intent.getAction() + "), it received " + shared(intent) + ": back");
                return;
            }
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                System.out.println("[phone] leaves the app (not followed): " + intent);
                return;
            }
            Class<? extends Activity> cls;
            ActivityInfo info;
            try {
                cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
                info = app.getPackageManager().getActivityInfo(c, 0);
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                System.out.println("[phone] no such activity: " + c.getClassName());
                return;
            }
            int flags = intent.getFlags(), i = stack.size() - 1;
            while (i >= 0 && !stack.get(i).activity().getClass().equals(cls)) i--;
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // All screens share one stack: FLAG_ACTIVITY_NEW_TASK and task affinity are not
            // followed, and a singleTask or singleInstance screen is reused in place, while
            // Android gives a singleInstance activity a task of its own.
            boolean reuse = i >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || singleTop && (i == stack.size() - 1 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0));
            away = false;
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen s : new ArrayList<>(stack)) destroy(s);
            } else if (reuse) {
                for (Screen s : new ArrayList<>(stack.subList(i + 1, stack.size()))) destroy(s);
                Screen s = stack.get(i);
                s.controller.newIntent(intent);
                bringBack(s);
                System.out.println("[screen] " + cls.getSimpleName() + " (new intent)");
                return;
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0) {
                for (Screen s : new ArrayList<>(stack.subList(i, stack.size()))) destroy(s);
            }
            Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (caller != null && caller.resumed) {
                caller.controller.pause();
                caller.resumed = false;
            }
            orient(info);
            Screen s = new Screen(Robolectric.buildActivity(cls, intent), intent, requestCode, caller);
            stack.add(s);
            s.controller.setup();
            if (caller != null && stack.contains(caller) && caller.started) {
                caller.controller.stop();
                caller.started = false;
            }
            System.out.println("[screen] " + cls.getSimpleName());
        }

        /** Turns the display as the screen's manifest entry asks (landscape screens are laid out in landscape). */
        void orient(ActivityInfo info) {
            int o = info.screenOrientation;
            String want = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE ? "land" : "port";
            if (!want.equals(orientation)) RuntimeEnvironment.setQualifiers("+" + want);
            orientation = want;
        }

        void close(Screen s) {
            boolean wasTop = stack.get(stack.size() - 1) == s;
            if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
                ShadowActivity sa = shadowOf(s.activity());
                shadowOf(s.caller.activity()).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
            }
            destroy(s);
            if (stack.isEmpty()) System.out.println("[phone] the app closed (home screen)");
            if (wasTop && !stack.isEmpty() && !away) {
                Screen t = stack.get(stack.size() - 1);
                if (!t.activity().isFinishing()) {
                    bringBack(t);
                    System.out.println("[screen] " + t.activity().getClass().getSimpleName());
                }
            }
        }

        /** The screen comes to the front again. */
        void bringBack(Screen t) {
            try {
                orient(app.getPackageManager().getActivityInfo(t.activity().getComponentName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (!t.started) {
                try {
                    t.controller.restart();
                } catch (RuntimeException e) {
                    t.controller.start();
                }
            }
            if (!t.resumed) t.controller.resume();
            t.started = t.resumed = true;
            away = false;
        }

        void pauseAndStop(Screen s) {
            if (s.resumed) s.controller.pause();
            if (s.started) s.controller.stop();
            s.started = s.resumed = false;
        }

        void destroy(Screen s) {
            stack.remove(s);
            if (s.activity().isDestroyed()) return;
            pauseAndStop(s);
            s.controller.destroy();
        }

        /** The phone's camera and gallery apps (photos, videos, albums, cropping); the user answers them with pick or cancel. */
        void installCameraAndGallery() throws Exception {
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
            ComponentName gallery = new ComponentName("com.android.gallery", "com.android.gallery.Gallery");
            pm.addActivityIfNotPresent(camera);
            pm.addActivityIfNotPresent(gallery);
            pm.addIntentFilterForActivity(camera, filter(MediaStore.ACTION_IMAGE_CAPTURE));
            pm.addIntentFilterForActivity(camera, filter(MediaStore.ACTION_VIDEO_CAPTURE));
            IntentFilter content = filter(Intent.ACTION_GET_CONTENT, "image/*", "video/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            pm.addIntentFilterForActivity(gallery, content);
            IntentFilter pickFilter = filter(Intent.ACTION_PICK);
            pickFilter.addDataScheme("content");
            pm.addIntentFilterForActivity(gallery, pickFilter);
            pm.addIntentFilterForActivity(gallery, filter("com.android.camera.action.CROP", "image/*"));
        }

        /** The phone's QQ and Weibo apps: they take shares (text, or a picture with text); back returns from them. */
        void installShareApps() throws Exception {
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            for (String name : new String[] {"com.tencent.mobileqq", "com.sina.weibo"}) {
                ComponentName c = new ComponentName(name, name + ".Share");
                pm.addActivityIfNotPresent(c);
                pm.addIntentFilterForActivity(c, filter(Intent.ACTION_SEND, "text/plain", "image/*"));
            }
        }

        /** What a share carries, as the receiving app reads it: subject, text, and an attached stream's type and size. */
        String shared(Intent intent) {
            String s = "subject \"" + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\", text \""
                    + String.valueOf(intent.getStringExtra(Intent.EXTRA_TEXT)).replace("\n", "\\n") + "\"";
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream == null) return s;
            try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                return s + ", stream " + stream + " (" + app.getContentResolver().getType(stream) + ", " + in.readAllBytes().length + " bytes)";
            } catch (Exception e) {
                return s + ", stream " + stream + " that cannot be read: " + e;
            }
        }

        static IntentFilter filter(String action, String... types) throws IntentFilter.MalformedMimeTypeException {
            IntentFilter f = new IntentFilter(action);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            for (String type : types) f.addDataType(type);
            return f;
        }

        /** The user's answer to the camera or gallery: this file (written where the request asks), or none. */
        void answer(File picked) throws Exception {
            if (asking == null || !stack.contains(asking)) throw new IllegalArgumentException("no camera or gallery is open");
            Intent data = null;
            if (picked != null) {
                if (!picked.isFile()) throw new IllegalArgumentException("no file " + picked);
                Uri out = ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (out == null) {
                    // the gallery answers with its item in the media store: a content:// address the app reads through its ContentResolver
                    ContentValues item = new ContentValues();
                    item.put(MediaStore.MediaColumns.DISPLAY_NAME, picked.getName());
                    item.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(picked.getName()));
                    out = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), item);
                }
                try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                    Files.copy(picked.toPath(), o);
                }
                data = new Intent().setData(out);
            }
            Screen s = asking;
            asking = null;
            shadowOf(s.activity()).receiveResult(ask.intent, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            bringBack(s);
        }

        /** From now on the microphone hears this WAV file (16-bit PCM; each recording from its start, then silence); no file: silence. */
        void mic(String file) throws Exception {
            if (file.isEmpty()) {
                heard = null;
                System.out.println("[phone] the microphone hears silence");
                return;
            }
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(file).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int fmt = chunk(b, "fmt "), data = chunk(b, "data");
            if (fmt >= 0 && data >= 0 && b.getShort(fmt + 22) == 16) {
                int channels = b.getShort(fmt + 10), rate = b.getInt(fmt + 12);
                short[] pcm = new short[Math.min(b.getInt(data + 4), b.limit() - data - 8) / 2 / channels];
                for (int k = 0; k < pcm.length; k++) pcm[k] = b.getShort(data + 8 + k * 2 * channels);
                heardRate = rate;
                heard = pcm;
                System.out.println("[phone] the microphone hears " + file + " (" + pcm.length * 1000L / rate + " ms)");
                return;
            }
            throw new IllegalArgumentException(file + " is no 16-bit PCM WAV file");
        }

        /** One recorder's microphone: the heard samples at the recorder's rate, delivered in real time. */
        ShadowAudioRecord.AudioRecordSource microphone(int to) {
            short[] pcm = heard;
            int from = heardRate;
            long start = System.nanoTime();
            return new ShadowAudioRecord.AudioRecordSource() {
                long n;

                @Override
                public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                    for (int i = 0; i + 1 < size; i += 2, n++) {
                        long k = pcm == null ? -1 : n * from / to;
                        short v = k >= 0 && k < pcm.length ? pcm[(int) k] : 0;
                        buf[offset + i] = (byte) v;
                        buf[offset + i + 1] = (byte) (v >> 8);
                    }
                    // The blocking flag is ignored: every read sleeps until the samples would have
                    // been heard in real time, while Android's AudioRecord returns at once in
                    // non-blocking mode with what it has. Samples are resampled by picking the
                    // nearest earlier one, with no filtering.
                    long early = start + n * 1_000_000_000L / to - System.nanoTime();
                    try {
                        if (early > 0) Thread.sleep(early / 1_000_000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return size;
                }
            };
        }

        /** The speaker: a sound plays for its length (read from the file where it can be had, else 3 s); an address that is not served fails. */
        ShadowMediaPlayer.MediaInfo sound(DataSource source) {
            String src = ReflectionHelpers.getField(source, "dataSource");
            Integer ms = fdSounds.get(src);
            if (ms == null) {
                byte[] data = fetch(src);
                if (data == null) {
                    System.out.println("[speaker] cannot play " + src);
                    ShadowMediaPlayer.MediaInfo none = new ShadowMediaPlayer.MediaInfo(0, -1);
                    unplayable.add(none);
                    return none;
                }
                ms = length(data);
            }
            System.out.println("[speaker] " + src + " (" + ms + " ms)");
            return new ShadowMediaPlayer.MediaInfo(ms, 100);
        }

        byte[] fetch(String src) {
            try {
                if (src.startsWith("http://") || src.startsWith("https://")) {
                    HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
                    if (c.getResponseCode() != 200) return null;
                    try (InputStream in = c.getInputStream()) {
                        return in.readAllBytes();
                    }
                }
                Uri u = Uri.parse(src);
                try (InputStream in = u.getScheme() == null ? new FileInputStream(src) : app.getContentResolver().openInputStream(u)) {
                    return in.readAllBytes();
                }
            } catch (Exception e) {
                return null;
            }
        }

        /** Up to 4 MB from the file behind a descriptor, from this offset (the descriptor stays open: it is the app's). */
        static byte[] read(FileDescriptor fd, long offset) {
            try {
                FileChannel ch = new FileInputStream(fd).getChannel();
                ByteBuffer b = ByteBuffer.allocate((int) Math.max(0, Math.min(4 << 20, ch.size() - offset)));
                ch.read(b, offset);
                return Arrays.copyOf(b.array(), b.position());
            } catch (Exception e) {
                return new byte[0];
            }
        }

        /** Where a chunk of a RIFF (WAV) file starts, or -1. */
        static int chunk(ByteBuffer b, String id) {
            for (int at = 12; at + 8 <= b.limit(); at += 8 + b.getInt(at + 4) + (b.getInt(at + 4) & 1)) {
                if (new String(b.array(), at, 4, StandardCharsets.US_ASCII).equals(id)) return at;
            }
            return -1;
        }

        static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

        /** The length in ms of a WAV, MP4 or MP3 (layer III) sound; 3 s for anything else. */
        static int length(byte[] d) {
            ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
            if (d.length > 8 && new String(d, 4, 4, StandardCharsets.US_ASCII).equals("ftyp")) {
                try {
                    MovieBox movie = MP4Demuxer.createMP4Demuxer(ByteBufferSeekableByteChannel.readFromByteBuffer(b)).getMovie();
                    return (int) (movie.getDuration() * 1000 / movie.getTimescale());
                } catch (Exception e) {
                    return 3000;
                }
            }
            if (d.length > 12 && new String(d, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                int fmt = chunk(b, "fmt "), data = chunk(b, "data");
                if (fmt < 0 || data < 0 || b.getInt(fmt + 16) <= 0) return 3000;
                return (int) (Math.min(b.getInt(data + 4), d.length - data - 8) * 1000L / b.getInt(fmt + 16));
            }
            int at = d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3'
                    ? 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f)) : 0;
            double ms = 0;
            while (at + 4 <= d.length && (d[at] & 0xff) == 0xff && (d[at + 1] & 0xe0) == 0xe0) {
                int version = (d[at + 1] >> 3) & 3, layer = (d[at + 1] >> 1) & 3;
                int kbps = (d[at + 2] >> 4) & 15, rateIndex = (d[at + 2] >> 2) & 3, padding = (d[at + 2] >> 1) & 1;
                if (version == 1 || layer != 1 || kbps == 0 || kbps == 15 || rateIndex == 3) break;
                int rate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                int samples = version == 3 ? 1152 : 576;
                ms += samples * 1000.0 / rate;
                at += samples / 8 * (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[kbps] * 1000 / rate + padding;
            }
            return ms > 0 ? (int) ms : 3000;
        }

        NotificationManager notifications() {
            return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /** A key of the phone: BACK, ENTER, ... as key events; SEARCH, DONE, GO, NEXT and SEND as the keyboard's action key on the focused field. */
        void key(String name) {
            List<View> roots = windows();
            View root = roots.get(roots.size() - 1);
            String[] actions = {"GO", "SEARCH", "SEND", "NEXT", "DONE"};
            int action = Arrays.asList(actions).indexOf(name);
            int code = action >= 0 ? KeyEvent.KEYCODE_ENTER : KeyEvent.keyCodeFromString("KEYCODE_" + name), flags = 0;
            if (action >= 0) {
                View f = root.findFocus();
                if (!(f instanceof TextView)) throw new IllegalArgumentException("no text field has the focus");
                Object editor = ReflectionHelpers.getField(f, "mEditor");
                Object type = editor == null ? null : ReflectionHelpers.getField(editor, "mInputContentType");
                if (type != null && ReflectionHelpers.getField(type, "onEditorActionListener") != null
                        || name.equals("NEXT") || name.equals("DONE")) {
                    ((TextView) f).onEditorAction(EditorInfo.IME_ACTION_GO + action);
                    return;
                }
                // a field without an action listener gets the action as the Enter key, as Android sends it
                flags = KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION;
            }
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + name);
            long t = SystemClock.uptimeMillis();
            root.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, flags));
            root.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, flags));
        }

        /** A finger drawn across the view, over a quarter of a second. */
        void swipe(View v, String direction) {
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r) || r.isEmpty()) throw new IllegalArgumentException(idName(v) + " is not on the screen");
            float[] from = {r.exactCenterX(), r.exactCenterY()}, to = from.clone();
            switch (direction) {
                case "left": from[0] = r.left + r.width() * 0.85f; to[0] = r.left + r.width() * 0.15f; break;
                case "right": from[0] = r.left + r.width() * 0.15f; to[0] = r.left + r.width() * 0.85f; break;
                case "up": from[1] = r.top + r.height() * 0.8f; to[1] = r.top + r.height() * 0.2f; break;
                case "down": from[1] = r.top + r.height() * 0.2f; to[1] = r.top + r.height() * 0.8f; break;
                default: throw new IllegalArgumentException("swipe left, right, up or down");
            }
            View root = v.getRootView();
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 12; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                float x = from[0] + (to[0] - from[0]) * Math.min(i, 10) / 10, y = from[1] + (to[1] - from[1]) * Math.min(i, 10) / 10;
                MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
                root.dispatchTouchEvent(e);
                e.recycle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }

        /** A finger held on the view: a long press, or this many seconds while the app runs. */
        void hold(View v, double seconds) throws InterruptedException {
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r) || r.isEmpty()) {
                v.performLongClick();
                return;
            }
            View root = v.getRootView();
            long t = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
            root.dispatchTouchEvent(down);
            if (seconds < 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            else pass(seconds);
            MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
            root.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        }

        /** What a page's script does: calls NAME.METHOD(ARG...) of a JavaScript interface of a page on the screen, on the bridge's thread. */
        void js(String call) throws Exception {
            String[] a = call.split("\\s+");
            int dot = a[0].indexOf('.');
            if (dot < 0) throw new IllegalArgumentException("js NAME.METHOD ARG...");
            Object bridge = null;
            for (WebView page : webViews()) if (bridge == null) bridge = shadowOf(page).getJavascriptInterface(a[0].substring(0, dot));
            if (bridge == null) throw new IllegalArgumentException("no page on the screen offers " + a[0].substring(0, dot));
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(a[0].substring(dot + 1)) || !m.isAnnotationPresent(JavascriptInterface.class)
                        || m.getParameterCount() != a.length - 1) continue;
                Object[] args = new Object[a.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    args[i] = t == int.class ? (Object) Integer.parseInt(a[i + 1]) : t == long.class ? (Object) Long.parseLong(a[i + 1])
                            : t == double.class ? (Object) Double.parseDouble(a[i + 1]) : t == boolean.class ? (Object) Boolean.parseBoolean(a[i + 1]) : a[i + 1];
                }
                Object target = bridge;
                Object[] result = new Object[1];
                Thread t = new Thread(() -> {
                    try {
                        result[0] = m.invoke(target, args);
                    } catch (Exception e) {
                        result[0] = e.getCause() != null ? e.getCause() : e;
                    }
                }, "JavaBridge");
                t.start();
                t.join(10000);
                System.out.println("[page] " + a[0] + " returned " + result[0]);
                return;
            }
            throw new IllegalArgumentException("no JavaScript method " + a[0] + " with " + (a.length - 1) + " arguments");
        }

        List<WebView> webViews() {
            List<View> all = new ArrayList<>();
            for (View root : windows()) collect(root, null, -1, all);
            List<WebView> pages = new ArrayList<>();
            for (View v : all) if (v instanceof WebView) pages.add((WebView) v);
            return pages;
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
            if (v instanceof WebView) {
                ShadowWebView page = shadowOf((WebView) v);
                Map<String, Object> bridges = ReflectionHelpers.getField(page, "javascriptInterfaces");
                tx = "page " + page.getLastLoadedUrl() + (bridges.isEmpty() ? "" : ", js " + bridges.keySet());
            }
            return (id.isEmpty() ? "" : id + " ") + v.getClass().getSimpleName() + (tx.isEmpty() ? "" : " \"" + tx + "\"")
                    + (v.hasOnClickListeners() ? " [clickable]" : "") + (onScreen(v) ? "" : " (off screen)");
        }

        /** Lists the visible views; pages swiped out sideways (pager pages) are left out. */
        void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            if (!(v instanceof WebView) && (at[0] >= v.getResources().getDisplayMetrics().widthPixels || at[0] + v.getWidth() <= 0)) return;
            boolean show = v.getId() != View.NO_ID || !text(v).isEmpty() || v.hasOnClickListeners() || v instanceof WebView;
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
            if (pass < 0 || (pass == 0 ? idName(v).equals(key) : pass == 1 ? t.equals(key) : !t.isEmpty() && t.contains(key))) hits.add(v);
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
            draw(decor, canvas);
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
                draw(root, canvas);
                canvas.restore();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[phone] saved " + file + " (" + w + "x" + h + ")");
        }
    }
}
