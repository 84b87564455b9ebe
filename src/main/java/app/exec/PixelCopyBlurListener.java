/*
 * Receives the outcome of a PixelCopy request and acts on it in one of two ways, fixed by the
 * constructor used. In mode 0 a successful copy is shown blurred in the image view and the
 * accompanying view is dimmed. The blur uses a render effect on API 31 and later and a software
 * blur before that. In mode 1 the outcome is posted to the fragment's activity UI thread, as a
 * TaskRunner on success or a DialogAction on failure. The target and view fields hold different
 * types per mode and are cast back in the matching branch.
 */
package app.exec;

import app.mall.TaskRunner;
import app.ui.handlers.DialogAction;
import app.ui.handlers.MiniProgramHomeFragment;
import app.util.AudioAppUtils;

import effects.BlurEffects;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.os.Build;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

public final class PixelCopyBlurListener implements PixelCopy.OnPixelCopyFinishedListener {
    // 0: show the copied bitmap blurred, 1: hand the copy over to the fragment
    public final int mode;
    public final ImageView imageView;
    public final Bitmap bitmap;
    /**
     * Holds the Activity in mode 0 and the fragment in mode 1, so its type must match the mode or
     * the cast in onPixelCopyFinished fails.
     */
    public final Object target;
    /**
     * Holds a View in mode 0 and a Dialog in mode 1; both implement KeyEvent.Callback, which lets
     * one field serve both constructors.
     */
    public final KeyEvent.Callback view;

    public PixelCopyBlurListener(ImageView imageView, Bitmap bitmap, Activity activity, View view) {
        this.mode = 0;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.target = activity;
        this.view = view;
    }

    public PixelCopyBlurListener(MiniProgramHomeFragment miniProgramHomeFragment, ImageView imageView, Bitmap bitmap, Dialog dialog) {
        this.mode = 1;
        this.target = miniProgramHomeFragment;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.view = dialog;
    }

    @Override
    public final void onPixelCopyFinished(int i) {
        switch (this.mode) {
            case 0:
                // PixelCopy reports success as 0; any other result leaves the image view and the
                // dimmed view unchanged in this mode.
                if (i == 0) {
                    // RenderEffect and setRenderEffect exist only from API 31, so older devices
                    // get a blurred bitmap instead.
                    if (Build.VERSION.SDK_INT >= 31) {
                        this.imageView.setImageBitmap(this.bitmap);
                        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                        this.imageView.setRenderEffect(BlurEffects.createBlur());
                    } else {
                        Bitmap blurBitmap = AudioAppUtils.blurBitmap((Activity) this.target, this.bitmap);
                        // If the software blur returns null, the unblurred copy is shown rather
                        // than nothing.
                        this.imageView.setImageBitmap(blurBitmap != null ? blurBitmap : this.bitmap);
                    }
                    View view = (View) this.view;
                    // The view is optional in mode 0; when it is null, the step that dims it to
                    // 45% opacity is skipped.
                    if (view != null) {
                        view.setAlpha(0.45f);
                        return;
                    }
                    return;
                }
                return;
            default:
                // The result is dropped if the fragment is no longer attached. The follow-up work
                // is posted to that activity's UI thread.
                MiniProgramHomeFragment miniProgramHomeFragment = (MiniProgramHomeFragment) this.target;
                Dialog dialog = (Dialog) this.view;
                Activity activity = miniProgramHomeFragment.getActivity();
                if (activity == null) {
                    return;
                }
                if (i == 0) {
                    activity.runOnUiThread(new TaskRunner(miniProgramHomeFragment, this.imageView, this.bitmap, dialog, 7));
                    return;
                } else {
                    activity.runOnUiThread(new DialogAction(miniProgramHomeFragment, dialog, 2));
                    return;
                }
        }
    }
}
