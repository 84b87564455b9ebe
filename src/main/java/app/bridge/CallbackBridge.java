package app.bridge;

import accessibility.ActionDescriptor;

import actionmode.ModeBase;
import actionmode.ModeCallback;
import actionmode.ModeWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaMuxer;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

import async.PendingResult;

import audio.AudioSettings;

import cache.CacheKey;
import cache.CachedResource;
import cache.ResourceEngine;
import cache.ResourceReference;
import cache.StoredResource;

import camera.StreamConfigWrapper;

import check.NullChecks;

import client.ClientTask;
import app.ble.ResultListener;

import collect.FixedList;
import collect.ReadOnlyIterator;
import collect.ReadOnlyList;

import collection.IndexedMap;
import collection.LongKeyArray;
import collection.SimpleArrayMap;

import com.raldevan.app.ui.MiniProgramActivity;

import compat.MetadataItem;

import concurrent.Completer;

import core.PlayerTask;

import emoji.EmojiEntry;
import emoji.TrieNode;

import encoder.BufferedChunk;
import encoder.EncodeFailure;
import encoder.EncodedChunk;
import encoder.EncoderListener;

import executors.ExecutorProvider;

import export.PageBackCommand;
import export.SampleExporter;
import export.TrackQueue;

import java.lang.ref.ReferenceQueue;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import log.Logger;

import media.Assertions;
import media.ByteReader;
import media.MediaUtil;
import media.ResultConsumer;

import menu.MenuModel;
import menu.WrappedMenu;
import menu.WrappedMenuItem;

import menuitems.MenuItemContract;

import metadata.MetadataList;

import org.json.JSONObject;

import pager.PageForwardCommand;

import pgs.PgsCueBuilder;

import playback.TrackCallback;
import playback.TrackTask;

import pool.ObjectPool;

import quality.VideoQualitySelector;

import quirks.OutputSizesCorrector;

import request.RequestCallback;

import scan.DeviceListener;
import scan.FoundDevice;

import scene.IndexedRunnable;
import scene.SceneController;
import scene.SceneRunnable;

import screens.DeviceScanFragment;

import segments.SegmentInfo;

import spec.PrimarySpec;
import spec.SecondarySpec;

import startup.RequestState;

import strings.StringHelper;

import subtitle.ParseOptions;
import subtitle.SegmentSpan;
import subtitle.SubtitleParser;

import tasks.DispatchRunnable;

import text.TextCue;

import threads.IndexedThreadFactory;

import util.AppHelper;

import video.RecordingRecord;
import video.VideoRecorder;
import video.VideoSpec;

import web.WebEvents;
import compat.ViewAccess;

public final class CallbackBridge implements
        TrackCallback, SubtitleParser, DeviceListener, EncoderListener, ModeCallback {
    public Object target, context, callback, host;

    /**
     * Each case fills the slots with the types one group of methods below casts them to. Case 15
     * gives visit its graph map, case 17 gives registerEntry and finalizeEntry their map and
     * reference queue, and the default gives decodeSamples its two readers and cue builder.
     */
    public CallbackBridge(int i) {
        switch (i) {
            case 10: {
                this.target = new IndexedMap();
                this.context = new SparseArray();
                this.callback = new LongKeyArray();
                this.host = new IndexedMap();
                break;
            }
            case 15: {
                this.target = new ObjectPool(10);
                this.context = new SimpleArrayMap();
                this.callback = new ArrayList();
                this.host = new HashSet();
                break;
            }
            case 17: {
                Executor executor = Executors.newSingleThreadExecutor(new IndexedThreadFactory(1));
                this.context = new HashMap<>();
                this.callback = new ReferenceQueue<>();
                this.target = executor;
                // All fields are set before the task is submitted, since it receives this bridge.
                executor.execute(new IndexedRunnable(28, this));
                break;
            }
            // host stays null; decodeSamples creates the Inflater on first use.
            default: {
                this.target = new ByteReader();
                this.context = new ByteReader();
                this.callback = new PgsCueBuilder();
                break;
            }
        }
    }

    public CallbackBridge(Object a2, Object b2, Object c2, Object d2) {
        this.host = a2;
        this.target = b2;
        this.context = c2;
        this.callback = d2;    }

    public CallbackBridge(PrimarySpec a2, PrimarySpec a2a, SecondarySpec b2, SecondarySpec b2a) {
        this.target = a2;
        this.context = a2a;
        this.callback = b2;
        this.host = b2a;
    }

    public CallbackBridge(FixedList list, SegmentInfo first, SegmentInfo second, SegmentInfo third) {
        ReadOnlyList readOnlyList;
        // A null list becomes the shared empty list, so target is never null.
        if (list != null) {
            readOnlyList = ReadOnlyList.copyOf(list);
        } else {
            ReadOnlyIterator emptyIterator = ReadOnlyList.EMPTY_ITERATOR;
            readOnlyList = FixedList.EMPTY;
        }
        this.target = readOnlyList;
        this.context = first;
        this.callback = second;
        this.host = third;
    }

    public CallbackBridge(Typeface typeface, MetadataList metadataList) {
        this.host = typeface;
        this.target = metadataList;
        this.callback = new TrieNode(1024);
        // Field 6 of the metadata list is the vector of emoji entries.
        int listOffset = metadataList.offset(6);
        int entryCount;
        if (listOffset != 0) {
            int vectorPosition = listOffset + metadataList.position;
            // The int at the field position is a relative offset to the vector, and the vector
            // starts with its element count. A field offset of 0 means zero entries.
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPosition) + vectorPosition;
            entryCount = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            entryCount = 0;
        }
        // Two chars per entry fit a surrogate pair; entry 3 writes at indices 6 and 7. A codepoint
        // in the basic plane fills only the first slot.
        this.context = new char[entryCount * 2];
        int listOffset2 = metadataList.offset(6);
        int count;
        if (listOffset2 != 0) {
            int vectorPosition = listOffset2 + metadataList.position;
            int vectorStart = ((ByteBuffer) metadataList.buffer).getInt(vectorPosition) + vectorPosition;
            count = ((ByteBuffer) metadataList.buffer).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int index = 0; index < count; index++) {
            EmojiEntry entry = new EmojiEntry(this, index);
            MetadataItem idItem = entry.item();
            int idOffset = idItem.offset(4);
            int codepoint = idOffset != 0 ? ((ByteBuffer) idItem.buffer).getInt(idOffset + idItem.position) : 0;
            int charIndex = index * 2;
            Character.toChars(codepoint, (char[]) this.context, charIndex);
            MetadataItem lengthItem = entry.item();
            int lengthOffset = lengthItem.offset(16);
            int codepointsLength;
            if (lengthOffset != 0) {
                int vectorPosition = lengthOffset + lengthItem.position;
                int vectorStart = ((ByteBuffer) lengthItem.buffer).getInt(vectorPosition) + vectorPosition;
                codepointsLength = ((ByteBuffer) lengthItem.buffer).getInt(vectorStart);
            } else {
                codepointsLength = 0;
            }
            // Every entry must list at least one codepoint; zero or a missing field fails the
            // check.
            AppHelper.check("invalid metadata codepoint length", codepointsLength > 0);
            MetadataItem endItem = entry.item();
            int endOffset = endItem.offset(16);
            int endLength;
            if (endOffset != 0) {
                int vectorPosition = endOffset + endItem.position;
                int vectorStart = ((ByteBuffer) endItem.buffer).getInt(vectorPosition) + vectorPosition;
                endLength = ((ByteBuffer) endItem.buffer).getInt(vectorStart);
            } else {
                endLength = 0;
            }
            // The entry goes into the trie over codepoint positions 0 through length - 1.
            int end = endLength - 1;
            ((TrieNode) this.callback).put(entry, 0, end);
        }
    }

    public CallbackBridge() {}

    @Override
    public final void release() {
        ((Completer) this.target).set(null);
    }

    /**
     * Matches by identity, so a given mode always gets the same ModeWrapper and the app callback
     * sees one stable ActionMode. Wrappers are added here and never removed.
     */
    public final ModeWrapper wrapActionMode(ModeBase mode) {
        ArrayList arrayList = (ArrayList) this.callback;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ModeWrapper wrapper = (ModeWrapper) arrayList.get(i);
            if (wrapper != null && wrapper.wrapped == mode) {
                return wrapper;
            }
        }
        ModeWrapper newWrapper = new ModeWrapper((Context) this.context, mode);
        arrayList.add(newWrapper);
        return newWrapper;
    }

    @Override
    public final boolean onCreateActionMode2(ModeBase mode, MenuModel menuModel) {
        ModeWrapper wrapper = wrapActionMode(mode);
        SimpleArrayMap simpleArrayMap = (SimpleArrayMap) this.host;
        // Menus are cached per MenuModel so create and prepare pass the same WrappedMenu.
        Menu menu = (Menu) simpleArrayMap.getOrDefault(menuModel, null);
        if (menu == null) {
            menu = new WrappedMenu((Context) this.context, menuModel);
            simpleArrayMap.put(menuModel, menu);
        }
        return ((ActionMode.Callback) this.target).onCreateActionMode(wrapper, menu);
    }

    @Override
    public final boolean onPrepareActionMode2(ModeBase mode, MenuModel menuModel) {
        ModeWrapper wrapper = wrapActionMode(mode);
        SimpleArrayMap simpleArrayMap = (SimpleArrayMap) this.host;
        Menu menu = (Menu) simpleArrayMap.getOrDefault(menuModel, null);
        if (menu == null) {
            menu = new WrappedMenu((Context) this.context, menuModel);
            simpleArrayMap.put(menuModel, menu);
        }
        return ((ActionMode.Callback) this.target).onPrepareActionMode(wrapper, menu);
    }

    @Override
    public final boolean onActionItemClicked2(ModeBase mode, MenuItem menuItem) {
        ModeWrapper wrapper = wrapActionMode(mode);
        // Items are wrapped fresh on each click and not cached.
        WrappedMenuItem wrappedItem = new WrappedMenuItem((Context) this.context, (MenuItemContract) menuItem);
        return ((ActionMode.Callback) this.target).onActionItemClicked(wrapper, wrappedItem);
    }

    @Override
    public final void onDestroyActionMode2(ModeBase mode) {
        ModeWrapper wrapper = wrapActionMode(mode);
        ((ActionMode.Callback) this.target).onDestroyActionMode(wrapper);
    }

    public final Size[] getOutputSizes2(int i) {
        Object obj = this.callback;
        HashMap map = (HashMap) obj;
        if (map.containsKey(i)) {
            // Cached arrays are returned as clones so callers cannot change the stored copy. A key
            // stored with null returns null.
            return map.get(i) == null ? null : (Size[]) ((Size[]) map.get(i)).clone();
        }
        StreamConfigurationMap streamConfigurationMap = (StreamConfigurationMap) ((StreamConfigWrapper) this.target).configMap;
        Size[] outputSizes = streamConfigurationMap.getOutputSizes(i);
        // Only non-empty results are corrected and cached; null or empty results are logged and
        // returned unchanged on every call.
        if (outputSizes != null && outputSizes.length != 0) {
            Size[] correctedSizes = ((OutputSizesCorrector) this.context).correct(outputSizes, i);
            map.put(i, correctedSizes);
            return (Size[]) correctedSizes.clone();
        }
        Logger.warn("StreamConfigurationMapCompat", "Retrieved output sizes array is null or empty for format " + i);
        return outputSizes;
    }

    public final boolean isComplete() {
        // An empty list counts as complete. Every queue must have an index other than -1 and equal
        // to its item count.
        for (int i = 0; i < ((ArrayList) this.target).size(); i++) {
            if (((TrackQueue) ((ArrayList) this.target).get(i)).index == -1) {
                return false;
            }
        }
        for (int i2 = 0; i2 < ((ArrayList) this.target).size(); i2++) {
            TrackQueue queue = (TrackQueue) ((ArrayList) this.target).get(i2);
            if (queue.index != queue.items.size()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setRecordingListener(OutputConfig config) {
        ((VideoRecorder) this.host).audioOutputConfig = config;
    }

    public final void addSampleExporter(int i, SampleExporter exporter) {
        // A second exporter for the same track type fails the state check.
        Assertions.checkState("Exactly one SampleExporter can be added for each track type.", !MediaUtil.contains(i, (SparseArray) this.context));
        ((SparseArray) this.context).put(i, exporter);
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDevice(FoundDevice device) {
        DeviceScanFragment fragment = (DeviceScanFragment) this.host;
        // Devices reported after scanning stops are ignored.
        if (!fragment.scanning) {
            return;
        }
        String str = device.name;
        // find() matches anywhere in the name, not the whole name.
        if (((Pattern) this.target).matcher(str).find()) {
            // The dispatch runs on the UI thread.
            fragment.requireActivity().runOnUiThread(new DispatchRunnable(this, (LinkedHashSet) this.context, str, (String) this.callback, 8));
        }
    }

    @Override
    public final void onResult(boolean success, String message, int trackIndex, String deviceId, String deviceName, boolean stoppedByUser) {
        MiniProgramActivity miniProgramActivity = (MiniProgramActivity) this.host;
        // The activity's task is cleared only if it is still the one this bridge holds, so a newer
        // task is kept.
        if (miniProgramActivity.audioTrackTask == ((TrackTask[]) this.callback)[0]) {
            miniProgramActivity.audioTrackTask = null;
        }
        SceneController controller = miniProgramActivity.getSceneController();
        if (controller != null) {
            controller.cancelTimeout();
            if (controller.pendingScene != null && controller.currentScene != null) {
                controller.currentScene = null;
            } else {
                controller.currentScene = null;
                controller.pendingScene = null;
            }
            // Resetting to 0 makes the next onStage fall back to 5000 ms.
            controller.timeoutMs = 0L;
            controller.refreshUi();
            // An error is shown only for a failure with a non-empty message that the user did not
            // stop.
            if (!success && message != null && !message.isEmpty() && !stoppedByUser) {
                controller.showError(message);
            }
        }
        WebView webView = (WebView) this.context;
        if (webView != null) {
            // JSON or dispatch failures are swallowed so the device handling below still runs.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", success);
                jsonObject.put("trackIndex", trackIndex);
                jsonObject.put("stoppedByUser", stoppedByUser);
                String sceneName = (String) this.target;
                if (!sceneName.isEmpty()) {
                    jsonObject.put("sceneName", sceneName);
                }
                if (message != null) {
                    jsonObject.put("message", message);
                }
                WebEvents.dispatch(webView, success ? "play_track_done" : "play_track_error", jsonObject);
            } catch (Exception e) {
            }
        }
        // An explicit device id takes priority and returns; the saved device is tried only when
        // none is given and autoConnect is on.
        if (deviceId != null && !deviceId.isEmpty()) {
            ((MiniProgramActivity) this.host).connectDevice(deviceId, deviceName, false);
            ((MiniProgramActivity) this.host).updateConnectionState();
            return;
        }
        MiniProgramActivity miniProgramActivity2 = (MiniProgramActivity) this.host;
        if (miniProgramActivity2.autoConnect) {
            String string = AppHelper.getPreferences(miniProgramActivity2).getString("welcomer_deviceId", null);
            // The name falls back to the saved id when there is no saved device JSON or it has no
            // name.
            JSONObject savedDevice = AppHelper.getSavedDevice((MiniProgramActivity) this.host);
            ((MiniProgramActivity) this.host).connectDevice(string, savedDevice != null ? savedDevice.optString("name", string) : string, false);
            ((MiniProgramActivity) this.host).updateConnectionState();
        }
    }

    @Override
    public final void onStage(int trackIndex) {
        String str = (String) this.target;
        int mode = MiniProgramActivity.sceneMode;
        SceneController controller = ((MiniProgramActivity) this.host).getSceneController();
        if (controller != null) {
            if (controller.activeJob != null || controller.pendingJob != null || controller.runningJob != null) {
                // Running jobs are stopped before the scene changes.
                controller.stopJobs();
            }
            Integer num = controller.pendingScene;
            if (num != null) {
                controller.currentScene = num;
                controller.pendingScene = null;
            }
            long j = controller.timeoutMs;
            controller.cancelTimeout();
            // A non-positive timeout becomes 5000 ms. cancelTimeout above keeps at most one
            // timeout task pending.
            if (j <= 0) {
                j = 5000;
            }
            SceneRunnable timeoutTask = new SceneRunnable(controller, 0);
            controller.timeoutTask = timeoutTask;
            controller.handler.postDelayed(timeoutTask, j);
            controller.refreshUi();
        }
        WebView webView = (WebView) this.context;
        if (webView != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);
                jsonObject.put("trackIndex", trackIndex);
                if (!str.isEmpty()) {
                    jsonObject.put("sceneName", str);
                }
                WebEvents.dispatch(webView, "play_track_started", jsonObject);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onRecordingData(EncodeFailure failure) {
        // Failures are forwarded only while no audio error is recorded.
        if (((VideoRecorder) this.host).audioError == null) {
            ((PlayerTask) this.context).accept(failure);
        }
    }

    @Override
    public final void writeAudioData(EncodedChunk chunk) {
        VideoRecorder recorder = (VideoRecorder) this.host;
        // In state 3 the chunk is closed before throwing so its buffer is not left open.
        if (recorder.audioState == 3) {
            chunk.close();
            throw new AssertionError("Audio is not enabled but audio encoded data is being produced.");
        }
        MediaMuxer mediaMuxer = recorder.mediaMuxer;
        RecordingRecord record = (RecordingRecord) this.callback;
        if (mediaMuxer == null) {
            if (recorder.stopping) {
                Logger.debug("Recorder", "Drop audio data since recording is stopping.");
            } else {
                // A BufferedChunk copy is queued; the original chunk is closed below on every
                // path.
                recorder.pendingAudio.enqueue(new BufferedChunk(chunk));
                // The muxer starts only after video data has arrived; until then audio is cached.
                if (recorder.firstVideoData != null) {
                    Logger.debug("Recorder", "Received audio data. Starting muxer...");
                    recorder.startMuxer(record);
                } else {
                    Logger.debug("Recorder", "Cached audio data while we wait for video keyframe before starting muxer.");
                }
            }
            chunk.close();
            return;
        }
        try {
            recorder.writeAudioData(chunk, record);
        } catch (Throwable th) {
            // On failure the chunk is still closed, and a close failure is attached as suppressed
            // so the first error is the one rethrown.
            try {
                chunk.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        chunk.close();
    }

    public final void startRequest() {
        com.bumptech.glide.d_2.d();
        RequestState requestState = (RequestState) this.context;
        requestState.getClass();
        com.bumptech.glide.d_2.d();
        ClientPair clients = (ClientPair) requestState.clients;
        Objects.requireNonNull(clients);
        ResultListener listener = (ResultListener) requestState.listener;
        Objects.requireNonNull(listener);
        ClientTask primary = clients.primary;
        Objects.requireNonNull(primary);
        // The primary task is read only after start() and must be non-null by then.
        primary.start();
        ClientTask primaryAgain = clients.primary;
        Objects.requireNonNull(primaryAgain);
        PendingResult pendingResult = NullChecks.requireNonNull(primaryAgain.task);
        TaskListener taskListener = new TaskListener(listener, 0);
        // Only the primary result reports to listener, on the default executor.
        pendingResult.addListener(ExecutorProvider.defaultExecutor(), taskListener);
        ClientTask secondary = clients.secondary;
        // The secondary client is optional and its listener gets no target.
        if (secondary != null) {
            secondary.start();
            PendingResult secondaryResult = NullChecks.requireNonNull(clients.secondary.task);
            TaskListener secondaryListener = new TaskListener(null, 1);
            secondaryResult.addListener(ExecutorProvider.defaultExecutor(), secondaryListener);
        }
        ((RequestCallback) this.callback).getClass();
    }

    public void finalizeEntry(ResourceReference reference) {
        StoredResource resource;
        release: {
            // The map entry is removed under the lock, while the engine call below runs after the
            // lock is released.
            synchronized (this) {
                ((HashMap) this.context).remove(reference.key);
                // Only cacheable references still holding a resource go back to the engine; others
                // are dropped.
                if (reference.cacheable) {
                    resource = reference.resource;
                    if (resource != null) {
                        break release;
                    }
                }
                return;
            }
        }
        CachedResource cachedResource = new CachedResource(resource, true, false, reference.key, (ResourceEngine) this.host);
        ((ResourceEngine) this.host).onResourceReleased(reference.key, cachedResource);
    }

    public final void registerEntry(CacheKey key, CachedResource cachedResource) {
        synchronized (this) {
            ResourceReference reference = new ResourceReference(key, cachedResource, (ReferenceQueue) this.callback);
            ResourceReference previous = (ResourceReference) ((HashMap) this.context).put(key, reference);
            if (previous != null) {
                // The replaced reference loses its resource and is cleared, so if it is still
                // finalized, finalizeEntry finds no resource and hands nothing to the engine.
                previous.resource = null;
                previous.clear();
            }
        }
    }

    public VideoSpec buildVideoSpec() {
        String missing;
        // All missing properties go into one message, e.g. " frameRate bitrate" when both ranges
        // are null.
        if ((VideoQualitySelector) this.target == null) {
            missing = " qualitySelector";
        } else {
            missing = "";
        }
        if ((Range) this.context == null) {
            missing = missing.concat(" frameRate");
        }
        if ((Range) this.callback == null) {
            missing = StringHelper.join(missing, " bitrate");
        }
        if ((Integer) this.host == null) {
            missing = StringHelper.join(missing, " aspectRatio");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new VideoSpec((VideoQualitySelector) this.target, (Range) this.context, (Range) this.callback, (Integer) this.host);
    }

    public AudioSettings buildAudioSettings() {
        String missing = "";
        if (!"".isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(""));
        }
        int audioSource;
        int sampleRate;
        int channelCount;
        int audioFormat;
        AudioSettings settings = new AudioSettings(audioSource = (Integer) this.target, sampleRate = (Integer) this.context,
                channelCount = (Integer) this.callback, audioFormat = (Integer) this.host);
        // -1 marks an unset source or format, while rate and channel count must be positive. All
        // failures are reported together.
        if (audioSource == -1) {
            missing = " audioSource";
        }
        if (sampleRate <= 0) {
            missing = missing.concat(" sampleRate");
        }
        if (channelCount <= 0) {
            missing = StringHelper.join(missing, " channelCount");
        }
        if (audioFormat == -1) {
            missing = StringHelper.join(missing, " audioFormat");
        }
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Required settings missing or non-positive:".concat(missing));
        }
        return settings;
    }

    // Depth-first visit that appends nodes after their dependencies.
    public void visit(Object node, ArrayList result, HashSet visiting) {
        // Nodes already placed are skipped, so a shared dependency appears once.
        if (result.contains(node)) {
            return;
        }
        // Meeting a node still on the current path means a cycle, as in A to B to A.
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        ArrayList edges = (ArrayList) ((SimpleArrayMap) this.context).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                visit(edges.get(i), result, visiting);
            }
        }
        // Leaving the path before appending lets sibling branches reach the node again without a
        // false cycle.
        visiting.remove(node);
        result.add(node);
    }

    public void updatePageActions() {
        ViewPager2 viewPager = (ViewPager2) this.host;
        int backwardAction = android.R.id.accessibilityActionPageLeft;
        // All four page actions are removed first so none outlives a change of orientation,
        // direction or item count.
        ViewAccess.removeAction(android.R.id.accessibilityActionPageLeft, viewPager);
        boolean rtl = false;
        ViewAccess.notifyStateChanged(0, viewPager);
        ViewAccess.removeAction(android.R.id.accessibilityActionPageRight, viewPager);
        ViewAccess.notifyStateChanged(0, viewPager);
        ViewAccess.removeAction(android.R.id.accessibilityActionPageUp, viewPager);
        ViewAccess.notifyStateChanged(0, viewPager);
        ViewAccess.removeAction(android.R.id.accessibilityActionPageDown, viewPager);
        ViewAccess.notifyStateChanged(0, viewPager);
        if (viewPager.getAdapter() != null) {
            int itemCount = viewPager.getAdapter().a();
            // With no items, or while r is false, no page action is offered.
            if (itemCount != 0 && viewPager.r) {
                int orientation = viewPager.getOrientation();
                PageBackCommand backCommand = (PageBackCommand) this.context;
                PageForwardCommand forwardCommand = (PageForwardCommand) this.target;
                if (orientation == 0) {
                    // When E() returns 1 the left and right actions swap roles for forward and
                    // back.
                    if (viewPager.g.E() == 1) {
                        rtl = true;
                    }
                    int forwardAction = rtl ? android.R.id.accessibilityActionPageLeft
                            : android.R.id.accessibilityActionPageRight;
                    if (rtl) {
                        backwardAction = android.R.id.accessibilityActionPageRight;
                    }
                    // Forward is offered only while d is below itemCount - 1 and back only while d
                    // is above 0; with 3 items and d at 0 only forward is added.
                    if (viewPager.d < itemCount - 1) {
                        ViewAccess.replaceAction(viewPager, new ActionDescriptor(forwardAction), forwardCommand);
                    }
                    if (viewPager.d > 0) {
                        ViewAccess.replaceAction(viewPager, new ActionDescriptor(backwardAction), backCommand);
                        return;
                    }
                } else {
                    if (viewPager.d < itemCount - 1) {
                        ViewAccess.replaceAction(viewPager, new ActionDescriptor(android.R.id.accessibilityActionPageDown), forwardCommand);
                    }
                    if (viewPager.d > 0) {
                        ViewAccess.replaceAction(viewPager, new ActionDescriptor(android.R.id.accessibilityActionPageUp), backCommand);
                    }
                }
            }
        }
    }

    @Override
    public final void decodeSamples(byte[] data, int offset, int length, ParseOptions options, ResultConsumer output) {
        ByteReader buffer = (ByteReader) this.target;
        // The limit is offset + length, so bytes in data past this sample are never read.
        buffer.setData(offset + length, data);
        buffer.setPosition(offset);
        // A leading 0x78 byte marks a zlib-compressed payload.
        inflate: {
            if (buffer.bytesLeft() > 0 && (buffer.data[buffer.position] & 255) == 120) {
                // One Inflater is kept in host and created on the first compressed sample.
                if ((Inflater) this.host == null) {
                    this.host = new Inflater();
                }
                Inflater storedInflater = (Inflater) this.host;
                int sdkInt = MediaUtil.SDK_INT;
                if (buffer.bytesLeft() > 0) {
                    ByteReader inflatedBuffer = (ByteReader) this.context;
                    if (inflatedBuffer.data.length < buffer.bytesLeft()) {
                        inflatedBuffer.ensureCapacity(buffer.bytesLeft() * 2);
                    }
                    Inflater inflater = storedInflater == null ? new Inflater() : storedInflater;
                    inflater.setInput(buffer.data, buffer.position, buffer.bytesLeft());
                    int inflatedLength = 0;
                    finished: {
                        try {
                            while (true) {
                                byte[] dest = inflatedBuffer.data;
                                inflatedLength += inflater.inflate(dest, inflatedLength, dest.length - inflatedLength);
                                if (inflater.finished()) {
                                    inflatedBuffer.setLimit(inflatedLength);
                                    break finished;
                                }
                                // When the stream needs a dictionary or more input, or throws
                                // DataFormatException, control leaves through break inflate and
                                // the original bytes are parsed as they are.
                                if (inflater.needsDictionary() || inflater.needsInput()) {
                                    break;
                                }
                                byte[] current = inflatedBuffer.data;
                                // The output buffer doubles whenever it is full, so any inflated
                                // size fits.
                                if (inflatedLength == current.length) {
                                    inflatedBuffer.ensureCapacity(current.length * 2);
                                }
                            }
                        } catch (DataFormatException e) {
                        } finally {
                            // Reset in finally lets the stored Inflater be reused on the next call
                            // whatever the outcome.
                            inflater.reset();
                        }
                        break inflate;
                    }
                    // On success the reader switches to the inflated bytes, from position 0 up to
                    // the inflated length.
                    byte[] inflatedData = inflatedBuffer.data;
                    buffer.setData(inflatedBuffer.limit, inflatedData);
                }
            }
        }
        PgsCueBuilder cueBuilder = (PgsCueBuilder) this.callback;
        // Builder state starts empty for every call; no parts carry over between samples.
        cueBuilder.planeWidth = 0;
        cueBuilder.planeHeight = 0;
        cueBuilder.bitmapX = 0;
        cueBuilder.bitmapY = 0;
        cueBuilder.bitmapWidth = 0;
        cueBuilder.bitmapHeight = 0;
        ByteReader bitmapData = cueBuilder.bitmapData;
        bitmapData.resetTo(0);
        cueBuilder.colorsSet = false;
        ArrayList arrayList = new ArrayList();
        // Each section header is one type byte and a two-byte length, so fewer than 3 bytes cannot
        // start another section.
        while (buffer.bytesLeft() >= 3) {
            int limit = buffer.limit;
            int sectionType = buffer.readUnsignedByte();
            int sectionLength = buffer.readUnsignedShort();
            int nextSectionPosition = buffer.position + sectionLength;
            TextCue cue = null;
            // A section claiming more bytes than remain jumps to the limit, which ends the loop.
            if (nextSectionPosition > limit) {
                buffer.setPosition(limit);
            } else {
                int[] colors = cueBuilder.colors;
                if (sectionType != 128) {
                    switch (sectionType) {
                        case 20: {
                            // Palette: entries of index, Y, Cr, Cb, alpha.
                            if (sectionLength % 5 != 2) {
                                break;
                            }
                            buffer.skipBytes(2);
                            Arrays.fill(colors, 0);
                            int entryCount = sectionLength / 5;
                            for (int entry = 0; entry < entryCount; entry++) {
                                int colorIndex = buffer.readUnsignedByte();
                                int luma = buffer.readUnsignedByte();
                                int chromaRed = buffer.readUnsignedByte();
                                int chromaBlue = buffer.readUnsignedByte();
                                int alpha = buffer.readUnsignedByte();
                                double y = luma;
                                double cr = chromaRed - 128;
                                double cb = chromaBlue - 128;
                                // YCrCb to ARGB, each channel clamped to 0..255. Y 128 with Cr and
                                // Cb at 128 gives gray 0x808080 under the read alpha.
                                int upperChannels = alpha << 24 | MediaUtil.constrain((int) (1.402 * cr + y), 0, 255) << 16
                                        | MediaUtil.constrain((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8;
                                colors[colorIndex] = MediaUtil.constrain((int) (cb * 1.772 + y), 0, 255) | upperChannels;
                            }
                            cueBuilder.colorsSet = true;
                            break;
                        }
                        case 21: {
                            // Bitmap fragment; the first fragment carries the size.
                            if (sectionLength < 4) {
                                break;
                            }
                            buffer.skipBytes(3);
                            // The top bit of this flag byte marks the first fragment, the only one
                            // carrying the total length and size.
                            boolean firstFragment = (buffer.readUnsignedByte() & 128) != 0;
                            int remaining = sectionLength - 4;
                            if (firstFragment) {
                                if (remaining < 7) {
                                    break;
                                }
                                int totalLength = buffer.readUnsignedInt24();
                                if (totalLength < 4) {
                                    break;
                                }
                                cueBuilder.bitmapWidth = buffer.readUnsignedShort();
                                cueBuilder.bitmapHeight = buffer.readUnsignedShort();
                                // The 24-bit length counts the 4 width and height bytes, so the
                                // pixel data is totalLength - 4 bytes.
                                bitmapData.resetTo(totalLength - 4);
                                // 4 header bytes plus 7 bytes of length, width and height.
                                remaining = sectionLength - 11;
                            }
                            int position = bitmapData.position;
                            int bitmapLimit = bitmapData.limit;
                            if (position < bitmapLimit && remaining > 0) {
                                // Copies no more than the space left, so bytes beyond the
                                // announced size are ignored.
                                int count = Math.min(remaining, bitmapLimit - position);
                                buffer.readBytes(position, bitmapData.data, count);
                                bitmapData.setPosition(position + count);
                            }
                            break;
                        }
                        case 22:
                            // Presentation: plane size and bitmap position.
                            if (sectionLength < 19) {
                                break;
                            }
                            cueBuilder.planeWidth = buffer.readUnsignedShort();
                            cueBuilder.planeHeight = buffer.readUnsignedShort();
                            buffer.skipBytes(11);
                            cueBuilder.bitmapX = buffer.readUnsignedShort();
                            cueBuilder.bitmapY = buffer.readUnsignedShort();
                            break;
                        default:
                            break;
                    }
                } else {
                    // End of display set: build the cue from the collected parts.
                    if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 && cueBuilder.bitmapWidth != 0 && cueBuilder.bitmapHeight != 0) {
                        int dataLimit = bitmapData.limit;
                        // A cue is built only when the bitmap buffer is filled exactly to the size
                        // set by the first fragment and a palette has arrived. Otherwise the
                        // display set yields no cue.
                        if (dataLimit != 0 && bitmapData.position == dataLimit && cueBuilder.colorsSet) {
                            bitmapData.setPosition(0);
                            int pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight;
                            int[] pixels = new int[pixelCount];
                            int pixelIndex = 0;
                            while (pixelIndex < pixelCount) {
                                // A non-zero byte is one pixel in that palette color.
                                int colorIndex = bitmapData.readUnsignedByte();
                                if (colorIndex != 0) {
                                    pixels[pixelIndex] = colors[colorIndex];
                                    pixelIndex++;
                                    continue;
                                }
                                int switchBits = bitmapData.readUnsignedByte();
                                // A zero flag byte writes no pixels; pixelIndex only advances on
                                // single indices and runs.
                                if (switchBits != 0) {
                                    // Zero starts a run. Bit 0x40 adds a low byte for a 14-bit
                                    // length, and bit 0x80 reads an explicit palette index instead
                                    // of using colors[0]. For example 0x00 0x45 0x10 gives (5 <<
                                    // 8) | 0x10 = 1296 pixels of colors[0].
                                    int runLength = (switchBits & 64) == 0 ? switchBits & 63 : (switchBits & 63) << 8 | bitmapData.readUnsignedByte();
                                    int runColor = (switchBits & 128) == 0 ? colors[0] : colors[bitmapData.readUnsignedByte()];
                                    int runEnd = runLength + pixelIndex;
                                    Arrays.fill(pixels, pixelIndex, runEnd, runColor);
                                    pixelIndex = runEnd;
                                }
                            }
                            Bitmap bitmap = Bitmap.createBitmap(pixels, cueBuilder.bitmapWidth, cueBuilder.bitmapHeight, Bitmap.Config.ARGB_8888);
                            float bitmapX = cueBuilder.bitmapX;
                            float planeWidth = cueBuilder.planeWidth;
                            float bitmapY = cueBuilder.bitmapY;
                            float planeHeight = cueBuilder.planeHeight;
                            // Position and size are fractions of the plane; a bitmap at x 480 on a
                            // 1920-wide plane sits at 0.25.
                            float width = cueBuilder.bitmapWidth / planeWidth;
                            float height = cueBuilder.bitmapHeight / planeHeight;
                            cue = new TextCue(null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0, Integer.MIN_VALUE,
                                    -3.4028235E38f, width, height, -16777216, Integer.MIN_VALUE, 0.0f);
                        }
                    }
                    // State is cleared after every end section, whether or not a cue was built, so
                    // a later display set never reuses a stale palette, size or partial bitmap.
                    cueBuilder.planeWidth = 0;
                    cueBuilder.planeHeight = 0;
                    cueBuilder.bitmapX = 0;
                    cueBuilder.bitmapY = 0;
                    cueBuilder.bitmapWidth = 0;
                    cueBuilder.bitmapHeight = 0;
                    bitmapData.resetTo(0);
                    cueBuilder.colorsSet = false;
                }
                // The position is set to the section end after every type, so cases may break
                // early or read less than sectionLength without losing alignment.
                buffer.setPosition(nextSectionPosition);
            }
            if (cue != null) {
                arrayList.add(cue);
            }
        }
        output.accept(new SegmentSpan(arrayList, -9223372036854775807L, -9223372036854775807L));
    }
}
