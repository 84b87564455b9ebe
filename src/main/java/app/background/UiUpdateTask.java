/*
 * Applies a catalog or download outcome to a VersionInfoView. Action 0 refreshes the update
 * banner, 1 reports a finished download and rebuilds the view, and any other value restores the
 * update button after a failure. It touches views, so it must run on the main thread.
 */
package app.background;

import android.view.View;

import app.util.ToastHelper;

import com.raldevan.app.R;

public final class UiUpdateTask implements Runnable {

    public final int action;
    public final VersionInfoView view;

    public UiUpdateTask(VersionInfoView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Refresh the update banner
                view.refreshUpdateBanner();
                break;
            case 1: {
                // Rebuild the views and refresh the banner
                VersionInfoView v = view;
                // Cleared before rebuilding so refreshUpdateBanner shows the button instead of
                // keeping the ring.
                v.downloading = false;
                ToastHelper.showToast(v.getContext(), R.string.setting_mp_update_downloaded);
                // buildViews only appends children, so the old ones are removed first to avoid a
                // duplicated layout.
                v.removeAllViews();
                v.buildViews();
                v.refreshUpdateBanner();
                break;
            }
            default: {
                // Restore the update button
                VersionInfoView v = view;
                v.downloading = false;
                v.updateButton.setVisibility(View.VISIBLE);
                v.progressView.setVisibility(View.GONE);
                ToastHelper.showToast(v.getContext(), R.string.setting_mp_update_failed);
                break;
            }
        }
    }
}
