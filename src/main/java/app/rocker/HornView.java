/*
 * Horn button that plays a horn sound on press and enlarges its icon slightly while held. It draws
 * a centred horn icon, with a rounded overlay stacked on top of it. The overlay is visible only in
 * one PlayerState mode, and while it shows, the button consumes touches without reacting. The
 * PlayerState subscription goes through modeListener: it is added in the constructor and on every
 * attach, and removed on detach.
 */
package app.rocker;

import app.device.DrawableIds;
import app.ui.GyroscopeMode;
import app.ui.PlayerState;
import app.util.CarSoundPlayer;

import ble.BleManager;

import ui.rockerbar.RockerBarModel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.InlineHelpers;

import java.util.ArrayList;

import org.json.JSONObject;

public final class HornView extends FrameLayout {
    public static final int DEFAULT_STATE = 0;
    public final View hornBackground;
    public final ImageView hornIcon;

    public HornView(Context context, JSONObject jSONObject) {
        super(context);
        // Must be created before the PlayerState registration at the end of the constructor.
        this.modeListener = new RockerSlot(this, 2);
        if (jSONObject != null) {
            this.disabled = jSONObject.optBoolean("disabled", false);
            jSONObject.optString("name", null);
        }
        setClipChildren(false);
        setClipToPadding(false);
        // Unit 1 is dp, so density holds pixels per dp; at 3.0 the icon is 222×174 px and the
        // corner radius is 210 px.
        float density = TypedValue.applyDimension(1, 1.0f, getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(getContext());
        this.hornIcon = imageView;
        imageView.setImageResource(DrawableIds.car_horn);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Gravity 17 centres the icon within the button.
        addView(imageView, new FrameLayout.LayoutParams((int) (74.0f * density), (int) (58.0f * density), 17));
        View view = new View(getContext());
        this.hornBackground = view;
        GradientDrawable drawable = InlineHelpers.filledDrawable(855638016);
        int cornerRadius = (int) (density * 70.0f);
        drawable.setCornerRadius(cornerRadius);
        view.setBackground(drawable);
        // The overlay starts GONE (8) and fills the whole view; updateVisibility decides whether
        // it is shown.
        view.setVisibility(8);
        view.setClickable(true);
        addView(view, new FrameLayout.LayoutParams(-1, -1, 8388661));
        if (view.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) view.getBackground()).setCornerRadius(cornerRadius);
        }
        // Sets the overlay from the current PlayerState before any mode callback has arrived.
        updateVisibility();
        PlayerState.getInstance().addAction(this.modeListener);
    }

    public final void updateVisibility() {
        boolean endOfStream = PlayerState.getInstance().endOfStream;
        GyroscopeMode stream = (GyroscopeMode) PlayerState.getInstance().stream;
        // The overlay becomes VISIBLE (0) only when both conditions hold; any other combination
        // hides it.
        if (endOfStream && stream == GyroscopeMode.MODE2) {
            this.hornBackground.setVisibility(0);
        } else {
            this.hornBackground.setVisibility(8);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerState.getInstance().addAction(this.modeListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // ArrayList.remove(Object) removes only the first equal entry from the shared action list.
        ArrayList arrayList = (ArrayList) PlayerState.getInstance().actions;
        arrayList.remove(this.modeListener);
        arrayList.size();
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so parent views can handle it.
        if (this.disabled) {
            return false;
        }
        View view = this.hornBackground;
        // While the overlay is visible, the switch is skipped and every event is consumed with no
        // sound and no scale change.
        if (view == null || view.getVisibility() != 0) {
            switch (motionEvent.getActionMasked()) {
                case 0:
                    try {
                        // The horn plays only when speedConfig's "controlBackgroundSound" has
                        // "enable" true, BLE reports connected, and a CarSoundPlayer exists and is
                        // not suspended.
                        JSONObject jSONObject = RockerBarModel.speedConfig;
                        if (jSONObject != null) {
                            JSONObject soundConfig = jSONObject.optJSONObject("controlBackgroundSound");
                            if (soundConfig != null && soundConfig.optBoolean("enable", false)) {
                                BleManager bleManager = BleManager.getInstance(getContext());
                                CarSoundPlayer carSoundPlayerFromContext = CarSoundPlayer.fromContext(getContext());
                                if (bleManager != null && bleManager.isConnected() && carSoundPlayerFromContext != null) {
                                    boolean suspended;
                                    // The suspended flag is read while holding the player's
                                    // monitor.
                                    synchronized (carSoundPlayerFromContext) {
                                        suspended = carSoundPlayerFromContext.suspended;
                                    }
                                    if (!suspended) {
                                        CarSoundPlayer hornPlayer = CarSoundPlayer.fromContext(getContext());
                                        if (hornPlayer != null) {
                                            hornPlayer.playHorn(getContext());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception unused) {
                    }
                    // Any exception in the sound path is swallowed, so the press feedback below
                    // still runs.
                    View pressedIcon = this.hornIcon;
                    if (pressedIcon != null) {
                        // The icon grows by 5% on ACTION_DOWN (0) and returns to 1.0 on ACTION_UP
                        // (1) or ACTION_CANCEL (3).
                        pressedIcon.setScaleX(1.05f);
                        this.hornIcon.setScaleY(1.05f);
                    }
                    break;
                case 1:
                case 3:
                    View releasedIcon = this.hornIcon;
                    if (releasedIcon != null) {
                        releasedIcon.setScaleX(1.0f);
                        this.hornIcon.setScaleY(1.0f);
                    }
                    break;
                default:
                    return super.onTouchEvent(motionEvent);
            }
        }
        // Consuming DOWN keeps the later events of the same gesture coming to this view.
        return true;
    }

    public final RockerSlot modeListener;
    public boolean disabled;
}
