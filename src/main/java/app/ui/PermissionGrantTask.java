/*
 * Runnable that passes a WebView PermissionRequest to the host's onPermissionRequest.
 * ShellChromeClient queues it on the host activity's UI thread.
 */
package app.ui;

import android.webkit.PermissionRequest;

import app.account.WebViewCallbacks;

/**
 * Runnable that forwards a PermissionRequest to its WebViewCallbacks listener.
 */
public final class PermissionGrantTask implements Runnable {
    public final int action;
    public final WebViewCallbacks host;
    public final PermissionRequest request;

    public PermissionGrantTask(WebViewCallbacks host, PermissionRequest request, int action) {
        this.action = action;
        this.host = host;
        this.request = request;
    }

    @Override
    public void run() {
        final WebViewCallbacks host = this.host;
        // Both action values make the same call; action only records which ShellChromeClient
        // branch built the task.
        switch (action) {
            case 0:
                host.onPermissionRequest(this.request);
                break;
            default:
                host.onPermissionRequest(this.request);
                break;
        }
    }
}
