/*
 * A single back-press callback for many screens. The integer kind picks the branch, and target
 * holds the screen object it acts on: an activity, a VideoFeedFragment or a FragmentManager, cast
 * to match that kind. Most branches finish the screen or set a cancel result. Some first step back
 * in a WebView, close an overlay, stop work in progress or ignore the press while a submit is
 * running. Any kind outside 0 to 28 falls to the default branch, which treats target as a
 * NativeAdActivity.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.os.Handler;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import app.account.DialogUtil;
import app.util.ToastHelper;

import com.raldevan.app.ads.NativeAdActivity;
import com.raldevan.app.ui.AboutActivity;
import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.AgreementViewerActivity;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.ExternalFilePickBridgeActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.FeedbackHistoryActivity;
import com.raldevan.app.ui.FeedbackSuccessActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MallWebActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.PrivacyConsentActivity;
import com.raldevan.app.ui.ProfileAvatarCropActivity;
import com.raldevan.app.ui.ProfileHeaderBgActivity;
import com.raldevan.app.ui.ProfileHeaderCropActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;
import com.raldevan.app.ui.RegionSelectActivity;
import com.raldevan.app.ui.TrajectoryActivity;
import com.raldevan.app.ui.WebViewAudioPickActivity;
import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    /**
     * Must match the runtime type of target. Each branch casts target without checking, so a
     * mismatched pair throws ClassCastException on the first back press.
     */
    public final int kind;
    public final Object target;

    /**
     * Starts enabled, so the callback takes back presses as soon as it is added to a dispatcher.
     */
    public BackPressCallback(int type, Object holder) {
        super(true);
        this.kind = type;
        this.target = holder;
    }

    /**
     * Starts disabled with kind fixed at 28, so it gets no back presses until it is enabled with
     * setEnabled(true).
     */
    public BackPressCallback(androidx.fragment.app.FragmentManager FragScr) {
        super(false);
        this.kind = 28;
        this.target = FragScr;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0:
                ((AboutActivity) target).finish();
                return;
            case 1:
                AccountDeletionVerifyActivity accountDeletionVerifyActivity = (AccountDeletionVerifyActivity) target;
                Dialog loadingDialog;
                // The screen closes only when it is not submitting and no loading dialog is
                // showing. Otherwise the press is consumed and nothing happens, because this
                // callback stays enabled.
                if (!accountDeletionVerifyActivity.submitting && ((loadingDialog = accountDeletionVerifyActivity.loadingDialog) == null || !loadingDialog.isShowing())) {
                    accountDeletionVerifyActivity.finish();
                    return;
                }
                return;
            case 2:
                int unused = AgreementViewerActivity.REQUEST_CODE_UNUSED;
                AgreementViewerActivity agreementViewerActivity = (AgreementViewerActivity) target;
                android.webkit.WebView webView = agreementViewerActivity.webView;
                // WebView history comes first: each press goes back one page while canGoBack is
                // true. With no WebView or no history left, the activity finishes.
                if (webView == null || !webView.canGoBack()) {
                    agreementViewerActivity.finish();
                    return;
                } else {
                    agreementViewerActivity.webView.goBack();
                    return;
                }
            case 3:
                AudioLoginActivity audioLoginActivity = (AudioLoginActivity) target;
                // While loading is true the press is ignored. Otherwise result code 0
                // (RESULT_CANCELED) is set before finishing.
                if (!audioLoginActivity.loading) {
                    audioLoginActivity.setResult(0);
                    audioLoginActivity.finish();
                    return;
                }
                return;
            case 4:
                AudioWebActivity audioWebActivity = (AudioWebActivity) target;
                android.webkit.WebView webView2 = audioWebActivity.webView;
                if (webView2 == null || !webView2.canGoBack()) {
                    // Without WebView history, this screen closes through closeWithResult rather
                    // than a plain finish.
                    audioWebActivity.closeWithResult();
                    return;
                } else {
                    audioWebActivity.webView.goBack();
                    return;
                }
            case 5:
                int unusedMode = BluetoothProgrammableActivity.DEFAULT_MODE;
                ((BluetoothProgrammableActivity) target).confirmExit();
                return;
            case 6:
                ChangePasswordActivity changePasswordActivity = (ChangePasswordActivity) target;
                Dialog progressDialog;
                // Three conditions must all hold to leave: no submit running, isForcedSet false,
                // and no progress dialog showing. If any one fails, the press is consumed.
                if (!changePasswordActivity.isSubmitting && !changePasswordActivity.isForcedSet && ((progressDialog = changePasswordActivity.progressDialog) == null || !progressDialog.isShowing())) {
                    changePasswordActivity.finish();
                    return;
                }
                return;
            case 7:
                String[] unusedOptions = EnterpriseApplyActivity.enterpriseTypes;
                ((EnterpriseApplyActivity) target).handleBack(true);
                return;
            case 8:
                int unused2 = EnterpriseProductLinkEditActivity.FLAG_NONE;
                ((EnterpriseProductLinkEditActivity) target).confirmExit();
                return;
            case 9:
                ((ExternalFilePickBridgeActivity) target).relaunchApp();
                return;
            case 10:
                final FeedbackActivity feedbackActivity = (FeedbackActivity) target;
                java.util.concurrent.atomic.AtomicBoolean atomicBoolean = feedbackActivity.sending;
                // While a send is running, back only shows the activity's own confirm dialog.
                if (atomicBoolean.get()) {
                    feedbackActivity.showConfirmDialog();
                    return;
                }
                EditText editText = feedbackActivity.descriptionInput;
                // The screen closes at once only when description and body are both blank after
                // trimming and no images or video are attached. A body of "  " counts as blank.
                if (editText == null || editText.getText().toString().trim().length() <= 0) {
                    EditText editText2 = feedbackActivity.bodyInput;
                    // Nothing entered yet: leave without asking.
                    if ((editText2 == null || editText2.getText().toString().trim().length() <= 0) && feedbackActivity.imageUris.isEmpty() && feedbackActivity.videoUri == null) {
                        feedbackActivity.finish();
                        return;
                    }
                }
                // Otherwise a confirmation dialog is shown. It is stored in progressDialog, so a
                // further press while it is still showing does nothing more.
                if (!feedbackActivity.isFinishing() && !atomicBoolean.get()) {
                    Dialog progressDialog2 = feedbackActivity.progressDialog;
                    if (progressDialog2 == null || !progressDialog2.isShowing()) {
                        feedbackActivity.progressDialog = DialogUtil.showConfirmDialog(feedbackActivity, feedbackActivity.getString(2131887033), feedbackActivity.getString(2131887031), feedbackActivity.getString(2131887032), feedbackActivity.getString(2131887030), true, true, null, new FeedbackDialogClickListener(feedbackActivity, 1));
                        return;
                    }
                    return;
                }
                return;
            case 11:
                FeedbackHistoryActivity feedbackHistoryActivity = (FeedbackHistoryActivity) target;
                // In selection mode, back clears the selection and stays on the screen.
                if (feedbackHistoryActivity.selectionMode) {
                    feedbackHistoryActivity.clearSelection();
                    return;
                }
                // Disable this callback so the dispatcher hands the back press on.
                setEnabled(false);
                // The dispatcher runs onBackPressed synchronously, so the press goes to the next
                // enabled callback or to the activity's default handling. This branch does not
                // re-enable the callback, so later presses skip it.
                feedbackHistoryActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 12:
                ((FeedbackSuccessActivity) target).finish();
                return;
            case 13:
                MallShootActivity mallShootActivity = (MallShootActivity) target;
                // Checked in priority order. A visible thumbnail (0 is View.VISIBLE) is hidden
                // with 8 (View.GONE). Next, a running recording is stopped, and a press during
                // processing shows a toast. Only in the remaining case does the screen cancel and
                // finish.
                if (mallShootActivity.thumbnail.getVisibility() == 0) {
                    mallShootActivity.thumbnail.setVisibility(8);
                    return;
                } else if (mallShootActivity.isRecording) {
                    mallShootActivity.stopRecording();
                    return;
                } else if (mallShootActivity.isProcessing) {
                    Handler unusedHandler = ToastHelper.mainHandler;
                    ToastHelper.showToast(mallShootActivity, mallShootActivity.getString(2131887193), 0);
                    return;
                } else {
                    mallShootActivity.setResult(0);
                    mallShootActivity.finish();
                    return;
                }
            case 14:
                MallWebActivity mallWebActivity = (MallWebActivity) target;
                android.webkit.WebView webView3 = mallWebActivity.webView;
                // With no WebView the mall closes directly.
                if (webView3 == null) {
                    mallWebActivity.closeMall();
                    return;
                } else {
                    // The script asks the page's own page stack to go back one level when it holds
                    // more than one page. It returns 1 if it did that and 0 if not. The result
                    // arrives asynchronously in PageNavigateCallback.
                    webView3.evaluateJavascript("(function(){try{var p=typeof getCurrentPages==='function'?getCurrentPages():[];if(p&&p.length>1){uni.navigateBack({delta:1});return 1;}}catch(e){}return 0;})();", new PageNavigateCallback(mallWebActivity, 0));
                    return;
                }
            case 15:
                ((MiniProgramActivity) target).handleBackPressed();
                return;
            case 16:
                int unusedFlag = NativeVideoFeedActivity.DEFAULT_FLAG;
                NativeVideoFeedActivity nativeVideoFeedActivity = (NativeVideoFeedActivity) target;
                // Back here finishes with RESULT_OK (-1) rather than a cancel. The intent carries
                // a navigation id under the mall_web_result_select_nav_id key.
                android.content.Intent intent = new android.content.Intent();
                intent.putExtra("mall_web_result_select_nav_id", 2131297321);
                nativeVideoFeedActivity.setResult(-1, intent);
                nativeVideoFeedActivity.finish();
                return;
            case 17:
                VideoFeedFragment videoFeedFragment = (VideoFeedFragment) target;
                // Order of handling: leave fullscreen first, then, when suspended, scroll the
                // horizontal pager to page 0. Only otherwise is the press passed on to the
                // activity.
                if (videoFeedFragment.fullscreen) {
                    videoFeedFragment.exitFullscreen(true);
                    return;
                }
                if (videoFeedFragment.suspended) {
                    ViewPager2 viewPager2 = videoFeedFragment.horizontalPager;
                    if (viewPager2 != null) {
                        // If the pager is null while suspended, the press is consumed with no
                        // effect.
                        viewPager2.setCurrentItem(0, true);
                        return;
                    }
                    return;
                }
                // Let the activity handle this press, then re-enable this callback.
                setEnabled(false);
                // onBackPressed runs synchronously, so while this callback is off the press
                // reaches the activity's other callbacks or its default handling.
                videoFeedFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            case 18:
                PrivacyConsentActivity privacyConsentActivity = (PrivacyConsentActivity) target;
                android.webkit.WebView webView4 = privacyConsentActivity.webView;
                // Without WebView history, declining here closes every activity in the task and
                // then ends the process with status 0.
                if (webView4 != null && webView4.canGoBack()) {
                    privacyConsentActivity.webView.goBack();
                    return;
                } else {
                    privacyConsentActivity.finishAffinity();
                    System.exit(0);
                    return;
                }
            case 19:
                ProfileAvatarCropActivity profileAvatarCropActivity = (ProfileAvatarCropActivity) target;
                profileAvatarCropActivity.setResult(0);
                profileAvatarCropActivity.finish();
                return;
            case 20:
                int unused3 = ProfileHeaderBgActivity.DEFAULT_VALUE;
                ProfileHeaderBgActivity profileHeaderBgActivity = (ProfileHeaderBgActivity) target;
                profileHeaderBgActivity.setResult(0);
                profileHeaderBgActivity.finish();
                return;
            case 21:
                ProfileHeaderCropActivity profileHeaderCropActivity = (ProfileHeaderCropActivity) target;
                profileHeaderCropActivity.setResult(0);
                profileHeaderCropActivity.finish();
                return;
            case 22:
                ProfileVideoDetailActivity profileVideoDetailActivity = (ProfileVideoDetailActivity) target;
                // A first press only leaves fullscreen. A later press outside fullscreen finishes
                // the screen.
                if (profileVideoDetailActivity.inFullscreenMode) {
                    profileVideoDetailActivity.releaseFullscreen(true);
                    return;
                } else {
                    profileVideoDetailActivity.finish();
                    return;
                }
            case 23:
                ProfileVideoPreviewActivity profileVideoPreviewActivity = (ProfileVideoPreviewActivity) target;
                // Order of handling: open panels are hidden; a draftId above 0 finishes the
                // screen; otherwise panels are shown. With draftId 0, back only toggles the
                // panels: the first press shows them, the next hides them, and the screen never
                // finishes.
                if (profileVideoPreviewActivity.panelShown) {
                    profileVideoPreviewActivity.hidePanels();
                    return;
                } else if (profileVideoPreviewActivity.draftId > 0) {
                    profileVideoPreviewActivity.finish();
                    return;
                } else {
                    profileVideoPreviewActivity.showPanels();
                    return;
                }
            case 24:
                int unused4 = ProfileVideoPublishActivity.DEFAULT_ID;
                ((ProfileVideoPublishActivity) target).confirmExit();
                return;
            case 25:
                int unused5 = RegionSelectActivity.DEFAULT_INDEX;
                RegionSelectActivity regionSelectActivity = (RegionSelectActivity) target;
                regionSelectActivity.setResult(0);
                regionSelectActivity.finish();
                return;
            case 26:
                TrajectoryActivity trajectoryActivity = (TrajectoryActivity) target;
                // While a trajectory runs, back stops it and the screen stays open. A later press
                // finishes it.
                if (trajectoryActivity.running) {
                    trajectoryActivity.stopTrajectory(true);
                    return;
                } else {
                    trajectoryActivity.finish();
                    return;
                }
            case 27:
                WebViewAudioPickActivity webViewAudioPickActivity
 = (WebViewAudioPickActivity) target;
                webViewAudioPickActivity.setResult(0);
                webViewAudioPickActivity.finish();
                return;
            case 28:
                androidx.fragment.app.FragmentManager fragScr = (androidx.fragment.app.FragmentManager) target;
                // Pending transactions run before the back stack is read, so the check sees their result.
                fragScr.executePendingTransactions();
                // With back stack entries, the top one is popped synchronously. With none, the
                // press is forwarded to the dispatcher of the host object, which is cast to
                // OnBackPressedDispatcherOwner.
                if (fragScr.getBackStackEntryCount() > 0) {
                    fragScr.popBackStackImmediate();
                    return;
                } else {
                    ((androidx.activity.OnBackPressedDispatcherOwner) fragScr.getHost().onGetHost()).getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
            default:
                NativeAdActivity nativeAdActivity = (NativeAdActivity) target;
                // The press is consumed in every case. It acts only after proceeded is set and the
                // skip button exists and is enabled.
                if (nativeAdActivity.proceeded) {
                    android.view.View view = nativeAdActivity.skipButton;
                    if (view != null && view.isEnabled()) {
                        nativeAdActivity.proceedToMiniProgram();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
