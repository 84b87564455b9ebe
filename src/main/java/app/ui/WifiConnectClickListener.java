/*
 * Handles WifiCameraView button clicks by kind: 0 opens Wi-Fi settings and 1 takes a photo, while
 * 2 and any other kind clear or set readyToRecord.
 */
package app.ui;

import android.view.View;

import com.ixrovik.sdk.WifiTransClient;

public final class WifiConnectClickListener implements View.OnClickListener {
  public final int kind;
  public final WifiCameraView owner;
  public WifiConnectClickListener(WifiCameraView owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

    @Override
    public final void onClick(View v) {
      switch (kind) {
        case 0: {
          owner.openWifiSettings();
          break;
        }
        case 1: {
          owner.takePhoto();
          break;
        }
        case 2: {
          WifiCameraView cv = owner;
          // Acts only while the Wi-Fi client is connected, and otherwise ignores the click.
          // Clearing readyToRecord shows the overlay, the default kind sets it and hides the
          // overlay, and both refresh the toggle text.
          if (cv.client != null && cv.client.getConnectionState() == WifiTransClient.ConnectionState.CONNECTED) {
            cv.readyToRecord = false;
            if (cv.overlay != null) cv.overlay.setVisibility(View.VISIBLE);
            cv.updateToggleText();
          }
          break;
        }
        default: {
          WifiCameraView cv = owner;
          if (cv.client != null && cv.client.getConnectionState() == WifiTransClient.ConnectionState.CONNECTED) {
            cv.readyToRecord = true;
            if (cv.overlay != null) cv.overlay.setVisibility(View.GONE);
            cv.updateToggleText();
          }
          break;
        }
      }
    }
}
