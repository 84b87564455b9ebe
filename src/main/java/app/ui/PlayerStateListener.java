/*
 * Turns rocker updates into either stopping a music toggle's automatic actions or refreshing a
 * speed bar from the horizontal model. The toggle path stores the latest horizontal speed in
 * playState, so each callback compares against the previous one.
 */
package app.ui;

import android.widget.FrameLayout;

import ui.rockerbar.RockerBarModel;
import ui.rockerbar.RockerStateListener;

/**
 * Reacts to rocker changes. Kind 0 drives a MusicToggleView and any other kind updates a
 * SpeedBarView, so target must be the matching view type.
 */
public final class PlayerStateListener implements RockerStateListener {
    public final int kind;
    public final FrameLayout target;

    public PlayerStateListener(FrameLayout target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRockerStateChanged(int state, RockerBarModel horizontalModel, RockerBarModel verticalModel) {
        switch (kind) {
            case 0:
                MusicToggleView toggle = (MusicToggleView) target;
                // A missing horizontal model counts as speed 0, at rest.
                int speed = horizontalModel != null ? horizontalModel.speedPercent : 0;
                // States 4 to 9 stop running auto actions; once actionsFinished is set, both
                // checks skip the stop afterwards.
                if (state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9) {
                    if (toggle.autoEnabled && toggle.player != null && toggle.player.isPlaying() && !toggle.actionsFinished) {
                        toggle.stopActions();
                        toggle.actionsFinished = true;
                    }
                }
                // the rocker starts moving from rest
                if (speed != 0 && toggle.playState == 0) {
                    if (toggle.autoEnabled && toggle.player != null && toggle.player.isPlaying() && !toggle.actionsFinished) {
                        toggle.stopActions();
                        toggle.actionsFinished = true;
                    }
                }
                // Saved after the checks so they see the previous speed: previous 0 and now 40
                // counts as a start from rest, then 40 is kept.
                toggle.playState = speed;
                break;
            default:
                ((SpeedBarView) target).applyState(horizontalModel);
                break;
        }

    }
}
