/*
 * Handles taps on the video preview screen and, through a second constructor, on chat media. The
 * url form has no activity: it opens an image dialog for mode 0 and a video dialog for any other
 * mode. The activity form maps action codes to toggling panels, leaving, publishing, or opening
 * the publish screen with whichever draft or file the preview holds.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import app.util.ToastHelper;
import app.util2.AppUtils;

public final class PreviewClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileVideoPreviewActivity activity;
    public final int mode;
    public final String value;

    public PreviewClickListener(ProfileVideoPreviewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        this.mode = 0;
        this.value = null;
    }

    public PreviewClickListener(String url, int mode) {
        this.action = -1;
        this.activity = null;
        this.mode = mode;
        this.value = url;
    }

    @Override
    public final void onClick(View v) {
        // activity is null only for listeners built with the url constructor, and that is how the
        // two uses are told apart.
        if (activity == null) {
            switch (mode) {
                default:
                    ChatMessageAdapter.showVideoDialog(v.getContext(), value);
                    break;
                case 0:
                    ChatMessageAdapter.showImageDialog(v.getContext(), value);
                    break;
            }
            return;
        }
        ProfileVideoPreviewActivity a = this.activity;
        switch (action) {
            case 0:
                // When the preview was opened from a saved draft (draftId above 0), a tap closes
                // it; otherwise the tap shows or hides the panels.
                if (a.draftId > 0L) {
                    a.finish();
                } else if (a.panelShown) {
                    a.hidePanels();
                } else {
                    a.showPanels();
                }
                break;
            case 1:
                a.hidePanels();
                break;
            case 2:
                a.hidePanels();
                a.finish();
                break;
            case 3:
                a.hidePanels();
                a.publish();
                break;
            case 4:
                a.publish();
                break;
            default:
                // The publish screen's source is chosen in this order: a non-empty local draft
                // key, then a draft id above 0, then the local files. If neither file exists, only
                // the missing-video message is shown.
                if (!TextUtils.isEmpty(a.localDraftId)) {
                    String draftKey = a.localDraftId;
                    Intent intent = new Intent(a, ProfileVideoPublishActivity.class);
                    intent.putExtra("local_draft_id", draftKey);
                    a.startActivity(intent);
                } else if (a.draftId > 0L) {
                    a.startActivity(ProfileVideoPublishActivity.createIntent(a, a.draftId, "", false));
                } else if (!AppUtils.anyFileExists(a, a.videoPath, a.playSource)) {
                    ToastHelper.showToast(a, a.getString(R.string.err_video_missing), 0);
                } else {
                    String videoPath = a.videoPath;
                    String playSource = a.playSource;
                    int durationSec = a.durationSec;
                    Intent intent = new Intent(a, ProfileVideoPublishActivity.class);
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("play_source", playSource);
                    intent.putExtra("duration_sec", durationSec);
                    // Read access is granted on the intent for both the path and the play source,
                    // since both are passed to the publish screen.
                    AppUtils.grantReadAccess(intent, videoPath);
                    AppUtils.grantReadAccess(intent, playSource);
                    a.startActivity(intent);
                }
                break;
        }
    }
}
