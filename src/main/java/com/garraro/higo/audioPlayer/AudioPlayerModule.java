/*
 * Plays one car sound at a time for JavaScript through a single shared MediaPlayer. Every play
 * method goes through playSound, which releases the previous player and rejects any promise still
 * waiting on it before it starts the new sound, so starting any sound cuts off the current one.
 * The idle, accelerate and reversing sounds loop until replaced or paused and never settle a
 * promise. The start and horn sounds play once and resolve their promise when playback completes.
 */
package com.garraro.higo.audioPlayer;

import android.media.MediaPlayer;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garraro.higo.MainApplication;
import com.garraro.higo.R;

public class AudioPlayerModule extends ReactContextBaseJavaModule {

    /**
     * Null before the first sound and after a one-shot sound finishes; every play call replaces
     * it.
     */
    private MediaPlayer mediaPlayer;  // MediaPlayer 实例

    /** Promise of the one-shot sound currently playing, settled when it ends or is replaced. */
    private Promise pendingPromise;

    public AudioPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @Override
    public String getName() {
        return "AudioPlayerModule";
    }
    @ReactMethod
    public void carStartSound(Promise promise) {
        playSound(R.raw.car_start, promise, false);
    }

    @ReactMethod
    public void carIdleSpeedSound() {
        playSound(R.raw.car_idle_speed, null, true);
    }
    @ReactMethod
    public void carAccelerateSound() {
        playSound(R.raw.car_accelerate, null, true);
    }
    @ReactMethod
    public void carReversingSound() {
        playSound(R.raw.car_reversing_sound, null, true);
    }
    @ReactMethod
    public void carWhistleSound(Promise promise) {
        playSound(R.raw.car_horn_sound, promise, false);
    }

    @ReactMethod
    public void pauseSound() {
        // Pausing leaves the player and any pending promise in place, so a paused one-shot sound
        // keeps its promise open until another sound is played.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * The old player is released before the new one is created, so no two players are ever held or
     * audible at once.
     */
    private void playSound(int soundResId, Promise promise, boolean loop) {
        // 释放最后一个 MediaPlayer 实例
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The earlier promise is rejected because its sound will never finish, and clearing it
        // stops a later completion from touching it.
        if (pendingPromise != null) {
            pendingPromise.reject("E_INTERRUPTED", "Playback interrupted");
            pendingPromise = null;
        }

        // 创建新的 MediaPlayer 实例
        mediaPlayer = MediaPlayer.create(MainApplication.getContext(), soundResId);

        // Looping players get no completion listener, since a looping sound never completes and
        // stays until the next play call releases it.
        if (loop) {
            mediaPlayer.setLooping(true);  // 设置循环播放
        } else {
        if (promise != null) {
            pendingPromise = promise;
            // Clearing both fields on completion leaves a later playSound with nothing to release
            // or reject.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                mediaPlayer = null;
                pendingPromise = null;
                promise.resolve("播放完成");
            });
        } else {
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.release();
                mediaPlayer = null;
            });
        }
        }
        mediaPlayer.start();
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }
}
