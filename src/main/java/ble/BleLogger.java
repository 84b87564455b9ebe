package ble;

/**
 * Small static helpers the build outlined into one class: rocker state names for log lines,
 * string joins and rounded size scaling.
 */
public final class BleLogger {

    private static final String[] STATE_NAMES = {"CENTER", "FORWARD", "BACKWARD", "LEFT", "RIGHT",
            "FORWARD_LEFT", "FORWARD_RIGHT", "BACKWARD_LEFT", "BACKWARD_RIGHT"};

    private BleLogger() {
    }

    /** Name of a combined rocker state (1 = centre ... 9 = backward right). */
    public static String stateName(int state) {
        return state >= 1 && state <= STATE_NAMES.length ? STATE_NAMES[state - 1] : "null";
    }

    public static String describeState(int state) {
        return "state=" + stateName(state);
    }

    /** A programmed step whose action has no command in the configuration sends nothing. */
    public static void logMissingCommand(int code) {
        "no command for action ".concat(String.valueOf(code));
    }

    public static String concat(int value, String suffix, StringBuilder sb) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String concat(String first, String separator, String second) {
        return first + separator + second;
    }

    /** round(value * factor), but never below min. */
    public static int scale(float value, float factor, int min) {
        return Math.max(min, Math.round(value * factor));
    }

    public static int scaled(float factor, float value, int min) {
        return Math.max(min, Math.round(value * factor));
    }

    public static int scaleSize(int size, float factor, int min) {
        return Math.max(min, Math.round(size * factor));
    }

    public static int scaleDimension(int size, float factor, int min) {
        return Math.max(min, Math.round(size * factor));
    }

    public static int scaledSize(int size, float factor, int min) {
        return Math.max(min, Math.round(size * factor));
    }
}
