/*
 * Runnable that opens one of two HTML assets in AgreementViewerActivity from AboutActivity. The
 * kind code fixed at construction picks the document, and the string that d_2.k returns for the
 * activity picks the language variant of its file.
 */
package app.ui.handlers;

import com.raldevan.app.ui.AboutActivity;
import com.raldevan.app.ui.AgreementViewerActivity;

public final class AboutLinkRunnable implements Runnable {
    public final int kind;
    public final AboutActivity activity;

    /**
     * Creates the task that opens the user agreement or the privacy policy.
     */
    public AboutLinkRunnable(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Opens the document in the app's language, Chinese or English.
     */
    @Override
    public final void run() {
        AboutActivity activity = this.activity;
        // Kind 0 opens the user agreement. Every other value, not only 1, falls through to the
        // privacy policy.
        switch (this.kind) {
        case 0:
            AboutActivity aboutActivity = activity;
            String termsLang = com.bumptech.glide.d_2.k(aboutActivity);
            // A value starting with "zh", such as "zh-CN", picks the _zh file. Any other value
            // picks the _en file.
            String termsAssetFile = termsLang.startsWith("zh") ? "user_agreement_zh.html" : "user_agreement_en.html";
            AgreementViewerActivity.launch(aboutActivity, 2131887663, termsAssetFile);
            return;
        default:
            AboutActivity aboutActivity2 = activity;
            String privacyLang = com.bumptech.glide.d_2.k(aboutActivity2);
            // Same language test as the kind 0 branch, applied to the privacy policy file names
            // and title resource.
            String privacyAssetFile = privacyLang.startsWith("zh") ? "privacy_policy_zh.html" : "privacy_policy_en.html";
            AgreementViewerActivity.launch(aboutActivity2, 2131887635, privacyAssetFile);
            return;
        }
    }
}
