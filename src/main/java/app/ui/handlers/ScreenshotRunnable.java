/*
 * Captures the fragment's window into a bitmap the size of the display with PixelCopy, and hands
 * the result to BlurredPixelCopyListener together with imageView and sourceView. Both modes run
 * the same capture and differ only in the mode passed to the listener: 0 for mode 0 and 1 for any
 * other.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

public final class ScreenshotRunnable implements Runnable {

    public final int mode;
    public final MiniProgramHomeFragment owner;
    public final ImageView imageView;
    public final View sourceView;

    public ScreenshotRunnable(MiniProgramHomeFragment miniProgramHomeFragment, ImageView imageView, View view, int n) {
        this.mode = n;
        this.owner = miniProgramHomeFragment;
        this.imageView = imageView;
        this.sourceView = view;
    }

    @Override
    public final void run() {
        ImageView imageView = this.imageView;
        View view = this.sourceView;
        MiniProgramHomeFragment miniProgramHomeFragment = this.owner;
        switch (this.mode) {
            default: {
                // Width and height come from the display metrics; a zero or negative value returns
                // early because createBitmap rejects it.
                int n = miniProgramHomeFragment.getResources().getDisplayMetrics().widthPixels;
                int n2 = miniProgramHomeFragment.getResources().getDisplayMetrics().heightPixels;
                if (n <= 0) return;
                if (n2 <= 0) return;
                Bitmap bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.ARGB_8888);
                try {
                    BlurredPixelCopyListener listener = new BlurredPixelCopyListener(miniProgramHomeFragment, imageView, bitmap, view, 1);
                    // The handler uses the main looper, so the listener runs on the UI thread
                    // whichever thread called run.
                    Handler handler = new Handler(Looper.getMainLooper());
                    PixelCopy.request(miniProgramHomeFragment.requireActivity().getWindow(), bitmap, listener, handler);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 0: 
        }
        int n = miniProgramHomeFragment.getResources().getDisplayMetrics().widthPixels;
        int n3 = miniProgramHomeFragment.getResources().getDisplayMetrics().heightPixels;
        if (n <= 0) return;
        if (n3 <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(n, n3, Bitmap.Config.ARGB_8888);
        try {
            BlurredPixelCopyListener listener = new BlurredPixelCopyListener(miniProgramHomeFragment, imageView, bitmap, view, 0);
            Handler handler = new Handler(Looper.getMainLooper());
            PixelCopy.request(miniProgramHomeFragment.requireActivity().getWindow(), bitmap, listener, handler);
            return;
        }
        catch (Exception exception) {
            return;
        }

    }
}
