/*
 * Hosts a BatteryIconView at 36 x 9 dp and keeps every attached instance in step with one
 * process-wide level. setBatteryLevel clamps the level, stores it in a static field and posts a
 * TaskRunnable3 of kind 0 to each registered view. Views register on attach and leave the list on
 * detach. They read the stored level when created and again on attach, which catches up on any
 * changes made while they were detached.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BatteryView extends FrameLayout {
    /**
     * A copy-on-write list, so the loop in setBatteryLevel iterates a snapshot while views attach
     * or detach.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public static volatile int batteryLevel = 10;
    public final BatteryIconView icon;
    public final OwnerHolder listener;

    public BatteryView(Context context) {
        super(context);
        this.icon = new BatteryIconView(context);
        this.listener = new OwnerHolder(this);
        // Unit 1 is dip, so the size follows screen density.
        int width = Math.round(TypedValue.applyDimension(1, 36.0F, this.getResources().getDisplayMetrics()));
        int height = Math.round(TypedValue.applyDimension(1, 9.0F, this.getResources().getDisplayMetrics()));
        this.setLayoutParams(new LayoutParams(width, height));
        this.addView(this.icon, new LayoutParams(-1, -1));
        this.icon.level = Math.max(0, Math.min(10, batteryLevel));
        this.icon.invalidate();
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryLevel(int level) {
        // Values outside the range are clamped: 15 becomes 10 and -3 becomes 0.
        int clamped = Math.max(0, Math.min(10, level));
        batteryLevel = clamped;

        // Push the new level to every attached view on its own thread.
        for (OwnerHolder holder : (CopyOnWriteArrayList<OwnerHolder>) listeners) {
            try {
                View view = holder.owner;
                // Posting runs the update on the view's UI thread. A failure for one holder is
                // swallowed, so the remaining holders still receive the update.
                view.post(new TaskRunnable3(clamped, 0, view));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.listener != null) {
            // addIfAbsent stops repeated attaches from registering the same holder twice.
            listeners.addIfAbsent(this.listener);
        }

        this.icon.level = Math.max(0, Math.min(10, batteryLevel));
        this.icon.invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.listener != null) {
            listeners.remove(this.listener);
            return;
        }
    }
}
