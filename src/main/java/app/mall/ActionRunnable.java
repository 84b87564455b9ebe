/*
 * Runs one deferred UI or background task per instance, chosen by the action code, so that many
 * call sites can share one Runnable type when posting work to handlers, views or executors. Each
 * branch reads its inputs from the three untyped slots, acts on the screen, helper or web view
 * held in target, and often hands the result on by posting another Runnable. The network branches
 * (8, 16, 17 and 19) and the payment branch (9) return their results to the main thread through a
 * handler, runOnUiThread or a view post. The branches that touch views directly must run on the
 * thread that owns those views.
 */
package app.mall;

import app.api.ApiClient;
import ble.BleScanner;
import app.webbridge.JsBridge;
import app.webbridge.MallShootBridge;
import app.exec.PixelCopyBlurListener;
import android.os.Handler;
import android.os.Looper;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.runner.ActivityCallback;
import app.deeplink.DeepLinkUtils;
import limits.LimitResult;
import ble.program.StepButtonClickListener;
import app.account.ApiResult;
import app.ble.OtaParams;
import app.ui.handlers.AudioLoginTask;
import app.ui.handlers.FragmentActionRunnable;
import app.ui.handlers.FragmentDataRunnable;
import app.ui.handlers.ImageLoader;
import app.ui.handlers.MessageCategory;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.NearbyUsersAdapter;
import app.ui.handlers.PasswordResultTask;
import app.pay.Listener;
import app.prefs.AppPrefs;
import miniprogram.download.DownloadedProgramSync;
import app.util.AudioAppUtils;
import app.util.ConfigStore;
import app.util.ToastHelper;
import app.util.ViewUtils;
import app.ui.AudioSceneView;
import app.ui.EmbeddedWebView;
import app.ui.WebPlayerView;
import app.ui.DelayedCall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.button.MaterialButton;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.CircularProgressView;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackSuccessActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.MessageCenterActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.lifecycle.MutableLiveData;

/**
 * Runs one of many unrelated tasks, picked by action; target, first and second are untyped and
 * cast inside each case, so whoever builds an instance must put exactly the types that case casts
 * into exactly the slots it reads, or run() fails with a ClassCastException. Any action not
 * matched below, including negative ones, falls to the message-center branch. The CameraX and
 * media3 code that the minified build merged here runs from the library itself.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Branch selector for run(). Codes 0, 1, 2, 4 to 10 and 16 to 28 have their own branches.
     * Every other value, such as 3 or 11, goes to the default message-center branch.
     */
    public final int action;
    /**
     * Object the chosen branch mainly acts on: a fragment, activity, web view holder, helper or
     * array, depending on the action.
     */
    public final Object target;
    /**
     * First and second are the extra inputs for the branch. Their meaning differs per action, and
     * some constructors fill them in a different parameter order, so check which constructor a
     * call site uses before reading a slot.
     */
    public final Object first;
    public final Object second;

    /**
     * Action 27. Shows the start button again (visibility 0 is VISIBLE), hides the progress ring
     * (8 is GONE) and shows a resource toast through the fragment's context. Because
     * requireContext() is used, this must run while the fragment is still attached.
     */
    private void restoreDownloadButton() {
        MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
        ((ImageButton) this.first).setVisibility(0);
        ((CircularProgressView) this.second).setVisibility(8);
        ToastHelper.showResToast(fragment.requireContext(), 2131888006);
    }

    /**
     * Action 28. Reads the script from second, the intended WebView from first and the activity
     * from target. It runs nothing unless the activity reports its WebView alive and that WebView
     * is the very one the task was built with.
     */
    private void evaluateScript() {
        String js = (String) this.second;
        MallWebActivity activity = (MallWebActivity) this.target;
        if (activity.isWebViewAlive()) {
            WebView wv = activity.webView;
            // only run the script on the WebView it was meant for
            if (wv == (WebView) this.first) {
                try {
                    // The null callback discards the script's return value. Any exception from the
                    // call is swallowed, so a failed script leaves no trace.
                    wv.evaluateJavascript(js, null);
                } catch (Exception unused) {
                }
            }
        }
    }

    @Override
    public final void run() {
        // Each case returns on its own, so no case falls through into the next.
        switch (this.action) {
            case 0: {
                String resolvedUrl = (String) this.second;
                MallFeedManager preloader = (MallFeedManager) this.target;
                Activity activity = (Activity) this.first;
                // Action 0 preloads a mall page. If the activity is finishing, only the loading
                // flag is cleared, and no container, WebView or feed prefetch is started.
                if (activity.isFinishing()) {
                    preloader.loading = false;
                } else {
                    // The hidden container is built once per preloader and reused later. It is
                    // attached only when the content root is a ViewGroup.
                    if (preloader.container == null) {
                        View rootLayout = activity.findViewById(android.R.id.content);
                        if (rootLayout instanceof ViewGroup) {
                            // invisible 1x1 host for the preloading WebView
                            FrameLayout frameLayout = new FrameLayout(activity);
                            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                            frameLayout.setVisibility(4);
                            ((ViewGroup) rootLayout).addView(frameLayout);
                            preloader.container = frameLayout;
                        }
                    }
                    // Still null means the content root was not a ViewGroup. Loading is then
                    // marked done without a WebView, but the feed prefetch below still runs.
                    if (preloader.container == null) {
                        preloader.loading = false;
                    } else {
                        try {
                            // The preloading WebView is created once and kept in the preloader.
                            // Later runs only change the URL it shows.
                            if (preloader.webView == null) {
                                preloader.webView = new WebView(preloader.container.getContext());
                                MallWalletHelper.configureWebView(preloader.webView);
                                // Removing the interface first means the native bridge name is
                                // bound once, to this WebView's own bridge object.
                                preloader.webView.removeJavascriptInterface("RaldevanNative");
                                preloader.webView.addJavascriptInterface(new MallShootBridge(null, preloader.webView), "RaldevanNative");
                                preloader.webView.setWebViewClient(new SwitchWebViewClient(0, preloader));
                                // Layout params of -1 by -1 are MATCH_PARENT, so the WebView fills
                                // the 1x1 container.
                                preloader.container.addView(preloader.webView, new ViewGroup.LayoutParams(-1, -1));
                            }
                            // A URL equal to currentUrl is not loaded again. Repeated preloads of
                            // the same page therefore cost nothing.
                            if (!resolvedUrl.equals(preloader.currentUrl)) {
                                preloader.currentUrl = resolvedUrl;
                                preloader.webView.loadUrl(resolvedUrl);
                            }
                        } catch (Exception e) {
                            // Any failure while creating or loading tears the WebView down, so the
                            // next run starts fresh from a null webView.
                            preloader.destroyWebView();
                        } finally {
                            // The flag is cleared on success and on failure alike, so a later
                            // preload request is not blocked.
                            preloader.loading = false;
                        }
                    }
                    // Runs on both the container and no-container paths. Only a finishing activity
                    // skips it.
                    preloader.prefetchFeed();
                }
                return;
            }
            case 1: {
                // Action 1 puts rendered bitmaps into item views. target holds the bitmaps and
                // second the views, and index i of one matches index i of the other.
                boolean finishing = ((Activity) this.first).isFinishing();
                Bitmap[] bitmaps = (Bitmap[]) this.target;
                if (!finishing) {
                    View[] itemViews = (View[]) this.second;
                    for (int index = 0; index < itemViews.length; index++) {
                        ImageView mark = (ImageView) itemViews[index].findViewById(2131298062);
                        // Views with no mark image, or slots with a null bitmap, are left as they
                        // are.
                        if (mark != null && bitmaps[index] != null) {
                            try {
                                // Clearing Glide first stops any pending Glide load from later
                                // replacing the bitmap set below. A Glide failure is ignored.
                                RequestManager glideInstance = Glide.with(mark);
                                glideInstance.clear(mark);
                            } catch (Exception unused) {
                            }
                            // Color 0 is fully transparent, and FIT_CENTER shows the whole bitmap
                            // without cropping.
                            mark.setBackgroundColor(0);
                            mark.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mark.setImageBitmap(bitmaps[index]);
                        }
                    }
                    return;
                }
                // the screen is gone, so the rendered bitmaps are no longer needed
                for (Bitmap bmp : bitmaps) {
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                return;
            }
            case 2: {
                View[] itemViews = (View[]) this.target;
                // Action 2 marks the selected template. An item is "on" when its id in second
                // equals the selected id in first[0]. For example, with first {2} and second {0,
                // 2, 5}, only item 1 gets the on background and items 0 and 2 get the plain one.
                for (int i = 0; i < itemViews.length; i++) {
                    boolean selected = ((int[]) this.first)[0] == ((int[]) this.second)[i];
                    View check = itemViews[i].findViewById(2131298056);
                    if (check != null) {
                        check.setBackgroundResource(selected ? DrawableIds.bg_video_share_template_item_on
                                : DrawableIds.bg_video_share_template_item);
                    }
                }
                return;
            }
            case 4: {
                Context ctx = (Context) this.target;
                String appsV4Id = (String) this.second;
                Runnable finishRunnable = (Runnable) this.first;
                // Action 4 runs the remote sync of downloaded programs. The shared syncRunning
                // flag is taken before the call and reset in finally, so it never stays set after
                // a failure.
                AtomicBoolean syncRunning = DownloadedProgramSync.syncRunning;
                try {
                    DownloadedProgramSync.syncWithRemote(ctx, appsV4Id, finishRunnable);
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    // the sync is over either way
                    syncRunning.set(false);
                    // Pending sync callbacks are flushed after the flag is cleared, on failure as
                    // well as on success.
                    DownloadedProgramSync.flushCallbacks();
                }
                return;
            }
            case 5: {
                String appsV4Id = (String) this.second;
                String programId = (String) this.target;
                String programData = (String) this.first;
                try {
                    // Action 5 adds one remote program, with the ids and data all as strings. Any
                    // exception is swallowed, so the caller gets no signal of failure.
                    DownloadedProgramSync.addRemoteProgram(appsV4Id, programId, programData);
                } catch (Exception e) {
                    e.getMessage();
                }
                return;
            }
            case 6: {
                WebPlayerView fWebView = (WebPlayerView) this.target;
                String authCode = (String) this.second;
                String loginCode = (String) this.first;
                JSONObject config = fWebView.config;
                // The step sent to the page defaults to 4. It stays 4 when config is null, lacks
                // "step", or holds a value that optInt cannot read as a number.
                int step = 4;
                if (config != null && config.has("step")) {
                    step = config.optInt("step", 4);
                }
                JsBridge.sendAudioAuthDone(fWebView.webView, step, authCode, loginCode);
                // The project number follows the auth-done message only when it is present and
                // non-empty.
                if (fWebView.projectNo != null && !fWebView.projectNo.isEmpty()) {
                    JsBridge.sendEmbeddedProjectNo(fWebView.webView, fWebView.projectNo);
                }
                return;
            }
            case 7: {
                EmbeddedWebView mWebView = (EmbeddedWebView) this.target;
                String authCode = (String) this.second;
                String userId = (String) this.first;
                // Action 7 is the embedded variant. It always sends step 3, and its payUrl field
                // is what gets sent as the project number.
                JsBridge.sendAudioAuthDone(mWebView.webView, 3, authCode, userId);
                if (mWebView.payUrl != null && !mWebView.payUrl.isEmpty()) {
                    JsBridge.sendEmbeddedProjectNo(mWebView.webView, mWebView.payUrl);
                }
                return;
            }
            case 8: {
                AudioSceneView sceneView = (AudioSceneView) this.target;
                ArrayList materials = (ArrayList) this.first;
                JSONArray selection = (JSONArray) this.second;
                try {
                    // Action 8 builds and submits an audio merge request, then hands OTA
                    // parameters to the main thread. An empty account id stops it at once with a
                    // status message.
                    String accountId = DeviceHelper.getAccountId(sceneView.getContext());
                    String deviceKey = sceneView.getDeviceKey();
                    if (accountId.isEmpty()) {
                        sceneView.showStatus(sceneView.getResString(2131887903));
                        return;
                    }
                    JSONArray materialArray = new JSONArray();
                    JSONArray mergeOrder = new JSONArray();
                    // One entry per material, in list order. Missing fields take defaults: a
                    // material with only an id gets bitrate 32, sampleRate 16000, channels 1,
                    // encodingType "CBR", and the account id as openid. Title falls back to name,
                    // then to an empty string.
                    for (int i = 0; i < materials.size(); i++) {
                        JSONObject material = (JSONObject) materials.get(i);
                        JSONObject entry = new JSONObject();
                        entry.put("id", material.opt("id"));
                        entry.put("title", material.optString("title", material.optString("name", "")));
                        entry.put("bitrate", material.optInt("bitrate", 32));
                        entry.put("sampleRate", material.optInt("sampleRate", 16000));
                        entry.put("channels", material.optInt("channels", 1));
                        entry.put("encodingType", material.optString("encodingType", "CBR"));
                        entry.put("projectType", material.optString("projectType", "K23024"));
                        entry.put("mp3", material.optString("mp3"));
                        entry.put("datUrl", material.optString("datUrl"));
                        entry.put("createDate", material.opt("createDate"));
                        entry.put("mac", material.optString("mac"));
                        entry.put("openid", material.optString("openid", accountId));
                        materialArray.put(entry);
                        JSONObject orderEntry = new JSONObject();
                        orderEntry.put("id", material.opt("id"));
                        // The merge order is simply the position in the materials list, so
                        // reordering the list reorders the merge.
                        orderEntry.put("order", i);
                        mergeOrder.put(orderEntry);
                    }
                    JSONObject body = new JSONObject();
                    body.put("materials", materialArray);
                    body.put("openid", accountId);
                    body.put("mergeOrder", mergeOrder);
                    // projectNo is sent only when resolution gives a non-empty string.
                    String projectNo = DeviceHelper.resolveProductNo(sceneView.getContext(), sceneView.config, sceneView.cacheKey);
                    if (!projectNo.isEmpty()) {
                        body.put("projectNo", projectNo);
                    }
                    // Cancellation is checked before the UI task is posted and again after the
                    // network call, so a cancel during the slow request still stops before any OTA
                    // step.
                    if (sceneView.cancelRequested) {
                        sceneView.showStatus("__OTA_CANCELLED__");
                        return;
                    }
                    // Task 17 gets the materials on the main thread before the blocking POST
                    // starts.
                    sceneView.mainHandler.post(new MultiTaskRunnable(sceneView, 17, materials));
                    JSONObject response = ApiClient.postJson("/audio/materials/merge-convert", deviceKey, body);
                    if (sceneView.cancelRequested) {
                        sceneView.showStatus("__OTA_CANCELLED__");
                        return;
                    }
                    // Only a response with code 200 counts as success. If there is no "data"
                    // object, the top-level response is read as the data.
                    if (response != null && response.optInt("code", -1) == 200) {
                        JSONObject data = response.optJSONObject("data");
                        if (data == null) {
                            data = response;
                        }
                        // The size is read from fileSize and falls back to file_size. Zero or
                        // missing skips the limit check entirely.
                        long fileSize = data.optLong("fileSize", data.optLong("file_size", 0L));
                        if (fileSize > 0L) {
                            // The checked size is one third of fileSize, rounded up, with a
                            // minimum of 1. For example, 10 gives ceil(3.33) = 4 and 1 gives
                            // ceil(0.33) = 1. When the state is not within the limit, the
                            // formatted limit is posted to the UI and no OTA starts.
                            LimitResult sizeState = DeepLinkUtils.createSizeState(fileSize > 0L ? Math.max(1L, (long) Math.ceil(fileSize / 3.0)) : 0L);
                            if (!sizeState.within) {
                                String limitText = DeepLinkUtils.formatLimitBytes(sizeState);
                                sceneView.mainHandler.post(new DelayedCall(1, sceneView, limitText));
                                return;
                            }
                        }
                        // The id is tried as datId, then id, then dat_id. The URL is tried as
                        // datUrl, then dat_url, then downloadUrl. Without an id the flow stops
                        // with a status message.
                        String datId = data.optString("datId", data.optString("id", data.optString("dat_id", "")));
                        String datUrl = data.optString("datUrl", data.optString("dat_url", data.optString("downloadUrl", "")));
                        if (datId.isEmpty()) {
                            sceneView.showStatus(sceneView.getResString(2131887944));
                            return;
                        }
                        // An empty download URL is passed as null. The selection array travels on
                        // as its JSON string.
                        OtaParams otaParams = new OtaParams(accountId, datId, deviceKey, datUrl.isEmpty() ? null : datUrl, null, selection.toString());
                        sceneView.mainHandler.post(new MultiTaskRunnable(sceneView, 18, otaParams));
                        return;
                    }
                    // The error text is taken from "message", then "msg", then a resource string.
                    // A null response goes straight to the resource string.
                    sceneView.showStatus(response != null
                            ? response.optString("message", response.optString("msg", sceneView.getResString(2131887913)))
                            : sceneView.getResString(2131887913));
                } catch (Exception e) {
                    // Any exception, including a JSON error, ends as a status message. When the
                    // exception has no message, a resource string is shown instead.
                    sceneView.showStatus(e.getMessage() != null ? e.getMessage() : sceneView.getResString(2131886658));
                }
                return;
            }
            case 9: {
                Activity activity = (Activity) this.first;
                // Action 9 runs an Alipay payment for the order string in second. The result map
                // goes back to the UI thread wrapped as task 25 for the listener held in target.
                Map<String, String> payResult = new PayTask(activity).payV2((String) this.second, true);
                activity.runOnUiThread(new MultiTaskRunnable((Listener) this.target, 25, payResult));
                return;
            }
            case 10: {
                ImageView preview = (ImageView) this.target;
                View anchor = (View) this.second;
                Activity activity = (Activity) this.first;
                // Action 10 captures the screen for a blurred preview. A zero or negative display
                // size skips the capture.
                int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
                int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
                if (widthPixels > 0 && heightPixels > 0) {
                    // copy the current window contents into a screen-sized bitmap
                    Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
                    try {
                        // The listener receives the bitmap on the main looper. Any throwable from
                        // the request is swallowed, leaving the preview unchanged.
                        PixelCopy.request(activity.getWindow(), bitmap, new PixelCopyBlurListener(preview, bitmap, activity, anchor), new Handler(Looper.getMainLooper()));
                    } catch (Throwable unused) {
                    }
                }
                return;
            }
            case 16: {
                // Action 16 sends a "cancel" action with second and first as its arguments. The
                // result goes to the activity's main handler as callback 2.
                AccountDeletionVerifyActivity activity = (AccountDeletionVerifyActivity) this.target;
                ApiResult result = ApiClient.submitAction((String) this.second, (String) this.first, "cancel");
                activity.mainHandler.post(new ActivityCallback(activity, 2, result));
                return;
            }
            case 17: {
                AudioLoginActivity activity = (AudioLoginActivity) this.target;
                String account = (String) this.second;
                // Action 17 logs in with the account in second, region "CN" and the code in first.
                // The result and the account go back to the UI thread.
                ApiResult loginResult = ApiClient.submitAction(account, "CN", (String) this.first);
                activity.runOnUiThread(new AudioLoginTask(activity, loginResult, account, 0));
                return;
            }
            case 18: {
                AudioWebActivity activity = (AudioWebActivity) this.target;
                // Action 18 forwards the auth result to the web page, but only while a WebView
                // exists and the activity is not finishing.
                if (activity.webView != null && !activity.isFinishing()) {
                    JsBridge.sendAudioAuthDone(activity.webView, activity.pendingLoginCode, (String) this.second, (String) this.first);
                }
                return;
            }
            case 19: {
                ChangePasswordActivity activity = (ChangePasswordActivity) this.target;
                // Action 19 changes the password with second and first, then posts the result back
                // as password task 1.
                StringResult result = ApiClient.changePassword((String) this.second, (String) this.first);
                activity.runOnUiThread(new PasswordResultTask(activity, result, 1));
                return;
            }
            case 20: {
                EditAddressActivity activity = (EditAddressActivity) this.target;
                // Action 20 handles the save result. Nothing happens if the activity is already
                // finishing.
                if (!activity.isFinishing()) {
                    StringResult result = (StringResult) this.first;
                    // On failure the saving flag is cleared and the save button is re-enabled with
                    // its label reset, so the user can retry. The server message is shown, or a
                    // fallback string when it is null.
                    if (!result.success) {
                        activity.saving = false;
                        MaterialButton btnSave = (MaterialButton) this.second;
                        if (btnSave != null) {
                            btnSave.setEnabled(true);
                            btnSave.setText(2131886701);
                        }
                        String message = result.message;
                        ToastHelper.showToast(activity, message == null ? activity.getString(2131886137) : message, 0);
                    } else {
                        // On success a confirmation toast is shown and the screen closes.
                        ToastHelper.showToast(activity, activity.getString(2131886702), 0);
                        activity.finish();
                    }
                }
                return;
            }
            case 21: {
                // Action 21 handles a save that threw. It resets the same state as a failed save
                // and shows the exception message or the fallback string.
                EditAddressActivity activity = (EditAddressActivity) this.target;
                if (!activity.isFinishing()) {
                    activity.saving = false;
                    MaterialButton btnSave = (MaterialButton) this.first;
                    if (btnSave != null) {
                        btnSave.setEnabled(true);
                        btnSave.setText(2131886701);
                    }
                    Throwable error = (Exception) this.second;
                    ToastHelper.showToast(activity, error.getMessage() != null ? error.getMessage() : activity.getString(2131886137), 0);
                }
                return;
            }
            case 22: {
                FeedbackActivity self = (FeedbackActivity) this.target;
                if (!self.isFinishing()) {
                    // Action 22 handles a feedback submission. The result is in first, and second
                    // holds an object whose flag field is an AtomicBoolean.
                    ResultInfo submitResult = (ResultInfo) this.first;
                    // On success the form is reset to its defaults, with the type
                    // back to bug and the media cleared, before the success screen opens.
                    if (submitResult.success) {
                        // Progress is pushed to 100 before the form is reset.
                        self.updateProgress(new SsaFormatLine(4, 100, 0, 0, 0, 0));
                        TextView textView1 = self.descriptionInput;
                        if (textView1 != null) {
                            textView1.setText("");
                        }
                        TextView textView2 = self.bodyInput;
                        if (textView2 != null) {
                            textView2.setText("");
                        }
                        self.selectedType = "bug";
                        self.updateChips();
                        self.imageUris.clear();
                        self.videoUri = null;
                        self.refreshThumbnails();
                        self.updateCounter();
                        self.setSending(false);
                        self.startActivity(new Intent(self, FeedbackSuccessActivity.class));
                    } else if (!submitResult.flag && !((AtomicBoolean) ((LazyDiskCacheHolder) this.second).flag).get()) {
                        self.setSending(false);
                        String message = submitResult.message;
                        ToastHelper.showToast(self, message == null ? self.getString(2131887034) : message, 0);
                    } else {
                        self.setSending(false);
                        ToastHelper.showToast(self, self.getString(2131887056), 0);
                    }
                }
                return;
            }
            case 23: {
                String url = (String) this.second;
                ImageView imageView = (ImageView) this.target;
                Bitmap bitmap = (Bitmap) this.first;
                // Action 23 delivers a loaded bitmap. The view-to-url map is shared with the
                // loader, so it is read under its own lock.
                WeakHashMap viewTags = ImageLoader.viewTags;
                String currentTag;
                synchronized (viewTags) {
                    currentTag = (String) viewTags.get(imageView);
                }
                // skip stale results for views that were rebound to another url
                if (url.equals(currentTag) && bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
            case 24: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
                // Action 24 hides the add button (4 is INVISIBLE) and shows the fragment's active
                // dialog full screen.
                fragment.addButton.setVisibility(4);
                Dialog activeDialog = fragment.activeDialog;
                Window w = activeDialog != null ? activeDialog.getWindow() : null;
                if (w != null) {
                    try {
                        AudioAppUtils.configureSystemBars(w);
                        // The window gets a transparent background and a layout of -1 by -1, which
                        // is MATCH_PARENT in both directions.
                        w.setBackgroundDrawable(new ColorDrawable(0));
                        w.setLayout(-1, -1);
                        // Integer.MIN_VALUE is the high-bit window flag that lets the window draw
                        // behind the system bars.
                        w.addFlags(Integer.MIN_VALUE);
                        // Below SDK 35 the status bar color is also set to transparent. Failures
                        // in any of these window calls are ignored and the dialog is still shown.
                        if (Build.VERSION.SDK_INT < 35) {
                            AudioAppUtils.applyStatusBarColor(w, 0);
                        }
                    } catch (Exception unused) {
                    }
                }
                // The dialog is shown before the TaskRunnable is posted to the view in first, so
                // that task runs after the dialog is on screen.
                fragment.activeDialog.show();
                ((View) this.first).post((TaskRunnable) this.second);
                return;
            }
            case 25: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
                JSONObject program = (JSONObject) this.first;
                // Action 25 opens a program. A null program JSON shows an error toast instead.
                if (program == null) {
                    ToastHelper.showResToast(fragment.requireContext(), 2131888018);
                } else {
                    AppPrefs localStore = fragment.localStore;
                    String programId = (String) this.second;
                    // A program that the local store already marks as selected opens directly
                    // through data task 4, without a dialog.
                    if (localStore.isSelected(programId)) {
                        fragment.recyclerView.post(new FragmentDataRunnable(fragment, programId, 4));
                    } else {
                        View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(2131492987, null, false);
                        dialogView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        ImageView iconView = (ImageView) dialogView.findViewById(2131297644);
                        TextView nameView = (TextView) dialogView.findViewById(2131297645);
                        ImageButton startButton = (ImageButton) dialogView.findViewById(2131296744);
                        CircularProgressView progressView = (CircularProgressView) dialogView.findViewById(2131296746);
                        View closeButton = (ImageButton) dialogView.findViewById(2131296633);
                        ImageView giftView = (ImageView) dialogView.findViewById(2131296361);
                        String names = program.optString("names", "");
                        String localizedName = ViewUtils.getLocalizedText(fragment.requireContext(), names);
                        // The shown name falls back in order: localized names, then "name", then
                        // the program id.
                        nameView.setText(localizedName.isEmpty() ? program.optString("name", programId) : localizedName);
                        String icon = program.optString("icon", "");
                        if (icon != null && !icon.isEmpty()) {
                            ViewUtils.loadImage(iconView, fragment.requireContext(), icon);
                        }
                        Dialog dialog = new Dialog(fragment.requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
                        dialog.setContentView(dialogView);
                        // The dialog cannot be cancelled by back or by an outside touch, so it
                        // closes only through its own buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        // The start button gets the listener that drives the download progress
                        // ring inside this dialog.
                        startButton.setOnClickListener(new StepButtonClickListener(fragment, programId, startButton, progressView, program, dialog));
                        closeButton.setOnClickListener(new DismissClickListener(dialog, 3));
                        if (giftView != null) {
                            View decorView = fragment.requireActivity().getWindow().getDecorView();
                            // With a gift view the dialog is handed to a task posted on the decor
                            // view, which runs after the current frame. Without one it is shown
                            // full screen at once.
                            decorView.post(new TaskRunner(fragment, decorView, giftView, dialog, 5));
                        } else {
                            fragment.showFullScreenDialog(dialog);
                        }
                    }
                }
                return;
            }
            case 26: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.target;
                // Action 26 finishes a BLE scan round, but only if the fragment is still scanning.
                if (fragment.scanning) {
                    BleScanner bleScanner = fragment.bleScanner;
                    if (bleScanner != null) {
                        bleScanner.stopScan();
                    }
                    NearbyUsersAdapter adapter = fragment.adapter;
                    String deviceName = (String) this.second;
                    if (adapter != null) {
                        // The LinkedHashSet is copied into a list in insertion order, so names
                        // appear in the order they were found without duplicates.
                        adapter.setNames(deviceName, new ArrayList<>((LinkedHashSet) this.first));
                    }
                    fragment.adapter.setLoading(deviceName, false);
                    // Task 8 is scheduled 10,000 ms (10 s) later on the fragment's handler.
                    fragment.mainHandler.postDelayed(new FragmentActionRunnable(fragment, 8), 10000L);
                }
                return;
            }
            case 27:
                restoreDownloadButton();
                return;
            case 28:
                evaluateScript();
                return;
            default: {
                // Default branch: refreshes the message-center categories from the latest messages
                // in first and the unread counts in second.
                MessageCenterActivity activity = (MessageCenterActivity) this.target;
                if (!activity.isFinishing()) {
                    ArrayList messages = activity.messages;
                    // Every category is first marked not updated, so each refresh can fill it from
                    // new data.
                    Iterator iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        ((MessageCategory) iterator.next()).updated = false;
                    }
                    JSONArray latest = (JSONArray) this.first;
                    for (int index = 0; index < latest.length(); index++) {
                        JSONObject item = latest.optJSONObject(index);
                        if (item == null) {
                            continue;
                        }
                        String msgType = item.optString("msgType", "");
                        // Messages of type "cs" never reach any category.
                        if ("cs".equals(msgType)) {
                            continue;
                        }
                        // map the message type to its category key
                        String categoryKey;
                        // Known types map to fixed keys. For example, "like" and "interact" both
                        // map to "interact", and an unknown type such as "notice" maps to
                        // "system".
                        if ("video_audit_pass".equals(msgType)
                                || "video_audit_reject".equals(msgType)
                                || "video_offline".equals(msgType)) {
                            categoryKey = "video";
                        } else if ("recharge".equals(msgType)
                                || "grain_low".equals(msgType)
                                || "grain_change".equals(msgType)) {
                            categoryKey = "wallet";
                        } else if ("interact".equals(msgType)
                                || "like".equals(msgType)) {
                            categoryKey = "interact";
                        } else if ("follow".equals(msgType)) {
                            categoryKey = "follow";
                        } else if ("comment".equals(msgType)) {
                            categoryKey = "comment";
                        } else if ("favorite".equals(msgType)) {
                            categoryKey = "favorite";
                        } else {
                            categoryKey = "system";
                        }
                        MessageCategory category = null;
                        // Linear search by key. If no category has that key, the message is
                        // dropped.
                        Iterator categories = messages.iterator();
                        while (categories.hasNext()) {
                            MessageCategory candidate = (MessageCategory) categories.next();
                            if (candidate.key.equals(categoryKey)) {
                                category = candidate;
                                break;
                            }
                        }
                        // only the first (latest) message of each category is shown
                        if (category != null && !category.updated) {
                            category.description = MessageFormatter.summarize(activity, item);
                            String createTime = item.optString("createTime", "");
                            // A time longer than five characters that starts with "20" loses its
                            // first five characters, which drops a four-digit year and its
                            // separator. Any other time is kept as it is.
                            if (createTime.length() > 5 && createTime.startsWith("20")) {
                                createTime = createTime.substring(5);
                            }
                            category.time = createTime;
                            category.updated = true;
                        }
                    }
                    // Each category takes its unread count from second by key. A missing key, a
                    // null object or a negative value gives 0.
                    for (MessageCategory category : (ArrayList<MessageCategory>) messages) {
                        JSONObject unreadCounts = (JSONObject) this.second;
                        category.unreadCount = Math.max(0, unreadCounts != null ? unreadCounts.optInt(category.key, 0) : 0);
                    }
                    // The adapter is refreshed once, after all categories are updated.
                    activity.adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /**
     * The activity goes into first, the slot that actions 1, 10 and 9 read as an Activity.
     */
    public ActionRunnable(Activity activity, Object target, Object second, int action) {
        this.action = action;
        this.first = activity;
        this.target = target;
        this.second = second;
    }

    /**
     * Always builds action 9, with the Alipay order string in second and the result listener in
     * target.
     */
    public ActionRunnable(Activity activity, String orderInfo, Listener listener) {
        this.action = 9;
        this.first = activity;
        this.second = orderInfo;
        this.target = listener;
    }

    /**
     * Plain slot order: target, first, second.
     */
    public ActionRunnable(Object target, Object first, Object second, int action) {
        this.action = action;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * The String parameter goes to second and the Object to first. This keeps it distinct from the
     * plain constructor when the second argument is a string.
     */
    public ActionRunnable(Object target, String second, Object first, int action) {
        this.action = action;
        this.target = target;
        this.second = second;
        this.first = first;
    }

    /**
     * The leading String goes to second, and target and first follow. Check the argument order at
     * each call site.
     */
    public ActionRunnable(String second, Object target, Object first, int action) {
        this.action = action;
        this.second = second;
        this.target = target;
        this.first = first;
    }
}
