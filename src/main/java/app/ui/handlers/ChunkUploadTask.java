package app.ui.handlers;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseProductLinksActivity;

/**
 * The "change grain distribution" action of an online product link (kind 1): asks for the new
 * author reward, prefilled with the current one, and sets it.
 */
public final class ChunkUploadTask implements Runnable {
    public final int kind;
    public final EnterpriseProductLinksActivity activity;
    public final long linkId;
    public final long reward;

    public ChunkUploadTask(int kind, EnterpriseProductLinksActivity activity, long linkId, long reward) {
        this.kind = kind;
        this.activity = activity;
        this.linkId = linkId;
        this.reward = reward;
    }

    @Override
    public void run() {
        String title = activity.getString(R.string.change_grain_distribution);
        activity.showConfirmDialog(title, activity.getString(R.string.ms_reward_hint), reward, title,
                new EnterpriseProductLinkParams(activity, linkId, 1));
    }
}
