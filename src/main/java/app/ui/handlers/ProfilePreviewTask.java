/*
 * Kind 0 hides the progress bar and the panel. Any other kind lays out the video view to fill its
 * parent, centred, with the status-bar inset stored in sourceType as the top margin and 4 dp as
 * the bottom margin. Both kinds tolerate null views.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;

import com.raldevan.app.ui.ProfileVideoPreviewActivity;

// UI tasks of the profile video preview, selected by kind
public final class ProfilePreviewTask implements Runnable {

    public final int kind;
    public final ProfileVideoPreviewActivity activity;

    public ProfilePreviewTask(final ProfileVideoPreviewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void run() {
         final ProfileVideoPreviewActivity host = this.activity;
        switch (this.kind) {
            case 0:
                if (host.progressBar != null) host.progressBar.setVisibility(View.GONE);
                if (host.panelController != null) {
                    host.panelController.setPanelVisible(false);
                }
                break;
            default:

                // This kind is posted by ProfilePreviewInsetsListener after it stores sourceType.
                // It does nothing if either view is null.
                if (host.bottomBar == null || host.videoView == null) {
                    return;
                }
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)host.videoView.getLayoutParams();
                // -1 is MATCH_PARENT and gravity 17 is Gravity.CENTER. The bottom margin at
                // density 2 is round(8) = 8 px.
                layoutParams.width = -1;
                layoutParams.height = -1;
                layoutParams.topMargin = host.sourceType;
                layoutParams.bottomMargin = Math.round(4 * host.getResources().getDisplayMetrics().density);
                layoutParams.gravity = 17;
                host.videoView.setLayoutParams(layoutParams);
                break;
        }
    }
}
