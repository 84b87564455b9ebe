/*
 * Click handler for a retry on a Bluetooth device entry. A click shows the spinner with an
 * endlessly repeating rotation and builds a VideoPublishCallback from the same owner, views,
 * strings and dialog. It installs that callback as the BleManager's stateListener and then
 * connects with the stored device's address and name. Nothing is kept between clicks, so each
 * click starts a new animation and replaces the listener again.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.mall.VideoPublishCallback;
import ble.BleManager;
import ble.DeviceInfo;

/**
 * AnimatedRetryClick — on tap, shows the spinner with a repeating
 * animation, registers a {@link VideoPublishCallback} as the
 * {@link BleManager}'s state listener and connects to the given
 * {@link DeviceInfo}.
 */
public final class AnimatedRetryClick implements View.OnClickListener {

    /**
     * Owning BluetoothStatusView instance.
     */
    public final BluetoothStatusView owner;
    /**
     * Passed unchanged to the callback built on each click; activity and spinner are also used
     * directly for the animation.
     */
    public final Activity activity;
    public final ImageView spinner;
    public final TextView label;
    public final String title;
    public final ImageView thumbnail;
    public final String subtitle;
    public final AlertDialog dialog;
    public final DeviceInfo request;

    public AnimatedRetryClick(BluetoothStatusView owner, Activity activity, ImageView spinner,
                       TextView label, String title, ImageView thumbnail, String subtitle, AlertDialog dialog, DeviceInfo request) {
        this.owner = owner;
        this.activity = activity;
        this.spinner = spinner;
        this.label = label;
        this.title = title;
        this.thumbnail = thumbnail;
        this.subtitle = subtitle;
        this.dialog = dialog;
        this.request = request;
    }

    @Override
    public void onClick(View view) {
        Activity activity = this.activity;
        ImageView spinner = this.spinner;
        spinner.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, com.raldevan.app.R.anim.spin_rotate);
        animation.setRepeatCount(Animation.INFINITE);
        spinner.startAnimation(animation);
        BleManager bleManager = BleManager.getInstance(activity);
        VideoPublishCallback publishCallback = new VideoPublishCallback(owner,
                activity, spinner, label, title, thumbnail, subtitle, dialog);
        // The listener is assigned before connect, so the new callback is the one installed when
        // the attempt starts; any listener set before is replaced.
        bleManager.stateListener = publishCallback;
        DeviceInfo request = this.request;
        bleManager.connect(request.address, request.name);
    }

}
