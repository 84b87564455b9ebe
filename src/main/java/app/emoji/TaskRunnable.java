/*
 * Runs small UI tasks for a RecyclerView or a NativeAdActivity. Kind 2 scrolls a list to a
 * position. Kind 4 drives the ad's skip countdown by reposting itself every second. Any other kind
 * does nothing.
 */
package app.emoji;

import android.graphics.Color;

import com.raldevan.app.ads.NativeAdActivity;

import androidx.recyclerview.widget.RecyclerView;


/**
 * One Runnable shared by several tasks and chosen by kind. Value is the int handed to each target
 * and, for kind 4, the seconds left.
 * The library code that the minified build merged here (emoji2, material, ViewPager2, media3) runs from the library itself.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public int value;

    public TaskRunnable(int value, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ((RecyclerView) this.payload).scrollToPosition(this.value);
                return;
            case 4:
                NativeAdActivity nativeAdActivity = (NativeAdActivity) this.payload;
                // Once the user has proceeded or the activity is finishing, the task returns
                // without reposting, which ends the countdown.
                if (!nativeAdActivity.proceeded && !nativeAdActivity.isFinishing()) {
                    if (nativeAdActivity.placeholderStartMillis > 0) {
                        // When a start time is set, the remaining seconds are 9 minus the whole
                        // seconds elapsed; a start 3500 ms ago gives 9 - 3 = 6. Without a start
                        // time, the stored value is shown as it is.
                        this.value = 9 - ((int) ((System.currentTimeMillis() - nativeAdActivity.placeholderStartMillis) / 1000));
                    }
                    int remaining = this.value;
                    // At zero or below, the skip button becomes enabled and the task is not
                    // reposted.
                    if (remaining <= 0) {
                        nativeAdActivity.countdownText.setText("可以跳过广告进入");
                        nativeAdActivity.skipButton.setText("跳过广告");
                        nativeAdActivity.skipButton.setEnabled(true);
                        nativeAdActivity.skipButton.setBackgroundColor(Color.parseColor("#FF5722"));
                        return;
                    }
                    nativeAdActivity.countdownText.setText("还剩 " + remaining + " 秒");
                    nativeAdActivity.skipButton.setText("跳过 " + remaining + "s");
                    nativeAdActivity.skipButton.setEnabled(false);
                    // Reposts this same instance, so value carries over from one tick to the next.
                    nativeAdActivity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
        }
    }

    public TaskRunnable(int i, RecyclerView scrollableList) {
        this.kind = 2;
        this.value = i;
        this.payload = scrollableList;
    }

    public TaskRunnable(NativeAdActivity nativeAdActivity) {
        this.kind = 4;
        this.payload = nativeAdActivity;
        this.value = 9;
    }
}
