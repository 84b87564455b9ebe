package app.ui.handlers;

import android.content.Context;
import android.text.TextUtils;

import app.mall.ApiResult;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.PagedJsonResult;
import app.mall.SessionTokenCache;
import app.ui.BackgroundTask;
import app.ui.PendingTask;

import com.raldevan.app.ui.EnterpriseProductLinksActivity;
import com.ixrovik.sdk.WifiTransClient;

import java.io.Serializable;

import org.json.JSONObject;

public final class ProductLinkTask implements Runnable {
    public final Object target;
    public final long id;
    public final Object text;
    public final Object extra;
    /**
     * Holds the visibility for kind 0, the value passed on to the UI runnables for kind 1
     * (prefetchKb in its constructor), and the event type for kind 3.
     */
    public final int mode;
    // Selects which task run() performs
    public final int kind;

    public ProductLinkTask(Object target, Object text, long id, int mode, Serializable extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.id = id;
        this.mode = mode;
        this.extra = extra;
    }

    public ProductLinkTask(VideoFeedFragment host, long videoId, String token, Context context, int prefetchKb) {
        kind = 1;
        target = host;
        id = videoId;
        text = token;
        extra = context;
        mode = prefetchKb;
    }

    public ProductLinkTask(WifiTransClient client, WifiTransClient.ConnectionState state, int eventType, long bytesTransferred, String address) {
        kind = 3;
        target = client;
        extra = state;
        mode = eventType;
        id = bytesTransferred;
        text = address;
    }

    @Override
    public final void run() {
        long productId = this.id;
        Object token = this.text;
        Object ctx = this.extra;
        Object activity = this.target;
        switch (kind) {
            case 0: {
                String token2 = (String) token;
                int visibility = this.mode;
                EnterpriseProductLinksActivity linksActivity = (EnterpriseProductLinksActivity) activity;
                ApiResult r;
                try {
                    JSONObject body = new JSONObject();
                    body.put("id", productId);
                    body.put("visibility", visibility);
                    // The reward is sent only when making the link visible and an extra value is
                    // given. A non-Long extra throws inside the try, and the catch turns that into
                    // a failure result.
                    if (visibility == 1 && ctx != null) {
                        body.put("authorRewardGrain", ((Long) ctx).longValue());
                    }
                    r = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/setVisibility", token2, "设置失败", body);
                } catch (Exception ex) {
                    r = ApiResult.failureOrDefaultText(ex.getMessage());
                }
                linksActivity.runOnUiThread(new BackgroundTask(linksActivity, r, visibility, 2));
                break;
            }
            case 1: {
                VideoFeedFragment host = (VideoFeedFragment) activity;
                String token2 = host.currentUserId();
                // The detail is fetched only for a positive id and only while no pending work is
                // set, so an existing pending work is kept.
                if (productId > 0 && host.pendingWork == null) {
                    ApiResult detail = MallApi.fetchVideoDetail(productId, token2);
                    if (detail.success && detail.json != null) {
                        host.pendingWork = detail.json;
                    }
                }
                String token3 = (String) token;
                JsonResult result = MallApi.fetchVideoFeed(1, 3, token2, token3, null);
                // If the request fails with a message that reads as an expired login, the token is
                // fetched once through the context and the 3-item request is repeated. An empty
                // fetched token keeps the first result.
                if (!result.ok && MallApi.isLoginExpiredMessage(result.message)) {
                    String fresh = SessionTokenCache.fetchSessionToken((Context) ctx);
                    if (fresh != null && !fresh.isEmpty()) {
                        token2 = fresh;
                        result = MallApi.fetchVideoFeed(1, 3, token2, token3, null);
                    }
                }
                host.runOnUi(new DataLoadRunnable(host, this.mode, result));
                // A paged result's label becomes the cursor for the 20-item request. Without a
                // label, the original text value is reused.
                String cursor = (result instanceof PagedJsonResult) ? ((PagedJsonResult) result).label : null;
                if (TextUtils.isEmpty(cursor)) {
                    cursor = token3;
                }
                JsonResult result2 = MallApi.fetchVideoFeed(1, 20, token2, cursor, null);
                host.runOnUi(new PendingTask(host, this.mode, result2, cursor, 5));
                break;
            }
            default: {
                WifiTransClient.dispatchConnectionState((WifiTransClient) activity, (WifiTransClient.ConnectionState) ctx, mode, productId, (String) token);
                break;
            }
        }
    }
}
