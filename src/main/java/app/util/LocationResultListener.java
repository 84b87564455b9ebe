/*
 * Location callback that hands the first non-null fix to a waiting thread through a shared
 * AtomicReference and CountDownLatch; the three provider status callbacks do nothing.
 */
package app.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class LocationResultListener implements LocationListener {

    public final AtomicReference result;
    public final CountDownLatch latch;

    public LocationResultListener(AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.result = atomicReference;
        this.latch = countDownLatch;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // compareAndSet(null, …) keeps the first stored location, so later fixes leave the
            // result unchanged; the latch is still counted down on every non-null fix.
            do {
            } while (!result.compareAndSet(null, location) && result.get() == null);
            latch.countDown();
        }
    }

    @Override
    public void onProviderDisabled(String str) {
    }

    @Override
    public void onProviderEnabled(String str) {
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
