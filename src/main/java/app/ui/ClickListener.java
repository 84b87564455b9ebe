/*
 * Forwards each view click to the owning MusicToggleView's playNext; kind 0 and every other kind
 * make the same call, so kind changes nothing.
 */
package app.ui;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final MusicToggleView owner;

    public ClickListener(MusicToggleView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                owner.playNext();
                break;

            default:
                owner.playNext();
                break;

        }

    }
}
