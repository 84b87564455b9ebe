/*
 * Applies each animation frame to one view property, with kind choosing how target is cast and
 * which property moves. Kinds 0 and 1 rotate a pointer view, kinds 2 to 6 set a vertical
 * translation, kind 7 sets a horizontal one, and any other kind does nothing.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import app.rocker.RockerView;
import app.rocker.RockerView2;
import app.rocker.RockerView4;
import com.raldevan.app.ui.QRCodeScannerActivity;

/**
 * Shared update listener where kind selects the target. Every kind expects Float animated values.
 * The library code that the minified build merged here runs from the library itself.
 */
public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Chooses the branch in onAnimationUpdate and must agree with the runtime type of target. A
     * mismatched pair fails with ClassCastException on the first frame.
     */
    public final int kind;
    public final Object target;

    /**
     * Nothing is checked here, so a kind and target that disagree are only detected when the first
     * frame arrives.
     */
    public AnimatorUpdater(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                SpeedGaugeView speedGaugeView = (SpeedGaugeView) obj;
                // setRotation takes degrees, so an animator running from 0 to 90 turns the pointer
                // a quarter turn about its pivot.
                speedGaugeView.pointerView.setRotation(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 1:
                ((SpeedToggleView) obj).pointerView.setRotation(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            // Moves only the thumb child, so the rocker view's own laid-out position stays put.
            case 2:
                ((RockerView) obj).thumb.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 3:
                RockerView2 rockerView2 = (RockerView2) obj;
                rockerView2.thumb.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 4:
                // Here the target itself is the moving view, unlike kinds 2, 3 and 5, which move a
                // thumb field.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ((ImageView) obj).setTranslationY(floatValue);
                return;
            case 5:
                RockerView4 rockerView4 = (RockerView4) obj;
                rockerView4.thumb.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 6:
                ((QRCodeScannerActivity) obj).scanIndicator.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 7:
                // This is the only horizontal case.
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ((View) obj).setTranslationX(floatValue2);
                return;
        }
    }
}
