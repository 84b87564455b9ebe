/*
 * Handles results from the customer service screen's launchers, with the branch chosen by a kind
 * code. Kind 0 handles a media pick, kind 1 a Boolean result tied to captureUri, and kind 2 a
 * capture result. Any other kind handles a permission result. Successful branches end in
 * host.uploadMedia with a video flag and a URI, or start a capture. The activity's captureUri is
 * shared state: it is stored before a launch and read back when the result arrives.
 */
package app.ui.handlers;

import android.net.Uri;

import com.raldevan.app.ui.CustomerServiceActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class CustomerServiceResultCallback implements ActivityResultCallback {

    public final int kind;
    public final CustomerServiceActivity activity;

    public CustomerServiceResultCallback(final CustomerServiceActivity activity,int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onActivityResult(Object value) {
        final CustomerServiceActivity host=activity;
        switch (this.kind) {
            case 0:
                final ActivityResult pickResult = (ActivityResult)value;
                // -1 is Activity.RESULT_OK. A cancelled pick, or one that returns no intent,
                // uploads nothing.
                if (pickResult.getResultCode() != -1 || pickResult.getData() == null) {
                    return;
                }
                final Uri data = pickResult.getData().getData();
                if (data == null) {
                    return;
                }
                final String type = host.getContentResolver().getType(data);
                // The media counts as video when the resolver reports a "video/" MIME type.
                // Otherwise the lower-cased URI text decides: it counts as video if it ends in
                // .mp4, .mov, .webm or .m4v. For example, a null type with a URI ending "CLIP.MOV"
                // is still uploaded as video.
                host.uploadMedia(type != null && type.startsWith("video/") || data.toString().toLowerCase().endsWith(".mp4") || data.toString().toLowerCase().endsWith(".mov") || data.toString().toLowerCase().endsWith(".webm") || data.toString().toLowerCase().endsWith(".m4v"), data);
                break;
            case 1:
                final Boolean granted = (Boolean)value;
                // Only an explicit TRUE with captureUri already set leads to an upload. That
                // upload is sent as an image (false).
                if (!Boolean.TRUE.equals(granted) || host.captureUri == null) {
                    return;
                }
                host.uploadMedia(false, host.captureUri);
                break;
            case 2:
                final ActivityResult captureResult = (ActivityResult)value;
                Uri uri = host.captureUri;
                // A URI returned in the result intent overrides captureUri, which acts as the
                // fallback. The upload is sent as video and happens only on RESULT_OK with some
                // URI.
                if (captureResult.getData() != null && captureResult.getData().getData() != null) {
                    uri = captureResult.getData().getData();
                }
                if (captureResult.getResultCode() != -1 || uri == null) {
                    return;
                }
                host.uploadMedia(true, uri);
                break;
            default:
                // When permission is granted and mediaReady is set, video capture starts.
                // Otherwise a new capture URI is created and stored in captureUri before the
                // launch, so the later result can read it back. A denial or a null URI does
                // nothing.
                final Boolean permissionGranted = (Boolean)value;
                if (Boolean.TRUE.equals(permissionGranted)) {
                    if (host.mediaReady) {
                        host.launchVideoCapture();
                        return;
                    }
                    Uri captureUri= host.createCaptureUri(false);
                    if (captureUri != null) {
                        host.captureUri = captureUri;
                        host.pickMediaLauncher.launch(host.captureUri);
                        return;
                    }
                }
                break;

        }
    }
}
