/*
 * Background task that changes or resets a password through one of four server paths, then hands
 * the outcome to the UI thread. With useAccountApi set, it resets either by username, email and
 * verification code or by token and code. Otherwise, when a mall login name resolves from the
 * session, it changes the password on the mall profile; if no login name resolves, it changes it
 * on the audio account using the session's audio token. Each path reduces to a StringResult, which
 * is passed with the session, the new password and the success flag to a UiTask posted through
 * runOnUiThread.
 */
package app.ui.handlers;

import com.raldevan.app.ui.ChangePasswordActivity;

import app.account.SessionStore;
import app.ble.UiTask;
import app.mall.StringResult;
import app.mall.MallApi;
import app.mall.QrEncoder;

import app.api.ApiClient;

import org.json.JSONObject;

public final class ChangePasswordRunnable implements Runnable {
    public final ChangePasswordActivity activity;
    public final boolean useAccountApi;
    public final boolean useNewApi;
    public final String username;
    public final String email;
    public final String verifyCode;
    public final String newPassword;
    public final String token;
    public final SessionStore session;
    public final String oldPassword;
    /**
     * Not read in this class; forwarded unchanged to the UiTask.
     */
    public final boolean success;

    /**
     * Stores the arguments that the background change requires.
     */
    public ChangePasswordRunnable(
            ChangePasswordActivity activity,
            boolean useAccountApi,
            boolean useNewApi,
            String username,
            String email,
            String verifyCode,
            String newPassword,
            String token,
            SessionStore session,
            String oldPassword,
            boolean success) {
        this.activity = activity;
        this.useAccountApi = useAccountApi;
        this.useNewApi = useNewApi;
        this.username = username;
        this.email = email;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        this.token = token;
        this.session = session;
        this.oldPassword = oldPassword;
        this.success = success;
    }

    /**
     * Performs the password change and posts the outcome to the UI thread.
     */
    @Override
    public final void run() {
        StringResult result;
        String nu = this.newPassword;
        ChangePasswordActivity activity = this.activity;
        boolean useAccountApi = this.useAccountApi;
        SessionStore session = this.session;
        if (useAccountApi) {
            boolean useNewApi = this.useNewApi;
            String vc = this.verifyCode;
            // useNewApi picks the reset by username, email, code and password. Otherwise the token
            // reset is used with the same code and new password.
            result = useNewApi
                    ? ApiClient.resetPasswordWithEmail(username, email, vc, nu)
                    : ApiClient.resetPasswordWithToken(token, vc, nu);
        } else {
            String login = ChangePasswordActivity.resolveLoginName(session);
            String ou = this.oldPassword;
            // A null or empty mall login routes to the audio account. Any non-empty login takes
            // the mall branch.
            if (login == null || login.isEmpty()) {
                // No mall login: fall back to the audio account
                String token = session.getAudioToken();
                if (token == null || token.isEmpty()) {
                    String msg = activity.getString(2131887648);
                    result = StringResult.failureOrEmpty(msg);
                } else if (token.isEmpty()) {
                    result = StringResult.failureOrEmpty("未登录");
                } else if (nu.isEmpty()) {
                    result = StringResult.failureOrEmpty("请输入新密码");
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        // A null old password is sent as an empty string rather than left out,
                        // unlike the mall request below, which omits it.
                        obj.put("oldPassword", ou == null ? "" : ou);
                        obj.put("newPassword", nu);
                        org.json.JSONObject json = ApiClient.postJson(
                                "/audio/audioUser/changePassword",
                                token,
                                obj);
                        result = ApiClient.toStringResult(json);
                    } catch (Exception ex) {
                        String msg = ex.getMessage();
                        result = StringResult.failureOrEmpty(msg);
                    }
                }
            } else {
                QrEncoder cr;
                if (login.isEmpty()) {
                    cr = QrEncoder.syncFailure("未登录商城");
                } else if (nu.trim().isEmpty()) {
                    cr = QrEncoder.syncFailure("请输入新密码");
                } else {
                    try {
                        JSONObject body = new JSONObject();
                        // The mall request sends trimmed passwords. It includes oldPassword only
                        // when that is non-blank, and a new password made only of spaces was
                        // already rejected above.
                        body.put("newPassword", nu.trim());
                        if (ou != null && !ou.trim().isEmpty()) {
                            body.put("oldPassword", ou.trim());
                        }
                        JSONObject json = MallApi.postApi(
                                "/mall/mini/profile/change-password",
                                login,
                                body);
                        // A null response, a response that MallApi.isSuccessResponse rejects and a
                        // thrown exception each become a sync failure. The response's message
                        // field is preferred over the fixed text.
                        if (json == null) {
                            cr = QrEncoder.syncFailure("改密无响应");
                        } else {
                            boolean r = MallApi.isSuccessResponse(json);
                            if (!r) {
                                String msg = json.optString("message", "修改密码失败");
                                cr = QrEncoder.syncFailure(msg);
                            } else {
                                cr = QrEncoder.success(login, null);
                            }
                        }
                    } catch (Exception ex) {
                        String msg = ex.getMessage();
                        if (msg == null) msg = "修改密码异常";
                        cr = QrEncoder.syncFailure(msg);
                    }
                }
                // Maps the QrEncoder outcome back to a StringResult. reversed true means success
                // with no message; otherwise extra holds the message, with a string resource used
                // when it is null.
                boolean rev = cr.reversed;
                if (rev) {
                    result = new StringResult(true, null);
                } else {
                    String msg = (String)cr.extra;
                    if (msg == null) msg = activity.getString(2131886464);
                    result = StringResult.failureOrEmpty(msg);
                }
            }
        }
        // Every branch above assigns a result before this point, so one UiTask carrying it is
        // posted per run.
        Runnable task = new UiTask(activity, result, session, nu, this.success);
        activity.runOnUiThread(task);
    }
}
