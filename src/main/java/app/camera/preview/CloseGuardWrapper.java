/*
 * Forwards open, close and warnIfOpen to one platform CloseGuard, so warnIfOpen can report a
 * resource that was opened but never closed.
 */
package app.camera.preview;

import android.util.CloseGuard;

/**
 * 基于 CloseGuard 的资源关闭追踪，便于发现未关闭的资源。
 */
public final class CloseGuardWrapper implements ResourceGuard {
    public final CloseGuard guard = new CloseGuard();

    @Override
    public final void warnIfOpen() {
        guard.warnIfOpen();
    }

    @Override
    public final void close() {
        guard.close();
    }

    @Override
    public final void open(String methodName) {
        guard.open(methodName);
    }
}
