package app.core;

/** Holds a camera device state callback that events are forwarded to. */
public final class DeviceCallbackHolder {
    public final Object callback;

    public DeviceCallbackHolder(Object callback) {
        this.callback = callback;
    }
}
