/*
 * Handles a tap on a draft row, choosing the action from kind: 0 opens the preview screen for the
 * draft, 1 runs DraftPublishTask in mode 0 on the drafts screen's executor, and any other value
 * asks for confirmation before running DraftPublishTask in mode 1. Every branch casts the
 * adapter's data field to ProfileVideoDraftsActivity, so the adapter must hold that screen there.
 */
package app.ui.handlers;

import android.view.View;

import app.account.DialogUtil;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;

public final class DraftClickListener implements View.OnClickListener {
    /**
     * Set once per listener when it is built; only 0 and 1 are matched, so any other number falls
     * through to the delete confirmation.
     */
    public final int kind;
    public final MultiTypeAdapter adapter;
    /**
     * The draft is captured when the listener is built, not looked up at click time; its id, video
     * URL and cover URL feed the preview, and the whole object goes to the task.
     */
    public final DraftItem item;

    public DraftClickListener(MultiTypeAdapter itemAdapter, DraftItem draftItem, int i) {
        this.kind = i;
        this.adapter = itemAdapter;
        this.item = draftItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        MultiTypeAdapter itemAdapter = this.adapter;
        DraftItem draftItem = this.item;
        switch (i) {
            case 0:
                ProfileVideoDraftsActivity profileVideoDraftsActivity = (ProfileVideoDraftsActivity) itemAdapter.data;
                profileVideoDraftsActivity.startActivity(ProfileVideoPreviewActivity.createDraftIntent(profileVideoDraftsActivity, draftItem.id, draftItem.videoUrl, draftItem.coverUrl));
                return;
            case 1:
                ProfileVideoDraftsActivity profileVideoDraftsActivity2 = (ProfileVideoDraftsActivity) itemAdapter.data;
                // This only queues the task, so the click returns at once and the work runs on the
                // executor rather than in the click handler.
                profileVideoDraftsActivity2.executor.execute(new DraftPublishTask(profileVideoDraftsActivity2, draftItem, 0));
                return;
            default:
                // ask for confirmation before deleting the draft
                ProfileVideoDraftsActivity profileVideoDraftsActivity3 = (ProfileVideoDraftsActivity) itemAdapter.data;
                // The dialog has no title. Only the confirm button deletes the draft, on the
                // screen's executor; nothing is removed by this click itself.
                DialogUtil.showConfirmDialog(profileVideoDraftsActivity3, null, profileVideoDraftsActivity3.getString(R.string.profile_videos_confirm_delete_draft), profileVideoDraftsActivity3.getString(R.string.cancel), profileVideoDraftsActivity3.getString(android.R.string.ok), (dialog, which) -> profileVideoDraftsActivity3.executor.execute(new DraftPublishTask(profileVideoDraftsActivity3, draftItem, 1)));
                return;
        }
    }
}
