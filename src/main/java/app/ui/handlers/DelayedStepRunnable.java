package app.ui.handlers;

/**
 * Retries playFeedAt for the same position with step raised by one. Both kinds do the same.
 */
public final class DelayedStepRunnable implements Runnable {
    public final int kind;
    public final FeedAdapter target;
    public final int position;
    public final int step;

    public DelayedStepRunnable(FeedAdapter feedAdapter, int i, int i2, int i3) {
        this.kind = i3;
        this.target = feedAdapter;
        this.position = i;
        this.step = i2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.playFeedAt(this.position, this.step + 1);
                break;
            default:
                this.target.playFeedAt(this.position, this.step + 1);
                break;
        }
    }
}
