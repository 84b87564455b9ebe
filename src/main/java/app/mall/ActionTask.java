/*
 * Runs one of five actions chosen by kind, storing its inputs in eight generic Object fields whose
 * meaning depends on the constructor used. Kind 0 sizes and expands a bottom sheet. Kind 1 saves
 * an address through the mall API. Kind 2 loads a mall web page and then reports auth completion.
 * Kind 3 starts or rejects an embedded OTA from a WebView, and the default branch (kind 4) hands
 * OTA parameters to a WebViewCallbacks. run() casts each field to the type its constructor
 * accepted, so a task only works when built with the constructor matching its kind.
 */
package app.mall;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.account.WebViewCallbacks;
import app.ble.OtaParams;
import app.util.ToastHelper;
import app.webbridge.JsBridge;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.raldevan.app.R;
import com.raldevan.app.ui.EditAddressActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import java.io.Serializable;

import org.json.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run(); the last three constructors fix it at 0, 3 or 4, and the first
     * takes it as an argument.
     */
    public final int kind;
    public final Object target;

    public final Object context;

    public final Object view;

    /**
     * Typed Serializable so it can hold either the address String of kind 1 or the int[] signature
     * holder of kind 0.
     */
    public final Serializable values;

    public final Object callback;

    public final Object listener;
    public final Object extra;

    /**
     * Used for kinds 1 and 2. For kind 1, target is an EditAddressActivity, callback the default
     * checkbox and listener the save button. For kind 2, target is a MallWebActivity and the other
     * fields are Strings, with callback and listener cast to String at dispatch.
     */
    public ActionTask(AppCompatActivity target, String context, String view, String extra, String values, Object callback, Object listener, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
        this.view = view;
        this.extra = extra;
        this.values = values;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Builds a kind 4 task: target and view must be non-empty for OTA to go ahead, extra receives
     * the OtaParams, and context is only used for the missing-parameters toast.
     */
    public ActionTask(String target, String view, Activity context, WebViewCallbacks extra, String values, String callback, String listener) {
        this.kind = 4;
        this.target = target;
        this.view = view;
        this.context = context;
        this.extra = extra;
        this.values = values;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Builds a kind 3 task: extra is the WebView that either starts the OTA or receives the
     * ota_error event, and context decides which of these happens.
     */
    public ActionTask(String target, String view, WebView extra, Activity context, String values, String callback, String listener) {
        this.kind = 3;
        this.target = target;
        this.view = view;
        this.extra = extra;
        this.context = context;
        this.values = values;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Builds a kind 0 task. values is a caller-owned int[] whose element 0 keeps the last layout
     * signature between runs, so the same array must be reused for repeat runs to be skipped.
     */
    public ActionTask(FrameLayout target, Activity context, View view, int[] values, BottomSheetDialog callback, BottomSheetBehavior listener, View extra) {
        this.kind = 0;
        this.target = target;
        this.context = context;
        this.view = view;
        this.values = values;
        this.callback = callback;
        this.listener = listener;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                FrameLayout bottomSheet = (FrameLayout) target;
                // A parent that is not a View gives height 0, which forces the re-layout below.
                View rootView = bottomSheet.getParent() instanceof View ? (View) bottomSheet.getParent() : null;
                int rootHeight = rootView != null ? rootView.getHeight() : 0;
                int bottomInset = UiHelper.getNavBarHeight((Activity) context);
                int contentInset = UiHelper.getSystemBarInset((View) view);
                int calcBottomInset = Math.max(bottomInset, contentInset);
                // Skip the re-layout while parent height and insets are unchanged
                int signature = rootHeight * 100000 + calcBottomInset;
                // For example, a parent height of 2000 and an inset of 48 give 200000048. The
                // block runs when this differs from the stored value, or whenever the height is
                // still 0 or less, so an unmeasured parent is retried on every run.
                if (signature != ((int[]) this.values)[0] || rootHeight <= 0) {
                    ((int[]) this.values)[0] = signature;
                    View parentView = bottomSheet.getParent() instanceof View ? (View) bottomSheet.getParent() : null;
                    int parentViewHeight = parentView != null ? parentView.getHeight() : 0;
                    Dialog sheetDialog = (BottomSheetDialog) callback;
                    // The height falls back in order: parent view, then the dialog's decor view,
                    // then the window or display size. The first positive value wins.
                    int realScreenHeight = parentViewHeight;
                    if (realScreenHeight <= 0 && sheetDialog.getWindow() != null && sheetDialog.getWindow().getDecorView() != null) {
                        realScreenHeight = sheetDialog.getWindow().getDecorView().getHeight();
                    }
                    if (realScreenHeight <= 0) {
                        // WindowMetrics needs API 30; older devices read heightPixels from the
                        // display metrics instead.
                        if (Build.VERSION.SDK_INT >= 30) {
                            android.view.WindowManager wm = ((Activity) context).getWindowManager();
                            android.view.WindowMetrics metrics = wm.getCurrentWindowMetrics();
                            android.graphics.Rect bounds = metrics.getBounds();
                            realScreenHeight = bounds.height();
                        } else {
                            realScreenHeight = ((Activity) context).getResources().getDisplayMetrics().heightPixels;
                        }
                    }
                    int navInset = UiHelper.getNavBarHeight((Activity) context);
                    int rootInset = UiHelper.getSystemBarInset((View) view);
                    int maxInset = Math.max(navInset, rootInset);
                    int sheetInset = UiHelper.getSystemBarInset(bottomSheet);
                    int maxSheetInset = Math.max(maxInset, sheetInset);
                    // Takes the largest bottom inset reported by the navigation bar, content view,
                    // sheet and dialog decor view.
                    int realBottomInset = sheetDialog.getWindow() != null
                            ? Math.max(maxSheetInset, UiHelper.getSystemBarInset(sheetDialog.getWindow().getDecorView()))
                            : maxSheetInset;
                    int safeBottomInset = UiHelper.dpToPx((Activity) context, 20.0F);
                    // Raises the bottom inset to at least 20 dp, even when the system reports no
                    // inset.
                    realBottomInset = Math.max(realBottomInset, safeBottomInset);
                    int maxScrollHeight = realScreenHeight - realBottomInset;
                    // Worked example: a screen of 2400 minus an inset of 60 gives 2340, and 58% of
                    // that rounds to 1357. If 320 dp converts to 960, the floor leaves 1357. The
                    // cap of max(280 dp, 2340) also leaves 1357, and adding the inset back gives
                    // 1417.
                    int contentHeight = Math.round(maxScrollHeight * 0.58f);
                    int minHeight = UiHelper.dpToPx((Activity) context, 320.0F);
                    contentHeight = Math.max(contentHeight, minHeight);
                    int safeMaxHeightByUi = UiHelper.dpToPx((Activity) context, 280.0F);
                    // The cap is never below 280 dp and is applied after the 320 dp floor. On a
                    // short screen the cap wins: with a maximum scroll height of 500 and 280 dp at
                    // 840, the result is 840, not 960.
                    safeMaxHeightByUi = Math.max(safeMaxHeightByUi, maxScrollHeight);
                    contentHeight = Math.min(contentHeight, safeMaxHeightByUi);
                    // The inset is added back because the content view below consumes it as bottom
                    // padding.
                    contentHeight += realBottomInset;
                    ViewGroup.LayoutParams sheetLp = bottomSheet.getLayoutParams();
                    if (sheetLp != null) {
                        sheetLp.height = contentHeight;
                        if (sheetLp instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) sheetLp).bottomMargin = 0;
                        }
                        bottomSheet.setLayoutParams(sheetLp);
                    }
                    View contentView = (View) view;
                    ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
                    if (contentLp != null) {
                        // -1 is MATCH_PARENT; the height also becomes the minimum height, so the
                        // content fills the sheet exactly.
                        contentLp.width = -1;
                        contentLp.height = contentHeight;
                        contentView.setLayoutParams(contentLp);
                    } else {
                        FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(-1, contentHeight);
                        contentView.setLayoutParams(parentLp);
                    }
                    contentView.setMinimumHeight(contentHeight);
                    // The bottom padding keeps content above the system bars; turning off
                    // clipToPadding lets scrolled content still draw through that padded strip.
                    contentView.setPadding(0, 0, 0, realBottomInset);
                    if (contentView instanceof ViewGroup) {
                        ((ViewGroup) contentView).setClipToPadding(false);
                    }
                    View footer = (View) extra;
                    if (footer != null) {
                        int left = footer.getPaddingLeft();
                        int top = footer.getPaddingTop();
                        int right = footer.getPaddingRight();
                        // Only the footer's bottom padding is replaced, with a fixed 10 dp; the
                        // left, top and right padding are kept.
                        int bottom = UiHelper.dpToPx((Activity) context, 10.0F);
                        footer.setPadding(left, top, right, bottom);
                    }
                    BottomSheetBehavior behavior = (BottomSheetBehavior) listener;
                    behavior.setFitToContents(true);
                    behavior.setSkipCollapsed(true);
                    behavior.setDraggable(true);
                    // With skipCollapsed set and the peek height equal to the full height, the
                    // sheet has no shorter collapsed stop.
                    behavior.setPeekHeight(contentHeight);
                    try {
                        // Any exception here is swallowed, so the expand request below still runs.
                        behavior.setExpandedOffset(0);
                    } catch (Exception ignored) {
                    }
                    // 3 is BottomSheetBehavior.STATE_EXPANDED.
                    behavior.setState(3);
                }
                break;
            }
            case 1: {
                String contactName = (String) context;
                String contactPhone = (String) view;
                String region = (String) extra;
                String finalDetailAddr = (String) values;
                AppCompatCheckBox cbDefault = (AppCompatCheckBox) callback;
                MaterialButton finalBtnSave = (MaterialButton) listener;
                EditAddressActivity activity = (EditAddressActivity) target;
                try {
                    JSONObject body = new JSONObject();
                    // The existing address id is sent only when mode is 1; in any other mode the
                    // body has no id.
                    if (activity.mode == 1) {
                        body.put("id", activity.addressId);
                    }
                    body.put("contactName", contactName);
                    body.put("contactPhone", contactPhone);
                    body.put("region", region);
                    body.put("detailAddr", finalDetailAddr);
                    body.put("isDefault", cbDefault.isChecked() ? 1 : 0);
                    String sessionToken = SessionTokenCache.getSessionToken(activity);
                    StringResult result;
                    // A null or empty session token fails immediately without any request.
                    if (sessionToken != null && !sessionToken.isEmpty()) {
                        JSONObject response = MallApi.postApi("/mall/mini/address/save", sessionToken, body);
                        // A response whose code is not zero becomes a failure, with "保存失败" as the
                        // fallback message when the response carries none.
                        result = !MallApi.isCodeZero(response)
                                ? StringResult.failure(MallApi.extractErrorMessage("保存失败", response))
                                : new StringResult(true, null);
                    } else {
                        result = StringResult.failure("无商城 SessionKey");
                    }
                    // Both outcomes go back to the activity on the UI thread: kind 20 with the
                    // result, or kind 21 with the exception, each carrying the save button.
                    activity.runOnUiThread(new ActionRunnable((Object) activity, (Object) result, (Object) finalBtnSave, 20));
                } catch (Exception e) {
                    activity.runOnUiThread(new ActionRunnable((Object) activity, (Object) finalBtnSave, (Object) e, 21));
                }
                break;
            }
            case 2: {
                MallWebActivity activity = (MallWebActivity) target;
                // The page loads only when the WebView exists and the URL part in context is
                // non-empty; view is passed as the second part of the URL.
                if (activity.webView != null && this.context != null && !((String) this.context).isEmpty()) {
                    activity.webView.loadUrl(MallApi.buildWebUrl((String) this.context, (String) view));
                }
                // Called even when no page was loaded, with callback and listener as its
                // last-but-two and last arguments.
                activity.dispatchAuthDone((String) extra, (String) values, (String) callback, (String) view, (String) listener);
                break;
            }
            case 3: {
                // target and view must both be non-empty, or the WebView gets an ota_error event
                // with the missing-parameter message.
                if (!((String) target).isEmpty() && !((String) view).isEmpty()) {
                    // Only a MiniProgramActivity host starts the OTA; the fifth OtaParams argument
                    // is always null here.
                    if ((context instanceof MiniProgramActivity)) {
                        ((MiniProgramActivity) context).startAudioOta((WebView) extra, new OtaParams((String) target, (String) view, (String) values, (String) callback, null, (String) listener));
                        return;
                    }
                    // Any other host gets an ota_error event instead. The put failure is ignored,
                    // so an event is sent even if the message could not be added.
                    JSONObject errorPayload = new JSONObject();
                    try {
                        errorPayload.put("message", "内嵌 OTA 仅支持子程序环境");
                    } catch (Exception ignored) {
                    }
                    JsBridge.sendOtaEvent((WebView) extra, "ota_error", errorPayload);
                    return;
                }
                JSONObject errorPayload = new JSONObject();
                try {
                    errorPayload.put("message", "缺少 openid 或 datId");
                } catch (Exception ignored) {
                }
                JsBridge.sendOtaEvent((WebView) extra, "ota_error", errorPayload);
                break;
            }
            default: {
                // Reached for kind 4 and for any kind value without its own case. The same
                // non-empty check as kind 3 applies.
                if (!((String) target).isEmpty() && !((String) view).isEmpty()) {
                    OtaParams params = new OtaParams((String) target, (String) view, (String) values, (String) callback, null, (String) listener);
                    ((WebViewCallbacks) extra).onMessage(params);
                    return;
                }
                // Missing parameters are reported only as a toast; no callback is made.
                ToastHelper.showToast((Activity) context, R.string.ota_params_missing);
            }
        }
    }
}
