package limits;

/** A byte total checked against a limit. */
public final class LimitResult {
    public final boolean within;
    public final long totalBytes;
    public final long limitBytes;

    public LimitResult(long totalBytes, long limitBytes) {
        this.totalBytes = totalBytes;
        this.limitBytes = limitBytes;
        this.within = totalBytes <= limitBytes;
    }
}
