/*
 * Routes clicks from the program editor's buttons to BluetoothProgrammableActivity, with the
 * branch fixed by the actionId given at construction. The branches reload or clear the selected
 * program, show a dropdown of saved programs, reset, confirm, exit, open settings, zoom, undo or
 * redo, flip the timeline layout, and start or stop a run. They read and write the activity's
 * fields directly: selection, popup, undo and redo stacks, preset lists, dirty flag and
 * pressRepeater. Edits end by rebuilding views and calling saveDraft. Undo and redo do nothing
 * while pressRepeater is running.
 */
package app.ui.handlers;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.account.DialogUtil;
import app.util.ToastHelper;
import ble.BleManager;
import ble.program.DeviceItem;
import ble.program.ProgramUiHelper;
import ble.program.RunPopupController;
import app.network.MultiTypeDelegate;
import com.raldevan.app.ui.BluetoothProgrammableActivity;
import com.raldevan.app.ui.setting.SettingActivity;
import ui.rockerbar.RockerBarModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public final class BluetoothClickListener2 implements View.OnClickListener {
   /**
    * Selects the branch in onClick: values 0 to 10 have their own cases, and every other value
    * falls to the run toggle in default.
    */
   public final int actionId;
   public final BluetoothProgrammableActivity activity;

   public BluetoothClickListener2(BluetoothProgrammableActivity activity, int actionId) {
      this.actionId = actionId;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.actionId) {
         case 0:
            // While a named program is being viewed, break leaves the switch, so the click has no
            // effect, the same as the return below.
            if (activity.viewingNamedProgram) {
               break;
            }

            if (activity.activeProgramId == null || activity.activeProgramId.isEmpty()) {
               return;
            }

            // Reload the selected program, or clear the selection if it is no longer saved
            String draftKey = activity.getDraftKey();
            String programId = activity.activeProgramId;
            DeviceItem match = null;
            if (programId != null && !programId.isEmpty()) {
               // Saved programs are looked up under the current draft key, and the scan stops at
               // the first item whose id equals the active id, so any later duplicates are
               // ignored.
               Iterator iterator = ProgramUiHelper.loadPrograms(activity, draftKey).iterator();

               while (iterator.hasNext()) {
                  DeviceItem item = (DeviceItem)iterator.next();
                  if (programId.equals(item.id)) {
                     match = item;
                     break;
                  }
               }
            }

            // The fields are cleared and the chip and tabs refreshed before saveDraft, so the
            // draft is saved with the selection already cleared.
            if (match == null) {
               activity.activeProgramId = null;
               activity.activeProgramName = null;
               activity.viewingNamedProgram = false;
               activity.rebuildNameChip();
               activity.updatePresetTabs();
               activity.saveDraft();
            } else {
               activity.requestLoadProgram(match);
            }

            return;
         case 1:
            // Closes any dropdown already open, so at most one exists before the field is replaced
            // below.
            if (activity.popupWindow != null) {
               activity.popupWindow.dismiss();
               activity.popupWindow = null;
            }

            // Dropdown listing the saved programs
            ArrayList programs = ProgramUiHelper.loadPrograms(activity, activity.getDraftKey());
            LinearLayout container = new LinearLayout(activity);
            // 1 is LinearLayout.VERTICAL, so the rows stack top to bottom.
            container.setOrientation(1);
            container.setBackground(BluetoothProgrammableActivity.createRoundedDrawable(activity.dp(12), -1, -1710101, activity.dp(1)));
            container.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
            // An empty list gets a single placeholder text instead of rows, so the popup is never
            // blank.
            if (programs.isEmpty()) {
               TextView emptyView = new TextView(activity);
               emptyView.setText(2131886391);
               emptyView.setTextColor(-9735552);
               // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this text is 13sp and scales with the
               // user's font setting.
               emptyView.setTextSize(2, 13.0F);
               emptyView.setPadding(activity.dp(12), activity.dp(16), activity.dp(12), activity.dp(16));
               container.addView(emptyView);
            } else {
               for (Object entry : programs) {
                  DeviceItem program = (DeviceItem)entry;
                  LinearLayout row = new LinearLayout(activity);
                  // 0 is HORIZONTAL and gravity 16 is Gravity.CENTER_VERTICAL, so the name and the
                  // action label sit side by side, centred vertically.
                  row.setOrientation(0);
                  row.setGravity(16);
                  row.setPadding(activity.dp(10), activity.dp(10), activity.dp(8), activity.dp(10));
                  // Compared from the program's side, so a null activeProgramId just gives false;
                  // only the matching row gets a background, a different colour and a bold name.
                  boolean selected = program.id.equals(activity.activeProgramId);
                  if (selected) {
                     row.setBackground(BluetoothProgrammableActivity.createRoundedDrawable(activity.dp(8), 350786109, 0, 0));
                  }

                  TextView nameView = new TextView(activity);
                  nameView.setText(program.name);
                  nameView.setTextSize(2, 14.0F);
                  int nameColor;
                  if (selected) {
                     nameColor = -1535427;
                  } else {
                     nameColor = -14735049;
                  }

                  nameView.setTextColor(nameColor);
                  Typeface typeface;
                  if (selected) {
                     typeface = Typeface.DEFAULT_BOLD;
                  } else {
                     typeface = Typeface.DEFAULT;
                  }

                  nameView.setTypeface(typeface);
                  nameView.setMaxLines(1);
                  // Width 0 with weight 1 lets the name take whatever width the action label
                  // leaves, and -2 is WRAP_CONTENT for the height.
                  row.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                  TextView actionView = new TextView(activity);
                  actionView.setText(2131886410);
                  actionView.setTextColor(-12877066);
                  actionView.setTextSize(2, 12.0F);
                  actionView.setPadding(activity.dp(8), activity.dp(4), activity.dp(4), activity.dp(4));
                  // The label and the row get separate listeners, modes 0 and 1, so a tap on the
                  // label is handled by its own listener rather than the row's.
                  actionView.setOnClickListener(new BluetoothPopupClickListener(activity, program, 0));
                  row.addView(actionView);
                  row.setOnClickListener(new BluetoothPopupClickListener(activity, program, 1));
                  container.addView(row, new LinearLayout.LayoutParams(-1, -2));
               }
            }

            // 220dp wide, WRAP_CONTENT high and focusable; together with outside-touchable, a tap
            // outside the popup closes it.
            activity.popupWindow = new PopupWindow(container, activity.dp(220), -2, true);
            activity.popupWindow.setOutsideTouchable(true);
            activity.popupWindow.setElevation(activity.dp(8));
            // Anchored under the clicked button, 4dp lower.
            activity.popupWindow.showAsDropDown(view, 0, activity.dp(4));
            return;
         case 2:
            activity.resetProgram(null);
            return;
         case 3:
            // A running program is stopped before the confirmation dialog appears, so it isn't
            // still running while the dialog is open.
            RunPopupController repeater = activity.pressRepeater;
            if (repeater != null && repeater.running) {
               repeater.stop();
            }

            DialogUtil.showConfirmDialog(activity, activity.getString(2131886402), activity.getString(2131886401), activity.getString(2131886500), activity.getString(2131886408), new BluetoothDialogListener(activity, 0));
            return;
         case 4:
            activity.confirmExit();
            return;
         case 5:
            try {
               // Starting the settings screen is wrapped so that any failure shows a toast instead
               // of escaping the click handler.
               Intent intent = new Intent(activity, SettingActivity.class);
               String uuid = activity.programId;
               // The uuid extra is added only when programId is set; otherwise SettingActivity
               // gets no extra at all.
               if (uuid != null) {
                  intent.putExtra("uuid", uuid);
               }

               activity.startActivity(intent);
               return;
            } catch (Exception e) {
               ToastHelper.showToast(activity, activity.getString(2131886375), 0);
               return;
            }
         case 6:
            // Cases 6 and 7 differ only in sign, so they step the zoom down or up by 25 per click.
            activity.adjustZoom(-25);
            return;
         case 7:
            activity.adjustZoom(25);
            return;
         case 8:
            ArrayDeque undoStack = activity.undoStack;
            // Undo needs a non-empty stack and no run in progress; otherwise the click is ignored.
            if (!undoStack.isEmpty()) {
               RunPopupController undoRunner = activity.pressRepeater;
               if (undoRunner == null || !undoRunner.running) {
                  // The current steps are copied onto the redo stack before being replaced, so
                  // redo can bring them back; both stacks act as LIFO through addLast and
                  // removeLast.
                  activity.redoStack.addLast(activity.copySteps());
                  ArrayList undone = (ArrayList)undoStack.removeLast();
                  // Only the slot of the current preset (presetIndex) is replaced; other presets
                  // keep their steps.
                  activity.presetLists[activity.presetIndex] = undone;
                  if (!activity.programDirty) {
                     activity.programDirty = true;
                  }

                  // The timeline is redrawn, the undo and redo buttons are refreshed because both
                  // stack sizes changed, and then the draft is saved.
                  activity.rebuildTimeline();
                  activity.updateUndoRedoButtons();
                  activity.saveDraft();
               }
            }

            return;
         case 9:
            ArrayDeque redoStack = activity.redoStack;
            if (!redoStack.isEmpty()) {
               RunPopupController redoRunner = activity.pressRepeater;
               if (redoRunner == null || !redoRunner.running) {
                  // Mirror of undo: the current steps go onto the undo stack and the redo stack's
                  // last entry becomes current.
                  activity.undoStack.addLast(activity.copySteps());
                  ArrayList redone = (ArrayList)redoStack.removeLast();
                  activity.presetLists[activity.presetIndex] = redone;
                  if (!activity.programDirty) {
                     activity.programDirty = true;
                  }

                  activity.rebuildTimeline();
                  activity.updateUndoRedoButtons();
                  activity.saveDraft();
               }
            }

            return;
         case 10:
            // XOR with true flips the flag between vertical and horizontal.
            activity.verticalTimeline ^= true;
            if (!activity.programDirty) {
               activity.programDirty = true;
            }

            // The header, the scroll container and the icon are refreshed first, so the timeline
            // is rebuilt inside the new layout before the draft is saved.
            activity.refreshHeader();
            activity.rebuildTimelineScroll();
            activity.refreshSwitchIcon();
            activity.rebuildTimeline();
            activity.saveDraft();
            return;
         default:
            // Toggles running the current program over Bluetooth
            RunPopupController runner = activity.pressRepeater;
            // Without a pressRepeater the button does nothing.
            if (runner != null) {
               if (runner.running) {
                  runner.stop();
               } else {
                  ArrayList steps = activity.currentSteps();
                  // An empty program shows a toast and returns before Bluetooth is checked.
                  if (steps.isEmpty()) {
                     ToastHelper.showToast(activity, activity.getString(2131886382), 0);
                     return;
                  }

                  BleManager manager = BleManager.getInstance(activity);
                  if (manager != null && manager.isConnected()) {
                     RunPopupController controller = activity.pressRepeater;
                     // A shallow copy, and controller.blocks copies it again, so adding or
                     // removing steps in the editor's list later doesn't change the sequence being
                     // run.
                     ArrayList blocks = new ArrayList(steps);
                     if (controller.running) {
                        controller.stop();
                     } else if (!blocks.isEmpty()) {
                        BleManager controllerManager = BleManager.getInstance(controller.context);
                        // A second gate: the run starts only if the controller's own context
                        // reports a connection and RockerBarModel.speedConfig is set; otherwise
                        // nothing happens and no message is shown.
                        if (controllerManager != null && controllerManager.isConnected() && RockerBarModel.speedConfig != null) {
                           // Any pending stop task is cancelled, then the model is suppressed and
                           // reset, before the run state is set.
                           RockerBarModel.cancelStopTask();
                           RockerBarModel.setSuppressed(true);
                           RockerBarModel.reset();
                           controller.blocks = new ArrayList(blocks);
                           controller.stepIndex = 0;
                           controller.running = true;
                           // Run state is set to start at step 0, and gravity is incremented on
                           // every start.
                           ++controller.gravity;
                           boolean fullSpeed;
                           // focusable is true only at full scale: speedScale 100 gives true, 99
                           // gives false.
                           if (RockerBarModel.speedScale >= 100) {
                              fullSpeed = true;
                           } else {
                              fullSpeed = false;
                           }

                           controller.focusable = fullSpeed;
                           // The run button is switched to its running look through anchorView's
                           // target, and any exception from that is swallowed so the run still
                           // starts.
                           MultiTypeDelegate listener = (MultiTypeDelegate)controller.anchorView;
                           if (listener != null) {
                              try {
                                 ((BluetoothProgrammableActivity)listener.target).updateRunButton(true);
                              } catch (Exception ignored) {
                              }
                           }

                           // Called last, after blocks, index and flags are all set, so the first
                           // step sees a complete state.
                           controller.runNextStep();
                        }
                     }
                  } else {
                     ToastHelper.showToast(activity, activity.getString(2131886431), 0);
                     activity.refreshConnectionStatus();
                  }
               }
            }
      }
   }
}
