package app.ble;

/** One write of a request; DeviceController.sendAndWait runs it after registering the reply. */
public interface Job {
    void run() throws Exception;
}
