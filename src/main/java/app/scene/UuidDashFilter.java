package app.scene;

import java.util.function.IntPredicate;

/** Matches the '-' characters of a text, to tell a UUID-shaped id by its four dashes. */
public final class UuidDashFilter implements IntPredicate {
    @Override
    public boolean test(int ch) {
        return ch == '-';
    }
}
