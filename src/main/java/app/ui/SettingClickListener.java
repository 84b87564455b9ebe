package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.setting.SettingActivity;

/**
 * The click on a control page's "SettingButton": kind 0 of app.ui.ClickDispatcher, whose other
 * kinds are library code that stays out of the build. Opens SettingActivity with the page's data.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final int kind;
    public final NavigationView target;

    public SettingClickListener(int kind, NavigationView target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Context context = target.getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, SettingActivity.class);
        if (activity instanceof MiniProgramActivity) {
            MiniProgramActivity miniProgramActivity = (MiniProgramActivity) activity;
            // Marks the activity for a refresh before the settings screen opens.
            miniProgramActivity.pendingRefresh = true;
            Intent currentIntent = activity.getIntent();
            intent.putExtra("program_json", currentIntent.getStringExtra("program_json"));
            intent.putExtra("uuid", currentIntent.getStringExtra("uuid"));
            intent.putExtra("device_name", currentIntent.getStringExtra("device_name"));
            intent.putExtra("should_connect", currentIntent.getBooleanExtra("should_connect", false));
            intent.putExtra("ble_connect_pending_from_home", currentIntent.getBooleanExtra("ble_connect_pending_from_home", false));
        }
        activity.startActivity(intent);
    }
}
