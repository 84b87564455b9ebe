package app.ui.handlers;

import android.text.TextUtils;

import app.model.MallShootLog;

import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MallWebActivity;

/**
 * A delayed step of the shoot hand-off that acts only while token still equals the activity's
 * lifecycleEpoch. Kind 0 retries reading what the shoot screen left behind, any other kind ends
 * the wait for the preview page.
 */
public final class MallWebDelayedTask implements Runnable {
    public final MallWebActivity activity;
    public final int token;
    public final int kind;

    public MallWebDelayedTask(MallWebActivity activity, int token, int kind) {
        this.activity = activity;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MallWebActivity activity = this.activity;
        if (token != activity.lifecycleEpoch) {
            return;
        }
        if (kind == 0) {
            MallShootLog shootResult = MallShootActivity.shootResult;
            MallShootActivity.shootResult = null;
            if (shootResult != null && !(TextUtils.isEmpty(shootResult.playSource) && TextUtils.isEmpty(shootResult.videoPath))) {
                activity.deliverShootVideo(shootResult.durationSec, shootResult.videoPath, shootResult.playSource, shootResult.galleryUri);
                return;
            }
            // Nothing was recorded: the page is told the shoot was cancelled.
            activity.shootInProgress = false;
            activity.loadMyPage();
            return;
        }
        activity.shootInProgress = false;
    }
}
