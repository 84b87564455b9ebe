package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The shooting screen's "finishing the video" indicator on its progress text: while running is set,
 * its TimerTick tick redraws the label on handler, frame counting the frames; stop() stops it.
 */
public final class FinishingIndicator {
    public int frame;
    public boolean running;
    public final TextView label;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TimerTick tick;

    public FinishingIndicator(TextView view) {
        this.label = view;
        this.tick = new TimerTick(this);
    }

    public final void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
