package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.app.miniprogram.components.RnCornerButton;

/**
 * Small shared helpers. The enum-like codes the app stores (rocker states and directions, share
 * channels, corners, upload states, ...) start at 1; the *ordinal* helpers give the 0-based
 * position the switches use.
 */
public final class AppUtils {
    private AppUtils() {}

    public static int ordinal(int code) {
        return code - 1;
    }

    public static int ordinalOf(int code) {
        return code - 1;
    }

    public static int normalize(int code) {
        return code - 1;
    }

    public static int toDirection(int state) {
        return state - 1;
    }

    public static int mapDirection(int direction) {
        return direction - 1;
    }

    public static int axisOf(int state) {
        return state - 1;
    }

    public static int getScreenRotation(int mode) {
        return mode - 1;
    }

    public static int resolveState(int flags) {
        return flags - 1;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String format(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String addPrefix(String prefix, String text) {
        return prefix + text;
    }

    /** A script with a number between its two halves. */
    public static String buildScript(int value, String head, String tail) {
        return head + value + tail;
    }

    /** Outlined chip: red outline and text when selected, grey otherwise. */
    public static void applyOutlinedChipStyle(TextView chip, boolean selected) {
        if (chip == null) return;
        float density = chip.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        background.setColor(Color.TRANSPARENT);
        int color = selected ? 0xFFDC2626 : 0xFF9CA3AF;
        background.setStroke(Math.max(1, Math.round(density)), color);
        chip.setBackground(background);
        chip.setTextColor(color);
    }

    /**
     * Lays the dialog's two buttons side by side with equal width; with one button hidden the other
     * takes the row and the divider goes.
     */
    public static void layoutDualButtons(Context host, LinearLayout bar, View divider, RnCornerButton first, RnCornerButton second) {
        bar.setOrientation(LinearLayout.HORIZONTAL);
        boolean both = first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE;
        for (View button : new View[]{first, second}) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            button.setLayoutParams(lp);
        }
        if (divider != null) divider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
