package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.raldevan.app.R;
import com.raldevan.app.ui.MiniProgramActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.DialogUtil;
import app.account.SessionStore;
import app.account.WebViewCallbacks;
import app.api.ApiClient;
import app.core.ParseResult;
import app.deeplink.DeepLinkUtils;
import app.device.DeviceHelper;
import app.mall.ActionClickListener3;
import app.mall.MultiTaskRunnable;
import app.mall.TaskRunner;
import app.media2.ImageUtils;
import app.model.AudioBinding;
import app.scene.SceneEntry;
import app.util.ToastHelper;
import app.util.ViewUtils;

/**
 * The page of the audio device ("VoiceModule" and "SmartSensorSpeaker" components): its scene
 * slots (slot 1 the main unit, then accessories paired by their six-digit code), the sound
 * materials of the account that are bound to the scenes, and writing the bound sounds and pair
 * codes to the device through the inline audio OTA of {@link MiniProgramActivity}. Scenes are
 * kept per device in the "speaker_device_store_v2" preferences and synced with the server.
 */
public final class AudioSceneView extends FrameLayout {

    /** 1 while an update is being written to a device, else 0. */
    public static int state;

    public static final int MAX_SLOTS = 64;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The program page that holds the component. */
    public final JSONObject config;
    /** The program uuid. */
    public final String cacheKey;
    public final WebViewCallbacks parent;
    /** Voice module layout: every slot is a sound slot added from the page itself. */
    public final boolean compact;

    // Scenes
    public final LinkedHashMap<Integer, SceneEntry> sceneMap = new LinkedHashMap<>();
    public int slotCount = 1;
    public Integer selectedKey;
    public Integer activeSlot;
    /** Accessory codes entered in the add panel and not yet made into scenes. */
    public final ArrayList<ValueTag> itemList = new ArrayList<>();
    /** Scenes added since the add panel was opened. */
    public int listCount;
    public Integer currentIndex;
    public Integer limitValue;
    public long lastEventTime;
    public Runnable pendingTask;

    // Device
    public String deviceId = "";
    public String deviceName = "";
    public boolean deviceReady;
    public boolean autoReconnect = true;
    /** Bumped for each device, so a late report for an earlier one is dropped. */
    public int moduleCode;
    public boolean isUsbMode;
    public boolean usbAudioQueryReady;
    public boolean loading;

    // Update
    public boolean actionDisabled;
    public volatile boolean cancelRequested;

    // Materials
    public final ArrayList<JSONObject> materials = new ArrayList<>();
    public final LinkedHashSet<String> checkedIds = new LinkedHashSet<>();
    /** Load generation; a page or probe result carrying another one is stale. */
    public volatile int progressPercent;
    /** The page number loaded last. */
    public int pageSize;
    public boolean hasMore;
    public boolean disconnecting;
    public boolean autoScroll;
    public boolean canPlayAudio;
    public boolean loadingMore;
    public boolean forceRefresh;
    /** The account id the list was loaded for. */
    public String firmwareVersion;
    /** The key the list was loaded with. */
    public String pendingUrl;
    public boolean delayDone;
    /** A material to reselect once the sizes are probed. */
    public JSONObject pendingItem;
    /** The material list is shown. */
    public boolean active;
    public boolean isEnabledState;
    public String lastPlayedId;

    // Material preview
    public MediaPlayer player;
    public String currentUrl;
    public String currentTitle;
    public String loadingSlot;
    public Integer channelCount;
    public ArrayList<String> pendingCommands;
    public int playlistIndex;

    // Scene preview
    public MediaPlayer alertPlayer;
    public String activeId;
    public ArrayList<String> playlist;
    public boolean audioPlaying;
    public boolean audioPlaying2;

    // Panels
    public boolean busy;
    public boolean finished;
    public boolean dirty;
    private boolean sceneDirty;
    private boolean configRequested;
    private String selectedMaterialId;

    // Views
    public ScrollView contentScroll;
    public LinearLayout sceneList;
    public LinearLayout audioSection;
    public TextView statusText;
    public ProgressBar progressBar;
    public TextView countLabel;
    public TextView countText;
    public TextView leftButton;
    public TextView upgradeButton;
    public TextView deleteButton;
    public TextView panelCountText;
    public TextView emptyLabel;
    public TextView addCodeButton;
    public EditText codeInput;
    public EditText nameInput;
    public EditText searchInput;
    public LinearLayout tagList;
    public LinearLayout detailList;
    public View overlayFrame;
    public View actionOverlay;
    public View iconContainer;
    public View dialogFrame;
    public View dimLayer;
    public TextView dialogText;

    public AudioSceneView(Context context, JSONObject page, String uuid, WebViewCallbacks parent, boolean isVoiceModule) {
        super(context);
        this.config = page;
        this.cacheKey = uuid == null ? "" : uuid;
        this.parent = parent;
        this.compact = isVoiceModule;
        buildLayout();
        loadScenes();
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWatcher(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = findActivity();
        if (activity instanceof MiniProgramActivity) {
            MiniProgramActivity host = (MiniProgramActivity) activity;
            host.controllerRef = new WeakReference<>(this);
            host.updateControllerStatus(this);
        }
        if (materials.isEmpty()) {
            new Thread(new ActionRunnable(this, 8)).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        finishPlayback();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- small helpers

    public String getResString(int id) {
        return getContext().getString(id);
    }

    public String stringOf(int id) {
        return getResString(id);
    }

    public String getFormattedString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void showToast(String message) {
        if (message != null && !message.isEmpty()) {
            ToastHelper.showToast(getContext(), message, 0);
        }
    }

    public void showMessage(String message) {
        showMessage(getResString(R.string.common_tip), message);
    }

    public void showMessage(String title, String message) {
        Activity activity = getHostActivity();
        if (activity == null) {
            showToast(message);
            return;
        }
        MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResString(R.string.common_ok), null);
        builder.show();
    }

    public Activity findActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The hosting activity while it can still show dialogs. */
    public Activity getHostActivity() {
        Activity activity = findActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public String getChannelName() {
        return compact ? "voice" : "speaker";
    }

    /** The key the audio API is called with. */
    public String getDeviceKey() {
        return SessionStore.getInstance(getContext()).getAudioToken();
    }

    public TextView createLabel(String text, int sp, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    public View createLabeledText(String label, String value) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(createLabel(label, 12, -7035976, false));
        box.addView(createLabel(value, 14, -12629414, true));
        return box;
    }

    public Drawable createButtonBackground(boolean on) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(16));
        d.setColor(on ? 0xFF2F80ED : 0xFFE8ECF2);
        return d;
    }

    private TextView createButton(String text, View.OnClickListener listener) {
        TextView button = createLabel(text, 14, 0xFF2F80ED, true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(12), dp(6), dp(12), dp(6));
        button.setBackground(createButtonBackground(false));
        button.setOnClickListener(listener);
        return button;
    }

    public String formatDuration(long ms) {
        long seconds = Math.max(0L, ms) / 1000L;
        return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    public boolean rejectIfLocked() {
        if (actionDisabled) {
            showToast(getResString(R.string.asv_locked));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- material data

    public static String optFirstString(JSONObject o, String first, String second) {
        if (o == null) {
            return null;
        }
        String a = o.optString(first, "").trim();
        if (!a.isEmpty() && !"null".equals(a)) {
            return a;
        }
        String b = o.optString(second, "").trim();
        return b.isEmpty() || "null".equals(b) ? null : b;
    }

    public static String materialIdOf(JSONObject item) {
        return item == null ? "" : item.optString("id", item.optString("materialId", "")).trim();
    }

    public static String idOf(JSONObject item) {
        return materialIdOf(item);
    }

    /** Puts each item under its id, or its audio url when it has none; a later item wins. */
    public static void putUnique(LinkedHashMap<String, JSONObject> map, ArrayList<JSONObject> items) {
        for (JSONObject item : items) {
            if (item == null) {
                continue;
            }
            String key = idOf(item);
            if (key.isEmpty()) {
                String url = findAudioUrl(item);
                key = url != null ? "url:" + url : "obj:" + System.identityHashCode(item);
            }
            map.put(key, item);
        }
    }

    public static long extractFileSize(JSONObject o) {
        if (o == null) {
            return 0L;
        }
        return Math.max(0L, o.optLong("fileSize", o.optLong("file_size", o.optLong("size", 0L))));
    }

    /** Duration in ms; a bare "duration" under 1000 is taken as seconds. */
    public static long optDurationMs(JSONObject o) {
        if (o == null) {
            return 0L;
        }
        long ms = o.optLong("durationMs", o.optLong("duration_ms", 0L));
        if (ms <= 0L) {
            ms = o.optLong("duration", 0L);
            if (ms > 0L && ms < 1000L) {
                ms *= 1000L;
            }
        }
        return Math.max(0L, ms);
    }

    public static String formatFileSize(long bytes) {
        return DeepLinkUtils.formatBytes(bytes);
    }

    /** The item with the fields of its nested "audioInfo" (or "info") object filled in. */
    public static JSONObject normalizeAudioInfo(JSONObject item) {
        JSONObject out;
        try {
            out = new JSONObject(item.toString());
        } catch (Exception e) {
            return item;
        }
        JSONObject nested = item.optJSONObject("audioInfo");
        if (nested == null) {
            nested = item.optJSONObject("info");
        }
        if (nested != null) {
            JSONArray names = nested.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.optString(i);
                if (!out.has(key)) {
                    try {
                        out.put(key, nested.opt(key));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return out;
    }

    public static String findAudioUrl(JSONObject item) {
        String url = optFirstString(item, "mp3", "url");
        return url != null ? url : optFirstString(item, "audioUrl", "fileUrl");
    }

    /** The urls to try for a material: the one resolved on the media host, then the raw one. */
    public static ArrayList<String> buildAudioUrls(String primary) {
        ArrayList<String> urls = new ArrayList<>();
        if (primary == null || primary.trim().isEmpty()) {
            return urls;
        }
        String resolved = ImageUtils.resolveMediaUrl(primary.trim());
        if (resolved != null) {
            urls.add(resolved);
        }
        if (primary.trim().matches("(?i)^https?://.*") && !urls.contains(primary.trim())) {
            urls.add(primary.trim());
        }
        return urls;
    }

    /** The format given by the extension of the material's file name or url. */
    public static String resolveFileName(JSONObject item) {
        String name = optFirstString(item, "fileName", "file_name");
        if (name == null) {
            name = findAudioUrl(item);
        }
        if (name == null) {
            return null;
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : null;
    }

    public JSONObject findMaterial(String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject m : materials) {
            if (id.equals(materialIdOf(m))) {
                return m;
            }
        }
        return null;
    }

    public ArrayList<String> collectMaterialNames() {
        ArrayList<String> ids = new ArrayList<>();
        for (JSONObject m : materials) {
            String id = materialIdOf(m);
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** One page of the account's sound materials as the server sent it, or "" on failure. */
    public static String fetchMp3Page(int page, String openid, String key) {
        try {
            JSONObject body = new JSONObject();
            body.put("pageNum", page);
            body.put("pageSize", 20);
            if (openid != null && !openid.isEmpty()) {
                body.put("openid", openid);
            }
            JSONObject response = ApiClient.postJson("/audio/mp3/list", key, body);
            return response == null ? "" : response.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The material objects of a list answer ("data" as array, or its list/records/rows). */
    public static ArrayList<JSONObject> parseDeviceList(String text) {
        ArrayList<JSONObject> list = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(text);
            JSONArray array = root.optJSONArray("data");
            JSONObject data = root.optJSONObject("data");
            if (array == null && data != null) {
                array = data.optJSONArray("list");
                if (array == null) array = data.optJSONArray("records");
                if (array == null) array = data.optJSONArray("rows");
            }
            if (array == null) {
                array = root.optJSONArray("list");
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(o);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /** Loads the first page of materials on the calling thread and hands it to the main thread. */
    public void loadAudios(ActionRunnable callback) {
        String openid = DeviceHelper.getAccountId(getContext());
        String key = getDeviceKey();
        int generation = ++progressPercent;
        ArrayList<JSONObject> items = parseDeviceList(fetchMp3Page(1, openid, key));
        mainHandler.post(new MaterialSizeTask(this, generation, callback, items, 1, false, openid, key));
    }

    /** Reselects the material bound to the open scene; while sizes are probed, afterwards. */
    public void autoSelectMaterial() {
        SceneEntry entry = selectedKey != null ? sceneMap.get(selectedKey) : null;
        JSONObject bound = entry != null && entry.binding != null ? findMaterial(entry.binding.id) : null;
        if (bound == null) {
            return;
        }
        if (bound.optBoolean("_sizeReady", false)) {
            selectMaterial(bound);
        } else {
            pendingItem = bound;
        }
    }

    public void playPendingItem() {
        JSONObject item = pendingItem;
        pendingItem = null;
        selectMaterial(item);
    }

    /** Shows the list again once the probe has filled in sizes and durations. */
    public void resumePlayback() {
        autoScroll = true;
        renderAudioList();
    }

    public void selectMaterial(JSONObject item) {
        selectedMaterialId = item == null ? null : materialIdOf(item);
        renderAudioList();
    }

    public void buildSkeletonRows() {
        delayDone = false;
        renderAudioList();
    }

    public void toggleSelection(String id) {
        if (!checkedIds.remove(id)) {
            checkedIds.add(id);
        }
        updateSelectionUi();
        updateActionState();
    }

    public void resetSelection(boolean refresh) {
        isEnabledState = false;
        checkedIds.clear();
        if (refresh) {
            renderAudioList();
        }
        updateActionState();
    }

    public void refreshToggleState() {
        renderAudioList();
    }

    public void updateSelectionUi() {
        renderAudioList();
    }

    public void updateActionState() {
        if (deleteButton != null) {
            deleteButton.setEnabled(!checkedIds.isEmpty());
            deleteButton.setAlpha(checkedIds.isEmpty() ? 0.4f : 1f);
        }
    }

    /** Deletes the materials with these ids on the server. */
    public void sendMaterials(ArrayList ids) {
        new Thread(new TaskRunner(this, ids, DeviceHelper.getAccountId(getContext()), getDeviceKey(), 2)).start();
    }

    /** Closes the rename panel of a material. */
    public void clearMaterial() {
        lastPlayedId = null;
        if (nameInput != null) {
            nameInput.setText("");
            hideKeyboard(nameInput);
        }
        if (iconContainer != null) {
            iconContainer.setVisibility(View.GONE);
        }
    }

    public void confirmPendingItems() {
        if (nameInput != null) {
            hideKeyboard(nameInput);
        }
        if (iconContainer != null) {
            iconContainer.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- material preview

    public void releasePlayer() {
        MediaPlayer p = player;
        player = null;
        if (p != null) {
            try {
                p.stop();
            } catch (Exception ignored) {
            }
            try {
                p.release();
            } catch (Exception ignored) {
            }
        }
        currentUrl = null;
        currentTitle = null;
        pendingCommands = null;
        playlistIndex = 0;
    }

    public boolean tryResumePlayback(String id, ArrayList<String> urls) {
        MediaPlayer p = player;
        if (p == null || !id.equals(currentTitle)) {
            return false;
        }
        try {
            p.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Plays the material preview from candidate url i; a failure moves on to the next one. */
    public void playUrlAt(int index) {
        ArrayList<String> urls = pendingCommands;
        if (urls == null || index >= urls.size()) {
            releasePlayer();
            showToast(getResString(2131887974));
            updateScenePanel();
            return;
        }
        playlistIndex = index;
        MediaPlayer previous = player;
        if (previous != null) {
            try {
                previous.release();
            } catch (Exception ignored) {
            }
        }
        MediaPlayer p = new MediaPlayer();
        player = p;
        try {
            p.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            p.setOnPreparedListener(new VideoPreparedListener(1, this));
            p.setOnErrorListener(new MediaErrorListener(this, 1));
            p.setOnCompletionListener(new MediaCompletionListener(this, 0));
            p.setDataSource(urls.get(index));
            p.prepareAsync();
        } catch (Exception e) {
            new MediaErrorListener(this, 1).onError(p, 0, 0);
        }
        updateScenePanel();
    }

    public void onAudioDurationKnown(MediaPlayer mp) {
        if (currentUrl != null) {
            currentTitle = currentUrl;
            currentUrl = null;
        }
        JSONObject item = findMaterial(currentTitle);
        try {
            int duration = mp.getDuration();
            if (item != null && duration > 0 && optDurationMs(item) <= 0L) {
                item.put("durationMs", duration);
                item.put("_durationReady", true);
            }
        } catch (Exception ignored) {
        }
        updateScenePanel();
    }

    public void updateScenePanel() {
        renderAudioList();
    }

    // ---------------------------------------------------------------- scene preview

    /** Plays or stops the sound bound to a scene. */
    public void onSlotClicked(int slot) {
        SceneEntry entry = sceneMap.get(slot);
        if (entry == null || !DeviceHelper.hasSceneName(entry)) {
            selectItem(slot);
            return;
        }
        String id = entry.binding.id;
        boolean same = id != null && id.equals(activeId);
        finishPlayback();
        if (same) {
            return;
        }
        ArrayList<String> urls = buildAudioUrls(findAudioUrl(findMaterial(id)));
        if (urls.isEmpty()) {
            showToast(getResString(2131887946));
            return;
        }
        activeId = id;
        playlist = urls;
        playAt(0);
        renderScenes();
    }

    public void playAt(int index) {
        playlistIndex = index;
        audioPlaying2 = false;
        String id = activeId;
        MediaPlayer p = new MediaPlayer();
        alertPlayer = p;
        try {
            p.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
            PreparedListener prepared = new PreparedListener(this, id);
            p.setOnPreparedListener(mp -> {
                prepared.onPrepared(mp);
                if (audioPlaying2 && alertPlayer == mp) {
                    mp.start();
                }
            });
            p.setOnErrorListener(new MediaErrorListener2(this, id, 0));
            p.setOnCompletionListener(mp -> {
                if (id.equals(activeId)) {
                    finishPlayback();
                }
            });
            p.setDataSource(playlist.get(index));
            p.prepareAsync();
        } catch (Exception e) {
            new MediaErrorListener2(this, id, 0).onError(p, 0, 0);
        }
    }

    public void finishPlayback() {
        MediaPlayer p = alertPlayer;
        alertPlayer = null;
        if (p != null) {
            try {
                p.release();
            } catch (Exception ignored) {
            }
        }
        boolean wasActive = activeId != null;
        activeId = null;
        playlist = null;
        audioPlaying2 = false;
        if (wasActive) {
            renderScenes();
        }
    }

    public void stopPlayback() {
        finishPlayback();
    }

    // ---------------------------------------------------------------- a track the device plays

    // app.bridge.CallbackBridge keeps these while the page plays a track on the device: the scene
    // asked for, the scene playing, and how long until scene.SceneRunnable ends the shown play.
    public Integer pendingScene;
    public Integer currentScene;
    public long timeoutMs;
    public Runnable timeoutTask;

    public void cancelTimeout() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /** A track played on the device stops the panel's own previews first. */
    public void stopJobs() {
        finishPlayback();
        releasePlayer();
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    public void refreshUi() {
        renderScenes();
    }

    public void showError(String message) {
        showToast(message);
    }

    // ---------------------------------------------------------------- scenes

    private String scenesKey() {
        return "device_scenes_v1:" + getChannelName() + ":" + DeviceHelper.getOwnerOpenId(getContext()) + ":" + cacheKey + ":" + deviceId.trim();
    }

    private SharedPreferences store() {
        return getContext().getSharedPreferences("speaker_device_store_v2", 0);
    }

    public static void applyScene(SceneEntry entry, int index) {
        entry.index = index;
        if (entry.name == null || entry.name.trim().isEmpty()) {
            entry.name = DeviceHelper.sceneLabel(index);
        }
        if (entry.type == null) {
            entry.type = index == 1 ? "main" : "audio";
        }
    }

    /** The name the user gave the scene, or null while it still has its generated label. */
    public static String displayNameOf(SceneEntry entry) {
        if (entry == null || entry.name == null || entry.name.trim().isEmpty()) {
            return null;
        }
        String name = entry.name.trim();
        return DeviceHelper.parseSceneIndex(name) != null ? null : name;
    }

    public String slotDisplayName(SceneEntry entry) {
        String name = entry.name == null || entry.name.trim().isEmpty() ? DeviceHelper.sceneLabel(entry.index) : entry.name.trim();
        return DeviceHelper.localizeSceneName(name);
    }

    public boolean hasSceneWithCode(String code) {
        for (SceneEntry e : sceneMap.values()) {
            if (e != null && e.accCode != null && e.index > 1 && e.accCode.trim().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    public int countUnboundSlots() {
        return itemList.size();
    }

    /**
     * How complete a device report is, counted as the local slots are: sensorCount times 10, one
     * per scene, 2 per scene name, 3 per accessory code and 5 per bound sound.
     */
    public static int countItems(JSONObject report) {
        int sensorCount = report.optInt("sensorCount", 0);
        int score = sensorCount <= 0 ? 0 : sensorCount * 10;
        JSONObject scenes = report.optJSONObject("scenes");
        JSONArray names = scenes != null ? scenes.names() : null;
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONObject scene = scenes.optJSONObject(names.optString(i));
            if (scene == null) {
                continue;
            }
            score++;
            if (!scene.optString("sceneName", "").trim().isEmpty()) score += 2;
            if (!scene.optString("accCode", "").trim().isEmpty()) score += 3;
            JSONObject audio = scene.optJSONObject("audio");
            if (audio != null && !audio.optString("materialId", audio.optString("material_id", "")).isEmpty()) score += 5;
        }
        return score;
    }

    public void loadScenes() {
        sceneMap.clear();
        slotCount = 1;
        String text = store().getString(scenesKey(), "");
        try {
            if (text != null && !text.isEmpty()) {
                JSONObject root = new JSONObject(text);
                slotCount = Math.max(1, Math.min(MAX_SLOTS, root.optInt("slotCount", 1)));
                JSONArray scenes = root.optJSONArray("scenes");
                for (int i = 0; scenes != null && i < scenes.length(); i++) {
                    JSONObject o = scenes.optJSONObject(i);
                    if (o == null) continue;
                    SceneEntry e = new SceneEntry();
                    e.index = o.optInt("index", i + 1);
                    e.name = o.optString("name", null);
                    e.type = o.optString("type", null);
                    e.accCode = o.optString("accCode", null);
                    e.savedAccCode = o.optString("savedAccCode", null);
                    JSONObject b = o.optJSONObject("binding");
                    if (b != null) {
                        AudioBinding binding = new AudioBinding();
                        binding.id = b.optString("id", "");
                        binding.name = b.optString("name", "");
                        binding.order = b.optInt("order", 0);
                        binding.boundAt = b.optLong("boundAt", 0L);
                        binding.durationMs = b.optLong("durationMs", 0L);
                        binding.format = b.optString("format", "mp3");
                        e.binding = binding;
                    }
                    sceneMap.put(e.index, e);
                }
            }
        } catch (Exception ignored) {
        }
        DeviceHelper.ensureScenes(sceneMap, slotCount);
        DeviceHelper.assignSceneOrders(sceneMap, slotCount);
        sceneDirty = false;
        rebuildViews();
    }

    public void reloadScenes() {
        listCount = 0;
        busy = false;
        itemList.clear();
        loadScenes();
    }

    public void saveSlots() {
        JSONObject root = new JSONObject();
        try {
            root.put("slotCount", slotCount);
            JSONArray scenes = new JSONArray();
            for (SceneEntry e : sceneMap.values()) {
                if (e == null) continue;
                JSONObject o = new JSONObject();
                o.put("index", e.index);
                o.put("name", e.name);
                o.put("type", e.type);
                o.put("accCode", e.accCode);
                o.put("savedAccCode", e.savedAccCode);
                if (e.binding != null) {
                    JSONObject b = new JSONObject();
                    b.put("id", e.binding.id);
                    b.put("name", e.binding.name);
                    b.put("order", e.binding.order);
                    b.put("boundAt", e.binding.boundAt);
                    b.put("durationMs", e.binding.durationMs);
                    b.put("format", e.binding.format);
                    o.put("binding", b);
                }
                scenes.put(o);
            }
            root.put("scenes", scenes);
        } catch (Exception ignored) {
        }
        store().edit().putString(scenesKey(), root.toString()).apply();
    }

    public void persistAndRefresh() {
        DeviceHelper.assignSceneOrders(sceneMap, slotCount);
        saveSlots();
        sceneDirty = true;
        rebuildViews();
    }

    public boolean hasPendingSceneEditState() {
        return sceneDirty || activeSlot != null;
    }

    /** Keys 1..n in slot order after a removal; slotCount follows. */
    public void renumberScenes(boolean keepSelection) {
        ArrayList<Integer> keys = new ArrayList<>(sceneMap.keySet());
        Collections.sort(keys);
        ArrayList<SceneEntry> entries = new ArrayList<>();
        SceneEntry selectedEntry = selectedKey != null ? sceneMap.get(selectedKey) : null;
        for (Integer k : keys) {
            SceneEntry e = sceneMap.get(k);
            if (e != null) entries.add(e);
        }
        sceneMap.clear();
        int i = 1;
        for (SceneEntry e : entries) {
            e.index = i;
            if (selectedEntry != null && e == selectedEntry) selectedKey = i;
            sceneMap.put(i, e);
            i++;
        }
        slotCount = Math.max(1, Math.min(MAX_SLOTS, entries.size()));
        DeviceHelper.ensureScenes(sceneMap, slotCount);
        DeviceHelper.assignSceneOrders(sceneMap, slotCount);
        if (!keepSelection && selectedKey != null && !sceneMap.containsKey(selectedKey)) {
            selectedKey = null;
            active = false;
        }
    }

    public void removeSlot(int index, String title) {
        if (index <= 1 || !sceneMap.containsKey(index)) {
            return;
        }
        if (selectedKey != null && selectedKey == index) {
            selectedKey = null;
            active = false;
        }
        sceneMap.remove(index);
        renumberScenes(false);
        persistAndRefresh();
        showToast(getResString(2131888125));
    }

    public void selectItem(int slot) {
        if (!sceneMap.containsKey(slot)) {
            return;
        }
        selectedKey = slot;
        active = true;
        autoSelectMaterial();
        rebuildViews();
        if (materials.isEmpty() && !disconnecting) {
            new Thread(new ActionRunnable(this, 9)).start();
        }
    }

    public void applyChoice(Integer slot) {
        if (slot != null) {
            selectItem(slot);
        }
    }

    /** Leaves the scene being edited. */
    public void resetState() {
        selectedKey = null;
        active = false;
        selectedMaterialId = null;
        releasePlayer();
        resetSelection(false);
        if (actionOverlay != null) actionOverlay.setVisibility(View.GONE);
        if (iconContainer != null) iconContainer.setVisibility(View.GONE);
        rebuildViews();
    }

    /** Asks for the name of the open scene before a sound is bound to it. */
    public void beginNewScene() {
        if (selectedKey != null && sceneMap.get(selectedKey) != null) {
            new ActionClickListener(this, sceneMap.get(selectedKey), 6).onClick(this);
        }
    }

    public void collapseOrClose() {
        if (selectedKey != null) {
            resetState();
        }
        showPanel();
    }

    /** Saves the scenes and hands them to the server. */
    public void commitSlots() {
        persistAndRefresh();
        loading = true;
        new Thread(new MultiTaskRunnable(this, 16, buildDeviceConfig())).start();
    }

    /** Sends the scenes merged from a device report back to the server. */
    public static void reconnectDevice(AudioSceneView view) {
        new MultiTaskRunnable(view, 16, view.buildDeviceConfig()).run();
    }

    /** The scenes in the form a device report has. */
    public JSONObject buildDeviceConfig() {
        JSONObject root = new JSONObject();
        try {
            root.put("deviceId", deviceId);
            root.put("deviceName", deviceName);
            root.put("openid", DeviceHelper.getAccountId(getContext()));
            root.put("kind", getChannelName());
            root.put("sensorCount", slotCount);
            root.put("usbMode", isUsbMode);
            JSONObject scenes = new JSONObject();
            for (Map.Entry<Integer, SceneEntry> en : sceneMap.entrySet()) {
                SceneEntry e = en.getValue();
                if (e == null) continue;
                JSONObject s = new JSONObject();
                s.put("sceneName", e.name == null ? "" : e.name);
                s.put("deviceType", e.type == null ? "" : e.type);
                s.put("accCode", e.accCode == null ? "" : e.accCode);
                if (e.binding != null) {
                    JSONObject audio = new JSONObject();
                    audio.put("materialId", e.binding.id);
                    audio.put("title", e.binding.name);
                    audio.put("trackIndex", e.binding.order);
                    audio.put("boundAt", e.binding.boundAt);
                    audio.put("durationMs", e.binding.durationMs);
                    s.put("audio", audio);
                }
                scenes.put(String.valueOf(en.getKey()), s);
            }
            root.put("scenes", scenes);
        } catch (Exception ignored) {
        }
        return root;
    }

    /** The scenes the server keeps for a device. */
    public static ParseResult resolveDeviceConfig(String deviceId, String deviceName, String openid, String key) throws Exception {
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        body.put("deviceName", deviceName);
        body.put("openid", openid);
        JSONObject response = ApiClient.postJson("/audio/device/config", key, body);
        if (response == null) {
            return new ParseResult(null, false);
        }
        return new ParseResult(response.optJSONObject("data"), response.optInt("code", -1) == 200);
    }

    public boolean saveDeviceConfig(JSONObject patch) {
        try {
            JSONObject response = ApiClient.postJson("/audio/device/config/save", getDeviceKey(), patch);
            return response != null && response.optInt("code", -1) == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Takes the device-wide values of a report; the scenes were merged by the caller. */
    public void applyDeviceState(JSONObject report, boolean fromDevice) {
        isUsbMode = report.optBoolean("usbMode", isUsbMode);
        if (isUsbMode && fromDevice) {
            usbAudioQueryReady = true;
        }
        String name = report.optString("deviceName", "").trim();
        if (!name.isEmpty() && deviceName.isEmpty()) {
            deviceName = name;
        }
        if (report.optBoolean("sensorStructLocked", false) && !deviceId.trim().isEmpty()) {
            store().edit().putBoolean("device_sensor_struct_lock_v1:" + DeviceHelper.getOwnerOpenId(getContext()) + ":" + deviceId.trim(), true).apply();
        }
        updateButtons();
    }

    // ---------------------------------------------------------------- connection and update

    public void onConnectionChanged(String status, String address, String name, boolean ready) {
        String id = address == null ? "" : address.trim();
        if (name != null && !name.trim().isEmpty()) {
            deviceName = name.trim();
        }
        boolean changed = !id.isEmpty() && !id.equalsIgnoreCase(deviceId);
        deviceReady = ready;
        if (changed) {
            deviceId = id;
            moduleCode++;
            configRequested = false;
            loadScenes();
        }
        if (statusText != null && !actionDisabled) {
            statusText.setText(deviceName.isEmpty() ? status : deviceName + " · " + status);
        }
        if (ready && !configRequested && !deviceId.isEmpty()) {
            configRequested = true;
            new Thread(new ActionRunnable(this, 5)).start();
        }
        updateButtons();
    }

    /** Offers to write the scenes again when the last update of this device did not finish. */
    public void checkAndStartOta() {
        Activity activity = getHostActivity();
        if (activity == null || actionDisabled || !deviceReady
                || !DeviceHelper.isOtaFailed(getContext(), getChannelName(), deviceId)) {
            return;
        }
        MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
        builder.setTitle(getResString(R.string.audio_ota_title));
        builder.setMessage(getResString(R.string.asv_retry_ota));
        builder.setNegativeButton(getResString(R.string.common_cancel), null);
        builder.setPositiveButton(getResString(R.string.audio_ota_start), new CancelClickListener(this, 0));
        builder.show();
    }

    /** Writes the bound sounds and the accessory pair codes to the device, after a confirmation. */
    public void startUpgrade() {
        if (rejectIfLocked()) {
            return;
        }
        if (!deviceReady) {
            showToast(getResString(R.string.device_not_ready));
            return;
        }
        ArrayList<JSONObject> list = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        JSONArray pairCodes = new JSONArray();
        for (int i = 1; i <= slotCount; i++) {
            SceneEntry e = sceneMap.get(i);
            if (e == null) continue;
            if (i > 1 && e.accCode != null && !e.accCode.trim().isEmpty()) {
                pairCodes.put(e.accCode.trim());
            }
            if (!DeviceHelper.hasSceneName(e) || !seen.add(e.binding.id)) continue;
            JSONObject m = findMaterial(e.binding.id);
            if (m == null) {
                m = new JSONObject();
                try {
                    m.put("id", e.binding.id);
                    m.put("title", e.binding.name);
                    m.put("durationMs", e.binding.durationMs);
                } catch (Exception ignored) {
                }
            }
            list.add(m);
        }
        Activity activity = getHostActivity();
        DeleteConfirmClick start = new DeleteConfirmClick(this, list, pairCodes, 1);
        if (activity == null) {
            start.onClick(null, 0);
            return;
        }
        MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
        builder.setTitle(getResString(R.string.audio_ota_title));
        builder.setMessage(getFormattedString(R.string.audio_scene_ota_confirm, deviceName.isEmpty() ? deviceId : deviceName));
        builder.setNegativeButton(getResString(R.string.common_cancel), null);
        builder.setPositiveButton(getResString(R.string.audio_ota_start), start);
        builder.show();
    }

    public void startUpload(ArrayList list, JSONArray pairCodes) {
        actionDisabled = true;
        state = 1;
        cancelRequested = false;
        showProgress();
        updateProgress(3, getResString(R.string.ota_loading_data));
        updateButtons();
        new Thread(new app.mall.ActionRunnable(this, list, pairCodes, 8), "audio-merge").start();
    }

    /** A message from the upload thread: the update ends with it. */
    public void showStatus(String message) {
        mainHandler.post(new DelayedCall(0, this, message));
    }

    public void updateProgress(int percent, String text) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(Math.max(0, Math.min(100, percent)));
        }
        if (statusText != null && text != null) {
            statusText.setText(text);
        }
        if (dialogText != null && text != null) {
            dialogText.setText(text);
        }
    }

    /** Inline OTA transfer progress (posted by DispatchRunnable2): the bar and the bytes sent. */
    public void updateOtaProgress(int percent, long sent, long total) {
        updateProgress(percent, total > 0 ? formatFileSize(sent) + " / " + formatFileSize(total) : null);
    }

    public void tickOtaProgress() {
        if (actionDisabled && progressBar != null && progressBar.getProgress() < 95) {
            progressBar.incrementProgressBy(1);
            mainHandler.postDelayed(new ActionRunnable(this, 16), 1000L);
        }
    }

    public void resetProgressDisplay() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        mainHandler.postDelayed(new ActionRunnable(this, 16), 1000L);
    }

    public void onOtaFinished(String message, boolean completed) {
        boolean cancelled = "__OTA_CANCELLED__".equals(message) || cancelRequested;
        actionDisabled = false;
        state = 0;
        cancelRequested = false;
        hideHint(false);
        resetProgressDisplay();
        if (!deviceId.isEmpty()) {
            String key = "device_audio_ota_failed_v1:" + getChannelName() + ":" + deviceId.trim();
            store().edit().putBoolean(key, !completed && !cancelled).apply();
        }
        if (completed) {
            String owner = DeviceHelper.getOwnerOpenId(getContext());
            DeviceHelper.saveOtaFingerprint(getContext(), getChannelName(), owner, deviceId,
                    DeviceHelper.buildSceneSummary(sceneMap, slotCount));
            commitSlots();
            sceneDirty = false;
        }
        String text = completed ? getResString(R.string.audio_ota_update_done)
                : cancelled ? getResString(R.string.common_cancel) : message;
        if (statusText != null) {
            statusText.setText(text);
        }
        if (!completed && !cancelled && message != null && !message.isEmpty()) {
            showToast(message);
        }
        updateButtons();
    }

    /** The over-limit or failure text ends the update and is shown in a dialog. */
    public static void disconnectWithMessage(AudioSceneView view, String message) {
        view.onOtaFinished(message, false);
        view.showMessage(view.getResString(R.string.audio_size_warning_title), message);
    }

    /**
     * With unsaved scene changes, asks before leaving; leaving drops the changes and then runs
     * {@code leave}. Returns false when nothing is pending and the caller leaves at once.
     */
    public boolean confirmThenRun(Runnable leave) {
        Activity activity = getHostActivity();
        if (activity == null || !hasPendingSceneEditState()) {
            return false;
        }
        MaterialAlertDialogBuilder builder = DialogUtil.createBuilder(activity);
        builder.setTitle(getResString(R.string.scene_dialog_title));
        builder.setMessage(getResString(R.string.asv_unsaved));
        builder.setNegativeButton(getResString(R.string.common_cancel), null);
        builder.setPositiveButton(getResString(R.string.common_ok), new ConfirmClickListener(this, 0, leave));
        builder.show();
        return true;
    }

    public void hideHint() {
        hideHint(false);
    }

    public void hideHint(boolean animate) {
        View frame = dialogFrame;
        dirty = false;
        if (frame == null || frame.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            frame.animate().alpha(0f).setDuration(180L).withEndAction(() -> frame.setVisibility(View.GONE)).start();
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- add panel and inputs

    public void showPanel() {
        finished = true;
        listCount = 0;
        dimLayer.setVisibility(View.VISIBLE);
        dimLayer.bringToFront();
        if (leftButton != null) {
            leftButton.setText(getResString(2131886500));
        }
        refreshTags();
        updateSlotCountText(true);
        updateConfirmEnabled();
    }

    public void dismissPanel() {
        finished = false;
        hideCodeKeyboard();
        dimLayer.setVisibility(View.GONE);
        if (listCount > 0) {
            listCount = 0;
            commitSlots();
        }
        rebuildViews();
    }

    public void refreshTags() {
        tagList.removeAllViews();
        for (ValueTag tag : itemList) {
            TextView chip = createButton(tag.text + "  +", new ActionClickListener3(this, 5, tag));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.topMargin = dp(6);
            tagList.addView(chip, lp);
        }
    }

    public void updateSlotCountText(boolean panelOpen) {
        if (panelCountText != null) {
            panelCountText.setText(getFormattedString(R.string.asv_slots, slotCount, countUnboundSlots()));
        }
        if (!panelOpen) {
            updateButtons();
        }
    }

    public void updateConfirmEnabled() {
        if (addCodeButton != null && codeInput != null) {
            boolean ok = codeInput.getText() != null && codeInput.getText().length() == 6;
            addCodeButton.setEnabled(ok);
            addCodeButton.setAlpha(ok ? 1f : 0.4f);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public void hideCodeKeyboard() {
        if (codeInput != null) {
            hideKeyboard(codeInput);
        }
    }

    public void hideConfirmKeyboard() {
        hideCodeKeyboard();
    }

    /** The IME action of the scene-name input saves the name. */
    public void confirmInput() {
        new PageClickListener(this, 7).onClick(searchInput);
    }

    /** Keeps the focused input above the soft keyboard. */
    public void adjustForKeyboard() {
        View focused = findFocus();
        if (focused == null || contentScroll == null || !isAttachedToWindow()) {
            return;
        }
        int[] loc = new int[2];
        focused.getLocationInWindow(loc);
        android.graphics.Rect visible = new android.graphics.Rect();
        getWindowVisibleDisplayFrame(visible);
        int overlap = loc[1] + focused.getHeight() + dp(12) - visible.bottom;
        if (overlap > 0 && focused.getParent() != null && isInScroll(focused)) {
            contentScroll.smoothScrollBy(0, overlap);
        }
    }

    private boolean isInScroll(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == contentScroll) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- rendering

    public void updateButtons() {
        if (upgradeButton != null) {
            boolean on = deviceReady && !actionDisabled;
            upgradeButton.setEnabled(on);
            upgradeButton.setAlpha(on ? 1f : 0.4f);
        }
        if (countLabel != null) {
            boolean editing = compact ? isEnabledState : busy;
            countLabel.setText(getResString(editing ? 2131886506 : 2131887026));
            countLabel.setBackground(createButtonBackground(editing));
            countLabel.setTextColor(editing ? -1 : -12629414);
        }
    }

    public void rebuildViews() {
        renderScenes();
        renderAudioList();
        updateButtons();
        updateSlotCountText(finished);
    }

    public void renderScenes() {
        if (sceneList == null) {
            return;
        }
        sceneList.removeAllViews();
        for (int i = 1; i <= slotCount; i++) {
            SceneEntry e = sceneMap.get(i);
            if (e == null) continue;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(10));
            bg.setColor(selectedKey != null && selectedKey == i ? 0xFFDCE8FB : 0xFFF5F7FA);
            row.setBackground(bg);
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            String title = DeviceHelper.getSceneTitle(i);
            if (i > 1 && e.accCode != null && !e.accCode.trim().isEmpty()) {
                title = title + "  #" + e.accCode.trim();
            }
            texts.addView(createLabel(slotDisplayName(e), 15, -12629414, true));
            texts.addView(createLabel(title, 12, -7035976, false));
            String sound = DeviceHelper.hasSceneName(e) ? e.binding.name : getResString(R.string.asv_no_sound);
            texts.addView(createLabel(sound, 13, DeviceHelper.hasSceneName(e) ? 0xFF2F80ED : -7035976, false));
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            row.setOnClickListener(new ActionClickListener(this, e, 2));
            if (DeviceHelper.hasSceneName(e)) {
                boolean playing = e.binding.id != null && e.binding.id.equals(activeId);
                row.addView(createButton(getResString(playing ? R.string.asv_stop : R.string.asv_play), new ActionClickListener(this, e, 1)));
            }
            if (busy) {
                row.addView(createButton(getResString(R.string.asv_rename), new ActionClickListener(this, e, 6)));
                if (DeviceHelper.hasSceneName(e)) {
                    row.addView(createButton("×", new ActionClickListener(this, e, 0)));
                }
                if (i > 1) {
                    row.addView(createButton(getResString(R.string.asv_delete), new ActionClickListener(this, e, 4)));
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = dp(8);
            sceneList.addView(row, lp);
        }
    }

    public void renderAudioList() {
        if (audioSection == null) {
            return;
        }
        audioSection.removeAllViews();
        SceneEntry scene = selectedKey != null ? sceneMap.get(selectedKey) : null;
        if (scene == null) {
            audioSection.setVisibility(View.GONE);
            return;
        }
        audioSection.setVisibility(View.VISIBLE);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(createLabel(getFormattedString(R.string.asv_sounds, slotDisplayName(scene)), 15, -12629414, true),
                new LinearLayout.LayoutParams(0, -2, 1f));
        if (isEnabledState) {
            header.addView(createButton(getResString(R.string.asv_select_all), new PageClickListener(this, 16)));
            deleteButton = createButton(getResString(R.string.asv_delete), new PageClickListener(this, 17));
            header.addView(deleteButton);
        }
        header.addView(createButton(getResString(isEnabledState ? 2131886506 : 2131887026), new PageClickListener(this, 15)));
        header.addView(createButton("×", new PageClickListener(this, 14)));
        audioSection.addView(header);
        String boundId = scene.binding != null ? scene.binding.id : null;
        String playing = currentTitle != null ? currentTitle : currentUrl;
        for (JSONObject item : materials) {
            String id = materialIdOf(item);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            if (id.equals(boundId) || id.equals(selectedMaterialId)) {
                row.setBackgroundColor(0xFFDCE8FB);
            }
            if (isEnabledState) {
                CheckBox box = new CheckBox(getContext());
                box.setChecked(checkedIds.contains(id));
                box.setOnClickListener(new ButtonClickListener(0, this, id));
                row.addView(box);
            }
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            String title = item.optString("title", item.optString("name", "")).trim();
            texts.addView(createLabel(title.isEmpty() ? getResString(2131887984) : title, 14, -12629414, true));
            String size = item.optBoolean("_sizeReady", false) ? formatFileSize(extractFileSize(item)) : "…";
            long duration = optDurationMs(item);
            texts.addView(createLabel(duration > 0 ? size + " · " + formatDuration(duration) : size, 12, -7035976, false));
            row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
            row.setOnClickListener(new ItemActionListener(this, item, 3));
            row.addView(createButton(getResString(id.equals(playing) ? R.string.asv_stop : R.string.asv_play), new ItemActionListener(this, item, 2)));
            row.addView(createButton("i", new ItemActionListener(this, item, 0)));
            row.addView(createButton(getResString(R.string.asv_rename), new ItemActionListener(this, item, 1)));
            audioSection.addView(row);
        }
        if (materials.isEmpty()) {
            audioSection.addView(createLabel(getResString(R.string.audio_pick_empty), 13, -7035976, false));
        }
        updateActionState();
    }

    // ---------------------------------------------------------------- layout

    private FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    private LinearLayout card() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(16), dp(16), dp(16), dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        bg.setColor(0xFFFFFFFF);
        box.setBackground(bg);
        return box;
    }

    private FrameLayout overlay(View content, View.OnClickListener outside) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.setBackgroundColor(0x99000000);
        frame.setClickable(true);
        if (outside != null) {
            frame.setOnClickListener(outside);
        }
        content.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER);
        lp.leftMargin = dp(24);
        lp.rightMargin = dp(24);
        frame.addView(content, lp);
        frame.setVisibility(View.GONE);
        addView(frame, matchParent());
        return frame;
    }

    private EditText input(String hint) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setOnFocusChangeListener(new FocusChangeListener(0, this));
        return edit;
    }

    private LinearLayout buttonRow(View... buttons) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.END);
        row.setPadding(0, dp(12), 0, 0);
        for (View b : buttons) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.leftMargin = dp(8);
            row.addView(b, lp);
        }
        return row;
    }

    private void buildLayout() {
        setBackgroundColor(0xFFF0F2F5);
        contentScroll = new ScrollView(getContext());
        contentScroll.getViewTreeObserver().addOnScrollChangedListener(new LoadMoreScrollListener(this));
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(16), dp(16), dp(16), dp(24));
        contentScroll.addView(column, new ScrollView.LayoutParams(-1, -2));
        addView(contentScroll, matchParent());

        LinearLayout top = new LinearLayout(getContext());
        top.setGravity(Gravity.CENTER_VERTICAL);
        String title = config != null ? ViewUtils.getLocalizedText(getContext(), config.optString("names", config.optString("name", ""))).trim() : "";
        top.addView(createButton("‹", new PageClickListener(this, 0)));
        top.addView(createLabel(title.isEmpty() ? getResString(R.string.asv_scenes) : title, 18, -12629414, true),
                new LinearLayout.LayoutParams(0, -2, 1f));
        countLabel = createButton(getResString(2131887026), new PageClickListener(this, compact ? 15 : 2));
        top.addView(countLabel);
        column.addView(top);

        statusText = createLabel("", 13, -7035976, false);
        statusText.setPadding(0, dp(8), 0, dp(4));
        statusText.setOnClickListener(new PageClickListener(this, 21));
        column.addView(statusText);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        column.addView(progressBar, new LinearLayout.LayoutParams(-1, dp(6)));

        LinearLayout actions = new LinearLayout(getContext());
        actions.setPadding(0, dp(8), 0, 0);
        upgradeButton = createButton(getResString(R.string.audio_ota_start), new PageClickListener(this, 3));
        actions.addView(upgradeButton);
        TextView add = createButton(getResString(R.string.asv_add), new PageClickListener(this, compact ? 4 : 10));
        LinearLayout.LayoutParams addLp = new LinearLayout.LayoutParams(-2, -2);
        addLp.leftMargin = dp(8);
        actions.addView(add, addLp);
        column.addView(actions);

        sceneList = new LinearLayout(getContext());
        sceneList.setOrientation(LinearLayout.VERTICAL);
        column.addView(sceneList);
        audioSection = new LinearLayout(getContext());
        audioSection.setOrientation(LinearLayout.VERTICAL);
        audioSection.setPadding(0, dp(16), 0, 0);
        audioSection.setVisibility(View.GONE);
        column.addView(audioSection);

        // Add panel: accessory codes typed or scanned, then added as scenes one by one.
        LinearLayout panel = card();
        panel.addView(createLabel(getResString(R.string.asv_add), 16, -12629414, true));
        panelCountText = createLabel("", 12, -7035976, false);
        panel.addView(panelCountText);
        codeInput = input(getResString(R.string.asv_code_hint));
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.addTextChangedListener(new InputTextWatcher(this, 0));
        codeInput.setOnEditorActionListener(new EditorActionListener(this, 0));
        panel.addView(codeInput);
        tagList = new LinearLayout(getContext());
        tagList.setOrientation(LinearLayout.VERTICAL);
        panel.addView(tagList);
        leftButton = createButton(getResString(2131886500), new PageClickListener(this, 9));
        addCodeButton = createButton(getResString(R.string.asv_add), new PageClickListener(this, 13));
        panel.addView(buttonRow(createButton(getResString(R.string.asv_scan_code), new PageClickListener(this, 11)), leftButton, addCodeButton));
        dimLayer = overlay(panel, new PageClickListener(this, 12));

        // Scene name
        LinearLayout rename = card();
        countText = createLabel("", 16, -12629414, true);
        rename.addView(countText);
        searchInput = input("");
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 1));
        rename.addView(searchInput);
        rename.addView(buttonRow(createButton(getResString(2131886500), new PageClickListener(this, 5)),
                createButton(getResString(R.string.common_ok), new PageClickListener(this, 7))));
        overlayFrame = overlay(rename, new PageClickListener(this, 6));

        // Material name
        LinearLayout nameBox = card();
        nameBox.addView(createLabel(getResString(R.string.asv_rename), 16, -12629414, true));
        nameInput = input(getResString(R.string.scene_name_required));
        nameBox.addView(nameInput);
        nameBox.addView(buttonRow(createButton(getResString(2131886500), new PageClickListener(this, 18)),
                createButton(getResString(R.string.common_ok), new PageClickListener(this, 20))));
        iconContainer = overlay(nameBox, new PageClickListener(this, 19));

        // Material details
        LinearLayout details = card();
        emptyLabel = createLabel("", 16, -12629414, true);
        details.addView(emptyLabel);
        detailList = new LinearLayout(getContext());
        detailList.setOrientation(LinearLayout.VERTICAL);
        details.addView(detailList);
        details.addView(buttonRow(createButton(getResString(R.string.common_ok), new PageClickListener(this, 8))));
        actionOverlay = overlay(details, new PageClickListener(this, 8));

        // Update in progress
        LinearLayout busyBox = card();
        dialogText = createLabel(getResString(R.string.audio_ota_updating), 15, -12629414, false);
        busyBox.addView(dialogText);
        busyBox.addView(buttonRow(createButton(getResString(R.string.common_ok), new PageClickListener(this, 24)),
                createButton(getResString(R.string.common_cancel), new PageClickListener(this, 26))));
        dialogFrame = overlay(busyBox, new PageClickListener(this, 25));
    }
}
