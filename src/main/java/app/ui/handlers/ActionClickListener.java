/*
 * Handles a click by casting the stored target to the class its mode selects and acting on that
 * object at the stored position. Mode 0 starts playing an audio track on a new thread, 1 switches
 * a programmable preset, 2 picks an enterprise type, 3 picks a wallet preset amount, 4 appends a
 * copied action to a programming panel, 5 toggles a pin dot, and any other mode changes a settings
 * page. A mode that does not match the target's class makes the cast throw ClassCastException.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.view.View;

import app.background.DropdownDialog;
import app.background.PinView;
import app.background.ProgrammingPanel;
import app.util.ToastHelper;
import app.ui.TaskRunnable3;
import ble.program.RunPopupController;
import com.raldevan.app.ui.AudioOtaActivity;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.WalletActivity;
import com.raldevan.app.ui.setting.SettingActivity;

import java.util.UUID;

import org.json.JSONObject;

/** Confirm-dialog and sheet-item click actions, keyed on mode. */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * This field has the interface type so that one field can hold every mode's target, and each
     * branch casts it back to its own class.
     */
    public final KeyEvent.Callback target;
    public final int position;
    public final int mode;

    public ActionClickListener(KeyEvent.Callback target, int position, int mode) {
        this.target = target;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                AudioOtaActivity a = (AudioOtaActivity) target;
                // While an OTA is running the click only shows a toast. With neither flag set, the
                // click does nothing.
                if (a.otaRunning) {
                    ToastHelper.showToast(a, a.getString(2131886292), 0);
                } else if (a.updateLocked) {
                    if (a.deviceId == null || a.deviceId.isEmpty()) {
                        ToastHelper.showToast(a, a.getString(2131886249), 0);
                    } else if (a.firmwareData == null || a.firmwareData.length == 0) {
                        ToastHelper.showToast(a, "没有可播放的音频数据", 0);
                    } else {
                        String msg = a.getString(2131886271);
                        a.titleText.setText(msg);
                        a.progressContainer.setVisibility(View.VISIBLE);
                        // The new thread hands the clicked position to TaskRunnable3 as the track
                        // index, together with 4 and the activity.
                        final int trackIndex = position;
                        new Thread(new TaskRunnable3(
                                trackIndex, 4, a), "AudioOtaPlayTrack").start();
                    }
                }
                return;
            }
            case 1: {
                BluetoothProgrammableActivity a = (BluetoothProgrammableActivity) target;
                // Only positions 0 to 2 are handled, and any other position is ignored.
                if (position >= 0 && position < 3) {
                    RunPopupController pp = a.pressRepeater;
                    // A running press repeater is stopped before any preset state changes.
                    if (pp != null && pp.running) pp.stop();
                    boolean changed = (position != a.presetIndex);
                    // Viewing a named program is a reason to act even when the tapped preset is
                    // already current, so the tap leaves that view.
                    boolean named = a.viewingNamedProgram
                            && a.activeProgramName != null && !a.activeProgramName.isEmpty();
                    if (changed || named) {
                        // Undo and redo history is cleared only on a real preset change. Tapping
                        // preset 2 while on preset 1 clears it, but tapping preset 1 again keeps
                        // it.
                        if (changed) {
                            a.presetIndex = position;
                            a.undoStack.clear();
                            a.redoStack.clear();
                            a.updateUndoRedoButtons();
                        }
                        // The program name is cleared only when no program id backs it.
                        if (a.activeProgramId == null || a.activeProgramId.isEmpty()) {
                            a.activeProgramName = null;
                        }
                        a.viewingNamedProgram = false;
                        a.updatePresetTabs();
                        a.rebuildTimeline();
                        a.rebuildNameChip();
                        // The draft is saved last, after the tabs, timeline and chip show the new
                        // state.
                        a.saveDraft();
                    }
                }
                return;
            }
            case 2: {
                EnterpriseApplyActivity a = (EnterpriseApplyActivity) target;
                a.selectType(position);
                return;
            }
            case 3: {
                WalletActivity a = (WalletActivity) target;
                a.customSelected = false;
                a.selectedAmount = position;
                // pending is true only while the input text is cleared and its focus is dropped.
                a.pending = true;
                if (a.amountInput != null) {
                    a.amountInput.setText("");
                    a.amountInput.clearFocus();
                }
                a.pending = false;
                a.hideKeyboard();
                a.updatePresetSelection();
                a.updateVisibility();
                a.updatePayButton();
                return;
            }
            case 4: {
                DropdownDialog h = (DropdownDialog) target;
                if (h.callback != null) {
                    ProgrammingPanel panel = h.callback.target;
                    try {
                        JSONObject template = (JSONObject) panel.actionList.get(position);
                        // Passing the template through toString and back makes a separate copy, so
                        // edits to the copy leave the template in the list untouched.
                        JSONObject newAction = new JSONObject(template.toString());
                        // The id is the first 10 characters of a random UUID: eight hex digits, a
                        // hyphen and one more hex digit.
                        newAction.put("id", UUID.randomUUID().toString().substring(0, 10));
                        newAction.put("duration", 2.5);
                        panel.actions.add(newAction);
                        // After the add, the new item sits at size minus 1. With 4 actions before
                        // the click, it is inserted at index 4.
                        panel.adapter.notifyItemRangeInserted(panel.actions.size() - 1, 1);
                        panel.savePrograms();
                    } catch (Exception ex) {}
                }
                // The dialog is dismissed whether the copy succeeded, failed or had no callback.
                h.dismiss();
                return;
            }
            case 5: {
                PinView p = (PinView) target;
                // Tapping the selected dot clears the selection to -1, and tapping another dot
                // selects it. With dot 2 selected, tapping 2 gives -1 and tapping 3 gives 3.
                p.selected = (p.selected == position) ? -1 : position;
                p.refreshDots();
                return;
            }
            default: {
                SettingActivity a = (SettingActivity) target;
                // Tapping the entry that is already current does nothing.
                if (a.selectedIndex != position) {
                    a.selectedIndex = position;
                    a.updateSidebarSelection();
                    a.showPage(position);
                }
                return;
            }
        }
    }
}
