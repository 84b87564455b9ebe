package app.util;

/**
 * Receives the index of the choice a user picked, for example a row of a choice sheet.
 */
public interface IntCallback {
    void accept(int which);
}
