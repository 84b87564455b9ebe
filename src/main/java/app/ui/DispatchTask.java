/*
 * Runs one of four deferred jobs chosen by `mode`, each casting `target` and `payload` to the
 * types its branch expects. Mode 0 merges a device scene report into an `AudioSceneView`'s slots.
 * Mode 1 crops a recorded video and hands the result to the UI thread. Mode 2 builds a mini
 * program control page into a container. Any other mode applies one page of likers to a list. The
 * modes that touch a screen first compare `sequence` with a counter on that screen and drop stale
 * results, so callers must capture the counter when the task is created.
 */
package app.ui;

import app.account.SessionStore;
import app.device.DeviceHelper;
import app.media.util.AppHelper;
import app.mall.AvatarUtils;
import app.mall.JsonResult;
import app.model.AudioBinding;
import app.scene.SceneEntry;
import app.model.MallShootLog;
import app.ui.handlers.LikerItem;
import app.ui.handlers.MallShootUiTask;
import app.ui.handlers.MiniProgramTask;
import app.util.CarSoundPlayer;
import app.util.ToastHelper;
import app.util.VideoRatioCropper;
import app.util.ViewUtils;
import app.util2.AppUtils;
import ui.rockerbar.RockerBarModel;

import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.MallShootActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in `run`: 0 for the scene merge, 1 for the video crop, 2 for the mini
     * program page, and any other value for the likers page.
     */
    public final int mode;
    /**
     * Its type depends on `mode`: a `JSONObject` scene report, a `File` to crop, a `ViewGroup`
     * container, or a `JsonResult`. A mismatched pairing fails with a `ClassCastException` when
     * the task runs.
     */
    public final Object payload;
    /**
     * Its meaning depends on `mode`: the state flag passed through to `applyDeviceState`, the crop
     * option, whether stepless speed is enabled, or whether the likers list is being refreshed
     * rather than extended.
     */
    public final boolean flag;
    /**
     * A request stamp captured when the task is created. For modes 0, 2 and the likers mode it
     * must still equal the target's current counter, or the task does nothing.
     */
    public final int sequence;
    /**
     * Receives the result and is cast per mode to `AudioSceneView`, `MallShootActivity`,
     * `MiniProgramActivity` or `ProfileLikesLikersActivity`.
     */
    public final KeyEvent.Callback target;

    public DispatchTask(KeyEvent.Callback target, int sequence, Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.sequence = sequence;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Shortcut for the video crop job. It fixes `mode` to 1, so `payload` is always the source
     * `File`.
     */
    public DispatchTask(MallShootActivity mallShootActivity, File file, boolean flag, int sequence) {
        this.mode = 1;
        this.target = mallShootActivity;
        this.payload = file;
        this.flag = flag;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        // Every branch returns from inside the switch. No state is carried between cases.
        switch (this.mode) {
            case 0:
                AudioSceneView audioSceneView = (AudioSceneView) this.target;
                // A report tagged with an older `moduleCode` belongs to a superseded query and is
                // ignored.
                if (this.sequence != audioSceneView.moduleCode) {
                    return;
                }
                JSONObject sceneState = (JSONObject) this.payload;
                boolean stateFlag = this.flag;
                // In USB mode, a pending scene edit blocks the whole merge so that the report
                // cannot overwrite the user's unsaved changes. In that case nothing is applied.
                if (!audioSceneView.isUsbMode || !audioSceneView.hasPendingSceneEditState()) {
                    // In USB mode, once the audio query is ready, only `applyDeviceState` runs
                    // (see the else branch below). The slot merge runs outside USB mode, or in USB
                    // mode before the query is ready.
                    if (!audioSceneView.isUsbMode || !audioSceneView.usbAudioQueryReady) {
                        if (audioSceneView.isUsbMode) {
                            // Shortcut path. If the local slot summary equals the OTA fingerprint
                            // stored for this owner, channel and device, and the report carries no
                            // fingerprint or the same one, the slots already match the device. In
                            // that case only state is applied and OTA is checked, and the merge is
                            // skipped.
                            String summary = DeviceHelper.normalizeScenes(DeviceHelper.buildSceneSummary(audioSceneView.sceneMap, audioSceneView.slotCount));
                            String ownerOpenId = DeviceHelper.getOwnerOpenId(audioSceneView.getContext());
                            String storedDeviceId = audioSceneView.deviceId;
                            // Without a device id, no fingerprint is looked up. The resulting
                            // empty value makes the shortcut test fail and forces the full merge.
                            String storedFingerprint = (storedDeviceId == null || storedDeviceId.isEmpty()) ? "" : DeviceHelper.normalizeScenes(DeviceHelper.getOtaFingerprint(audioSceneView.getContext(), audioSceneView.getChannelName(), ownerOpenId, audioSceneView.deviceId));
                            // Reads `audioOtaFingerprint`, falling back to `lastOtaFingerprint`,
                            // and normalizes it the same way as the other two values so that all
                            // three can be compared.
                            String reportedFingerprint = DeviceHelper.normalizeScenes(sceneState.optString("audioOtaFingerprint", sceneState.optString("lastOtaFingerprint", "")).trim());
                            if (!storedFingerprint.isEmpty() && summary.equals(storedFingerprint) && (reportedFingerprint.isEmpty() || reportedFingerprint.equals(storedFingerprint))) {
                                audioSceneView.applyDeviceState(sceneState, stateFlag);
                                audioSceneView.checkAndStartOta();
                                return;
                            }
                        }
                        // `remoteAudio` becomes true as soon as any reported scene has an audio
                        // block with a non-empty `materialId` (or `material_id`). Only the first
                        // hit matters, so the loop breaks there.
                        JSONObject scenes = sceneState.optJSONObject("scenes");
                        boolean localBound = false;
                        boolean remoteAudio = false;
                        if (scenes != null) {
                            JSONArray names = scenes.names();
                            if (names != null) {
                                for (int n = 0; n < names.length(); n++) {
                                    JSONObject scene = scenes.optJSONObject(names.optString(n));
                                    JSONObject audio = scene != null ? scene.optJSONObject("audio") : null;
                                    if (audio != null && audio.optString("materialId", audio.optString("material_id", "")).length() > 0) {
                                        remoteAudio = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // `localBound` becomes true if at least one local slot passes
                        // `DeviceHelper.hasSceneName`.
                        Iterator it = audioSceneView.sceneMap.values().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (DeviceHelper.hasSceneName((SceneEntry) it.next())) {
                                    localBound = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        int sensorCount = sceneState.optInt("sensorCount", 0);
                        // The scene structure may only grow on an unlocked single-scene device without accessory codes
                        boolean allowStructureGrowth = false;
                        String currentDeviceId = audioSceneView.deviceId;
                        if (currentDeviceId != null && !currentDeviceId.isEmpty()) {
                            Context context = audioSceneView.getContext();
                            String ownerId = DeviceHelper.getOwnerOpenId(audioSceneView.getContext());
                            String lockDeviceId = audioSceneView.deviceId;
                            boolean structLocked;
                            // The lock flag is stored per owner and per trimmed device id in the
                            // `speaker_device_store_v2` preferences. A blank id counts as
                            // unlocked.
                            if (lockDeviceId.trim().isEmpty()) {
                                structLocked = false;
                            } else {
                                SharedPreferences preferences = context.getSharedPreferences("speaker_device_store_v2", 0);
                                String lockKey = "device_sensor_struct_lock_v1:" + ownerId + ":" + lockDeviceId.trim();
                                structLocked = preferences.getBoolean(lockKey, false);
                            }
                            // Growth also requires at most one configured slot. A slot above index
                            // 1 whose accessory code is non-blank and not the all-zero string also
                            // blocks growth. Null keys and null slots are skipped.
                            if (!structLocked && audioSceneView.slotCount <= 1) {
                                boolean hasAccessoryCodes = false;
                                Iterator entries = audioSceneView.sceneMap.entrySet().iterator();
                                while (entries.hasNext()) {
                                    Map.Entry entry = (Map.Entry) entries.next();
                                    if (entry.getKey() == null || ((Integer) entry.getKey()).intValue() <= 1) {
                                        continue;
                                    }
                                    SceneEntry slot = (SceneEntry) entry.getValue();
                                    if (slot == null) {
                                        continue;
                                    }
                                    String code = slot.accCode;
                                    if (code != null && !code.trim().isEmpty() && !"000000".equalsIgnoreCase(slot.accCode.trim())) {
                                        hasAccessoryCodes = true;
                                        break;
                                    }
                                }
                                allowStructureGrowth = !hasAccessoryCodes;
                            }
                        }
                        // When growth is allowed, the local structure counts as incomplete if the
                        // device reports more sensors than `slotCount`. It also counts as
                        // incomplete if a reported scene above index 1 has an `accCode` while the
                        // matching local slot is missing or has no code.
                        boolean structureIncomplete = false;
                        if (allowStructureGrowth) {
                            if (sensorCount > audioSceneView.slotCount) {
                                structureIncomplete = true;
                            } else if (scenes != null) {
                                JSONArray names = scenes.names();
                                if (names != null) {
                                    for (int n = 0; n < names.length(); n++) {
                                        String key = names.optString(n);
                                        int index = 0;
                                        try {
                                            // Scene keys that are not numeric stay at index 0 and
                                            // are skipped by the `index > 1` test.
                                            index = Integer.parseInt(key);
                                        } catch (Exception ignored) {
                                        }
                                        if (index > 1) {
                                            JSONObject scene = scenes.optJSONObject(key);
                                            if (scene != null && !scene.optString("accCode", "").trim().isEmpty()) {
                                                SceneEntry slot = (SceneEntry) audioSceneView.sceneMap.get(index);
                                                if (slot == null || slot.accCode == null || slot.accCode.trim().isEmpty()) {
                                                    structureIncomplete = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Compares how much the report holds (`countItems`) with a completeness
                        // score for the local slots. The score is ten per configured slot plus one
                        // per map entry. Each slot then adds 2 for a name, 3 for an accessory code
                        // and 5 for `hasSceneName`. For example, with two slots, one fully filled
                        // and one with only a name, the score is 20 + 2 + 10 + 2 = 34.
                        int countItems = AudioSceneView.countItems(sceneState);
                        int sceneCount = audioSceneView.slotCount;
                        int score = (sceneCount <= 0 ? 0 : sceneCount * 10) + audioSceneView.sceneMap.size();
                        for (SceneEntry trackSlot : (Collection<SceneEntry>) audioSceneView.sceneMap.values()) {
                            if (trackSlot != null) {
                                if (trackSlot.name != null && !trackSlot.name.trim().isEmpty()) {
                                    score += 2;
                                }
                                if (trackSlot.accCode != null && !trackSlot.accCode.trim().isEmpty()) {
                                    score += 3;
                                }
                                if (DeviceHelper.hasSceneName(trackSlot)) {
                                    score += 5;
                                }
                            }
                        }
                        boolean hasScenes = scenes != null && scenes.names() != null && scenes.names().length() > 0;
                        // Local slots are at least as complete as the report: only take over scene names
                        if (localBound && !remoteAudio && !structureIncomplete && score >= countItems) {
                            if (scenes != null) {
                                JSONArray names = scenes.names();
                                if (names != null) {
                                    for (int n = 0; n < names.length(); n++) {
                                        String key = names.optString(n);
                                        int index = 0;
                                        try {
                                            index = Integer.parseInt(key);
                                        } catch (Exception ignored) {
                                        }
                                        JSONObject scene = scenes.optJSONObject(key);
                                        if (index >= 1 && scene != null) {
                                            String sceneName = scene.optString("sceneName", "").trim();
                                            if (!sceneName.isEmpty()) {
                                                SceneEntry slot = (SceneEntry) audioSceneView.sceneMap.get(index);
                                                if (slot == null) {
                                                    slot = new SceneEntry();
                                                    slot.index = index;
                                                    audioSceneView.sceneMap.put(Integer.valueOf(index), slot);
                                                }
                                                slot.name = sceneName;
                                            }
                                        }
                                    }
                                }
                            }
                            audioSceneView.applyDeviceState(sceneState, stateFlag);
                            audioSceneView.saveSlots();
                            audioSceneView.rebuildViews();
                            audioSceneView.checkAndStartOta();
                            // The `ActionRunnable` thread starts here only when the report
                            // contained at least one scene.
                            if (hasScenes) {
                                new Thread(new ActionRunnable(audioSceneView, 3)).start();
                                return;
                            }
                            return;
                        }
                        // `overwrite` is false only when all of these hold: the local score
                        // reaches the report's count, local slots are bound or the report has no
                        // audio, the structure is complete, and a tie on score does not come with
                        // remote audio. For example, score 34 against count 34 with remote audio
                        // gives `overwrite` = true, so reported codes and audio replace local
                        // ones.
                        boolean overwrite = !(countItems <= score && (localBound || !remoteAudio) && !structureIncomplete && (countItems != score || !remoteAudio));
                        if (scenes != null) {
                            JSONArray names = scenes.names();
                            if (names != null) {
                                for (int n = 0; n < names.length(); n++) {
                                    String key = names.optString(n);
                                    int index = 0;
                                    try {
                                        index = Integer.parseInt(key);
                                    } catch (Exception ignored) {
                                    }
                                    JSONObject scene = scenes.optJSONObject(key);
                                    // A reported index beyond `slotCount` is merged only while
                                    // growth is allowed. Index 0 and unparsable keys are always
                                    // skipped.
                                    if (index >= 1 && scene != null && (index <= audioSceneView.slotCount || allowStructureGrowth)) {
                                        SceneEntry slot = (SceneEntry) audioSceneView.sceneMap.get(index);
                                        if (slot == null) {
                                            if (!allowStructureGrowth && index > audioSceneView.slotCount) {
                                                continue;
                                            }
                                            slot = new SceneEntry();
                                            slot.index = index;
                                            audioSceneView.sceneMap.put(Integer.valueOf(index), slot);
                                        }
                                        String sceneName = scene.optString("sceneName", "").trim();
                                        if (!sceneName.isEmpty()) {
                                            slot.name = sceneName;
                                        }
                                        // Slot 1 is always the main unit. Other slots take
                                        // `deviceType`, defaulting to `accessory`.
                                        slot.type = index == 1 ? "main" : scene.optString("deviceType", "accessory");
                                        // The code is taken from the first key found among
                                        // `accCode`, `bindCode` and `triggerCode`. It replaces an
                                        // existing code only when `overwrite` is set or the slot
                                        // has no code yet.
                                        String code = scene.optString("accCode", scene.optString("bindCode", scene.optString("triggerCode", ""))).trim();
                                        if (!code.isEmpty() && (overwrite || slot.accCode == null || slot.accCode.trim().isEmpty())) {
                                            // If `AppHelper.toHexColorOrNull` accepts the code,
                                            // its result is stored. Otherwise the trimmed code is
                                            // stored in upper case using `Locale.US`, so the
                                            // result does not depend on the device locale.
                                            String hexColorOrNull = AppHelper.toHexColorOrNull(code);
                                            if (hexColorOrNull == null) {
                                                hexColorOrNull = code.toUpperCase(Locale.US);
                                            }
                                            slot.accCode = hexColorOrNull;
                                        }
                                        // A slot left without a code falls back to its
                                        // `savedAccCode`, normalized the same way. Any non-empty
                                        // code is then written back to `savedAccCode`, so it
                                        // survives a later report that omits it.
                                        if (slot.accCode == null || slot.accCode.trim().isEmpty()) {
                                            if (slot.savedAccCode != null && !slot.savedAccCode.trim().isEmpty()) {
                                                String savedHex = AppHelper.toHexColorOrNull(slot.savedAccCode);
                                                if (savedHex == null) {
                                                    savedHex = slot.savedAccCode.trim().toUpperCase(Locale.US);
                                                }
                                                slot.accCode = savedHex;
                                            }
                                        }
                                        if (slot.accCode != null && !slot.accCode.isEmpty()) {
                                            slot.savedAccCode = slot.accCode;
                                        }
                                        JSONObject audio = scene.optJSONObject("audio");
                                        String materialId = audio != null ? audio.optString("materialId", audio.optString("material_id", "")) : "";
                                        // Reported audio replaces the slot's binding only when
                                        // `overwrite` is set or the slot fails `hasSceneName`. The
                                        // track order defaults to the scene index and is never
                                        // below 1. `boundAt` defaults to the current time.
                                        if (!materialId.isEmpty() && (overwrite || !DeviceHelper.hasSceneName(slot))) {
                                            AudioBinding trackInfo = new AudioBinding();
                                            trackInfo.id = materialId;
                                            trackInfo.name = audio.optString("title", audio.optString("name", ""));
                                            trackInfo.order = Math.max(1, audio.optInt("trackIndex", index));
                                            trackInfo.boundAt = audio.optLong("boundAt", System.currentTimeMillis());
                                            trackInfo.durationMs = audio.optLong("durationMs", 0L);
                                            slot.binding = trackInfo;
                                        }
                                    }
                                }
                            }
                        }
                        // With growth allowed, `slotCount` rises to the reported sensor count,
                        // capped at 64. For example, 5 sensors on a one-slot device give 5, while
                        // 100 give 64. Otherwise, slots above `slotCount` are removed. The keys
                        // are copied first so the map can be changed during the loop.
                        if (allowStructureGrowth && sensorCount >= 1) {
                            audioSceneView.slotCount = Math.min(Math.max(sensorCount, audioSceneView.slotCount), 64);
                        } else {
                            Iterator keys = new ArrayList(audioSceneView.sceneMap.keySet()).iterator();
                            while (keys.hasNext()) {
                                Integer num = (Integer) keys.next();
                                if (num != null && num.intValue() > audioSceneView.slotCount) {
                                    audioSceneView.sceneMap.remove(num);
                                }
                            }
                        }
                        // After the slot set is final, slots are filled up to `slotCount` and
                        // ordered, then state is applied, slots are saved and views are rebuilt,
                        // in that order.
                        DeviceHelper.ensureScenes(audioSceneView.sceneMap, audioSceneView.slotCount);
                        DeviceHelper.assignSceneOrders(audioSceneView.sceneMap, audioSceneView.slotCount);
                        audioSceneView.applyDeviceState(sceneState, stateFlag);
                        audioSceneView.saveSlots();
                        audioSceneView.rebuildViews();
                        audioSceneView.checkAndStartOta();
                        // The audio list is re-rendered only while a scene is selected.
                        if (audioSceneView.selectedKey != null) {
                            audioSceneView.renderAudioList();
                        }
                        // The `ActionRunnable` thread starts when the caller's flag is set or
                        // local data was overwritten.
                        if (stateFlag || overwrite) {
                            new Thread(new ActionRunnable(audioSceneView, 3)).start();
                            return;
                        }
                        return;
                    }
                    audioSceneView.applyDeviceState(sceneState, stateFlag);
                }
                return;
            case 1:
                File sourceFile = (File) this.payload;
                boolean cropFlag = this.flag;
                MallShootLog mallShootLog = MallShootActivity.shootResult;
                MallShootActivity mallShootActivity = (MallShootActivity) this.target;
                File croppedFile;
                try {
                    // The crop runs on the thread that runs this task. Both its outcomes reach the
                    // activity through `runOnUiThread`.
                    croppedFile = VideoRatioCropper.cropToRatio(mallShootActivity.getApplicationContext(), sourceFile, cropFlag);
                } catch (Exception e) {
                    // On any crop failure, `MallShootUiTask` is posted with code 1 and no file is
                    // passed on.
                    mallShootActivity.runOnUiThread(new MallShootUiTask(mallShootActivity, 1));
                    return;
                }
                String absolutePath = croppedFile.getAbsolutePath();
                // The cropped file, its path and the original `sequence` are handed to
                // `PendingTask` with code 3, which lets the activity match the result to its
                // request.
                mallShootActivity.runOnUiThread(new PendingTask(mallShootActivity, croppedFile, absolutePath, this.sequence, 3));
                return;
            case 2:
                MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.target;
                ViewGroup container = (ViewGroup) this.payload;
                boolean steplessEnabled = this.flag;
                int defaultMode = MiniProgramActivity.DEFAULT_MODE;
                // The page is built only for a live activity whose `gateCounter` still matches, so
                // an older build cannot overwrite a newer one.
                if (miniProgramActivity.isFinishing() || miniProgramActivity.isDestroyed() || this.sequence != miniProgramActivity.gateCounter) {
                    return;
                }
                try {
                    String programJson = miniProgramActivity.getIntent().getStringExtra("program_json");
                    // Without a `program_json` extra, nothing is built. When a `uuid` is present,
                    // the product number is filled into the program before the page is read.
                    if (programJson != null && !programJson.isEmpty()) {
                        JSONObject program = new JSONObject(programJson);
                        String uuid = miniProgramActivity.getIntent().getStringExtra("uuid");
                        if (uuid != null && !uuid.isEmpty()) {
                            DeviceHelper.fillProductNo(miniProgramActivity, program, uuid);
                        }
                        JSONObject packages = program.optJSONObject("packages");
                        if (packages == null) {
                            return;
                        }
                        // `control_page` holds the page as a JSON string, so it is parsed a second
                        // time. A missing `packages` object or an empty page ends the build
                        // quietly.
                        String controlPage = packages.optString("control_page", "");
                        if (controlPage.isEmpty()) {
                            return;
                        }
                        JSONObject page = new JSONObject(controlPage);
                        JSONObject metadata = page.optJSONObject("metadata");
                        // A page without `metadata` gets an empty object attached, so every later
                        // step can read and write metadata without null checks.
                        if (metadata == null) {
                            metadata = new JSONObject();
                            try {
                                page.put("metadata", metadata);
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            // Metadata that declares a combined speed command but has no
                            // `rockerLayouts` gets the default layout from
                            // `MiniProgramActivity.buildDefaultConfig`.
                            if (RockerBarModel.hasCombinedSpeedCmd(metadata)) {
                                JSONArray rockerLayouts = metadata.optJSONArray("rockerLayouts");
                                if (rockerLayouts == null || rockerLayouts.length() <= 0) {
                                    metadata.put("rockerLayouts", MiniProgramActivity.buildDefaultConfig());
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // `RockerBarModel` keeps its state in static fields. All of them are reset
                        // here, and pending stop and boost work is cancelled, so nothing from a
                        // previous page carries over. This runs before the components tree is
                        // checked, so it happens even if the page has no components.
                        RockerBarModel.speedConfig = metadata;
                        RockerBarModel.lastCommand = null;
                        RockerBarModel.lastState = 1;
                        RockerBarModel.lastVerticalSpeed = 0;
                        RockerBarModel.lastHorizontalSpeed = 0;
                        RockerBarModel.touchCountTertiary = 0;
                        RockerBarModel.touchCountSecondary = 0;
                        RockerBarModel.touchCountPrimary = 0;
                        RockerBarModel.lastPickLog = null;
                        RockerBarModel.verticalModel = null;
                        RockerBarModel.horizontalModel = null;
                        RockerBarModel.suppressed = false;
                        RockerBarModel.cancelStopTask();
                        RockerBarModel.cancelBoost();
                        JSONArray components = page.optJSONArray("componentsTree");
                        if (components == null) {
                            return;
                        }
                        if (!AppUtils.containsComponent("SteplessSpeed", components) && !AppUtils.containsComponent("SpeedGear", components)) {
                            try {
                                metadata.optJSONObject("variableSpeed");
                            } catch (Exception ignored) {
                            }
                        }
                        // When stepless speed is disabled, any stepless override is also cleared.
                        RockerBarModel.steplessSupported = steplessEnabled;
                        if (!steplessEnabled) {
                            RockerBarModel.steplessOverride = null;
                        }
                        CarSoundPlayer carSoundPlayer = miniProgramActivity.lifecycleHelper;
                        if (carSoundPlayer != null) {
                            carSoundPlayer.applyConfig(miniProgramActivity, metadata);
                        }
                        // The `uuid` is read again only if it was null. After the background
                        // images are applied it becomes an empty string, so `applyUuid` never
                        // receives null.
                        if (uuid == null) {
                            uuid = miniProgramActivity.getIntent().getStringExtra("uuid");
                        }
                        miniProgramActivity.applyRockerLayouts(uuid, miniProgramActivity.getIntent().getStringExtra("device_name"), components, metadata);
                        for (int i = 0; i < components.length(); i++) {
                            JSONObject component = components.optJSONObject(i);
                            if (component != null) {
                                MiniProgramActivity.applyRockerDirections(component);
                            }
                        }
                        miniProgramActivity.applyBackgroundImages(metadata, uuid, components);
                        if (uuid == null) {
                            uuid = "";
                        }
                        try {
                            for (int i = 0; i < components.length(); i++) {
                                JSONObject component = components.optJSONObject(i);
                                if (component != null) {
                                    MiniProgramActivity.applyUuid(uuid, component);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            String programName = program.optString("name", "");
                            // A blank `name` falls back to the localized text of the `names`
                            // field. The trimmed result is written into every top-level component.
                            if (programName == null || programName.trim().isEmpty()) {
                                programName = ViewUtils.getLocalizedText(miniProgramActivity, program.optString("names", ""));
                            }
                            String displayName = programName.trim();
                            for (int i = 0; i < components.length(); i++) {
                                JSONObject component = components.optJSONObject(i);
                                if (component != null) {
                                    MiniProgramActivity.applyProgramName(displayName, component);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            JSONArray actionList = metadata.optJSONArray("programmingActionList");
                            // Programming actions are pushed into the components only when the
                            // metadata lists at least one.
                            if (actionList != null && actionList.length() != 0) {
                                for (int i = 0; i < components.length(); i++) {
                                    JSONObject component = components.optJSONObject(i);
                                    if (component != null) {
                                        MiniProgramActivity.applyProgrammingActions(component, actionList);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        components.toString();
                        // `hasDeviceAudio` covers the same component types as `hasAudioComponent`
                        // except `AudioWebView`. It selects page mode 4 rather than 3 when a login
                        // is required.
                        boolean hasAudioComponent = AppUtils.containsComponent("AudioWebView", components) || AppUtils.containsComponent("VoiceModule", components) || AppUtils.containsComponent("AudioDeviceWebView", components) || AppUtils.containsComponent("SmartSensorSpeaker", components);
                        boolean hasDeviceAudio = AppUtils.containsComponent("AudioDeviceWebView", components) || AppUtils.containsComponent("SmartSensorSpeaker", components) || AppUtils.containsComponent("VoiceModule", components);
                        SessionStore sessionStore = SessionStore.getInstance(miniProgramActivity);
                        // A login is required when the page has an audio component and the session
                        // lacks either the user JSON or the access token. The factory is told this
                        // through `audioEnabled` before the children are rebuilt.
                        boolean needsLogin = hasAudioComponent && (!sessionStore.hasUserJson() || !sessionStore.hasAccessToken());
                        ComponentViewFactory componentViewFactory = new ComponentViewFactory(miniProgramActivity, program);
                        componentViewFactory.audioEnabled = needsLogin;
                        componentViewFactory.rebuildChildren(container, components);
                        if (needsLogin) {
                            miniProgramActivity.resumeFlag = true;
                            miniProgramActivity.pageMode = hasDeviceAudio ? 4 : 3;
                            miniProgramActivity.audioLoginLauncher.launch(AudioLoginActivity.createStartIntent(miniProgramActivity, SessionStore.getInstance(miniProgramActivity).getPhone()));
                        } else if (hasAudioComponent && miniProgramActivity.needsReload && !miniProgramActivity.resumeFlag) {
                            new Thread(new MiniProgramTask(miniProgramActivity, 1)).start();
                        }
                        miniProgramActivity.needsReload = true;
                        miniProgramActivity.addSpeedOverlay(container, metadata);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("DispatchTask", "Failed to build mini program page", e);
                    return;
                }
            default:
                ProfileLikesLikersActivity profileLikesLikersActivity = (ProfileLikesLikersActivity) this.target;
                // A response for an older request, or for a finishing activity, is dropped before
                // the loading state is touched.
                if (this.sequence != profileLikesLikersActivity.requestSeq || profileLikesLikersActivity.isFinishing()) {
                    return;
                }
                profileLikesLikersActivity.loading = false;
                profileLikesLikersActivity.progressBar.setVisibility(8);
                JsonResult jsonResult = (JsonResult) this.payload;
                List<LikerItem> list = profileLikesLikersActivity.likers;
                boolean refresh = this.flag;
                if (jsonResult.ok) {
                    // The response's `sequence` is treated as the total number of likers and
                    // clamped to zero. It is stored in `lastTimestamp` and later compared with the
                    // list size.
                    long total = jsonResult.sequence;
                    if (total < 0) {
                        total = 0;
                    }
                    profileLikesLikersActivity.lastTimestamp = total;
                    ArrayList loaded = new ArrayList();
                    for (int i = 0; i < jsonResult.items.length(); i++) {
                        JSONObject item = jsonResult.items.optJSONObject(i);
                        if (item != null) {
                            // Items without an `openid` are skipped. A missing nickname falls back
                            // to the `openid`.
                            String openId = item.optString("openid", "").trim();
                            if (!openId.isEmpty()) {
                                String nickname = item.optString("nickname", "").trim();
                                if (TextUtils.isEmpty(nickname)) {
                                    nickname = openId;
                                }
                                loaded.add(new LikerItem(openId, nickname, AvatarUtils.getAvatarUrl(item), AvatarUtils.hasAvatarFlag(item), ProfileLikesDetailActivity.truncate(item.optString("likeTime", ""))));
                            }
                        }
                    }
                    // A refresh replaces the whole list. Otherwise the new items are appended and
                    // only the inserted range is reported. For example, with 20 items already
                    // listed and 10 loaded, rows 20 to 29 are announced.
                    if (refresh) {
                        list.clear();
                        list.addAll(loaded);
                        profileLikesLikersActivity.adapter.notifyDataSetChanged();
                    } else {
                        int size = list.size();
                        list.addAll(loaded);
                        profileLikesLikersActivity.adapter.notifyItemRangeInserted(size, loaded.size());
                    }
                    // More pages are expected while fewer items are listed than the stored total.
                    // For example, 30 listed out of 45 keeps `hasMore` true.
                    profileLikesLikersActivity.hasMore = list.size() < profileLikesLikersActivity.lastTimestamp;
                    profileLikesLikersActivity.updateEmptyState();
                } else {
                    // The server message is shown if present, otherwise a string resource. Only a
                    // failed refresh clears the list and the total. A failed append keeps what is
                    // already shown.
                    ToastHelper.showToast(profileLikesLikersActivity, jsonResult.message != null ? jsonResult.message : profileLikesLikersActivity.getString(2131887153), 0);
                    if (refresh) {
                        list.clear();
                        profileLikesLikersActivity.lastTimestamp = 0L;
                        profileLikesLikersActivity.adapter.notifyDataSetChanged();
                        profileLikesLikersActivity.updateEmptyState();
                    }
                }
                return;
        }
    }
}
