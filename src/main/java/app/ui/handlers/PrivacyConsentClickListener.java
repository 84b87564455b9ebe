/*
 * Handles the privacy consent screen's buttons, chosen by action: 0 steps the WebView back, 1
 * closes the task's activities and ends the process, and any other value records full consent and
 * moves on to MainActivity. The agree path writes preferences first, then runs three
 * initialisation steps, each in its own try block, so a throwing step stops neither the others nor
 * the navigation.
 */
package app.ui.handlers;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.consent.ConsentHooks;
import app.deeplink.DeepLinkUtils;
import app.exec.AppHelper;
import app.prefs.AppPrefs;
import app.util2.AppUtils;

import com.raldevan.app.ui.MainActivity;
import com.raldevan.app.ui.PrivacyConsentActivity;

/**
 * Unified {@link View.OnClickListener} for {@link PrivacyConsentActivity}:
 * <ul>
 *   <li>0 — back button — navigate back in the WebView</li>
 *   <li>1 — disagree button — close the app</li>
 *   <li>other — agree button — store consent, run post-consent initialisation, open MainActivity</li>
 * </ul>
 */
public final class PrivacyConsentClickListener implements View.OnClickListener {

    private static final int ACTION_DISAGREE = 1;
    private static final int ACTION_BACK = 0;

    public final int action;
    public final PrivacyConsentActivity activity;

    public PrivacyConsentClickListener(PrivacyConsentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        PrivacyConsentActivity pca = activity;
        switch (action) {
        default:
            // Persist agreement
            AppPrefs p = AppPrefs.getInstance(pca);
            SharedPreferences sp = (SharedPreferences) p.prefs;
            sp.edit()
                    .putBoolean("privacyPolicyAgreed", true)
                    .putString("privacyPolicyAgreedVersion", "3.0.0")
                    .putBoolean("firstLogin", false)
                    .apply();
            sp.edit()
                    .putBoolean("privacyConsentLocation", true)
                    .putBoolean("privacyConsentRecording", true)
                    .putBoolean("privacyConsentCrash", true)
                    .putBoolean("privacyOptionalConsentsSet", true)
                    .apply();
            try {
                Application app = pca.getApplication();
                // Analytics initialisation is gated on the crash-consent flag that was written as
                // true just above.
                if (((SharedPreferences) AppPrefs.getInstance(app).prefs).getBoolean("privacyConsentCrash", false)) {
                    AppUtils.initAnalyticsIfConsented(app);
                }
            } catch (Throwable t) { /* silent */ }
            try {
                Application app = pca.getApplication();
                ConsentHooks.onConsentGranted();

            } catch (Throwable t) { /* silent */ }

            try {
                AppHelper.initJPush(pca.getApplication());
            } catch (Throwable t) { /* silent */ }

            // Open MainActivity
            Intent intent = new Intent(pca, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of
            // stacking a new one, and deep-link extras from the consent screen's intent are copied
            // across.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            DeepLinkUtils.copyDeepLinkExtras(pca.getIntent(), intent);
            pca.startActivity(intent);
            pca.finish();
            break;
        case ACTION_DISAGREE:
            pca.finishAffinity();
            // finishAffinity closes this task's activities, then System.exit ends the process.
            System.exit(0);
            break;
        case ACTION_BACK:
            // Going back needs both an existing WebView and history; otherwise the click does
            // nothing.
            if (pca.webView != null && pca.webView.canGoBack()) {
                pca.webView.goBack();
            }
            break;
        }
    }
}
