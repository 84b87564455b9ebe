package com.garraro.higo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.garraro.higo.audioPlayer.AudioPlayerModule;
import com.garraro.higo.rnmodules.RNNativeModule;
import com.garraro.higo.testCode.OSModule;
import com.ixrovik.activity.LWMainActivity;
import com.ixrovik.lwcxserver.WifiCameraStandIn;
import com.ixrovik.media.VideoRecording;
import com.ixrovik.utils.PathConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's native modules have no JavaScript host here. This example is that host: it
 * builds a React context, takes the modules from HigoReactPackage and calls them as the
 * JavaScript side does, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesExampleTest {

    private final List<Object> results = new ArrayList<>();
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private PromiseImpl promise(String call) {
        return new PromiseImpl(args -> {
            System.out.println(call + " -> " + args[0]);
            results.add(args[0]);
        }, args -> System.out.println(call + " rejected"));
    }

    /** Lets the UI thread send its command, the camera answer and the UI take the answer. */
    private static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        WifiCameraStandIn.get().idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Android's media framework reads from each sound: its length. */
    private void knowSound(int rawId) throws Exception {
        try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(rawId)) {
            long millis = (fd.getLength() - 44) * 1000 / (2 * 8000);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + rawId),
                    new ShadowMediaPlayer.MediaInfo((int) millis, 0));
        }
    }

    /**
     * Each test is a new run of the program, but these libraries keep what they first saw in
     * statics: FileProvider the storage roots, React Native the main thread's message queue.
     */
    @Before
    public void startFresh() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field handler = UiThreadUtil.class.getDeclaredField("sMainHandler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    @Test
    public void javascriptCallsEachModule() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        LWMainActivity activity = Robolectric.setupActivity(LWMainActivity.class);
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(activity);
        List<NativeModule> modules = new HigoReactPackage().createNativeModules(context);
        RNNativeModule rn = (RNNativeModule) modules.get(0);
        OSModule os = (OSModule) modules.get(1);
        AudioPlayerModule audio = (AudioPlayerModule) modules.get(2);

        // RNNativeModule
        rn.checkInstallApkPermission(promise("checkInstallApkPermission"));
        System.out.println("  opened " + shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        rn.checkInstallApkPermission(promise("checkInstallApkPermission"));
        File apk = new File(PathConfig.getRootPath(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        rn.installApk(apk.getPath(), promise("installApk"));
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("  asked Android to " + install.getAction() + " " + install.getType() + " " + install.getData());
        rn.installApk(apk.getPath() + ".missing", promise("installApk(missing)"));
        rn.startMainActivity();
        System.out.println("startMainActivity -> " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(false, true, true, false), results);
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the camera view JavaScript renders (its layout pass runs every frame), then OSModule
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ViewManager<?, ?> manager = new HigoReactPackage().createViewManagers(context).get(0);
        manager.createView(1, new ThemedReactContext(context, activity), null, null, new JSResponderHandler());
        WifiCameraStandIn.get().pauseStream();
        WifiCameraStandIn.get().sendFrame();
        idle();
        os.getWiFiConnectedState(promise("getWiFiConnectedState"));
        os.goPhoto();
        idle();
        System.out.println("goPhoto -> photos: " + PathConfig.getImageFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos").size());
        os.goRecord();
        idle();
        System.out.println("goRecord -> recording: " + VideoRecording.getInstance().isRecordFlag());
        assertTrue(VideoRecording.getInstance().isRecordFlag());
        os.goRecord();
        idle();
        System.out.println("goRecord -> recording: " + VideoRecording.getInstance().isRecordFlag());
        assertFalse(VideoRecording.getInstance().isRecordFlag());
        assertEquals(1, PathConfig.getImageFilesAllName(PathConfig.getRootPath() + "/DCIM/XilmaxPhotos").size());

        os.goWiFiSetting();
        System.out.println("goWiFiSetting -> " + shadowOf(app).getNextStartedActivity().getAction());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult camera = new ScanResult();
        camera.SSID = "HIGO-CAM";
        camera.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(List.of(camera));
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        os.showWiFiList();
        idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView networks = list.findViewById(R.id.recycler_view);
        networks.measure(0, 0);
        networks.layout(0, 0, 600, 400);
        networks.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback joined = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        joined.onAvailable(connectivity.getActiveNetwork());
        System.out.println("showWiFiList -> joined HIGO-CAM, list open: " + list.isShowing());
        assertFalse(list.isShowing());

        // AudioPlayerModule
        for (int raw : new int[]{R.raw.car_start, R.raw.car_idle_speed, R.raw.car_accelerate, R.raw.car_reversing_sound, R.raw.car_horn_sound}) {
            knowSound(raw);
        }
        results.clear();
        audio.carStartSound(promise("carStartSound"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        audio.carIdleSpeedSound();
        System.out.println("carIdleSpeedSound -> looping");
        audio.carAccelerateSound();
        System.out.println("carAccelerateSound -> looping");
        audio.carReversingSound();
        System.out.println("carReversingSound -> looping");
        audio.pauseSound();
        System.out.println("pauseSound -> paused");
        audio.carWhistleSound(promise("carWhistleSound"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("播放完成", "播放完成"), results);
    }

}
