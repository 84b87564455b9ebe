package app.bridge;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import app.util.ToastHelper;

import com.raldevan.app.R;
import com.raldevan.app.ui.MallShootActivity;

/**
 * Events of a camera recording. Kind 2 belongs to the shooting screen: once the recording is
 * finalized after a stop, the written file is handed on; a recording that ended without a stop
 * (a camera error) resets the screen.
 */
public final class ErrorHandler implements Consumer<VideoRecordEvent> {
    public final int kind;
    public final Object target;

    public ErrorHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(VideoRecordEvent event) {
        if (!(event instanceof VideoRecordEvent.Finalize)) return;
        MallShootActivity activity = (MallShootActivity) target;
        activity.isRecording = false;
        activity.recording = null;
        if (activity.isFinishing()) return;
        if (activity.isProcessing && activity.outputFile != null) {
            activity.waitForFile(activity.outputFile, Math.max(1, activity.recordedSec), 0);
        } else {
            ToastHelper.show(activity, activity.getString(R.string.mall_shoot_camera_failed), 0);
            activity.resetRecording();
        }
    }
}
