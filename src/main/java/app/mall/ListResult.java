package app.mall;

import org.json.JSONArray;

/** Outcome of a list request: success flag, items and an error message. */
public final class ListResult {
    /**
     * Plain holder. Fields are set once and are not checked for null.
     */
    public final boolean success;
    public final JSONArray items;
    public final String message;

    public ListResult(boolean s, JSONArray i, String m) {
        success = s;
        items = i;
        message = m;
    }
}
