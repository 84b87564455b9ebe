package app.ble;

/** 串行执行的 BLE 任务. */
public interface BleTask {
    /**
     * Failures are reported by throwing, usually with a user-facing message.
     */
    void run() throws Exception;
}
