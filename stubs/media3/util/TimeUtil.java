package util;

/** Stand-in for media3's time helper (media3 is not served by any registry): only msToUs. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Milliseconds to microseconds; the unset time stays unset. */
    public static long msToUs(long ms) {
        return ms == -9223372036854775807L ? ms : ms * 1000;
    }
}
