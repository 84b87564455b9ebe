/*
 * Mutable serializable holder for one int; toString prints only the value.
 */
package app.reflect;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int value;
    public final String toString() {
        return String.valueOf(this.value);
    }
}
