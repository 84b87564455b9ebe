package transform;

/** Stand-in for media3-transformer's ExportException (not served by any registry). */
public final class ExportException extends Exception {
    public ExportException(String message) {
        super(message);
    }
}
