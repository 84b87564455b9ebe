/*
 * Runs one step of the account-deletion flow, chosen by kind. The single string it carries means
 * something different in each step. Kind 0 runs on the main thread once the deletion task ends: it
 * tears down the loading dialog, then either re-enables the form and shows the error, or logs out
 * and opens MainActivity. Kind 1 and the password-flag query make a blocking request. They hand
 * their outcome back through the activity's main handler instead of touching the UI themselves.
 */
package app.ui.handlers;

import android.app.Dialog;

import app.api.ApiClient;
import app.mall.ActionRunnable2;
import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.QrEncoder;
import app.runner.ActivityCallback;
import app.util.ToastHelper;

import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.MainActivity;

import org.json.JSONObject;

/**
 * 注销流程的分步任务(kind):0 关闭加载框并提示结果,成功时退出登录回到首页;
 * 1 发送商城注销邮箱验证码;其他 查询账号是否设置了密码。
 */
public final class AccountDeletionStep implements Runnable {
    /**
     * Picks the branch in run. Only 0 and 1 have their own case; every other value goes to the
     * password-flag query.
     */
    public final int kind;
    public final AccountDeletionVerifyActivity activity;
    /**
     * For kind 0 this is the error text, where null means success. For kind 1 it is the mall
     * token, and for the query branch it is the account input.
     */
    public final String message;

    public AccountDeletionStep(AccountDeletionVerifyActivity host, String msg, int kind) {
        this.kind = kind;
        this.activity = host;
        this.message = msg;
    }

    @Override
    public final void run() {
        AccountDeletionVerifyActivity activity = this.activity;
        switch (kind) {
            case 0: {
                String err = message;
                Dialog loading = activity.loadingDialog;
                if (loading != null) {
                    // isShowing or dismiss can throw if the window is already gone. The exception
                    // is swallowed so the field below is still cleared.
                    try {
                        if (loading.isShowing()) {
                            activity.loadingDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    // Cleared whether or not dismissal worked, so a later step never dismisses a
                    // stale dialog.
                    activity.loadingDialog = null;
                }
                if (err != null) {
                    // Unlocks submission so the user can retry after a failed deletion.
                    activity.submitting = false;
                    activity.submitButton.setEnabled(true);
                    ToastHelper.show(activity, err, 1);
                    break;
                }
                // On success it logs out, shows a short toast (duration 0, whereas errors use 1),
                // opens MainActivity and closes this screen.
                MallApi.logout(activity);
                ToastHelper.show(activity, activity.getString(2131887514), 0);
                MainActivity.launch(activity);
                activity.finish();
                break;
            }
            case 1: {
                QrEncoder res;
                String token = message;
                // A null or empty token fails at once without any network call.
                if (token == null || (token != null && token.isEmpty())) {
                    res = QrEncoder.syncFailure("\u672a\u767b\u5f55\u5546\u57ce");
                } else {
                    try {
                        // Blocks until the reply arrives with an empty JSON body. The result is
                        // only recorded in res and is applied later on the main handler.
                        JSONObject reply = MallApi.postApi("/mall/mini/auth/sendCancelEmailVerifyCode", token, new JSONObject());
                        if (reply == null) {
                            res = QrEncoder.syncFailure("\u53d1\u9001\u9a8c\u8bc1\u7801\u65e0\u54cd\u5e94");
                        } else {
                            // A non-success reply passes on its message field, or a fixed fallback
                            // text when that field is absent.
                            if (!MallApi.isSuccessResponse(reply)) {
                                res = QrEncoder.syncFailure(reply.optString("message", "\u53d1\u9001\u9a8c\u8bc1\u7801\u5931\u8d25"));
                            } else {
                                res = QrEncoder.success(token, null);
                            }
                        }
                    } catch (Exception e) {
                        // An exception also becomes a failure result, using its message or a fixed
                        // fallback. This way the callback below is still posted.
                        String m = e.getMessage();
                        if (m == null) m = "\u53d1\u9001\u9a8c\u8bc1\u7801\u5f02\u5e38";
                        res = QrEncoder.syncFailure(m);
                    }
                }
                // Every path above assigns res, so exactly one callback with code 1 reaches the
                // activity.
                activity.mainHandler.post(new ActivityCallback(activity, 1, res));
                break;
            }
            default: {
                boolean hasPw;
                String phoneInput = message;
                ApiResult aResp = ApiClient.queryPasswordFlag(phoneInput);
                // Defaults to false, so a failed request, a missing json body and a missing key
                // are all reported as no password.
                hasPw = false;
                if (aResp.success) {
                    JSONObject data = aResp.json;
                    if (data != null) {
                        if (data.has("hasPassword")) {
                            hasPw = data.optBoolean("hasPassword", false);
                        }
                    }
                }
                // Posts the flag back to the activity as action 6 on its main handler.
                activity.mainHandler.post(new ActionRunnable2(activity, hasPw, 6));
            }
        }
    }
}
