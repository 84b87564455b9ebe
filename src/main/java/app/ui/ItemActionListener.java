/*
 * Handles taps on audio items for an owning AudioSceneView, and the mode fixed at construction
 * picks the behaviour: show a metadata panel, open the rename input, toggle playback, or bind the
 * item to the selected scene. Every branch reads the item's JSON and then changes the owner's
 * views and fields directly. The owner's panels, inputs, scene map and player helpers must
 * therefore be ready before a click arrives. Scene picking checks the combined size of all scene
 * bindings against a limit before it stores a new AudioBinding and persists it.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.deeplink.DeepLinkUtils;
import ble.BleLogger;
import limits.LimitResult;
import app.model.AudioBinding;
import app.scene.SceneEntry;
import app.device.DeviceHelper;

/**
 * Unified click listener for audio scene items.
 * Each instance carries a JSONObject (item data) and an action mode.
 */
public final class ItemActionListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0, 1, 2, or any other value for scene picking.
     */
    public final int mode;                // action discriminator
    public final AudioSceneView owner;   // owning view
    /**
     * Raw item JSON; fields are read with fallback keys such as title then name, and id then
     * materialId.
     */
    public final JSONObject item;         // item data

    public ItemActionListener(AudioSceneView owner, JSONObject item, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: // detail panel — display full metadata
                // Reads from the normalized copy, so the detail keys follow the shape
                // normalizeAudioInfo returns. The title falls back from title to name to a
                // resource string, and a blank result also gets that resource string.
                JSONObject audioDetail = AudioSceneView.normalizeAudioInfo(item);
                String title = audioDetail
                        .optString("title", audioDetail.optString("name", owner.getResString(2131886665)));
                if (title.trim().isEmpty()) {
                    title = owner.getResString(2131886665);
                }
                owner.emptyLabel.setText(title);
                // Clears rows left from the previously shown item before rebuilding.
                owner.detailList.removeAllViews();

                // Each entry is a label/value pair. Only fields with a usable value are added,
                // except bit depth, which gets a default.
                List<String[]> entries = new ArrayList<>();
                String audioFormat = AudioSceneView.optFirstString(audioDetail, "fileFormat", "format");
                if (audioFormat != null) {
                    entries.add(new String[]{owner.getResString(2131887965), audioFormat.toUpperCase(Locale.US)});
                }
                long sizeValue = AudioSceneView.extractFileSize(audioDetail);
                if (sizeValue > 0) {
                    entries.add(new String[]{owner.getResString(2131887967), AudioSceneView.formatFileSize(sizeValue)});
                }
                // Tries four key spellings in turn, and a later key is read only when the earlier
                // ones are absent. For example, only bits_per_sample 24 gives 24. No keys at all
                // gives 0, which then becomes 16 bit.
                int bitDepth = audioDetail.optInt("bitDepth",
                        audioDetail.optInt("bit_depth",
                                audioDetail.optInt("bitsPerSample", audioDetail.optInt("bits_per_sample", 0))));
                if (bitDepth <= 0) {
                    bitDepth = 16;
                }
                entries.add(new String[]{owner.getResString(2131887960), BleLogger.concat(bitDepth, " bit", new StringBuilder())});
                int bitrateValue = audioDetail.optInt("bitrate", 0);
                if (bitrateValue > 0) {
                    entries.add(new String[]{owner.getResString(2131887961), BleLogger.concat(bitrateValue, " kbps", new StringBuilder())});
                }
                int sampleRateValue = audioDetail.optInt("sampleRate", audioDetail.optInt("sample_rate", 0));
                if (sampleRateValue > 0) {
                    entries.add(new String[]{owner.getResString(2131887966), BleLogger.concat(sampleRateValue, " Hz", new StringBuilder())});
                }
                int channelCountValue = audioDetail.optInt("channels", 0);
                if (channelCountValue > 0) {
                    // A count of 1 uses a fixed resource string; any other positive count is
                    // formatted into a template with the number.
                    String channelDesc = channelCountValue == 1
                            ? owner.getResString(2131887938)
                            : owner.getFormattedString(2131887912, channelCountValue);
                    entries.add(new String[]{owner.getResString(2131887962), channelDesc});
                }
                String encodingType = AudioSceneView.optFirstString(audioDetail, "encodingType", "encoding_type");
                if (encodingType != null) {
                    entries.add(new String[]{owner.getResString(2131887964), encodingType});
                }
                // The duration is taken in milliseconds and only shown when positive.
                long durationValue = AudioSceneView.optDurationMs(audioDetail);
                if (durationValue > 0) {
                    entries.add(new String[]{owner.getResString(2131887963), owner.formatDuration(durationValue)});
                }

                if (entries.isEmpty()) {
                    TextView labelView = owner.createLabel(owner.getResString(2131887945), 13, -7035976, false);
                    labelView.setGravity(17);
                    labelView.setPadding(0, owner.dp(12), 0, owner.dp(12));
                    owner.detailList.addView(labelView);
                } else {
                    // Entries are laid out two per row, with a divider between rows
                    int maxRows = 0;
                    // Walks the entries two at a time. For five entries the rows are (0,1), (2,3),
                    // (4,-). Dividers follow only the first two rows, because isLastIndex turns
                    // true once the advanced index reaches the size.
                    while (maxRows < entries.size()) {
                        String[] leftEntry = entries.get(maxRows);
                        String[] rightEntry = maxRows + 1 < entries.size() ? entries.get(maxRows + 1) : null;
                        maxRows += 2;
                        boolean isLastIndex = maxRows >= entries.size();

                        ViewGroup parentView = owner.detailList;
                        LinearLayout containerView = new LinearLayout(owner.getContext());
                        containerView.setOrientation(1);
                        containerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        LinearLayout rowLayout = new LinearLayout(owner.getContext());
                        rowLayout.setOrientation(0);
                        rowLayout.setPadding(0, owner.dp(10), 0, owner.dp(10));
                        View firstInfoView = owner.createLabeledText(leftEntry[0], leftEntry[1]);
                        firstInfoView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        rowLayout.addView(firstInfoView);
                        // A missing right entry still gets a placeholder cell set to visibility 4
                        // (INVISIBLE). It keeps its half of the row width, so the left cell does
                        // not stretch.
                        String rightTitle = rightEntry != null ? rightEntry[0] : " ";
                        String rightValue2 = rightEntry != null ? rightEntry[1] : " ";
                        View view2 = owner.createLabeledText(rightTitle, rightValue2);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        lp2.leftMargin = owner.dp(12);
                        view2.setLayoutParams(lp2);
                        view2.setVisibility(rightEntry != null ? 0 : 4);
                        rowLayout.addView(view2);
                        containerView.addView(rowLayout);
                        if (!isLastIndex) {
                            View divLine = new View(owner.getContext());
                            divLine.setBackgroundColor(-1906448);
                            containerView.addView(divLine, new LinearLayout.LayoutParams(-1, owner.dp(1)));
                        }
                        parentView.addView(containerView);
                    }
                }
                // Visibility 0 is VISIBLE; bringToFront raises the overlay above its sibling
                // views.
                owner.actionOverlay.setVisibility(0);
                owner.actionOverlay.bringToFront();
                break;
            case 1: // editName — open rename input with current title
                // Items with an empty material id are ignored. Otherwise the id is stored in
                // owner.lastPlayedId before the input is shown.
                String materialIdE = AudioSceneView.materialIdOf(item);
                if (!materialIdE.isEmpty()) {
                    owner.lastPlayedId = materialIdE;
                    String nameE = item.optString("title", item.optString("name", "")).trim();
                    owner.nameInput.setText(nameE);
                    if (!nameE.isEmpty()) {
                        // Moves the cursor to the end of the prefilled name; skipped for an empty
                        // name.
                        owner.nameInput.setSelection(nameE.length());
                    }
                    owner.iconContainer.setVisibility(0);
                    owner.iconContainer.bringToFront();
                    owner.nameInput.requestFocus();
                    Context context = owner.getContext();
                    // Requests the soft keyboard with flag 1 (SHOW_IMPLICIT), only when a context
                    // and the input method service are both available.
                    InputMethodManager imm = context == null ? null : (InputMethodManager) context.getSystemService("input_method");
                    if (imm != null) {
                        imm.showSoftInput(owner.nameInput, 1);
                    }
                }
                break;
            case 2: // playToggle — start playback of this item or refresh the active one
                // The key prefers id over materialId and is empty when both are missing. It is
                // compared against both owner tracking fields.
                String mid = item.optString("id", item.optString("materialId", ""));
                // If this item is already active, release the player and refresh the panel
                if (mid.equals(owner.currentTitle) || mid.equals(owner.currentUrl)) {
                    owner.releasePlayer();
                    owner.updateScenePanel();
                    return;
                }
                // Stop any existing playback, build audio URLs, and attempt to play
                owner.stopPlayback();
                // Stops and releases any player before building candidates, so nothing keeps
                // playing if the steps below return early.
                owner.releasePlayer();
                String primaryUrl = AudioSceneView.findAudioUrl(item);
                // The single primary URL is expanded into an ordered candidate list. An empty list
                // ends with a toast and leaves the tracking fields unchanged.
                ArrayList<String> urls = AudioSceneView.buildAudioUrls(primaryUrl);
                if (urls.isEmpty()) {
                    owner.showToast(owner.getResString(2131887946));
                    return;
                }
                // Set current tracking identifiers
                owner.currentUrl = mid;
                // Only this item's id is kept, in currentUrl. The title, loading slot and channel
                // count are cleared so values from the previous item are not reused.
                owner.currentTitle = null;
                owner.loadingSlot = null;
                owner.channelCount = null;
                // When tryResumePlayback returns true it has handled playback, and the candidate
                // queue below is not set.
                if (owner.tryResumePlayback(mid, urls)) {
                    return;
                }
                // Queue up playback candidates and start from first
                owner.pendingCommands = urls;
                owner.playlistIndex = 0;
                owner.playUrlAt(0);
                owner.updateActionState();
                break;
            default: // scenePick — assign audio material to current scene
                // Does nothing without a selected scene key or a SceneEntry for that key in
                // sceneMap.
                Integer sk = owner.selectedKey;
                if (sk == null) break;
                SceneEntry panel = (SceneEntry) owner.sceneMap.get(sk);
                if (panel == null) break;
                String pickedId = item.optString("id", item.optString("materialId", ""));
                // Remove binding if already assigned
                if (DeviceHelper.hasSceneName(panel) && pickedId.equals(panel.binding.id)) {
                    panel.binding = null;
                    owner.persistAndRefresh();
                    owner.showToast(owner.getResString(2131886582));
                    owner.renderAudioList();
                    return;
                }
                // In non-compact mode, later scenes need a display name first
                if (!owner.compact && owner.selectedKey != null && owner.selectedKey > 1
                        && AudioSceneView.displayNameOf(panel) == null) {
                    owner.showToast(owner.getResString(2131887907));
                    owner.resetState();
                    owner.beginNewScene();
                    return;
                }
                // Build set of selected materials and check size limit
                int currentIdx = owner.selectedKey;
                List<JSONObject> activeSet = new ArrayList<>();
                // Slots run from 1 to slotCount, and at least slot 1. The selected slot counts the
                // picked item, and each other named slot counts its current binding. For example,
                // with slotCount 3 and key 2 the set is slot 1's material, this item, and slot 3's
                // material.
                for (int i = 1; i <= Math.max(1, owner.slotCount); i++) {
                    if (i == currentIdx) {
                        activeSet.add(item);
                    } else {
                        SceneEntry sp = (SceneEntry) owner.sceneMap.get(i);
                        if (DeviceHelper.hasSceneName(sp)) {
                            JSONObject lookedUp = owner.findMaterial(sp.binding.id);
                            if (lookedUp != null) {
                                activeSet.add(lookedUp);
                            } else {
                                JSONObject fb = new JSONObject();
                                // A put that throws is ignored, and the partly filled object is
                                // still added to the set.
                                try {
                                    fb.put("id", sp.binding.id);
                                    String t = sp.binding.name;
                                    fb.put("title", t != null ? t : "");
                                    fb.put("durationMs", sp.binding.durationMs);
                                } catch (Exception ignored) {
                                }
                                activeSet.add(fb);
                            }
                        }
                    }
                }
                // The estimated total bytes of the whole set become a LimitResult. If it is not
                // within the limit, nothing is bound and a dialog shows the figures.
                LimitResult sizeResult = DeepLinkUtils.createSizeState(DeepLinkUtils.estimateTotalBytes(activeSet));
                if (!sizeResult.within) {
                    // Show limit warning dialog
                    String warnName = item.optString("title", item.optString("name", owner.getResString(2131887984)));
                    if (warnName.trim().isEmpty()) {
                        warnName = owner.getResString(2131887984);
                    }
                    String warnTitle = owner.getResString(2131886623);
                    // The template gets four values: a fixed byte figure, the item name, the total
                    // and the limit. An empty result falls back to a plain total-over-fixed-figure
                    // text.
                    String warnMsg = com.bumptech.glide.d_2.getString(2131886620, new Object[]{
                            DeepLinkUtils.formatBytes(507904L), warnName,
                            DeepLinkUtils.formatBytes(sizeResult.totalBytes),
                            DeepLinkUtils.formatBytes(sizeResult.limitBytes)});
                    if (warnMsg.isEmpty()) {
                        warnMsg = "Over limit: " + DeepLinkUtils.formatBytes(sizeResult.totalBytes) + " / "
                                + DeepLinkUtils.formatBytes(507904L);
                    }
                    owner.showMessage(warnTitle, warnMsg);
                    return;
                }
                // Check if this is a replacement (for toast message)
                boolean isReplacing = DeviceHelper.hasSceneName(panel);
                // Create the audio binding for this scene
                AudioBinding bind = new AudioBinding();
                bind.id = pickedId;
                bind.name = item.optString("title", item.optString("name", ""));
                bind.boundAt = System.currentTimeMillis();
                // Extract duration, converting seconds to milliseconds if needed
                long duration = item.optLong("durationMs", item.optLong("duration", 0));
                bind.durationMs = duration;
                if (duration > 0 && duration < 1000) {
                    bind.durationMs = duration * 1000;
                }
                // Resolve file format
                String fmt = AudioSceneView.optFirstString(item, "fileFormat", "format");
                if (fmt == null) {
                    fmt = AudioSceneView.resolveFileName(item);
                }
                // The format comes from fileFormat or format, else from resolveFileName; null or
                // empty becomes mp3.
                bind.format = fmt == null || fmt.isEmpty() ? "mp3" : fmt;
                // isReplacing was read before this assignment; reading it afterwards would always
                // find a binding.
                panel.binding = bind;
                // Update display label for compact mode
                if (owner.compact) {
                    // In compact mode the scene label follows the bound name, with a resource
                    // string for a blank name. Scenes are then renumbered.
                    String name = bind.name;
                    if (name != null && !name.trim().isEmpty()) {
                        panel.name = bind.name.trim();
                    } else {
                        panel.name = owner.getResString(2131888144);
                    }
                    owner.renumberScenes(false);
                }
                // Persist, show feedback, and reset state
                owner.persistAndRefresh();
                // The toast text differs for replacing an existing binding and for a first
                // binding.
                owner.showToast(owner.getResString(isReplacing ? 2131886580 : 2131886578));
                owner.selectMaterial(item);
                owner.resetState();
                break;
        }
    }
}
