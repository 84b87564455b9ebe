package app.ui.handlers;

/**
 * A step posted to a view or to the UI thread, picked by kind: 3 runs the payload runnable posted
 * through a view, 10 runs it while the feed fragment is attached, 11 binds the author home for the
 * openid in the payload once the feed's author page exists.
 */
public final class ViewPostRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object payload;

    public ViewPostRunnable(Object target, int kind, Object payload) {
        this.target = target;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                if (((VideoFeedFragment) target).isAdded()) {
                    ((Runnable) payload).run();
                }
                return;
            case 11:
                ((VideoFeedFragment) target).bindAuthor((String) payload);
                return;
            default:
                ((Runnable) payload).run();
                return;
        }
    }
}
