package app.ui.handlers;

/**
 * Retries playProfileAt with second raised by one, so (3, 1) runs as (3, 2). Kind does
 * not change the behaviour.
 */
public final class DelayedCallRunnable implements Runnable {
    public final int kind;
    public final FeedAdapter owner;
    public final int first;
    public final int second;

    public DelayedCallRunnable(FeedAdapter owner, int a, int b, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = a;
        this.second = b;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            default:
                this.owner.playProfileAt(this.first, this.second + 1);
                return;
        }
    }
}
