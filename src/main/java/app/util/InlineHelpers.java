package app.util;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.util.List;

/**
 * Small helpers that the minified build outlined from the app's own code.
 */
public final class InlineHelpers {

    private InlineHelpers() {
    }

    /** Linear interpolation: {@code (end - start) * fraction + from}. */
    public static float lerp(float end, float start, float fraction, float from) {
        return (end - start) * fraction + from;
    }

    /** A new drawable of the given shape. */
    public static GradientDrawable shapeDrawable(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        return drawable;
    }

    /** The element {@code n} from the end: 1 is the last. */
    public static Object fromEnd(int n, List list) {
        return list.get(list.size() - n);
    }

    /** {@code s} without its first {@code head} and last {@code tail} characters. */
    public static String trimEnds(int tail, int head, String s) {
        return s.substring(head, s.length() - tail);
    }

    /** {@code prefix} followed by {@code value}. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** What {@code builder} holds followed by {@code s} from index {@code start}. */
    public static String appendFrom(int start, String s, StringBuilder builder) {
        builder.append(s.substring(start));
        return builder.toString();
    }

    /** Sets the text, its colour and its size in {@code unit}. */
    public static void setStyledText(TextView view, String text, int color, int unit, float size) {
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(unit, size);
    }

    /** A new rectangle drawable filled with {@code color}. */
    public static GradientDrawable filledDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }
}
