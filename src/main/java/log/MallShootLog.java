package log;

/** Kind 1: the road-feeling button's vibration session (started, pattern step). */
public final class MallShootLog {
    public final int kind;
    public volatile long startedAt;
    public volatile int step;

    public MallShootLog(int kind) {
        this.kind = kind;
    }
}
