/*
 * Loads product data on the calling thread and hands the outcome to the UI thread with
 * runOnUiThread. When fromCache is set it loads the product links with the token and posts a
 * UiTask. Otherwise it builds a paged list request and sends it to a primary endpoint. If that
 * endpoint reports a no-message error, the request goes to a fallback endpoint. It then posts a
 * ProductListUpdater with the result, the reset flag and the page number.
 */
package app.ui.handlers;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;

import app.mall.ApiResult;
import app.mall.JsonResult;
import app.mall.MallApi;

import java.util.Locale;

import org.json.JSONObject;

public final class ProductListFetcher implements Runnable {
    /**
     * Holds the constructor's searchMyMode argument; when true the paged request below is skipped.
     */
    public final boolean fromCache;
    public final String token;
    public final app.base.BaseActivity activity;
    /**
     * Holds the constructor's requestVersion; ProductListUpdater drops the result when this no
     * longer equals the owner's currentVersion.
     */
    public final int position;
    public final CategorySelector owner;
    public final String keyword;
    public final int pageNum;
    public final boolean reset;

    public ProductListFetcher(boolean searchMyMode, String token, app.base.BaseActivity activity, int requestVersion, CategorySelector view, String keyword, int page, boolean reset) {
        this.fromCache = searchMyMode;
        this.token = token;
        this.activity = activity;
        this.position = requestVersion;
        this.owner = view;
        this.keyword = keyword;
        this.pageNum = page;
        this.reset = reset;
    }

    @Override
    public final void run() {
        JsonResult jsonResult;
        if (this.fromCache) {
            ApiResult apiResult = MallApi.loadProductLinks(this.token);
            this.activity.runOnUiThread(new UiTask(this.position, this.owner, apiResult, this.activity, this.keyword));
            return;
        }
        // The owner's adminMode picks the source filter: "admin" when set, "all" otherwise.
        String str = this.owner.adminMode ? "admin" : "all";
        // Without a token no request is made, and the not-logged-in failure is still posted at the
        // end.
        if (this.token == null || this.token.isEmpty()) {
            jsonResult = JsonResult.failure(RaldevanApplication.getAppString(R.string.mall_not_logged_in));
        } else {
            try {
                JSONObject body = new JSONObject();
                // A page number below 1 is sent as 1; for example 0 becomes 1.
                body.put("pageNum", Math.max(1, this.pageNum));
                // The expression always evaluates to 20.
                body.put("pageSize", Math.max(1, Math.min(20, 50)));
                // The keyword is trimmed, and a null or blank keyword leaves the field out of the
                // request.
                String normalizedKeyword = this.keyword != null ? this.keyword.trim() : "";
                if (!normalizedKeyword.isEmpty()) {
                    body.put("keyword", normalizedKeyword);
                }
                // str is always "admin" or "all" here, so the source field is always sent.
                String normalizedSource = str.trim().toLowerCase(Locale.ROOT);
                if (!normalizedSource.isEmpty()) {
                    body.put("source", normalizedSource);
                }

                JSONObject res = MallApi.postApi("/mall/mini/platform-product/list", this.token, body);
                // Only a no-message error triggers the fallback endpoint, with the same body. Any
                // other response, success or failure, is parsed as it is.
                if (MallApi.isNoMessageError(res)) {
                    res = MallApi.postApi("/mall/mini/video/platform-product/list", this.token, body);
                    if (MallApi.isNoMessageError(res)) {
                        // Both endpoints gave the no-message error, so a fixed failure message is
                        // reported.
                        jsonResult = JsonResult.failure("\u5546\u54c1\u5217\u8868\u63a5\u53e3\u672a\u90e8\u7f72\uff0c\u8bf7\u66f4\u65b0\u540e\u7aef\u540e\u91cd\u8bd5");
                    } else {
                        jsonResult = MallApi.parseRecordPage(RaldevanApplication.getAppString(R.string.mall_load_product_links_failed), res);
                    }
                } else {
                    jsonResult = MallApi.parseRecordPage(RaldevanApplication.getAppString(R.string.mall_load_product_links_failed), res);
                }
            } catch (Exception e) {
                // Exceptions from building the body or from the requests become a failure carrying
                // the exception's message.
                jsonResult = JsonResult.failure(e.getMessage());
            }
        }
        // Posted on every path of the non-cache branch, so the updater always gets to clear the
        // loading state.
        this.activity.runOnUiThread(new ProductListUpdater(this.position, this.owner, jsonResult, this.activity, this.reset, this.pageNum));
    }
}
