package app.mall;

import android.view.View;

/** End of a pulse (kind 0): the view shrinks back from its grown scale to 1. */
public final class PulseEndAction implements Runnable {
    public final int kind;
    public final View view;

    public PulseEndAction(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(110L).start();
    }
}
