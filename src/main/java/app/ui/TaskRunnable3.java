/*
 * Most kinds act on view or activity state and expect to run on the UI thread. Several kinds (1,
 * 6, 12, 14, 17 and 18) first compare value with a counter or field on the target and do nothing
 * on a mismatch. This turns a task queued for an older load, attempt or session into a no-op. Kind
 * 4 drives BLE playback and reports the outcome through the activity's handler. Kind 13 fetches a
 * feed page and hands the result to the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ble.BleGattClient;
import app.background.VersionInfoView;
import app.mall.AvatarUtils;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SwitchWebViewClient;
import app.network.ActivityHolder;
import app.ui.handlers.AudioEntryFragment;
import app.ui.handlers.AudioOtaErrorRunnable;
import app.ui.handlers.AudioOtaTask;
import app.ui.handlers.FeedAdapter;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.VideoFeedFragment;

import ble.BleManager;
import ble.program.RunPopupController;

import com.bumptech.glide.Glide;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import java.util.Locale;

/**
 * Runs one of several unrelated actions picked by kind. The type of target depends on kind, and
 * value is that action's single int argument. The work runs on whichever thread the task is posted
 * to or run on.
 * The library code that the minified build merged here (CameraX, media3, material, the camera SDK) runs from the library itself.
 */
public final class TaskRunnable3 implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Note the argument order: value, then kind, then target.
     */
    public TaskRunnable3(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Always produces kind 12. The source argument is not stored.
     */
    public TaskRunnable3(MiniProgramActivity activity, int value, String source) {
        this.kind = 12;
        this.target = activity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    BatteryIconView icon = ((BatteryView) this.target).icon;
                    // Clamps again to 0..10, so the icon never receives an out-of-range level from
                    // this path.
                    icon.level = Math.max(0, Math.min(10, this.value));
                    icon.invalidate();
                    return;
                }
            case 1:
                {
                    AudioSceneView scene = (AudioSceneView) this.target;
                    int token = scene.progressPercent;
                    // Acts only while value still equals the scene's current load generation (progressPercent). A task
                    // posted for an older token does nothing.
                    if (this.value == token) {
                        scene.delayDone = true;
                        if (scene.pendingItem != null) {
                            scene.playPendingItem();
                        } else if (scene.active) {
                            scene.resumePlayback();
                        }
                    }
                    return;
                }
            case 2:
                {
                    WifiTransCallback callback = (WifiTransCallback) this.target;
                    int seconds = this.value;
                    if (callback.view.active) {
                        View timeView = callback.view.timerText;
                        if (timeView != null) {
                            // Makes the timer visible only when it is not already visible.
                            if (timeView.getVisibility() != 0) {
                                callback.view.timerText.setVisibility(0);
                            }
                            // Hours are dropped from the display. For example, 3725 s gives 3725 %
                            // 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as "02:05".
                            int minutes = seconds % 3600 / 60;
                            int remainder = seconds % 60;
                            TextView textView = callback.view.timerText;
                            Locale locale = Locale.getDefault();
                            textView.setText(String.format(locale, "%02d:%02d", minutes, remainder));
                        }
                    }
                    return;
                }
            case 3:
                {
                    Activity activity = ((AudioEntryFragment) this.target).getActivity();
                    // Skips navigation when the fragment has no MainActivity or that activity is
                    // finishing or destroyed.
                    if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                        ((MainActivity) activity).selectNavItem(this.value);
                    }
                    return;
                }
            case 4:
                {
                    int partition = this.value;
                    AudioOtaActivity activity = (AudioOtaActivity) this.target;
                    Handler handler = activity.mainHandler;
                    try {
                        // The order matters: restore the IDs, set the filter to the device,
                        // connect if needed, then play track value from firmwareData. Success
                        // and failure are both reported back through mainHandler.
                        activity.restoreBleIds();
                        BleGattClient client = activity.gattClient;
                        // This chained assignment sets the client's serviceFilter and the local
                        // deviceId to the same value.
                        String deviceId = client.serviceFilter = activity.deviceId;
                        if (!client.connected) {
                            client.connectAsync(deviceId, false);
                        }
                        activity.otaManager.playTrack(partition, activity.firmwareData);
                        handler.post(new AudioOtaTask(activity, 2));
                    } catch (Exception e) {
                        handler.post(new AudioOtaErrorRunnable(activity, e, 1));
                    }
                    return;
                }
            case 5:
                {
                    AudioOtaActivity activity = (AudioOtaActivity) ((ActivityHolder) this.target).activity;
                    // Progress is applied only while OTA is running, so updates that arrive late
                    // are dropped.
                    if (activity.otaRunning) {
                        activity.updateProgress(this.value);
                    }
                    return;
                }
            case 6:
                {
                    AudioWebActivity activity = (AudioWebActivity) ((SwitchWebViewClient) this.target).owner;
                    int attempt = activity.loadAttempt;
                    // Retries only if the attempt is still the current one and the user has not
                    // cancelled, the load has not failed and no retry is already pending.
                    if (this.value == attempt && !activity.userCancelled && !activity.loadFailed && !activity.pendingRetry) {
                        activity.startLoadingRetry();
                    }
                    return;
                }
            case 7:
                {
                    BluetoothProgrammableActivity activity = (BluetoothProgrammableActivity) this.target;
                    ViewGroup container = activity.getStepContainer();
                    // Picks child value + 1, limited to the range 1..childCount - 1. With 5
                    // children, value 7 selects child 4 and value -5 selects child 1. With a
                    // single child, index 1 is out of range and getChildAt returns null.
                    View step = container.getChildAt(Math.max(1, Math.min(this.value + 1, container.getChildCount() - 1)));
                    if (step != null) {
                        if (activity.verticalTimeline) {
                            // Scrolls so that the step sits 40 dp from the start edge, with the
                            // offset never going below 0. In the vertical layout the offset is
                            // applied on the y axis for either container type.
                            int scrollY = Math.max(0, step.getTop() - activity.dp(40));
                            FrameLayout scroll = activity.timelineScroll;
                            if (scroll instanceof HorizontalScrollView) {
                                ((HorizontalScrollView) scroll).smoothScrollTo(0, scrollY);
                            } else if (scroll instanceof ScrollView) {
                                ((ScrollView) scroll).smoothScrollTo(0, scrollY);
                            }
                        } else {
                            // In the horizontal layout the same offset rule is applied to the
                            // step's left edge on the x axis.
                            int scrollX = Math.max(0, step.getLeft() - activity.dp(40));
                            FrameLayout scroll = activity.timelineScroll;
                            if (scroll instanceof HorizontalScrollView) {
                                ((HorizontalScrollView) scroll).smoothScrollTo(scrollX, 0);
                            } else if (scroll instanceof ScrollView) {
                                ((ScrollView) scroll).smoothScrollTo(scrollX, 0);
                            }
                        }
                    }
                    return;
                }
            case 8:
                {
                    ImageView imageView = (ImageView) this.target;
                    int corner = this.value;
                    // The corner style is applied before the default avatar is loaded, using
                    // rounded options that match the same corner value.
                    AvatarUtils.applyCornerStyle(imageView, corner);
                    Glide.with(imageView.getContext()).load(AvatarUtils.DEFAULT_AVATAR).apply(AvatarUtils.roundedOptions(corner)).into(imageView);
                    return;
                }
            case 9:
                ((MiniProgramHomeFragment) this.target).scrollItemIntoView(this.value, 0);
                return;
            case 10:
                {
                    // The int value becomes a float progress unchanged.
                    float progress = this.value;
                    ((CircularProgressView) this.target).setProgress(progress);
                    return;
                }
            case 11:
                ((MainActivity) this.target).selectNavItem(this.value);
                return;
            case 12:
                {
                    MiniProgramActivity activity = (MiniProgramActivity) this.target;
                    int session = activity.sessionCounter;
                    // Resets only when the session is still the current one and the connection is
                    // still in its connecting window, or BLE is unavailable or not connected.
                    if (this.value == session && (activity.isConnectingWindow() || BleManager.getInstance(activity) == null || !BleManager.getInstance(activity).isConnected())) {
                        activity.resetConnection();
                    }
                    return;
                }
            case 13:
                {
                    NativeVideoFeedActivity activity = (NativeVideoFeedActivity) this.target;
                    String userId = activity.resolveUserId();
                    int page = this.value;
                    // Requests page value with 10 items on the thread this task runs on. The
                    // result and page number then go to the UI thread as a kind 9 BackgroundTask.
                    JsonResult result = MallApi.fetchVideoFeed(page, 10, userId, null, null);
                    activity.runOnUiThread(new BackgroundTask(activity, result, page, 9));
                    return;
                }
            case 14:
                {
                    VideoFeedFragment fragment = (VideoFeedFragment) this.target;
                    FeedAdapter adapter = fragment.feedAdapter;
                    if (adapter != null) {
                        int token = fragment.loadSeq;
                        // Selects and marks the first item only if no newer load has started since
                        // this task was posted.
                        if (this.value == token) {
                            adapter.onPageSelected(0);
                            fragment.markViewed(0);
                        }
                    }
                    return;
                }
            case 15:
                {
                    MallProfileFragment fragment = (MallProfileFragment) this.target;
                    if (fragment.isAdded() && !fragment.isHeaderCollapsed && fragment.stickyBarView != null) {
                        View scrollView = fragment.scrollView;
                        // Uses the live scroll position when the scroll view exists, and falls
                        // back to the posted value otherwise.
                        fragment.updateStickyClip(scrollView != null ? scrollView.getScrollY() : this.value);
                    }
                    return;
                }
            case 16:
                {
                    ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) this.target;
                    FeedAdapter adapter = activity.adapter;
                    int position = this.value;
                    if (adapter != null) {
                        // The adapter is optional, but the view is recorded either way.
                        adapter.onPageSelected(position);
                    }
                    activity.recordVideoView(position);
                    return;
                }
            case 17:
                {
                    RunPopupController controller = (RunPopupController) this.target;
                    int gravity = controller.gravity;
                    // Runs the dismiss action only while the controller's gravity still equals the
                    // value captured when the task was made.
                    if (this.value == gravity) {
                        ((TaskRunnable) controller.dismissListener).run();
                    }
                    return;
                }
            case 18:
                {
                    // Same check as kind 17, but the controller is reached through a
                    // TaskRunnable (kind 12).
                    RunPopupController controller = (RunPopupController) ((TaskRunnable) this.target).target;
                    int gravity = controller.gravity;
                    if (this.value == gravity) {
                        ((TaskRunnable) controller.dismissListener).run();
                    }
                    return;
                }
            case 19:
                {
                    CircularProgressView progressView = ((VersionInfoView) this.target).progressView;
                    if (progressView != null) {
                        // The progress view may be absent, in which case the update is skipped.
                        progressView.setProgress(this.value);
                    }
                    return;
                }
        }
    }
}
