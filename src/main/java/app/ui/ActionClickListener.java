/*
 * Turns a click on a scene slot into one action on an AudioSceneView, chosen by the action code
 * fixed at construction. Each branch reads the slot index from the SceneEntry and either hands it
 * straight to the view through selectItem or onSlotClicked, or runs a guarded flow. Branches 0 and
 * 4 ask for confirmation in a Material dialog, or act at once when the view has no host activity.
 * Branch 6 fills in the view's name-editing overlay and opens it. Branches 0, 4 and 6 stop first
 * when rejectIfLocked returns true.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.account.DialogUtil;
import app.device.DeviceHelper;
import app.mall.DialogShowListener2;
import app.scene.SceneEntry;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector read in onClick: 1 and 5 call onSlotClicked, 0, 4 and 6 run their own flows,
     * and 2, 3, 7 and any other value call selectItem.
     */
    public final int action;
    public final AudioSceneView host;
    /**
     * Only the index of this entry is read, as the slot key for every branch.
     */
    public final SceneEntry item;

    public ActionClickListener(AudioSceneView commands, SceneEntry item, int action) {
        this.action = action;
        this.host = commands;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AudioSceneView target = host;
                int i = 0;
                int slot = item.index;
                // When rejectIfLocked returns true, the click ends here with no dialog and no
                // change.
                if (target.rejectIfLocked()) {
                    return;
                }
                SceneEntry entry = (SceneEntry) target.sceneMap.get(slot);
                // The click is ignored for a slot with no entry in sceneMap, or one for which
                // DeviceHelper.hasSceneName is false.
                if (entry == null || !DeviceHelper.hasSceneName(entry)) {
                    return;
                }
                String displayName = target.slotDisplayName(entry);
                Activity hostActivity = target.getHostActivity();
                // The same task serves both paths: it runs directly just below, or it is passed to
                // the dialog's positive button.
                PendingTask runnable = new PendingTask(target, slot, entry, displayName, i);
                // No dialog can be built without an activity, so the task runs without
                // confirmation.
                if (hostActivity == null) {
                    runnable.run();
                    return;
                }
                MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(hostActivity);
                String title = target.getResString(2131887019);
                builder.setTitle(title);
                builder.setMessage(target.getFormattedString(2131888124, displayName));
                // A null listener on the negative button only dismisses the dialog.
                builder.setNegativeButton(target.getResString(2131886500), null);
                builder.setPositiveButton(target.getResString(2131886540), new ActionDialogClickListener(i, runnable));
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener2(dialog, 2));
                dialog.show();
                return;
            }
            case 1: {
                AudioSceneView target2 = host;
                target2.onSlotClicked(item.index);
                return;
            }
            case 2: {
                AudioSceneView target3 = host;
                target3.selectItem(item.index);
                return;
            }
            case 3: {
                AudioSceneView target4 = host;
                target4.selectItem(item.index);
                return;
            }
            case 4: {
                AudioSceneView target5 = host;
                int slot2 = item.index;
                if (target5.rejectIfLocked()) {
                    return;
                }
                // Slots 0 and 1 only get a toast. For example, index 1 never reaches removeSlot or
                // the dialog, while index 2 does.
                if (slot2 <= 1) {
                    target5.showToast(target5.getResString(2131886587));
                    return;
                }
                String sceneTitle = DeviceHelper.getSceneTitle(slot2);
                Activity hostActivity2 = target5.getHostActivity();
                // As in case 0, having no activity means removeSlot runs at once without
                // confirmation.
                if (hostActivity2 == null) {
                    target5.removeSlot(slot2, sceneTitle);
                    return;
                }
                MaterialAlertDialogBuilder builder2 = DialogUtil.createBuilder(hostActivity2);
                String title2 = target5.getResString(2131887019);
                builder2.setTitle(title2);
                builder2.setMessage(target5.getFormattedString(2131886590, sceneTitle));
                builder2.setNegativeButton(target5.getResString(2131886500), null);
                builder2.setPositiveButton(target5.getResString(2131886540), new ClickActionListener(slot2, target5, sceneTitle));
                AlertDialog dialog2 = builder2.create();
                dialog2.setOnShowListener(new DialogShowListener2(dialog2, 4));
                dialog2.show();
                return;
            }
            case 5: {
                AudioSceneView target6 = host;
                target6.onSlotClicked(item.index);
                return;
            }
            case 6: {
                AudioSceneView target7 = host;
                int slot3 = item.index;
                if (target7.rejectIfLocked()) {
                    return;
                }
                // activeSlot is set before the map lookup, so it changes even when sceneMap has no
                // entry for this slot.
                target7.activeSlot = slot3;
                SceneEntry entry2 = (SceneEntry) target7.sceneMap.get(slot3);
                target7.countText.setText(target7.getFormattedString(2131886600, DeviceHelper.getSceneTitle(slot3)));
                // A missing entry and a missing name both become "". A name of only spaces also
                // trims to "", so all three fall back to sceneLabel. For example, "  Jazz  " is
                // shown as "Jazz".
                String trimmedName = (entry2 == null || entry2.name == null) ? "" : entry2.name.trim();
                String name = trimmedName.isEmpty() ? DeviceHelper.sceneLabel(slot3) : trimmedName;
                String shownName = DeviceHelper.localizeSceneName(name);
                // The input only shows the first 24 characters of the name
                if (shownName.length() > 24) {
                    // For example, a 30-character name keeps characters 0 to 23.
                    shownName = shownName.substring(0, 24);
                }
                target7.searchInput.setText(shownName);
                // The hint always shows the default label for the slot, even when the field holds
                // a custom name.
                target7.searchInput.setHint(target7.getFormattedString(2131886656, DeviceHelper.localizeSceneName(DeviceHelper.sceneLabel(slot3))));
                android.widget.EditText input = target7.searchInput;
                // Places the caret after the last character, or at 0 if getText returns null.
                input.setSelection(input.getText() != null ? target7.searchInput.getText().length() : 0);
                // The overlay is made visible before requestFocus, because a view that is not
                // visible cannot take focus.
                target7.overlayFrame.setVisibility(View.VISIBLE);
                target7.searchInput.requestFocus();
                return;
            }
            case 7: {
                AudioSceneView target8 = host;
                target8.selectItem(item.index);
                return;
            }
            default: {
                AudioSceneView target9 = host;
                target9.selectItem(item.index);
                return;
            }
        }
    }
}
