/*
 * Holds two nullable Strings. Only kind 2, which the no-argument constructor sets, compares and
 * hashes by content and prints both values; every other kind falls back to Object's identity
 * behavior.
 */
package app.mall;

import androidx.core.util.Pair;

public final class StringPair {
    public final int kind;

    public String first;

    public String second;

    public StringPair() {
        this.kind = 2;
    }

    public StringPair(String first, String second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return "Pair{" + first + " " + second + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 2: {
                // XOR of the two hashes: "a" (97) and "b" (98) give 3. A pair of nulls gives 0,
                // and so does any pair of two equal strings.
                int result = first == null ? 0 : first.hashCode();
                return result ^ (second != null ? second.hashCode() : 0);
            }
            default:
                return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object other) {
        switch (this.kind) {
            case 2: {
                if (!(other instanceof StringPair)) {
                    return false;
                }
                StringPair pair = (StringPair) other;
                // Two nulls count as equal; otherwise String.equals decides, checked separately
                // for first and second.
                return (pair.first == first || (pair.first != null && pair.first.equals(first)))
                        && (pair.second == second || (pair.second != null && pair.second.equals(second)));
            }
            default:
                return super.equals(other);
        }
    }
}
