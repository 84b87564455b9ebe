/*
 * Receives a string result for the privacy WebView and, when it reports fewer than 30, replaces
 * the page with agreement text from AgreementLoader. The value may arrive wrapped in double
 * quotes, so one pair is stripped before it is parsed as an integer. A null or unparseable value
 * counts as 0 and so triggers the fallback. The activity's declined flag is set before loading, so
 * later callbacks for this activity return at once.
 */
package app.ui.handlers;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.util.AgreementLoader;
import com.raldevan.app.ui.PrivacyConsentActivity;

public final class PrivacyPageLoader implements ValueCallback {
    public final PrivacyConsentActivity activity;
    public final WebView webView;
    public final String host;

    public PrivacyPageLoader(PrivacyConsentActivity privacyConsentActivity, WebView webView, String str) {
        this.activity = privacyConsentActivity;
        this.webView = webView;
        this.host = str;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String strBuildRemoteUrl = (String) obj;
        int i = PrivacyConsentActivity.DEFAULT_FLAG;
        PrivacyConsentActivity privacyConsentActivity = this.activity;
        if (privacyConsentActivity.isFinishing() || privacyConsentActivity.declined) {
            return;
        }
        int i2 = 0;
        if (strBuildRemoteUrl != null) {
            try {
                String strTrim = strBuildRemoteUrl.trim();
                // Traced: "\"45\"" becomes 45 and returns; "12" becomes 12 and falls back; "abc"
                // fails to parse, stays 0 and falls back.
                if (strTrim.length() >= 2 && strTrim.startsWith("\"") && strTrim.endsWith("\"")) {
                    strTrim = strTrim.substring(1, strTrim.length() - 1);
                }
                i2 = Integer.parseInt(strTrim.trim());
            } catch (Exception unused) {
            }
        }
        // Fall back to the bundled agreement when the page reports too little content
        if (i2 >= 30) {
            return;
        }
        WebView webView = this.webView;
        String string = webView.getUrl() != null ? webView.getUrl().toString() : null;
        String str = this.host;
        String agreementFromSource = AgreementLoader.loadAgreementFromSource(privacyConsentActivity, str, string);
        // No agreement text for this host and the current URL leaves the page as it is and the
        // flag unset.
        if (agreementFromSource == null || agreementFromSource.trim().isEmpty()) {
            return;
        }
        privacyConsentActivity.declined = true;
        String agreementFromSource2 = AgreementLoader.loadAgreementFromSource(privacyConsentActivity, str, string);
        String strResolveFileName = AgreementLoader.resolveFileName(str, string);
        // The base URL comes from the host and the resolved file name, so relative links in the
        // loaded HTML resolve against it.
        strBuildRemoteUrl = AgreementLoader.buildRemoteUrl(str, strResolveFileName);
        webView.loadDataWithBaseURL(strBuildRemoteUrl, agreementFromSource2, "text/html", "utf-8", null);
    }
}
