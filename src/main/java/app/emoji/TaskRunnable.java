package app.emoji;

import transformer.ReleaseDelegate;

import android.graphics.Color;

import com.raldevan.app.ads.NativeAdActivity;

import pager.PageSelector;
import playback.PlaybackTarget;
import scrolling.ScrollableList;
import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One Runnable shared by several tasks and chosen by kind. Value is the int handed to each target
 * and, for kind 4, the seconds left.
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

    /**
     * The list is copied, so clearing the caller's list after posting does not empty this batch.
     */
    public TaskRunnable(List list, int i, Throwable error) {
        this.kind = 0;
        ApiClient.requireNonNull(list, "initCallbacks cannot be null");
        this.payload = new ArrayList(list);
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = (ArrayList) this.payload;
                int size = arrayList.size();
                int state = this.value;
                int index = 0;
                // state 1 means the metadata loaded, anything else is a failure
                if (state != 1) {
                    while (index < size) {
                        ((InitCallback) arrayList.get(index)).onFailed();
                        index++;
                    }
                    return;
                } else {
                    while (index < size) {
                        ((InitCallback) arrayList.get(index)).onInitialized();
                        index++;
                    }
                    return;
                }
            case 1:
                ((com.google.android.material.datepicker.k_2) this.payload).h.l0(this.value);
                return;
            case 2:
                ((ScrollableList) this.payload).scrollToPosition(this.value);
                return;
            case 3:
                ((PageSelector) this.payload).select(this.value);
                return;
            case 4:
                NativeAdActivity nativeAdActivity = (NativeAdActivity) this.payload;
                if (!nativeAdActivity.proceeded && !nativeAdActivity.isFinishing()) {
                    if (nativeAdActivity.placeholderStartMillis > 0) {
                        // Recomputed from wall-clock time so late handler delivery does not
                        // stretch the 9-second countdown. Started 3.4 s ago gives 9 - 3 = 6.
                        this.value = 9 - ((int) ((System.currentTimeMillis() - nativeAdActivity.placeholderStartMillis) / 1000));
                    }
                    int remaining = this.value;
                    // At zero or below, the skip button is enabled and the countdown stops
                    // reposting.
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
                    // Reposts itself each second until the count reaches zero or the activity has
                    // proceeded or is finishing.
                    nativeAdActivity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            default:
                PlaybackTarget target = (PlaybackTarget) ((ReleaseDelegate) this.payload).target;
                // The delegate's target may be null, and the value is then dropped.
                if (target != null) {
                    target.deliver(this.value);
                    return;
                }
                return;
        }
    }

    public TaskRunnable(int i, ScrollableList scrollableList) {
        this.kind = 2;
        this.value = i;
        this.payload = scrollableList;
    }

    public TaskRunnable(NativeAdActivity nativeAdActivity) {
        this.kind = 4;
        this.payload = nativeAdActivity;
        // Starts at 9, the same base used when recomputing from placeholderStartMillis.
        this.value = 9;
    }
}
