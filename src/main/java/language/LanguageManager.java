package language;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import app.device.DeviceHelper;
import app.mall.BackgroundTask2;

import com.bumptech.glide.d_2;

import locale.LocaleListCompat;

/**
 * The per-app locales: the list last requested, whether the platform record was synced, and the
 * sync itself (API 33+ through the platform LocaleManager, below from the stored record file).
 */
public final class LanguageManager {
    public static volatile LocaleListCompat requestedLocales;
    public static volatile boolean appLocalesSynced;

    private LanguageManager() {}

    /** Requests the given locales for the whole app. */
    public static void apply(androidx.core.os.LocaleListCompat locales) {
        requestedLocales = LocaleListCompat.forLanguageTags(locales.toLanguageTags());
        AppCompatDelegate.setApplicationLocales(locales);
    }

    /** The platform LocaleManager (API 33+), or null. */
    public static Object getLocaleManager() {
        Context context = d_2.a;
        if (context == null || Build.VERSION.SDK_INT < 33) return null;
        return context.getSystemService("locale");
    }

    public static void syncLocales(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (!appLocalesSynced) {
                new BackgroundTask2(context, 11).run();
            }
            return;
        }
        if (requestedLocales == null) {
            requestedLocales = LocaleListCompat.forLanguageTags(DeviceHelper.loadAppLocales(context));
        }
        appLocalesSynced = true;
    }
}
