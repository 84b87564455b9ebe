/*
 * One click listener class serves many views and screens. The integer action chosen at
 * construction picks a branch in onClick, and each branch casts target to the type it expects.
 * Branches toggle view state (mute, device touch handling, speed gauge, reverse switch), send hex
 * commands through the BleManager singleton, show a connection-status dialog that may start a BLE
 * scan, place a popup menu, or finish and return from activities. Several branches write shared
 * static state in RockerBarModel and EnergyBarView. The dialog branch builds new instances of this
 * class with action 3 to dismiss the dialog.
 */
package app.mall;

import app.ui.handlers.WorkListAdapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ActionIconPopup;
import app.ui.AnimatedBadgeView;
import app.ui.AnimatorUpdater;
import app.ui.BluetoothStatusView;
import app.ui.ClickHandler2;
import app.ui.DeferredTaskRunnable;
import app.ui.DismissListener2;
import app.ui.EnergyBarView;
import app.ui.FloatingDeviceButton;
import app.ui.MuteToggleView;
import app.ui.PopupRunnable;
import app.ui.SpeedGaugeView;
import app.ui.SpeedIndicatorView;
import app.ui.SpeedToggleView;
import app.ui.ToggleSwitchView;
import app.ui.VideoSplashView;
import app.device.DrawableIds;
import app.util.CarSoundPlayer;
import ble.BleManager;
import ble.BleScanner;
import ui.rockerbar.RockerBarModel;

import com.raldevan.app.ui.AccountDeletionActivity;
import com.raldevan.app.ui.AgreementViewerActivity;
import com.raldevan.app.ui.FeedbackMediaPreviewActivity;
import com.raldevan.app.ui.LanguageSettingsActivity;
import com.raldevan.app.ui.MessageCenterActivity;
import com.raldevan.app.ui.MessageNotifyDetailActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;
import com.raldevan.app.ui.ProfileSettingsActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;
import com.raldevan.app.ui.ProfileVideoHistoryActivity;
import com.raldevan.app.ui.RegionSelectActivity;
import com.raldevan.app.ui.WalletLedgerDetailActivity;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;
import com.airbnb.lottie.LottieAnimationView;

public final class ActionClickListener implements android.view.View.OnClickListener {

    /**
     * Selects the branch in onClick. Values 0 to 28 have their own case, and any other value falls
     * to the default, which finishes a WalletLedgerDetailActivity.
     */
    public final int action;
    /**
     * Must be an instance of the type that the selected branch casts to, otherwise onClick throws
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(android.view.View view) {
        // Toggle progress for the "on" position, used by action 8 as the animation target when the
        // switch becomes checked.
        float accentX = 1.0f;
        switch (action) {
            case 0:
                ((CommentSendTask) target).run();
                return;
            case 1: {
                MuteToggleView m = (MuteToggleView) target;
                m.opened = !m.opened;
                m.updateIcon();
                // Opened means sound on, so the player is muted exactly when the toggle is now
                // closed. The icon is already updated before the player call, and any failure in
                // that call is swallowed.
                boolean mute = !m.opened;
                try {
                    CarSoundPlayer player = CarSoundPlayer.fromContext(m.getContext());
                    if (player != null) {
                        player.setMuted(m.getContext(), mute);
                    }
                } catch (Exception ignored) {}
                return;
            }
            case 2: {
                BluetoothStatusView b = (BluetoothStatusView) target;
                Context autostartCtx = b.getContext();
                // The dialog needs an Activity context, so a click from any other context does
                // nothing.
                if (!(autostartCtx instanceof Activity)) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(autostartCtx);
                View dialogView = inflater.inflate(2131492992, null, false);
                TextView title = (TextView) dialogView.findViewById(2131297948);
                TextView content = (TextView) dialogView.findViewById(2131297951);
                ImageView deleteIcon = (ImageView) dialogView.findViewById(2131297061);
                TextView cancel = (TextView) dialogView.findViewById(2131296576);
                TextView confirm = (TextView) dialogView.findViewById(2131296577);
                LinearLayout buttonLayout = (LinearLayout) dialogView.findViewById(2131297137);

                title.setText(autostartCtx.getString(2131886519));
                String deviceName = autostartCtx.getString(2131886570);
                // Inside a MiniProgramActivity the activity's own shouldConnectDevice decides the
                // connected state. Elsewhere the BleManager connection decides. The name comes
                // from the "device_name" intent extra, or from the manager only when connected and
                // that extra is null or blank.
                boolean isConnected = false;
                String savedDeviceName = null;
                try {
                    Activity autostartActivity = (Activity) autostartCtx;
                    savedDeviceName = autostartActivity.getIntent().getStringExtra("device_name");
                    BleManager mgr = BleManager.getInstance(autostartCtx);
                    if (autostartCtx instanceof MiniProgramActivity) {
                        isConnected = ((MiniProgramActivity) autostartCtx).shouldConnectDevice();
                    } else if (mgr != null && mgr.isConnected()) {
                        isConnected = true;
                    }
                    if (isConnected && (savedDeviceName == null || savedDeviceName.trim().isEmpty()) && mgr != null) {
                        String mgrName = mgr.getDeviceName();
                        if (mgrName != null && !mgrName.isEmpty()) {
                            savedDeviceName = mgrName;
                        }
                    }
                } catch (Exception ignored) {}

                // The masked device name and the delete icon appear only for a connected device
                // with a non-blank name. Otherwise the content keeps the default string and the
                // icon is hidden.
                if (isConnected && savedDeviceName != null && !savedDeviceName.trim().isEmpty()) {
                    deviceName = BluetoothStatusView.maskName(savedDeviceName.trim());
                    if (deleteIcon != null) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                } else if (deleteIcon != null) {
                    deleteIcon.setVisibility(View.GONE);
                }
                content.setText(deviceName);
                confirm.setText(autostartCtx.getString(2131886514));

                AlertDialog dialog = new AlertDialog.Builder(autostartCtx)
                        .setView(dialogView)
                        .setCancelable(true)
                        .create();

                if (deleteIcon != null) {
                    deleteIcon.setOnClickListener(new ClickHandler2(b, (Activity) autostartCtx, content, deleteIcon, dialog, 0));
                }

                // Cancel and confirm share one listener that only dismisses the dialog through
                // action 3.
                ActionClickListener dismiss = new ActionClickListener(3, dialog);
                cancel.setOnClickListener(dismiss);
                confirm.setOnClickListener(dismiss);

                // One-element array so the dismiss listener and the scan task read and write the
                // same flag.
                boolean[] refreshed = new boolean[]{false};
                dialog.setOnDismissListener(new DismissListener2(refreshed, 0, (Activity) autostartCtx));

                dialog.show();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(DrawableIds.bg_connect_state_dialog);
                    // The dialog width is fixed at 360dp converted to pixels, for example 720px at
                    // density 2.0, and the height wraps its content.
                    int dialogWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 360.0f,
                            autostartCtx.getResources().getDisplayMetrics());
                    dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // A scan starts only when the button layout exists, the activity is not finishing,
                // and the "program_json" extra holds a compilable "device_pattern". Bad JSON or a
                // bad regex leaves the pattern null, and then no scan runs.
                if (buttonLayout != null) {
                    Activity ctx = (Activity) autostartCtx;
                    if (ctx != null && !ctx.isFinishing()) {
                        Pattern devicePattern = null;
                        try {
                            String programJson = ctx.getIntent().getStringExtra("program_json");
                            if (programJson != null && !programJson.isEmpty()) {
                                JSONObject programObj = new JSONObject(programJson);
                                String patternStr = programObj.optString("device_pattern", "");
                                if (patternStr != null && !patternStr.isEmpty()) {
                                    try {
                                        devicePattern = Pattern.compile(patternStr);
                                    } catch (PatternSyntaxException ignored) {}
                                }
                            }
                        } catch (Exception ignored) {}
                        // Only scan for devices when the program restricts them by name pattern
                        if (devicePattern != null) {
                            BleScanner scanner = BleScanner.getInstance(ctx);
                            // Clears any status listener left on the shared scanner before this
                            // task takes over.
                            scanner.setStatusListener(null);
                            Handler retryHandler = new Handler(Looper.getMainLooper());
                            ArrayList<String> lastScannedDevices = new ArrayList<>();
                            // The holder is filled after construction, so the task receives a
                            // reference to itself, which it could not get as a plain constructor
                            // argument. Its first run happens right here, on the calling thread.
                            Runnable[] holder = new Runnable[1];
                            DeferredTaskRunnable task = new DeferredTaskRunnable(
                                    b, refreshed, scanner, devicePattern,
                                    content, lastScannedDevices, ctx, buttonLayout,
                                    deleteIcon, dialog, retryHandler, holder);
                            holder[0] = task;
                            task.run();
                        }
                    }
                }
                return;
            }
            case 3:
                ((AlertDialog) target).dismiss();
                return;
            case 4:
                ((VideoSplashView) target).finishPlayback();
                return;
            case 5: {
                AnimatedBadgeView a = (AnimatedBadgeView) target;
                // The hide runs once per showing. pendingHide is set first, so repeated clicks
                // before the badge is hidden do nothing.
                if (a.shown && !a.pendingHide) {
                    a.pendingHide = true;
                    Context ctx = a.getContext();
                    CopyOnWriteArrayList bars = EnergyBarView.listeners;
                    try {
                        JSONObject speedConfig = RockerBarModel.speedConfig;
                        if (speedConfig != null) {
                            JSONObject energyConfig = speedConfig.optJSONObject("energy");
                            JSONArray actions = energyConfig != null ? energyConfig.optJSONArray("actions") : null;
                            if (actions != null && actions.length() > 0) {
                                // Send one randomly chosen energy action to the connected device
                                int randomIndex = (int)(Math.random() * actions.length());
                                String hexString = actions.optString(randomIndex, "").trim();
                                if (!hexString.isEmpty()) {
                                    BleManager mgr = BleManager.getInstance(ctx);
                                    if (mgr != null && mgr.isConnected()) {
                                        mgr.sendHex(hexString, false, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    // Every registered energy bar is reset. A failure in one bar is swallowed, so
                    // the others are still reset.
                    for (EnergyBarView eb : (CopyOnWriteArrayList<EnergyBarView>) EnergyBarView.instances) {
                        try {
                            eb.resetEnergy();
                        } catch (Exception ignored) {}
                    }
                    LottieAnimationView lottie = a.lottieView;
                    if (lottie != null) {
                        a.animating = false;
                        // Plays frames 19 to 36 of the badge animation after clearing its
                        // animating flag.
                        lottie.setMinAndMaxFrame(19, 36);
                        lottie = a.lottieView;
                        lottie.playAnimation();
                    }
                }
                return;
            }
            case 6: {
                ActionIconPopup p = (ActionIconPopup) target;
                // The popup is built lazily on the first click. Later clicks toggle it between
                // shown and dismissed.
                if (p.popup == null) p.showIcons();
                if (p.popup.isShowing()) {
                    p.popup.dismiss();
                } else {
                    int[] anchorLoc = new int[2];
                    p.getLocationInWindow(anchorLoc);
                    float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, p.getResources().getDisplayMetrics());
                    int w = p.getWidth();
                    int h = p.getHeight();
                    // Uses the larger side of the anchor. If the anchor is not laid out yet, the
                    // fallback is 36dp.
                    int size = (w > 0 && h > 0) ? Math.max(w, h) : (int)(36 * density);
                    int menuWidth = 0;
                    try {
                        if (p.popup != null) {
                            View content = p.popup.getContentView();
                            if (content != null) {
                                // Measuring with UNSPECIFIED gives the menu's natural width before
                                // it is shown, so it can be placed to the left of the anchor. If
                                // measuring fails, menuWidth stays 0.
                                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                content.measure(spec, spec);
                                menuWidth = Math.max(content.getMeasuredWidth(), 0);
                            }
                        }
                    } catch (Exception ignored) {}
                    // Place the popup to the left of the anchor, vertically aligned with its icon
                    int offsetX = (int)(6 * density);
                    int rightMargin = (int)(4 * density);
                    // At density 2, anchor x 500 and menu width 200: x = 500 - 200 - 12 - 8 = 280.
                    int x = anchorLoc[0] - menuWidth - offsetX - rightMargin;
                    int iconSize = (int)(28 * density);
                    int labelInset = (size - iconSize) / 2;
                    int labelHeight = (int)(2 * density);
                    int offsetY = (int)(1 * density);
                    // At density 2, anchor y 100 and size 72: iconSize is 56 and labelInset is 8,
                    // so y = 100 + 72 - 8 - 56 + 4 + 2 = 114.
                    int y = anchorLoc[1] + size - labelInset - iconSize + labelHeight + offsetY;
                    p.popup.showAtLocation(p, Gravity.NO_GRAVITY, x, y);
                    // Re-applies the same position to the popup that was just shown, keeping its
                    // current size (-1, -1).
                    p.popup.update(x, y, -1, -1);
                }
                return;
            }
            case 7: {
                FloatingDeviceButton f = (FloatingDeviceButton) target;
                // Hidden buttons ignore clicks. When active, this button's touch handler is
                // installed on the BleManager. When deactivated, the handler is removed and any
                // running vibration is cancelled.
                if (f.getVisibility() == View.VISIBLE) {
                    f.active = !f.active;
                    f.updateIcon();
                    BleManager m = BleManager.getInstance(f.getContext());
                    if (m != null) {
                        if (f.active) {
                            m.touchHandler = f.touchHandler;
                        } else {
                            try {
                                if (f.vibrator != null) {
                                    f.vibrator.cancel();
                                }
                            } catch (Exception ignored) {}
                            m.touchHandler = null;
                        }
                    }
                }
                return;
            }
            case 8: {
                ToggleSwitchView t = (ToggleSwitchView) target;
                t.checked = !t.checked;
                // Runs only when the reverse setting actually changes. The model's last command,
                // state, speeds and pick log are then reset, so no values recorded under the old
                // setting remain.
                if (RockerBarModel.reverseHexPairs != t.checked) {
                    RockerBarModel.reverseHexPairs = t.checked;
                    RockerBarModel.lastCommand = null;
                    RockerBarModel.lastState = 1;
                    RockerBarModel.lastVerticalSpeed = 0;
                    RockerBarModel.lastHorizontalSpeed = 0;
                    RockerBarModel.lastPickLog = null;
                }
                // Animates from the current progress to 1 or 0. The view reads the start time and
                // the animating flag when it redraws after invalidate.
                float nextProgress = t.checked ? accentX : 0.0f;
                t.fromProgress = t.progress;
                t.toProgress = nextProgress;
                t.animationStart = System.currentTimeMillis();
                t.animating = true;
                t.invalidate();
                return;
            }
            case 9: {
                SpeedGaugeView s = (SpeedGaugeView) target;
                View p1 = s.pointerView;
                if (p1 == null) return;
                // b1 holds the state before the flip. If the pointer was at target, the high
                // command is sent and the pointer rotates to 335 degrees; otherwise the low
                // command is sent and it rotates to 203 degrees. setFullSpeedScale also receives
                // that old state.
                boolean b1 = s.pointerAtTarget;
                String cmd = b1 ? s.highCommand : s.lowCommand;
                ValueAnimator rot = ValueAnimator.ofFloat(p1.getRotation(), s.pointerAtTarget ? 335.0f : 203.0f);
                rot.setDuration(200L);
                rot.setInterpolator(new DecelerateInterpolator());
                rot.addUpdateListener(new AnimatorUpdater(0, s));
                rot.start();
                s.pointerAtTarget = !s.pointerAtTarget;
                RockerBarModel.setFullSpeedScale(b1);
                // The command is sent only when it is non-empty and the device is connected.
                // SpeedGaugeView.sendCommand follows with the same manager.
                if (cmd != null && !cmd.isEmpty()) {
                    try {
                        BleManager b2 = BleManager.getInstance(s.getContext());
                        if (b2 != null && b2.isConnected()) {
                            b2.sendHex(cmd, false, false);
                            SpeedGaugeView.sendCommand(b2);
                        }
                    } catch (Exception ignored) {}
                }
                return;
            }
            case 10: {
                SpeedToggleView s1 = (SpeedToggleView) target;
                // Hands the view's current pointerAtTarget value back to setActive. The second
                // argument is true.
                s1.setActive(s1.pointerAtTarget, true);
                return;
            }
            case 11: {
                SpeedIndicatorView s2 = (SpeedIndicatorView) target;
                s2.opened = !s2.opened;
                s2.updateIcon();
                // The model setting is updated before sendSpeed so that the speed is sent with the
                // new stepless setting.
                RockerBarModel.setSteplessSpeedEnabled(s2.opened);
                s2.sendSpeed();
                return;
            }
            // Actions 12 and 13 both just run the PopupRunnable target.
            case 12:
                ((PopupRunnable) target).run();
                return;
            case 13:
                ((PopupRunnable) target).run();
                return;
            case 14: {
                ((AccountDeletionActivity) target).finish();
                return;
            }
            case 15: {
                int i1 = AgreementViewerActivity.REQUEST_CODE_UNUSED;
                AgreementViewerActivity a1 = (AgreementViewerActivity) target;
                // Back steps through the web view's history first and closes the screen only when
                // there is no page to go back to.
                if (a1.webView != null && a1.webView.canGoBack()) {
                    a1.webView.goBack();
                } else {
                    a1.finish();
                }
                return;
            }
            case 16: {
                ArrayList localselector = FeedbackMediaPreviewActivity.previewItems;
                ((FeedbackMediaPreviewActivity) target).finish();
                return;
            }
            case 17: {
                int i2 = LanguageSettingsActivity.INITIAL_INDEX;
                ((LanguageSettingsActivity) target).finish();
                return;
            }
            case 18: {
                int i3 = MessageCenterActivity.DEFAULT_FLAG;
                ((MessageCenterActivity) target).finish();
                return;
            }
            case 19: {
                int i4 = MessageNotifyDetailActivity.DEFAULT_FLAG;
                ((MessageNotifyDetailActivity) target).finish();
                return;
            }
            case 20: {
                int i5 = NativeVideoFeedActivity.DEFAULT_FLAG;
                NativeVideoFeedActivity n = (NativeVideoFeedActivity) target;
                Intent i6 = new Intent();
                i6.putExtra("mall_web_result_select_nav_id", 2131297321);
                // Returns RESULT_OK with the navigation id extra, so the caller can tell which tab
                // to select.
                n.setResult(-1, i6);
                n.finish();
                return;
            }
            case 21: {
                int i7 = ProfileLikesLikersActivity.DEFAULT_FLAG;
                ((ProfileLikesLikersActivity) target).finish();
                return;
            }
            case 22: {
                int i8 = ProfileSettingsActivity.ZERO_FLAG;
                ((ProfileSettingsActivity) target).finish();
                return;
            }
            case 23: {
                int i9 = ProfileVideoDraftsActivity.DEFAULT_FLAG;
                ((ProfileVideoDraftsActivity) target).finish();
                return;
            }
            case 24: {
                int i10 = ProfileVideoHistoryActivity.ZERO_FLAG;
                ((ProfileVideoHistoryActivity) target).finish();
                return;
            }
            case 25:
                ((TaskRunnable) target).run();
                return;
            case 26:
                ((WorkListAdapter) target).listener.onCancel();
                return;
            case 27:
                ((EditText) target).setText("");
                return;
            case 28: {
                int i11 = RegionSelectActivity.DEFAULT_INDEX;
                RegionSelectActivity r = (RegionSelectActivity) target;
                // Returns RESULT_CANCELED, so the caller receives no selection.
                r.setResult(0);
                r.finish();
                return;
            }
            default: {
                int i12 = WalletLedgerDetailActivity.DEFAULT_FLAG;
                ((WalletLedgerDetailActivity) target).finish();
                return;
            }
        }
    }

    /**
     * The action must match the target's type as described for each case in onClick.
     */
    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
