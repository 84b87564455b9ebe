/*
 * Mute toggle whose icon follows opened: car_un_mute when true and car_mute when false.
 */
package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.device.DrawableIds;

/** MuteToggleView - 静音开关 toggle icon。 */
public final class MuteToggleView extends FrameLayout {

    public boolean opened;

    public MuteToggleView(Context context) {
        super(context);
    }

    /**
     * Must be set before setOpened is called; while it is null, updateIcon's NullPointerException
     * is caught and nothing changes.
     */
    public ImageView icon;

    public void updateIcon() {
        try {
            if (opened) {
                icon.setImageResource(DrawableIds.car_un_mute);
            } else {
                icon.setImageResource(DrawableIds.car_mute);
            }
        } catch (Exception ignored) {}
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        updateIcon();
    }

}
