package app.ui.handlers;

import com.raldevan.app.RaldevanApplication;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;

import org.json.JSONObject;

public final class DraftPublishTask implements Runnable {
    public final DraftItem draft;
    /**
     * 0 publishes the draft, and any other value deletes it.
     */
    public final int action;
    public final ProfileVideoDraftsActivity activity;

    public DraftPublishTask(ProfileVideoDraftsActivity activity, DraftItem draft, int mode) {
        this.action = mode;
        this.activity = activity;
        this.draft = draft;
    }

    @Override
    public final void run() {
        DraftItem profileDraft = this.draft;
        ProfileVideoDraftsActivity activity = this.activity;
        switch (this.action) {
            // action 0: publish the draft
            case 0: {
                int profileVideoDraftsActivity = ProfileVideoDraftsActivity.DEFAULT_FLAG;
                // The session token is looked up when the task runs, not when it is built.
                String token = SessionTokenCache.getSessionToken(activity);
                long id = profileDraft.id;
                ApiResult r;
                try {
                    JSONObject body = new JSONObject();
                    body.put("id", id);
                    r = MallApi.callApi(token, "/mall/mini/video/publish", RaldevanApplication.localizedString(2131887161), body);
                } catch (Exception ex) {
                    r = ApiResult.failureOrAppDefault(ex.getMessage());
                }
                activity.runOnUiThread(new DraftResultRunnable(activity, r, 0));
                break;
            }
            // default: delete the draft
            default: {
                int profileVideoDraftsActivity2 = ProfileVideoDraftsActivity.DEFAULT_FLAG;
                String token2 = SessionTokenCache.getSessionToken(activity);
                // Deletion leaves building the body and sending the request to
                // MallApi.deleteVideo. Its result is tagged 1 so the activity's runnable can tell
                // it apart from a publish.
                ApiResult r2 = MallApi.deleteVideo(profileDraft.id, token2);
                activity.runOnUiThread(new DraftResultRunnable(activity, r2, 1));
                break;
            }
        }
    }
}
