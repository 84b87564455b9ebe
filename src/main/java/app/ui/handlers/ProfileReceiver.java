package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts for the profile page: kind 0 (language changed) redraws its texts, kind 1 (mall
 * notifications changed) polls the unread count again at once.
 */
public final class ProfileReceiver extends BroadcastReceiver {
    public final MallProfileFragment fragment;
    public final int kind;

    public ProfileReceiver(MallProfileFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MallProfileFragment fragment = this.fragment;
        if (!fragment.isAdded()) return;
        if (kind == 0) {
            fragment.refreshUserUi();
            if (fragment.pageController != null) {
                fragment.pageController.refreshLabels();
            }
        } else {
            fragment.mainHandler.removeCallbacks(fragment.unreadPoller);
            fragment.mainHandler.post(fragment.unreadPoller);
        }
    }
}
