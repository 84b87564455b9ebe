/*
 * Releases a FavoritesController's in-flight like request (kind 0) or favorite request (other
 * kinds). It acts only if that request is still in flight and its id equals the token captured
 * when this callback was created. It then clears the flag, resets the id to 0 and applies the
 * pending state. A newer request carries a different id, so a stale callback leaves it untouched.
 */
package app.ui.handlers;

public final class ScheduledCallback implements Runnable {
    public final int kind;
    public final FavoritesController target;
    public final long token;

    public ScheduledCallback(FavoritesController holder, long expectedToken, int variant) {
        kind = variant;
        target = holder;
        token = expectedToken;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FavoritesController holder1 = target;
                if (holder1.likeInFlight && holder1.likeRequestId == token) {
                    holder1.likeInFlight = false;
                    holder1.likeRequestId = 0L;
                    holder1.applyPendingLike();
                }
                break;
            default:
                FavoritesController holder2 = target;
                if (holder2.favoriteInFlight && holder2.favoriteRequestId == token) {
                    holder2.favoriteInFlight = false;
                    holder2.favoriteRequestId = 0L;
                    holder2.applyPendingFavorite();
                }
                break;
        }
    }
}
