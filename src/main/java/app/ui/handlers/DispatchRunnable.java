/*
 * Carries a target object, an integer kind and a payload, and run routes each kind to one static
 * handler, most of which update an Android screen's fields and views from a network, decode or
 * location result. Several handlers make their call first and then post a follow-up runnable
 * through runOnUiThread. Kind 16 builds an ApiResult and posts kind 17, kind 10 decodes an image
 * and posts kind 9 or a QRCodeScannerRunnable, and kind 0 reposts its exception as kind 1. Kind 18
 * reports through the view's main Handler instead, and kinds 20 and 21 release a dialog or
 * location listener.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.d_2;
import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;
import com.raldevan.app.ui.LanguageSelectActivity;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.PrivacyConsentActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoHistoryActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import com.raldevan.app.ui.QRCodeScannerActivity;
import com.raldevan.app.ui.RegionSelectActivity;
import com.raldevan.app.ui.SplashActivity;
import com.raldevan.app.ui.WalletActivity;
import com.raldevan.app.ui.WalletLedgerActivity;
import com.raldevan.app.ui.WalletLedgerDetailActivity;
import com.raldevan.app.ui.WalletRedeemActivity;

import app.bridge.ActionWrapper;
import app.mall.ApiResult;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.MallWalletHelper;
import app.mall.MediaItem;
import app.mall.QrEncoder;
import app.mall.SessionTokenCache;
import app.mall.TagTextUtils;
import app.mall.TextInfo;
import app.mall.VideoViewRecorder;
import app.mall.InsetsAdjuster;
import app.prefs.AppPrefs;
import app.ui.handlers.ImageLoader;
import app.util.LocationResultListener;
import app.util.ToastHelper;
import app.ui.ImageRequestListener;
import app.background.UiUpdateTask;
import app.background.VersionInfoView;
import app.account.DialogUtil;
import app.deeplink.DeepLinkUtils;
import app.runner.UiTaskRunnable;
import app.network.MultiTypeDelegate;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import sorting.ArrayComparator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one small action picked by kind. Each kind casts target and payload to its own pair of
 * types, so a mismatched pair fails with ClassCastException at run time. Any kind not listed
 * does nothing. The CameraX, media3 and zxing-android-embedded code that the minified build merged
 * here runs from the library itself.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Object the chosen handler acts on; its required type depends on kind, such as an activity,
     * an ImageView, a Dialog or a LocationManager.
     */
    public final Object target;
    /**
     * Second argument for the handler, such as a result, an exception, a URI or a listener; kind
     * 20 accepts null and only dismisses, and kind 12 falls back to the activity's own intent when
     * it is null.
     */
    public final Object payload;
    /**
     * Selects the handler in run; values 0 through 21 are handled.
     */
    public final int kind;

    /**
     * Arguments come as target, kind, payload, which differs from the field order; the reposting
     * calls below follow this order.
     */
    public DispatchRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Casts happen only when run executes, not at construction, so a wrong pairing surfaces on
        // whichever thread runs this.
        switch (kind) {
            case 0:
                onVideoSaved((ProfileVideoDetailActivity) target, (String) payload);
                break;
            case 1:
                onVideoSaveFailed((ProfileVideoDetailActivity) target, (Exception) payload);
                break;
            case 2:
                onVideoDetailResult((ProfileVideoDetailActivity) target, (JSONObject) payload);
                break;
            case 3:
                onVideosLoaded((ProfileVideoHistoryActivity) target, (JsonResult) payload);
                break;
            case 4:
                onPublishAttemptComplete((ProfileVideoPublishActivity) target, (TextInfo) payload);
                break;
            case 5:
                onPublishAttemptFailed((ProfileVideoPublishActivity) target, (Exception) payload);
                break;
            case 6:
                onCoverLoaded((ProfileVideoPublishActivity) target, (String) payload);
                break;
            case 7:
                onDetailLoaded((ProfileVideoPublishActivity) target, (ApiResult) payload);
                break;
            case 8:
                ((WorksTabController) target).selectTab((String) payload);
                break;
            case 9:
                onQrCodeRecognized((QRCodeScannerActivity) target, (String) payload);
                break;
            case 10:
                handleImageUri((QRCodeScannerActivity) target, (Uri) payload);
                break;
            case 11:
                onRegionsReceived((RegionSelectActivity) target, (QrEncoder) payload);
                break;
            case 12:
                onSplashLaunchReady((SplashActivity) target, (Intent) payload);
                break;
            case 13:
                onFieldFocused((WalletActivity) target, (View) payload);
                break;
            case 14:
                onLedgerSummaryLoaded((WalletLedgerActivity) target, (ApiResult) payload);
                break;
            case 15:
                onLedgerDetailLoaded((WalletLedgerDetailActivity) target, (ApiResult) payload);
                break;
            case 16:
                onRedeemSubmit((WalletRedeemActivity) target, (String) payload);
                break;
            case 17:
                onRedeemComplete((WalletRedeemActivity) target, (ApiResult) payload);
                break;
            case 18:
                loadCatalogFromJson((VersionInfoView) target, (JSONObject) payload);
                break;
            case 19:
                onImageLoadResult((ImageView) target, (String) payload);
                break;
            case 20:
                dismissAndCancel((Dialog) target, (DialogInterface.OnClickListener) payload);
                break;
            case 21:
                removeLocationUpdates((LocationManager) target, (LocationResultListener) payload);
                break;
        }
    }

    /**
     * Calls MallApi.saveVideo and then posts ProfileVideoProgressTask kind 6; any exception is
     * wrapped in a new kind 1 runnable, so the failure toast also shows on the UI thread.
     */
    private static void onVideoSaved(ProfileVideoDetailActivity activity, String filePath) {
        try {
            MallApi.saveVideo(activity, filePath);
            activity.runOnUiThread(new ProfileVideoProgressTask(activity, 6));
        } catch (Exception e) {
            activity.runOnUiThread(new DispatchRunnable(activity, 1, e));
        }
    }

    private static void onVideoSaveFailed(ProfileVideoDetailActivity activity, Exception e) {
        // A fixed fallback text is used when the exception has no message, so the toast never gets
        // null.
        String msg = e.getMessage() != null ? e.getMessage() : "保存失败";
        ToastHelper.showToast(activity, msg, Toast.LENGTH_SHORT);
    }

    private static void onVideoDetailResult(ProfileVideoDetailActivity activity, JSONObject json) {
        // fetchVideoDetail runs here on the calling thread while the constructor arguments are
        // evaluated; only its return value and the given JSON reach MultiTaskRunnable kind 7 on
        // the UI thread.
        activity.runOnUiThread(new MultiTaskRunnable(activity, MallApi.fetchVideoDetail(activity.videoId, SessionTokenCache.getSessionToken(activity)), json, 7));
    }

    private static void onVideosLoaded(ProfileVideoHistoryActivity activity, JsonResult jsonResult) {
        // The list is cleared before either branch, so a failed load shows an empty list rather
        // than stale items.
        activity.progressBar.setVisibility(View.GONE);
        activity.items.clear();
        if (!jsonResult.ok) {
            ToastHelper.showToast(activity, jsonResult.message, Toast.LENGTH_SHORT);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.adapter.setData(activity.items, false, "history");
        } else {
            // Entries that are not JSON objects, and objects MediaItem.fromJson turns into null,
            // are skipped, so the list can be shorter than the array.
            for (int i = 0; i < jsonResult.items.length(); i++) {
                JSONObject raw = jsonResult.items.optJSONObject(i);
                if (raw != null) {
                    MediaItem item = MediaItem.fromJson(raw);
                    if (item != null) {
                        activity.items.add(item);
                    }
                }
            }
            // This static flag is reset only on a successful load.
            VideoViewRecorder.viewRecorded = false;
            // The empty view also shows when the request succeeded but no item survived parsing.
            activity.emptyView.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
            activity.adapter.setData(activity.items, false, "history");
        }
    }

    private static void onPublishAttemptComplete(ProfileVideoPublishActivity activity, TextInfo result) {
        // The submitting flag and publishing state are cleared first, whatever the outcome.
        activity.isSubmitting = false;
        activity.setPublishingState(false, false);
        // A server text wins; otherwise result.flag picks one of two resource strings.
        String message = result.text != null ? result.text : activity.getString(result.flag ? 2131887708 : 2131887701);
        ToastHelper.showToast(activity, message, Toast.LENGTH_SHORT);
        // On success the main screen opens and this screen finishes.
        if (result.flag) {
            MainActivity.launch(activity);
            activity.finish();
        }
    }

    private static void onPublishAttemptFailed(ProfileVideoPublishActivity activity, Exception e) {
        activity.isSubmitting = false;
        activity.setPublishingState(false, false);
        String msg = e.getMessage();
        // Null and empty messages both fall back to the same resource string used for an
        // unsuccessful publish without text; failures use the long toast duration.
        ToastHelper.showToast(activity, TextUtils.isEmpty(msg) ? activity.getString(2131887701) : msg, Toast.LENGTH_LONG);
    }

    private static void onCoverLoaded(ProfileVideoPublishActivity activity, String coverUrl) {
        activity.isCoverLoading = false;
        activity.draftCoverSet = true;
        // The loaded cover replaces draftText only when it is non-empty and originalEdited is
        // false; updateCover runs in every case.
        if (!TextUtils.isEmpty(coverUrl) && !activity.originalEdited) {
            activity.draftText = coverUrl;
        }
        activity.updateCover();
    }

    private static void onDetailLoaded(ProfileVideoPublishActivity activity, ApiResult apiResult) {
        JSONObject data;
        // A failed result or missing JSON body shows the message and closes the screen; nothing
        // below runs.
        if (!apiResult.success || (data = apiResult.json) == null) {
            ToastHelper.showToast(activity, apiResult.message, Toast.LENGTH_SHORT);
            activity.finish();
            return;
        }
        activity.extraPayload = data;
        activity.publishMode = data.optInt("status", 0);

        // The server title fills the text field and tags only when the user has entered neither,
        // so local edits are kept.
        if (activity.contentEdit.getText().toString().trim().isEmpty() && activity.tags.isEmpty()) {
            AppPrefs parsed = TagTextUtils.parseTagText(data.optString("title", ""));
            activity.contentEdit.setText((String) parsed.text);
            activity.tags.clear();
            activity.tags.addAll((ArrayList) parsed.tags);
            activity.updateTagsView();
        }
        // A positive local duration is kept; only zero or negative takes the server value.
        if (activity.durationSec <= 0) {
            activity.durationSec = data.optInt("durationSec", 0);
        }

        String coverUrl = MallApi.getCoverUrl(data);
        // The cover is taken only when it is not a video URL, and originalEdited is then reset so
        // a later onCoverLoaded may still replace it.
        if (!TextUtils.isEmpty(coverUrl) && !MallApi.isVideoUrl(coverUrl)) {
            activity.draftText = coverUrl;
            activity.originalEdited = false;
        }
        activity.fallbackText = MallApi.getVideoUrl(data);
        activity.mentions.clear();
        JSONArray relatedIds = data.optJSONArray("activityPlatformProductIds");
        if (relatedIds != null) {
            // Only positive ids are kept; for example [12, 0, 34] yields mentions [12, 34].
            for (int i = 0; i < relatedIds.length(); i++) {
                long id = relatedIds.optLong(i, 0);
                if (id > 0) {
                    activity.mentions.add(id);
                }
            }
        }
        activity.videoLength = MallApi.getLongField("activityPlatformProductId", data);
        // With no id list, a positive single activityPlatformProductId such as 56 becomes the only
        // mention; with a list, videoLength is overwritten by its first entry, 12 in the example
        // above.
        if (activity.mentions.isEmpty() && activity.videoLength > 0) {
            activity.mentions.add(activity.videoLength);
        } else if (!activity.mentions.isEmpty()) {
            activity.videoLength = (Long) activity.mentions.get(0);
        }
        activity.primaryLabel = data.optString("activityLink", "").trim();
        activity.secondaryLabel = data.optString("activityProductName", "").trim();
        activity.caption = data.optString("activityProductCover", "").trim();
        data.optString("activityPlatform", "");
        String platformName = data.optString("activityPlatformName", "");
        String platformLabel = data.optString("activityPlatformLabel", "");
        activity.locationName = "";
        // locationName takes the first non-empty value of platform name then label, trimmed; if
        // both are empty it stays empty.
        for (String str : new String[]{platformName, platformLabel}) {
            if (!TextUtils.isEmpty(str)) {
                activity.locationName = str.trim();
                break;
            }
        }
        activity.hasCover = false;
        // Without an activity link, fall back to the first external product link
        if (TextUtils.isEmpty(activity.primaryLabel)) {
            JSONArray products = data.optJSONArray("products");
            if (products != null) {
                for (int i = 0; i < products.length(); i++) {
                    JSONObject item = products.optJSONObject(i);
                    if (item != null) {
                        String type = item.optString("type", "");
                        String linkUrl = item.optString("linkUrl", "").trim();
                        // A product qualifies when its type is external or its linkType is 2 and
                        // its link is non-empty; only the first qualifying product is used, and it
                        // fills name and image only where they are still empty.
                        if (("external".equals(type) || item.optInt("linkType", 0) == 2) && !TextUtils.isEmpty(linkUrl)) {
                            activity.primaryLabel = linkUrl;
                            if (TextUtils.isEmpty(activity.secondaryLabel)) {
                                activity.secondaryLabel = item.optString("name", "").trim();
                            }
                            if (TextUtils.isEmpty(activity.caption)) {
                                // Image candidates are tried in the order image, coverImage,
                                // cover, and the first non-empty one is trimmed.
                                String[] tcandidates = new String[]{item.optString("image", ""), item.optString("coverImage", ""), item.optString("cover", "")};
                                activity.caption = "";
                                for (String s : tcandidates) {
                                    if (!TextUtils.isEmpty(s)) {
                                        activity.caption = s.trim();
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The topic layout shows only for a first edit with status 2; reedits and all other
        // statuses show the divider instead.
        if (!activity.isReedit && activity.publishMode != null && activity.publishMode == 2) {
            activity.topDivider.setVisibility(View.GONE);
            activity.topicLayout.setVisibility(View.VISIBLE);
        } else {
            activity.topDivider.setVisibility(View.VISIBLE);
            activity.topicLayout.setVisibility(View.GONE);
        }
        // Views refresh after every field is set, and captureSnapshot runs last so it records the
        // loaded state.
        activity.updateCover();
        activity.updateSubtitle();
        activity.captureSnapshot();
    }

    private static void onLedgerSummaryLoaded(WalletLedgerActivity activity, ApiResult apiResult) {
        // Failures and a finishing screen are ignored silently here, whereas the detail screen
        // shows a toast and closes.
        if (activity.isFinishing() || !apiResult.success || apiResult.json == null) {
            return;
        }
        activity.summaryView.setText(MallWalletHelper.formatInteger(apiResult.json.opt("grainBalance")));
    }

    private static void onLedgerDetailLoaded(WalletLedgerDetailActivity activity, ApiResult apiResult) {
        if (activity.isFinishing()) {
            return;
        }
        if (!apiResult.success || apiResult.json == null) {
            // A null message falls back to a resource string before the detail screen closes.
            ToastHelper.showToast(activity, apiResult.message != null ? apiResult.message : activity.getString(2131888205), Toast.LENGTH_SHORT);
            activity.finish();
            return;
        }
        JSONObject json = apiResult.json;
        TextView title = activity.findViewById(R.id.detailTitle);
        TextView amount = activity.findViewById(R.id.detailAmount);
        TextView status = activity.findViewById(R.id.detailStatusBadge);
        TextView order = activity.findViewById(R.id.detailOrderNo);
        LinearLayout container = activity.findViewById(R.id.detailContent);
        String recordTitle = MallApi.describeBizRecord(activity, json);
        title.setText(recordTitle);
        double change = json.optDouble("changeAmount", 0.0);
        // The sign is built separately because the magnitude goes through Math.abs: -150.0 gives
        // "-" plus the formatted 150, and 0 gives no sign.
        String sign = change > 0 ? "+" : (change < 0 ? "-" : "");
        // The unit label appears only when currency equals GRAIN in any letter case or is absent,
        // since absent defaults to GRAIN; other currencies show the number alone.
        String currency = "GRAIN".equalsIgnoreCase(json.optString("currency", "GRAIN")) ? activity.getString(2131888201) : "";
        String amountText = sign + MallWalletHelper.formatInteger(Math.abs(change)) + (currency.isEmpty() ? "" : " " + currency);
        amount.setText(amountText);
        // Positive changes get one color; zero and negative get another.
        amount.setTextColor(change > 0 ? 0xFFFE7208 : 0xFF1A1A1A);
        // The default resource string applies both when statusText is absent and when it is empty.
        String statusText = json.optString("statusText", activity.getString(2131888157));
        if (statusText.isEmpty()) {
            statusText = activity.getString(2131888157);
        }
        status.setText(statusText);
        String orderNo = json.optString("orderNo", "");
        order.setText(orderNo);
        // The copy button gets a DispatchClickListener of kind 5 bound to the order number, which
        // may be empty.
        activity.findViewById(R.id.detailCopyOrder).setOnClickListener(new DispatchClickListener(activity, 5, orderNo));
        String balanceText = MallWalletHelper.formatInteger(json.opt("balanceAfter")) + (currency.isEmpty() ? "" : " " + currency);
        String rawRemark = json.optString("remark", "");
        // The normalized remark is trimmed, so the exact phrases and anchored patterns below
        // compare against trimmed text.
        String remark = MallApi.normalizeText(rawRemark == null ? "" : rawRemark).trim();
        // Translate known server-side remark texts into localized strings
        if (!remark.isEmpty()) {
            // Three fixed server texts map to their own resource strings; anything else goes
            // through the patterns in turn.
            if ("兑换码充值谷粒".equals(remark)) {
                remark = activity.getString(2131888268);
            } else if ("Audio AI 功能开通".equals(remark)) {
                remark = activity.getString(2131888260);
            } else if ("视频商品点击扣费".equals(remark)) {
                remark = activity.getString(2131888267);
            } else {
                Matcher m;
                // Each membership pattern passes only the month count from group 1 into its format
                // string; the optional sub-region count in group 2 is matched but not shown, and a
                // remark matching nothing is shown as received.
                m = Pattern.compile("^企业基础会员 (\\d+) 个月(?:（订阅）)?(?:，子地区 (\\d+) 个)?$").matcher(remark);
                if (m.matches()) {
                    remark = activity.getString(2131888264, m.group(1));
                } else {
                    m = Pattern.compile("^企业基础会员续费 (\\d+) 个月(?:，勾选子地区 (\\d+) 个)?$").matcher(remark);
                    if (m.matches()) {
                        remark = activity.getString(2131888265, m.group(1));
                    } else {
                        m = Pattern.compile("^企业会员恢复开通 (\\d+) 个月(?:（订阅）)?(?:，子地区 (\\d+) 个)?$").matcher(remark);
                        if (m.matches()) {
                            remark = activity.getString(2131888266, m.group(1));
                        } else {
                            m = Pattern.compile("^企业认证开通基础会员 (\\d+) 个月（订阅）(?:，子地区 (\\d+) 个)?$").matcher(remark);
                            if (m.matches()) {
                                remark = activity.getString(2131888263, m.group(1));
                            } else {
                                m = Pattern.compile("^企业基础会员自动续费 (\\d+) 个月(?:，子地区 (\\d+) 个)?$").matcher(remark);
                                if (m.matches()) {
                                    remark = activity.getString(2131888262, m.group(1));
                                } else {
                                    // This last pattern maps to a resource string that takes no
                                    // arguments.
                                    m = Pattern.compile("^新增加购子地区 (\\d+) 个，按剩余 (\\d+) 完整计费日折算$").matcher(remark);
                                    if (m.matches()) {
                                        remark = activity.getString(2131888261);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Rows are rebuilt from scratch each time this runs.
        container.removeAllViews();
        activity.addRow(container, 2131888163, recordTitle, false);
        activity.addRow(container, 2131888161, json.optString("createTime", "—"), false);
        activity.addRow(container, 2131888155, balanceText, false);
        boolean hasRemark = remark != null && !remark.isEmpty();
        // The final argument is true only for whichever row comes last: the status row when there
        // is no remark, otherwise the remark row.
        activity.addRow(container, 2131888160, statusText, !hasRemark);
        if (hasRemark) {
            activity.addRow(container, 2131888159, remark, true);
        }
    }

    private static void onRedeemSubmit(WalletRedeemActivity activity, String inputCode) {
        ApiResult result;
        // The redeem request runs on the calling thread, and kind 17 is always posted with one
        // ApiResult, whether the token is missing, the server returns an error code or an
        // exception is thrown.
        String token = SessionTokenCache.getSessionToken(activity);
        if (token != null && !token.isEmpty()) {
            try {
                JSONObject body = new JSONObject();
                body.put("code", inputCode.trim());
                JSONObject response = MallApi.postApi("/mall/mini/wallet/redeem", token, body);
                // A non-zero code becomes a failure carrying the extracted error message, with a
                // fixed fallback text.
                if (!MallApi.isCodeZero(response)) {
                    String errMsg = MallApi.extractErrorMessage("兑换失败", response);
                    result = ApiResult.failureOrFallback(errMsg);
                } else {
                    JSONObject data = null;
                    if (response != null) {
                        Object rawData = response.opt("data");
                        if (rawData instanceof JSONObject) {
                            data = (JSONObject) rawData;
                        }
                    }
                    // Success with a missing or non-object data field still yields an empty JSON
                    // object rather than null.
                    result = data != null ? ApiResult.successWithJson(data) : ApiResult.successWithJson(new JSONObject());
                }
            } catch (Exception e) {
                // Exceptions become failures carrying the exception message, which may be null.
                result = ApiResult.failureOrFallback(e.getMessage());
            }
        } else {
            result = ApiResult.failureOrFallback("\u65e0\u5546\u57ce SessionKey");
        }
        activity.runOnUiThread(new DispatchRunnable(activity, 17, result));
    }

    private static void onRedeemComplete(WalletRedeemActivity activity, ApiResult apiResult) {
        // The submit flag and button are restored before the finishing check, so they are reset
        // even while the screen closes.
        activity.submitting.set(false);
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(2131888244);
        if (activity.isFinishing()) {
            return;
        }
        // A failure shows the server message, or a resource string when it is null.
        if (!apiResult.success) {
            String msg = apiResult.message != null ? apiResult.message : activity.getString(2131888247);
            ToastHelper.showToast(activity, msg, Toast.LENGTH_SHORT);
        } else {
            long gain = 0;
            if (apiResult.json != null) {
                // With JSON present, the redeemed amount and new balance are read; a missing
                // amount counts as 0 and picks the generic success toast.
                gain = apiResult.json.optLong("redeemedGrain", 0);
                activity.titleView.setText(MallWalletHelper.formatInteger(apiResult.json.opt("grainBalance")));
            }
            if (activity.hintView != null) {
                activity.hintView.setText("");
            }
            if (gain > 0) {
                ToastHelper.showToast(activity, activity.getString(2131888252, String.valueOf(gain)), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(activity, activity.getString(2131888251), Toast.LENGTH_SHORT);
            }
            // After any success a UiTaskRunnable of kind 28 is queued on the activity's executor.
            UiTaskRunnable reloadTask = new UiTaskRunnable(28, activity);
            activity.executor.execute(reloadTask);
        }
    }

    /**
     * Installs the JSON into the view's catalog with an ActionWrapper of kind 21 as callback and
     * the flag false, then reports through a UiUpdateTask.
     */
    private static void loadCatalogFromJson(VersionInfoView view, JSONObject json) {
        Handler handler = view.mainHandler;
        try {
            view.catalog.install(json, new ActionWrapper(21, view), false);
            // Both outcomes go through the main handler, so this may run on another thread. Any
            // exception from install posts UiUpdateTask 2 instead of 1.
            handler.post(new UiUpdateTask(view, 1));
        } catch (Exception e) {
            handler.post(new UiUpdateTask(view, 2));
        }
    }

    private static void onImageLoadResult(ImageView imageView, String url) {
        try {
            Context context = imageView.getContext();
            // The measured width is tried first, then the layout width; non-positive layout widths
            // such as MATCH_PARENT or WRAP_CONTENT fall through to the default.
            int size = imageView.getWidth();
            if (size <= 0 && imageView.getLayoutParams() != null) {
                size = imageView.getLayoutParams().width;
            }
            float density = imageView.getResources().getDisplayMetrics().density;
            // Request twice the view size, at least 136dp
            int targetSize = size > 0 ? size : (int) (68.0F * density);
            // With density 2 and an unmeasured view, the default is 136 px, doubled to 272, equal
            // to the 272 floor; a 300 px view gives 600.
            targetSize = Math.max(targetSize * 2, (int) (density * 136.0F));
            // InsetsAdjuster gets the target size and 4, and the ImageRequestListener is bound to
            // both the view and the URL.
            ImageLoader.load(context, imageView, url, new InsetsAdjuster(targetSize, 4), new ImageRequestListener(imageView, url));
        } catch (Exception ignored) {
            // On any exception the view's tag is cleared.
            imageView.setTag(null);
        }
    }

    private static void dismissAndCancel(Dialog dialog, DialogInterface.OnClickListener listener) {
        // Dismisses first, then reports BUTTON_NEGATIVE (-2) to the listener as a cancel; a null
        // listener means dismiss only.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(dialog, -2);
        }
    }

    private static void removeLocationUpdates(LocationManager locationManager, LocationResultListener listener) {
        try {
            // Any exception from removing the listener is swallowed, so this call never throws.
            locationManager.removeUpdates(listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Scrolls the container so that the focused field and a small margin below it are visible.
     */
    private static void onFieldFocused(WalletActivity activity, View focusedField) {
        int[] scrollPos = new int[2];
        int[] fieldPos = new int[2];
        focusedField.getLocationOnScreen(fieldPos);
        activity.scrollView.getLocationOnScreen(scrollPos);
        // The field's position is made relative to the scroll view by subtracting the two
        // on-screen tops.
        int fieldY = fieldPos[1] - scrollPos[1];
        int fieldBottom = fieldY + focusedField.getHeight();
        int visibleBottom = activity.scrollView.getHeight() - activity.scrollView.getPaddingBottom();
        int margin = (int) (activity.getResources().getDisplayMetrics().density * 24.0F);
        int desiredScroll = fieldBottom + margin;
        if (desiredScroll > visibleBottom) {
            // For example, field top 800 and scroll top 100 give 700; height 120 gives 820; height
            // 900 minus padding 40 gives 860; margin at density 3 is 72, so 892 exceeds 860 and
            // the view scrolls by 32.
            int scrollAmount = desiredScroll - visibleBottom;
            activity.scrollView.smoothScrollBy(0, scrollAmount);
        }
    }

    private static void onSplashLaunchReady(SplashActivity activity, Intent launchIntent) {
        // The pending launch is cleared before the finishing check, so it is dropped even when
        // nothing starts.
        activity.pendingLaunch = null;
        if (activity.isFinishing()) {
            return;
        }
        // Both application flags are set before navigation.
        RaldevanApplication.splashFinished = RaldevanApplication.initialized = true;
        Intent intent = launchIntent != null ? launchIntent : activity.getIntent();
        Intent target;
        // Language prompt is checked first, then privacy consent, otherwise the main screen; deep
        // link extras are copied in each case so they survive the extra screens.
        if (d_2.isLanguagePromptDue(activity)) {
            target = new Intent(activity, LanguageSelectActivity.class);
            target.putExtra("from_splash", true);
            DeepLinkUtils.copyDeepLinkExtras(intent, target);
        } else if (DialogUtil.shouldShowPrivacyConsent(activity)) {
            target = new Intent(activity, PrivacyConsentActivity.class);
            DeepLinkUtils.copyDeepLinkExtras(intent, target);
        } else {
            target = new Intent(activity, MainActivity.class);
            DeepLinkUtils.copyDeepLinkExtras(intent, target);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing target instance instead of stacking a new
        // one, and the splash then finishes.
        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(target);
        activity.finish();
    }

    private static void onRegionsReceived(RegionSelectActivity activity, QrEncoder result) {
        activity.loadingView.setVisibility(View.GONE);
        // reversed acts as the success flag here; on failure data, when set, is the message,
        // otherwise a resource string.
        if (!result.reversed) {
            activity.emptyText.setVisibility(View.VISIBLE);
            activity.emptyText.setText(result.data != null ? (String) result.data : activity.getString(2131886318));
            return;
        }
        ArrayList list = (ArrayList) result.cache;
        // A successful result with a null or empty list shows the same empty message.
        if (list == null || list.isEmpty()) {
            activity.emptyText.setVisibility(View.VISIBLE);
            activity.emptyText.setText(result.data != null ? (String) result.data : activity.getString(2131886318));
            return;
        }
        activity.regions.clear();
        activity.regions.addAll(list);
        // The comparator is built with mode 1 and these four region codes, then sorts the copied
        // list in place.
        String[] pinnedFirst = new String[]{"CN", "HK", "MO", "TW"};
        activity.regions.sort(new ArrayComparator(1, pinnedFirst));
        activity.updateRegionList();
    }

    private static void onQrCodeRecognized(QRCodeScannerActivity activity, String content) {
        // handleImageUri posts kind 9 through runOnUiThread, so handleResult runs on the UI
        // thread.
        activity.handleResult(content);
    }

    private static void handleImageUri(QRCodeScannerActivity activity, Uri imageUri) {
        try {
            Bitmap bitmap = null;
            // On API 28 and later the software allocator is requested, because a hardware bitmap
            // does not allow getPixels.
            if (Build.VERSION.SDK_INT >= 28) {
                ImageDecoder.Source source = ImageDecoder.createSource(activity.getContentResolver(), imageUri);
                bitmap = ImageDecoder.decodeBitmap(source, (decoder, info, src) -> decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE));
            } else {
                // Older versions decode from the content stream and close it in finally; a null
                // stream leaves the bitmap null.
                InputStream is = activity.getContentResolver().openInputStream(imageUri);
                if (is != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        try { is.close(); } catch (IOException ignored) {}
                    }
                }
            }
            // Outcomes return to the UI thread by kind: QRCodeScannerRunnable 0 when the image
            // cannot be decoded, 1 when no code is found, 2 for any other exception, and
            // DispatchRunnable 9 with the text on success.
            if (bitmap == null) {
                activity.runOnUiThread(new QRCodeScannerRunnable(activity, 0));
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Pixels are copied as one ARGB int each, so 1000 by 800 needs 800000 entries, which
            // RGBLuminanceSource turns into luminance for HybridBinarizer.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);
            HybridBinarizer binarizer = new HybridBinarizer(luminanceSource);
            BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            Result result;
            try {
                // MultiFormatReader tries its supported formats without hints; NotFoundException
                // maps to null so it reports as not found rather than as an error.
                result = new MultiFormatReader().decode(binaryBitmap);
            } catch (NotFoundException e) {
                result = null;
            }
            if (result != null) {
                String text = result.getText();
                activity.runOnUiThread(new DispatchRunnable(activity, 9, text));
            } else {
                activity.runOnUiThread(new QRCodeScannerRunnable(activity, 1));
            }
        } catch (Exception e) {
            activity.runOnUiThread(new QRCodeScannerRunnable(activity, 2));
        }
    }

}
