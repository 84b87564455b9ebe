/*
 * A 40dp square toggle that moves between a manual state and up to three configured tracks. It
 * plays the chosen track on a looping MediaPlayer and, when auto mode is on, repeats that track's
 * BLE hex commands in a loop. playMusic swaps the player, restarts the command sequence, saves the
 * choice through AppPrefs under the configured uuid and refreshes the icon. runActions sends one
 * command and reposts actionTask on a main-thread handler until stopActions clears the state and
 * sends the configured "00" command. Detaching or hiding the window releases the player, stops the
 * commands and returns to the manual state.
 */
package app.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bridge.Action;
import app.device.DrawableIds;
import ble.BleManager;
import app.prefs.AppPrefs;
import ui.rockerbar.RockerBarModel;

public final class MusicToggleView extends FrameLayout {
    /**
     * Indexed by musicIndex clamped to 0..2, which is why getMaxMusicCount caps the playable
     * tracks at three.
     */
    public static final int[] musicIcons = {DrawableIds.music1, DrawableIds.music2, DrawableIds.music3};
    public final Handler handler = new Handler(Looper.getMainLooper());
    public JSONArray actions;
    public final Action actionTask;
    public boolean actionRunning;
    public int actionIndex;
    public JSONArray musics;
    public boolean autoEnabled = false;
    public boolean actionsFinished = false;
    /**
     * -1 is the manual state with no track chosen; 0..2 index into musics.
     */
    public int musicIndex = -1;
    public int playState = 0;
    public String uuid = "";
    public final FrameLayout container;
    public final GradientDrawable border;
    public final ImageView icon;
    public MediaPlayer player;
    public final PlayerStateListener musicListener;

    public MusicToggleView(Context context, JSONObject cfg) {
        super(context);
        actionTask = new Action(15, this);
        actionIndex = 0;
        actionRunning = false;
        musicListener = new PlayerStateListener(this, 0);
        // A null config leaves musics null, so playNext does nothing and the view stays in the
        // manual state.
        if (cfg != null) {
            musics = cfg.optJSONArray("musics");
            autoEnabled = cfg.optBoolean("autoEnabled", false);
            uuid = cfg.optString("uuid", "");
        }
        int size = (int) TypedValue.applyDimension(1, 40.0f, getResources().getDisplayMetrics());
        setLayoutParams(new FrameLayout.LayoutParams(size, size));
        container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
        border = new GradientDrawable();
        border.setShape(0);
        border.setColor(0);
        border.setCornerRadius(0.0f);
        border.setStroke((int) TypedValue.applyDimension(1, 1.2f, getResources().getDisplayMetrics()), -1711276033);
        container.setBackground(border);
        addView(container);
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
        addView(icon);
        setOnClickListener(new ClickListener(this, 0));
        icon.setOnClickListener(new ClickListener(this, 1));
        musicIndex = -1;
        actionsFinished = false;
        playState = 0;
        refreshIcon();
        // Registered at construction; only onDetachedFromWindow removes it.
        RockerBarModel.stateListeners.addIfAbsent(musicListener);
    }

    /**
     * A stop() failure, for example on a player that was never prepared, is ignored so that
     * release still runs; player is set to null only after release returns.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception e) {
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    private int getMaxMusicCount() {
        int count = musics != null ? musics.length() : 0;
        return Math.min(3, count);
    }

    /** Cycles manual -> track 1 -> track 2 -> track 3 -> manual. */
    public final void playNext() {
        // With three tracks the order is -1, 0, 1, 2, -1; with two tracks it is -1, 0, 1, -1; with
        // none, nothing changes.
        int max = getMaxMusicCount();
        if (max <= 0) {
            return;
        }
        int i = musicIndex;
        if (i == -1) {
            playMusic(0);
            return;
        }
        int i2 = i + 1;
        if (i2 < max) {
            playMusic(i2);
        } else {
            playMusic(-1);
        }
    }

    public final void playMusic(int idx) {
        // musicIndex is set before the item is checked, so an index with no JSON object still
        // changes the icon without starting playback.
        musicIndex = idx;
        if (idx == -1) {
            releasePlayer();
            stopActions();
            actionsFinished = false;
            playState = 0;
            refreshIcon();
            return;
        }
        JSONObject item = musics != null ? musics.optJSONObject(idx) : null;
        if (item == null) {
            refreshIcon();
            return;
        }
        // musicUrl takes priority, and url is the fallback key.
        String url = item.optString("musicUrl", "");
        if (url.isEmpty()) {
            url = item.optString("url", "");
        }
        // The previous player is released before a new one is built, so at most one player is
        // held.
        releasePlayer();
        if (url != null && !url.trim().isEmpty()) {
            try {
                MediaPlayer mp = new MediaPlayer();
                this.player = mp;
                mp.setOnPreparedListener(new PlaybackStartListener(1));
                mp.setLooping(true);
                String value = url.trim();
                // Values with these schemes are passed to the player as a Uri; anything else is
                // treated as an asset path.
                if (value.startsWith("file://") || value.startsWith("content://") || value.startsWith("http://") || value.startsWith("https://")) {
                    mp.setDataSource(getContext(), Uri.parse(value));
                } else {
                    // "audio_<n>" names refer to bundled assets under audio/
                    String path = value.matches("audio_\\d+") ? "audio/" + value.substring(6) + ".mp3" : value;
                    // substring(6) drops the six-character prefix, so audio_12 opens audio/12.mp3.
                    AssetFileDescriptor afd = getContext().getAssets().openFd(path);
                    try {
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    } catch (Throwable th) {
                        try {
                            afd.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    afd.close();
                }
                // Preparation is asynchronous; the PlaybackStartListener set above receives the
                // prepared callback.
                mp.prepareAsync();
                this.player = mp;
            } catch (Exception e) {
                // Any setup failure, such as a missing asset, drops the half-built player, while
                // the command sequence and saving below still run.
                releasePlayer();
            }
        }
        // stopActions also sends the "00" command, so switching tracks mid-sequence sends it
        // before the new sequence starts.
        if (actionRunning) {
            stopActions();
        }
        // The sequence restarts at index 0 only when auto mode is on and the item has a non-empty
        // actions array.
        if (autoEnabled && !actionsFinished) {
            JSONArray arr = item.optJSONArray("actions");
            if (arr != null && arr.length() > 0) {
                actions = arr;
                actionIndex = 0;
                actionRunning = true;
                runActions();
            }
        }
        playState = 0;
        try {
            JSONObject payload = new JSONObject();
            payload.put("musicUrl", url);
            payload.put("isOnLine", !url.startsWith("file://"));
            payload.put("actions", item.optJSONArray("actions"));
            AppPrefs.getInstance(getContext()).saveMusic(uuid, payload.toString());
        } catch (Exception e2) {
        }
        refreshIcon();
    }

    /** Sends the next action command and schedules the following one. */
    public final void runActions() {
        // Returns once stopActions has cleared actionRunning, which ends the repost loop.
        if (!actionRunning || actions == null || actions.length() == 0) {
            return;
        }
        // Wrapping back to 0 makes the sequence loop for as long as it runs.
        if (actionIndex >= actions.length()) {
            actionIndex = 0;
        }
        try {
            Object action = actions.opt(actionIndex);
            String cmd = "";
            // Plain-string entries use this 80ms default, while object entries read both cmd and
            // time.
            long delay = 80;

            if (action instanceof JSONObject) {
                JSONObject obj = (JSONObject) action;
                cmd = obj.optString("cmd", "");
                delay = obj.optLong("time", 80);
            } else if (action instanceof String) {
                cmd = (String) action;
            }

            if (cmd != null && !cmd.trim().isEmpty()) {
                BleManager ble = BleManager.getInstance(getContext());
                // When BLE is not connected the command is skipped, but the index still advances
                // and the timing is kept.
                if (ble != null && ble.isConnected()) {
                    ble.sendHex(cmd.trim(), false, false);
                }
            }
            actionIndex++;
            // Delays below 40ms are raised to 40ms; for example, time 10 waits 40ms.
            handler.postDelayed(actionTask, Math.max(40L, delay));
        } catch (Exception e) {
            // A failing entry is skipped, and the next one is tried after 80ms.
            actionIndex++;
            handler.postDelayed(actionTask, 80L);
        }
    }

    /** Stops the action sequence and sends the "00" combined command. */
    public final void stopActions() {
        // State is cleared and pending posts are removed before the config lookup, so the sequence
        // stops even when no "00" command is configured.
        actionRunning = false;
        actions = null;
        actionIndex = 0;
        handler.removeCallbacks(actionTask);
        try {
            JSONObject root = RockerBarModel.speedConfig;
            if (root == null) {
                return;
            }
            JSONObject combined = root.optJSONObject("combinedCommand");
            JSONObject cmds = combined != null ? combined.optJSONObject("cmds") : null;
            if (cmds == null) {
                return;
            }
            String hex = cmds.optString("00", "");
            if (hex != null && !hex.trim().isEmpty()) {
                BleManager ble = BleManager.getInstance(getContext());
                if (ble != null && ble.isConnected()) {
                    ble.sendHex(hex.trim(), false, false);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void refreshIcon() {
        if (icon == null || container == null || border == null) {
            return;
        }
        if (musicIndex == -1) {
            icon.setImageResource(DrawableIds.music_manual);
            border.setColor(0);
            border.setStroke((int) TypedValue.applyDimension(1, 1.2f, getResources().getDisplayMetrics()), -1711276033);
            return;
        }
        // Clamped so that any index above 2 shows the third icon.
        int i = Math.max(0, Math.min(musicIndex, 2));
        icon.setImageResource(musicIcons[i]);
        border.setColor(1308622847);
        border.setStroke((int) TypedValue.applyDimension(1, 1.2f, getResources().getDisplayMetrics()), -1);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (musicListener == null) {
            RockerBarModel model = RockerBarModel.verticalModel;
        } else {
            RockerBarModel.stateListeners.remove(musicListener);
        }
        releasePlayer();
        stopActions();
        musicIndex = -1;
        actionsFinished = false;
        playState = 0;
        refreshIcon();
    }

    @Override
    public final void onWindowVisibilityChanged(int v) {
        super.onWindowVisibilityChanged(v);
        // Any visibility other than View.VISIBLE (0) resets the view to the manual state, the same
        // as detaching.
        if (v != 0) {
            releasePlayer();
            stopActions();
            musicIndex = -1;
            actionsFinished = false;
            playState = 0;
            refreshIcon();
        }
    }
}
