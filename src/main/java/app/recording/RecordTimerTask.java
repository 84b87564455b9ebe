package app.recording;

import core.AppGlobals;

import java.util.TimerTask;

/**
 * Timer task with two modes: mode 0 counts ticks and sends device commands at fixed counts,
 * any other mode notifies the recorder's record time listener.
 */
public final class RecordTimerTask extends TimerTask {
    public final int mode;
    public final VideoRecorder recorder;

    public RecordTimerTask(VideoRecorder recorder, int mode) {
        this.mode = mode;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // Mode 0 counts only while AppGlobals.ready. Command 26 is sent at tick 271; at tick
        // 276 the count restarts at 0 and command 25 is sent, so the pair repeats every 276 ticks.
        switch (mode) {
            case 0:
                if (AppGlobals.ready) {
                    int count = recorder.frameCount + 1;
                    recorder.frameCount = count;
                    if (count == 271) {
                        AppGlobals.server.sendCmdMsg(26, 0, 0, null);
                    } else if (count == 276) {
                        recorder.frameCount = 0;
                        AppGlobals.server.sendCmdMsg(25, 0, 0, null);
                    }
                }
                break;
            // Any non-zero mode does nothing while wifiClient is null.
            default: {
                RecordTimeListener listener = recorder.wifiClient;
                if (listener != null) {
                    listener.updateRecordTime();
                }
            }
        }
    }
}
