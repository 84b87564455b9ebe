package app.fragments;

/** Hands a request's result (code and text) on to its listener. */
public final class ResultForwarder {
    public interface Listener {
        void onResult(int code, String value);
    }

    public final Listener listener;

    public ResultForwarder(Listener listener) {
        this.listener = listener;
    }
}
