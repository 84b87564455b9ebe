/*
 * Runs one of nine deferred actions chosen by kind, each pairing one long value with a target
 * object that is cast according to kind. The long is an id, an animation duration, a byte count or
 * a gauge command, depending on the branch. Some branches only update shared draft state or views
 * in place. Kinds 3, 7 and the default compute an ApiResult and pass it to a callback runnable
 * posted through runOnUiThread or the fragment's runOnUi.
 */
package app.mall;

import android.app.Activity;
import android.os.LocaleList;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.DialogUtil;
import app.ui.SpeedGaugeView;
import app.ui.SplashLogoView;
import app.ui.handlers.DispatchRunnable;
import app.ui.handlers.EnterpriseApplyCallback;
import app.ui.handlers.FeedFragment;
import app.ui.handlers.ProductLinkDialogListener;
import app.ui.handlers.VideoFeedFragment;
import app.util.ConfigStore;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;
import com.raldevan.app.ui.WalletLedgerDetailActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class DeferredTask2 implements Runnable {
    public final int kind;
    public final long value;
    public final Object target;

    /**
     * The two constructors differ only in argument order and build identical tasks.
     */
    public DeferredTask2(long value, Object target, int kind) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    public DeferredTask2(Object target, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {

        switch (this.kind) {
            case 0: {
                long taskId = value;
                String imageUrl = ((ShareInfo) this.target).getImageUrl();
                // Replaces the static image draft with a "saving" record for this task id and the
                // ShareInfo image URL.
                FeedDraftUploader.currentDraft = new UploadDraft(taskId, imageUrl, "saving", null);
                break;
            }
            case 1: {
                long taskId = value;
                String videoPath = ((VideoPublishCallback) this.target).getValue();
                // Replaces the static video draft with a "saving" record. Its first argument, 96,
                // sits where the upload listener puts its progress, which is clamped to 2 to 92.
                FeedDraftHolder.currentDraft = new DraftRecord(96, videoPath, "saving", taskId, null, null);
                break;
            }
            case 2: {
                ((SpeedGaugeView) this.target).triggerCommand(value);
                break;
            }
            case 3: {
                long applyId = value;
                EnterpriseApplyActivity applyActivity = (EnterpriseApplyActivity) this.target;
                String sessionToken = SessionTokenCache.getSessionToken(applyActivity);
                ApiResult result;
                try {
                    JSONObject body = new JSONObject();
                    // The body carries only applyId. The session token is passed even when null or
                    // empty, unlike the default branch, which checks it first.
                    body.put("applyId", applyId);
                    result = MallApi.postForObject("/mall/mini/enterprise/apply/cancel", sessionToken, "撤销失败", body);
                } catch (Exception e) {
                    // Any exception becomes a failure built from its message, and it is still
                    // delivered through the callback below.
                    result = ApiResult.failureOrEmpty(e.getMessage());
                }
                // The callback is posted with kind 2 whether the request succeeded or failed.
                applyActivity.runOnUiThread(new EnterpriseApplyCallback(applyActivity, result, 2));
                break;
            }
            case 4: {
                EnterpriseProductLinksActivity linksActivity = (EnterpriseProductLinksActivity) this.target;
                String dialogTitle = linksActivity.getString(R.string.delete_confirm_link_title);
                String dialogMessage = linksActivity.getString(R.string.delete_confirm_link_message);
                String confirmButton = linksActivity.getString(R.string.delete_confirm_button);
                String cancelButton = linksActivity.getString(R.string.cancel);
                long linkId = value;
                // Nothing is deleted here; the link id is passed to ProductLinkDialogListener
                // (kind 0), and that listener acts on the user's choice.
                DialogUtil.showDialog(linksActivity, dialogTitle, dialogMessage, confirmButton, cancelButton, new ProductLinkDialogListener(linksActivity, linkId, 0));
                break;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) this.target;
                // Skips the work once the activity is finishing or destroyed, because fragment
                // lookups are not wanted then.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("tab_mall");
                    if (fragment instanceof FeedFragment) {
                        FeedFragment feedFragment = (FeedFragment) fragment;
                        long feedId = value;
                        // Ids of 0 or less are ignored. A positive id is stored on the fragment
                        // instance and in the static field.
                        if (feedId > 0L) {
                            feedFragment.pendingFeedId = feedId;
                            FeedFragment.pendingVideoId = feedId;
                            // The video opens immediately only when the fragment is attached and
                            // visible; otherwise the id simply stays stored.
                            if (feedFragment.isAdded() && !feedFragment.isHidden()) {
                                feedFragment.openPendingVideo();
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                SplashLogoView splashView = (SplashLogoView) this.target;
                View logo = (ImageView) splashView.content;
                if (logo != null) {
                    logo.setAlpha(0.0f);
                    logo.setScaleX(0.97f);
                    logo.setScaleY(0.97f);
                    // Cancelling first stops any running logo animation, so the fade always starts
                    // again from alpha 0 and scale 0.97.
                    logo.animate().cancel();
                    // value is the duration in milliseconds, and the animation runs at a constant
                    // rate.
                    logo.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(value).setInterpolator(new LinearInterpolator()).start();
                }
                break;
            }
            case 7: {
                ApiResult loaded;
                VideoFeedFragment feedFragment = (VideoFeedFragment) this.target;
                String currentUserId = feedFragment.currentUserId();
                long videoId = value;
                loaded = MallApi.fetchVideoDetail(videoId, currentUserId);
                // Delivers the loaded detail and video id to the fragment as a MallBackgroundTask
                // of kind 4.
                feedFragment.runOnUi(new MallBackgroundTask(feedFragment, videoId, loaded, 4));
                break;
            }
            case 8: {
                ConfigStore store = (ConfigStore) this.target;
                ProfileSettingsActivity settingsActivity = (ProfileSettingsActivity) store.activity;
                // Nothing is shown once the settings screen is finishing, and a missing label is
                // also skipped.
                if (!settingsActivity.isFinishing()) {
                    TextView sizeLabel = (TextView) store.sizeLabel;
                    if (sizeLabel != null) {
                        long bytes = value;
                        // Negative byte counts are treated as 0, and 1048576 bytes make one MB.
                        double sizeMb = (bytes >= 0L ? bytes : 0L) / 1048576.0;
                        LocaleList locales = settingsActivity.getResources().getConfiguration().getLocales();
                        // Uses the first configured locale for decimal formatting, falling back to
                        // the JVM default when it is null.
                        Locale locale = locales.get(0);
                        if (locale == null) {
                            locale = Locale.getDefault();
                        }

                        String sizeText;
                        // Precision drops as the size grows. 300000 bytes gives "0.29 MB", 5500000
                        // bytes gives "5.2 MB", and 262144000 bytes gives "250 MB".
                        if (sizeMb < 1.0) {
                            sizeText = String.format(locale, "%.2f MB", Double.valueOf(sizeMb));
                        } else if (sizeMb < 100.0) {
                            sizeText = String.format(locale, "%.1f MB", Double.valueOf(sizeMb));
                        } else {
                            sizeText = String.format(locale, "%.0f MB", Double.valueOf(sizeMb));
                        }

                        sizeLabel.setText(sizeText);
                    }
                }
                break;
            }
            default: {
                ApiResult item;
                long ledgerId = value;
                Activity ledgerActivity = (WalletLedgerDetailActivity) this.target;
                String sessionToken = SessionTokenCache.getSessionToken(ledgerActivity);
                // A null or empty session token fails without a request.
                if (sessionToken != null && !sessionToken.isEmpty()) {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("id", ledgerId);
                        JSONObject response = MallApi.postApi("/mall/mini/wallet/ledger/detail", sessionToken, body);
                        if (!MallApi.isCodeZero(response)) {
                            item = ApiResult.failureOrDefault(MallApi.extractErrorMessage("加载明细失败", response));
                        } else {
                            // A success code still fails, with "账单不存在", when data is missing or
                            // not a JSON object.
                            Object data = response != null ? response.opt("data") : null;
                            item = !(data instanceof JSONObject) ? ApiResult.failureOrDefault("账单不存在")
                                    : ApiResult.successWithJson((JSONObject) data);
                        }
                    } catch (Exception e) {
                        item = ApiResult.failureOrDefault(e.getMessage());
                    }
                } else {
                    item = ApiResult.failureOrDefault("无商城 SessionKey");
                }
                // Every outcome, success or failure, is posted as DispatchRunnable kind 15.
                ledgerActivity.runOnUiThread(new DispatchRunnable(ledgerActivity, 15, item));
            }
        }
    }

}
