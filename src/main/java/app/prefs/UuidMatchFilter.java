package app.prefs;

import java.util.function.Predicate;

import org.json.JSONObject;

/** Kind 1: matches saved programs (JSONObject) whose "uuid" equals the given one. */
public final class UuidMatchFilter implements Predicate<Object> {
    public final String uuid;
    public final int kind;

    public UuidMatchFilter(String uuid, int kind) {
        this.uuid = uuid;
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        return o instanceof JSONObject && uuid.equals(((JSONObject) o).optString("uuid", ""));
    }
}
