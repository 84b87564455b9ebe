/*
 * Starts an endless shimmer that slides an indicator view across a host view, waiting until the
 * host has a width. Mode 0 does the work. Any other mode only posts a mode-0 task to the host.
 * While the host width is still 0 or less, mode 0 posts a mode-1 task, which posts mode 0 again,
 * so the attempt repeats on later message-loop turns until layout gives a size.
 */
package app.util;

import app.api.ApiClient;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class ShimmerAnimationTask implements Runnable {

    public final int mode;
    public final View view;
    public final View indicator;
    public final long delay;
    public final ArrayList animators;

    public ShimmerAnimationTask(View view, View view2, long j, ArrayList arrayList, int i) {
        this.mode = i;
        this.view = view;
        this.indicator = view2;
        this.delay = j;
        this.animators = arrayList;
    }

    @Override
    public void run() {
        switch (mode) {
            default:
                this.view.post(new ShimmerAnimationTask(this.view, this.indicator, this.delay, this.animators, 0));
                break;
            case 0:
                View view = this.view;
                int naturalWidth = view.getWidth();
                View view2 = this.indicator;
                // When the indicator has no width yet, the segment width falls back to the larger
                // of 28dp and a third of the host width.
                int segmentWidth = view2.getWidth() > 0 ? view2.getWidth() : Math.max(ApiClient.dpToPx(28, view), naturalWidth / 3);
                ArrayList arrayList = this.animators;
                long j = this.delay;
                if (naturalWidth <= 0) {
                    view.post(new ShimmerAnimationTask(view, view2, j, arrayList, 1));
                    break;
                }
                // The indicator travels from fully left of the host to fully right: with a host of
                // 300 and a segment of 100, translationX goes from -100 to 400 in 1050 ms and
                // restarts each cycle.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view2, View.TRANSLATION_X, -segmentWidth, naturalWidth + segmentWidth);
                objectAnimator.setDuration(1050);
                objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                objectAnimator.setRepeatMode(ValueAnimator.RESTART);
                objectAnimator.setStartDelay(Math.max(0L, j));
                objectAnimator.start();
                arrayList.add(objectAnimator);
                break;
        }
    }
}
