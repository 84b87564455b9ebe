/*
 * A callback that receives one time value, in milliseconds, per tick.
 */
package app.mall;

public interface TickListener {
    void onTick(long millis);
}
