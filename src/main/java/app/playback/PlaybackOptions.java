/*
 * Holds one track's playback settings with the page that asked for it, and turns the two
 * play-session callbacks into JavaScript events sent through JsBridge.sendBleEvent to that
 * WebView, each with success and trackIndex in a JSON detail object.
 */
package app.playback;

import android.app.Activity;
import android.webkit.WebView;

import app.ble.ResultListener;
import app.webbridge.JsBridge;

import org.json.JSONObject;

/**
 * A track a page asked the device to play outside a mini program; it reports the play session's
 * start and end to that page.
 */
public final class PlaybackOptions implements ResultListener {

    public int flags;
    public boolean connected;
    public String payload;
    public WebView webView;
    public Activity activity;

    /**
     * Reports the start with success always true; any failure while building or sending the event
     * is swallowed, so this callback never throws into the playback code that calls it.
     */
    @Override
    public final void onStage(int trackIndex) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("success", true);
            detail.put("trackIndex", trackIndex);
            JsBridge.sendBleEvent(webView, "play_track_started", detail);
        } catch (Exception ignored) {
        }
    }

    /**
     * The event name follows success, and message is added only when non-null; for example success
     * false, message "timeout" and index 3 send play_track_error with {success:false,
     * trackIndex:3, message:"timeout"}.
     */
    @Override
    public final void onResult(boolean success, String failureMessage, int trackIndex, String deviceId,
            String deviceName, boolean activationStarted) {
        try {
            JSONObject detail = new JSONObject();
            detail.put("success", success);
            detail.put("trackIndex", trackIndex);
            if (failureMessage != null) detail.put("message", failureMessage);
            JsBridge.sendBleEvent(webView, success ? "play_track_done" : "play_track_error", detail);
        } catch (Exception ignored) {
        }
    }
}
