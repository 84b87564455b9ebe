package app.ui;

import B.l0_2;

import com.raldevan.app.R;

/**
 * One frame of the shooting screen's finishing indicator: the short-recording text followed by one
 * to three dots, redrawn every 400 ms while the indicator runs.
 */
public final class TimerTick implements Runnable {
    public final l0_2 owner;

    public TimerTick(l0_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        l0_2 timer = this.owner;
        if (!timer.b) return;
        StringBuilder text = new StringBuilder(timer.c.getContext().getString(R.string.mall_shoot_recording_short));
        for (int i = 0; i <= timer.a % 3; i++) {
            text.append('.');
        }
        timer.c.setText(text);
        timer.a++;
        timer.e.postDelayed(this, 400L);
    }
}
