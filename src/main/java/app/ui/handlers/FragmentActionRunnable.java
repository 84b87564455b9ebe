/*
 * Bundles small actions for the mini-program home fragment, chosen by mode. The actions are:
 * refresh the list, report a failed video download, request scan permissions, open the app's
 * system settings page, pad the empty view, end a pull-to-refresh, check for an update, mark
 * downloaded items, or restart scanning. Mode 6 calls DeepLinkUtils.checkForUpdate and passes the
 * result to the UI thread through UiTask2. It then updates the static refresh flags under
 * REFRESH_LOCK. Modes that call requireContext or requireActivity throw if the fragment is
 * detached; only mode 7 checks isAdded first.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.deeplink.DeepLinkUtils;
import app.remote.CountedLabel;
import app.util.ToastHelper;
import com.raldevan.app.R;

public final class FragmentActionRunnable implements Runnable {
    public final int switching;
    public final MiniProgramHomeFragment fragment;

    public FragmentActionRunnable(MiniProgramHomeFragment miniProgramHomeFragment, int i) {
        this.switching = i;
        this.fragment = miniProgramHomeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching) {
            case 0:
                this.fragment.refreshList();
                break;
            case 1:
                MiniProgramHomeFragment miniProgramHomeFragment = this.fragment;
                ToastHelper.showToast(miniProgramHomeFragment.requireContext(), miniProgramHomeFragment.getString(R.string.miniProgramVideoDownloadFailed), 0);
                break;
            case 2:
                MiniProgramHomeFragment miniProgramHomeFragment2 = this.fragment;
                // API 31 and up need the runtime Bluetooth scan and connect permissions along with
                // fine location; older releases request fine location only.
                if (Build.VERSION.SDK_INT >= 31) {
                    miniProgramHomeFragment2.locationPermissionLauncher.launch(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION"});
                    break;
                } else {
                    miniProgramHomeFragment2.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                    break;
                }
            case 3:
                MiniProgramHomeFragment miniProgramHomeFragment3 = this.fragment;
                // Builds a package: URI for this app's details page in system settings and opens
                // it through scanPermissionLauncher, so the fragment gets a callback when the user
                // returns.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", miniProgramHomeFragment3.requireContext().getPackageName(), null));
                miniProgramHomeFragment3.scanPermissionLauncher.launch(intent);
                break;
            case 4:
                // Pads the empty view below the status bar plus a 16dp margin
                MiniProgramHomeFragment miniProgramHomeFragment4 = this.fragment;
                // The system status_bar_height dimension is looked up by name; if it is not found,
                // the identifier is 0 and the bar height counts as 0.
                int identifier = miniProgramHomeFragment4.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int i = identifier > 0 ? miniProgramHomeFragment4.getResources().getDimensionPixelSize(identifier) : 0;
                // Example: a density of 2.75 gives 44 px for the 16dp margin, so a 66 px status
                // bar yields a top padding of 110 px; the other three paddings are kept.
                int i2 = (int) (miniProgramHomeFragment4.getResources().getDisplayMetrics().density * 16.0f);
                View view = miniProgramHomeFragment4.emptyContainer;
                view.setPadding(view.getPaddingLeft(), i + i2, miniProgramHomeFragment4.emptyContainer.getPaddingRight(), miniProgramHomeFragment4.emptyContainer.getPaddingBottom());
                break;
            case 5:
                MiniProgramHomeFragment miniProgramHomeFragment5 = this.fragment;
                SwipeRefreshLayout swipeRefreshLayout = miniProgramHomeFragment5.refreshLayout;
                // refreshLayout may be null, so the spinner is stopped only when it exists; the
                // list is refreshed in either case.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                miniProgramHomeFragment5.refreshList();
                break;
            case 6:
                MiniProgramHomeFragment miniProgramHomeFragment6 = this.fragment;
                try {
                    try {
                        // An exception from the check or from posting its result is caught and
                        // dropped, so on failure no update result reaches the UI.
                        CountedLabel countedLabelCheckForUpdate = DeepLinkUtils.checkForUpdate();
                        miniProgramHomeFragment6.requireActivity().runOnUiThread(new UiTask2(miniProgramHomeFragment6, 2, countedLabelCheckForUpdate));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } finally {
                    // The finally block runs on success and failure alike, so
                    // networkRequestPending is cleared and refreshInFlight is set under the shared
                    // lock either way.
                    synchronized (MiniProgramHomeFragment.REFRESH_LOCK) {
                        MiniProgramHomeFragment.networkRequestPending = false;
                        MiniProgramHomeFragment.refreshInFlight = true;
                    }
                }
                break;
            case 7:
                MiniProgramHomeFragment miniProgramHomeFragment7 = this.fragment;
                // Skipped when the fragment is not added.
                if (miniProgramHomeFragment7.isAdded()) {
                    miniProgramHomeFragment7.markDownloadedItems();
                }
                break;
            default:
                // Every mode above 7 restarts the scan.
                this.fragment.restartScan();
                break;
        }
    }
}
