/*
 * Runs a ten-second recording session over the rocker bar. start captures the current direction
 * and speed, shows a countdown pill on the activity's decor view, registers a BleStateListener,
 * and posts a tick task and a timeout task to the main looper. While the session runs, each rocker
 * change reaches onActionChanged, which closes the previous step as an ActionSample and opens a
 * new one. All state is static, so only one session exists at a time, and both start and reset
 * cancel earlier callbacks before changing that state.
 */
package ble.program;

import app.mall.MaintenanceTask;
import app.task.ModeTask;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldevan.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ui.rockerbar.RockerBarModel;

/**
 * 10 秒倒计时 overlay：添加到 Activity DecorView 顶部。
 * 跟随当前方向的 code/speed 累积采样。
 */
public abstract class BleCountdownOverlay {

    /**
     * onActionChanged records only while state equals STATE_RUNNING; start sets it and reset
     * returns it to STATE_IDLE.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUNNING = 3;

    public static int state = STATE_IDLE;
    public static String label;
    public static int pending;
    public static WeakReference<Activity> activityRef;
    public static TextView countdownView;
    public static long deadlineMs;
    public static ModeTask tickTask;
    public static MaintenanceTask timeoutTask;
    public static BleStateListener stateListener;
    public static ArrayList history;
    public static int counter;

    /**
     * The step currently being timed: direction, speed level (1 when speedScale is at least 100,
     * otherwise 2), and its start on the elapsedRealtime clock.
     */
    public static BleMoveAction currentAction;
    public static int currentSpeedLevel;
    public static long stepStartMs;
    /**
     * Finished steps in the order they ended; start and reset empty the list.
     */
    public static final ArrayList<ActionSample> samples = new ArrayList<>();

    /**
     * Tick and timeout tasks are posted here, so they run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void start(Activity activity) {
        state = STATE_RUNNING;
        activityRef = new WeakReference<>(activity);
        samples.clear();

        // elapsedRealtime is monotonic, so wall-clock changes cannot stretch or shorten the ten
        // seconds.
        long now = SystemClock.elapsedRealtime();
        deadlineMs = now + 10_000L;

        // The first step begins at the rocker's present position instead of waiting for a change;
        // for example, speedScale 80 gives level 2.
        int code = RockerBarModel.combinedState();
        int speed = RockerBarModel.speedScale >= 100 ? 1 : 2;
        currentAction = BleMoveAction.fromCode(code);
        currentSpeedLevel = speed;
        stepStartMs = now;

        // Drops a pill left over from an earlier start so only one is ever attached.
        removeOverlay();

        ViewGroup root = null;
        if (activity.getWindow() != null) {
            root = (ViewGroup) activity.getWindow().getDecorView();
        }
        if (root != null) {
            TextView tv = new TextView(activity);
            tv.setTextColor(0xFFFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(Gravity.CENTER);
            int pad = dp(activity, 18);
            int padV = dp(activity, 10);
            tv.setPadding(pad, padV, pad, padV);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(activity, 18));
            bg.setColor(0xE6FF8C3A);
            tv.setBackground(bg);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = dp(activity, 48);
            root.addView(tv, lp);
            countdownView = tv;
            updateCountdownText();
        }

        // Clears the listener and tasks of any earlier session first, so a repeated start does not
        // register twice or leave an old timeout pending.
        cancelCallbacks();
        stateListener = new BleStateListener();
        RockerBarModel.stateListeners.addIfAbsent(stateListener);

        tickTask = new ModeTask(1);
        mainHandler.post(tickTask);

        timeoutTask = new MaintenanceTask(6);
        // Its delay matches the ten seconds added to deadlineMs, so the timeout falls when the
        // displayed count reaches zero.
        mainHandler.postDelayed(timeoutTask, 10_000L);
    }

    /**
     * Discards the samples and the open step without recording it; a currentSpeedLevel of 0 also
     * makes recordSample ignore calls until a new step begins.
     */
    public static void reset() {
        cancelCallbacks();
        samples.clear();
        removeOverlay();
        currentAction = null;
        currentSpeedLevel = 0;
        state = STATE_IDLE;
    }

    /**
     * Converts dp to pixels with rounding; for example, 18 at density 2.75 is 49.5, which rounds
     * to 50.
     */
    public static int dp(Activity a, int v) {
        return Math.round(v * a.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns at once when no pill is held, and detaches the view only if it still has a parent.
     */
    public static void removeOverlay() {
        if (countdownView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) countdownView.getParent();
        if (parent != null) {
            parent.removeView(countdownView);
        }
        countdownView = null;
    }

    public static void onActionChanged() {
        if (state != STATE_RUNNING) {
            return;
        }
        int code = RockerBarModel.combinedState();
        int speed = RockerBarModel.speedScale >= 100 ? 1 : 2;
        BleMoveAction desired = BleMoveAction.fromCode(code);
        // After reset there is no open step, so the first change just opens one without recording
        // anything.
        if (currentAction == null) {
            currentAction = desired;
            currentSpeedLevel = speed;
            stepStartMs = SystemClock.elapsedRealtime();
            return;
        }
        // A change in direction or speed alone is enough to end the step; a notification with
        // neither changed is ignored.
        if (desired != currentAction || speed != currentSpeedLevel) {
            long now = SystemClock.elapsedRealtime();
            recordSample(now);
            currentAction = desired;
            currentSpeedLevel = speed;
            stepStartMs = SystemClock.elapsedRealtime();
        }
    }

    public static void recordSample(long nowMs) {
        if (currentAction == null || currentSpeedLevel == 0) {
            return;
        }
        // Math.max clamps a negative difference to 0, and steps shorter than 50 ms are dropped; a
        // step from 1000 to 1030 lasts 30 ms and is discarded.
        long duration = Math.max(0L, nowMs - stepStartMs);
        if (duration < 50L) {
            return;
        }
        samples.add(new ActionSample(currentAction, currentSpeedLevel, duration));
    }

    /**
     * Each callback is removed and nulled, so calling this twice does nothing the second time.
     */
    public static void cancelCallbacks() {
        if (stateListener != null) {
            RockerBarModel.stateListeners.remove(stateListener);
            stateListener = null;
        }
        if (tickTask != null) {
            mainHandler.removeCallbacks(tickTask);
            tickTask = null;
        }
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public static void updateCountdownText() {
        if (countdownView == null) {
            return;
        }
        long remain = Math.max(0L, deadlineMs - SystemClock.elapsedRealtime());
        // Rounds up, so 9,001 ms remaining shows 10 and only exactly 0 ms shows 0.
        int secs = (int) Math.ceil(remain / 1000.0);
        countdownView.setText(countdownView.getContext().getString(R.string.ble_countdown, secs));
    }
}
