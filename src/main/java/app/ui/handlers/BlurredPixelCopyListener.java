/*
 * Receives the result of a PixelCopy capture and, on success, shows the captured bitmap blurred in
 * an ImageView and dims an optional overlay view. On API 31 and higher the blur is a render effect
 * on the view, which holds the unmodified bitmap; below that, AudioAppUtils produces a blurred
 * copy, and the original bitmap is shown if that returns null. The mode field selects a switch
 * branch, but both branches run the same steps.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.os.Build;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

import app.util.AudioAppUtils;

public final class BlurredPixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final int mode;
    public final MiniProgramHomeFragment fragment;
    public final ImageView imageView;
    /**
     * The bitmap PixelCopy writes into; it is read only after a successful copy.
     */
    public final Bitmap bitmap;
    public final View overlayView;

    public BlurredPixelCopyListener(MiniProgramHomeFragment fragment, ImageView imageView, Bitmap bitmap, View overlayView, int i) {
        this.mode = i;
        this.fragment = fragment;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.overlayView = overlayView;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        switch (this.mode) {
            case 0:
                {
                    MiniProgramHomeFragment host = this.fragment;
                    // 0 is PixelCopy.SUCCESS; any other result leaves the image and the overlay
                    // untouched.
                    if (copyResult == 0) {
                        int sdk = Build.VERSION.SDK_INT;
                        ImageView target = this.imageView;
                        Bitmap source = this.bitmap;
                        // View.setRenderEffect exists only from API 31, so older devices take the
                        // bitmap-blurring path.
                        if (sdk >= 31) {
                            target.setImageBitmap(source);
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                            target.setRenderEffect(effects.BlurEffects.createBlur());
                        } else {
                            // requireContext throws if the fragment is no longer attached, so this
                            // path needs the fragment still attached when the copy finishes.
                            Bitmap blurred = AudioAppUtils.blurBitmap(host.requireContext(), source);
                            target.setImageBitmap(blurred != null ? blurred : source);
                        }
                        View overlay = this.overlayView;
                        if (overlay != null) {
                            // An alpha of 0.45 makes the overlay partly transparent over the
                            // blurred image; a null overlay is skipped.
                            overlay.setAlpha(0.45F);
                        }
                    }
                    return;
                }
            default:
                {
                    MiniProgramHomeFragment host = this.fragment;
                    if (copyResult == 0) {
                        int sdk = Build.VERSION.SDK_INT;
                        ImageView target = this.imageView;
                        Bitmap source = this.bitmap;
                        if (sdk >= 31) {
                            target.setImageBitmap(source);
                            Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                            target.setRenderEffect(effects.BlurEffects.createBlur());
                        } else {
                            Bitmap blurred = AudioAppUtils.blurBitmap(host.requireContext(), source);
                            target.setImageBitmap(blurred != null ? blurred : source);
                        }
                        View overlay = this.overlayView;
                        if (overlay != null) {
                            overlay.setAlpha(0.45F);
                        }
                    }
                    return;
                }
        }
    }
}
