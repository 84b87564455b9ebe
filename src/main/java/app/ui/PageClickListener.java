package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import app.device.DeviceHelper;
import app.media.util.AppHelper;
import app.account.DialogUtil;
import app.account.SessionStore;
import app.mall.DialogShowListener2;
import app.mall.SortComparator;
import app.mall.TaskRunnable;
import app.ble.WelcomerFinisher;
import app.runner.StringUtils;
import app.scene.SceneEntry;


import com.raldevan.app.ui.AudioWebActivity;
import com.raldevan.app.ui.MiniProgramActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * One click listener for the page; actionId selects the branch, and ids above 25 fall to the
 * default cancel branch.
 */
public final class PageClickListener implements View.OnClickListener {
    public final int actionId;
    public final AudioSceneView page;

    public PageClickListener(AudioSceneView page, int actionId) {
        this.actionId = actionId;
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        switch (actionId) {
            case 0: {
                // While actions are disabled, closing only shows a toast.
                if (page.actionDisabled) {
                    page.showToast(page.getContext().getString(2131886245));
                    return;
                }
                Activity activity = page.findActivity();
                if (activity instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) activity).handleBackPressed();
                    return;
                }
                // When confirmThenRun returns false the activity finishes at once; when it returns
                // true, closing is left to the queued ActivityTask.
                if (activity != null && !page.confirmThenRun(new ActivityTask(activity, 0))) {
                    activity.finish();
                    return;
                }
                return;
            }
            case 1: {
                // The player is released before any launch attempt.
                page.releasePlayer();
                Activity activity = page.findActivity();
                if (activity instanceof MiniProgramActivity) {
                    MiniProgramActivity activity2 = (MiniProgramActivity) activity;
                    // Nothing launches while the activity is finishing or destroyed, or while an
                    // AudioWebActivity is already running.
                    if (activity2.isFinishing() || activity2.isDestroyed() || AudioWebActivity.sInForeground) {
                        return;
                    }
                    if (activity2.scanLauncher != null) {
                        SessionStore store = SessionStore.getInstance(activity2);
                        String token = store.getToken();
                        String phone = store.getPhone();
                        Intent intent;
                        // A logged-in session with a non-empty token opens with credentials;
                        // anything else opens as a guest.
                        if (token != null && !token.isEmpty() && store.isLoggedIn()) {
                            intent = AudioWebActivity.createIntent(activity2, token, phone);
                        } else {
                            intent = new Intent(activity2, AudioWebActivity.class);
                            intent.putExtra("guest_entry", true);
                        }
                        intent.putExtra("return_to_caller", true);
                        activity2.scanLauncher.launch(intent);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                if (page.rejectIfLocked()) {
                    return;
                }
                boolean z = !page.busy;
                page.busy = z;
                page.countLabel.setText(page.getResString(z ? 2131886506 : 2131887026));
                page.countLabel.setBackground(page.createButtonBackground(page.busy));
                page.countLabel.setTextColor(page.busy ? -1 : -12629414);
                page.rebuildViews();
                page.updateButtons();
                return;
            }
            case 3:
                page.startUpgrade();
                return;
            case 4: {
                if (page.compact) {
                    if (page.rejectIfLocked()) {
                        return;
                    }
                    if (!page.deviceReady) {
                        page.showToast(page.getResString(2131886588));
                        return;
                    }
                    LinkedHashMap<Integer, SceneEntry> scenes = page.sceneMap;
                    // Slots are topped up and renumbered before scanning, so indexes 1..slotCount
                    // can be looked up.
                    DeviceHelper.ensureScenes(scenes, page.slotCount);
                    page.renumberScenes(false);
                    int index = 1;
                    // The first slot without a name is reused. A new slot is appended only when
                    // every slot is named, and never past 64. With three named slots, slot 4 is
                    // created as "audio"; only slot 1 is "main".
                    while (true) {
                        int i = page.slotCount;
                        if (index > i) {
                            if (i >= 64) {
                                page.showToast(page.getFormattedString(2131886615, 64));
                                return;
                            }
                            i++;
                            page.slotCount = i;
                            SceneEntry entry = new SceneEntry();
                            entry.index = i;
                            entry.name = page.getResString(2131888144);
                            entry.type = i == 1 ? "main" : "audio";
                            AudioSceneView.applyScene(entry, page.slotCount);
                            scenes.put(page.slotCount, entry);
                            // Topped up and renumbered again so the new entry fits the sequence
                            // before saving.
                            DeviceHelper.ensureScenes(scenes, page.slotCount);
                            page.renumberScenes(false);
                            page.persistAndRefresh();
                            page.selectItem(page.slotCount);
                            return;
                        } else {
                            SceneEntry entry = scenes.get(index);
                            // Reuse the first existing slot that has no name yet.
                            if (entry != null && !DeviceHelper.hasSceneName(entry)) {
                                AudioSceneView.applyScene(entry, index);
                                page.selectItem(index);
                                return;
                            }
                            ++index;
                        }
                    }
                } else {
                    page.collapseOrClose();
                    return;
                }
            }
            case 5: {
                // Cases 5 and 6 both close the rename overlay without saving.
                page.activeSlot = null;
                page.overlayFrame.setVisibility(View.GONE);
                return;
            }
            case 6: {
                page.activeSlot = null;
                page.overlayFrame.setVisibility(View.GONE);
                return;
            }
            case 7: {
                if (page.rejectIfLocked() || page.activeSlot == null) {
                    return;
                }
                int index = page.activeSlot;
                Editable text = page.searchInput.getText();
                String value = text != null ? StringUtils.textOf(page.searchInput) : "";
                if (value.isEmpty()) {
                    page.showToast(page.getResString(2131886604));
                    return;
                }
                // Truncation happens before trimming, so two leading spaces plus 30 letters yields
                // 22 characters.
                if (value.length() > 24) {
                    value = value.substring(0, 24);
                }
                if (value != null) {
                    value = value.trim();
                }
                String oldName = DeviceHelper.sceneLabel(index);
                String resName = DeviceHelper.localizeSceneName(oldName);
                String name = value;
                // An empty name, or one equal to the stored label or its localized form, keeps the
                // stored label.
                if (name.isEmpty() || name.equals(oldName) || name.equals(resName)) {
                    name = oldName;
                }
                LinkedHashMap<Integer, SceneEntry> scenes = page.sceneMap;
                if (name != null) {
                    String trimmed = name.trim();
                    if (!trimmed.isEmpty()) {
                        // The duplicate check trims, ignores case and skips the slot being
                        // renamed.
                        boolean duplicate = false;
                        Iterator<Map.Entry<Integer, SceneEntry>> it = scenes.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, SceneEntry> other = it.next();
                            Integer key = other.getKey();
                            if (key != null && key != index) {
                                SceneEntry entry = other.getValue();
                                String otherName = entry != null ? entry.name : null;
                                if (otherName != null && trimmed.equalsIgnoreCase(otherName.trim())) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (duplicate) {
                            page.showToast(page.getResString(2131886654));
                            return;
                        }
                    }
                }
                // A slot without an entry gets one created under the active slot key.
                SceneEntry entry = scenes.get(page.activeSlot);
                if (entry == null) {
                    entry = new SceneEntry();
                    entry.index = index;
                    scenes.put(page.activeSlot, entry);
                }
                entry.name = name;
                page.persistAndRefresh();
                // The overlay closes only after the rename is persisted.
                page.activeSlot = null;
                page.overlayFrame.setVisibility(View.GONE);
                page.rebuildViews();
                page.showToast(page.getFormattedString(2131886657, DeviceHelper.getSceneTitle(index)));
                return;
            }
            case 8: {
                if (page.actionOverlay != null) {
                    page.actionOverlay.setVisibility(View.GONE);
                }
                return;
            }
            case 9:
                page.dismissPanel();
                return;
            case 10:
                if (page.audioPlaying) {
                    page.finished = false;
                    Activity activity = page.findActivity();
                    if (activity instanceof MiniProgramActivity) {
                        ((MiniProgramActivity) activity).cancelScanning();
                    }
                    page.updateSlotCountText(false);
                    return;
                }
                page.showPanel();
                return;
            case 11: {
                Activity activity = page.findActivity();
                if (activity instanceof MiniProgramActivity) {
                    ((MiniProgramActivity) activity).openQrScanner(null);
                    return;
                }
                return;
            }
            case 12:
                page.dismissPanel();
                return;
            case 13: {
                // Input is normalized by toHexColorOrNull, and null means invalid. Invalid input
                // stays in the field; a code already in a scene or in the pending list is cleared.
                String color = AppHelper.toHexColorOrNull(page.codeInput != null ? page.codeInput.getText().toString() : null);
                if (color == null) {
                    page.showToast(page.getResString(2131886603));
                    return;
                } else if (page.hasSceneWithCode(color)) {
                    page.showToast(page.getResString(2131886571));
                    if (page.codeInput != null) {
                        page.codeInput.setText("");
                    }
                    page.updateConfirmEnabled();
                    return;
                } else {
                    boolean duplicate = false;
                    Iterator<ValueTag> it = page.itemList.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (color.equalsIgnoreCase(it.next().text)) {
                                duplicate = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (duplicate) {
                        page.showToast(page.getResString(2131887921));
                        if (page.codeInput != null) {
                            page.codeInput.setText("");
                        }
                        page.updateConfirmEnabled();
                        return;
                    }
                    // The limit counts existing slots plus unbound ones; 60 slots and 4 unbound
                    // are rejected at 64.
                    int occupied = page.slotCount + page.countUnboundSlots();
                    if (occupied >= 64) {
                        page.showToast(page.getFormattedString(2131886615, 64));
                        return;
                    }
                    // The new tag gets 1000 and the list is re-sorted right away.
                    page.itemList.add(new ValueTag(color, 1000));
                    page.itemList.sort(new SortComparator(5));
                    if (page.codeInput != null) {
                        page.codeInput.setText("");
                    }
                    page.updateConfirmEnabled();
                    page.hideCodeKeyboard();
                    page.refreshTags();
                    page.updateSlotCountText(page.finished);
                    page.showToast(page.getFormattedString(2131887899, color));
                    return;
                }
            }
            case 14:
                page.resetState();
                return;
            case 15: {
                // Toggles selection mode. Entering it clears checks and releases the player.
                if (page.isEnabledState) {
                    page.resetSelection(true);
                } else {
                    page.isEnabledState = true;
                    page.checkedIds.clear();
                    page.releasePlayer();
                    page.refreshToggleState();
                    page.updateActionState();
                }
                if (page.compact) {
                    page.countLabel.setText(page.getResString(page.isEnabledState ? 2131886506 : 2131887026));
                    page.countLabel.setBackground(page.createButtonBackground(page.isEnabledState));
                    page.countLabel.setTextColor(page.isEnabledState ? -1 : -12629414);
                    return;
                }
                return;
            }
            case 16: {
                ArrayList<String> names = page.collectMaterialNames();
                // Select-all toggle: clears everything if all names are already checked, otherwise
                // checks them all. An empty name list leaves nothing checked.
                boolean all = !names.isEmpty() && page.checkedIds.containsAll(names);
                page.checkedIds.clear();
                if (!all) {
                    page.checkedIds.addAll(names);
                }
                page.updateSelectionUi();
                page.updateActionState();
                return;
            }
            case 17: {
                if (page.checkedIds.isEmpty()) {
                    page.showToast(page.getResString(2131887983));
                    return;
                }
                // Copied, so changes to checkedIds after this point do not alter what is sent.
                ArrayList<String> names = new ArrayList<>(page.checkedIds);
                Activity activity = page.findActivity();
                // Without an activity, materials are sent without confirmation.
                if (activity == null) {
                    page.sendMaterials(names);
                    return;
                }
                MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
                builder.setTitle(page.getResString(2131887916));
                builder.setMessage(page.getFormattedString(2131887915, names.size()));
                builder.setNegativeButton(page.getResString(2131886500), null);
                builder.setPositiveButton(page.getResString(2131886540), new DialogClickListener2(page, names, 1));
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener2(dialog, 5));
                dialog.show();
                return;
            }
            case 18:
            case 19:
                page.clearMaterial();
                return;
            case 20: {
                String name = page.nameInput.getText() != null ? StringUtils.textOf(page.nameInput) : "";
                if (name.isEmpty()) {
                    page.showToast(page.getResString(2131887939));
                    return;
                }
                // With no last-played id, the form is cleared instead of uploading.
                String audioId = page.lastPlayedId != null ? page.lastPlayedId : "";
                if (audioId.isEmpty()) {
                    page.clearMaterial();
                    return;
                }
                page.confirmPendingItems();
                page.showToast(page.getResString(2131887980));
                String token = DeviceHelper.getAccountId(page.getContext());
                String code = page.getDeviceKey();
                // The upload runs on its own thread, off the UI thread.
                new Thread(new TaskRunnable(page, audioId, name, token, code, 1)).start();
                return;
            }
            case 21: {
                // Shown only while actions are disabled, not already shown (dirty), and the frame
                // exists; it fades in over 180ms.
                if (!page.actionDisabled || page.dirty || page.dialogFrame == null) {
                    return;
                }
                page.dirty = true;
                page.dialogFrame.setAlpha(0.0f);
                page.dialogFrame.setVisibility(View.VISIBLE);
                page.dialogFrame.bringToFront();
                page.dialogFrame.animate().alpha(1.0f).setDuration(180L).start();
                return;
            }
            case 22:
                page.showProgress();
                return;
            case 23:
                page.showProgress();
                return;
            case 24:
                page.hideHint();
                return;
            case 25:
                page.hideHint();
                return;
            // Cancels an update in progress: the flag is set first, then the activity handler
            // finishes, then the page is told with the "__OTA_CANCELLED__" marker.
            default: {
                page.hideHint();
                if (page.actionDisabled) {
                    page.cancelRequested = true;
                    Activity activity = page.findActivity();
                    if (activity instanceof MiniProgramActivity) {
                        WelcomerFinisher handler = ((MiniProgramActivity) activity).inlineAudioOta;
                        if (handler != null) {
                            handler.finish();
                        }
                    }
                    page.onOtaFinished("__OTA_CANCELLED__", false);
                    return;
                }
                return;
            }
        }
    }
}
