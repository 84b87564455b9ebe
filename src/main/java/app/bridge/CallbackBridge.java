/*
 * Serves three unrelated callback roles through four untyped slots that each method casts to the
 * type its role needs. visit sorts a dependency graph held as a SimpleArrayMap in context.
 * onDevice filters BLE scan results for the fragment in host by the Pattern in target. onResult
 * and onStage update the activity's audio controller and report playback to the WebView in
 * context, with target as the scene name.
 */
package app.bridge;

import android.webkit.WebView;

import app.api.ApiClient;
import app.ble.WelcomeSession;
import app.mall.TaskRunner;
import app.ui.handlers.MiniProgramHomeFragment;
import app.webbridge.JsBridge;

import ble.DeviceInfo;

import com.raldevan.app.ui.MiniProgramActivity;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.ui.AudioSceneView;
import scene.SceneRunnable;

/** The library's own code that the minified build merged here (emoji2, Glide, CameraX, media3, appcompat, ViewPager2) runs from the library itself;
 * visit is coordinatorlayout's dependency sort, kept on androidx.collection. */
public final class CallbackBridge implements app.ble.ResultListener, ble.ScanListener {
    /**
     * Each method casts these slots to different types, so an instance only works for the role its
     * constructor arguments were chosen for; a mismatched slot fails with ClassCastException.
     */
    public Object target, context, callback, host;

    /**
     * Argument order differs from field order: the first argument becomes host, the second target,
     * the third context and the fourth callback.
     */
    public CallbackBridge(Object a2, Object b2, Object c2, Object d2) {
        this.host = a2;
        this.target = b2;
        this.context = c2;
        this.callback = d2;    }

    /**
     * Leaves every slot null, so visit fails until context holds a SimpleArrayMap.
     */
    public CallbackBridge() {}

    // Depth-first visit that appends nodes after their dependencies.
    public void visit(Object node, ArrayList result, HashSet visiting) {
        // A node already emitted ends the branch, so shared or duplicate dependencies are appended
        // once.
        if (result.contains(node)) {
            return;
        }
        // A node still on the current path means a back edge; for example, with A depending on B
        // and B on A, visiting A reaches A again and throws.
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        // A node with no entry yields null and is treated as having no dependencies.
        ArrayList edges = (ArrayList) ((SimpleArrayMap) this.context).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                visit(edges.get(i), result, visiting);
            }
        }
        // Leaving the path before appending puts each node after all its dependencies; for A→B→C
        // the result is [C, B, A].
        visiting.remove(node);
        result.add(node);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDevice(DeviceInfo device) {
        MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.host;
        // Devices reported after the fragment's scanning flag is cleared are ignored.
        if (!fragment.scanning) {
            return;
        }
        String str = device.name;
        // find() accepts a match anywhere in the name, not only a full-name match.
        if (((Pattern) this.target).matcher(str).find()) {
            // The match is handed to the UI thread, as the fragment must not be touched from the
            // scan callback's thread.
            fragment.requireActivity().runOnUiThread(new TaskRunner(this, (LinkedHashSet) this.context, str, (String) this.callback, 8));
        }
    }

    @Override
    public final void onResult(boolean success, String message, int trackIndex, String deviceId, String deviceName, boolean stoppedByUser) {
        MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.host;
        // The activity's task is cleared only if it is still this session, so a newer session that
        // replaced it is kept.
        if (miniProgramActivity.audioTrackTask == ((WelcomeSession[]) this.callback)[0]) {
            miniProgramActivity.audioTrackTask = null;
        }
        AudioSceneView controller = miniProgramActivity.getController();
        if (controller != null) {
            controller.cancelTimeout();
            // A scene queued while another played survives; only the finished scene is dropped.
            if (controller.pendingScene != null && controller.currentScene != null) {
                controller.currentScene = null;
            } else {
                controller.currentScene = null;
                controller.pendingScene = null;
            }
            controller.timeoutMs = 0L;
            controller.refreshUi();
            // Failures stopped by the user, or with no message, are not shown as errors.
            if (!success && message != null && !message.isEmpty() && !stoppedByUser) {
                controller.showError(message);
            }
        }
        WebView webView = (WebView) this.context;
        if (webView != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", success);
                jsonObject.put("trackIndex", trackIndex);
                jsonObject.put("stoppedByUser", stoppedByUser);
                String sceneName = (String) this.target;
                // An empty scene name leaves the key out of the event.
                if (!sceneName.isEmpty()) {
                    jsonObject.put("sceneName", sceneName);
                }
                if (message != null) {
                    jsonObject.put("message", message);
                }
                JsBridge.sendBleEvent(webView, success ? "play_track_done" : "play_track_error", jsonObject);
            } catch (Exception e) {
            }
        }
        // An explicit device wins: reconnect to it and skip the saved-device fallback.
        if (deviceId != null && !deviceId.isEmpty()) {
            ((MiniProgramActivity) this.host).connectDevice(deviceId, deviceName, false);
            ((MiniProgramActivity) this.host).scheduleRefresh();
            return;
        }
        MiniProgramActivity miniProgramActivity2 = (MiniProgramActivity) this.host;
        // Otherwise, only when a connection is flagged, reconnect to the saved id, using the saved
        // name if present or else the id.
        if (miniProgramActivity2.deviceConnecting) {
            String string = ApiClient.getPreferences(miniProgramActivity2).getString("welcomer_deviceId", null);
            JSONObject savedDevice = ApiClient.getSavedDeviceInfo((MiniProgramActivity) this.host);
            ((MiniProgramActivity) this.host).connectDevice(string, savedDevice != null ? savedDevice.optString("name", string) : string, false);
            ((MiniProgramActivity) this.host).scheduleRefresh();
        }
    }

    @Override
    public final void onStage(int trackIndex) {
        String str = (String) this.target;
        int mode = MiniProgramActivity.DEFAULT_MODE;
        AudioSceneView controller = ((MiniProgramActivity) this.host).getController();
        if (controller != null) {
            // Any running player or job is stopped before the new stage begins.
            if (controller.alertPlayer != null || controller.player != null || controller.pendingTask != null) {
                controller.stopJobs();
            }
            // A queued scene becomes the current one.
            Integer num = controller.pendingScene;
            if (num != null) {
                controller.currentScene = num;
                controller.pendingScene = null;
            }
            // The timeout is read before cancelTimeout. A value of 0 or less falls back to 5000
            // ms, so 0 posts the timeout after 5000 ms and 12000 after 12000 ms.
            long j = controller.timeoutMs;
            controller.cancelTimeout();
            if (j <= 0) {
                j = 5000;
            }
            // The new timeout is stored on the controller and then posted on its main handler.
            SceneRunnable timeoutTask = new SceneRunnable(controller, 0);
            controller.timeoutTask = timeoutTask;
            controller.mainHandler.postDelayed(timeoutTask, j);
            controller.refreshUi();
        }
        WebView webView = (WebView) this.context;
        if (webView != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                jsonObject.put("trackIndex", trackIndex);
                if (!str.isEmpty()) {
                    jsonObject.put("sceneName", str);
                }
                // The started event always reports success as true.
                JsBridge.sendBleEvent(webView, "play_track_started", jsonObject);
            } catch (Exception e) {
            }
        }
    }
}
