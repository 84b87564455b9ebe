package app.util;

/** Receives the text a dialog or picker produced. */
public interface StringCallback {
    void accept(String value);
}
