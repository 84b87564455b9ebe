/*
 * Answers the search screen's permission dialog in one of three ways. Code 0 opens this app's
 * system settings page, code 1 asks again for the runtime permissions needed for Bluetooth
 * scanning, and any other code only shows a toast.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.raldevan.app.ui.SearchActivity;

import app.util.ToastHelper;
import androidx.core.app.ActivityCompat;

public final class SearchPermissionListener implements DialogInterface.OnClickListener {
    public final SearchActivity activity;
    public final int action;

    public SearchPermissionListener(SearchActivity searchActivity, int action) {
        this.action = action;
        this.activity = searchActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SearchActivity activity = this.activity;
        switch (this.action) {
            case 0:
                int requestCode = SearchActivity.DEFAULT_MODE;
                Intent itent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package URI built from the app's own package name points the settings screen
                // at this app's details; launching it through permissionLauncher returns control
                // to that launcher's callback when the user comes back.
                itent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.permissionLauncher.launch(itent);
                return;
            case 1:
                int requestCode2 = SearchActivity.DEFAULT_MODE;
                activity.getClass();
                // From API 31 on, Bluetooth scan and connect are runtime permissions of their own,
                // so they are asked for together with fine location; older versions only need fine
                // location.
                if (Build.VERSION.SDK_INT >= 31) {
                    // The answers arrive in the activity's onRequestPermissionsResult under
                    // request code 100.
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION"}, 100);
                    return;
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 100);
                    return;
                }
            default:
                int requestCode3 = SearchActivity.DEFAULT_MODE;
                ToastHelper.showToast(activity, activity.getString(2131887440), 0);
                return;
        }
    }
}
