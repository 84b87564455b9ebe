/*
 * Holds a single final reference to a MiniProgramActivity and has no behavior of its own.
 */
package app.ui.handlers;

import com.raldevan.app.ui.MiniProgramActivity;

public final class MiniProgramRef {
    public final MiniProgramActivity activity;

    public MiniProgramRef(MiniProgramActivity miniProgramActivity) {
        this.activity = miniProgramActivity;
    }
}
