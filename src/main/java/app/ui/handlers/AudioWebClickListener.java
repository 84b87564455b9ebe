/*
 * Routes clicks on the audio web screen using the id given at construction. Id 0 shows an error
 * panel and schedules a delayed follow-up. Ids 1 and 3 start a forced page reload unless one is
 * already running. Id 2 or any other id closes the screen with its result. All state is read from
 * and written to the shared activity, so one listener class can serve several buttons.
 */
package app.ui.handlers;

import android.os.Handler;
import android.view.View;

import com.raldevan.app.ui.AudioWebActivity;

public final class AudioWebClickListener implements View.OnClickListener {
    public final int id;
    public final AudioWebActivity activity;

    public AudioWebClickListener(AudioWebActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                {
                    // Once loading has been aborted, a click does nothing, so no panel is shown
                    // and no timer is set.
                    if (this.activity.loadAborted) {
                        break;
                    } else {
                        AudioWebActivity activity = this.activity;
                        // The attempt number is read now and handed to the runnable posted below,
                        // so it carries the attempt that was current at click time rather than a
                        // later one.
                        int attempt = activity.loadAttempt;
                        activity.showErrorPanel(activity.getString(2131886349), activity.getString(2131886339), false, false);
                        Handler handler = activity.mainHandler;
                        // Every pending callback and message on the shared handler is removed
                        // first, so repeated clicks cannot stack several delayed runnables; only
                        // the newest one stays queued.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new AudioWebRunnable(activity, attempt, 0), 15000L);
                        break;
                    }
                }
            case 1:
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    if (this.activity.loadingActive) {
                        break;
                    } else {
                        AudioWebActivity activity = this.activity;
                        // The loading flag is set before loadPage runs, so a second click arriving
                        // meanwhile takes the early break above instead of starting a parallel
                        // load.
                        activity.loadingActive = true;
                        activity.forceReload = true;
                        activity.setLoadingState(true);
                        this.activity.loadPage();
                        break;
                    }
                }
            case 2:
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    this.activity.closeWithResult();
                    break;
                }
            case 3:
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    AudioWebActivity activity2 = this.activity;
                    if (activity2.loadingActive) {
                        break;
                    } else {
                        activity2.loadingActive = true;
                        activity2.forceReload = true;
                        activity2.setLoadingState(true);
                        this.activity.loadPage();
                        break;
                    }
                }
            default:
                {
                    boolean inForeground = AudioWebActivity.sInForeground;
                    this.activity.closeWithResult();
                    break;
                }
        }
    }
}
