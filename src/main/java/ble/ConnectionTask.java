/*
 * Runnable that performs one BleManager action chosen by kind, so one class can be posted to
 * handlers for teardown, chunked writes, scan stop, timeout, scan-finished, auto payload and
 * notification setup.
 */
package ble;

public final class ConnectionTask implements Runnable {
    public final int kind;

    public final BleManager owner;

    public ConnectionTask(final BleManager owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Full teardown: timeouts are cancelled first so none fires mid-close, and scan stop
            // and disconnect are each wrapped so a failure there still lets closeGatt and the
            // change to state 1 run.
            case 0: {
                BleManager manager = this.owner;
                manager.cancelTimeout();
                manager.mainHandler.removeCallbacks(manager.connectTimeoutTask);
                try {
                    manager.stopScan();
                } catch (Exception ignored) {
                }
                try {
                    if (manager.gatt != null) {
                        manager.gatt.disconnect();
                    }
                } catch (Exception ignored2) {
                }
                manager.closeGatt();
                manager.setConnectionState(1);
                return;
            }
            case 1: {
                BleManager manager = this.owner;
                // Without a characteristic, connection or chunk, the write state is reset and
                // writeNextChunk is scheduled 50 ms later instead of writing.
                if (manager.writeCharacteristic == null || manager.gatt == null || manager.currentChunk == null) {
                    manager.writing = false;
                    manager.currentChunk = null;
                    manager.currentWriteMode = 0;
                    manager.retryCount = 0;
                    manager.mainHandler.postDelayed(new ConnectionTask(manager, 2), 50);
                    return;
                }
                manager.writing = true;
                // A write that cannot be started is passed to onWriteComplete with 257 right away.
                if (!manager.writeCharacteristicData(2, manager.currentChunk)) {
                    manager.onWriteComplete(257);
                }
                return;
            }
            case 2:
                this.owner.writeNextChunk();
                return;
            case 3:
                this.owner.stopScan();
                return;
            case 4: {
                BleManager manager = this.owner;
                // Acts only if the state is still 2 when the task runs; otherwise it does nothing.
                if (manager.connectionState == 2) {
                    manager.disconnect();
                    manager.reportError("连接超时");
                }
                return;
            }
            case 5:
                this.owner.scanListener.onScanFinished();
                return;
            case 6:
                BleManager.sendAutoPayload(this.owner);
                return;
            // Any other kind requests notifications; exceptions from that call are dropped.
            default: {
                final BleManager manager = this.owner;
                try {
                    manager.requestNotifications();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }
}
