/*
 * Each mode reuses the two fields differently: target is cast to AnimatedBadgeView,
 * ProfileVideoCoverFrameActivity or WalletActivity. amountRmb serves as the energy value in mode 0
 * and as a numeric argument to VideoCoverFrameTask in mode 1. The wallet branch calls
 * MallApi.postApi on the thread running the task and switches to the UI thread only for the error
 * path.
 */
package app.ui;

import android.view.KeyEvent;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.handlers.VideoCoverFrameTask;
import app.ui.handlers.WalletRefreshTask;

import com.raldevan.app.ui.ProfileVideoCoverFrameActivity;
import com.raldevan.app.ui.WalletActivity;

import org.json.JSONObject;

// 按 mode 分派的后台任务：0 更新能量徽章，1 提交视频封面帧任务，其他为"创建充值单"请求。
// 充值单创建成功后直接调用 requestRecharge，失败在主线程展示错误。
public final class RechargeTask implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;
    public final double amountRmb;

    public RechargeTask(KeyEvent.Callback target, double amountRmb, int mode) {
        this.mode = mode;
        this.target = target;
        this.amountRmb = amountRmb;
    }

    @Override
    public void run() {
        double amountRmb = this.amountRmb;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                // amountRmb carries the energy level here, and 100 or more shows the badge.
                AnimatedBadgeView.onEnergyUpdate((AnimatedBadgeView) target, amountRmb);
                return;
            case 1: {
                ProfileVideoCoverFrameActivity activity = (ProfileVideoCoverFrameActivity) target;
                // Nothing is submitted until the activity reports ready; the work goes to the
                // activity's executor instead of running on this thread.
                if (activity.ready) {
                    String videoPath = activity.videoPath;
                    String coverKey = activity.playPath;
                    Integer coverIndex = activity.videoDurationSeconds;
                    VideoCoverFrameTask task = new VideoCoverFrameTask(activity, videoPath, coverKey,
                            this.amountRmb, coverIndex, 0);
                    activity.executor.execute(task);
                }
                return;
            }
            default: {
                ApiResult result;
                String sessionKey = SessionTokenCache.getSessionToken(((WalletActivity) target));
                // A missing or empty session key fails at once, without a network call.
                if (sessionKey == null || sessionKey.isEmpty()) {
                    result = ApiResult.failureOrFallback("无商城 SessionKey");
                } else {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("amountRmb", amountRmb);
                        JSONObject payload = MallApi.postApi(
                                "/mall/mini/wallet/recharge/create", sessionKey, body);
                        // A non-zero code becomes a failure whose message extractErrorMessage
                        // builds from the payload and the default text.
                        if (!MallApi.isCodeZero(payload)) {
                            result = ApiResult.failureOrFallback(
                                    MallApi.extractErrorMessage("创建充值单失败", payload));
                        } else {
                            Object dataObj = payload == null ? null : payload.opt("data");
                            // A zero code whose data is absent or not an object is still treated
                            // as a failure.
                            if (!(dataObj instanceof JSONObject)) {
                                result = ApiResult.failureOrFallback("充值单数据为空");
                            } else {
                                result = ApiResult.successWithJson((JSONObject) dataObj);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception becomes a failure carrying its message, which getMessage
                        // may return as null.
                        result = ApiResult.failureOrFallback(e.getMessage());
                    }
                }
                // Both an unsuccessful result and a success without JSON take the error path on
                // the UI thread.
                if (!result.success || result.json == null) {
                    ((WalletActivity) target)
                            .runOnUiThread((new WalletRefreshTask((WalletActivity) target, result, 0)));
                    return;
                }
                WalletActivity wallet = (WalletActivity) target;
                // On success, requestRecharge runs on this same thread with rechargeNo, or an
                // empty string if absent. mockPayAllowed falls back to wallet.launching when the
                // field is missing.
                wallet.requestRecharge(sessionKey,
                        result.json.optString("rechargeNo", ""), result.json.optBoolean("mockPayAllowed", wallet.launching));
                return;
            }
        }
    }
}
