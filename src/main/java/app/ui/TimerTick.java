package app.ui;

import com.raldevan.app.R;

/**
 * One frame of the shooting screen's finishing indicator: the short-recording text followed by one
 * to three dots, redrawn every 400 ms while the indicator runs.
 */
public final class TimerTick implements Runnable {
    public final FinishingIndicator owner;

    public TimerTick(FinishingIndicator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FinishingIndicator timer = this.owner;
        if (!timer.running) return;
        StringBuilder text = new StringBuilder(timer.label.getContext().getString(R.string.mall_shoot_recording_short));
        for (int i = 0; i <= timer.frame % 3; i++) {
            text.append('.');
        }
        timer.label.setText(text);
        timer.frame++;
        timer.handler.postDelayed(this, 400L);
    }
}
