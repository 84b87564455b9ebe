/*
 * A Runnable with three behaviours chosen by action. Action 0 opens a customer-service session
 * over the network and posts the outcome as an ActivityCallback with code 13 to the activity's
 * mainHandler. Action 1 shows the upload-failed toast, and any other value scrolls the message
 * list to its newest entry. In action 0 every outcome, exceptions included, becomes a
 * CustomerServiceResult, so the callback is posted on every path.
 */
package app.ui.handlers;

import android.os.Handler;

import com.raldevan.app.R;
import com.raldevan.app.ui.CustomerServiceActivity;

import app.mall.CustomerServiceResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.runner.ActivityCallback;
import app.util.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomerServiceTask implements Runnable {
    public final int action;
    public final CustomerServiceActivity activity;

    public CustomerServiceTask(CustomerServiceActivity customerServiceActivity, int action) {
        this.action = action;
        this.activity = customerServiceActivity;
    }

    @Override
    public final void run() {
        CustomerServiceActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                CustomerServiceResult result;
                try {
                    String token = SessionTokenCache.getSessionToken(activity);
                    // A token that is not MD5 hex counts as not logged in, and the branch fails
                    // with a fixed message without sending a request.
                    if (!MallApi.isMd5Hex(token)) {
                        result = CustomerServiceResult.failure("\u8bf7\u5148\u767b\u5f55");
                    } else {
                        JSONObject body = new JSONObject();
                        body.put("source", "acmemall");
                        JSONObject res = MallApi.postApi("/mall/mini/cs/session/open", token, body);
                        // Any response whose code is not zero becomes a failure, using the
                        // server's error text when extractErrorMessage finds one.
                        if (!MallApi.isCodeZero(res)) {
                            result = CustomerServiceResult.failure(
                                    MallApi.extractErrorMessage("\u8fde\u63a5\u5ba2\u670d\u5931\u8d25", res));
                        } else {
                            JSONObject data = res.optJSONObject("data");
                            if (data == null) {
                                result = CustomerServiceResult.failure("\u5ba2\u670d\u6570\u636e\u4e3a\u7a7a");
                            } else {
                                JSONObject session = data.optJSONObject("session");
                                // A missing session object or id field yields 0, which the next
                                // check treats as a failed session creation.
                                long id = session != null ? session.optLong("id", 0L) : 0L;
                                if (id <= 0L) {
                                    result = CustomerServiceResult.failure("\u4f1a\u8bdd\u521b\u5efa\u5931\u8d25");
                                } else {
                                    // When the session has no status field, state defaults to 1.
                                    int state = session != null ? session.optInt("status", 1) : 1;
                                    JSONArray messages = data.optJSONArray("messages");
                                    // A missing messages array becomes an empty one, so a
                                    // successful result never carries null messages.
                                    if (messages == null) {
                                        messages = new JSONArray();
                                    }
                                    result = new CustomerServiceResult(true, id, state, messages, null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // e.getMessage() may be null, and failure receives it unchanged.
                    result = CustomerServiceResult.failure(e.getMessage());
                }
                activity.mainHandler.post(new ActivityCallback(activity, 13, result));
                return;
            }
            case 1: {
                Handler handler = ToastHelper.mainHandler;
                ToastHelper.showToast(activity, activity.getString(R.string.mall_customer_service_upload_failed), 0);
                return;
            }
            default:
                // The target index is size minus one, the last message; with 5 messages the list
                // scrolls to index 4.
                this.activity.messageList.scrollToPosition(this.activity.messages.size() - 1);
                return;
        }
    }
}
