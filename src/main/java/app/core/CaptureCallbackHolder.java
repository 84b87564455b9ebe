package app.core;

/** Holds a camera capture callback that events are forwarded to. */
public final class CaptureCallbackHolder {
    public final Object callback;

    public CaptureCallbackHolder(Object callback) {
        this.callback = callback;
    }
}
