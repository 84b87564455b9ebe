/*
 * Runs one of several small maintenance jobs, picked by taskId: telling registered listeners to
 * refresh, caching the features config, clearing draft holders, posting work to the quick-action
 * camera view, turning a recorded BLE countdown into program steps, and sending rocker-bar BLE
 * commands. Every job works on static state held by other classes, not on this object. The default
 * branch is a repeating hold step. While RockerBarModel.stopScheduled stays set, it sends the
 * current command and re-posts RockerBarModel.holdTask 180 ms later.
 */
package app.mall;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import app.account.DialogUtil;
import app.ui.ConfirmClickListener;
import app.ui.ViewTaskRunnable;
import app.ui.VisibilityBroadcaster;
import app.ui.WifiCameraView;
import app.ui.handlers.TaggedValue;
import app.ui.handlers.VideoFeedFragment;
import ble.BleManager;
import ble.program.ActionSample;
import ble.program.BleCountdownOverlay;
import ble.program.BleMoveAction;
import ble.program.BleProgramStep;
import ui.rockerbar.RockerBarModel;
import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public final class MaintenanceTask implements Runnable {
    /**
     * Selects the branch in run. Code 7 does nothing, and any value without its own case runs the
     * hold step.
     */
    public final int taskId;

    public MaintenanceTask(int i) {
        this.taskId = i;
    }

    private final void doNothing() {
    }

    @Override
    public final void run() {
        // Speed level of the last step started in case 6; it starts at 0.
        int lastSpeed = 0;
        switch (this.taskId) {
            case 0:
                // Each listener's exception is swallowed so one failing listener does not stop the
                // rest from refreshing. Tag 0 marks a feed fragment, and any other tag a profile
                // video detail activity.
                Iterator<TaggedValue> it = AppExecutors.listeners.iterator();
                while (it.hasNext()) {
                    TaggedValue next = it.next();
                    try {
                        switch (next.tag) {
                            case 0:
                                ((VideoFeedFragment) next.value).refreshAuthors();
                                break;
                            default:
                                ((ProfileVideoDetailActivity) next.value).refreshVideoInfo();
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            case 1:
                try {
                    JSONObject jSONObject = MallApi.fetchFeatures();
                    // A null fetch keeps the previous cached config and timestamp.
                    if (jSONObject != null) {
                        MallApi.cachedConfig = jSONObject;
                        MallApi.cacheTimestamp = System.currentTimeMillis();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                FeedDraftUploader.currentDraft = null;
                return;
            case 3:
                FeedDraftHolder.currentDraft = null;
                return;
            case 4:
                // The view comes from a reference that may be empty. If it is present, the
                // ViewTaskRunnable job is posted through View.post, so it runs on the UI thread.
                WifiCameraView videoView = (WifiCameraView) VisibilityBroadcaster.quickActionView.get();
                if (videoView != null) {
                    videoView.post(new ViewTaskRunnable(videoView, 0));
                    return;
                }
                return;
            case 5:
                WifiCameraView videoView2 = (WifiCameraView) VisibilityBroadcaster.quickActionView.get();
                if (videoView2 != null) {
                    videoView2.post(new ViewTaskRunnable(videoView2, 2));
                    return;
                }
                return;
            case 6:
                // The recording is converted only while the overlay is in state 3. The current
                // time is recorded as a final sample before the callbacks are cancelled and the
                // overlay removed.
                if (BleCountdownOverlay.state == 3) {
                    BleCountdownOverlay.recordSample(SystemClock.elapsedRealtime());
                    BleCountdownOverlay.cancelCallbacks();
                    BleCountdownOverlay.removeOverlay();
                    ArrayList<BleProgramStep> arrayList = new ArrayList<>();
                    float f2 = 0.0f;
                    BleMoveAction bleMoveAction = null;
                    Iterator<ActionSample> it2 = BleCountdownOverlay.samples.iterator();
                    while (it2.hasNext()) {
                        ActionSample next2 = it2.next();
                        // Sample duration in seconds; for example, 1300 ms gives 1.3.
                        float f3 = ((float) next2.durationMs) / 1000.0f;
                        BleMoveAction bleMoveAction2 = next2.action;
                        // very short stop samples are skipped
                        if (bleMoveAction2 == BleMoveAction.STOP && f3 < 0.15f) {
                            continue;
                        }
                        // Rounds to the nearest half second and clamps to 0.5..60. For example,
                        // 1.3 s gives round(2.6) = 3 half-steps, so 1.5 s, while 0.1 s rounds to 0
                        // and then clamps to 0.5.
                        float min = Math.max(0.5f, Math.min(60.0f, ((float) Math.round(f3 / 0.5f)) * 0.5f));
                        int i2 = next2.speedLevel;
                        // The previous action starts as null, so the first kept sample starts a
                        // new step. The speed compared is the raw speed level, even though
                        // non-directional steps store speed 1.
                        if (bleMoveAction == bleMoveAction2 && lastSpeed == i2) {
                            // same action and count as the previous step: extend its duration
                            f2 = Math.max(0.5f, Math.min(60.0f, ((float) Math.round((f2 + min) / 0.5f)) * 0.5f));
                            if (!arrayList.isEmpty()) {
                                BleProgramStep last = (BleProgramStep) app.util.InlineHelpers.fromEnd(1, arrayList);
                                // The last step is replaced by a new step that keeps its id,
                                // action and speed but carries the merged duration.
                                arrayList.set(arrayList.size() - 1, new BleProgramStep(last.id, last.action, last.speed, f2));
                            }
                            continue;
                        }
                        // Directional actions keep the sample's speed level, and others are stored
                        // with speed 1. Each new step gets a random UUID as its id.
                        arrayList.add(new BleProgramStep(UUID.randomUUID().toString(), bleMoveAction2, bleMoveAction2.isDirectional() ? i2 : 1, min));
                        lastSpeed = i2;
                        f2 = min;
                        bleMoveAction = bleMoveAction2;
                    }
                    // State returns to 1 even when the activity is gone and no dialog is shown.
                    BleCountdownOverlay.state = 1;
                    Reference reference = BleCountdownOverlay.activityRef;
                    Activity activity2 = reference != null ? (Activity) reference.get() : null;
                    if (activity2 != null && !activity2.isFinishing()) {
                        // An empty step list shows a notice. Otherwise the dialog reports the step
                        // count, and Save passes the list to ConfirmClickListener with code 6.
                        if (arrayList.isEmpty()) {
                            DialogUtil.showConfirmDialog(activity2, activity2.getString(2131886405), activity2.getString(R.string.ble_countdown_empty_message), activity2.getString(R.string.ble_countdown_ok), activity2.getString(R.string.lab_cancel), false, false, null, new NavigationClickListener(activity2, 2));
                            return;
                        } else {
                            DialogUtil.showConfirmDialog(activity2, activity2.getString(2131886405), activity2.getString(R.string.ble_countdown_ready_message, Integer.valueOf(arrayList.size())), activity2.getString(R.string.lab_cancel), activity2.getString(R.string.lab_save), false, false, new NavigationClickListener(activity2, 3), new ConfirmClickListener(activity2, 6, arrayList));
                            return;
                        }
                    }
                    return;
                }
                return;
            case 7:
                return;
            case 8:
                // The boost deadline is cleared first, even when the send is then skipped.
                RockerBarModel.boostUntil = 0L;
                if (RockerBarModel.suppressed) {
                    return;
                }
                try {
                    int combined2 = RockerBarModel.combinedState();
                    // Combined state 1 sends nothing.
                    if (combined2 == 1) {
                        return;
                    }
                    JSONObject cfg2 = RockerBarModel.speedConfig;
                    if (cfg2 == null) {
                        return;
                    }
                    String command2;
                    // During an active hold the three touch counts help pick the command;
                    // otherwise the command depends only on the combined state and config.
                    if (RockerBarModel.hasActiveHold()) {
                        command2 = RockerBarModel.pickCombinedCommandForPutter(combined2, RockerBarModel.touchCountPrimary, RockerBarModel.touchCountSecondary, RockerBarModel.touchCountTertiary, cfg2);
                    } else {
                        command2 = RockerBarModel.pickCombinedCommand(combined2, cfg2);
                    }
                    if (command2 != null && !command2.trim().isEmpty()) {
                        String cmd = command2.trim();
                        // lastCommand and lastState are reset before sending, so they stay reset
                        // if the context is missing or the device is not connected.
                        RockerBarModel.lastCommand = null;
                        RockerBarModel.lastState = -1;
                        Context ctx2 = RockerBarModel.appContext;
                        if (ctx2 == null) {
                            return;
                        }
                        BleManager manager2 = BleManager.getInstance(ctx2);
                        if (manager2 != null && manager2.isConnected()) {
                            // lastCommand is recorded only after sendHexFrame has been called on a
                            // connected device.
                            manager2.sendHexFrame(cmd);
                            if (cmd == null) {
                                return;
                            }
                            String trimmed2 = cmd.trim();
                            if (trimmed2.isEmpty()) {
                                return;
                            }
                            RockerBarModel.lastCommand = trimmed2;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            default:
                // Nothing happens unless a stop was scheduled. Every exit below except a
                // successful send clears stopScheduled.
                if (RockerBarModel.stopScheduled) {
                    if (RockerBarModel.suppressed) {
                        RockerBarModel.stopScheduled = false;
                        return;
                    }
                    try {
                        Context ctx = RockerBarModel.appContext;
                        if (ctx == null) {
                            RockerBarModel.stopScheduled = false;
                            return;
                        }
                        BleManager manager = BleManager.getInstance(ctx);
                        if (manager == null || !manager.isConnected()) {
                            RockerBarModel.stopScheduled = false;
                            return;
                        }
                        int combined = RockerBarModel.combinedState();
                        JSONObject cfg = RockerBarModel.speedConfig;
                        if (cfg == null) {
                            RockerBarModel.stopScheduled = false;
                            return;
                        }
                        String command;
                        // With an active hold, combined state 1 is still sent through the putter
                        // variant; only without a hold does state 1 clear the flag.
                        if (RockerBarModel.hasActiveHold()) {
                            command = RockerBarModel.pickCombinedCommandForPutter(combined, RockerBarModel.touchCountPrimary, RockerBarModel.touchCountSecondary, RockerBarModel.touchCountTertiary, cfg);
                        } else {
                            if (combined == 1) {
                                RockerBarModel.stopScheduled = false;
                                return;
                            }
                            command = RockerBarModel.pickCombinedCommand(combined, cfg);
                        }

                        if (command != null && !command.trim().isEmpty()) {
                            String cmd = command.trim();
                            manager.sendHex(cmd, true, true);
                            if (cmd != null) {
                                String trimmed = cmd.trim();
                                if (!trimmed.isEmpty()) {
                                    RockerBarModel.lastCommand = trimmed;
                                }
                            }
                            // Re-posts holdTask 180 ms later and leaves stopScheduled set, so the
                            // next run of this branch can send again.
                            RockerBarModel.handler.postDelayed(RockerBarModel.holdTask, 180L);
                            return;
                        }
                        RockerBarModel.stopScheduled = false;
                        return;
                    } catch (Exception e) {
                        // Any failure also clears stopScheduled.
                        RockerBarModel.stopScheduled = false;
                        return;
                    }
                }
                return;
        }
    }
}
