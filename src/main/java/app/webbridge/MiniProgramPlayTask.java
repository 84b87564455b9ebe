/*
 * Captures one track request from the page and, when run, either hands track number, URL and
 * quality to a MiniProgramActivity host or builds a PlaybackOptions carrying the codec as flags,
 * the URL as payload, the WebView, the host and the Bluetooth connection state. That object rides
 * inside a WelcomeSession to a ConnectTask on a thread named AudioDeviceTrackPlay, and reports the
 * session's start and end back to the WebView.
 */
package app.webbridge;

import android.app.Activity;
import android.webkit.WebView;

import com.raldevan.app.ui.MiniProgramActivity;

import ble.BleManager;

import app.ble.ConnectTask;
import app.ble.WelcomeSession;
import app.playback.PlaybackOptions;

/**
 * 播放音轨任务。
 * 宿主为 MiniProgramActivity 时直接交给它播放；
 * 否则按当前设备连接状态组装播放参数，并在后台线程中启动播放流程。
 */
public final class MiniProgramPlayTask implements Runnable {

    public final Activity activity;
    public final WebView webView;
    public final int trackNum;
    public final String audioUrl;
    public final long quality;
    public final int codec;

    public MiniProgramPlayTask(final JsBridge bridge,
                               final Activity activity,
                               final WebView webView,
                               final int trackNum,
                               final String audioUrl,
                               final long quality,
                               final int codec) {
        this.activity = activity;
        this.webView = webView;
        this.trackNum = trackNum;
        this.audioUrl = audioUrl;
        this.quality = quality;
        this.codec = codec;
    }

    @Override
    public void run() {
        final Activity activity = MiniProgramPlayTask.this.activity;
        final WebView webView = MiniProgramPlayTask.this.webView;
        // The mini-program path never uses codec; only the device path passes it on.
        if (activity instanceof MiniProgramActivity) {
            ((MiniProgramActivity) activity).startAudioTrack(webView, MiniProgramPlayTask.this.trackNum, MiniProgramPlayTask.this.audioUrl, MiniProgramPlayTask.this.quality);
            return;
        }
        // Connection state is sampled once here, so a connect or disconnect after this point is
        // not reflected in playOptions.connected.
        final boolean connected = BleManager.getInstance(activity).isConnected();
        final PlaybackOptions playOptions = new PlaybackOptions();
        playOptions.flags = MiniProgramPlayTask.this.codec;
        playOptions.payload = MiniProgramPlayTask.this.audioUrl;
        playOptions.webView = webView;
        playOptions.connected = connected;
        playOptions.activity = activity;
        final WelcomeSession connectParams = new WelcomeSession(activity, MiniProgramPlayTask.this.trackNum, MiniProgramPlayTask.this.quality, playOptions);
        final ConnectTask connectRunnable = new ConnectTask(connectParams);
        // A fresh thread per run keeps the connect work off the caller's thread.
        new Thread(connectRunnable, "AudioDeviceTrackPlay").start();
    }
}
