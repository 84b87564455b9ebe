/*
 * Runs one of several unrelated UI, network and device jobs from a single Runnable, choosing the
 * job by the kind fixed at construction and reading its inputs from five untyped Object slots.
 * Each constructor decides which slot holds which argument, so a caller must use the slot order
 * its kind expects. Branches that do network or device work hand their outcome back through
 * runOnUiThread, a Handler or WebView.post, while the others touch views directly. Kinds 11, 13
 * and 15 go to private helpers, and any kind without its own case runs the web upload branch.
 */
package app.mall;

import app.ui.handlers.CategorySelector;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.MiniProgramHomeFragment;
import app.ui.handlers.PixelCopyCallback;
import app.ui.handlers.FeedbackResultCallback;
import app.ui.ActivityTask;
import app.ui.AudioSceneView;
import app.ui.SplashLogoView;
import app.runner.StringUtils;
import app.util.MediaUploader;
import app.util.ToastHelper;
import app.util2.AppUtils;
import app.account.DialogUtil;
import app.account.SessionStore;
import app.exec.AsyncUtils;
import app.api.ApiClient;
import app.remote.StatsReporter;
import app.ble.DeviceController;
import app.web.Listener;
import app.webbridge.MallShootBridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackDetailActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.app.AppCompatActivity;

// Runs one of several small tasks chosen by kind; the five slots carry that task's arguments.
// The CameraX code that the minified build merged here runs from the library itself.
public final class TaskRunnable implements Runnable {

    /**
     * Picks the branch in run; values with no case of their own, such as 14, reach the default web
     * upload branch.
     */
    public final int kind;

    /**
     * The slots are typed only by the casts in run, so an argument of the wrong type fails with
     * ClassCastException when the task runs, not when it is built.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Builds the kind 13 task: fourth must be a TaskRunnable run after a successful addition and
     * fifth the ChipGroup that is redrawn from the tag list.
     */
    public TaskRunnable(EditText input, ArrayList tags, AppCompatActivity activity, TaskRunnable refresh, ChipGroup chipGroup) {
        this.kind = 13;
        this.first = input;
        this.second = tags;
        this.third = activity;
        this.fourth = refresh;
        this.fifth = chipGroup;
    }

    /**
     * Adds the input's text as a tag by appending it to a copy of the list and passing that copy
     * through TagTextUtils.normalizeTags; the original list changes only if the normalized result
     * differs in size from it.
     */
    private final void addChipFromInput() {
                EditText input = (EditText) this.first;
                String text;
                // A null Editable counts as empty text, and empty text does nothing at all.
                if (input.getText() != null) {
                    text = StringUtils.textOf(input);
                } else {
                    text = "";
                }
                if (!text.isEmpty()) {
                    ArrayList tags = (ArrayList) this.second;
                    ArrayList newList = new ArrayList(tags);
                    newList.add(text);
                    ArrayList normalized = TagTextUtils.normalizeTags(newList);
                    // A normalized list no bigger than the old one means the new text added
                    // nothing, so the list is left untouched and a toast is shown instead.
                    if (normalized.size() == tags.size()) {
                        Context context = (AppCompatActivity) this.third;
                        // With five or more tags already present one message is shown, otherwise
                        // the other; the choice depends only on the old list size.
                        if (tags.size() >= 5) {
                            ToastHelper.showToast(context, context.getString(2131887792), 0);
                        } else {
                            ToastHelper.showToast(context, context.getString(2131887789), 0);
                        }
                    } else {
                        // The list is cleared and refilled rather than replaced, so every holder
                        // of this same ArrayList sees the new tags.
                        tags.clear();
                        tags.addAll(normalized);
                        input.setText("");
                        ((TaskRunnable) this.fourth).run();
                        DialogUtil.renderChips((ChipGroup) this.fifth, tags);
                    }
                }
    }

    /**
     * Saves the video for kind 11 by calling MallApi.saveVideo with fields read from the activity,
     * then reports on the UI thread through DispatchRunnable with code 4 and the response, or code
     * 5 and the exception.
     */
    private final void publishVideo() {
        ProfileVideoPublishActivity activity = (ProfileVideoPublishActivity) this.second;
        Long videoId = (Long) this.first;
        String title = (String) this.third;
        String category = (String) this.fourth;
        Integer totalEpisodes = (Integer) this.fifth;
        try {
            // The cover fields depend on hasCover and pendingSave: with both true the three label
            // values are sent and the mentions list is null; with hasCover true and pendingSave
            // false a copy of mentions is sent and the flag after it is true; without a cover all
            // of them are null and the flag is false.
            TextInfo response = MallApi.saveVideo(activity, title, null, activity.extraPayload, videoId, "", category, totalEpisodes, false, activity.publishMode, activity.draftText, activity.originalEdited, (activity.hasCover && activity.pendingSave) ? activity.primaryLabel : null, (activity.hasCover && activity.pendingSave) ? activity.secondaryLabel : null, (activity.hasCover && activity.pendingSave) ? activity.caption : null, (activity.hasCover && !activity.pendingSave) ? new ArrayList<>(activity.mentions) : null, activity.hasCover && !activity.pendingSave, false, null, null);
            activity.runOnUiThread(new DispatchRunnable(activity, 4, response));
        } catch (Exception e2) {
            activity.runOnUiThread(new DispatchRunnable(activity, 5, e2));
        }
    }

    /**
     * Sends firmware to a device for kind 15: connect, initSession, writePairCodes, then
     * uploadFirmware, reporting steps 0, 5 and 6 between them and stopping quietly as soon as the
     * controller's cancelled flag is set.
     */
    private final void uploadBytes() {
        DeviceController controller = (DeviceController) this.second;
        byte[] firmware = (byte[]) this.third;
        String macAddress = (String) this.first;
        List pairCode = (List) this.fourth;
        ArrayList progressListener = (ArrayList) this.fifth;
        try {
            if (!controller.cancelled) {
                // stateValue holds the total byte count for progress, zero when no firmware is
                // given, and progressValue starts again from zero.
                controller.stateValue = firmware != null ? firmware.length : 0L;
                controller.progressValue = 0L;
                controller.connect(macAddress);
                controller.reportStep(0);
                controller.initSession();
                if (!controller.cancelled) {
                    controller.reportStep(5);
                    // A null or empty pair-code list becomes an empty list, so writePairCodes
                    // never receives null.
                    List writeCodes = (pairCode == null || pairCode.isEmpty()) ? Collections.EMPTY_LIST : pairCode;
                    controller.writePairCodes(writeCodes);
                    if (!controller.cancelled) {
                        controller.reportStep(6);
                        controller.uploadFirmware(firmware, progressListener);
                        // Success is reported as a null message with true only when the upload was
                        // not cancelled and a listener exists.
                        if (!controller.cancelled && controller.listener != null) {
                            controller.listener.onConnectionStateChanged(null, true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } catch (Exception e) {
            // An exception after cancellation is not reported; otherwise the listener gets the
            // exception message, which may be null, with false.
            if (!controller.cancelled) {
                String err = e.getMessage();
                if (controller.listener != null) {
                    controller.listener.onConnectionStateChanged(err, false);
                    return;
                }
                return;
            }
            return;
        } finally {
            // Runs on every exit, early returns included, and locks the controller so
            // pendingRequest is cleared under the same monitor other code can hold.
            synchronized (controller) {
                controller.pendingRequest = null;
            }
        }
    }

    @Override
    public void run() {
        // Each case reads its own slot layout; see the constructor used for that kind.
        switch (this.kind) {
            // Login redirect: when the activity is still alive it re-enables the button, hides the
            // keyboard, closes the bottom sheet and opens AudioLoginActivity with the stored
            // phone.
            case 0: {
                Activity currentActivity = (Activity) this.second;
                if (!currentActivity.isFinishing()) {
                    ((TextView) this.third).setEnabled(true);
                    UiHelper.hideKeyboard(currentActivity, (EditText) this.first);
                    ((BottomSheetDialog) this.fourth).dismiss();
                    SessionStore store = (SessionStore) this.fifth;
                    String phone = store.getPhone();
                    // An empty stored phone is passed on as null rather than as an empty string.
                    if (TextUtils.isEmpty(phone)) {
                        phone = null;
                    }
                    currentActivity.startActivity(AudioLoginActivity.createStartIntent(currentActivity, phone));
                }
                return;
            }
            // Renames an audio item on the server, then posts the outcome, token and content to
            // the view's main-thread handler.
            case 1: {
                String token = (String) this.third;
                String content = (String) this.first;
                String id = (String) this.fourth;
                String sessionToken = (String) this.fifth;
                AudioSceneView audioSceneView = (AudioSceneView) this.second;
                boolean success = false;
                try {
                    // URLEncoder uses form encoding, which turns a space into "+", so "+" is
                    // replaced to give path encoding: "my clip" becomes "my+clip" and then
                    // "my%20clip".
                    String encodedName = URLEncoder.encode(token, StandardCharsets.UTF_8.name()).replace("+", "%20");
                    JSONObject body = new JSONObject();
                    body.put("title", content);
                    body.put("audioText", content);
                    // openid is sent only for a non-empty id.
                    if (!id.isEmpty()) {
                        body.put("openid", id);
                    }
                    JSONObject response = ApiClient.postRequest("/audio/mp3/" + encodedName + "/update", sessionToken, body);
                    if (response != null) {
                        int code = response.optInt("code", -1);
                        // A missing code reads as -1, so success needs code 200 or 0, or a true
                        // success field; a null response or any exception leaves success false.
                        if (code == 200 || code == 0 || response.optBoolean("success")) {
                            success = true;
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                }
                audioSceneView.mainHandler.post(new app.mall.DispatchRunnable(audioSceneView, success, token, content));
                return;
            }
            // Reports an app-open event; a failure while building the body drops the report
            // silently.
            case 2: {
                String appId = (String) this.second;
                String visitor = (String) this.third;
                String src = (String) this.first;
                JSONObject body2;
                try {
                    body2 = new JSONObject();
                    body2.put("appUUID", appId.trim());
                    body2.put("appOpenType", 1);
                    body2.put("deviceId", visitor);
                    body2.put("openUUID", src.trim());
                } catch (Exception e3) {
                    return;
                }
                Context context = (Context) this.fifth;
                String str = (String) this.fourth;
                try {
                    // A null or blank mac lets StatsReporter.fillBleMac fill the field from the
                    // context; otherwise the trimmed value is sent.
                    if (str == null || str.trim().isEmpty()) {
                        StatsReporter.fillBleMac(context, body2);
                    } else {
                        body2.put("bleMac", str.trim());
                    }
                    // The pending record for this open id is cleared only when the post reports
                    // success, so a failed report keeps it.
                    if (StatsReporter.postJson("/statistics/appOpenAndClose", body2)) {
                        StatsReporter.clearPendingMini(context, src.trim());
                    }
                } catch (Exception e2) {
                    // reporting failures are ignored
                }
                return;
            }
            // Shows a two-button dialog at most once at a time: compareAndSet lets only the caller
            // that flips the shared flag from false to true build it.
            case 3: {
                String title = (String) this.third;
                String message2 = (String) this.first;
                String leftText = (String) this.fourth;
                String rightText = (String) this.fifth;
                Activity parent = (Activity) this.second;
                if (!parent.isFinishing() && AsyncUtils.initialized.compareAndSet(false, true)) {
                    try {
                        Dialog dialog = new Dialog(parent, 2131951945);
                        LayoutInflater inflater = LayoutInflater.from(parent);
                        View root = inflater.inflate(2131492988, null, false);
                        dialog.setContentView(root);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        // The dismiss listener is set before show so it applies to every way the
                        // dialog closes.
                        dialog.setOnDismissListener(new DismissListener(1));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // -1 is MATCH_PARENT, so the window fills the screen, and the
                            // transparent background lets the inflated layout draw its own card.
                            window.setLayout(-1, -1);
                            window.setBackgroundDrawable(new ColorDrawable(0));
                        }
                        TextView titleView = (TextView) root.findViewById(2131297398);
                        TextView messageView = (TextView) root.findViewById(2131297397);
                        FrameLayout leftButton = (FrameLayout) root.findViewById(2131297402);
                        FrameLayout rightButton = (FrameLayout) root.findViewById(2131297404);
                        TextView leftTextView = (TextView) root.findViewById(2131297401);
                        TextView rightTextView = (TextView) root.findViewById(2131297403);
                        ImageView iconView = (ImageView) root.findViewById(2131297399);
                        View dividerView = root.findViewById(2131297400);
                        titleView.setText(title);
                        messageView.setText(message2);
                        leftTextView.setText(leftText);
                        rightTextView.setText(rightText);
                        Drawable leftBackground = leftButton.getBackground();
                        if (leftBackground != null) {
                            // mutate gives each button its own drawable state, so setting level 0
                            // on one and level 1 on the other does not change other users of the
                            // same drawable.
                            leftBackground.mutate().setLevel(0);
                        }
                        Drawable rightBackground = rightButton.getBackground();
                        if (rightBackground != null) {
                            rightBackground.mutate().setLevel(1);
                        }
                        ActivityTask param = new ActivityTask(parent, 2);
                        leftButton.setOnClickListener(new ActionClickListener3(param, 7, dialog));
                        rightButton.setOnClickListener(new ActionClickListener2(param, dialog, parent, 4));
                        dialog.show();
                        // The icon step is posted so it runs after layout, and only on API 26 or
                        // newer.
                        if (iconView != null && Build.VERSION.SDK_INT >= 26) {
                            iconView.post(new ActionRunnable(parent, iconView, dividerView, 10));
                        }
                    } catch (Exception e4) {
                        // Resetting the flag after a failure lets a later call try to show the
                        // dialog again.
                        AsyncUtils.initialized.set(false);
                        String message3 = e4.getMessage();
                    }
                }
                return;
            }
            // Submits feedback with images and an optional video; every failure sets result and
            // leaves the labelled block, so exactly one ActionRunnable is posted at the end.
            case 4: {
                String desc = (String) this.third;
                ArrayList imageUris = (ArrayList) this.first;
                Uri videoUri = (Uri) this.fourth;
                LazyDiskCacheHolder token2 = (LazyDiskCacheHolder) this.fifth;
                AtomicBoolean cancelled = (AtomicBoolean) token2.flag;
                FeedbackActivity activity = (FeedbackActivity) this.second;
                Context appContext = activity.getApplicationContext();
                FeedbackResultCallback uiCallback = new FeedbackResultCallback(activity);
                ResultInfo result;
                submit: {
                    try {
                        MallApi.throwIfCancelled(token2);
                        MallApi.reportProgress(uiCallback, 1, 2, 0, 0, 0);
                        String sessionToken;
                        if (SessionStore.getInstance(appContext).isLoggedIn()) {
                            sessionToken = SessionTokenCache.getSessionToken(appContext);
                        } else {
                            sessionToken = null;
                        }
                        MallApi.throwIfCancelled(token2);
                        // Only a token in MD5 hex form counts as a session; otherwise the video
                        // upload and the submit both go out with a null token.
                        boolean hasSession = MallApi.isMd5Hex(sessionToken);
                        MallApi.reportProgress(uiCallback, 1, 8, 0, 0, 0);
                        int imageCount = 0;
                        Iterator counter = imageUris.iterator();
                        // Null URIs are skipped both here and in the upload loop, so imageCount
                        // counts only real images.
                        while (counter.hasNext()) {
                            if ((Uri) counter.next() != null) {
                                imageCount++;
                            }
                        }
                        // progress share of the image and video uploads out of 100
                        int imageSpan = imageCount > 0 ? (videoUri != null ? 32 : 72) : 0;
                        // Progress runs 0 to 100: 8 after setup, then the image share, then the
                        // video share. With both media the spans are 32 and 40, so imagesEnd is 40
                        // and videoEnd 80; with images only imagesEnd and videoEnd are both 80;
                        // with neither both are 8.
                        int videoSpan = videoUri != null ? (imageCount > 0 ? 40 : 72) : 0;
                        int imagesEnd = imageSpan + 8;
                        int videoEnd = imagesEnd + videoSpan;
                        ArrayList<String> imageUrls = new ArrayList<>();
                        Iterator images = imageUris.iterator();
                        int uploaded = 0;
                        while (images.hasNext()) {
                            Uri image = (Uri) images.next();
                            if (image == null) {
                                continue;
                            }
                            MallApi.throwIfCancelled(token2);
                            uploaded++;
                            // Progress is reported before each image is uploaded and capped at
                            // span plus 7; with three images and a span of 72 it reads 32, 56,
                            // then 79 rather than 80, and the line after the loop reports the full
                            // 80.
                            MallApi.reportProgress(uiCallback, 2, Math.min(8 + (imageCount <= 0 ? 0 : imageSpan * uploaded / imageCount), imageSpan + 7), uploaded, imageCount, 0);
                            try {
                                String url = MallApi.uploadImage(appContext, image);
                                // An image that returns an empty URL is left out of the list
                                // without failing the submit.
                                if (!url.isEmpty()) {
                                    imageUrls.add(url);
                                }
                            } catch (Exception e) {
                                e.getMessage();
                                // A failing image stops the whole submit with a fixed message; the
                                // remaining images are not tried.
                                result = new ResultInfo(false, false,
                                        "\u56fe\u7247\u5904\u7406\u5931\u8d25\uff0c\u8bf7\u6362\u4e00\u5f20\u8f83\u5c0f\u7684\u56fe\u7247", null);
                                break submit;
                            }
                        }
                        if (imageCount > 0) {
                            MallApi.reportProgress(uiCallback, 2, imagesEnd, imageCount, imageCount, 0);
                        }
                        String videoUrl;
                        if (videoUri != null) {
                            MallApi.throwIfCancelled(token2);
                            String videoToken = hasSession ? sessionToken : null;
                            try {
                                // MediaCodecCandidate gets imagesEnd and videoSpan so the video
                                // upload can report progress inside its own share.
                                videoUrl = MallApi.uploadVideo(appContext, videoToken, videoUri, new MediaCodecCandidate(imagesEnd, videoSpan, uiCallback), token2);
                            } catch (Exception e) {
                                // A CancelledException or a set cancel flag gives a cancelled
                                // result with no message instead of an error.
                                if (e instanceof CancelledException || cancelled.get()) {
                                    result = new ResultInfo(false, true, null, null);
                                } else {
                                    e.getMessage();
                                    String message = e.getMessage() != null ? e.getMessage() : "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25";
                                    result = new ResultInfo(false, false, message, null);
                                }
                                break submit;
                            }
                            // An empty video URL counts as a cancel if the flag is set, otherwise
                            // as a failed upload.
                            if (videoUrl == null || videoUrl.isEmpty()) {
                                result = cancelled.get() ? new ResultInfo(false, true, null, null)
                                        : new ResultInfo(false, false, "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25", null);
                                break submit;
                            }
                            MallApi.reportProgress(uiCallback, 3, videoEnd, 0, 0, 100);
                        } else {
                            videoUrl = null;
                        }
                        MallApi.throwIfCancelled(token2);
                        // Reports the submit stage just above videoEnd, capped at 95 so 100 is
                        // reached only after the server accepts; with both media this is 82.
                        MallApi.reportProgress(uiCallback, 4, Math.min(videoEnd + 2, 95), 0, 0, 0);
                        JSONObject body = new JSONObject();
                        body.put("content", desc);
                        JSONArray urls = new JSONArray();
                        for (String url : imageUrls) {
                            urls.put(url);
                        }
                        body.put("imageUrls", urls);
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            body.put("videoUrl", videoUrl);
                        }
                        MallApi.addClientInfo(appContext, body);
                        MallApi.throwIfCancelled(token2);
                        JSONObject response;
                        if (hasSession) {
                            response = MallApi.postWithTimeout(60000, "/mall/mini/feedback/submit", sessionToken, body, true);
                        } else {
                            response = MallApi.postWithTimeout(60000, "/mall/mini/feedback/submit", null, body, true);
                        }
                        MallApi.throwIfCancelled(token2);
                        // On a non-zero code the server's message is used, falling back to a
                        // resource string; a message that contains a certain phrase is replaced by
                        // another resource string.
                        if (!MallApi.isCodeZero(response)) {
                            String message = MallApi.extractErrorMessage(appContext.getString(2131887169), response);
                            String shown = message != null && message.contains("\u8bf7\u5148\u767b\u5f55")
                                    ? appContext.getString(2131887168) : message;
                            result = new ResultInfo(false, false, shown, null);
                            break submit;
                        }
                        JSONObject data = response != null ? response.optJSONObject("data") : null;
                        if (data != null) {
                            data.optLong("id", 0L);
                        }
                        MallApi.reportProgress(uiCallback, 4, 100, 0, 0, 0);
                        result = new ResultInfo(true, false, null, null);
                    } catch (Exception e) {
                        // The outer catch handles cancellation the same way as the video step; any
                        // other exception keeps its message or a fixed fallback text.
                        if (e instanceof CancelledException || cancelled.get()) {
                            result = new ResultInfo(false, true, null, null);
                        } else {
                            String message = e.getMessage() != null ? e.getMessage() : "\u63d0\u4ea4\u5931\u8d25";
                            result = new ResultInfo(false, false, message, null);
                        }
                    }
                }
                // The result and the cancel token go back to the activity on the UI thread.
                activity.runOnUiThread(new ActionRunnable((Object) activity, result, token2, 22));
                return;
            }
            // Loads one feedback entry by the activity's id and renders it on the UI thread.
            case 5: {
                FeedbackDetailActivity activity2 = (FeedbackDetailActivity) this.second;
                Context appContext = activity2.getApplicationContext();
                long id = activity2.feedbackId;
                String sessionToken2 = SessionTokenCache.getSessionToken(appContext);
                ApiResult result;
                // Without a token in MD5 hex form it skips the request and returns a fixed failure
                // message.
                if (!MallApi.isMd5Hex(sessionToken2)) {
                    result = new ApiResult("\u5546\u57ce\u767b\u5f55\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u540e\u518d\u8bd5", null, false);
                } else {
                    try {
                        JSONObject body3 = new JSONObject();
                        body3.put("id", id);
                        JSONObject response = MallApi.postApi("/mall/mini/feedback/detail", sessionToken2, body3);
                        // A non-zero code, a missing data object or an exception each give a
                        // failed ApiResult with a message; only a data object gives a successful
                        // one.
                        if (!MallApi.isCodeZero(response)) {
                            result = new ApiResult(MallApi.extractErrorMessage("加载失败", response), null, false);
                        } else {
                            JSONObject it = response != null ? response.optJSONObject("data") : null;
                            if (it == null) {
                                result = new ApiResult("反馈不存在", null, false);
                            } else {
                                result = new ApiResult(null, it, true);
                            }
                        }
                    } catch (Exception e5) {
                        result = new ApiResult(e5.getMessage() != null ? e5.getMessage() : "加载失败", null, false);
                    }
                }
                View view = (View) this.fourth;
                LinearLayout layout = (LinearLayout) this.fifth;
                // The two TextViews go in the order third, then first, with the fourth View and
                // the fifth layout.
                activity2.runOnUiThread(new FeedbackDetailRenderTask(activity2, result, (TextView) this.third, (TextView) this.first, view, layout));
                return;
            }
            // Places an image at a screen point given relative to a container: the container's
            // screen position is subtracted from the target, so a target of (300, 500) over a
            // container at (0, 400) gives (300, 100).
            case 6: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) this.second;
                int[] center = new int[2];
                ((View) this.third).getLocationOnScreen(center);
                int[] rightLoc = (int[]) this.first;
                float dx = rightLoc[0] - center[0];
                float dy = rightLoc[1] - center[1];
                ImageView rightImage = (ImageView) this.fourth;
                rightImage.setX(dx);
                rightImage.setY(dy);
                float gap;
                int height;
                try {
                    // The gap is 8dp in pixels; at density 2.5 it is 20 px, so with dy 100 and a
                    // 60 px image the fifth view is placed at y 180.
                    gap = fragment.getResources().getDisplayMetrics().density * 8.0F;
                    height = rightImage.getHeight();
                } catch (Exception e6) {
                    // If reading resources or height throws, the image keeps its new place and the
                    // fifth view is not moved.
                    return;
                }
                float offset = dy + height + gap;
                View leftOcat = (View) this.fifth;
                if (leftOcat != null) {
                    try {
                        leftOcat.setY(offset);
                    } catch (Exception e6) {
                    }
                }
                return;
            }
            // Copies the activity window into a bitmap sized to the view with PixelCopy; the
            // callback is delivered on the main looper and gets the fallback runnable to use.
            case 7: {
                final MiniProgramHomeFragment fragment2 = (MiniProgramHomeFragment) this.second;
                View rightView = (View) this.third;
                int w = rightView.getWidth();
                int h = rightView.getHeight();
                final ImageView rightImage2 = (ImageView) this.fourth;
                View leftOcat2 = (View) this.fifth;
                final ActionRunnable ultimateSync = (ActionRunnable) this.first;
                // A view not yet laid out has zero size and no bitmap can be made, so the fallback
                // runnable runs on the UI thread at once.
                if (w <= 0 || h <= 0) {
                    fragment2.requireActivity().runOnUiThread(ultimateSync);
                    return;
                }
                Bitmap captured = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                try {
                    Activity activity3 = fragment2.requireActivity();
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    PixelCopyCallback pixelCopyCallback = new PixelCopyCallback(fragment2, ultimateSync, rightImage2, captured, leftOcat2);
                    PixelCopy.request(activity3.getWindow(), captured, pixelCopyCallback, mainHandler);
                    return;
                } catch (Exception e7) {
                    fragment2.requireActivity().runOnUiThread(ultimateSync);
                    return;
                }
            }
            // A one-shot guard: the shared boolean array is set on the first run, so only the
            // first of several tasks that share it posts the TaskRunner.
            case 8: {
                MiniProgramHomeFragment fragment3 = (MiniProgramHomeFragment) this.second;
                boolean[] leftOcat3 = (boolean[]) this.third;
                if (!leftOcat3[0]) {
                    leftOcat3[0] = true;
                    Activity activity4 = fragment3.requireActivity();
                    JSONObject config = (JSONObject) this.first;
                    String extra = (String) this.fifth;
                    activity4.runOnUiThread(new TaskRunner(fragment3, config, (String) this.fourth, extra, 6));
                }
                return;
            }
            // Moves to the video splash: the logo view is removed from its old container first,
            // ignoring any failure, and then the video starts in the new one.
            case 9: {
                final SplashLogoView splash = (SplashLogoView) this.first;
                MiniProgramActivity platform = (MiniProgramActivity) this.second;
                ViewGroup oldContainer = (ViewGroup) this.third;
                ViewGroup newContainer = (ViewGroup) this.fourth;
                JSONObject config2 = (JSONObject) this.fifth;
                if (oldContainer != null) {
                    try {
                        oldContainer.removeView(splash);
                    } catch (Exception e8) {
                    }
                }
                platform.startVideoSplash(newContainer, config2);
                return;
            }
            case 10: {
                final CategorySelector selector = (CategorySelector) this.second;
                // An empty scope marks the "all" chip; the other three chips each match one fixed
                // scope value, so a scope matching none of them leaves every chip unmarked.
                boolean allSelected = selector.scope.isEmpty();
                TextView tvCategoryAll = (TextView) this.third;
                app.core.AppUtils.applyOutlinedChipStyle(tvCategoryAll, allSelected);
                TextView tvCategoryDomestic = (TextView) this.first;
                app.core.AppUtils.applyOutlinedChipStyle(tvCategoryDomestic, "domestic".equals(selector.scope));
                TextView tvCategoryOverseas = (TextView) this.fourth;
                app.core.AppUtils.applyOutlinedChipStyle(tvCategoryOverseas, "overseas".equals(selector.scope));
                TextView tvCategoryGlobal = (TextView) this.fifth;
                app.core.AppUtils.applyOutlinedChipStyle(tvCategoryGlobal, "global".equals(selector.scope));
                return;
            }
            case 11:
                publishVideo();
                return;
            // Rebuilds the chip group from the list: all chips are removed first, and an empty
            // list hides the group instead of showing an empty row.
            case 12: {
                final ChipGroup chipGroup = (ChipGroup) this.second;
                chipGroup.removeAllViews();
                final ArrayList items = (ArrayList) this.third;
                if (items.isEmpty()) {
                    chipGroup.setVisibility(View.GONE);
                } else {
                    chipGroup.setVisibility(View.VISIBLE);
                    final AppCompatActivity activity5 = (AppCompatActivity) this.first;
                    Iterator it3 = items.iterator();
                    while (it3.hasNext()) {
                        final String item = (String) it3.next();
                        // Each chip shows the item with a "#" prefix, and its listener gets the
                        // same list, the item, the runnable array and the fifth chip group.
                        View chip = DialogUtil.createChip(activity5, AppUtils.withPrefix("#", item), true);
                        chip.setOnClickListener(new ClickActionListener(items, item, (Runnable[]) this.fourth, (ChipGroup) this.fifth, 2));
                        chipGroup.addView(chip);
                    }
                }
                return;
            }
            case 13:
                addChipFromInput();
                return;
            case 15:
                uploadBytes();
                return;
            // Uploads a file for the web page and returns the outcome to a JavaScript callback in
            // the WebView.
            default: {
                String taskId = (String) this.fourth;
                final MallShootBridge bridge = (MallShootBridge) this.second;
                final WebView webView = (WebView) bridge.viewRef.get();
                Activity activity6 = bridge.getActivity();
                long startTime = System.currentTimeMillis();
                String uploadType = (String) this.third;
                String filePath = (String) this.first;
                String uploadTarget = (String) this.fifth;
                String errMsg = "";
                String resultJson = "";
                try {
                    // Only a type that is exactly "cover" after trimming uses MediaUploader, whose
                    // JSON string is passed on as is; any other type, null included, goes through
                    // MallApi.uploadMedia.
                    boolean isCover = "cover".equals(uploadType != null ? uploadType.trim() : "");
                    if (isCover) {
                        resultJson = MediaUploader.uploadFile(activity6, taskId, filePath, uploadType, uploadTarget);
                    } else {
                        JSONObject result2 = MallApi.uploadMedia(activity6, uploadTarget, filePath, new Listener(20, webView), null);
                        // Wraps the upload data as code 0, message "ok" and data, so the page gets
                        // the same shape as the cover path.
                        JSONObject response = new JSONObject();
                        response.put("code", 0);
                        response.put("message", "ok");
                        response.put("data", result2);
                        resultJson = response.toString();
                    }
                    errMsg = "";
                } catch (Exception e9) {
                    // A failure sends an empty result with the exception message, or a fixed
                    // fallback when it has none.
                    errMsg = e9.getMessage() != null ? e9.getMessage() : "上传失败";
                    resultJson = "";
                }
                String errStr = errMsg;
                errStr.isEmpty();
                long endTime = System.currentTimeMillis();
                // Without a WebView the outcome is dropped and no callback fires.
                if (webView != null) {
                    try {
                        StringBuilder script = new StringBuilder();
                        script.append("(function(){");
                        script.append("var b=");
                        // JSONObject.quote turns both values into quoted, escaped string literals,
                        // so the result JSON reaches the page as a string, not as parsed script.
                        script.append(JSONObject.quote(resultJson != null ? resultJson : ""));
                        script.append(";var e=");
                        script.append(JSONObject.quote(errStr != null ? errStr : ""));
                        script.append(";");
                        // The callback is called only if the page defines it as a function, so a
                        // page without it gets no error.
                        script.append("if(typeof window.__raldevanNativeUploadDone==='function'){");
                        script.append("window.__raldevanNativeUploadDone(b,e);");
                        script.append("}");
                        script.append("})();");
                        // The script is posted to the WebView's own thread, since this branch does
                        // not run there.
                        webView.post(new WebViewRunnable(webView, script.toString(), 12));
                        return;
                    } catch (Exception e10) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Builds the kind 10 task; the "all" chip goes in third and the selector in second.
     */
    public TaskRunnable(TextView allView, CategorySelector selector, TextView domesticView, TextView overseasView, TextView globalView) {
        this.kind = 10;
        this.third = allView;
        this.second = selector;
        this.first = domesticView;
        this.fourth = overseasView;
        this.fifth = globalView;
    }

    /**
     * Generic constructor for the other kinds: arg0 goes to second, arg1 to third, arg2 to first,
     * and arg3 and arg4 to fourth and fifth, so for kind 15 arg0 is the controller, arg1 the
     * firmware and arg2 the device address.
     */
    public TaskRunnable(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.second = arg0;
        this.third = arg1;
        this.first = arg2;
        this.fourth = arg3;
        this.fifth = arg4;
    }
}
