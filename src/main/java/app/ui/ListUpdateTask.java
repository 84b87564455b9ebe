/*
 * Applies the results of background material-list work to an AudioSceneView, in one of two modes
 * chosen by kind. Kind 0 finishes a batch delete: items holds the removed ids, count is how many
 * were removed, and total is a second figure shown in the toast. It prunes the material list,
 * checked ids and scene bindings before reporting. Any other kind merges a fetched page of
 * JSONObject items into the owner's materials. In that mode count must still equal the owner's
 * progressPercent for the page to apply, and total becomes pageSize. Items with a small recorded
 * size go to a BackgroundTask thread for probing, tagged with the same count.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.model.AudioBinding;
import app.scene.SceneEntry;
import org.json.JSONObject;

public final class ListUpdateTask implements Runnable {
    public final int kind;
    public final AudioSceneView owner;
    public final int count;
    /**
     * The element type depends on kind: id strings for kind 0, JSONObject page items for the other
     * kind.
     */
    public final ArrayList items;
    public final int total;

    public ListUpdateTask(AudioSceneView owner, int count, ArrayList items, int total, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.count = count;
        this.items = items;
        this.total = total;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AudioSceneView owner = this.owner;
                ArrayList<JSONObject> materials = owner.materials;
                int count = this.count;
                // With count 0 or below nothing is removed, and only the toast and the empty-list
                // check run.
                if (count > 0) {
                    HashSet<String> removedIds = new HashSet<>(this.items);
                    for (Iterator<JSONObject> iterator = materials.iterator(); iterator.hasNext(); ) {
                        JSONObject item = iterator.next();
                        if (removedIds.contains(AudioSceneView.materialIdOf(item))) {
                            iterator.remove();
                        }
                    }
                    owner.checkedIds.removeAll(removedIds);
                    boolean changed = false;
                    // A scene bound to a removed material loses its binding; persistAndRefresh
                    // runs once, and only when at least one scene changed.
                    for (SceneEntry scene : (Collection<SceneEntry>) owner.sceneMap.values()) {
                        if (scene == null) {
                            continue;
                        }
                        AudioBinding binding = scene.binding;
                        if (binding != null && removedIds.contains(binding.id)) {
                            scene.binding = null;
                            changed = true;
                        }
                    }
                    if (changed) {
                        owner.persistAndRefresh();
                    }
                    owner.updateSelectionUi();
                    owner.updateActionState();
                }
                int total = this.total;
                // When count > 0, total 0 selects the single-number message and a non-zero total
                // the two-number message; count 3 with total 5 formats with 3 and 5. When count is
                // 0 or below, the same fallback message shows whatever total is.
                if (total == 0) {
                    if (count > 0) {
                        owner.showToast(owner.getFormattedString(2131887917, new Object[]{Integer.valueOf(count)}));
                    } else {
                        owner.showToast(owner.getResString(2131887020));
                    }
                } else if (count > 0) {
                    owner.showToast(owner.getFormattedString(2131887918, Integer.valueOf(count), Integer.valueOf(total)));
                } else {
                    owner.showToast(owner.getResString(2131887020));
                }
                // Runs after the removal, so deleting the last material resets the selection.
                if (materials.isEmpty()) {
                    owner.resetSelection(true);
                }
                return;
            }
            default: {
                AudioSceneView owner = this.owner;
                // A page whose count no longer matches progressPercent, or that arrives after
                // selectedKey is cleared, is dropped; disconnecting is still set false, as on
                // every exit of this branch.
                if (owner.progressPercent != this.count || owner.selectedKey == null) {
                    owner.disconnecting = false;
                    return;
                }
                ArrayList<JSONObject> pageItems = this.items;
                if (pageItems.isEmpty()) {
                    owner.hasMore = false;
                    owner.disconnecting = false;
                    owner.renderAudioList();
                    return;
                }
                // Ids held before the merge; a merged item is new unless its id is here, so items
                // with an empty id always count as new.
                HashSet<String> existingIds = new HashSet<>();
                for (JSONObject item : (ArrayList<JSONObject>) owner.materials) {
                    String remoteId = AudioSceneView.idOf(item);
                    if (!remoteId.isEmpty()) {
                        existingIds.add(remoteId);
                    }
                }
                // Insertion order keeps current materials first, then page entries; previousSize
                // is the size before the page, so the size after shows whether the page added any
                // keys.
                LinkedHashMap<String, JSONObject> uniqueItems = new LinkedHashMap<>();
                AudioSceneView.putUnique(uniqueItems, owner.materials);
                int previousSize = uniqueItems.size();
                AudioSceneView.putUnique(uniqueItems, pageItems);
                owner.materials.clear();
                ArrayList<JSONObject> needProbe = new ArrayList<>();
                for (JSONObject item : uniqueItems.values()) {
                    if (item == null) {
                        continue;
                    }
                    String remoteId = AudioSceneView.idOf(item);
                    boolean isNewItem = remoteId.isEmpty() || !existingIds.contains(remoteId);
                    try {
                        long size = AudioSceneView.extractFileSize(item);
                        // Only new items get fresh flags. An item under 256 bytes is queued for
                        // probing with both flags false; otherwise size is ready, and duration is
                        // ready only when optDurationMs is positive. Existing items keep their
                        // flags.
                        if (isNewItem) {
                            item.put("_sizeReady", false);
                            item.put("_durationReady", false);
                            if (size < 256L) {
                                needProbe.add(item);
                            } else {
                                item.put("_sizeReady", true);
                                item.put("_durationReady", AudioSceneView.optDurationMs(item) > 0L);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    owner.materials.add(item);
                }
                owner.pageSize = this.total;
                // More pages are assumed only when the page held at least 20 items and added a new
                // key. A 20-item page made up entirely of known entries leaves the size equal to
                // previousSize, so hasMore becomes false.
                owner.hasMore = pageItems.size() >= 20 && uniqueItems.size() > previousSize;
                owner.disconnecting = false;
                owner.renderAudioList();
                if (!needProbe.isEmpty()) {
                    // The probe thread gets its own list, built from needProbe.
                    ArrayList<JSONObject> probeCopy = new ArrayList<>(needProbe);
                    new Thread(new BackgroundTask(owner, probeCopy, this.count, 0), "mat-size-probe").start();
                }
                return;
            }
        }
    }
}
