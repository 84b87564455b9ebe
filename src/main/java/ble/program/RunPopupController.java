/*
 * Runs a list of BLE program steps on a timer and also manages a popup window; which role an
 * instance serves depends on the constructor that built it, and the generic Object fields are cast
 * to that role's types. In the runner role a main-looper Handler posts stepRunnable. Each
 * runNextStep sends one step's hex command through BleManager when connected, then schedules the
 * next call after the step's duration. When the list runs out, or stop is called, the default
 * command is sent and finish resets RockerBarModel and the activity's run button. Commands are
 * looked up in the "combinedCommand.cmds" map of RockerBarModel.speedConfig.
 */
package ble.program;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.network.MultiTypeDelegate;
import app.runner.UiTaskRunnable;
import app.ui.TaskRunnable;
import app.ui.TaskRunnable3;
import ble.BleManager;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import app.util.InlineHelpers;
import popup.AnchoredPopup;
import popup.DialogPopup;
import popup.PopupAnchor;
import popup.PopupCallback;
import popup.PopupListener;
import popup.PopupView;
import popup.PopupWindow2;
import popup.ScreenSize;
import ble.BleLogger;
import ui.rockerbar.RockerBarModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class RunPopupController {
    public final Context context;
    public boolean running;
    /**
     * A main-looper Handler in the runner constructor and a PopupAnchor in the popup constructor.
     */
    public final Object handler;
    /**
     * Horizontal gravity in the popup role; it starts as START (8388611). cancelPending increments
     * it, and runNextStep passes the current value to each delayed popup task.
     */
    public int gravity;
    /**
     * Starts true in the runner constructor and false in the popup one. finish passes it to
     * setFullSpeedScale, and getPopup passes it to setFocusable.
     */
    public boolean focusable;
    public Object dismissListener;
    /**
     * The runner's next-step task, posted by runNextStep and removed by finish; in the popup role
     * it is the window's dismiss listener.
     */
    public final Object stepRunnable;
    public RunPopupController(BluetoothProgrammableActivity activity) {
        // The main looper makes every posted step run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.focusable = true;
        this.dismissListener = new TaskRunnable(12, this);
        this.stepRunnable = new UiTaskRunnable(29, this);
        this.context = activity.getApplicationContext();
    }

    public RunPopupController(int index, Context context, View view,
            PopupAnchor popupAnchor, boolean running) {
        this.gravity = 8388611;
        this.stepRunnable = new PopupListener(this);
        this.context = context;
        this.handler = popupAnchor;
        this.anchorView=view;
        this.running = running;
        this.stepIndex = index;
    }

    /**
     * Maps the move code to a state key and, when reverseHexPairs is set and the key has two
     * characters, swaps them: "12" becomes "21". A blank or missing entry is logged through
     * BleLogger and gives null. A missing "combinedCommand" or "cmds" object gives null without
     * logging. Returned commands are trimmed.
     */
    public static String findCommand(int code, JSONObject config) {
        try {
            JSONObject combined = config.optJSONObject("combinedCommand");
            if (combined != null) {
                JSONObject cmds = combined.optJSONObject("cmds");
                if (cmds != null) {
                    String key = RockerBarModel.stateKey(code);
                    if (RockerBarModel.reverseHexPairs && key.length() == 2) {
                        key = key.charAt(1) + "" + key.charAt(0);
                    }
                    String cmd = cmds.optString(key, null);
                    if (cmd != null && !cmd.trim().isEmpty()) {
                        return cmd.trim();
                    }
                    BleLogger.logMissingCommand(code);
                    return null;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Tries the command for code 1 first, then the "00" entry. Because optString defaults to "", a
     * missing "00" yields an empty string rather than null, so callers must check for emptiness. A
     * null config gives null.
     */
    public static String findDefaultCommand(JSONObject config) {
        if (config != null) {
            String cmd = findCommand(1, config);
            if (cmd != null && !cmd.isEmpty()) {
                return cmd;
            }
            try {
                JSONObject combined = config.optJSONObject("combinedCommand");
                if (combined != null) {
                    JSONObject cmds = combined.optJSONObject("cmds");
                    if (cmds != null) {
                        String extra = cmds.optString("00", "");
                        if (extra != null) {
                            return extra.trim();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public void stop() {
        // Calling stop when no run is active does nothing, so the default command is not sent
        // twice.
        if (!this.running) return;
        this.finish(true);
    }
    /**
     * Removes the pending next step and popup task, and sends the default command only if a run
     * was active and restore is true. It then clears the step list and index and resets
     * RockerBarModel to state 1 at speed 0, unsuppressed. If that reset throws, it still tries to
     * clear suppression. Finally, the activity reached through the anchor delegate's target is
     * told to show its run button as idle.
     */
    public void finish(boolean restore) {
        ((Handler) this.handler).removeCallbacks((UiTaskRunnable) this.stepRunnable);
        cancelPending();
        if (this.running && restore) restoreDevice();
        this.running = false;
        this.blocks = null;
        this.stepIndex = 0;
        try {
            RockerBarModel.applyStateSpeeds(1, 0);
            RockerBarModel.cancelStopTask();
            RockerBarModel.setSuppressed(false);
            RockerBarModel.setFullSpeedScale(this.focusable);
        } catch (Exception ignored) {
            try {
                RockerBarModel.setSuppressed(false);
            } catch (Exception ignored2) {
            }
        }
        MultiTypeDelegate anchor = (MultiTypeDelegate) this.anchorView;
        if (anchor != null) {
            try {
                BluetoothProgrammableActivity activity = (BluetoothProgrammableActivity) anchor.target;
                activity.updateRunButton(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the window once and reuses it until onPopupDismissed or cancelPending clears the
     * field. The choice compares the smaller screen dimension with a dimension resource, so
     * rotating the device does not change it. Anchor, listener, anchor view, callback, focus and
     * gravity are applied to both variants.
     */
    public PopupWindow2 getPopup() {
        if ((PopupWindow2)this.popup== null) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            ScreenSize.getSize(display, size);
            int smallerDim = Math.min(size.x, size.y);
            int threshold = this.context.getResources().getDimensionPixelSize(2131165206);
            PopupWindow2 w;
            // Large screens get the anchored popup, small ones the dialog variant
            if (smallerDim >= threshold) {
                w = new AnchoredPopup(this.context, (View) this.anchorView, this.stepIndex,
                        this.running);
            } else {
                w = new DialogPopup(this.stepIndex, this.context, (View) this.anchorView,
                        (PopupAnchor) this.handler, this.running);
            }
            w.setAnchor((PopupAnchor) this.handler);
            w.setDismissListener((PopupListener) this.stepRunnable);
            w.setAnchorView((View) this.anchorView);
            w.setCallback((PopupCallback) this.blocks);
            w.setFocusable(this.focusable);
            w.setGravity(gravity);
            this.popup = w;
        }
        return (PopupWindow2)this.popup;
    }
    /**
     * Offsets are applied only when applyOffsets is set; otherwise the window keeps whatever
     * offsets it already had.
     */
    public void show(int x, int y, boolean applyOffsets, boolean titleVisible) {
        PopupWindow2 window = getPopup();
        window.setTitleVisible(titleVisible);
        if (applyOffsets) {
            int dropGravity = this.gravity;
            View view = (View) this.anchorView;
            // Right-aligned gravity: shift the popup by the anchor width
            if ((Gravity.getAbsoluteGravity(dropGravity, view.getLayoutDirection()) & 7) == 5)
                x -= ((View) this.anchorView).getWidth();
            window.setHorizontalOffset(x);
            window.setVerticalOffset(y);
            // Half of 48dp, so the touch rectangle is a 48dp square centered on the offset point.
            // At density 2 halfSize is 48 px and the rectangle spans x-48..x+48.
            int halfSize = (int) (this.context.getResources().getDisplayMetrics().density * 48.0f / 2.0f);
            window.touchBounds = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        }
        window.show();
    }
    public void onPopupDismissed() {
        // Clearing the field makes the next getPopup build a fresh window.
        this.popup = null;
        PopupListener listener = (PopupListener) this.dismissListener;
        if (listener != null)
            listener.onDismiss();
    }
    public boolean isShowing() {
        PopupView item = (PopupWindow2)this.popup;
        return item != null && item.isShowing();
    }
    /**
     * The step list in the runner role, or the window callback in the popup role.
     */
    public Object blocks;
    /**
     * The built window in the popup role. During a run it holds the current step's command string,
     * and a non-null value triggers the delayed popup task.
     */
    public Object popup;
    /**
     * Index of the next step to run; finish resets it to 0.
     */
    public int stepIndex;
    public Object anchorView;
    /**
     * Increments the counter passed to delayed popup tasks, removes any queued popup task and
     * clears popup. Every step and every restore calls it first.
     */
    public void cancelPending() {
        this.gravity++;
        ((Handler) this.handler).removeCallbacks((TaskRunnable) this.dismissListener);
        this.popup = null;
    }
    /**
     * Does nothing unless running is set and blocks holds a list. Pending callbacks of this runner
     * are removed first, so only one next step is ever queued. Past the last step it sends the
     * default command and calls finish(false), which skips a second restore. stepIndex is advanced
     * before the command is sent, so a failing step still lets the run move on.
     */
    public void runNextStep() {
        if (this.running && (ArrayList<BleProgramStep>)this.blocks != null) {
            cancelPending();
            Handler mainHandler = (Handler) this.handler;
            Runnable nextStep = (Runnable) this.stepRunnable;
            mainHandler.removeCallbacks(nextStep);
            if (this.stepIndex >= ((ArrayList<BleProgramStep>) this.blocks).size()) {
                restoreDevice();
                finish(false);
                return;
            }
            BleProgramStep step = ((ArrayList<BleProgramStep>) this.blocks).get(this.stepIndex);
            this.stepIndex++;
            try {
                JSONObject config = RockerBarModel.speedConfig;
                // Without a speed configuration the step only waits for its duration
                if (config != null) {
                    RockerBarModel.setFullSpeedScale(step.speed == 1);
                    RockerBarModel.reset();
                    String command;
                    // STOP applies state 1 at speed 0, sends the default command and schedules no
                    // popup.
                    if (step.action == BleMoveAction.STOP) {
                        RockerBarModel.applyStateSpeeds(1, 0);
                        RockerBarModel.cancelStopTask();
                        command = findDefaultCommand(config);
                        this.popup = null;
                    } else {
                        // Other moves apply the step's code at speed 100 before the command is
                        // built, since buildStepCommand reads the effective speed from
                        // RockerBarModel.
                        RockerBarModel.applyStateSpeeds(step.action.code, 100);
                        RockerBarModel.cancelStopTask();
                        command = buildStepCommand(step, config);
                        this.popup = (command != null && !command.isEmpty()) ? command : null;
                    }
                    if (command != null && !command.isEmpty()) {
                        BleManager mgr = BleManager.getInstance(this.context);
                        // When the device is not connected nothing is sent, but the step still
                        // waits its full duration.
                        if (mgr != null && mgr.isConnected()) {
                            mgr.sendHex(command, true, true);
                            Objects.toString(step.action);
                            int code = step.action.code;
                        }
                        if ((String)this.popup != null) {
                            // The popup task is posted 180 ms after the command, and any earlier
                            // queued popup task is removed first.
                            Object showPopupTask = new TaskRunnable3(this.gravity, 17, this);
                            mainHandler.removeCallbacks((Runnable) this.dismissListener);
                            mainHandler.postDelayed((Runnable) showPopupTask, 180L);
                        }
                    } else
                        Objects.toString(step.action);
                }
            } catch (Exception ignored) {
            }
            // Posted even after an exception, so the run continues. The delay is the clamped
            // duration in milliseconds with a 50 ms floor: 1.5 s gives 1500 ms and 0.01 s gives 50
            // ms.
            mainHandler.postDelayed(nextStep, Math.max(50L, Math.round(BleProgramStep.clampDuration(step.durationSec) * 1000.0f)));
        }
    }
    /**
     * Rewrites the speed only for codes 2, 3, 6, 7, 8 and 9 and commands of at least 8 characters.
     * Commands that RockerBarModel treats as speed commands are left unchanged. The rest must
     * start with "0C" (any case) and be at least 16 characters long, or the config must enable or
     * support stepless speed.
     */
    public static String buildStepCommand(BleProgramStep step, JSONObject config) {
        String raw = findCommand(step.action.code, config);
        if (raw == null || raw.isEmpty())
            return null;
        int code = step.action.code;
        String command = raw.trim();
        if (command.length() < 8)
            return command;
        if (code != 6 && code != 7 && code != 8 && code != 9 && code != 2 && code != 3)
            return command;
        boolean hasSpeedPrefix = command.length() >= 16 && command.regionMatches(true, 0, "0C", 0, 2);
        boolean isComplexCommand = RockerBarModel.isSpeedCommand(command);
        if (isComplexCommand || !(hasSpeedPrefix || RockerBarModel.isSteplessSpeedEnabled(config) || RockerBarModel.supportsStepless(config)))
            return command;
        String msgBody = command.substring(0, 6);
        int percent = RockerBarModel.effectiveSpeed(100);
        // The effective speed is held to 1..100 and written as two uppercase hex digits; 75
        // becomes "4B" and 0 becomes "01".
        int len = Math.max(1, Math.min(100, percent));
        int speedByte = (len) & 0xff;

        String speedHex =  String.format(Locale.US, "%02X", speedByte);
        // Replaces the speed byte after the first six characters
        return InlineHelpers.appendFrom(8, command, new StringBuilder().append(msgBody).append(speedHex));
    }
    /**
     * Cancels pending popup work, puts RockerBarModel back to state 1 at speed 0 and sends the
     * default command when the device is connected. Any failure is swallowed, so callers such as
     * finish always continue.
     */
    public void restoreDevice() {
        cancelPending();
        try {
            JSONObject config = RockerBarModel.speedConfig;
            RockerBarModel.applyStateSpeeds(1, 0);
            RockerBarModel.cancelStopTask();
            String defaultCmd = findDefaultCommand(config);
            if (defaultCmd != null && !defaultCmd.isEmpty()) {
                BleManager mgr = BleManager.getInstance(this.context);
                if (mgr != null && mgr.isConnected()) {
                    mgr.sendHex(defaultCmd, true, true);
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }
}
