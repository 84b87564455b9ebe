/*
 * Reacts to layout changes for one of four targets chosen by kind. Kind 0 re-adjusts a
 * FavoritesController's title margin in portrait. Kind 1 gives ProfileAvatarCropActivity's crop
 * view the new height as its bottom inset. Kind 2 realigns a VideoDetailPresenter's info panel in
 * landscape. Any other kind posts DispatchRunnable 27 for a CarouselLayoutManager. Each branch
 * acts only when the part of the bounds it cares about actually changed.
 */
package app.ui.handlers;

import android.view.View;


import com.google.android.material.carousel.CarouselLayoutManager;
import com.raldevan.app.ui.ProfileAvatarCropActivity;

import app.emoji.DispatchRunnable;

/**
 * One listener class serves several targets. The kind value decides which type target must be, so
 * a kind/target mismatch fails with ClassCastException on the first layout pass. PreviewView's own
 * layout listener, which the minified build merged here, runs from CameraX itself.
 */
public final class LayoutChangeListener2 implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Object obj = this.target;
        switch (kind) {
            case 0:
                FavoritesController holder = (FavoritesController) obj;
                // A pure horizontal move is ignored: left 0 to 10 with right 100 to 110 keeps the
                // width at 100 and the top and bottom the same, so no call is made.
                if (holder.portrait && (top != oldTop || bottom != oldBottom || right - left != oldRight - oldLeft)) {
                    holder.adjustTitleMargin();
                    return;
                }
                return;
            case 1:
                int height = bottom - top;
                ProfileAvatarCropActivity activity = (ProfileAvatarCropActivity) obj;
                // The new height is passed only when it differs from the old one; bounds going
                // from 0..300 to 0..400 pass 400.
                if (height != oldBottom - oldTop) {
                    activity.cropView.setBottomInsetPx(height);
                } else {
                    int defaultFlag = ProfileAvatarCropActivity.DEFAULT_FLAG;
                }
                return;
            case 2:
                VideoDetailPresenter viewViewHolder = (VideoDetailPresenter) obj;
                // Same test as kind 0, but gated on landscape instead of portrait.
                if (viewViewHolder.landscape && (top != oldTop || bottom != oldBottom || right - left != oldRight - oldLeft)) {
                    viewViewHolder.alignInfoPanel();
                    return;
                }
                return;
            default:
                CarouselLayoutManager layoutManager = (CarouselLayoutManager) obj;
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // Posting defers the dispatch to a later turn of the view's message queue, so
                    // it runs after the current layout pass instead of inside it.
                    view.post(new DispatchRunnable(27, layoutManager));
                    return;
                }
                return;
        }
    }
}
