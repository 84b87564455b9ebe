/*
 * Plays simulated car sounds from app assets while a BLE device is connected: a one-shot start
 * sound, then a looping engine sound chosen from the current speed, plus a separate one-shot horn.
 * All public state changes are synchronized on the instance. The unsynchronized helpers are only
 * called, in the shown code, with that lock held. sessionId works as a generation counter:
 * listeners and delayed CarSoundTasks capture it and do nothing once reset or a new session
 * increments it. Delayed work runs through a main-looper Handler created on first use.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import app.core.AppUtils;
import app.ui.PlayerErrorListener;
import app.ui.VideoCompletionListener;

import ble.BleManager;

import com.raldevan.app.ui.MiniProgramActivity;

import org.json.JSONObject;

public final class CarSoundPlayer {
    public Handler handler;
    public boolean starting;
    public int speed;
    /**
     * 1 means silent, 2 means the start sound is playing, and 3 to 5 are the loop modes returned
     * by toSoundMode.
     */
    public int state;
    /**
     * The mode requested when the current start sound began. onSpeedChanged compares against it
     * while state is 2.
     */
    public int gear;
    /**
     * Holds either the start-sound player or the looping engine player. Both paths release the old
     * one first, so only one exists at a time.
     */
    public MediaPlayer loopPlayer;
    public MediaPlayer hornPlayer;
    /**
     * The pending type-1 task (stop if disconnected) and type-0 task (wait for connection). The
     * cancel methods remove them from the handler and null them.
     */
    public CarSoundTask deferredStart;
    public CarSoundTask deferredCheck;

    /**
     * enabled comes from config. terminated is set by reset and cleared by applyConfig.
     * sessionEnded is set by onSessionEnd and cleared by resume. suspended is the mute flag.
     */
    public boolean enabled = false;
    public boolean terminated = false;
    public boolean sessionEnded = false;
    public boolean suspended = false;

    /**
     * Captured by listeners and tasks, and incremented by reset and by onAppStateChanged with
     * newSession.
     */
    public long sessionId = 0;
    public int retryCount = 0;

    /**
     * Returns the player owned by a MiniProgramActivity, or null for any other context, such as an
     * application context.
     */
    public static CarSoundPlayer fromContext(Context context) {
        if (context instanceof MiniProgramActivity) {
            return ((MiniProgramActivity) context).lifecycleHelper;
        }
        return null;
    }

    /**
     * Maps the ordinal of a speed level to a loop mode: ordinals 1, 5 and 6 give 4; ordinals 2, 7
     * and 8 give 5; every other ordinal gives 3.
     */
    public static int toSoundMode(int speedLevel) {
        switch (AppUtils.ordinalOf(speedLevel)) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 5:
            case 6:
                return 4;
            case 7:
            case 8:
                return 5;
            default:
                return 3;
        }
    }

    public void cancelPendingStart() {
        if (handler != null && deferredStart != null) {
            try {
                handler.removeCallbacks(deferredStart);
            } catch (Exception ignored) {
            }
        }
        deferredStart = null;
    }

    /**
     * Also resets retryCount, so the next poll starts a fresh budget of ten attempts.
     */
    public void cancelPendingCheck() {
        if (handler != null && deferredCheck != null) {
            try {
                handler.removeCallbacks(deferredCheck);
            } catch (Exception ignored) {
            }
        }
        deferredCheck = null;
        retryCount = 0;
    }

    /**
     * terminated and sessionEnded take precedence. After reset everything is silenced, and while a
     * session is ended only a false back flag has any effect.
     */
    public synchronized void onAppStateChanged(Context context, boolean back, boolean newSession) {
        if (terminated) {
            releaseEngine();
            state = 1;
            releaseHorn();
            return;
        }
        if (sessionEnded) {
            if (!back) {
                releaseEngine();
                releaseHorn();
                state = 1;
            }
            return;
        }
        // back true cancels pending work and starts at once with the start sound, unless a start
        // is already under way with a player in place.
        if (back) {
            cancelPendingStart();
            cancelPendingCheck();
            if (!enabled || suspended) {
                return;
            }
            if (starting && loopPlayer != null) {
                return;
            }
            starting = true;
            playStartSound(context, toSoundMode(speed));
        } else if (newSession || !enabled || suspended) {
            if (newSession) {
                sessionId++;
            }
            cancelPendingStart();
            cancelPendingCheck();
            starting = false;
            state = 1;
            releaseEngine();
            releaseHorn();
        } else {
            // Otherwise the sound keeps playing, and a delayed type-1 task stops it if the device
            // is still disconnected when it fires.
            starting = false;
            scheduleStart(context);
        }
    }

    /**
     * Reads controlBackgroundSound.enable. A null config, as setMuted passes, keeps the current
     * enabled value. Clearing terminated means a config applied after reset brings the player back
     * into use. When connected it plays the start sound now; otherwise it polls for the connection
     * through scheduleCheck.
     */
    public synchronized void applyConfig(Context context, JSONObject configObj) {
        terminated = false;
        if (configObj != null) {
            JSONObject soundObj = configObj.optJSONObject("controlBackgroundSound");
            enabled = soundObj != null && soundObj.optBoolean("enable", false);
        }
        if (sessionEnded || suspended || !enabled) {
            releaseEngine();
            starting = false;
            state = 1;
            return;
        }
        if (starting && loopPlayer != null) {
            return;
        }
        BleManager bleManager = BleManager.getInstance(context);
        if (bleManager != null && bleManager.isConnected()) {
            starting = true;
            playStartSound(context, toSoundMode(speed));
        } else {
            scheduleCheck(context);
        }
    }

    public synchronized void onSpeedChanged(Context context, int newSpeed) {
        if (terminated) {
            releaseEngine();
            state = 1;
            releaseHorn();
        } else if (sessionEnded) {
            // The speed is still recorded while the session is ended, so resume picks the right
            // mode.
            speed = newSpeed;
        } else {
            speed = newSpeed;
            if (!enabled || !BleManager.getInstance(context).isConnected() || suspended) {
                // While muted, disabled or already silent, it stops the loop. A plain disconnect
                // instead schedules a delayed stop rather than cutting the sound at once.
                if (suspended || !enabled || state == 1) {
                    releaseEngine();
                    state = 1;
                    return;
                } else {
                    starting = false;
                    scheduleStart(context);
                    return;
                }
            }
            int mode = toSoundMode(newSpeed);
            // toSoundMode returns only 3, 4 or 5, so a mode never equals state 2, and any speed
            // update during the start sound switches to the loop right away. Once looping, the
            // loop is rebuilt only when the mode changes; for example, state 4 with a new mode 4
            // keeps playing.
            if (state == 2 && mode != gear) {
                startEngineLoop(context, mode);
                state = mode;
            } else if (mode == state) {
            } else {
                startEngineLoop(context, mode);
                state = mode;
            }
        }
    }

    public synchronized void onSessionEnd() {
        sessionEnded = true;
        cancelPendingStart();
        cancelPendingCheck();
        releaseEngine();
        releaseHorn();
        state = 1;
    }

    /**
     * The horn is independent of the engine sound. A new horn call cuts off the previous one
     * first.
     */
    public synchronized void playHorn(Context context) {
        if (enabled && !suspended) {
            BleManager bleManager = BleManager.getInstance(context);
            if (bleManager != null && bleManager.isConnected()) {
                releaseHorn();
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setLooping(false);
                    AssetFileDescriptor openFd = context.getAssets().openFd("audio/car_horn_sound.mp3");
                    mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                    openFd.close();
                    mediaPlayer.setOnCompletionListener(new VideoCompletionListener(1, this));
                    mediaPlayer.setOnErrorListener(new PlayerErrorListener(3, this));
                    // Assigned before prepare, so the releaseHorn in the catch block frees a
                    // player whose prepare or start failed.
                    hornPlayer = mediaPlayer;
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception ignored) {
                    releaseHorn();
                }
            }
        }
    }

    /**
     * Replaces whatever loopPlayer holds with a looping player. The asset is chosen by the ordinal
     * of the mode: 3 plays acceleration, 4 plays reversing, and anything else plays idle. On
     * failure the player is released and state returns to 1.
     */
    public void startEngineLoop(Context context, int soundMode) {
        releaseEngine();
        loopPlayer = new MediaPlayer();
        loopPlayer.setLooping(true);
        state = soundMode;
        int k = AppUtils.ordinalOf(soundMode);
        String file = k == 3 ? "audio/car_accelerate.mp3" : k == 4 ? "audio/car_reversing_sound.mp3" : "audio/car_idle_speed.mp3";
        try {
            AssetFileDescriptor openFd = context.getAssets().openFd(file);
            loopPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
            openFd.close();
            loopPlayer.prepare();
            loopPlayer.start();
        } catch (Exception ignored) {
            releaseEngine();
            state = 1;
        }
    }

    /**
     * Takes the sessionId snapshot before creating the player, so its listeners belong to this
     * generation. gear records the target mode, which the completion listener starts as a loop
     * when the start sound ends. On failure starting is cleared, so a later call can try again.
     */
    public void playStartSound(Context context, int soundMode) {
        long sessionSnapshot = sessionId;
        gear = soundMode;
        releaseEngine();
        loopPlayer = new MediaPlayer();
        loopPlayer.setLooping(false);
        loopPlayer.setOnCompletionListener(new CarSoundCompletionListener(this, sessionSnapshot, context, soundMode));
        loopPlayer.setOnErrorListener(new CarSoundErrorListener(this, sessionSnapshot));
        try {
            AssetFileDescriptor openFd = context.getAssets().openFd("audio/car_start.mp3");
            loopPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
            openFd.close();
            loopPlayer.prepare();
            loopPlayer.start();
            state = 2;
        } catch (Exception ignored) {
            releaseEngine();
            starting = false;
        }
    }

    /**
     * Clears sessionEnded, then, if sound is active, either polls for a connection or makes sure
     * sound is playing. It plays a start sound when no start is under way, or else the loop for
     * the current speed. Nothing changes while a start sound is playing with a player in place.
     */
    public synchronized void resume(MiniProgramActivity activity) {
        sessionEnded = false;
        if (!terminated && !suspended && enabled) {
            BleManager bleManager = BleManager.getInstance(activity);
            if (bleManager == null || !bleManager.isConnected()) {
                scheduleCheck(activity);
                return;
            }
            if (state != 2 || loopPlayer == null) {
                if (!starting) {
                    starting = true;
                    playStartSound(activity, toSoundMode(speed));
                    return;
                }
                int mode = toSoundMode(speed);
                if (mode == state && loopPlayer != null) {
                    return;
                }
                startEngineLoop(activity, mode);
                state = mode;
            }
        }
    }

    public synchronized void scheduleStart(Context context) {
        cancelPendingStart();
        Context applicationContext = context.getApplicationContext();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        long sessionSnapshot = sessionId;
        // Waits 650 ms instead of 200 ms while the start sound is playing.
        long delay = state == 2 ? 650L : 200L;
        // Type 1: when it fires in the same session and the device is still disconnected, all
        // sound stops.
        deferredStart = new CarSoundTask(this, sessionSnapshot, applicationContext, 1);
        handler.postDelayed(deferredStart, delay);
    }

    public void scheduleCheck(Context context) {
        cancelPendingCheck();
        Context applicationContext = context.getApplicationContext();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The first check runs after 350 ms and later ones every 250 ms, up to ten checks in
        // total.
        retryCount = 0;
        long sessionSnapshot = sessionId;
        deferredCheck = new CarSoundTask(this, sessionSnapshot, applicationContext, 0);
        handler.postDelayed(deferredCheck, 350L);
    }

    /**
     * Acts only when the flag really changes. Muting cancels all pending work and silences both
     * players. Unmuting restarts through applyConfig with a null config, but only when connected
     * and the session is active.
     */
    public synchronized void setMuted(Context context, boolean mute) {
        if (suspended != mute) {
            suspended = mute;
            if (mute) {
                cancelPendingStart();
                cancelPendingCheck();
                starting = false;
                releaseEngine();
                state = 1;
                releaseHorn();
                return;
            }
            if (!terminated && !sessionEnded && enabled && BleManager.getInstance(context).isConnected()) {
                starting = false;
                applyConfig(context, null);
            }
        }
    }

    /**
     * Increments sessionId so every listener and task does nothing, sets terminated so later calls
     * only silence, and restores the defaults gear 3 and speed 1.
     */
    public synchronized void reset() {
        terminated = true;
        sessionId++;
        cancelPendingStart();
        cancelPendingCheck();
        sessionEnded = false;
        starting = false;
        state = 1;
        gear = 3;
        speed = 1;
        releaseEngine();
        releaseHorn();
    }

    /**
     * The finally block always nulls hornPlayer, even when stop throws, so the next horn call
     * starts from an empty slot.
     */
    public void releaseHorn() {
        try {
            MediaPlayer hornMp = hornPlayer;
            if (hornMp != null) {
                try {
                    hornMp.stop();
                } catch (Exception ignored) {
                }
                hornMp.release();
            }
        } catch (Exception ignored) {
        } finally {
            hornPlayer = null;
        }
    }

    /**
     * Also cancels a pending deferredStart, so every path that replaces or stops the engine drops
     * a scheduled disconnect check.
     */
    public void releaseEngine() {
        cancelPendingStart();
        try {
            MediaPlayer mp = loopPlayer;
            if (mp != null) {
                try {
                    mp.stop();
                } catch (Exception ignored) {
                }
                mp.release();
            }
        } catch (Exception ignored) {
        } finally {
            loopPlayer = null;
        }
    }
}
