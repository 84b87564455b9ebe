package app.ui.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

import app.mall.ActionRunnable;
import app.ui.MultiTaskRunnable;

/**
 * PixelCopy completion callback: hands the copy result back to
 * MiniProgramHomeFragment's UI thread for the follow-up work.
 */
public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final MiniProgramHomeFragment fragment;
    public final ActionRunnable result;
    public final ImageView imageView;
    public final Bitmap bitmap;
    public final View view;

    public PixelCopyCallback(MiniProgramHomeFragment fragment, ActionRunnable result,
                             ImageView imageView, Bitmap bitmap, View view) {
        this.fragment = fragment;
        this.result = result;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.view = view;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // PixelCopy reports completion on the handler given to the request, which may not be the
        // UI thread, so the follow-up is moved there. The result is dropped if the fragment is
        // detached when the copy finishes.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(
                new MultiTaskRunnable(fragment, copyResult, result, imageView, bitmap, view));
    }
}
