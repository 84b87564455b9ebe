/*
 * Callbacks implemented by a web view host. The host supplies its Activity and receives page
 * progress, permission requests, file-chooser requests, WebContainer results and actions, and
 * OtaParams messages.
 */
package app.account;

import app.ui.WebContainer;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.ble.OtaParams;

public interface WebViewCallbacks {
   Activity getActivity();

   void onProgress(int progress);

   void onPermissionRequest(PermissionRequest request);

   void handleResult(WebContainer container);

   void handleAction(WebContainer container);

   void onMessage(OtaParams msg);

   boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
