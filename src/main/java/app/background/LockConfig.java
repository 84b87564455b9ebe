/*
 * Pairs a final key with a mutable, initially empty list of strings.
 */
package app.background;

import java.util.ArrayList;

public final class LockConfig {
    public final ArrayList<String> items = new ArrayList<>();
    public final String key;

    public LockConfig(String key) {
        this.key = key;
    }
}
