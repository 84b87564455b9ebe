package app.util2;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import app.base.BaseActivity;
import app.mall.VideoInfo;
import app.ui.handlers.CategorySelector;
import app.ui.handlers.ProductListFetcher;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.AppPrefs;
import app.util.ActivityLifecycleTracker;

import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppUtils {
    public static final AtomicBoolean analyticsStarted = new AtomicBoolean(false);

    /**
     * Starts the analytics once per process, only after the privacy policy and the optional
     * statistics consent were given; from then on every activity's resume and pause is reported.
     */
    public static void initAnalyticsIfConsented(Application app) {
        SharedPreferences prefs = (SharedPreferences) AppPrefs.getInstance(app).prefs;
        if (!prefs.getBoolean("privacyPolicyAgreed", false) || !prefs.getBoolean("privacyConsentCrash", false)
                || !analyticsStarted.compareAndSet(false, true)) {
            return;
        }
        UMConfigure.submitPolicyGrantResult(app, true);
        UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE, null);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(1));
    }

    public static String withPrefix(String prefix, String text) {
        return prefix + text;
    }

    /** The first of the two values that is not blank, trimmed; "" when both are. */
    public static String firstNonEmptyTrimmed(String first, String second) {
        if (first != null && !first.trim().isEmpty()) return first.trim();
        if (second != null && !second.trim().isEmpty()) return second.trim();
        return "";
    }

    private static boolean isContentUri(String value) {
        return value != null && value.trim().startsWith("content://");
    }

    /** Whether a path or content uri can be read. */
    private static boolean exists(Context context, String value) {
        if (value == null || value.trim().isEmpty()) return false;
        String v = value.trim();
        if (isContentUri(v)) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(v))) {
                return in != null;
            } catch (Exception e) {
                return false;
            }
        }
        if (v.startsWith("file://")) v = Uri.parse(v).getPath();
        return v != null && new File(v).isFile();
    }

    public static boolean anyFileExists(Context context, String first, String second) {
        return exists(context, first) || exists(context, second);
    }

    /** The first of the two sources that can be read, else the first non-blank one. */
    public static String pickAvailableValue(Context context, String first, String second) {
        if (exists(context, first)) return first.trim();
        if (exists(context, second)) return second.trim();
        return firstNonEmptyTrimmed(first, second);
    }

    /** Lets the started screen read a content uri source. */
    public static void grantReadAccess(Intent intent, String source) {
        if (!isContentUri(source)) return;
        Uri uri = Uri.parse(source.trim());
        if (intent.getClipData() == null) {
            intent.setClipData(android.content.ClipData.newRawUri("", uri));
        } else {
            intent.getClipData().addItem(new android.content.ClipData.Item(uri));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public static void attachContentUri(Intent intent, String source) {
        grantReadAccess(intent, source);
    }

    public static void addUriPermission(Intent intent, String source) {
        grantReadAccess(intent, source);
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Copies a picked video into the app cache and returns the copy. maxBytes above 0 stops at
     * that many bytes with an IOException.
     */
    public static File copyVideoToCache(Context context, Uri uri, String name, long maxBytes) throws IOException {
        File dir = new File(context.getCacheDir(), "picked_videos");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("no cache dir");
        String fileName = name != null && !name.isEmpty() ? name : "video_" + System.currentTimeMillis() + ".mp4";
        File out = new File(dir, fileName);
        long copied = 0L;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                copied += n;
                if (maxBytes > 0 && copied > maxBytes) throw new IOException("video too large");
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            throw e;
        }
        return out;
    }

    /** Whether a page's component tree holds a component of the given type, at any depth. */
    public static boolean containsComponent(String type, JSONArray components) {
        if (components == null) return false;
        for (int i = 0; i < components.length(); i++) {
            JSONObject c = components.optJSONObject(i);
            if (c == null) continue;
            if (type.equals(c.optString("type", c.optString("componentName", c.optString("name", ""))))) return true;
            if (containsComponent(type, c.optJSONArray("children"))) return true;
        }
        return false;
    }

    public static boolean containsIgnoreCase(String value, List list) {
        if (value == null || list == null) return false;
        for (Object o : list) {
            if (o != null && value.equalsIgnoreCase(o.toString())) return true;
        }
        return false;
    }

    /** Marks each "#tag" chip of the group as selected when its tag is in the list. */
    public static void showChips(ChipGroup group, List list) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (!(child instanceof Chip)) continue;
            Chip chip = (Chip) child;
            String label = String.valueOf(chip.getText());
            String tag = label.startsWith("#") ? label.substring(1) : label;
            boolean selected = containsIgnoreCase(tag, list);
            chip.setChecked(selected);
            chip.setChipBackgroundColor(android.content.res.ColorStateList.valueOf(selected ? 0xFFFEE2E2 : 0xFFF3F4F6));
            chip.setTextColor(selected ? 0xFFDC2626 : 0xFF3F3F46);
        }
    }

    // ---- the product-link picker's list ----------------------------------------------------

    /**
     * Loads the first page again (reset) or the next page of the picker's current list off the
     * main thread: the user's own links for "mine", the platform catalogue otherwise. silent keeps
     * the loading view hidden.
     */
    public static void startListLoading(BaseActivity activity, CategorySelector selector, boolean reset, boolean silent) {
        if (selector.executor == null || selector.executor.isShutdown()) return;
        if (selector.loading && !reset) return;
        int version = ++selector.currentVersion;
        selector.loading = true;
        int page = reset ? 1 : selector.page;
        if (!silent && selector.loadingView != null && (reset || selector.items.isEmpty())) {
            selector.loadingView.setVisibility(View.VISIBLE);
        }
        selector.executor.execute(new ProductListFetcher("mine".equals(selector.selection), selector.sourceText,
                activity, version, selector, selector.query, page, reset));
    }

    /** Near the end of the list, the next page loads while there is one. */
    public static void loadNextPage(BaseActivity activity, CategorySelector selector, boolean reset, boolean silent) {
        if (selector.hasMore && !selector.loading) {
            startListLoading(activity, selector, reset, silent);
        }
    }

    public static void updateEmptyState(CategorySelector selector) {
        if (selector.emptyView != null) {
            selector.emptyView.setVisibility(selector.items.isEmpty() && !selector.loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The market a product is sold in, "" when it names none. */
    public static String getRegionLabel(Context context, String scope) {
        if ("domestic".equals(scope)) return context.getString(com.raldevan.app.R.string.region_domestic);
        if ("overseas".equals(scope)) return context.getString(com.raldevan.app.R.string.region_overseas);
        if ("global".equals(scope)) return context.getString(com.raldevan.app.R.string.region_global);
        return "";
    }

    /** "Price ¥19.90", or "" for a product without a price. */
    public static String buildPriceSummary(Context context, VideoInfo item) {
        if (item.score == null) return "";
        return context.getString(com.raldevan.app.R.string.productPriceLabel) + " "
                + String.format(java.util.Locale.US, "\u00a5%.2f", item.score);
    }

    public static String formatPrice(Context context, VideoInfo item) {
        return buildPriceSummary(context, item);
    }

    /** Where the link comes from (its source label). */
    public static String formatStatus(Context context, VideoInfo item) {
        return item.subtitle;
    }

    /** The author reward a sale of this product earns, "" when none. */
    public static String getSoldCountText(Context context, VideoInfo item) {
        return item.createdAt > 0 ? String.valueOf(item.createdAt) : "";
    }
}
