package app.mall;

/**
 * Outcome of a session or submit call. flag (read as expired by the session check) marks a login
 * the server rejected; message, when present, carries a server text or a token to keep; value is
 * the result value of a successful call.
 */
public final class ResultInfo {
    public final boolean success;
    public final boolean flag;
    public final boolean expired;
    public final boolean hasMessage;
    public final String message;
    public final String value;

    public ResultInfo(boolean success, boolean flag, String message, String value) {
        this.success = success;
        this.flag = flag;
        this.expired = flag;
        this.message = message;
        this.hasMessage = message != null && !message.isEmpty();
        this.value = value;
    }
}
