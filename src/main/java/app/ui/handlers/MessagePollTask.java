package app.ui.handlers;

import app.mall.CustomerServiceResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.runner.ActivityCallback;

import com.raldevan.app.ui.CustomerServiceActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the customer-service messages after afterId (kind 0) and hands them to the screen
 * (ActivityCallback 15) on its main handler. Runs on the screen's executor.
 */
public final class MessagePollTask implements Runnable {
    public final int kind;
    public final CustomerServiceActivity activity;
    public final long sessionId;
    public final long afterId;

    public MessagePollTask(int kind, CustomerServiceActivity activity, long sessionId, long afterId) {
        this.kind = kind;
        this.activity = activity;
        this.sessionId = sessionId;
        this.afterId = afterId;
    }

    @Override
    public void run() {
        CustomerServiceResult result;
        try {
            JSONObject body = new JSONObject();
            body.put("sessionId", sessionId);
            body.put("afterId", afterId);
            JSONObject reply = MallApi.postApi("/mall/mini/cs/message/list", SessionTokenCache.getSessionToken(activity), body);
            if (!MallApi.isCodeZero(reply)) {
                result = CustomerServiceResult.failure(MallApi.extractErrorMessage("加载失败", reply));
            } else {
                JSONObject data = reply.optJSONObject("data");
                JSONArray list = data != null ? data.optJSONArray("list") : null;
                JSONObject session = data != null ? data.optJSONObject("session") : null;
                result = new CustomerServiceResult(true, sessionId, session != null ? session.optInt("status", 1) : 1,
                        list != null ? list : new JSONArray(), null);
            }
        } catch (Exception e) {
            result = CustomerServiceResult.failure(e.getMessage());
        }
        activity.mainHandler.post(new ActivityCallback(activity, 15, result));
    }
}
