package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small outlined helpers shared by the list adapters. */
public final class HttpClient {
    private HttpClient() {}

    /** Inflates a list row layout with the parent's context. */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static String appendToString(StringBuilder sb, int value, char end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }

    public static StringBuilder joinToBuilder(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        return sb;
    }

    public static void putString(android.content.SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** A size in the given unit (TypedValue.COMPLEX_UNIT_*) in pixels. */
    public static float applyDimension(android.content.Context context, float value, int unit) {
        return android.util.TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
