/*
 * Tears down a surface pair when a value arrives. It detaches the PostAction's listener and
 * executor under that object's lock, removes the frame listener, and releases the SurfaceTexture
 * and Surface. It then decrements the holder's surface count and notifies the holder. The received
 * ApiResult is cast but otherwise unused.
 */
package camera.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.deeplink.ApiResult;
import app.deeplink.PostAction;

import callback.ValueReceiver;

public final class SurfaceCleanup implements ValueReceiver {
    public final WebViewHolder edge;
    public final PostAction owner;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public SurfaceCleanup(WebViewHolder samplingNode, PostAction deferrableSurface, SurfaceTexture surfaceTexture2, Surface surface2) {
        this.edge = samplingNode;
        this.owner = deferrableSurface;
        this.surfaceTexture = surfaceTexture2;
        this.surface = surface2;
    }

    @Override
    public final void accept(Object obj) {
        WebViewHolder samplingNode = this.edge;
        PostAction deferrableSurface = this.owner;
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        Surface surface2 = this.surface;
        ApiResult result = (ApiResult) obj;
        // The getClass call forces a null check, so a null holder fails here before any state is
        // changed.
        samplingNode.getClass();
        // Both fields are cleared under the same lock, so no thread holding that lock sees one
        // cleared and the other still set.
        synchronized (deferrableSurface.lock) {
            deferrableSurface.listener = null;
            deferrableSurface.listenerExecutor = null;
        }
        // The frame listener is removed before release, so no frame callback arrives for a
        // released texture.
        surfaceTexture.setOnFrameAvailableListener((SurfaceTexture.OnFrameAvailableListener) null);
        surfaceTexture.release();
        surface2.release();
        // The count is decremented before onSurfaceReleased, so that callback sees the updated
        // number.
        samplingNode.surfaceCount--;
        samplingNode.onSurfaceReleased();
    }
}
