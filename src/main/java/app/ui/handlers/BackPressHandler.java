package app.ui.handlers;

import android.util.Log;
import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler 
extends OnBackPressedCallback {
    public final int mode;

    public BackPressHandler(int dp, boolean enabled) {
        super(enabled);
        this.mode = dp;
    }

    @Override
    public final void handleOnBackPressed() {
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
