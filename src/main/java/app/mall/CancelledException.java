package app.mall;

import java.io.IOException;

/** Thrown when an upload or a submission is cancelled by the user. */
public final class CancelledException extends IOException {
    public CancelledException() {
        super("cancelled");
    }
}
