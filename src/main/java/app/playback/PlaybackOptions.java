package app.playback;

import android.app.Activity;
import android.webkit.WebView;

public final class PlaybackOptions {

    public int flags;
    public boolean connected;
    public String payload;
    public WebView webView;
    public Activity activity;
}
