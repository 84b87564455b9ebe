/*
 * Contract for a component that hosts a WebView: access, reload, visibility and load errors.
 */
package app.ui;

import android.webkit.WebView;

public interface WebContainer {
  WebView getWebView();
  void reload();
  void show();
  void hide();
  void onError(int code, String message, String url);
  void setEmbeddedVisibility(int visibility);
}
