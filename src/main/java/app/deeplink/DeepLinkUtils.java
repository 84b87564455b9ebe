package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.d_2;
import com.google.common.util.concurrent.ListenableFuture;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.UserHomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import app.media.util.DeepLinkTarget;
import app.remote.CountedLabel;
import limits.LimitResult;

/**
 * App links ({@code raldevan://video/<id>}, {@code raldevan://user/<openid>},
 * {@code raldevan://feedback/<id>}, {@code raldevan://messages}): recognising, carrying them from
 * screen to screen and opening them. Also the small window, permission, logging and size helpers
 * the screens share.
 */
public final class DeepLinkUtils {
    public static final String SCHEME = "raldevan";
    /** A notification without a link opens the message center through this extra. */
    public static final String EXTRA_OPEN_MESSAGES = "raldevan_deep_link_messages";
    public static final String EXTRA_INITIAL_NAV_ID = "main_extra_initial_nav_id";
    public static final String EXTRA_SHARED_HOME_VIDEO_ID = "main_extra_shared_home_video_id";
    /** Scripts and sound packs picked for a scene may add up to this many bytes. */
    public static final long SIZE_LIMIT_BYTES = 507904L;
    /** This build's version code; a newer one on the server is an update. */
    public static final int VERSION_CODE = 73;

    private DeepLinkUtils() {}

    // ---- app links ----------------------------------------------------------------------

    public static boolean isAppDeepLink(Uri uri) {
        return uri != null && SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** Copies the link and the navigation extras of a launch intent to the next screen's intent. */
    public static void copyDeepLinkExtras(Intent from, Intent to) {
        if (from == null || to == null) return;
        if (isAppDeepLink(from.getData())) {
            to.setData(from.getData());
        }
        if (from.getBooleanExtra(EXTRA_OPEN_MESSAGES, false)) {
            to.putExtra(EXTRA_OPEN_MESSAGES, true);
        }
        if (from.hasExtra(EXTRA_INITIAL_NAV_ID)) {
            to.putExtra(EXTRA_INITIAL_NAV_ID, from.getIntExtra(EXTRA_INITIAL_NAV_ID, 0));
        }
        if (from.hasExtra(EXTRA_SHARED_HOME_VIDEO_ID)) {
            to.putExtra(EXTRA_SHARED_HOME_VIDEO_ID, from.getLongExtra(EXTRA_SHARED_HOME_VIDEO_ID, 0L));
        }
    }

    /** Opens the link or message-center request an intent carries, once: both are removed after. */
    public static void handleDeepLinkIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null || activity.isFinishing()) return;
        if (intent.getBooleanExtra(EXTRA_OPEN_MESSAGES, false)) {
            intent.removeExtra(EXTRA_OPEN_MESSAGES);
            activity.startActivity(new Intent(activity, MessageCenterActivity.class));
            return;
        }
        Uri data = intent.getData();
        if (!isAppDeepLink(data)) return;
        DeepLinkTarget target = parseUri(data);
        intent.setData(null);
        if (target != null) {
            dispatchDeepLink(activity, target, "intent");
        }
    }

    /** The first app link in a text (a scanned code, a shared message), or null. */
    public static DeepLinkTarget parseDeepLink(String text) {
        if (TextUtils.isEmpty(text)) return null;
        int start = text.indexOf(SCHEME + "://");
        if (start >= 0) {
            int end = start;
            while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '"') end++;
            return parseUri(Uri.parse(text.substring(start, end)));
        }
        int http = text.indexOf("http");
        if (http >= 0) {
            int end = http;
            while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
            Uri uri = Uri.parse(text.substring(http, end));
            long videoId = parseLong(uri.getQueryParameter("videoId"));
            if (videoId > 0) return new DeepLinkTarget(DeepLinkTarget.TYPE_VIDEO, videoId, null);
            String openid = uri.getQueryParameter("openid");
            if (!TextUtils.isEmpty(openid)) return new DeepLinkTarget(DeepLinkTarget.TYPE_USER, 0L, openid);
        }
        return null;
    }

    public static DeepLinkTarget parse(String text) {
        return parseDeepLink(text);
    }

    private static DeepLinkTarget parseUri(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        String segment = uri.getLastPathSegment();
        switch (host) {
            case "video": {
                long id = parseLong(segment);
                if (id <= 0) id = parseLong(uri.getQueryParameter("id"));
                return id > 0 ? new DeepLinkTarget(DeepLinkTarget.TYPE_VIDEO, id, null) : null;
            }
            case "user": {
                String openid = segment != null ? segment : uri.getQueryParameter("openid");
                return TextUtils.isEmpty(openid) ? null : new DeepLinkTarget(DeepLinkTarget.TYPE_USER, 0L, openid);
            }
            case "feedback": {
                long id = parseFeedbackId(uri);
                return new DeepLinkTarget(DeepLinkTarget.TYPE_FEEDBACK, id, null);
            }
            case "messages":
                return new DeepLinkTarget(DeepLinkTarget.TYPE_MESSAGES, 0L, null);
            default:
                return null;
        }
    }

    /** The feedback id of {@code raldevan://feedback/<id>} (or its id query), 0 when absent. */
    public static long parseFeedbackId(Uri uri) {
        if (uri == null) return 0L;
        long id = parseLong(uri.getLastPathSegment());
        if (id <= 0) id = parseLong(uri.getQueryParameter("feedbackId"));
        if (id <= 0) id = parseLong(uri.getQueryParameter("id"));
        return Math.max(0L, id);
    }

    private static long parseLong(String s) {
        if (s == null) return 0L;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Opens the screen a link points to; source names where the link came from. */
    public static void dispatchDeepLink(Activity activity, DeepLinkTarget target, String source) {
        logDebug("DeepLink", "open type " + target.type + " from " + source);
        switch (target.type) {
            case DeepLinkTarget.TYPE_VIDEO:
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openSharedVideo(target.id);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(EXTRA_SHARED_HOME_VIDEO_ID, target.id);
                    activity.startActivity(intent);
                }
                break;
            case DeepLinkTarget.TYPE_USER:
                activity.startActivity(UserHomeActivity.createIntent(activity, String.valueOf(target.key)));
                break;
            case DeepLinkTarget.TYPE_FEEDBACK: {
                Intent intent = new Intent(activity, FeedbackDetailActivity.class);
                intent.putExtra("feedback_id", target.id);
                activity.startActivity(intent);
                break;
            }
            default:
                activity.startActivity(new Intent(activity, MessageCenterActivity.class));
                break;
        }
    }

    /** Remembers a handled clipboard text so it is not offered again. */
    public static void saveLastClipboard(Context context, String text) {
        context.getApplicationContext().getSharedPreferences("raldevan_share_clipboard", Context.MODE_PRIVATE)
                .edit().putString("last_handled", text == null ? "" : text.trim()).apply();
    }

    /**
     * Asks the server for the latest app version: label is its name, description its notes,
     * firstFlag whether it is newer than this build, secondFlag whether the update is required,
     * count its version code. Network failures give an empty label without update.
     */
    public static CountedLabel checkForUpdate() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(d_2.serviceUrl("/app/version/latest")).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            d_2.a(conn);
            if (conn.getResponseCode() / 100 != 2) return new CountedLabel("", "", false, false, 0, false);
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) sb.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(sb.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
            int code = data.optInt("versionCode", 0);
            return new CountedLabel(data.optString("versionName", ""), data.optString("notes", ""),
                    code > VERSION_CODE, data.optBoolean("force", false), code, false);
        } catch (Exception e) {
            return new CountedLabel("", "", false, false, 0, false);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    // ---- window and permissions ---------------------------------------------------------

    /** light: dark status bar icons for a light background. */
    public static void setLightStatusBar(Window window, boolean light) {
        if (window == null) return;
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        WindowCompat.setDecorFitsSystemWindows(window, fits);
    }

    public static int checkPermissionCompat(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static Executor getMainExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    public static <T> ListenableFuture<T> toFuture(CallbackToFutureAdapter.Resolver<T> resolver) {
        return CallbackToFutureAdapter.getFuture(resolver);
    }

    // ---- tab indicators -----------------------------------------------------------------

    /** The x at which an indicator of the given width is centred under label inside tab. */
    public static float computeCenterX(View tab, View label, int width) {
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (label != null && label.getWidth() > 0) {
            center = tab.getLeft() + label.getLeft() + label.getWidth() / 2f;
        }
        return center - width / 2f;
    }

    /** The text width of a tab label: the indicator spans it. */
    public static int computeBadgeWidth(TextView label) {
        CharSequence text = label.getText();
        return Math.round(label.getPaint().measureText(text == null ? "" : text.toString()));
    }

    public static void setIndicatorWidth(int width, View indicator) {
        applyViewWidth(width, indicator);
    }

    public static void applyViewWidth(int width, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.width == width) return;
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /** Selected tab labels are bold in the active colour, others normal. */
    public static void applyBadgeStyle(TextView label, boolean selected, int activeColor) {
        if (label == null) return;
        label.getPaint().setFakeBoldText(selected);
        if (selected) label.setTextColor(activeColor);
        label.invalidate();
    }

    // ---- sizes --------------------------------------------------------------------------

    public static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    public static LimitResult createSizeState(long totalBytes) {
        return new LimitResult(totalBytes, SIZE_LIMIT_BYTES);
    }

    /** The sizes the entries report (fileSize, size), summed. */
    public static long estimateTotalBytes(List<JSONObject> entries) {
        long total = 0L;
        if (entries == null) return 0L;
        for (JSONObject o : entries) {
            if (o == null) continue;
            total += Math.max(0L, o.optLong("fileSize", o.optLong("size", 0L)));
        }
        return total;
    }

    public static String formatLimitBytes(LimitResult state) {
        return formatBytes(state.limitBytes);
    }

    // ---- doubles ------------------------------------------------------------------------

    public static boolean isNormalValue(double d) {
        return Math.getExponent(d) >= Double.MIN_EXPONENT;
    }

    /** The 52 stored mantissa bits with the implicit leading one of a normal value. */
    public static long getMantissaBits(double d) {
        long bits = Double.doubleToRawLongBits(d) & 0xFFFFFFFFFFFFFL;
        return isNormalValue(d) ? bits | 0x10000000000000L : bits << 1;
    }

    // ---- logging ------------------------------------------------------------------------

    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static void logDebug(String tag, String message) {
        if (isLoggable(tag)) Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
