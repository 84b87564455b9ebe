/*
 * Acts either as a Bluetooth ConnectionListener or as a value holder for video publishing,
 * depending on the constructor. The first constructor supplies the spinner, label, badge, dialog
 * and BluetoothStatusView that onReady and onStatus drive. The other two store Strings, or a
 * ProfileVideoPublishActivity host, which getItems and getValue read.
 */
package app.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BluetoothStatusView;
import app.ui.PromptTask;

import ble.ConnectionListener;

import com.raldevan.app.R;
import com.raldevan.app.ui.ProfileVideoPublishActivity;

import java.util.ArrayList;

public final class VideoPublishCallback implements ConnectionListener {
    public final Object host;
    public final Object activity;
    public final Object imageView;
    public final Object label;
    public final String title;
    public final Object badge;
    public final String deviceName;
    public final Object dialog;

    public VideoPublishCallback(BluetoothStatusView host, Activity activity, ImageView imageView, TextView label, String title, ImageView badge, String deviceName, AlertDialog dialog) {
        this.host = host;
        this.activity = activity;
        this.imageView = imageView;
        this.label = label;
        this.title = title;
        this.badge = badge;
        this.deviceName = deviceName;
        this.dialog = dialog;
    }

    /**
     * All fields are Strings here, so only getValue applies; label is what it returns.
     */
    public VideoPublishCallback(String title, String deviceName, String activity, String imageView, String label, String badge, String dialog, String host) {
        this.title = title;
        this.deviceName = deviceName;
        this.activity = activity;
        this.imageView = imageView;
        this.label = label;
        this.badge = badge;
        this.dialog = dialog;
        this.host = host;
    }

    public VideoPublishCallback(ProfileVideoPublishActivity host, String title, String deviceName, Long badge, String activity, Integer dialog, String imageView, String label) {
        this.host = host;
        this.title = title;
        this.deviceName = deviceName;
        this.badge = badge;
        this.activity = activity;
        this.dialog = dialog;
        this.imageView = imageView;
        this.label = label;
    }

    /**
     * Returns a new list copied from the host's mentions only when a cover exists and no save is
     * pending; otherwise it returns null.
     */
    public final ArrayList getItems() {
        ProfileVideoPublishActivity publishActivity = (ProfileVideoPublishActivity) host;
        return !publishActivity.hasCover || publishActivity.pendingSave ? null : new ArrayList(publishActivity.mentions);
    }

    public final String getValue() {
        String text = (String) label;
        // A null label yields the empty string rather than null.
        return text != null ? text : "";
    }

    @Override
    public final void onReady() {
        ImageView spinner = (ImageView) imageView;
        spinner.clearAnimation();
        spinner.setVisibility(View.GONE);
        ((BluetoothStatusView) host).post(new PromptTask((BluetoothStatusView) host, 2));
    }

    @Override
    public final void onStatus(int status) {
        switch (status) {
            case 2: {
                ((ImageView) imageView).setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation((Activity) activity, R.anim.rotate_animation);
                // -1 is Animation.INFINITE, so the spinner keeps rotating until a later status
                // clears it.
                rotation.setRepeatCount(-1);
                ((ImageView) imageView).startAnimation(rotation);
                break;
            }
            case 3:
            case 5: {
                ImageView spinner = (ImageView) imageView;
                spinner.clearAnimation();
                spinner.setVisibility(View.GONE);
                TextView labelView = (TextView) label;
                // The title is applied through a posted MultiTaskRunnable (kind 15), and the badge
                // update is posted only when a badge exists.
                labelView.post(new MultiTaskRunnable(labelView, 15, title));
                ImageView badgeView = (ImageView) badge;
                if (badgeView != null) {
                    badgeView.post(new UiUpdateTask(badgeView, 1));
                }
                ((BluetoothStatusView) host).showConnected();
                try {
                    // The device name is written back into the activity's intent, so later
                    // getIntent() calls return it; any failure is ignored.
                    Intent intent = ((Activity) activity).getIntent();
                    intent.putExtra("device_name", deviceName);
                    ((Activity) activity).setIntent(intent);
                } catch (Exception e) {
                }
                AlertDialog alertDialog = (AlertDialog) dialog;
                // Dismisses the dialog only while it is still showing.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                ((BluetoothStatusView) host).post(new PromptTask((BluetoothStatusView) host, 2));
                break;
            }
            case 1:
            case 6: {
                ImageView spinner = (ImageView) imageView;
                spinner.clearAnimation();
                spinner.setVisibility(View.GONE);
                // Statuses 1 and 6 both stop the spinner, but only status 1 posts the prompt; all
                // other status values are ignored.
                if (status == 1) {
                    ((BluetoothStatusView) host).post(new PromptTask((BluetoothStatusView) host, 2));
                }
                break;
            }
        }
    }

}
