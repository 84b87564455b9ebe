/*
 * Energy gauge view: a title image sits above a track in which two clipped fill images, one at
 * each end, are slid by translation to show a level from 0 to 100, with an EnergyFillView frame
 * drawn over them. The constructor builds the view tree at fixed dp sizes, reads the tracked
 * operation names from RockerBarModel.speedConfig, registers a StateListener and starts the ticker
 * on a main-thread handler. setLevel moves the fills, fades the frame, updates the static
 * currentEnergy and posts a RechargeTask to each registered WebViewHolder. relayout rescales the
 * tree once the width is known and then reapplies the level.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.Action;
import app.device.DrawableIds;
import ble.BleLogger;
import ui.rockerbar.RockerBarModel;

public final class EnergyBarView extends FrameLayout {
    /**
     * Shared by all instances. setLevel casts each element to WebViewHolder, and because iteration
     * works on a copy-on-write snapshot, a holder added or removed while setLevel loops is not
     * seen by that loop.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Holds each live bar: the constructor adds it, attach re-adds it without duplicates and
     * detach removes it.
     */
    public static final CopyOnWriteArrayList instances = new CopyOnWriteArrayList();
    /**
     * Last clamped level from any instance; it is volatile so getCurrentEnergyValue sees the
     * newest write from any thread.
     */
    public static volatile double currentEnergy = 0.0d;
    public final Handler handler;
    /**
     * Maps each configured operation name to a System.currentTimeMillis value or 0. The
     * constructor seeds 0, and resetEnergy keeps names at 0 while restarting the others at the
     * reset time.
     */
    public final HashMap lastSeen;
    public final HashSet opNames;
    public double accumulated;
    public double level;
    /**
     * Scaled bar width in pixels, set by relayout; it stays 0 until the first layout, and while it
     * is 0 setLevel falls back to 131dp.
     */
    public int barWidth;
    public final TaskRunnable ticker;
    public final StateListener listener;
    public final FrameLayout track;
    public final FrameLayout leftClip;
    public final FrameLayout rightClip;
    public final ImageView leftFill;
    public final ImageView rightFill;
    public final ImageView title;
    public final EnergyFillView wave;

    public EnergyBarView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        lastSeen = new HashMap();
        opNames = new HashSet();
        accumulated = 0.0d;
        level = 0.0d;
        barWidth = 0;
        ticker = new TaskRunnable(0, this);
        listener = new StateListener(this, 0);
        setClipChildren(false);
        setClipToPadding(false);
        int height = (int) dpToPx(52.0f);
        setLayoutParams(new FrameLayout.LayoutParams(-1, height));
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(1);
        content.setGravity(1);
        addView(content, new FrameLayout.LayoutParams(-1, -1));
        ImageView imageView = new ImageView(getContext());
        title = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        title.setImageResource(DrawableIds.c_c_h);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams((int) dpToPx(143.0f), (int) dpToPx(16.0f));
        titleLp.bottomMargin = (int) dpToPx(10.0f);
        content.addView(title, titleLp);
        FrameLayout frameLayout = new FrameLayout(getContext());
        track = frameLayout;
        content.addView(frameLayout, new LinearLayout.LayoutParams(-1, (int) dpToPx(24.0f)));
        FrameLayout balance = new FrameLayout(getContext());
        track.addView(balance, new FrameLayout.LayoutParams(-1, -1));
        int barW = (int) dpToPx(131.0f);
        int barH = (int) dpToPx(18.0f);
        FrameLayout frameLayout2 = new FrameLayout(getContext());
        leftClip = frameLayout2;
        frameLayout2.setClipChildren(true);
        leftClip.setClipToPadding(true);
        // The left clip hugs the start edge and the right clip the end edge, both vertically
        // centred; clipping is on, so a translated fill is cut off at its clip's bounds.
        balance.addView(leftClip, new FrameLayout.LayoutParams(barW, barH, 8388627));
        FrameLayout frameLayout3 = new FrameLayout(getContext());
        rightClip = frameLayout3;
        frameLayout3.setClipChildren(true);
        rightClip.setClipToPadding(true);
        balance.addView(rightClip, new FrameLayout.LayoutParams(barW, barH, 8388629));
        ImageView imageView2 = new ImageView(getContext());
        leftFill = imageView2;
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftFill.setImageResource(DrawableIds.energy_left);
        ImageView imageView3 = new ImageView(getContext());
        rightFill = imageView3;
        imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightFill.setImageResource(DrawableIds.energy_right);
        // Each fill sits at the start of its own clip and is exactly the clip's size, so a
        // translation of zero shows the whole fill.
        leftClip.addView(leftFill, new FrameLayout.LayoutParams(barW, barH, 8388627));
        rightClip.addView(rightFill, new FrameLayout.LayoutParams(barW, barH, 8388627));
        EnergyFillView energyFillView = new EnergyFillView(getContext());
        wave = energyFillView;
        // Added last to the track so the frame outline draws above both fills.
        track.addView(energyFillView, new FrameLayout.LayoutParams(-1, -1));
        // Missing or malformed configuration is ignored and leaves opNames empty; names are
        // trimmed, blanks are skipped and duplicates collapse in the set.
        try {
            JSONObject root = RockerBarModel.speedConfig;
            if (root != null) {
                JSONObject energy = root.optJSONObject("energy");
                if (energy != null) {
                    JSONArray arr = energy.optJSONArray("opNames");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            String opName = arr.optString(i, "").trim();
                            if (!opName.isEmpty()) {
                                opNames.add(opName);
                                lastSeen.put(opName, Long.valueOf(0L));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Applies level 0 without animation so both fills start hidden; the 131dp fallback width
        // is used because barWidth is still 0.
        setLevel(0.0d, false);
        StateListener stateListener = listener;
        if (stateListener == null) {
            RockerBarModel model = RockerBarModel.verticalModel;
        } else {
            // addIfAbsent keeps the listener registered only once, even though onAttachedToWindow
            // registers it again.
            RockerBarModel.stateListeners.addIfAbsent(stateListener);
        }
        // First tick after 300ms; onAttachedToWindow removes and reposts it so only one tick stays
        // pending.
        handler.postDelayed(ticker, 300L);
        instances.add(this);
        post(new Action(10, this));
    }

    public static double getCurrentEnergyValue() {
        return currentEnergy;
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    /** Rescales the title and bars from the 270-unit design width. */
    public final void relayout() {
        if (track == null || leftClip == null || rightClip == null || title == null) {
            return;
        }
        int viewWidth = getWidth();
        if (viewWidth <= 0) {
            return;
        }
        // Design width is 270 units. For example, a 540px-wide view gives scale 2, and each design
        // size is passed with that scale to BleLogger.scaled.
        float scale = viewWidth / 270.0f;
        int barW = BleLogger.scaled(scale, 131.0f, 1);
        int barH = BleLogger.scaled(scale, 18.0f, 1);
        int titleW = BleLogger.scaled(scale, 143.0f, 1);
        int titleH = BleLogger.scaled(scale, 16.0f, 1);
        int titleBottom = BleLogger.scaled(scale, 10.0f, 0);
        // Stored before the children are resized so that the setLevel call at the end uses the new
        // width.
        barWidth = barW;
        ViewGroup.LayoutParams titleLp = title.getLayoutParams();
        // Title and fill sizes are only adjusted when their params have the expected type;
        // otherwise that child keeps its size.
        if (titleLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleLp;
            lp.width = titleW;
            lp.height = titleH;
            lp.bottomMargin = titleBottom;
            title.setLayoutParams(lp);
        }
        ViewGroup.LayoutParams trackLp = track.getLayoutParams();
        if (trackLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) trackLp;
            lp2.width = -1;
            lp2.height = BleLogger.scaled(scale, 24.0f, 1);
            track.setLayoutParams(lp2);
        }
        FrameLayout.LayoutParams leftLp = (FrameLayout.LayoutParams) leftClip.getLayoutParams();
        leftLp.width = barW;
        leftLp.height = barH;
        leftClip.setLayoutParams(leftLp);

        FrameLayout.LayoutParams rightLp = (FrameLayout.LayoutParams) rightClip.getLayoutParams();
        rightLp.width = barW;
        rightLp.height = barH;
        rightClip.setLayoutParams(rightLp);

        ViewGroup.LayoutParams leftFillLp = leftFill.getLayoutParams();
        if (leftFillLp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) leftFillLp;
            lp3.width = barW;
            lp3.height = barH;
            leftFill.setLayoutParams(lp3);
        }
        ViewGroup.LayoutParams rightFillLp = rightFill.getLayoutParams();
        if (rightFillLp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) rightFillLp;
            lp4.width = barW;
            lp4.height = barH;
            rightFill.setLayoutParams(lp4);
        }
        // Reapplies the current level so the translations match the new bar width rather than the
        // old one.
        setLevel(level, false);
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (w == ow && h == oh) {
            return;
        }
        relayout();
    }

    public final void resetEnergy() {
        long now = System.currentTimeMillis();
        Iterator it = opNames.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Names with a nonzero timestamp restart at now, names still at 0 stay at 0, and a
            // name missing from the map is written as 0.
            long last = lastSeen.containsKey(name) ? ((Long) lastSeen.get(name)).longValue() : 0L;
            lastSeen.put(name, Long.valueOf(last > 0 ? now : 0L));
        }
        accumulated = 0.0d;
        // Animates the drop to 0, which also publishes 0 to currentEnergy and to every listener.
        setLevel(0.0d, true);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        StateListener l = listener;
        if (l != null) {
            RockerBarModel.stateListeners.addIfAbsent(l);
        }
        // Removing first prevents a second pending ticker when attach follows the constructor's
        // own post.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 300L);
        instances.addIfAbsent(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StateListener l = listener;
        if (l == null) {
            RockerBarModel model = RockerBarModel.verticalModel;
        } else {
            RockerBarModel.stateListeners.remove(l);
        }
        handler.removeCallbacks(ticker);
        instances.remove(this);
        // Cancels any running 350ms slides so no animation continues on a detached view.
        if (leftFill != null) {
            leftFill.animate().cancel();
        }
        if (rightFill != null) {
            rightFill.animate().cancel();
        }
    }

    /** Clamps the level to 0..100, slides both fills inward and notifies listeners. */
    public final void setLevel(double value, boolean animate) {
        // Worked example with a 131px bar: level 50 gives leftX = 0.5 × 131 − 131 = −65.5, so
        // leftFill moves +65.5 and rightFill −65.5, each covering the half of its clip nearest the
        // track centre. Level 0 moves both a full width out of their clips, and level 100 leaves
        // both at 0.
        double clamped = Math.max(0.0d, Math.min(100.0d, value));
        level = clamped;

        float trackW = barWidth > 0 ? barWidth : dpToPx(131.0f);
        float maxShift = -trackW;

        float leftX = (float) (clamped / 100.0f) * trackW + maxShift;
        float rightX = leftX;

        if (leftFill != null) {
            float target = -rightX;
            if (animate) {
                leftFill.animate().translationX(target).setDuration(350L).start();
            } else {
                leftFill.setTranslationX(target);
            }
        }
        if (rightFill != null) {
            if (animate) {
                rightFill.animate().translationX(rightX).setDuration(350L).start();
            } else {
                rightFill.setTranslationX(rightX);
            }
        }
        if (wave != null) {
            // The frame is fully opaque only at 100; every lower level draws it at 0.3.
            float alpha = clamped >= 100.0d ? 1.0f : 0.3f;
            wave.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
            wave.invalidate();
        }
        currentEnergy = clamped;
        // A failure for one holder, such as an element that is not a WebViewHolder, is swallowed
        // so the remaining holders are still notified.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            try {
                WebViewHolder holder = (WebViewHolder) it.next();
                // The update is posted to each holder's own view, so it runs on that view's thread
                // rather than inside setLevel.
                holder.view.post(new RechargeTask(holder.view, clamped, 0));
            } catch (Exception e) {
            }
        }
    }
}
