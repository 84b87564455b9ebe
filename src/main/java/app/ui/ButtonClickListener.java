/*
 * Click handler that passes its stored argument to the AudioSceneView's toggleSelection; both the
 * kind 0 branch and the default branch make that same call, so kind does not change the outcome.
 */
package app.ui;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final String argument;
    public final AudioSceneView handler;

    public ButtonClickListener(int i, AudioSceneView dispatcher, String argument) {
        this.kind = i;
        this.handler = dispatcher;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                handler.toggleSelection(this.argument);
                return;
            default:
                handler.toggleSelection(this.argument);
                return;
        }
    }
}
