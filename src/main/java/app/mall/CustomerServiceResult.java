package app.mall;

import org.json.JSONArray;

/**
 * The outcome of opening the customer-service session or of polling it: the session id, its
 * status (1 while service is online) and the messages, or the failure message.
 */
public final class CustomerServiceResult {
    public final boolean success;
    public final long sessionId;
    public final int status;
    public final JSONArray messages;
    public final String errorMessage;

    public CustomerServiceResult(boolean success, long sessionId, int status, JSONArray messages, String errorMessage) {
        this.success = success;
        this.sessionId = sessionId;
        this.status = status;
        this.messages = messages;
        this.errorMessage = errorMessage;
    }

    public static CustomerServiceResult failure(String message) {
        return new CustomerServiceResult(false, 0L, 0, null, message);
    }
}
