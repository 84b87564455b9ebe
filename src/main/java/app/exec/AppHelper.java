package app.exec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.account.SessionStore;
import app.mall.BackgroundTask2;
import app.util2.AppUtils;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public final class AppHelper {

    /**
     * Seconds left before the same e-mail may ask for another login code, rounded up; 0 when it
     * may ask now. Only the last e-mail (with its region) that asked is tracked.
     */
    public static int getEmailCooldownSeconds(Context context, String region, String email) {
        String key = emailCooldownKey(region, email);
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("audio_email_verify_cooldown", Context.MODE_PRIVATE);
        long lastAt = prefs.getLong("login_last_at_ms", 0L);
        if (key.isEmpty() || !key.equals(prefs.getString("login_last_email", "")) || lastAt <= 0L) {
            return 0;
        }
        long remaining = 60 * 1000L - (System.currentTimeMillis() - lastAt);
        return remaining <= 0 ? 0 : (int) Math.max(1, (remaining + 999) / 1000);
    }

    /** Starts the 60-second cooldown for this e-mail after a code was sent to it. */
    public static void saveCodeRequest(Context context, String region, String email) {
        String key = emailCooldownKey(region, email);
        if (key.isEmpty()) return;
        context.getApplicationContext()
                .getSharedPreferences("audio_email_verify_cooldown", Context.MODE_PRIVATE).edit()
                .putString("login_last_email", key)
                .putLong("login_last_at_ms", System.currentTimeMillis())
                .apply();
    }

    /** Ends the cooldown once the e-mail's code was used to sign in. */
    public static void saveLogin(Context context, String region, String email) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("audio_email_verify_cooldown", Context.MODE_PRIVATE);
        String key = emailCooldownKey(region, email);
        if (key.isEmpty() || key.equals(prefs.getString("login_last_email", ""))) {
            prefs.edit().remove("login_last_email").remove("login_last_at_ms").apply();
        }
    }

    private static String emailCooldownKey(String region, String email) {
        String address = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (address.isEmpty()) return "";
        String code = region == null ? "" : region.trim().toUpperCase(Locale.ROOT);
        return (code.isEmpty() ? "CN" : code) + ":" + address;
    }

    /** Tells the analytics, when the user agreed to them and they run, which account signed in. */
    public static void onLogin(Context context) {
        if (AppUtils.analyticsStarted.get()) {
            MobclickAgent.onProfileSignIn(SessionStore.getInstance(context).getLoginAccount());
        }
    }

    /** Starts the push service off the main thread; called once the privacy consent is given. */
    public static void initJPush(Application application) {
        PushRegistrar.executor.execute(new BackgroundTask2(application.getApplicationContext(), 10));
    }

    /** The push registration id, or "" before the push service registered this install. */
    public static String getPushRegistrationId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    /** From Android 13 on, asks for the notification permission unless it was granted. */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Opens this app's page in the store app, or in the browser when no store app handles it. */
    public static void openAppStore(Context context) {
        String pkg = context.getPackageName();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + pkg));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.content.Intent web = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (android.content.ActivityNotFoundException ignored) {
            }
        }
    }
}
