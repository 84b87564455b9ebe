package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import app.rocker.RockerView;
import app.rocker.RockerView2;
import app.rocker.RockerView4;
import com.raldevan.app.ui.QRCodeScannerActivity;
import drawable.DrawableHolder;
import drawable.DrawableMode;
import fade.FadeView;
import icon.AlphaHost;
import icon.FadingAlphaHost;
import layer.DrawableListener;

/**
 * Shared update listener where kind selects the target. Every kind except 8 expects Float animated
 * values.
 */
public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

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
                // The animated value is used as rotation in degrees.
                speedGaugeView.pointerView.setRotation(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 1:
                ((SpeedToggleView) obj).pointerView.setRotation(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 2:
                ((RockerView) obj).thumb.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 3:
                RockerView2 rockerView2 = (RockerView2) obj;
                rockerView2.thumb.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            case 4:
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
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ((View) obj).setTranslationX(floatValue2);
                return;
            case 8:
                DrawableHolder drawableHolder = (DrawableHolder) obj;
                DrawableMode drawableMode = drawableHolder.mode;
                // A null mode is treated as AUTOMATIC.
                if (drawableMode == null) {
                    drawableMode = DrawableMode.AUTOMATIC;
                }
                // ENABLED only redraws the holder. Other modes pass the source's current state to
                // the listener, if there is one.
                if (drawableMode == DrawableMode.ENABLED) {
                    drawableHolder.invalidateSelf();
                    return;
                }
                DrawableListener drawableListener = drawableHolder.listener;
                if (drawableListener != null) {
                    drawableListener.onDrawableChanged(drawableHolder.source.currentState());
                    return;
                }
                return;
            case 9:
                FadeView fadeView = (FadeView) obj;
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // The 0..1 fraction is scaled to an integer alpha, for example 0.5 becomes 127
                // after truncation. progress keeps the unscaled fraction.
                fadeView.target.setAlpha((int) (floatValue3 * 255.0f));
                fadeView.progress = floatValue3;
                return;
            default:
                AlphaHost alphaHost = (FadingAlphaHost) obj;
                // View.setAlpha takes the 0..1 fraction as it is.
                alphaHost.content.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
        }
    }
}
