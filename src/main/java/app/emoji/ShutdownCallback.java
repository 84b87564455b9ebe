/*
 * Wraps another AppHelper and forwards success or failure to it. The executor is then shut down in
 * a finally block, so the pool stops even when the delegate throws.
 */
package app.emoji;

import java.util.concurrent.ThreadPoolExecutor;

import app.bridge.CallbackBridge;
import app.exec.AppHelper;

public final class ShutdownCallback extends AppHelper {
    public final AppHelper delegate;

    public final ThreadPoolExecutor executor;

    public ShutdownCallback(AppHelper appHelper, ThreadPoolExecutor threadPoolExecutor) {
        this.delegate = appHelper;
        this.executor = threadPoolExecutor;
    }

    @Override
    public final void onCallback(CallbackBridge callbackBridge) {
        try {
            this.delegate.onCallback(callbackBridge);
        } finally {
            // shutdown lets tasks already queued finish but accepts no new ones.
            this.executor.shutdown();
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        try {
            this.delegate.onFailure(error);
        } finally {
            this.executor.shutdown();
        }
    }
}
