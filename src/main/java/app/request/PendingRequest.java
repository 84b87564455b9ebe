package app.request;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** A request waiting for the reply frame whose type is command. */
public final class PendingRequest {
    public final int command;
    public final int kind;
    public final Object latch = new CountDownLatch(1);
    public final Object result = new AtomicReference<byte[]>();

    public PendingRequest(int command, int kind) {
        this.command = command;
        this.kind = kind;
    }
}
