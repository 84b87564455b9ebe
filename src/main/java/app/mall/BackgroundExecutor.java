/*
 * Holds one process-wide, static single-thread executor and a shared atomic boolean flag that
 * starts false.
 */
package app.mall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final AtomicBoolean running = new AtomicBoolean(false);
}
