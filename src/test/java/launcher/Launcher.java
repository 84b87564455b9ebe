package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for running a program here: boots Robolectric with the program's own
 * Application and manifest, starts its launcher activity, starts what it asks to start, and lets
 * a person use it from the terminal. Usage (see README):
 *   mvn -q -B test-compile && bash tools/launch.sh main|higo
 * Commands: help, list, tap ID|TEXT, drag VIEW DX DY [HOLD_MS], type ID TEXT, back, wait MS, shot FILE.png, js INTERFACE METHOD
 * [JSON array of args] (a web page's call into the showing WebView's JavaScript bridge), page [loaded|answer VALUE],
 * scroll VIEW DY, choose (the page's audio file input),
 * view URI (a link opened as the system would), pick FILE (answers a system picker), call CLASS METHOD [ARGS] (a public method,
 * e.g. a stand-in's entry point or hook; the last argument takes the rest of the line), tilt PITCH ROLL (the phone's tilt), quit.
 */
@RunWith(Launcher.ProgramRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp", shadows = {Launcher.AnsweredWebView.class, Launcher.PhoneProfiles.class})
public class Launcher {

    /** The phone's recording profiles (read through EncoderProfiles from Android 12 on): those added to Robolectric's CamcorderProfile. */
    @org.robolectric.annotation.Implements(android.media.CamcorderProfile.class)
    public static class PhoneProfiles extends org.robolectric.shadows.ShadowCamcorderProfile {
        @org.robolectric.annotation.Implementation(minSdk = 31)
        protected static android.media.EncoderProfiles getAll(String cameraId, int quality) {
            if (!hasProfile(Integer.parseInt(cameraId), quality)) return null;
            android.media.CamcorderProfile p = get(Integer.parseInt(cameraId), quality);
            Object video = org.robolectric.util.ReflectionHelpers.callConstructor(android.media.EncoderProfiles.VideoProfile.class, from(p.videoCodec),
                    from(p.videoFrameWidth), from(p.videoFrameHeight), from(p.videoFrameRate), from(p.videoBitRate), from(1 /* AVC baseline */));
            Object audio = org.robolectric.util.ReflectionHelpers.callConstructor(android.media.EncoderProfiles.AudioProfile.class, from(p.audioCodec),
                    from(p.audioChannels), from(p.audioSampleRate), from(p.audioBitRate), from(2 /* AAC LC */));
            return org.robolectric.util.ReflectionHelpers.callConstructor(android.media.EncoderProfiles.class, from(p.duration), from(p.fileFormat),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.media.EncoderProfiles.VideoProfile[].class,
                            new android.media.EncoderProfiles.VideoProfile[] {(android.media.EncoderProfiles.VideoProfile) video}),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.media.EncoderProfiles.AudioProfile[].class,
                            new android.media.EncoderProfiles.AudioProfile[] {(android.media.EncoderProfiles.AudioProfile) audio}));
        }

        private static org.robolectric.util.ReflectionHelpers.ClassParameter<Integer> from(int value) {
            return org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, value);
        }
    }

    /** Robolectric's WebView, which also keeps the last script that waits for the page's answer. */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class AnsweredWebView extends org.robolectric.shadows.ShadowWebView {
        String waitingScript;
        android.webkit.ValueCallback<String> waiting;

        @Override
        @org.robolectric.annotation.Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            if (callback != null) { waitingScript = script; waiting = callback; }
        }
    }

    static String program = "main";

    public static void main(String[] args) throws Exception {
        program = args.length > 0 ? args[0] : "main";
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.createActivityContexts", "true");
        // A window takes the size it asks for and is placed by its gravity (bottom sheets, dialogs), as on a phone.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        if (program.equals("main")) {
            // The stand-in backend on this machine; the app's base addresses point at it.
            stubs.server.StubServer server = stubs.server.StubServer.start(0);
            System.setProperty("raldevan.server", server.baseUrl());
            System.out.println("stand-in server: " + server.baseUrl());
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Reads the chosen program's resource package and manifest instead of the test default. */
    public static class ProgramRunner extends RobolectricTestRunner {
        public ProgramRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties p = new Properties();
            String path = "target/robolectric-" + program + "/com/android/tools/test_config.properties";
            try (FileInputStream in = new FileInputStream(path)) {
                p.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("run `mvn -q -B test-compile` first: " + path, e);
            }
            return p;
        }
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The last request no activity here handles (a system picker), and who asked. */
    private Intent pending;
    private Activity pendingFrom;
    private final Deque<Intent> startedBy = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // A phone on Wi-Fi with internet, whose user allows every permission the app asks for.
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities nc = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) shadowOf(app).grantPermissions(asked);
        app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter().enable();
        // Its screen draws a frame every 16 ms of the clock (never ahead of it); its players play every sound
        // as a silent track of 2 s (this host has no decoder and no speaker); its accelerometer (`tilt` moves
        // the phone), a back and a front camera with their recording profiles, and video and sound encoders.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo track = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0);
            // At a looping track's end Robolectric's player starts it again, then its handler schedules the next end
            // once more, so the ends would double every lap; starting again once more drops the ends still pending.
            track.scheduleEventAtOffset(2000, (mp, player) -> { if (mp.isLooping()) { player.doStop(); player.doStart(); } });
            return track;
        });
        shadowOf(app.getSystemService(android.hardware.SensorManager.class))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.camera2.CameraCharacteristics cc = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
            org.robolectric.shadows.ShadowCameraCharacteristics sc = org.robolectric.shadow.api.Shadow.extract(cc);
            sc.set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, facing == 0
                    ? android.hardware.camera2.CameraMetadata.LENS_FACING_BACK : android.hardware.camera2.CameraMetadata.LENS_FACING_FRONT);
            sc.set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, facing == 0 ? 90 : 270);
            sc.set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE,
                    android.hardware.camera2.CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
            sc.set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                    android.hardware.camera2.CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
            sc.set(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                    new int[] {android.hardware.camera2.CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            org.robolectric.shadows.StreamConfigurationMapBuilder sizes = org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder();
            // Down to sizes smaller than this screen (360x780 px), which a preview beside a recording takes.
            for (int format : new int[] {android.graphics.ImageFormat.PRIVATE, android.graphics.ImageFormat.YUV_420_888, 0x21 /* BLOB: JPEG */}) {
                sizes.addOutputSize(format, new android.util.Size(1920, 1080)).addOutputSize(format, new android.util.Size(1280, 720))
                        .addOutputSize(format, new android.util.Size(640, 480)).addOutputSize(format, new android.util.Size(640, 360))
                        .addOutputSize(format, new android.util.Size(320, 240));
            }
            sc.set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
            shadowOf(app.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera(String.valueOf(facing), cc);
            // What the camera records at (1080p, 720p, 480p): H.264 video with AAC sound.
            int[][] qualities = {{android.media.CamcorderProfile.QUALITY_HIGH, 1920, 1080}, {android.media.CamcorderProfile.QUALITY_1080P, 1920, 1080},
                    {android.media.CamcorderProfile.QUALITY_720P, 1280, 720}, {android.media.CamcorderProfile.QUALITY_480P, 640, 480},
                    {android.media.CamcorderProfile.QUALITY_LOW, 640, 480}};
            for (int[] q : qualities) {
                org.robolectric.shadows.ShadowCamcorderProfile.addProfile(facing, q[0], org.robolectric.shadows.ShadowCamcorderProfile.createProfile(
                        30, q[0], android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264, q[1] * q[2] * 8, 30,
                        q[1], q[2], android.media.MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
            }
        }
        // Its encoders: H.264/AVC video (up to 1080p) and AAC sound.
        for (String mime : new String[] {"video/avc", "audio/mp4a-latm"}) {
            android.media.MediaFormat format = new android.media.MediaFormat();
            format.setString(android.media.MediaFormat.KEY_MIME, mime);
            org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                    .newBuilder().setMediaFormat(format).setIsEncoder(true).setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0]);
            if (mime.startsWith("video/")) {
                format.setInteger("max-width", 1920);
                format.setInteger("max-height", 1080);
                android.media.MediaCodecInfo.CodecProfileLevel level = new android.media.MediaCodecInfo.CodecProfileLevel();
                level.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                level.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel42;
                caps.setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[] {level}).setColorFormats(new int[] {
                        android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
            }
            org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                    .setName("c2.phone.encoder." + mime).setIsEncoder(true).setCapabilities(caps.build()).build());
        }
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (start == null) throw new IllegalStateException("no launcher activity in the manifest");
        launch(start);
        settle(300);
        list();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit") || line.equals("exit")) break;
            if (!line.isEmpty() && !line.startsWith("#")) {
                try {
                    command(line);
                } catch (Throwable t) {
                    System.out.println("error: " + t);
                    t.printStackTrace(System.out);
                }
            }
            System.out.print("> ");
            System.out.flush();
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "help":
                System.out.println("list | tap ID|TEXT | type ID TEXT | back | wait MS | shot FILE.png"
                        + " | drag VIEW DX DY [HOLD_MS] | scroll VIEW DY | js INTERFACE METHOD [JSON-ARRAY-OF-ARGS] | page [loaded|answer VALUE] | choose"
                        + " | view URI | pick FILE | call CLASS METHOD [ARG...] | tilt PITCH ROLL | quit");
                return;
            case "list":
                list();
                return;
            case "tap": {
                View v = find(line.substring(4).trim());
                tap(v);
                settle(500);
                list();
                return;
            }
            case "drag": {
                // drag VIEW DX DY [HOLD_MS]: a finger down on the view's centre, moved by DX,DY px, held, lifted.
                String[] d = line.substring(5).trim().split("\\s+");
                int n = d.length - (d.length > 3 && d[d.length - 3].matches("-?[0-9.]+") ? 3 : 2);
                drag(find(String.join(" ", Arrays.copyOfRange(d, 0, n))), Float.parseFloat(d[n]), Float.parseFloat(d[n + 1]),
                        d.length > n + 2 ? Long.parseLong(d[n + 2]) : 300);
                settle(500);
                list();
                return;
            }
            case "type": {
                View v = find(w[1]);
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                settle(100);
                return;
            }
            case "back":
                back();
                settle(500);
                list();
                return;
            case "wait":
                settle(Long.parseLong(w[1]));
                list();
                return;
            case "page": {
                android.webkit.WebView web = findAnyWebView(top());
                if (web == null) {
                    System.out.println("no WebView is showing");
                    return;
                }
                System.out.println("page url: " + shadowOf(web).getLastLoadedUrl());
                String js = shadowOf(web).getLastEvaluatedJavascript();
                System.out.println("last script: " + (js == null ? null : js.substring(0, Math.min(400, js.length()))));
                if (w.length > 1 && w[1].equals("loaded")) { shadowOf(web).performSuccessfulPageLoadClientCallbacks(); web.loadUrl(shadowOf(web).getLastLoadedUrl()); }
                // page answer VALUE: the page's answer to the last script evaluated with a callback.
                if (w.length > 2 && w[1].equals("answer")) {
                    AnsweredWebView sw = org.robolectric.shadow.api.Shadow.extract(web);
                    android.webkit.ValueCallback<String> cb = sw.waiting;
                    sw.waiting = null;
                    if (cb == null) System.out.println("no script waits for an answer");
                    else {
                        System.out.println("answering: " + sw.waitingScript.substring(0, Math.min(200, sw.waitingScript.length())));
                        cb.onReceiveValue(line.split("\\s+", 3)[2]);
                    }
                }
                settle(300);
                if (w.length > 1) list();
                return;
            }
            case "scroll": {
                // scroll VIEW DY: scrolls the view (e.g. a RecyclerView) by DY px; its scroll listeners run.
                String[] d = line.substring(7).trim().split("\\s+");
                find(String.join(" ", Arrays.copyOfRange(d, 0, d.length - 1))).scrollBy(0, Integer.parseInt(d[d.length - 1]));
                settle(500);
                list();
                return;
            }
            case "choose":
                choose();
                settle(500);
                list();
                return;
            case "shot":
                shot(w[1]);
                return;
            case "js":
                js(w[1], w[2]);
                settle(500);
                list();
                return;
            case "pick":
                // Answers the pending system picker as if the user chose this file.
                shadowOf(pendingFrom).receiveResult(pending, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(w[1]))));
                settle(1000);
                list();
                return;
            case "view":
                RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(w[1]))
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                settle(1000);
                list();
                return;
            case "tilt": {
                // tilt PITCH ROLL: the phone held at that tilt (degrees); its accelerometer reads gravity accordingly.
                double p = Math.toRadians(Double.parseDouble(w[1])), r = Math.toRadians(Double.parseDouble(w[2].trim()));
                float g = android.hardware.SensorManager.GRAVITY_EARTH;
                android.hardware.SensorManager sm = RuntimeEnvironment.getApplication().getSystemService(android.hardware.SensorManager.class);
                shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                        .setSensor(sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {(float) (-g * Math.sin(p)), (float) (g * Math.cos(p) * Math.sin(r)), (float) (g * Math.cos(p) * Math.cos(r))})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                settle(300);
                return;
            }
            case "call":
                call(line.substring(5).trim());
                settle(500);
                list();
                return;
            default:
                System.out.println("unknown command " + w[0] + "; try help");
        }
    }

    // ---- activities: what Android's activity manager would do ----

    private void launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager()
                            .resolveActivity(intent, 0).activityInfo.name;
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (Exception | Error e) {
            System.out.println("[host] not handled here: " + intent + " (answer a pick with: pick FILE)");
            pending = intent;
            pendingFrom = stack.isEmpty() ? null : stack.peek().get();
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> x : new ArrayList<>(stack)) {
                if (x.get().getClass() != cls || x.get().isFinishing()) continue;
                // The activities above it close and it gets the intent as a new one.
                boolean wasTop = stack.peek() == x;
                while (stack.peek() != x) {
                    ActivityController<? extends Activity> t = stack.peek();
                    remove(t);
                    t.pause().stop().destroy();
                }
                System.out.println("[host] new intent for " + cls.getName());
                if (wasTop) x.pause();
                x.newIntent(intent);
                if (wasTop) x.resume(); else x.restart().resume();
                return;
            }
        }
        if (!stack.isEmpty()) stack.peek().pause();
        System.out.println("[host] start " + cls.getName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        startedBy.push(intent);
        c.setup();
        ActivityController<? extends Activity> below = null;
        for (ActivityController<? extends Activity> x : stack) if (x != c) { below = x; break; }
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    /** Starts what was asked to start, and closes what finished, until nothing changes. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                Activity a = c.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    ShadowActivity s = shadowOf(a);
                    boolean wasTop = stack.peek() == c;
                    List<ActivityController<? extends Activity>> order = new ArrayList<>(stack);
                    int at = order.indexOf(c);
                    Activity under = at + 1 < order.size() ? order.get(at + 1).get() : null;
                    Intent by = remove(c);
                    // As on a device: the finishing activity pauses, the one below resumes, then
                    // the finished one stops and is destroyed.
                    if (!a.isDestroyed()) c.pause();
                    System.out.println("[host] finished " + a.getClass().getName());
                    if (wasTop && !stack.isEmpty()) {
                        Activity caller = stack.peek().get();
                        // As on a device, the caller starts again before its result comes and resumes after.
                        stack.peek().restart();
                        if (s.getResultIntent() != null || s.getResultCode() != Activity.RESULT_CANCELED) {
                            shadowOf(caller).receiveResult(by, s.getResultCode(), s.getResultIntent());
                        }
                        stack.peek().resume();
                    } else if (under != null && (s.getResultIntent() != null || s.getResultCode() != Activity.RESULT_CANCELED)) {
                        // Finished under another screen it started: its caller gets the result, as on a device.
                        shadowOf(under).receiveResult(by, s.getResultCode(), s.getResultIntent());
                    }
                    if (!a.isDestroyed()) c.stop().destroy();
                    changed = true;
                    continue;
                }
                Intent forResult;
                while ((forResult = shadowOf(a).getNextStartedActivity()) != null) {
                    launch(forResult);
                    changed = true;
                }
            }
            changed |= turn();
        }
    }

    /** The phone turns to the orientation the top activity asks for (portrait unless it asks for landscape). */
    private boolean turn() {
        if (stack.isEmpty() || stack.peek().get().isFinishing()) return false;
        Activity a = stack.peek().get();
        int asked = a.getRequestedOrientation();
        try {
            // Unless it asked in code, what its manifest entry asks for.
            if (asked == -1) asked = a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation;
        } catch (android.content.pm.PackageManager.NameNotFoundException notListed) {
            // an activity missing from the manifest asks for nothing
        }
        boolean land = asked == 0 || asked == 6 || asked == 8 || asked == 11;
        boolean isLand = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        if (land == isLand) return false;
        System.out.println("[host] the phone turns to " + (land ? "landscape" : "portrait"));
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(land ? android.view.Surface.ROTATION_90 : android.view.Surface.ROTATION_0);
        stack.peek().configurationChange();
        // Rebuilt for the new orientation, it is shown again.
        View decor = stack.peek().get().getWindow().peekDecorView();
        if (decor == null || !decor.isAttachedToWindow()) stack.peek().visible();
        return true;
    }

    private Intent remove(ActivityController<? extends Activity> c) {
        List<ActivityController<? extends Activity>> cs = new ArrayList<>(stack);
        List<Intent> is = new ArrayList<>(startedBy);
        int i = cs.indexOf(c);
        cs.remove(i);
        Intent by = is.remove(i);
        stack.clear();
        startedBy.clear();
        for (int k = cs.size() - 1; k >= 0; k--) {
            stack.push(cs.get(k));
            startedBy.push(is.get(k));
        }
        return by;
    }

    /**
     * Lets the main looper and background work run, advancing the clock by {@code ms}; real time passes
     * as fast, as on a phone, whose wall clock and uptime clock run together.
     */
    private void settle(long ms) throws InterruptedException {
        long step = 50, start = System.nanoTime();
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            follow();
            feel();
            Thread.sleep(Math.max(1, t + step - (System.nanoTime() - start) / 1_000_000));
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** The phone's vibrator: each vibration the app starts is told, as the hand holding the phone feels it. */
    private static void feel() {
        try {
            Field f = org.robolectric.shadows.ShadowVibrator.class.getDeclaredField("milliseconds");
            f.setAccessible(true);
            if (f.getLong(null) > 0) System.out.println("[phone] vibrates " + f.getLong(null) + " ms");
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- windows and views ----

    /**
     * The top activity's window and what floats over it (its dialogs and popups, and windows of no activity,
     * such as toasts), bottom first; the windows of activities under it are hidden, as on a device.
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        View base = top == null || top.getWindow() == null ? null : top.getWindow().peekDecorView();
        List<View> all = new ArrayList<>();
        if (base != null && base.isAttachedToWindow() && base.getVisibility() == View.VISIBLE) all.add(base);
        for (View v : (List<View>) f.get(global)) {
            if (v == base || !v.isAttachedToWindow() || v.getVisibility() != View.VISIBLE) continue;
            if (v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
            android.content.Context c = v.getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (!(c instanceof Activity) || c == top) all.add(v);
        }
        return all;
    }

    private View top() throws Exception {
        List<View> w = windows();
        if (w.isEmpty()) throw new IllegalStateException("no window is showing");
        return w.get(w.size() - 1);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    private static String label(View v) {
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        String id = idName(v);
        if (!id.isEmpty()) b.append(" #").append(id);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText() != null && t.getText().length() > 0) b.append(" \"").append(t.getText()).append('"');
            else if (t.getHint() != null) b.append(" hint=\"").append(t.getHint()).append('"');
        }
        if (v.getContentDescription() != null) b.append(" desc=\"").append(v.getContentDescription()).append('"');
        if (v instanceof Checkable) b.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
        if (!v.isEnabled()) b.append(" (disabled)");
        if (v.isClickable()) b.append(" *");
        return b.toString();
    }

    private void list() throws Exception {
        if (!stack.isEmpty()) System.out.println("screen: " + stack.peek().get().getClass().getName());
        List<View> w = windows();
        for (int i = 0; i < w.size(); i++) {
            System.out.println("window " + i + (i == w.size() - 1 ? " (top)" : "") + ":");
            if (i == w.size() - 1) dump(w.get(i), 1);
        }
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean leaf = !(v instanceof ViewGroup);
        if (leaf || !idName(v).isEmpty() || v.isClickable() || v.getClass().getName().indexOf("android.widget.") != 0
                && !v.getClass().getName().startsWith("com.android.internal")) {
            char[] pad = new char[depth * 2];
            Arrays.fill(pad, ' ');
            System.out.println(new String(pad) + label(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private View find(String key) throws Exception {
        List<View> w = windows();
        // a view on screen first: a pager's neighbour pages hold the same ids and texts off screen
        for (boolean onScreen : new boolean[] {true, false}) {
            for (int i = w.size() - 1; i >= 0; i--) {
                View v = find(w.get(i), key, onScreen);
                if (v != null) return v;
            }
        }
        for (int i = w.size() - 1; i >= 0 && key.contains("/"); i--) {
            View v = path(w.get(i), key.split("/"));
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view with id or text: " + key);
    }

    /** CLASS/I/J...: child I, then its child J, ... of the first shown view of that class (controls with no id or text). */
    private static View path(View v, String[] p) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getClass().getSimpleName().equals(p[0])) {
            for (int i = 1; i < p.length; i++) v = ((ViewGroup) v).getChildAt(Integer.parseInt(p[i]));
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = path(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static View find(View v, String key, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if ((key.equals(idName(v)) || v instanceof TextView && key.contentEquals(((TextView) v).getText())
                || v.getContentDescription() != null && key.contentEquals(v.getContentDescription()))
                && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = find(g.getChildAt(i), key, onScreen);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger down and up on the view's centre; a view that isn't laid out is clicked. */
    private static void tap(View v) {
        View target = v;
        // an item of a list or grid is clicked as its list would, so the list hears which one
        while (!target.isClickable() && !target.isLongClickable() && target.getParent() instanceof View
                && !(target.getParent() instanceof android.widget.AdapterView)) {
            target = (View) target.getParent();
        }
        if (target.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
            return;
        }
        // The finger goes on the view named (its text), which its clickable parent hears, as on a phone.
        View finger = v.getWidth() > 0 && v.getHeight() > 0 ? v : target;
        int[] at = new int[2];
        finger.getLocationInWindow(at);
        if (target.getWidth() == 0 || target.getHeight() == 0) {
            target.performClick();
            return;
        }
        float x = at[0] + finger.getWidth() / 2f, y = at[1] + finger.getHeight() / 2f;
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!target.getGlobalVisibleRect(shown) || !shown.contains((int) x, (int) y)) {
            // Scrolled out of the window: the click goes to the view itself.
            target.performClick();
            return;
        }
        long now = SystemClock.uptimeMillis();
        View root = target.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = root.dispatchTouchEvent(down) & root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        if (!handled) target.performClick();
    }

    /** A finger down on the centre of the view's shown part (rotated or scaled too), moved by (dx, dy) in five steps, held, then lifted (rockers). */
    private void drag(View v, float dx, float dy, long holdMs) throws InterruptedException {
        android.graphics.Rect shown = new android.graphics.Rect();
        v.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            settle(20);
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        settle(holdMs);
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    private void back() throws Exception {
        View top = top();
        Activity a = stack.isEmpty() ? null : stack.peek().get();
        if (a != null && top == a.getWindow().getDecorView()) {
            if (a instanceof ComponentActivity) ((ComponentActivity) a).getOnBackPressedDispatcher().onBackPressed();
            else a.onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Saves the showing windows, drawn in order, as a PNG. */
    private void shot(String file) throws Exception {
        List<View> w = windows();
        View base = w.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View v : w) {
            android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp instanceof android.view.WindowManager.LayoutParams
                    && (((android.view.WindowManager.LayoutParams) lp).flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(255 * ((android.view.WindowManager.LayoutParams) lp).dimAmount), 0, 0, 0));
            }
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Calls a bridge method of the showing WebView as its page's JavaScript would. */
    private void js(String name, String rest) throws Exception {
        String[] parts = rest.split("\\s+", 2);
        org.json.JSONArray args = parts.length > 1 ? new org.json.JSONArray(parts[1]) : new org.json.JSONArray();
        android.webkit.WebView web = findWebView(top());
        if (web == null) throw new IllegalStateException("no WebView is showing");
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        if (bridge == null) throw new IllegalStateException("no JavaScript interface " + name);
        for (Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(parts[0]) || m.getParameterCount() != args.length()) continue;
            Object[] values = new Object[args.length()];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                Object a = args.get(i);
                values[i] = types[i] == String.class ? (a == org.json.JSONObject.NULL ? null : String.valueOf(a))
                        : types[i] == int.class ? args.getInt(i) : types[i] == long.class ? args.getLong(i)
                        : types[i] == boolean.class ? args.getBoolean(i) : types[i] == double.class ? args.getDouble(i)
                        : a;
            }
            System.out.println("=> " + m.invoke(bridge, values));
            return;
        }
        throw new NoSuchMethodException(name + "." + parts[0] + " taking " + args.length() + " arguments");
    }

    /** The showing WebView's page asks for a file as an {@code <input type=file accept=audio/*>} would. */
    private void choose() throws Exception {
        android.webkit.WebView web = findWebView(top());
        if (web == null) throw new IllegalStateException("no WebView is showing");
        boolean shown = web.getWebChromeClient().onShowFileChooser(web,
                uris -> System.out.println("[page] file chooser returned: " + Arrays.toString(uris)),
                new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[] {"audio/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"); }
                });
        System.out.println("=> " + shown);
    }

    private static android.webkit.WebView findAnyWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findAnyWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView && v.isShown()) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * call CLASS METHOD [ARGS]: a public method by name, its arguments from the words that follow (the last one
     * takes the rest of the line), read as the method's String, int, long, boolean or double parameters. An
     * instance method runs on the running instance: the one its class keeps in a public static field of its own
     * type (a stand-in device), or registers under its class name in the system properties (the stand-in server).
     */
    private static void call(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = w.length > 2 ? w[2] : "";
        Class<?> cls = Class.forName(w[0]);
        Object self = System.getProperties().get(cls.getName());
        for (Field f : cls.getFields()) {
            if (self == null && java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == cls) self = f.get(null);
        }
        List<Method> candidates = new ArrayList<>(Arrays.asList(cls.getMethods()));
        if (self != null && self.getClass() != cls) candidates.addAll(Arrays.asList(self.getClass().getMethods()));
        candidates.sort(java.util.Comparator.comparing(m -> !java.lang.reflect.Modifier.isStatic(m.getModifiers())));
        for (Method m : candidates) {
            int n = m.getParameterCount();
            boolean isStatic = java.lang.reflect.Modifier.isStatic(m.getModifiers());
            if (!m.getName().equals(w[1]) || (n == 0) != rest.isEmpty() || !isStatic && (self == null || !m.getDeclaringClass().isInstance(self))) continue;
            String[] words = n == 0 ? new String[0] : rest.split("\\s+", n);
            if (words.length != n) continue;
            Object[] args = new Object[n];
            try {
                for (int i = 0; i < n; i++) args[i] = value(m.getParameterTypes()[i], words[i]);
            } catch (IllegalArgumentException notThisOne) {
                continue;
            }
            System.out.println("=> " + m.invoke(isStatic ? null : self, args));
            return;
        }
        throw new NoSuchMethodException(w[0] + "." + w[1] + " taking these arguments" + (self == null ? " (no running instance)" : ""));
    }

    private static Object value(Class<?> type, String word) {
        if (type == String.class) return word;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.parseBoolean(word);
        }
        throw new IllegalArgumentException(type.getName());
    }
}
