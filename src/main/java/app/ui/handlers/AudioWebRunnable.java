/*
 * Runs one of several delayed steps of a web page load on the activity, chosen by mode: ending the
 * loading animation with an error, retrying the load, or showing an error message or panel.
 * Besides the request check, each branch reads the activity's loadAborted, loadFailed and
 * userCancelled flags, so a step that no longer fits the current load state does nothing. Each
 * branch returns at once, and no branch changes loadAttempt.
 */
package app.ui.handlers;

import android.view.View;

import app.util.ViewUtils;

import com.raldevan.app.ui.AudioWebActivity;

/**
 * Each delayed task acts only if requestId still equals activity.loadAttempt. A newer load makes
 * older tasks no-ops.
 */
public final class AudioWebRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 to 4 have their own cases and any other value takes the default
     * failure-message branch.
     */
    public final int mode;
    public final AudioWebActivity activity;
    public final int requestId;

    /**
     * Argument order differs from field order: the second argument is the request id and the third
     * is the mode.
     */
    public AudioWebRunnable(AudioWebActivity activity, int i, int i2) {
        this.mode = i2;
        this.activity = activity;
        this.requestId = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    // Unlike cases 2 to 4, this branch does not look at loadFailed, so it still
                    // fires after a failure was recorded, as long as the load was not aborted.
                    if (requestId == token && !activity.loadAborted) {
                        ViewUtils.stopAnimation(activity.errorIcon);
                        View overlay = activity.errorPanel;
                        if (overlay != null) {
                            // 8 is View.GONE, so the panel is removed from layout before the
                            // message is shown.
                            overlay.setVisibility(8);
                        }
                        activity.showError(activity.getString(2131886347));
                    }
                    return;
                }
            case 1:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    // Only the request id is checked here, so a retry proceeds even after an abort
                    // or failure; loading is switched off before either outcome.
                    if (requestId == token) {
                        activity.loadingActive = false;
                        activity.setLoadingState(false);
                        if (!activity.isNetworkAvailable()) {
                            activity.showError(activity.getString(2131886341));
                        } else if (activity.webView != null) {
                            String url = activity.pageUrl;
                            // A null or empty pageUrl leaves the WebView unchanged, with loading
                            // already switched off and no error shown.
                            if (url != null && !url.isEmpty()) {
                                activity.webView.loadUrl(activity.pageUrl);
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    // Cases 2 and 3 show the same two strings and differ only in the two boolean
                    // arguments to showErrorPanel.
                    if (requestId == token && !activity.loadAborted && !activity.loadFailed) {
                        activity.showErrorPanel(activity.getString(2131886346), activity.getString(2131886339), false, false);
                    }
                    return;
                }
            case 3:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    if (requestId == token && !activity.loadAborted && !activity.loadFailed) {
                        activity.showErrorPanel(activity.getString(2131886346), activity.getString(2131886339), true, true);
                    }
                    return;
                }
            case 4:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    if (requestId == token && !activity.loadAborted && !activity.loadFailed) {
                        activity.showError(activity.getString(2131886347));
                    }
                    return;
                }
            default:
                {
                    AudioWebActivity activity = this.activity;
                    int token = activity.loadAttempt;
                    // This is the reverse of cases 2 to 4: it needs loadFailed to be true, and
                    // also that the user did not cancel.
                    if (requestId == token && !activity.loadAborted && !activity.userCancelled && activity.loadFailed) {
                        activity.showError(activity.getString(2131886337));
                    }
                    return;
                }
        }
    }
}
