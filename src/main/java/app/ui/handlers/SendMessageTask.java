/*
 * Builds and sends one customer service message, then posts a DispatchRunnable of kind 3 to the
 * activity's mainHandler. The post carries the result, the original untrimmed content and
 * clearInput. Every path ends in that post, including empty input, no login and exceptions.
 */
package app.ui.handlers;

import com.raldevan.app.ui.CustomerServiceActivity;

import org.json.JSONObject;

import app.mall.ApiResult;
import app.mall.DispatchRunnable;
import app.mall.MallApi;
import app.mall.SessionTokenCache;

/** Sends a customer service message and posts the result back to the activity. */
public final class SendMessageTask implements Runnable
{
    public final CustomerServiceActivity activity;
    public final long sessionId;
    public final String content;
    public final boolean clearInput;

public SendMessageTask(final CustomerServiceActivity activity, final long sessionId, final String content, final boolean clearInput) {

    this.activity = activity;
    this.sessionId = sessionId;
    this.content = content;
    this.clearInput = clearInput;
}

@Override
public final void run()
{
        final long sessionId = this.sessionId;
        final CustomerServiceActivity activity = this.activity;
        final String content = this.content;
        final String trimmed = content.trim();
        ApiResult result;
        // Content that is only whitespace fails locally with the prompt to enter text, and no
        // request is made.
        if (trimmed.isEmpty())
        {
            result = ApiResult.failureWithRawMessage("请输入内容");
        }
        else
        {
            try
            {
                String token = SessionTokenCache.getSessionToken(activity);
                // The session token must pass isMd5Hex; any token that fails it is treated as not
                // logged in.
                if (!MallApi.isMd5Hex(token))
                {
                    result = ApiResult.failureWithRawMessage("请先登录");
                }
                else
                {
                    JSONObject request = new JSONObject();
                    // The trimmed text is what gets sent, while the untrimmed content is what is
                    // posted back to the activity.
                    request.put("sessionId", sessionId);
                    request.put("content", trimmed);
                    JSONObject response = MallApi.postApi("/mall/mini/cs/message/send", token, request);
                    if (!MallApi.isCodeZero(response))
                    {
                        result = ApiResult.failureWithRawMessage(MallApi.extractErrorMessage("发送失败", response));
                    }
                    else
                    {
                        JSONObject data = response.optJSONObject("data");
                        JSONObject message;
                        if (data != null)
                        {
                            message = data.optJSONObject("message");
                        }
                        else
                        {
                            message = null;
                        }

                        // Some responses return the message object directly as "data".
                        JSONObject payload = message != null || data == null || !data.has("id")
                                || !data.has("senderType") ? message : data;
                        // Worked cases: data holding id and senderType but no message key gives
                        // payload = data, and data = {message: {...}} gives that message. Data
                        // with no message and lacking id or senderType gives a null payload, which
                        // is still marked successful.
                        result = new ApiResult(null, payload, true);
                    }
                }
            }
            catch (Exception e)
            {
                result = ApiResult.failureWithRawMessage(e.getMessage());
            }
        }

        activity.mainHandler.post(new DispatchRunnable(3, activity, result, content, clearInput));
    }
}
