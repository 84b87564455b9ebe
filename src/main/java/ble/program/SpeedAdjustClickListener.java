/*
 * On click, sets the shared speed to a fixed preset. It clamps presetValue, stores it in
 * values[0], and has ProgramUiHelper refresh the value, selector, duration, and summary views.
 */
package ble.program;

import android.view.View;
import android.widget.TextView;

import com.raldevan.app.ui.BluetoothProgrammableActivity;

public final class SpeedAdjustClickListener implements View.OnClickListener {
    /**
     * Only slot 0 is read or written here; other listeners given the same array see the change.
     */
    public final float[] values;
    public final float presetValue;
    public final BluetoothProgrammableActivity activity;
    public final TextView valueView;
    public final TextView[] valueViews;
    public final TextView durationView;
    public final TextView summaryView;

    public SpeedAdjustClickListener(float[] values, float presetValue, BluetoothProgrammableActivity activity, TextView valueView,
            TextView[] valueViews, TextView durationView, TextView summaryView) {
        this.values = values;
        this.presetValue = presetValue;
        this.activity = activity;
        this.valueView = valueView;
        this.valueViews = valueViews;
        this.durationView = durationView;
        this.summaryView = summaryView;
    }

    @Override
    public final void onClick(View v) {
        float clamped = ProgramUiHelper.clampSpeed(presetValue);
        // Writes the clamped value, not the raw preset, so the array always matches what the views
        // show.
        values[0] = clamped;
        ProgramUiHelper.updateSpeedSelector(activity, this.valueView, this.valueViews, clamped, this.durationView, this.summaryView);
    }
}
