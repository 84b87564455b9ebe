/*
 * Runs scheduled work for a BluetoothStatusView, with kind choosing the action. Kind 0 ends a
 * pending connection request: it stops reconnect, scan and connection, then shows a full-screen
 * prompt when the host is a live Activity with no prompt already open. Kind 1 is a resume check
 * that connects again only while a MiniProgramActivity has a connect deadline set and the manager
 * is not ready. Any other kind re-registers the view's listener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.mall.ActionClickListener2;
import app.mall.ActionClickListener3;
import ble.BleManager;
import com.raldevan.app.miniprogram.components.RnCornerButton;
import com.raldevan.app.ui.MiniProgramActivity;

public final class PromptTask implements Runnable {
    public final int kind;
    public final BluetoothStatusView owner;

    public PromptTask(BluetoothStatusView bluetoothStatusView, int i) {
        this.kind = i;
        this.owner = bluetoothStatusView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                BluetoothStatusView owner = this.owner;
                // Acts only while a request is pending. Every branch below clears requesting, so
                // one request leads to at most one prompt.
                if (owner.requesting) {
                    // Manager exceptions are swallowed so that the dialog decision still runs when
                    // Bluetooth calls fail.
                    try {
                        BleManager manager = BleManager.getInstance(owner.getContext());
                        if (manager != null) {
                            manager.stopAutoReconnect();
                            manager.stopScan();
                            manager.disconnect();
                        }
                    } catch (Exception e) {
                    }
                    Context context = owner.getContext();
                    // No prompt is shown when the mini-program host already holds one, when the
                    // context is not an Activity, or when the activity is finishing, since a
                    // dialog needs a live window.
                    if (context instanceof MiniProgramActivity && ((MiniProgramActivity) context).promptDialog != null) {
                        owner.requesting = false;
                    } else if (!(context instanceof Activity)) {
                        owner.requesting = false;
                    } else {
                        Activity activity = (Activity) context;
                        if (activity.isFinishing()) {
                            owner.requesting = false;
                        } else {
                            owner.requesting = false;
                            // showingDialog marks the prompt as up. The timeout task, itself a
                            // PromptTask, is removed from the handler so it cannot fire while the
                            // dialog is open.
                            owner.showingDialog = true;
                            PromptTask promptTask = owner.timeoutTask;
                            if (promptTask != null) {
                                owner.handler.removeCallbacks(promptTask);
                                owner.timeoutTask = null;
                            }
                            try {
                                BleManager manager = BleManager.getInstance(owner.getContext());
                                if (manager != null) {
                                    manager.stopAutoReconnect();
                                    manager.stopScan();
                                    manager.disconnect();
                                }
                            } catch (Exception e) {
                            }
                            // The dialog can be closed with Back but not by touching outside it.
                            // The backdrop receives its own click listener instead.
                            Dialog dialog = new Dialog(activity,
                                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(2131492991);
                            View backdrop = dialog.findViewById(2131296516);
                            View closeView = dialog.findViewById(2131296514);
                            TextView titleView = (TextView) dialog.findViewById(2131296521);
                            TextView messageView = (TextView) dialog.findViewById(2131296517);
                            View dividerView = dialog.findViewById(2131296511);
                            RnCornerButton secondaryButton = (RnCornerButton) dialog.findViewById(2131296513);
                            RnCornerButton primaryButton = (RnCornerButton) dialog.findViewById(2131296518);
                            // Each view is null-checked because findViewById returns null for an
                            // id missing from the layout, so a missing view is skipped rather than
                            // throwing.
                            if (titleView != null) {
                                titleView.setText(activity.getString(2131886517));
                            }
                            if (messageView != null) {
                                messageView.setVisibility(0);
                                messageView.setText(activity.getString(2131886516));
                            }
                            if (dividerView != null) {
                                dividerView.setVisibility(0);
                            }
                            if (secondaryButton != null) {
                                secondaryButton.setVisibility(0);
                                secondaryButton.applyNormalStyle();
                                secondaryButton.setText(activity.getString(2131886515));
                            }
                            if (primaryButton != null) {
                                primaryButton.setVisibility(0);
                                primaryButton.applyPressedStyle();
                                primaryButton.setText(activity.getString(2131886518));
                            }
                            // Both button listeners hold the owner and the dialog. The close view
                            // uses DismissClickListener2 kind 0, which ignores errors from
                            // dismiss.
                            ActionClickListener2 secondaryListener = new ActionClickListener2(owner, dialog, activity, 2);
                            ActionClickListener3 primaryListener = new ActionClickListener3(owner, 2, dialog);
                            DismissClickListener2 closeListener = new DismissClickListener2(dialog, 0);
                            if (backdrop != null) {
                                backdrop.setOnClickListener(new ClickRouter(0));
                            }
                            if (closeView != null) {
                                closeView.setOnClickListener(closeListener);
                            }
                            if (secondaryButton != null) {
                                secondaryButton.setOnClickListener(secondaryListener);
                            }
                            if (primaryButton != null) {
                                primaryButton.setOnClickListener(primaryListener);
                            }
                            // The dialog is stored on the owner before it is shown, so
                            // owner.dialog is already set once it appears.
                            owner.dialog = dialog;
                            dialog.show();
                        }
                    }
                }
                return;
            }
            case 1: {
                BluetoothStatusView owner = this.owner;
                // Clears resumeTask on entry, so the owner no longer holds a pending resume once
                // this runs.
                owner.resumeTask = null;
                if (owner.getContext() instanceof MiniProgramActivity) {
                    MiniProgramActivity activity = (MiniProgramActivity) owner.getContext();
                    // If the manager is already ready, the deadline is reset to 0 and no reconnect
                    // happens. A null manager, a manager that is not ready, or an exception all
                    // fall through to connectNow.
                    if (activity.connectDeadlineMs > 0L) {
                        try {
                            BleManager manager = BleManager.getInstance(owner.getContext());
                            if (manager != null && manager.isReady()) {
                                activity.connectDeadlineMs = 0L;
                                return;
                            }
                        } catch (Exception e) {
                        }
                        owner.connectNow();
                    }
                }
                return;
            }
            default:
                this.owner.registerListener();
                return;
        }
    }
}
