/*
 * Receives broadcasts for the mall profile fragment. Mode 0 reacts to the language-changed action
 * by refreshing the page controller's labels and the user UI. Any other mode reacts to the
 * unread-notification-dirty action by reloading remote data. Intents that are null or carry any
 * other action are ignored.
 */
package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MainTabReceiver extends BroadcastReceiver {
    public final int switching;
    public final MallProfileFragment fragment;

    public MainTabReceiver(MallProfileFragment mallProfileFragment, int i) {
        this.switching = i;
        this.fragment = mallProfileFragment;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.switching) {
            case 0:
                if (intent != null && "com.raldevan.app.ACTION_LANGUAGE_CHANGED".equals(intent.getAction())) {
                    MallProfileFragment mallProfileFragment = this.fragment;
                    WorksTabController worksTabController = mallProfileFragment.pageController;
                    // pageController may be null, in which case only the label refresh is skipped;
                    // the user UI still refreshes.
                    if (worksTabController != null) {
                        worksTabController.refreshLabels();
                    }
                    mallProfileFragment.refreshUserUi();
                    break;
                }
                break;
            default:
                if (intent != null && "com.raldevan.app.ACTION_MALL_NOTIFY_UNREAD_DIRTY".equals(intent.getAction())) {
                    MallProfileFragment mallProfileFragment2 = this.fragment;
                    // Remote data is reloaded only while the fragment is added and not hidden, so
                    // a hidden tab does not fetch.
                    if (mallProfileFragment2.isAdded() && !mallProfileFragment2.isHidden()) {
                        mallProfileFragment2.refreshRemoteData();
                        break;
                    }
                }
                break;
        }
    }
}
