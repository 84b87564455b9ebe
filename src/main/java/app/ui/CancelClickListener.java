/*
 * Dialog button handler that maps action 0 to startUpgrade, action 1 to commitSlots and any other
 * value to beginNewScene on the given AudioSceneView. It ignores the dialog and the button index.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener that runs one AudioSceneView action
 * chosen by {@code action}.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AudioSceneView controller;

    public CancelClickListener(AudioSceneView controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final AudioSceneView c = controller;
        switch (action) {
            case 0:
                c.startUpgrade();
                break;
            case 1:
                c.commitSlots();
                break;
            // Every action value other than 0 or 1 lands here.
            default:
                c.beginNewScene();
                break;
        }
    }
}
