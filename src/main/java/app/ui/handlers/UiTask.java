/*
 * Runs one of several UI or background jobs whose inputs sit in four untyped slots plus index.
 * Their meaning changes with type, so each cast in run must match the constructor that filled
 * them. The type 1 and type 2 constructors fix type; the other two take it as an argument. Types
 * 0, 1 and 4 change views directly, so they belong on the UI thread. Type 2 makes its reset
 * request inline and posts the result to the UI thread, while the default branch blocks up to 8
 * seconds.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.DownloadedFile;
import app.account.PhoneEmailValidator;
import app.api.ApiClient;
import app.mall.ApiResult;
import app.mall.VideoInfo;
import app.mall.StringResult;
import app.util.ToastHelper;
import app.util2.AppUtils;
import app.webbridge.AudioExtractTask;
import app.webbridge.JsBridge;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.ProfileInfoActivity;
import com.raldevan.app.ui.ResetPasswordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runnable whose {@link #type} selects the task: 0 = restyle ProfileInfoActivity number
 * pickers, 1 = fill a CategorySelector from a list result, 2 = send a password reset
 * request, 4 = lay out the shooting preview, 5 = bind the camera once its provider is ready,
 * other = extract audio from a picked video and report it to a WebView.
 */
public final class UiTask implements Runnable {
    /**
     * first holds the activity, selector or video Uri. second holds a picker, list result,
     * account, parent view, provider future or WebView, depending on type.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Holds the picker value for type 0, the request version for type 1, and the channel for type
     * 2 (1 means phone). The default branch passes it to AudioExtractTask, and the shooting types
     * set it to 0.
     */
    public final int index;
    public final int type;

    /**
     * Builds a type 1 task. index is the request number checked against selector.currentVersion,
     * and fourth is the filter keyword, where null means no filter.
     */
    public UiTask(int index, CategorySelector first, ApiResult second, AppCompatActivity third, String fourth) {
        this.type = 1;
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        int index = this.index;
        switch (this.type) {
            case 0: {
                ProfileInfoActivity activity = (ProfileInfoActivity) this.first;
                int defaultCode = ProfileInfoActivity.DEFAULT_CODE;
                activity.styleNumberPicker((NumberPicker) this.second);
                activity.styleNumberPicker((NumberPicker) this.third);
                NumberPicker minutesPicker = (NumberPicker) this.fourth;
                activity.styleNumberPicker(minutesPicker);
                // The value is applied only if it differs and lies within min..max; with range
                // 0..59, an index of 75 leaves the picker as it is.
                if (minutesPicker.getValue() != index && index >= minutesPicker.getMinValue()
                        && index <= minutesPicker.getMaxValue()) {
                    minutesPicker.setValue(index);
                }
                return;
            }
            case 1: {
                CategorySelector selector = (CategorySelector) this.first;
                // A result whose index no longer equals currentVersion is dropped before any view
                // or list is touched.
                if (index != selector.currentVersion) {
                    return;
                }
                selector.loading = false;
                View emptyView = selector.emptyView;
                if (emptyView != null) {
                    emptyView.setVisibility(8);
                }
                SwipeRefreshLayout refreshLayout = selector.refreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                ArrayList<VideoInfo> currentData = selector.items;
                // Items are cleared before parsing, so the failure branch redraws an empty list
                // beside the error text.
                currentData.clear();
                ApiResult result = (ApiResult) this.second;
                Context context = (AppCompatActivity) this.third;
                if (result.success && result.json != null) {
                    JSONArray items = result.json.optJSONArray("list");
                    // The keyword is trimmed and lower-cased with Locale.ROOT; a null or blank
                    // keyword matches every item.
                    String keyword = this.fourth == null ? "" : ((String) this.fourth).trim().toLowerCase(Locale.ROOT);
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) {
                                String title = item.optString("name", "");
                                String link = item.optString("linkUrl", "");
                                // The match is a case-insensitive substring test on either the
                                // name or linkUrl.
                                boolean match = keyword.isEmpty() || title.toLowerCase(Locale.ROOT).contains(keyword)
                                        || link.toLowerCase(Locale.ROOT).contains(keyword);
                                if (match) {
                                    long id = item.optLong("id", 0L);
                                    long productId = item.optLong("platformProductId", 0L);
                                    boolean inPublicPool = item.optBoolean("inPublicPool", false);
                                    // Items outside the public pool get a negative id derived from their own id
                                    if (!inPublicPool || productId <= 0L) {
                                        // For example, id 17 gives -17, and id 0 or lower gives -1
                                        // because of the max. Items in the pool that have no
                                        // positive productId take this path too.
                                        productId = -Math.max(id, 1L);
                                    }
                                    // The status label comes from visibility (any value but 1 gets
                                    // one string), then from auditStatus 2, then 3, else a
                                    // default. A negative reward is clamped to 0.
                                    VideoInfo video = new VideoInfo(productId, title,
                                            item.optString("imageUrl", ""), link, "", "", null,
                                            item.optInt("visibility", 0) != 1
                                                    ? context.getString(2131886984)
                                                    : item.optInt("auditStatus", 0) == 2
                                                            ? context.getString(2131886976)
                                                            : item.optInt("auditStatus", 0) == 3
                                                                    ? context.getString(2131886978)
                                                                    : context.getString(2131886977),
                                            Math.max(0L, item.optLong("authorRewardGrain", 0L)), true,
                                            item.optString("description", ""),
                                            item.optString("marketScope", ""));
                                    currentData.add(video);
                                    // Ids that were already selected are re-linked to the freshly
                                    // built VideoInfo objects.
                                    if (selector.selectedIds.contains(productId)) {
                                        selector.selectedItems.put(productId, video);
                                    }
                                }
                            }
                        }
                    }
                    // The whole list arrives in one response, so paging is switched off.
                    selector.hasMore = false;
                    selector.adapter.notifyDataSetChanged();
                    AppUtils.updateEmptyState(selector);
                } else {
                    // When the server gives no message, a string resource is used; it is shown
                    // both as a toast and in errorText.
                    String message = result.message == null ? context.getString(2131886510)
                            : result.message;
                    ToastHelper.showToast(context, message, 0);
                    selector.errorText.setText(message);
                    selector.errorText.setVisibility(0);
                    selector.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 2: {
                ResetPasswordActivity activity = (ResetPasswordActivity) this.first;
                Pattern pattern = ResetPasswordActivity.PASSWORD_PATTERN;
                activity.getClass();
                // Slot mapping for type 2: second is the account, third the code and fourth the
                // new password.
                String code = (String) this.third;
                String password = (String) this.fourth;
                String account = (String) this.second;
                // index 1 normalizes the account as a phone number. Any other value treats it as
                // an email and adds the activity's countryCode.
                StringResult result = index == 1
                        ? ApiClient.resetPasswordByPhone(PhoneEmailValidator.normalizePhone(account), code, password)
                        : ApiClient.resetPasswordByEmail(PhoneEmailValidator.normalizeEmail(account),
                                activity.countryCode, code, password);
                // The result is shown through a ResetPasswordRunnable of kind 1 on the UI thread.
                activity.runOnUiThread(new ResetPasswordRunnable(activity, result, 1));
                return;
            }
            case 4: {
                // The shooting preview fills its parent, or a centred 3:4 area of its width.
                MallShootActivity activity = (MallShootActivity) this.first;
                View parent = (View) this.second;
                View preview = activity.previewContainer;
                if (preview == null) return;
                ViewGroup.LayoutParams params = preview.getLayoutParams();
                params.width = parent.getWidth();
                // Integer math: a 1080x2000 parent gives 1080*4/3 = 1440, so the height is 1440,
                // while a 1200-high parent caps it at 1200.
                params.height = activity.useRatio34
                        ? Math.min(parent.getHeight(), parent.getWidth() * 4 / 3) : parent.getHeight();
                // Centring is only set for FrameLayout params; other layouts keep their own
                // placement.
                if (params instanceof android.widget.FrameLayout.LayoutParams) {
                    ((android.widget.FrameLayout.LayoutParams) params).gravity = android.view.Gravity.CENTER;
                }
                preview.setLayoutParams(params);
                return;
            }
            case 5: {
                // The camera provider is ready: keep it and bind the preview and recorder.
                MallShootActivity activity = (MallShootActivity) this.first;
                // Skipped while the activity finishes, so no camera is bound to a closing screen.
                if (activity.isFinishing()) return;
                try {
                    // Any exception from get or bindCamera ends in a toast instead of propagating.
                    activity.cameraProvider = (ProcessCameraProvider) ((Future) this.second).get();
                    activity.bindCamera();
                } catch (Exception e) {
                    ToastHelper.show(activity, activity.getString(2131887175), 0);
                }
                return;
            }
            default: {
                WebView webView = (WebView) this.second;
                Uri uri = (Uri) this.first;
                String callbackId = (String) this.third;
                Activity activity = (Activity) this.fourth;
                File file = null;
                try {
                    // With no Uri, failure is reported without starting any extraction.
                    if (uri == null) {
                        JsBridge.sendExtractAudioDone(webView, callbackId, false, null, null, null,
                                "\u672a\u627e\u5230\u521a\u9009\u62e9\u7684\u89c6\u9891\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9");
                    } else {
                        // A new single-thread executor is made per call, and the calling thread
                        // waits at most 8 seconds for the result.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Future future = executor.submit(new AudioExtractTask(activity, uri, index));
                        DownloadedFile downloadedFile;
                        try {
                            downloadedFile = (DownloadedFile) future.get(8L, TimeUnit.SECONDS);
                        } catch (TimeoutException e) {
                            // On timeout, the task is cancelled with interrupt and the page is
                            // told extraction timed out.
                            future.cancel(true);
                            executor.shutdownNow();
                            JsBridge.sendExtractAudioDone(webView, callbackId, false, null, null, null, "\u539f\u751f\u62bd\u8f68\u8d85\u65f6");
                            return;
                        } finally {
                            executor.shutdownNow();
                        }
                        // The file is kept in a local so the finally block deletes it on every
                        // outcome.
                        file = downloadedFile.file;
                        byte[] bytes = JsBridge.readFileBytes(file);
                        // Results under 128 bytes or over 2097152 bytes (2 MiB) fail. Anything
                        // from 128 to 2097152 inclusive is sent inline.
                        if (bytes.length < 128) {
                            JsBridge.sendExtractAudioDone(webView, callbackId, false, null, null, null, "\u62bd\u8f68\u7ed3\u679c\u4e3a\u7a7a");
                        } else if (bytes.length > 2097152) {
                            JsBridge.sendExtractAudioDone(webView, callbackId, false, null, null, null, "\u62bd\u8f68\u7ed3\u679c\u8f83\u5927\uff0c\u6539\u7528\u670d\u52a1\u5668");
                        } else {
                            // Base64 flag 2 is NO_WRAP, giving a single-line string, sent with
                            // type "audio/mp4" and the file's name.
                            JsBridge.sendExtractAudioDone(webView, callbackId, true, Base64.encodeToString(bytes, 2), "audio/mp4", downloadedFile.name, null);
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // Any exception's message is forwarded to the page; a null or empty message is
                    // replaced by a string resource.
                    String message = e.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = activity.getString(2131886206);
                    }
                    JsBridge.sendExtractAudioDone(webView, callbackId, false, null, null, null, message);
                } finally {
                    // The extracted temp file is deleted after the page is notified, whether
                    // extraction succeeded or not.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
                return;
            }
        }
    }

    /** Types 4 and 5 of the shooting screen: second is the preview's parent or the provider future. */
    public UiTask(MallShootActivity first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = null;
        this.fourth = null;
        this.index = 0;
    }

    /**
     * Builds a type 2 task, where index chooses phone (1) or email, and second, third and fourth
     * are the account, code and password.
     */
    public UiTask(ResetPasswordActivity first, int index, String second, String third, String fourth) {
        this.type = 2;
        this.first = first;
        this.index = index;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Takes type directly; it is used for type 0 and for the default branch. fourth is typed as
     * KeyEvent.Callback, which both NumberPicker (a View) and Activity implement.
     */
    public UiTask(Object first, ViewGroup second, Object third, KeyEvent.Callback fourth, int index, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
    }
}
