/*
 * Handles a click on the audio-pick screen in one of two ways, chosen by mode. Mode 0 cancels: it
 * sets result code 0 and finishes the activity. Any other mode stores a
 * WebViewAudioPickInsetsListener for the activity in the static
 * ExternalFilePickBridgeActivity.pendingRequest, then launches that bridge activity with the
 * activity's allowMultiple value as the allow_multiple extra.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.ExternalFilePickBridgeActivity;
import com.raldevan.app.ui.WebViewAudioPickActivity;

public final class ActivityLaunchClickListener implements View.OnClickListener {
    public final int mode;
    public final WebViewAudioPickActivity activity;

    public ActivityLaunchClickListener(WebViewAudioPickActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.setResult(0);
                activity.finish();
                break;
            default:
                WebViewAudioPickActivity webViewAudioPickActivity = activity;
                ExternalFilePickBridgeActivity.pendingRequest = new WebViewAudioPickInsetsListener(webViewAudioPickActivity);
                try {
                    boolean allowMultiple = webViewAudioPickActivity.allowMultiple;
                    Intent intent = new Intent(webViewAudioPickActivity, ExternalFilePickBridgeActivity.class);
                    intent.putExtra("allow_multiple", allowMultiple);
                    intent.addFlags(402653184);
                    webViewAudioPickActivity.startActivity(intent);
                } catch (Exception e) {
                    // pendingRequest is assigned before startActivity; if the launch throws, it is
                    // reset to null so it does not keep pointing at this activity.
                    ExternalFilePickBridgeActivity.pendingRequest = null;
                }
                break;
        }
    }
}
