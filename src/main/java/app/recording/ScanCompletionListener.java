/*
 * Receives MediaScannerConnection's completion callback and logs the outcome under the
 * VideoRecording tag, together with the scanned path.
 */
package app.recording;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Scan completion listener that logs the result of a media file scan.
 */
public final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    public final VideoRecorder recorder;

    public ScanCompletionListener(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // A non-null uri means the scan registered the file and gets a debug log; a null uri gets
        // an error log.
        if (uri != null) {
            Log.d("VideoRecording",
                    "updatePhotoToAlbum: path\u8d44\u6e90\u5237\u65b0\u6210\u529f\u8def\u5f84\u4e3a=" + path + ", uri="
                    + uri);
            return;
        }
        Log.e("VideoRecording",
                "updatePhotoToAlbum: path\u8d44\u6e90\u5237\u65b0\u5931\u8d25\uff0curi\u4e3anull, path=" + path);
    }
}
