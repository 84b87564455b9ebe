package app.ui.handlers;

import com.raldevan.app.ui.RegionSelectActivity;

import app.api.ApiClient;
import app.mall.QrEncoder;

/**
 * Runnable for {@link RegionSelectActivity}: action 0 loads the data and hands it to the
 * UI thread, any other action finishes the activity.
 */
public final class RegionSelectRunnable implements Runnable {
    public final int action;
    public final RegionSelectActivity activity;

    public RegionSelectRunnable(RegionSelectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RegionSelectActivity act = this.activity;
        switch (action) {
            case 0: {
                // The fetch runs on whatever thread runs this runnable; its result reaches the
                // activity through runOnUiThread, because views are touched only there.
                QrEncoder web = ApiClient.fetch();
                act.runOnUiThread(new DispatchRunnable(act, 11,web));
                return;
            }
            default: {
                // Any action other than 0 finishes the activity.
                act.finish();
                return;
            }
        }
    }
}
