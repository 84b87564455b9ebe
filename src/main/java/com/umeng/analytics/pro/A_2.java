package com.umeng.analytics.pro;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.util.List;

/**
 * Small helpers that the minified build outlined from the app's own code and placed in this
 * package. They are the app's code, not the analytics library's.
 */
public final class A_2 {

    private A_2() {
    }

    /**
     * Whether QR data mask {@code mask} flips the module at row {@code i}, column {@code j}. The
     * mask is the unboxed mask value, 1 to 8 (ordinal + 1), as EnumSupport.valuesOf gives it.
     */
    public static boolean a(int mask, int i, int j) {
        switch (mask) {
            case 1:
                return ((i + j) & 1) == 0;
            case 2:
                return (i & 1) == 0;
            case 3:
                return j % 3 == 0;
            case 4:
                return (i + j) % 3 == 0;
            case 5:
                return (((i / 2) + (j / 3)) & 1) == 0;
            case 6:
                return (i * j) % 6 == 0;
            case 7:
                return (i * j) % 6 < 3;
            case 8:
                return ((i + j + ((i * j) % 3)) & 1) == 0;
            default:
                throw new IllegalArgumentException("mask " + mask);
        }
    }

    /** Linear interpolation: {@code (end - start) * fraction + from}. */
    public static float b(float end, float start, float fraction, float from) {
        return (end - start) * fraction + from;
    }

    /** A new drawable of the given shape. */
    public static GradientDrawable c(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        return drawable;
    }

    /** The element {@code n} from the end: 1 is the last. */
    public static Object i(int n, List list) {
        return list.get(list.size() - n);
    }

    /** {@code s} without its first {@code head} and last {@code tail} characters. */
    public static String j(int tail, int head, String s) {
        return s.substring(head, s.length() - tail);
    }

    /** {@code prefix} followed by {@code value}. */
    public static String k(int value, String prefix) {
        return prefix + value;
    }

    /** What {@code builder} holds followed by {@code s} from index {@code start}. */
    public static String l(int start, String s, StringBuilder builder) {
        builder.append(s.substring(start));
        return builder.toString();
    }

    /** A builder holding {@code before}, {@code value} and {@code after}. */
    public static StringBuilder p(int value, String before, String after) {
        StringBuilder builder = new StringBuilder(before);
        builder.append(value);
        builder.append(after);
        return builder;
    }

    /** Sets the text, its colour and its size in {@code unit}. */
    public static void s(TextView view, String text, int color, int unit, float size) {
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(unit, size);
    }

    /** A new rectangle drawable filled with {@code color}. */
    public static GradientDrawable x(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }
}
