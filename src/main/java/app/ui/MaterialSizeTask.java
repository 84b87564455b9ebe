/*
 * Applies a loaded material list to an AudioSceneView, then either marks each item ready from its
 * own data or starts a mat-size-probe thread. Each non-null item goes into owner.materials with
 * both ready flags set to false. Owner state fields are set from this task's arguments, and
 * rebuildViews runs before any selection or rendering. The optional callback runs last on every
 * path, including the stale-request path.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONObject;

// 素材列表加载回调：校验请求序号，填充本地列表并重建 UI；
// 若有大小不足 256 的条目，在 mat-size-probe 线程中探测大小与时长。
public final class MaterialSizeTask implements Runnable {
    public final AudioSceneView owner;
    public final int generation;
    public final ActionRunnable callback;
    public final ArrayList items;
    public final int index;
    public final boolean flag;

    public final String pathA;
    public final String pathB;

    public MaterialSizeTask(AudioSceneView owner, int generation, ActionRunnable callback,
                             ArrayList items, int index, boolean flag, String pathA, String pathB) {
        this.owner = owner;
        this.generation = generation;
        this.callback = callback;
        this.items = items;
        this.index = index;
        this.flag = flag;
        this.pathA = pathA;
        this.pathB = pathB;
    }

    @Override
    public void run() {
        AudioSceneView owner = this.owner;
        // A mismatch leaves all owner state untouched; only the callback runs.
        if (generation != owner.progressPercent) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // 1. 本地校验列表
        owner.materials.clear();
        boolean needProbe = false;
        for (Object item : items) {
            JSONObject obj;
            // Null items are skipped; any non-null item must be a JSONObject, or this cast throws
            // outside the try.
            if ((obj = (JSONObject) item) == null) continue;
            try {
                // One item under 256 is enough to probe the whole list, so sizes 100 and 5000 give
                // needProbe true.
                if (AudioSceneView.extractFileSize(obj) < 256L) {
                    needProbe = true;
                }
                // Both flags start false and are set from real values only in the no-probe branch
                // below.
                obj.put("_sizeReady", false);
                obj.put("_durationReady", false);
            } catch (Exception ignored) {
            }
            owner.materials.add(obj);
        }

        // 2. 构建 UI
        owner.canPlayAudio = true;
        owner.autoScroll = false;
        owner.pageSize = index;
        owner.forceRefresh = flag;
        owner.firmwareVersion = pathA;
        owner.pendingUrl = pathB;
        owner.disconnecting = false;
        owner.rebuildViews();

        // 3. 自动选择逻辑
        if (owner.selectedKey == null) {
            // With no selected key, the task only auto-selects and returns, skipping list
            // rendering and probing.
            owner.autoSelectMaterial();
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // An empty list still calls renderAudioList, with autoScroll enabled.
        if (owner.materials.isEmpty()) {
            owner.autoScroll = true;
            owner.renderAudioList();
            if (callback != null) {
                callback.run();
            }
            return;
        }

        owner.buildSkeletonRows();
        owner.autoSelectMaterial();

        if (!needProbe) {
            // 无需探测，直接渲染
            for (Object item : owner.materials) {
                JSONObject obj;
                if ((obj = (JSONObject) item) == null) continue;
                try {
                    // Flags are recomputed from the data, so size 300 gives _sizeReady true and a
                    // duration of 0 gives _durationReady false.
                    obj.put("_sizeReady", AudioSceneView.extractFileSize(obj) >= 256L);
                    obj.put("_durationReady", AudioSceneView.optDurationMs(obj) > 0L);
                } catch (Exception ignored) {
                }
            }
            owner.autoScroll = true;
            owner.renderAudioList();
        } else {
            // 4. 启动探测
            ArrayList<JSONObject> mats = new ArrayList<>(owner.materials);
            ArrayList<JSONObject> materials2 = new ArrayList<>(mats);
            Thread probeThread = new Thread(new BackgroundTask(owner, materials2, generation, 0), "mat-size-probe");
            probeThread.start();
        }

        // The callback runs as soon as the probe thread has started, not after probing finishes.
        if (callback != null) {
            callback.run();
        }
    }
}
