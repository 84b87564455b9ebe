/*
 * Drives the recording timer and the steps after recording on MallShootActivity, and the action
 * code picks the step. Action 0 is a frame tick: it updates the whole-second text and the ring
 * progress, stops recording once maxDurationSec is reached, and otherwise reposts itself through
 * the activity's handler every 16 ms. Action 1 and the default branch both check outputFile. A
 * missing or tiny file leads to a toast and a reset. A good file goes to waitForFile or
 * processVideo.
 */
package app.ui.handlers;

import android.os.Handler;
import android.os.SystemClock;

import com.raldevan.app.R;
import com.raldevan.app.ui.MallShootActivity;

import app.util.ToastHelper;

import java.io.File;

public final class MallShootTimerTask implements Runnable {
    public final int action;
    public final MallShootActivity activity;

    public MallShootTimerTask(MallShootActivity mallShootActivity, int action) {
        this.action = action;
        this.activity = mallShootActivity;
    }

    @Override
    public final void run() {
        MallShootActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // The tick only reposts from inside this check, so the loop ends on the first tick
                // after isRecording turns false.
                if (activity.isRecording) {
                    // Milliseconds become fractional seconds; 2500 ms gives 2.5, and the cast on
                    // the next line truncates it to 2.
                    float elapsedRealtime = (SystemClock.elapsedRealtime() - activity.recordStartMs) / 1000.0f;
                    int min = Math.min(activity.maxDurationSec, (int) elapsedRealtime);
                    // The text is redrawn only when the whole-second count changes, not on every
                    // 16 ms tick.
                    if (min != activity.recordedSec) {
                        activity.recordedSec = min;
                        activity.updateProgressText();
                    }
                    // The guard avoids dividing by a zero maximum; progress is capped at 1.0.
                    if (activity.maxDurationSec > 0) {
                        activity.recordRing.setProgress(Math.min(1.0f, elapsedRealtime / activity.maxDurationSec));
                    }
                    // With maxDurationSec at 0 the elapsed time is already at least the maximum,
                    // so recording stops on the first tick.
                    if (elapsedRealtime >= activity.maxDurationSec) {
                        activity.recordedSec = activity.maxDurationSec;
                        activity.updateProgressText();
                        activity.stopRecording();
                        return;
                    }
                    activity.handler.postDelayed(this, 16L);
                    return;
                }
                return;
            case 1:
                // Proceeds only while processing is flagged and has not yet started.
                if (activity.processingStarted || !activity.isProcessing) {
                    return;
                }
                activity.stopRequested = false;
                File file = activity.outputFile;
                // A file of 8192 bytes or less is treated as an empty recording.
                if (file == null || !file.isFile() || file.length() <= 8192) {
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(R.string.mall_record_empty_retry), 0);
                    activity.resetRecording();
                    return;
                }
                // Math.max passes at least 1 second; a recordedSec of 0 becomes 1.
                activity.waitForFile(file, Math.max(1, activity.recordedSec), 0);
                return;
            default:
                if (!activity.isProcessing || activity.processingStarted) {
                    return;
                }
                File file2 = activity.outputFile;
                if (file2 == null || !file2.isFile() || file2.length() <= 8192) {
                    // isProcessing is cleared here before the toast and the reset.
                    activity.isProcessing = false;
                    Handler handler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(R.string.mall_record_empty_retry), 0);
                    activity.resetRecording();
                    return;
                }
                activity.processVideo(file2, Math.max(1, activity.recordedSec));
                return;
        }
    }
}
