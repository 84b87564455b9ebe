/*
 * Immutable record of one recorded movement: its direction, its speed level, and how long it was
 * held in milliseconds.
 */
package ble.program;

public final class ActionSample {
    public final BleMoveAction action;
    public final int speedLevel;
    public final long durationMs;

    public ActionSample(BleMoveAction action, int speedLevel, long durationMs) {
        this.action = action;
        this.speedLevel = speedLevel;
        this.durationMs = durationMs;
    }
}
