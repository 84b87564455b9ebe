package app.ui.handlers;

import com.raldevan.app.ui.EnterpriseProductLinksActivity;

import app.mall.ApiResult;
import app.mall.MallApi;

import org.json.JSONObject;

/**
 * Sets the author reward for one product link off the UI thread and renders the result with tag 1.
 */
public final class AuthorRewardTask implements Runnable {
    public final EnterpriseProductLinksActivity activity;
    public final String token;
    public final long productId;
    public final long grain;

    public AuthorRewardTask(EnterpriseProductLinksActivity activity, String token, long productId, long grain) {
        this.activity = activity;
        this.token = token;
        this.productId = productId;
        this.grain = grain;
    }

    @Override
    public final void run() {
        String token = this.token;
        long productId = this.productId;
        long grain = this.grain;
        int enterpriseProductLinksActivity = EnterpriseProductLinksActivity.colorAccent;
        EnterpriseProductLinksActivity activity = this.activity;
        ApiResult r;
        try {
            JSONObject body = new JSONObject();
            body.put("id", productId);
            body.put("authorRewardGrain", grain);
            r = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/setAuthorReward", token, "设置失败", body);
        } catch (Exception ex) {
            // Any failure becomes a failure result, so ProductLinksRenderer always runs.
            r = ApiResult.failureOrDefaultText(ex.getMessage());
        }
        activity.runOnUiThread(new ProductLinksRenderer(activity, r, 1));
    }
}
