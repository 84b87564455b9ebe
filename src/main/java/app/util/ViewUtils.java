package app.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.d_2;

import java.util.Iterator;

import org.json.JSONObject;

/** Texts in the app language and icons for list rows. */
public final class ViewUtils {
    private ViewUtils() {}

    /**
     * A name given per language ({"zh": .., "en": .., "ru": ..}) in the app language, else Chinese,
     * else English, else the first one; text that is no such object is shown as it is.
     */
    public static String getLocalizedText(Context context, String names) {
        if (names == null) return "";
        String trimmed = names.trim();
        if (!trimmed.startsWith("{")) return trimmed;
        try {
            JSONObject byLanguage = new JSONObject(trimmed);
            for (String language : new String[]{d_2.k(context), "zh", "en"}) {
                String value = byLanguage.optString(language, "");
                if (!value.isEmpty()) return value;
            }
            Iterator<String> keys = byLanguage.keys();
            return keys.hasNext() ? byLanguage.optString(keys.next(), "") : "";
        } catch (Exception e) {
            return trimmed;
        }
    }

    public static String localizeName(Context context, String names) {
        return getLocalizedText(context, names);
    }

    /** Loads an icon by URL or path; an empty source leaves the view as it is. */
    public static void loadImage(ImageView view, Context context, String source) {
        if (view == null || source == null || source.trim().isEmpty()) return;
        Glide.with(context).load(source.trim()).into(view);
    }

    public static void stopAnimation(View view) {
        if (view != null) view.clearAnimation();
    }
}
