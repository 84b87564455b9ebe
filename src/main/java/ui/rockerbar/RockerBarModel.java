/*
 * Keeps the global state of a two-axis rocker bar in static fields: one vertical and one
 * horizontal model, each an immutable record of axis, direction and clamped speed that is replaced
 * on every update. setVerticalState and setHorizontalState build a new model, merge both axes with
 * combine into one state code, and pass that code to every RockerStateListener. The rest turns a
 * state into device command strings from a JSON config: a key from stateKey or putterKey is looked
 * up under combinedCommand.cmds, and applySpeedToCommand may write a speed byte into it.
 * Main-thread Handler posts run a short start boost and a delayed stop, while onStateChanged and
 * setLastCommand filter out repeats.
 */
package ui.rockerbar;

import app.mall.ActionRunnable2;

import app.mall.MaintenanceTask;

import app.ui.handlers.MiniProgramRef;

import ble.BleLogger;

import app.runner.StringUtils;

import app.core.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.util.InlineHelpers;

import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class RockerBarModel {
    /**
     * Runs boostTask and holdTask on the main thread; the cancel methods remove them from this
     * same handler, so every post must go through it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static RockerBarModel verticalModel;
    public static RockerBarModel horizontalModel;
    /**
     * Holds RockerStateListener entries, which notifyListeners casts; the copy-on-write list lets
     * iteration continue while entries are added or removed.
     */
    public static final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList();
    /**
     * Holds MiniProgramRef entries, which setSteplessSpeedEnabled notifies.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * State last accepted by onStateChanged; 1 is the code combine returns when nothing moves.
     */
    public static int lastState = 1;
    /**
     * Speed snapshot taken by updateSpeedSnapshot, against which onStateChanged compares current
     * speeds in stepless mode.
     */
    public static int lastVerticalSpeed = 0;
    public static int lastHorizontalSpeed = 0;
    /**
     * Last command accepted by setLastCommand, already trimmed.
     */
    public static String lastCommand;
    /**
     * Null means follow the config's variableSpeed section; a non-null value decides stepless
     * mode, but only while steplessSupported is true.
     */
    public static Boolean steplessOverride = null;
    public static volatile boolean steplessSupported = false;
    /**
     * 100 leaves speeds unscaled; any lower value makes applySpeedScale remap speeds into a
     * reduced range.
     */
    public static int speedScale = 100;
    /**
     * When true, the two digits of a state key are swapped before lookup in cmds.
     */
    public static boolean reverseHexPairs = false;
    /**
     * hasActiveHold treats any nonzero value in these three counters as a held touch.
     */
    public static volatile int touchCountPrimary;
    public static volatile int touchCountSecondary;
    public static volatile int touchCountTertiary;
    /**
     * While true, setVerticalState starts no boost and scheduleDelayedStop posts nothing.
     */
    public static volatile boolean suppressed;
    /**
     * Set when holdTask is posted and cleared by cancelStopTask, so at most one stop post is
     * pending.
     */
    public static volatile boolean stopScheduled;
    public static Context appContext;
    /**
     * Config read by onStateChanged and updateSpeedSnapshot to decide whether speed changes count.
     */
    public static JSONObject speedConfig;
    public static MaintenanceTask holdTask;
    public static MaintenanceTask boostTask;
    public static final CopyOnWriteArrayList extraListeners = new CopyOnWriteArrayList();
    public static String lastPickLog;
    /**
     * elapsedRealtime deadline for the start boost; 0 means no boost, because elapsedRealtime is
     * never negative.
     */
    public static volatile long boostUntil;

    /**
     * 1 is vertical and 2 is horizontal, as toString prints them.
     */
    public final int axis;
    /**
     * 1 is centre, 2 positive and 3 negative.
     */
    public final int direction;
    public final int speedPercent;
    public final String mName;

    public RockerBarModel(String name, int axis, int direction, int speedPercent) {
        this.mName = name;
        this.axis = axis;
        this.direction = direction;
        // Clamped into 0..100, so -5 is stored as 0 and 150 as 100.
        this.speedPercent = speedPercent < 0 ? 0 : speedPercent > 100 ? 100 : speedPercent;
    }

    /**
     * Returns false for a blank message or one equal to the last accepted command after trimming,
     * so the caller can skip a resend; a null message throws.
     */
    public static boolean setLastCommand(String message) {
        String trim = message.trim();
        if (trim.isEmpty() || trim.equals(lastCommand)) {
            return false;
        }
        lastCommand = trim;
        return true;
    }

    /**
     * These are the ordinals that applyStateSpeeds maps to a non-centre vertical state. Ordinals
     * 3 and 4 move only the horizontal axis.
     */
    public static boolean isMotionState(int state) {
        int ordinal = AppUtils.ordinal(state);
        return ordinal == 1 || ordinal == 2 || ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 8;
    }

    /**
     * Splits one state into per-axis state values and applies them. The vertical axis gets the
     * clamped speed, and a moving horizontal axis always gets 100. Vertical is set first, so the
     * horizontal call combines with the new vertical model; listeners are therefore notified
     * twice, once per axis.
     */
    public static void applyStateSpeeds(int state, int speed) {
        int verticalState;
        int horizontalState;
        int ordinal = AppUtils.ordinal(state);
        if (ordinal == 1) {
            verticalState = 2;
            horizontalState = 1;
        } else if (ordinal == 2) {
            verticalState = 3;
            horizontalState = 1;
        } else if (ordinal == 3) {
            verticalState = 1;
            horizontalState = 4;
        } else if (ordinal == 4) {
            verticalState = 1;
            horizontalState = 5;
        } else if (ordinal == 5) {
            verticalState = 2;
            horizontalState = 4;
        } else if (ordinal == 6) {
            verticalState = 2;
            horizontalState = 5;
        } else if (ordinal == 7) {
            verticalState = 3;
            horizontalState = 4;
        } else if (ordinal == 8) {
            verticalState = 3;
            horizontalState = 5;
        } else {
            horizontalState = 1;
            verticalState = 1;
        }
        // A centre vertical state forces speed 0; otherwise 150 becomes 100 and -20 becomes 0.
        int max = verticalState == 1 ? 0 : Math.max(0, Math.min(100, speed));
        int horizontalSpeed = horizontalState == 1 ? 0 : 100;
        setVerticalState(verticalState, max, "BleProgram");
        setHorizontalState(horizontalState, horizontalSpeed, "BleProgram");
    }

    public static void cancelStopTask() {
        // Cleared before the callback is removed, so the next scheduleDelayedStop can post again.
        stopScheduled = false;
        MaintenanceTask maintenanceTask = holdTask;
        if (maintenanceTask != null) {
            handler.removeCallbacks(maintenanceTask);
        }
    }

    public static void cancelBoost() {
        // Zero ends the boost at once, and effectiveSpeed falls back to the scaled speed.
        boostUntil = 0;
        MaintenanceTask maintenanceTask = boostTask;
        if (maintenanceTask != null) {
            handler.removeCallbacks(maintenanceTask);
        }
    }

    // Two-digit key of a combined state, used to look up commands in "cmds".
    public static String stateKey(int state) {
        // The tens digit encodes vertical direction and the units digit horizontal direction, so
        // 10 and 20 are pure vertical, 01 and 02 pure horizontal, and 11 to 22 diagonals.
        int code;
        switch (AppUtils.ordinal(state)) {
            case 1:
                code = 10;
                break;
            case 2:
                code = 20;
                break;
            case 3:
                code = 1;
                break;
            case 4:
                code = 2;
                break;
            case 5:
                code = 11;
                break;
            case 6:
                code = 12;
                break;
            case 7:
                code = 21;
                break;
            case 8:
                code = 22;
                break;
            default:
                code = 0;
                break;
        }
        // Codes below 10 are zero-padded, so 1 becomes "01" and 0 becomes "00", and every key has
        // two characters.
        if (code < 10) {
            return String.format(Locale.US, "%02d", Integer.valueOf(code));
        }
        return String.valueOf(code);
    }

    // State key followed by three single digits; values outside 0..9 become '0'.
    public static String putterKey(int state, int first, int second, int third) {
        // Any digit outside 0..9 is written as '0', so an input of 12 or -1 gives the same key as
        // 0.
        String key = stateKey(state);
        // With reverseHexPairs the two key digits are reversed before the three digits are appended.
        // For example, key "21" with digits 3, 0, 5 gives "12305".
        return StringUtils.newBuilder(reverseHexPairs && key.length() == 2 ? "" + key.charAt(1) + key.charAt(0) : key)
                .append(first >= 0 && first <= 9 ? (char) (first + 48) : '0')
                .append(second >= 0 && second <= 9 ? (char) (second + 48) : '0')
                .append(third >= 0 && third <= 9 ? (char) (third + 48) : '0').toString();
    }

    // Writes the current speed as a hex byte at positions 6-7 of a motion command.
    public static String applySpeedToCommand(int state, String command, JSONObject config) {
        // Only motion states can carry a speed byte; any other state gets the command unchanged.
        if (!isMotionState(state)) {
            return command;
        }
        // Commands shorter than eight characters, or ones isSpeedCommand recognises, are returned
        // as they are.
        if (command.length() >= 8 && !isSpeedCommand(command)) {
            String trim = command.trim();
            boolean hasVariableSpeed;
            // A variableSpeed section counts only for commands starting with 0C0004, matched
            // without regard to case.
            if (trim.length() >= 6 && trim.regionMatches(true, 0, "0C0004", 0, 6) && config != null) {
                try {
                    hasVariableSpeed = config.optJSONObject("variableSpeed") != null;
                } catch (Exception unused) {
                    hasVariableSpeed = false;
                }
            } else {
                hasVariableSpeed = false;
            }
            boolean steplessEnabled = isSteplessSpeedEnabled(config);
            boolean stepless = supportsStepless(config);
            // In stepless mode the speed comes from the vertical model, and a missing model or
            // zero speed leaves the command unchanged; the other two triggers always use 100.
            if (steplessEnabled || stepless || hasVariableSpeed) {
                int speed;
                if (steplessEnabled) {
                    RockerBarModel vertical = verticalModel;
                    if (vertical == null) {
                        return command;
                    }
                    speed = vertical.speedPercent;
                    if (speed <= 0) {
                        return command;
                    }
                } else {
                    speed = 100;
                }
                // effectiveSpeed applies the boost and the scale first. For example, speed 50 with
                // scale 100 and no boost gives "32", and 100 gives "64".
                String speedHex = String.format(Locale.US, "%02X", Integer.valueOf(effectiveSpeed(speed) & 255));
                // The first six characters are kept, the two hex digits follow, and
                // InlineHelpers.appendFrom receives offset 8 for the rest.
                return InlineHelpers.appendFrom(8, command, new StringBuilder().append(command.substring(0, 6)).append(speedHex));
            }
        }
        return command;
    }

    /**
     * Looks up the state key under combinedCommand.cmds, swapped as in putterKey, and returns the
     * trimmed value after speed insertion. Returns null when the config, a section or the key is
     * missing, or when the value is blank.
     */
    public static String pickCombinedCommand(int state, JSONObject config) {
        if (config != null) {
            JSONObject combined = config.optJSONObject("combinedCommand");
            if (combined != null) {
                JSONObject cmds = combined.optJSONObject("cmds");
                if (cmds != null) {
                    String key = stateKey(state);
                    if (reverseHexPairs && key.length() == 2) {
                        key = "" + key.charAt(1) + key.charAt(0);
                    }
                    if (cmds.has(key)) {
                        String raw = cmds.optString(key, null);
                        if (raw != null && !raw.trim().isEmpty()) {
                            String command = applySpeedToCommand(state, raw.trim(), config);
                            String log = "pickCombinedCommand: state=" + BleLogger.stateName(state) + ", key=" + key
                                    + ", cmd=" + command;
                            if (!log.equals(lastPickLog)) {
                                lastPickLog = log;
                            }
                            return command;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String pickCombinedCommandForPutter(int state, int first, int second, int third, JSONObject config) {
        if (config != null) {
            JSONObject combined = config.optJSONObject("combinedCommand");
            if (combined != null) {
                JSONObject cmds = combined.optJSONObject("cmds");
                if (cmds != null) {
                    String key = putterKey(state, first, second, third);
                    // Falls back to the plain state key only when the longer key is absent and all
                    // three digits are 0; with any nonzero digit a missing key gives null.
                    if (!cmds.has(key) && first == 0 && second == 0 && third == 0) {
                        return pickCombinedCommand(state, config);
                    }
                    if (cmds.has(key)) {
                        String raw = cmds.optString(key, null);
                        if (raw != null && !raw.trim().isEmpty()) {
                            String command = applySpeedToCommand(state, raw.trim(), config);
                            String log = "pickCombinedCommandForPutter: main=" + BleLogger.stateName(state) + ", key="
                                    + key + ", cmd=" + command;
                            if (!log.equals(lastPickLog)) {
                                lastPickLog = log;
                            }
                            return command;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Inside the boost window the result is 100 whatever the input. Otherwise, with scale 72, an
     * input of 50 gives 67.
     */
    public static int effectiveSpeed(int speed) {
        return Math.max(0, Math.min(100, SystemClock.elapsedRealtime() < boostUntil ? 100 : applySpeedScale(speed)));
    }

    /**
     * Codes: 1 means idle or mismatched axes, 2 and 3 vertical only, 4 and 5 horizontal only, 6 to
     * 9 diagonals. If either model is null, a moving vertical model wins, then a moving horizontal
     * one, else 1. A horizontal direction of 3 maps to 4, not 5.
     */
    public static int combine(RockerBarModel vertical, RockerBarModel horizontal) {
        if (vertical == null || horizontal == null) {
            if (vertical != null && !vertical.isCenter() && vertical.axis == 1) {
                return vertical.direction == 2 ? 2 : 3;
            }
            if (horizontal == null || horizontal.isCenter() || horizontal.axis != 2) {
                return 1;
            }
            return horizontal.direction == 3 ? 4 : 5;
        }
        int verticalAxis = vertical.axis;
        if (verticalAxis != 1 || horizontal.axis != 2) {
            return 1;
        }
        boolean verticalCenter = vertical.isCenter();
        boolean horizontalCenter = horizontal.isCenter();
        if (verticalCenter && horizontalCenter) {
            return 1;
        }
        int verticalDirection = vertical.direction;
        // The both-centre case has already returned, so the else branch means a moving vertical
        // axis with a centred horizontal one.
        if (verticalCenter || !horizontalCenter) {
            int horizontalDirection = horizontal.direction;
            if (verticalCenter && !horizontalCenter) {
                return horizontalDirection == 3 ? 4 : 5;
            } else if (verticalDirection == 2 && horizontalDirection == 3) {
                return 6;
            } else {
                if (verticalDirection == 2 && horizontalDirection == 2) {
                    return 7;
                }
                if (verticalDirection == 3 && horizontalDirection == 3) {
                    return 8;
                }
                if (verticalDirection == 3 && horizontalDirection == 2) {
                    return 9;
                }
                return 1;
            }
        } else {
            if (verticalDirection == 2) {
                return 2;
            }
            return 3;
        }
    }

    // Maps a 0..100 speed onto the reduced range when the speed scale is below 100.
    public static int applySpeedScale(int speed) {
        float scaled;
        int max = Math.max(0, Math.min(100, speed));
        if (speedScale >= 100) {
            return max;
        }
        // Speeds 10..100 map linearly onto 88..100 before scaling; below 10 the result is 0. With
        // scale 72: 10 gives round(0.72 × 88) = 63, 50 gives round(0.72 × 93) = 67, and 100 gives
        // 72.
        if (max >= 10) {
            scaled = (float) Math.round(88.0f + (((float) (max - 10)) * 0.13333334f));
        } else {
            scaled = 0.0f;
        }
        return Math.round((((float) speedScale) / 100.0f) * scaled);
    }

    public static int combinedState() {
        return combine(verticalModel, horizontalModel);
    }

    /**
     * True when any centre or single-axis key, or the top-level cmds.stop, starts with 0C0004
     * without regard to case. Any exception while reading gives false.
     */
    public static boolean hasCombinedSpeedCmd(JSONObject config) {
        if (config == null) {
            return false;
        }
        try {
            JSONObject combined = config.optJSONObject("combinedCommand");
            if (combined == null) {
                return false;
            }
            JSONObject cmds = combined.optJSONObject("cmds");
            if (cmds == null) {
                return false;
            }
            for (String str : new String[]{"00", "10", "20", "01", "02"}) {
                String trim = cmds.optString(str, "").trim();
                if (trim.length() >= 6 && trim.toUpperCase(Locale.US).startsWith("0C0004")) {
                    return true;
                }
            }
            JSONObject topCmds = config.optJSONObject("cmds");
            if (topCmds != null) {
                String trim2 = topCmds.optString("stop", "").trim();
                if (trim2.length() >= 6 && trim2.toUpperCase(Locale.US).startsWith("0C0004")) {
                    return true;
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public static boolean hasActiveHold() {
        // Negative counts also count as a hold.
        return (touchCountPrimary == 0 && touchCountSecondary == 0 && touchCountTertiary == 0) ? false : true;
    }

    /**
     * True for a trimmed command of at least eight characters that starts with 02000402, in any
     * case.
     */
    public static boolean isSpeedCommand(String command) {
        String trim = command.trim().toUpperCase(Locale.US);
        return trim.length() >= 8 && trim.startsWith("02000402") && trim.charAt(6) == '0' && trim.charAt(7) == '2';
    }

    /**
     * Unlike isSteplessSpeedEnabled, any override counts here, even false, and so does the mere
     * presence of a variableSpeed section.
     */
    public static boolean supportsStepless(JSONObject config) {
        if (!steplessSupported) {
            return false;
        }
        if (steplessOverride != null) {
            return true;
        }
        if (config == null) {
            return false;
        }
        try {
            if (config.optJSONObject("variableSpeed") != null) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Returns the override's value when one is set; otherwise the
     * variableSpeed.steplessSpeedEnabled flag, defaulting to false.
     */
    public static boolean isSteplessSpeedEnabled(JSONObject config) {
        if (!steplessSupported) {
            return false;
        }
        Boolean bool = steplessOverride;
        if (bool != null) {
            return bool.booleanValue();
        }
        if (config == null) {
            return false;
        }
        try {
            JSONObject variableSpeed = config.optJSONObject("variableSpeed");
            if (variableSpeed == null) {
                return false;
            }
            return variableSpeed.optBoolean("steplessSpeedEnabled", false);
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * 72 switches applySpeedScale into its reduced range.
     */
    public static void setFullSpeedScale(boolean fullSpeed) {
        speedScale = fullSpeed ? 100 : 72;
    }

    // Returns true when the state or, with stepless speed, a relevant speed changed since the last snapshot.
    public static boolean onStateChanged(int state) {
        // A new state always counts and refreshes the speed snapshot.
        if (state != lastState) {
            lastState = state;
            updateSpeedSnapshot(state);
            return true;
        }
        if (isSteplessSpeedEnabled(speedConfig)) {
            boolean hasVertical = isMotionState(state) && verticalModel != null;
            int ordinal = AppUtils.ordinal(state);
            // Ordinals 3 to 8 involve the horizontal axis; -1 marks an axis that takes no part in
            // the comparison below.
            boolean hasHorizontal = (ordinal == 3 || ordinal == 4 || ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 8) && horizontalModel != null;
            int verticalSpeed = hasVertical ? verticalModel.speedPercent : -1;
            int horizontalSpeed = hasHorizontal ? horizontalModel.speedPercent : -1;
            // Outside stepless mode an unchanged state always gives false, whatever the speeds do.
            if (hasVertical && verticalSpeed != lastVerticalSpeed) {
                updateSpeedSnapshot(state);
                return true;
            }
            if (hasHorizontal && horizontalSpeed != lastHorizontalSpeed) {
                updateSpeedSnapshot(state);
                return true;
            }
        }
        return false;
    }

    /**
     * Records the speed of each axis that the state moves and 0 for the others, or 0 for both
     * outside stepless mode, so later comparisons start from this state.
     */
    public static void updateSpeedSnapshot(int state) {
        if (isSteplessSpeedEnabled(speedConfig)) {
            RockerBarModel vertical;
            int verticalSpeed;
            if (isMotionState(state) && (vertical = verticalModel) != null) {
                verticalSpeed = vertical.speedPercent;
            } else {
                verticalSpeed = 0;
            }
            lastVerticalSpeed = verticalSpeed;
            int horizontalSpeed = 0;
            switch (AppUtils.ordinal(state)) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    {
                        RockerBarModel horizontal = horizontalModel;
                        if (horizontal != null) {
                            horizontalSpeed = horizontal.speedPercent;
                        }
                        break;
                    }
                default:
                    break;
            }
            lastHorizontalSpeed = horizontalSpeed;
            return;
        }
        lastVerticalSpeed = 0;
        lastHorizontalSpeed = 0;
    }

    public static void notifyListeners(int state) {
        Iterator it = stateListeners.iterator();
        while (it.hasNext()) {
            // Each listener's exception, including a failed cast, is swallowed so the remaining
            // listeners still run; calls run on the caller's thread.
            try {
                ((RockerStateListener) it.next()).onRockerStateChanged(state, verticalModel, horizontalModel);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Ordinal 3 gives direction 3 and ordinal 4 direction 2; any other state centres the axis with
     * speed 0. A negative speed is made positive and then clamped by the constructor, and
     * productKey becomes the model name.
     */
    public static int setHorizontalState(int state, int speed, String productKey) {
        int speedValue;
        int horizontalDirection;
        int ordinal = AppUtils.ordinal(state);
        if (ordinal == 3) {
            speedValue = Math.abs(speed);
            horizontalDirection = 3;
        } else if (ordinal != 4) {
            speedValue = 0;
            horizontalDirection = 1;
        } else {
            speedValue = Math.abs(speed);
            horizontalDirection = 2;
        }
        RockerBarModel rockerBarModel = new RockerBarModel(productKey, 2, horizontalDirection, speedValue);
        horizontalModel = rockerBarModel;
        int combined = combine(verticalModel, rockerBarModel);
        if (combined != 1) {
            BleLogger.describeState(combined);
            Objects.toString(verticalModel);
            Objects.toString(horizontalModel);
        }
        notifyListeners(combined);
        return combined;
    }

    public static void setSteplessSpeedEnabled(boolean enabled) {
        // Ignored unless steplessSupported. Listeners are told only on the first setting or a real
        // change, each on its activity's UI thread, and a failing entry is skipped.
        if (steplessSupported) {
            Boolean previous = steplessOverride;
            steplessOverride = Boolean.valueOf(enabled);
            if (previous == null || previous.booleanValue() != enabled) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    MiniProgramRef miniProgramRef = (MiniProgramRef) it.next();
                    try {
                        Activity activity = miniProgramRef.activity;
                        activity.runOnUiThread(new ActionRunnable2(activity, enabled, 9));
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    public static int setVerticalState(int state, int speed, String productKey) {
        int speedValue;
        boolean wasMoving;
        int verticalDirection;
        boolean isMoving;
        // Read from the old model before it is replaced, so a boost fires only on the move from
        // still to moving.
        if (verticalModel != null && !verticalModel.isCenter() && verticalModel.speedPercent > 0) {
            wasMoving = true;
        } else {
            wasMoving = false;
        }
        // Ordinal 1 gives direction 2 and ordinal 2 direction 3; any other state centres the
        // vertical axis with speed 0.
        int ordinal = AppUtils.ordinal(state);
        if (ordinal == 1) {
            speedValue = Math.abs(speed);
            verticalDirection = 2;
        } else if (ordinal != 2) {
            speedValue = 0;
            verticalDirection = 1;
        } else {
            speedValue = Math.abs(speed);
            verticalDirection = 3;
        }
        RockerBarModel rockerBarModel = new RockerBarModel(productKey, 1, verticalDirection, speedValue);
        verticalModel = rockerBarModel;
        int combined = combine(rockerBarModel, horizontalModel);
        if (isMotionState(combined) && verticalModel != null && verticalModel.speedPercent > 0) {
            isMoving = true;
        } else {
            isMoving = false;
        }
        // Suppression always stops a boost; a boost already running continues while motion goes
        // on, and ends once motion stops.
        if (suppressed) {
            cancelBoost();
        } else if (!wasMoving && isMoving) {
            // Full speed for a short moment when motion starts.
            boostUntil = SystemClock.elapsedRealtime() + 200;
            // Created once and reused, so removeCallbacks can match the pending post.
            if (boostTask == null) {
                boostTask = new MaintenanceTask(8);
            }
            Handler handler = RockerBarModel.handler;
            handler.removeCallbacks(boostTask);
            handler.postDelayed(boostTask, 200);
        } else if (!isMoving) {
            cancelBoost();
        }
        if (combined != 1) {
            BleLogger.describeState(combined);
            Objects.toString(verticalModel);
            Objects.toString(horizontalModel);
        }
        notifyListeners(combined);
        return combined;
    }

    public final boolean isCenter() {
        return this.direction == 1;
    }

    /**
     * Clears the change trackers, so afterwards any state other than 1 and any non-blank command
     * count as new.
     */
    public static void reset() {
        lastCommand = null;
        lastState = 1;
        lastVerticalSpeed = 0;
        lastHorizontalSpeed = 0;
    }

    public static void setSuppressed(boolean suppressed) {
        RockerBarModel.suppressed = suppressed;
        // Suppressing cancels the pending stop and the boost; lifting suppression only resets the
        // trackers.
        if (suppressed) {
            cancelStopTask();
            cancelBoost();
            return;
        }
        reset();
    }

    @Override
    public final String toString() {
        // Codes outside the known values print as "null".
        return "RockerBarModel{name='" + this.mName + "', axis=" + (this.axis == 1 ? "VERTICAL" : this.axis == 2 ? "HORIZONTAL" : "null") + ", direction=" + (this.direction == 1 ? "CENTER" : this.direction == 2 ? "POSITIVE" : this.direction == 3 ? "NEGATIVE" : "null") + ", speedPercent=" + this.speedPercent + '}';
    }

    public static void scheduleDelayedStop(Context context) {
        // A stop is posted 180 ms later while the rocker is off-centre or a touch is held, unless
        // suppressed; when fully idle any pending stop is cancelled.
        if (combinedState() != 1 || hasActiveHold()) {
            if (!suppressed) {
                // Stores the application context rather than the one passed in.
                appContext = context.getApplicationContext();
                if (holdTask == null) {
                    holdTask = new MaintenanceTask(9);
                }
                // stopScheduled allows only one pending post, and cancelStopTask clears it so a new
                // post can follow.
                if (!stopScheduled) {
                    stopScheduled = true;
                    handler.postDelayed(holdTask, 180);
                    return;
                }
                return;
            }
            return;
        }
        cancelStopTask();
    }
}
