/*
 * Floating steering-wheel control. A 40dp FrameLayout holds a GyroControlView, and a separate
 * overlay FrameLayout, added to the host activity's content view, holds a 120dp wheel image.
 * Showing, raising and rebuilding go through posted FloatingWidgetTask steps. The static
 * uuidsByActivity map lets the auto-show path pass once per uuid per activity. Attaching registers
 * the WidgetHolder in RockerBarModel.extraListeners; detaching unregisters it and removes the
 * overlay from the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.account.SessionStore;
import app.camera.preview.ViewDragUtils;
import app.device.DrawableIds;
import ui.rockerbar.RockerBarModel;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class SteeringWheelView extends FrameLayout {
    /**
     * Holds the uuids already auto-shown, with weak activity keys so an entry goes away once its
     * activity is no longer strongly reachable. Callers synchronize on the map itself.
     */
    public static final WeakHashMap<Activity, Set<String>> uuidsByActivity = new WeakHashMap<>();
    public final boolean defaultEnabled;
    public final WidgetHolder holder;
    public final GyroControlView sensorView;
    /**
     * This is the auto-show key. It stays "default" unless the config gives a non-blank uuid, so
     * widgets without one in the same activity share a key.
     */
    public String uuid = "default";
    /**
     * The overlay is null when the context has no Activity, after detach, and until a rebuild.
     */
    public FrameLayout overlayLayer;
    public ImageView wheelView;
    public boolean showOnAttach = false;
    /**
     * Counts auto-show attempts made while the activity window is not ready. Retries stop once the
     * count reaches 30.
     */
    public int retryCount = 0;
    public GyroListener gyroscopeListener;

    public SteeringWheelView(Context context, JSONObject jSONObject) {
        super(context);
        this.holder = new WidgetHolder(this);
        boolean enabled = jSONObject != null && jSONObject.optBoolean("defaultEnabled", false);
        this.defaultEnabled = enabled;
        this.showOnAttach = enabled;
        if (jSONObject != null) {
            String optString = jSONObject.optString("uuid", "");
            if (optString != null && !optString.trim().isEmpty()) {
                this.uuid = optString.trim();
            }
        }
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 40dp is scaled by screen density; for example,
        // 40 × 2.75 = 110 px.
        int applyDimension = (int) TypedValue.applyDimension(1, 40.0f, getContext().getResources().getDisplayMetrics());
        setLayoutParams(new FrameLayout.LayoutParams(applyDimension, applyDimension));
        GyroControlView gyroControlView = new GyroControlView(getContext(), jSONObject);
        this.sensorView = gyroControlView;
        // -1, -1 and 17 mean MATCH_PARENT and Gravity.CENTER, so the sensor view fills this 40dp
        // box.
        gyroControlView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
        addView(this.sensorView);
        // The overlay joins the activity's content view during construction, before this view is
        // attached anywhere, and starts hidden.
        this.overlayLayer = createOverlayLayer();
        this.wheelView = createWheelView();
        FrameLayout frameLayout = this.overlayLayer;
        if (frameLayout != null) {
            frameLayout.addView(this.wheelView);
        }
        this.sensorView.setOnGyroscopeChangeListener(new SessionStore(9, this));
    }

    public static void tryShowOverActivity(SteeringWheelView widget) {
        if (!widget.defaultEnabled || widget.sensorView == null) {
            return;
        }
        Activity activity = null;
        Context context = widget.getContext();
        while (true) {
            if (context == null) {
                break;
            }
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            } else if (!(context instanceof ContextWrapper)) {
                break;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        if (activity == null) {
            return;
        }
        // Retry later while the activity window is not ready yet
        if (activity.isFinishing() || activity.isDestroyed() || activity.getWindow() == null
                || activity.getWindow().getDecorView().getWindowToken() == null) {
            // Each call made while the window is not ready bumps retryCount and reposts itself
            // while the old count is below 30. A window that never gets a token therefore gets 30
            // retries after the first try, and then the attempt is dropped.
            int attempt = widget.retryCount;
            widget.retryCount = attempt + 1;
            if (attempt < 30) {
                widget.post(new FloatingWidgetTask(widget, 1));
            }
            return;
        }
        String str = widget.uuid;
        // The check and the insert happen under one lock, so two widgets with the same uuid in one
        // activity cannot both pass. The uuid is recorded before the show runs and is never
        // removed here.
        synchronized (uuidsByActivity) {
            Set<String> set = uuidsByActivity.get(activity);
            if (set == null) {
                set = new HashSet<>();
                uuidsByActivity.put(activity, set);
            }
            if (set.contains(str)) {
                return;
            }
            set.add(str);
        }
        // Task 3 clicks the sensor icon only if the sensor view is not active yet.
        widget.post(new FloatingWidgetTask(widget, 3));
    }

    public final void bringOverlayToFront() {
        FrameLayout frameLayout = this.overlayLayer;
        // 0 is View.VISIBLE, so a hidden or missing overlay is left where it is.
        if (frameLayout == null || frameLayout.getVisibility() != 0) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) this.overlayLayer.getParent();
        if (viewGroup != null) {
            viewGroup.bringChildToFront(this.overlayLayer);
        }
        this.overlayLayer.requestLayout();
        this.overlayLayer.invalidate();
    }

    public final FrameLayout createOverlayLayer() {
        Activity activity;
        Context context = getContext();
        while (true) {
            if (context == null) {
                activity = null;
                break;
            } else if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                activity = null;
                break;
            }
        }
        if (activity == null) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (viewGroup == null) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Inside a FrameLayout content view, the overlay wraps its content and is centered (17 is
        // Gravity.CENTER). Any other parent gets a plain MATCH_PARENT layout.
        frameLayout.setLayoutParams(viewGroup instanceof FrameLayout
                ? new FrameLayout.LayoutParams(-2, -2, 17)
                : new ViewGroup.LayoutParams(-1, -1));
        // The overlay is not clickable, not focusable, hidden from accessibility (2) and GONE (8),
        // so it stays inert until setWheelVisible shows it.
        frameLayout.setClickable(false);
        frameLayout.setFocusable(false);
        frameLayout.setImportantForAccessibility(2);
        frameLayout.setVisibility(8);
        viewGroup.addView(frameLayout);
        return frameLayout;
    }

    public final ImageView createWheelView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(DrawableIds.steering_wheel);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setImportantForAccessibility(2);
        // The wheel is 120dp, centered and at 90% opacity, and it is not added to any parent here.
        int applyDimension = (int) TypedValue.applyDimension(1, 120.0f, getContext().getResources().getDisplayMetrics());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(applyDimension, applyDimension, 17));
        imageView.setAlpha(0.9f);
        return imageView;
    }

    public final void setWheelVisible(boolean show) {
        if (show) {
            FrameLayout frameLayout = this.overlayLayer;
            // Showing first rebuilds the overlay and wheel when either is gone or the overlay was
            // detached.
            if (frameLayout == null || frameLayout.getParent() == null || this.wheelView == null) {
                ImageView imageView = this.wheelView;
                if (imageView != null) {
                    try {
                        imageView.animate().cancel();
                    } catch (Exception ignored) {
                    }
                }
                this.overlayLayer = createOverlayLayer();
                this.wheelView = createWheelView();
                FrameLayout frameLayout2 = this.overlayLayer;
                if (frameLayout2 != null) {
                    frameLayout2.addView(this.wheelView);
                }
            }
        }
        FrameLayout frameLayout3 = this.overlayLayer;
        if (frameLayout3 != null) {
            frameLayout3.setVisibility(show ? 0 : 8);
            if (show) {
                bringOverlayToFront();
                // The overlay is raised now, again on the next message-loop pass, and again after
                // 40 ms, so views added to the content view just after this call do not stay above
                // it.
                post(new FloatingWidgetTask(this, 2));
                postDelayed(new FloatingWidgetTask(this, 2), 40L);
            }
            // Hiding cancels any running animation and turns the wheel back to 0 degrees over 120
            // ms.
            if (!show && this.wheelView != null) {
                this.wheelView.animate().cancel();
                this.wheelView.animate().rotation(0.0f).setDuration(120L).start();
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        WidgetHolder listener = this.holder;
        if (listener != null) {
            // addIfAbsent keeps a single entry for the holder across repeated attaches.
            RockerBarModel.extraListeners.addIfAbsent(listener);
        }
        // Task 0 rebuilds an overlay torn down by an earlier detach, but only while the sensor
        // view is active.
        post(new FloatingWidgetTask(this, 0));
        if (this.showOnAttach) {
            this.showOnAttach = false;
            post(new FloatingWidgetTask(this, 1));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        WidgetHolder listener = this.holder;
        if (listener != null) {
            RockerBarModel.extraListeners.remove(listener);
        }
        ImageView imageView = this.wheelView;
        if (imageView != null) {
            imageView.animate().cancel();
            this.wheelView.clearAnimation();
        }
        FrameLayout frameLayout = this.overlayLayer;
        // The fields are cleared before the overlay leaves its parent, so tasks still queued see
        // null and rebuild instead of reusing the removed layout.
        this.overlayLayer = null;
        this.wheelView = null;
        if (frameLayout != null) {
            ViewDragUtils.removeFromParent(frameLayout);
        }
        super.onDetachedFromWindow();
    }

    public void setOnGyroscopeChangeListener(GyroListener gyroscopeListener) {
        this.gyroscopeListener = gyroscopeListener;
    }
}
