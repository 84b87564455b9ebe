/*
 * Routes a click on the external file pick bridge screen: kind 0 calls relaunchApp, and any other
 * kind calls startFilePick on the activity held at construction.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.ExternalFilePickBridgeActivity;

public final class ExternalPickClickListener implements View.OnClickListener {
    public final int kind;
    public final ExternalFilePickBridgeActivity activity;

    public ExternalPickClickListener(ExternalFilePickBridgeActivity externalFilePickBridgeActivity, int i) {
        this.kind = i;
        this.activity = externalFilePickBridgeActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ExternalFilePickBridgeActivity externalFilePickBridgeActivity = this.activity;
        // Only kind 0 is matched exactly, so kind 1 or any other value opens the file pick.
        switch (i) {
            case 0:
                WebViewAudioPickInsetsListener webViewAudioPickInsetsListener = ExternalFilePickBridgeActivity.pendingRequest;
                externalFilePickBridgeActivity.relaunchApp();
                break;
            default:
                WebViewAudioPickInsetsListener webViewAudioPickInsetsListener2 = ExternalFilePickBridgeActivity.pendingRequest;
                externalFilePickBridgeActivity.startFilePick();
                break;
        }
    }
}
