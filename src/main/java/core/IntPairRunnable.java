package core;

import app.ui.handlers.MiniProgramHomeFragment;

/** Kind 1: scrolls the device list's row (first) into view again, as retry second + 1. */
public final class IntPairRunnable implements Runnable {
    public final Object target;
    public final int first;
    public final int second;
    public final int kind;

    public IntPairRunnable(Object target, int first, int second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) target;
            if (fragment.isAdded()) fragment.scrollItemIntoView(first, second + 1);
        }
    }
}
