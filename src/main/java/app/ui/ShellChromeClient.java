/*
 * WebChromeClient that relays a page's permission requests and file chooser calls to a
 * WebViewCallbacks host. When there is no host, it denies the request or returns an empty result.
 * Permission requests move to the host activity's UI thread through PermissionGrantTask, while
 * file chooser calls go to the host directly on the calling thread. The action value only changes
 * the action number the queued task carries; otherwise both branches behave alike.
 */
package app.ui;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.account.WebViewCallbacks;

/**
 * WebChromeClient that forwards permission requests and file chooser calls to
 * its WebViewCallbacks host. Without a host, permission requests are denied
 * and the file chooser callback receives null.
 */
public final class ShellChromeClient extends WebChromeClient {
    public final int action;
    public final WebViewCallbacks host;

    public ShellChromeClient(WebViewCallbacks host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        switch (action) {
            case 0:
                WebViewCallbacks callbacks = host;
                if (callbacks != null) {
                    // runOnUiThread runs the task at once when already on the UI thread and
                    // otherwise queues it. host.getActivity() must be non-null here.
                    callbacks.getActivity().runOnUiThread(new PermissionGrantTask(callbacks, request, 0));
                } else {
                    // Without a host, the request is denied right away, so the page still gets an
                    // answer.
                    request.deny();
                }
                break;
            default:
                WebViewCallbacks otherCallbacks = host;
                if (otherCallbacks != null) {
                    otherCallbacks.getActivity().runOnUiThread(new PermissionGrantTask(otherCallbacks, request, 1));
                } else {
                    request.deny();
                }
                break;
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        switch (action) {
            case 0:
                // Cancellations are ignored, so a PermissionGrantTask that is already queued still
                // forwards the cancelled request.
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        switch (action) {
            case 0:
                WebViewCallbacks callbacks = host;
                if (callbacks != null) {
                    // The host's return value is passed back as it is, so the host decides whether
                    // it takes charge of filePathCallback.
                    return callbacks.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                } else {
                    // Without a host, the callback still receives null, so the page's chooser
                    // finishes with no files, and true is returned.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    return true;
                }
            default:
                WebViewCallbacks otherCallbacks = host;
                if (otherCallbacks != null) {
                    return otherCallbacks.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    return true;
                }
        }
    }
}
