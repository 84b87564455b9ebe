/*
 * Dialog button handler for AudioSceneView. Mode 1 passes the whole candidate list to
 * sendMaterials, and every other mode applies the first candidate as an Integer choice.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final AudioSceneView owner;
    public final ArrayList candidates;

    public DialogClickListener2(AudioSceneView owner, ArrayList candidates, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.candidates = candidates;
    }

    /**
     * The button index which is ignored. For the applyChoice modes, candidates must be non-empty
     * with an Integer first, or get or the cast throws.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                owner.applyChoice((Integer) candidates.get(0));
                return;
            case 1:
                owner.sendMaterials(candidates);
                return;
            case 2:
                owner.applyChoice((Integer) candidates.get(0));
                return;
            default:
                owner.applyChoice((Integer) candidates.get(0));
                return;
        }
    }
}
