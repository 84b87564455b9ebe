package app.runner;

import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

/** String joining and the trimmed text of input fields. */
public final class StringUtils {
    private static final String[] ENCODER_STATES = {
        "CONFIGURED", "STARTED", "PAUSED", "STOPPING", "PENDING_START", "PENDING_START_PAUSED",
        "PENDING_RELEASE", "ERROR", "RELEASED"
    };

    private StringUtils() {}

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatPath(String base, String path) {
        return base + path;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String appendField(String fields, String field) {
        return fields + field;
    }

    public static String appendSeparator(String text, String separator) {
        return text + separator;
    }

    public static String maskMiddle(String head, String mask, String tail) {
        return head + mask + tail;
    }

    public static String withPrefix(long value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start, String next) {
        return new StringBuilder(start).append(next);
    }

    public static StringBuilder builderOf(String start, String next) {
        return newBuilder(start, next);
    }

    public static StringBuilder joinStart(String start, String separator) {
        return newBuilder(start, separator);
    }

    /** The trimmed text of a field, "" for none. */
    public static String textOf(TextView view) {
        if (view == null || view.getText() == null) return "";
        return view.getText().toString().trim();
    }

    public static String trimmedText(EditText view) {
        return textOf(view);
    }

    public static String getTrimmedText(EditText view) {
        return textOf(view);
    }

    public static String getInputText(EditText view) {
        return textOf(view);
    }

    public static String safeTrim(EditText view) {
        return textOf(view);
    }

    /** The label of a program step speed: 1 is high, any other value low. */
    public static int getModeLabelRes(int speed) {
        return speed == 1 ? R.string.program_speed_high : R.string.program_speed_low;
    }

    public static String speedLabel(int speed) {
        return d_2.l(getModeLabelRes(speed));
    }

    /** The rocker command name of a control-pad button (0 none, 1 normal, 2..4 the keys). */
    public static String buttonCommand(int button) {
        switch (button) {
            case 2: return "btn3";
            case 3: return "btn4";
            case 4: return "btn5";
            case 1: return "normal";
            default: return "none";
        }
    }

    public static String stateName(int state) {
        return state >= 0 && state < ENCODER_STATES.length ? ENCODER_STATES[state] : "UNKNOWN(" + state + ")";
    }
}
