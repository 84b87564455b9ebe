/*
 * Runs one of four login-related network calls off the UI thread, chosen by mode, and hands the
 * resulting ApiResult to a runnable posted with runOnUiThread. Mode 0 posts an email-plus-code
 * login, 1 calls ApiClient.accountLogin, 2 calls ApiClient.codeLogin with a fixed "CN", and any
 * other value requests an email verification code. For modes 0 to 2, a result with success set and
 * a non-null message first updates the shared SessionStore and passes it to
 * AudioLoginActivity.restoreSession before posting; the verification-code branch touches no
 * session state. The constructor only stores its arguments, and what code and region carry depends
 * on the mode, as traced at each case.
 */
package app.ui.handlers;

import app.account.ApiResult;
import app.account.SessionStore;
import app.api.ApiClient;
import app.runner.ActivityCallback;

import com.raldevan.app.ui.AudioLoginActivity;

import org.json.JSONObject;

/**
 * Background {@link Runnable} for {@link AudioLoginActivity}: performs an email
 * login, an account login, a code login or sends an email verification code
 * (selected by {@code mode}) and posts the result back to the UI thread.
 */
public final class AudioLoginTask2 implements Runnable {

    /**
     * Selects the branch in run: 0, 1 and 2 are explicit cases, and every other value, including
     * negatives, falls to the verification-code request.
     */
    public final int                mode;
    public final AudioLoginActivity activity;
    public final String             account;
    /**
     * Verification code or password depending on mode; in the default branch it is passed to
     * ApiClient.putRegion instead.
     */
    public final String             code;
    /**
     * Country or region value for modes 0 to 2; in the default branch it is sent as the scene
     * string.
     */
    public final String             region;

    public AudioLoginTask2(AudioLoginActivity activity, String account, String code, String region, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.account = account;
        this.code = code;
        this.region = region;
    }

    @Override public void run() {
        String account = this.account;
        String region = this.region;
        AudioLoginActivity activity = this.activity;
        String email = this.account;
        String code = this.code;
        switch (mode) {
        case 0: {
            email = this.account;
            String countryCode = this.region;
            ApiResult result;
            AudioLoginActivity activityRef = activity;
            // Sub-mode 2 sends the scene "register"; every other value sends "login".
            String purpose = activity.subMode == 2
                    ? "register"
                    : "login";
            // Request body for mode 0 holds email, code, whatever putRegion adds for countryCode,
            // and the scene; purpose is always one of two non-empty literals, so the scene sent is
            // exactly purpose.
            try {
                JSONObject body = new JSONObject();
                body.put("email", email);
                body.put("code", code);
                ApiClient.putRegion(countryCode, body);
                body.put("scene", !purpose.isEmpty() ? purpose : "login");
                JSONObject json = ApiClient.post("/mall/mini/audioAuth/loginByEmail", body);
                result = ApiClient.toResult(json);
            } catch (Exception e) {
                result = ApiResult.error(e.getMessage());
            }
            // Session changes need both success and a non-null message; a success with a null
            // message is still posted to the UI but leaves the store untouched.
            if (result.success && result.message != null) {
                SessionStore store = SessionStore.getInstance(activityRef);
                store.clearPassword(result.json);
                AudioLoginActivity.restoreSession(store);
            }
            // The trailing 0 tags this as the email-login result; the default branch posts the
            // same runnable type with 1.
            activityRef.runOnUiThread(new AudioLoginResultTask(
                    activityRef, result, countryCode, email, 0));
            return;
        }
        case 1: {
            // The code field serves as the password here, since the same value is later handed to
            // savePassword.
            ApiResult result = ApiClient.accountLogin(account, code, region);
            if (result.success && result.message != null) {
                SessionStore store = SessionStore.getInstance(activity);
                // Records region as the selected country (second argument false) and saves account
                // and code as credentials before restoreSession receives the store.
                store.saveSelectedCountry(region, false);
                store.savePassword(account, code, result.json);
                AudioLoginActivity.restoreSession(store);
            }
            // Mode 1 reports back through ActivityCallback with selector 5 rather than a
            // login-specific runnable.
            activity.runOnUiThread(new ActivityCallback(activity, 5, result));
            return;
        }
        case 2: {
            // The third argument is always "CN" and region goes fourth; on success "CN", not
            // region, is saved as the selected country.
            ApiResult result = ApiClient.codeLogin(account, code, "CN", region);
            if (result.success && result.message != null) {
                SessionStore store = SessionStore.getInstance(activity);
                store.saveSelectedCountry("CN", false);
                store.clearPassword(result.json);
                AudioLoginActivity.restoreSession(store);
            }
            activity.runOnUiThread(new AudioLoginTask(activity, result, account, 1));
            return;
        }
        // Any mode other than 0 to 2 requests a verification email: code is passed to putRegion
        // and region becomes the scene, with "login" used when region is empty.
        default: {
            email = this.account;
            String sendPassword = this.code;
            String codeValue = this.region;
            ApiResult result;
            AudioLoginActivity activityRef = activity;
            try {
                JSONObject request = new JSONObject();
                request.put("email", email);
                ApiClient.putRegion(sendPassword, request);
                request.put("scene", !codeValue.isEmpty() ? codeValue : "login");
                JSONObject json = ApiClient.post("/mall/mini/audioAuth/sendEmailVerifyCode", request);
                // A null response means no reply arrived and becomes an error with a fixed
                // message.
                if (json == null) {
                    result = ApiResult.error("网络或服务器无响应");
                } else if (ApiClient.isSuccess(json)) {
                    JSONObject data = json.optJSONObject("data");
                    // optString with a null fallback gives null when data or debugCode is absent,
                    // and an empty string is folded into null just below.
                    String resultMessage = data != null ? data.optString("debugCode", null) : null;
                    if (resultMessage != null && resultMessage.isEmpty())
                        resultMessage = null;
                    // A present debugCode is trimmed and passed as the last ApiResult argument;
                    // whitespace-only text trims to empty and becomes null, so " 1234 " yields
                    // "1234" while "   " yields null.
                    if (resultMessage != null) {
                        String debugCode2 = resultMessage.trim();
                        result = new ApiResult(true, (String) null, null, null,
                                debugCode2.isEmpty() ? null : debugCode2);
                    } else {
                        result = new ApiResult(true, (String) null, null, null, null);
                    }
                } else {
                    result = ApiResult.error(ApiClient.errorMessage(json));
                }
            } catch (Exception e) {
                result = ApiResult.error(e.getMessage());
            }
            // code, not region, is passed here next to email, and tag 1 marks this as the
            // verification-code result.
            activityRef.runOnUiThread(new AudioLoginResultTask(
                    activityRef, result, code, email, 1));
            return;
        }
        }
    }
}
