/*
 * Mutable serializable holder for one long; toString prints only the value.
 */
package app.reflect;

import java.io.Serializable;

public final class LongRef implements Serializable {
    public long value;

    public final String toString() {
        return String.valueOf(this.value);
    }
}
