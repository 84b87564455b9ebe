/*
 * Runs one of two wallet recharge actions for WalletActivity, picked by mode. Mode 0 passes the
 * cached session token, the recharge number and the activity's launching value to requestRecharge.
 * Any other mode posts the trimmed recharge number to the cancel endpoint. That mode then always
 * hands an ApiResult to a mode 3 WalletRefreshTask on the UI thread, whether the call succeeded,
 * failed or threw.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import com.raldevan.app.ui.WalletActivity;

import org.json.JSONObject;

public final class WalletTask2 implements Runnable {
    public final int mode;
    public final WalletActivity activity;
    public final String rechargeNo;

    public WalletTask2(WalletActivity walletActivity, String str, int i) {
        this.mode = i;
        this.activity = walletActivity;
        this.rechargeNo = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JSONObject jSONObjectPostApi;
        WalletActivity walletActivity = this.activity;
        String str = this.rechargeNo;
        switch (this.mode) {
            case 0:
                int[] iArr = WalletActivity.presetAmounts;
                walletActivity.requestRecharge(SessionTokenCache.getSessionToken(walletActivity), str, walletActivity.launching);
                break;
            default:
                int[] iArr2 = WalletActivity.presetAmounts;
                String sessionToken = SessionTokenCache.getSessionToken(walletActivity);
                ApiResult apiResult;
                if (sessionToken != null && !sessionToken.isEmpty()) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("rechargeNo", str.trim());
                        jSONObjectPostApi = MallApi.postApi("/mall/mini/wallet/recharge/cancel", sessionToken, jSONObject);
                        // A reply without code zero becomes a failure carrying the server's
                        // message, with a fixed cancel-failed text as the fallback. A success
                        // carries the data object, or an empty one when data is absent or not an
                        // object.
                        if (!MallApi.isCodeZero(jSONObjectPostApi)) {
                            apiResult = ApiResult.failureOrFallback(MallApi.extractErrorMessage("取消失败", jSONObjectPostApi));
                        } else {
                            Object data = jSONObjectPostApi != null ? jSONObjectPostApi.opt("data") : null;
                            apiResult = data instanceof JSONObject ? ApiResult.successWithJson((JSONObject) data) : ApiResult.successWithJson(new JSONObject());
                        }
                    } catch (Exception e) {
                        // An exception while building or sending the request is reported as a
                        // failure with its message instead of escaping the task.
                        apiResult = ApiResult.failureOrFallback(e.getMessage());
                    }
                } else {
                    // Without a session token, no request is sent and a fixed missing-SessionKey
                    // failure is reported.
                    apiResult = ApiResult.failureOrFallback("无商城 SessionKey");
                }
                walletActivity.runOnUiThread(new WalletRefreshTask(walletActivity, apiResult, 3));
                break;
        }
    }
}
