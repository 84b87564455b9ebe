package app.ui.handlers;

import android.util.Log;

public final class BackPressHandler 
extends a.w_2 {
    public final int mode;

    public BackPressHandler(int dp, boolean enabled) {
        super(enabled);
        this.mode = dp;
    }

    @Override
    public final void a() {
        // No mode navigates. 0 does nothing, and 1 and every other value only log under different
        // tags.
        switch (mode) {
            // case 0: nothing to do
            case 0 -> {
            }
            case 1 -> Log.i("MiniProgramAdGate", "back ignored, bottom close must not enter");
            default -> Log.i("MiniProgramAdTopBar", "back ignored, bottom close must not enter");
        }
    }
}
