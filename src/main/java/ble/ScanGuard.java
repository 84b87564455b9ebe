/*
 * Process-wide flag; while it is true, BleScanner.startScan returns without scanning.
 */
package ble;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ScanGuard {

    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    public static void setEnabled(boolean b) {
        enabled.set(b);
    }

}
