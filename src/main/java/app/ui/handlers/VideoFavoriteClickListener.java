/*
 * Toggles the pinned state of a profile video from an options dialog. It refuses drafts and
 * refuses while an earlier pin change is still running. Otherwise it applies the new state to the
 * UI and the activity's result at once and hands the rest of the work to VideoPinTask on the
 * activity's executor. The activity's shouldResumePlayback flag serves as the in-progress marker:
 * it is checked here and set true just before the task is queued.
 */
package app.ui.handlers;

import android.view.View;

import app.util.ToastHelper;
import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;

public final class VideoFavoriteClickListener implements View.OnClickListener {
    public final ProfileVideoDetailActivity activity;
    public final AlertDialog dialog;
    public final long videoId;
    public final JSONObject videoInfo;

    public VideoFavoriteClickListener(long j, ProfileVideoDetailActivity profileVideoDetailActivity, AlertDialog appDialog, JSONObject jSONObject) {
        this.activity = profileVideoDetailActivity;
        this.dialog = appDialog;
        this.videoId = j;
        this.videoInfo = jSONObject;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileVideoDetailActivity profileVideoDetailActivity = this.activity;
        this.dialog.dismiss();
        long j = this.videoId;
        JSONObject jSONObjectFindVideoById = profileVideoDetailActivity.findVideoById(j);
        // The draft check uses the activity's current copy of the video when one is found, and
        // otherwise the JSON captured when the dialog was built.
        if (ProfileVideoDetailActivity.isDraftVideo(jSONObjectFindVideoById == null ? this.videoInfo : jSONObjectFindVideoById)) {
            ToastHelper.showToast(profileVideoDetailActivity, profileVideoDetailActivity.getString(R.string.profileVideoPinDraftUnsupported), 0);
            return;
        }
        if (profileVideoDetailActivity.shouldResumePlayback) {
            ToastHelper.showToast(profileVideoDetailActivity, profileVideoDetailActivity.getString(R.string.profileVideoPinOperationInProgress), 0);
            return;
        }
        // The video is looked up again; if it is missing, null is passed to isPinned and
        // parsePinnedAt.
        JSONObject jSONObjectFindVideoById2 = profileVideoDetailActivity.findVideoById(j);
        boolean zIsPinned = ProfileVideoDetailActivity.isPinned(jSONObjectFindVideoById2);
        long jParsePinnedAt = ProfileVideoDetailActivity.parsePinnedAt(jSONObjectFindVideoById2);
        boolean z = !zIsPinned;
        // Pinning stamps the current time and unpinning uses 0.
        long jCurrentTimeMillis = !zIsPinned ? System.currentTimeMillis() : 0L;
        profileVideoDetailActivity.updatePinState(z, j, jCurrentTimeMillis);
        profileVideoDetailActivity.setPinResult(z, j, jCurrentTimeMillis);
        ToastHelper.showToast(profileVideoDetailActivity, profileVideoDetailActivity.getString(!zIsPinned ? R.string.profileVideoPinSuccess : R.string.profileVideoUnpinSuccess), 0);
        profileVideoDetailActivity.shouldResumePlayback = true;
        // The task receives the old pinned flag and the old pinnedAt value alongside the new
        // timestamp.
        profileVideoDetailActivity.executor.execute(new VideoPinTask(profileVideoDetailActivity, j, zIsPinned, jParsePinnedAt, jCurrentTimeMillis));
    }
}
