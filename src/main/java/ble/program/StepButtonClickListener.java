/*
 * Handles two kinds of clicks through one class, and the constructor used decides what each field
 * holds. Modes 0 and 1 step a shared speed value down or up by 0.5 and refresh the speed selector
 * views. Any other mode, which the fragment constructor sets as 2, starts installing a mini
 * program: it stops if the program is already installed or there is no network, otherwise it swaps
 * the add button for a progress ring and hands the download to the fragment's I/O executor.
 */
package ble.program;

import app.mall.SelectListener;

import app.ui.handlers.MiniProgramHomeFragment;

import app.util.ToastHelper;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldevan.app.R;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.CircularProgressView;

import miniprogram.download.MiniProgramManager;

import org.json.JSONObject;

public final class StepButtonClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The fields are untyped so both constructors can share them: state is the fragment or the
     * speed array, payload is the program id or the activity, and dialog is the Dialog or the
     * value views.
     */
    public final Object state;
    public final Object payload;
    public final View button;
    public final View progressView;
    public final Object jsonData;
    public final Object dialog;

    /**
     * The mini program constructor fixes mode at 2, which the switch sends to its default branch.
     */
    public StepButtonClickListener(MiniProgramHomeFragment fragment, String id, ImageButton addButton, CircularProgressView progressView,
            JSONObject json, Dialog dialog) {
        this.mode = 2;
        this.state = fragment;
        this.payload = id;
        this.button = addButton;
        this.progressView = progressView;
        this.jsonData = json;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            // Lowers the speed by 0.5 and clamps it; from 1.5 the value passed to clampSpeed is
            // 1.0. The result is stored back before the views are refreshed.
            case 0: {
                float[] values = (float[]) state;
                float clamped = values[0] = ProgramUiHelper.clampSpeed(
                        values[0] - 0.5f);
                ProgramUiHelper.updateSpeedSelector((BluetoothProgrammableActivity) this.payload, (TextView) this.button,
                        (TextView[]) this.dialog, clamped, (TextView) this.progressView, (TextView) this.jsonData);
                break;
            }
            // Same as mode 0, but it raises the speed by 0.5.
            case 1: {
                float[] values = (float[]) state;
                float clamped = values[0] = ProgramUiHelper.clampSpeed(
                        values[0] + 0.5f);
                ProgramUiHelper.updateSpeedSelector((BluetoothProgrammableActivity) this.payload, (TextView) this.button,
                        (TextView[]) this.dialog, clamped, (TextView) this.progressView, (TextView) this.jsonData);
                break;
            }
            default: {
                MiniProgramHomeFragment fragment = (MiniProgramHomeFragment) state;
                // An installed program only shows a toast, and the button and ring stay as they
                // were.
                if (fragment.localStore.isInstalled((String) this.payload)) {
                    ToastHelper.showToast(fragment.requireContext(), R.string.mall_already_in_machine);
                    break;
                }
                MiniProgramManager manager = new MiniProgramManager(fragment.requireContext());
                if (!manager.isNetworkAvailable()) {
                    ToastHelper.showToast(fragment.requireContext(), R.string.mall_no_network);
                    break;
                }
                ImageButton addButton = (ImageButton) this.button;
                // 8 is View.GONE and 0 is View.VISIBLE, so the ring takes the button's place and
                // starts from empty progress.
                addButton.setVisibility(8);
                CircularProgressView ring = (CircularProgressView) this.progressView;
                ring.setVisibility(0);
                ring.setProgress(0.0f);
                Dialog dialogView = (Dialog) this.dialog;
                JSONObject json = (JSONObject) this.jsonData;
                // The download runs off the main thread; the ring, dialog, and button are passed
                // along so the task can update them.
                fragment.ioExecutor.execute(new SelectListener(fragment, manager, json, ring, dialogView, addButton, 3));
            }
        }
    }

    /**
     * Field mapping for the speed modes: button holds valueView, progressView holds durationView,
     * and jsonData holds summaryView.
     */
    public StepButtonClickListener(float[] values, BluetoothProgrammableActivity activity, TextView valueView, TextView[] valueViews,
            TextView durationView, TextView summaryView, int mode) {
        this.mode = mode;
        this.state = values;
        this.payload = activity;
        this.button = valueView;
        this.progressView = durationView;
        this.jsonData = summaryView;
        this.dialog = valueViews;
    }
}
