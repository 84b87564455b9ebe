/*
 * Wraps a click listener and drops clicks on the same view that arrive within 800 ms of the last
 * accepted one. It keeps the timestamps in the map shared through
 * ClickDebounceInstaller.clickTimestamps.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

import java.util.WeakHashMap;

public final class DebouncedClickListener implements View.OnClickListener {
    public final View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener onClickListener) {
        this.delegate = onClickListener;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        long jUptimeMillis = SystemClock.uptimeMillis();
        if (view != null) {
            WeakHashMap weakHashMap = ClickDebounceInstaller.clickTimestamps;
            Long l = (Long) weakHashMap.get(view);
            // Only accepted clicks update the timestamp, so steady tapping passes one click per
            // 800 ms window. A null view skips debouncing and goes straight to the delegate.
            if (l != null && jUptimeMillis - l.longValue() < 800) {
                return;
            } else {
                weakHashMap.put(view, Long.valueOf(jUptimeMillis));
            }
        }
        this.delegate.onClick(view);
    }
}
