/*
 * Bundles a CountDownLatch, an AtomicReference result slot and an int index into one holder whose
 * three fields are all final and public.
 */
package app.mall;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class LatchedResult {
    public final int index;
    public final CountDownLatch latch;
    public final AtomicReference result;

    public LatchedResult(CountDownLatch latch, AtomicReference atomicReference, int i) {
        this.index = i;
        this.latch = latch;
        this.result = atomicReference;
    }


}
