package app.ui.handlers;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.ui.ProfileLikesDetailActivity;

import java.util.Locale;

import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LikesLoadTask implements Runnable {
    public final ProfileLikesDetailActivity activity;
    public final boolean commentsMode;
    public final int page;
    public final String scope;
    /**
     * Not used by the request itself. This field and notify are passed unchanged to the UI
     * callback.
     */
    public final int requestId;
    public final boolean notify;

    public LikesLoadTask(ProfileLikesDetailActivity activity, boolean commentsMode, int page, String scope, int requestId, boolean notify) {
        this.activity = activity;
        this.commentsMode = commentsMode;
        this.page = page;
        this.scope = scope;
        this.requestId = requestId;
        this.notify = notify;
    }

    @Override
    public final void run() {
        int profileLikesDetailActivity = ProfileLikesDetailActivity.DEFAULT_FLAG;
        ProfileLikesDetailActivity activity = this.activity;
        String token = SessionTokenCache.getSessionToken(activity);
        JsonResult result;
        if (this.commentsMode) {
            // A missing or empty token fails at once with a localized message and skips the
            // network.
            if (token == null || token.isEmpty()) {
                result = JsonResult.failure(RaldevanApplication.localizedString(2131887154));
            } else {
                try {
                    JSONObject body = new JSONObject();
                    body.put("pageNum", this.page);
                    body.put("pageSize", 10);
                    JSONObject r = MallApi.postApi("/mall/mini/video/comments-received", token, body);
                    // When isCommentsUnavailable flags the response, the page comes from
                    // fetchWorksWithComments instead, with the same page number and token.
                    if (MallApi.isCommentsUnavailable(r)) {
                        result = MallApi.fetchWorksWithComments(this.page, token);
                    } else {
                        result = MallApi.parseRecordPage(RaldevanApplication.localizedString(2131887153), r);
                    }
                } catch (Exception ex) {
                    result = JsonResult.failure(ex.getMessage());
                }
            }
        } else if (token == null || token.isEmpty()) {
            result = JsonResult.failure(RaldevanApplication.localizedString(2131887154));
        } else {
            String scopeValue = this.scope;
            // A null scope becomes "all". Other values are trimmed and lowercased, so " Comment "
            // is treated as "comment".
            String normalizedScope = scopeValue == null ? "all" : scopeValue.trim().toLowerCase(Locale.ROOT);
            if ("comment".equals(normalizedScope)) {
                // The comment scope yields an empty successful page with a total of 0, without
                // calling the API.
                result = JsonResult.success(new JSONArray(), 0L);
            } else {
                try {
                    JSONObject body = new JSONObject();
                    // A blank scope such as "  " trims to empty and is sent as "all".
                    if (normalizedScope.isEmpty()) {
                        normalizedScope = "all";
                    }
                    body.put("scope", normalizedScope);
                    body.put("pageNum", this.page);
                    body.put("pageSize", 10);
                    JSONObject r = MallApi.postApi("/mall/mini/video/likes-received", token, body);
                    if (MallApi.isLikesUnavailable(r)) {
                        result = MallApi.fetchMostLikedWorks(this.page, token);
                    } else {
                        result = MallApi.parseRecordPage(RaldevanApplication.localizedString(2131887153), r);
                    }
                } catch (Exception ex2) {
                    result = JsonResult.failure(ex2.getMessage());
                }
            }
        }
        activity.runOnUiThread(new ProfileListResultRunnable(activity, this.requestId, result, this.notify, this.commentsMode, 0));
    }
}
