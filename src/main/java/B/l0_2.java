package B;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.ui.TimerTick;

/**
 * The shooting screen's "finishing the video" indicator on its progress text: while b is set, its
 * TimerTick f redraws the text on handler e, a counting the frames; j() stops it.
 */
public final class l0_2 {
    public int a;
    public boolean b;
    public final TextView c;
    public final Handler e = new Handler(Looper.getMainLooper());
    public final TimerTick f;

    public l0_2(TextView view) {
        this.c = view;
        this.f = new TimerTick(this);
    }

    public final void j() {
        b = false;
        e.removeCallbacks(f);
    }
}
