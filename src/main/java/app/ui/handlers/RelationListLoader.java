/*
 * Runs off the UI thread to fetch one page of follow relations for ProfileRelationsActivity. It
 * then posts a ProfileListResultRunnable in mode 1 back to the UI thread, carrying a TexturePool
 * result together with requestCode, append and reset unchanged. Every path, including a missing
 * session, a non-zero response code and a thrown exception, builds a result and posts it, so the
 * activity always receives a reply to this request.
 */
package app.ui.handlers;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileRelationsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.mall.TexturePool;

public final class RelationListLoader implements Runnable {
    public final ProfileRelationsActivity activity;
    public final String relationType;

    public final String keyword;
    public final int pageNum;
    public final int requestCode;
    public final boolean append;
    public final boolean reset;

    public RelationListLoader(ProfileRelationsActivity _this, String type, String search, int page, int receivedCount, boolean it, boolean skip) {
        this.activity = _this;
        this.relationType = type;
        this.keyword = search;
        this.pageNum = page;
        this.requestCode = receivedCount;
        this.append = it;
        this.reset = skip;
    }

    @Override
    public void run() {
        String type = relationType;
        int page = pageNum;
        int flag = ProfileRelationsActivity.ZERO_FLAG;
        ProfileRelationsActivity _this = activity;
        TexturePool gpuResultHolder;
        String sessionKey = SessionTokenCache.getSessionToken(_this);
        // Without a session token, no request is sent; the result just carries the nav_login
        // string as its message.
        if (sessionKey == null || sessionKey.isEmpty()) {
            gpuResultHolder = TexturePool.fromMessage(RaldevanApplication.getAppString(R.string.nav_login));
        } else {
            try {
                JSONObject body = new JSONObject();
                body.put("type", type);
                body.put("keyword", keyword != null ? keyword : "");
                body.put("pageNum", page);
                // Pages hold 50 entries, and a null keyword is sent as an empty string.
                body.put("pageSize", 50);
                JSONObject response = MallApi.postApi("/mall/mini/follow/relation-list", sessionKey, body);
                // A non-zero code yields a failure whose message comes from extractErrorMessage,
                // with relations_load_failed as the default text.
                if (!MallApi.isCodeZero(response)) {
                    String message = MallApi.extractErrorMessage(
                            RaldevanApplication.getAppString(R.string.relations_load_failed), response);
                    gpuResultHolder = TexturePool.fromMessage(message);
                } else {
                    JSONObject data = response != null ? response.optJSONObject("data") : null;
                    JSONArray list = data != null ? data.optJSONArray("list") : null;
                    // A missing list becomes an empty array, and total defaults to the list
                    // length. For example, 12 entries and no "total" field give total = 12.
                    if (list == null) {
                        list = new JSONArray();
                    }
                    int total = data != null ? data.optInt("total", list.length()) : list.length();
                    gpuResultHolder = new TexturePool(true, list, total, null);
                }
            } catch (Exception e) {
                // Any exception during the request or parsing becomes a failure carrying the
                // exception's message, which may be null.
                gpuResultHolder = TexturePool.fromMessage(e.getMessage());
            }
        }
        boolean isLoadMore = append;
        boolean isRefresh = reset;
        int receivedCount = requestCode;
        _this.runOnUiThread(new ProfileListResultRunnable(
                _this, receivedCount, gpuResultHolder, isLoadMore, isRefresh, 1));
    }
}
