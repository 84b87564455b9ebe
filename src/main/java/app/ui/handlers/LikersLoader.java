/*
 * Loads one page of the users who liked an item and delivers it to the likers screen. It first
 * checks for a session token and a positive id, then posts a request for 20 records per page and
 * turns the response into a JsonResult. Every path assigns a result and ends by handing it, with
 * the list position and append flag, to a DispatchTask through runOnUiThread.
 */
package app.ui.handlers;

import android.app.Activity;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileLikesLikersActivity;

import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.DispatchTask;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LikersLoader implements Runnable {

    public final ProfileLikesLikersActivity activity;
    public final long likeId;
    public final int pageNum;
    public final int position;
    public final boolean append;

    public LikersLoader(ProfileLikesLikersActivity activity, long likeId, int pageNum, int position, boolean append) {
        this.activity = activity;
        this.likeId = likeId;
        this.pageNum = pageNum;
        this.position = position;
        this.append = append;
    }

    @Override
    public final void run() {
        JsonResult page;
        Activity host = this.activity;
        String token = SessionTokenCache.getSessionToken(host);
        if (token == null || token.isEmpty()) {
            page = JsonResult.failure(RaldevanApplication.getAppString(R.string.me_main_err_login));
        } else if (likeId <= 0L) {
            page = JsonResult.failure(RaldevanApplication.getAppString(R.string.me_likes_missing_id));
        } else {
            try {
                JSONObject req = new JSONObject();
                req.put("id", likeId);
                req.put("pageNum", pageNum);
                req.put("pageSize", 20);
                JSONObject body = MallApi.postApi("/mall/mini/video/likes-received/likers", token, req);
                // Two outcomes are treated as an empty successful page with a total of 0 rather
                // than an error. One is a response marked likes-unavailable; the other is a
                // failure whose trimmed message is "No message available" in any letter case.
                if (MallApi.isLikesUnavailable(body)) {
                    page = JsonResult.success(new JSONArray(), 0L);
                } else {
                    page = MallApi.parseRecordPage(RaldevanApplication.getAppString(R.string.me_likes_missing_id), body);
                    if (!page.ok && page.message != null && "No message available".equalsIgnoreCase(page.message.trim())) {
                        page = JsonResult.success(new JSONArray(), 0L);
                    }
                }
            } catch (Exception e) {
                // Any exception, from building the JSON or from the request, becomes a failure
                // carrying the exception's message, which can be null.
                page = JsonResult.failure(e.getMessage());
            }
        }
        host.runOnUiThread(new DispatchTask(host, position, page, append, 3));
    }
}
