/*
 * Geocoder callback that hands the address list to a waiting thread: the list goes into the shared
 * AtomicReference first, then the latch is counted down, so a thread released by await() sees the
 * value.
 */
package app.util;

import android.location.Geocoder;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class GeocodeResultListener implements Geocoder.GeocodeListener {

    public final AtomicReference result;
    public final CountDownLatch latch;

    public GeocodeResultListener(AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.result = atomicReference;
        this.latch = countDownLatch;
    }

    @Override
    public void onGeocode(List list) {
        result.set(list);
        latch.countDown();
    }
}
