/*
 * Deletes the account on a worker thread in three stages that share the local error string. The
 * stages are an optional password login when mallSession is set, a verification of the code, and
 * deactivation of the mall and audio accounts. Each later stage runs only while error is still
 * null, so the first failure skips everything after it. With audioSession set, the code is checked
 * against the mall email-code endpoint using the stored session key; otherwise the audio cancel
 * verification gets the code and the password. The result, null for success, is always posted to
 * the main handler as an AccountDeletionStep of kind 0.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.util.Log;

import app.account.ApiResult;
import app.account.SessionStore;
import app.api.ApiClient;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.mall.StringResult;

import com.raldevan.app.ui.AccountDeletionVerifyActivity;

import org.json.JSONObject;

/**
 * 注销账号流程(后台线程):按需先用密码登录,再校验验证码,
 * 最后分别注销商城与音频账号,结果交给主线程的 AccountDeletionStep。
 */
public final class AccountDeletionTask implements Runnable {
    public final AccountDeletionVerifyActivity activity;
    /**
     * Together with audioSession, decides whether the login stage runs and which verification call
     * is made.
     */
    public final boolean mallSession;
    public final boolean audioSession;
    public final String mallId;
    public final String audioId;
    public final String email;
    public final String code;
    public final String password;

    public AccountDeletionTask(AccountDeletionVerifyActivity activity,
                               boolean mallSession, boolean audioSession,
                               String mallId, String audioId,
                               String email, String code, String password) {
        this.activity = activity;
        this.mallSession = mallSession;
        this.audioSession = audioSession;
        this.mallId = mallId;
        this.audioId = audioId;
        this.email = email;
        this.code = code;
        this.password = password;
    }

    @Override
    public final void run() {
        AccountDeletionVerifyActivity activity = this.activity;
        String error;

        if (mallSession) {
            // Prefers the account saved by an earlier password login. If none is saved, it falls
            // back to mallId or audioId depending on audioSession.
            SessionStore auth = SessionStore.getInstance(activity);
            String accountInput = auth.getPwdAccount();
            if (TextUtils.isEmpty(accountInput)) {
                accountInput = audioSession ? mallId : audioId;
            }
            String currentCountryCode = auth.getSelectedCountryCode();
            JSONObject cResp;
            ApiResult res2 = ApiClient.loginWithPassword(accountInput, password, currentCountryCode);
            // A failed login takes its text from payload, or a string resource when payload is
            // null.
            if (!res2.success) {
                error = (String) res2.payload;
                if (error == null) {
                    error = activity.getString(2131886564);
                }
            } else if ((cResp = res2.json) != null) {
                // Stores the credentials and applies the session key from the response. The
                // verification and deactivation stages then read the fresh key from SessionStore.
                auth.savePassword(accountInput, password, cResp);
                AccountDeletionVerifyActivity.applySessionKey(cResp, auth);
                error = null;
            } else {
                // A success without a json body still passes, but the stored session is left as it
                // was.
                error = null;
            }
        } else {
            error = null;
        }

        if (error == null) {
            SessionStore auth = SessionStore.getInstance(activity);
            String otp = code;
            if (audioSession) {
                String accessToken = auth.getSessionKey();
                // Without a stored session key this stage fails with a resource message before any
                // request is made.
                if (TextUtils.isEmpty(accessToken)) {
                    error = activity.getString(2131887583);
                } else {
                    QrEncoder vres;
                    if (accessToken == null || accessToken.isEmpty()) {
                        vres = QrEncoder.syncFailure("\u672a\u767b\u5f55\u5546\u57ce");
                    } else {
                        String t = otp.trim();
                        // Exactly six characters are required after trimming. For example, "
                        // 123456 " is sent as "123456", while "12345" fails without a network
                        // call.
                        if (t.length() != 6) {
                            vres = QrEncoder.syncFailure("\u8bf7\u8f93\u51656\u4f4d\u9a8c\u8bc1\u7801");
                        } else {
                            try {
                                JSONObject body = new JSONObject();
                                body.put("code", t);
                                JSONObject resp = MallApi.postApi("/mall/mini/auth/verifyCancelEmailCode", accessToken, body);
                                if (resp == null) {
                                    vres = QrEncoder.syncFailure("\u9a8c\u8bc1\u7801\u6821\u9a8c\u65e0\u54cd\u5e94");
                                } else if (MallApi.isSuccessResponse(resp)) {
                                    vres = QrEncoder.success(accessToken, null);
                                } else {
                                    vres = QrEncoder.syncFailure(resp.optString("message", "\u9a8c\u8bc1\u7801\u6821\u9a8c\u5931\u8d25"));
                                }
                            } catch (Exception e) {
                                String m = e.getMessage();
                                if (m == null) m = "\u9a8c\u8bc1\u7801\u6821\u9a8c\u5f02\u5e38";
                                vres = QrEncoder.syncFailure(m);
                            }
                        }
                    }
                    // reversed carries the success flag of the result. On failure, extra holds the
                    // message, replaced by a string resource if it is null.
                    if (!vres.reversed) {
                        error = (String) vres.extra;
                        if (error == null) {
                            error = activity.getString(2131886561);
                        }
                    }
                }
            } else {
                String accessToken = otp;
                String pwd = password;
                String input = "cancel";
                // The audio service checks the cancel request from the audio id, the code, the
                // password and the fixed action string "cancel".
                ApiResult audioCancel = ApiClient.verifyAudioCancel(audioId, accessToken, pwd, input);
                JSONObject aResp;
                // Success also needs a json body. Then the saved password is cleared and the
                // session key from the response is applied.
                if (audioCancel.success && (aResp = audioCancel.json) != null) {
                    auth.clearPassword(aResp);
                    AccountDeletionVerifyActivity.applySessionKey(aResp, auth);
                } else {
                    // Failure text comes from payload, or a string resource if payload is null.
                    error = (String) audioCancel.payload;
                    if (error == null) {
                        error = activity.getString(2131886565);
                    }
                }
            }
        }

        if (error == null) {
            SessionStore auth = SessionStore.getInstance(activity);
            // Both keys are read here, after the login and verification stages may have replaced
            // them.
            String mallSession = auth.getSessionKey();
            String sessionKey = auth.getAudioSessionKey();
            boolean mallOk;
            // Starts as true, so a missing audio key alone does not count as failure when the mall
            // side succeeded.
            boolean audioCancelled = true;

            // Mall deactivation is attempted only when a mall session key exists.
            if (mallSession != null && !mallSession.isEmpty()) {
                String trimmedSession = mallSession;
                QrEncoder mvres;
                if (trimmedSession.isEmpty()) {
                    mvres = QrEncoder.syncFailure("\u672a\u767b\u5f55\u5546\u57ce");
                } else {
                    try {
                        JSONObject resp = MallApi.postApi("/mall/mini/auth/cancelAccount", trimmedSession, new JSONObject());
                        if (resp == null) {
                            mvres = QrEncoder.syncFailure("\u5546\u57ce\u6ce8\u9500\u65e0\u54cd\u5e94");
                        } else if (MallApi.isSuccessResponse(resp)) {
                            mvres = QrEncoder.success(trimmedSession, null);
                        } else {
                            mvres = QrEncoder.syncFailure(resp.optString("message", "\u5546\u57ce\u6ce8\u9500\u5931\u8d25"));
                        }
                    } catch (Exception e) {
                        String m = e.getMessage();
                        if (m == null) m = "\u5546\u57ce\u6ce8\u9500\u5f02\u5e38";
                        mvres = QrEncoder.syncFailure(m);
                    }
                }

                String mallMessage = (String) mvres.extra;
                boolean mallSuccess = mvres.reversed;
                // 会话类错误视为该账号已无需注销
                mallOk = mallSuccess || AccountDeletionVerifyActivity.isSessionError(mallMessage);
                if (!mallSuccess) {
                    Log.w("AccountDeletion", "mall cancelAccount: " + mallMessage);
                }
            } else {
                // Without a mall session key the mall side counts as not cancelled, so the audio
                // side decides the outcome.
                mallOk = false;
            }

            // Audio deactivation is attempted only when an audio session key exists.
            if (sessionKey != null && !sessionKey.isEmpty()) {
                String trimmedSessionKey = sessionKey;
                StringResult avres;
                if (trimmedSessionKey.isEmpty()) {
                    avres = StringResult.failureOrEmpty("\u672a\u767b\u5f55");
                } else {
                    try {
                        JSONObject resp = ApiClient.postAudio("/audio/audioUser/deactivateAccount", trimmedSessionKey, new JSONObject());
                        // Turns the raw reply into a success flag and a message.
                        avres = ApiClient.toStringResult(resp);
                    } catch (Exception e) {
                        avres = StringResult.failureOrEmpty(e.getMessage());
                    }
                }

                String audioMessage = (String) avres.message;
                boolean audioOk = avres.success;
                // A session error counts the same as success here, matching the rule used for the
                // mall side.
                if (!audioOk && !AccountDeletionVerifyActivity.isSessionError(audioMessage)) {
                    audioCancelled = false;
                }
                if (!audioOk) {
                    Log.w("AccountDeletion", "audio deactivateAccount: " + audioMessage);
                }
            } else if (!mallOk) {
                audioCancelled = false;
            }

            // An error is set only when both sides failed. For example, mall success with audio
            // failure still leaves error null and takes the success path in the step.
            if (!mallOk && !audioCancelled) {
                error = activity.getString(2131887515);
            }
        }

        final String finalError = error;
        // Posted in every case, including success, so the step always dismisses the loading
        // dialog.
        activity.mainHandler.post(new AccountDeletionStep(activity, finalError, 0));
    }
}
