/*
 * One editable step of a program: an id, a direction, a speed (1 or 2), and a duration in seconds.
 * The constructor clamps the duration, fromJson rebuilds a step with defaults for missing or bad
 * fields, and toJson writes speed back as the names HIGH and LOW.
 */
package ble.program;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class BleProgramStep {

    public final String id;
    public final BleMoveAction action;
    public int speed;
    public float durationSec;

    public BleProgramStep(String id, BleMoveAction action, int speed, float durationSec) {
        this.id = id;
        this.action = action;
        this.speed = speed;
        this.durationSec = clampDuration(durationSec);
    }

    /**
     * A non-finite duration becomes 1.5 s; otherwise it is clamped to 0.1–60, so 75 becomes 60 and
     * 0.02 becomes 0.1.
     */
    public static float clampDuration(float sec) {
        if (Float.isNaN(sec) || Float.isInfinite(sec)) {
            return 1.5f;
        }
        return Math.max(0.1f, Math.min(60f, sec));
    }

    /**
     * A missing id gets a fresh one, and a missing or unknown action name makes valueOf throw,
     * which falls back to FORWARD.
     */
    public static BleProgramStep fromJson(JSONObject obj) {
        String id = obj.optString("id", newId());
        BleMoveAction action;
        try {
            action = BleMoveAction.valueOf(obj.optString("action", BleMoveAction.FORWARD.name()));
        } catch (Exception e) {
            action = BleMoveAction.FORWARD;
        }
        // speed: 1 = HIGH, 2 = LOW; unknown names fall back to HIGH
        int speed = 1;
        String rawSpeed = obj.optString("speed", "HIGH");
        if ("LOW".equals(rawSpeed)) {
            speed = 2;
        }
        // Defaults to 1.5 when absent; the constructor then clamps it.
        float durationSec = (float) obj.optDouble("durationSec", 1.5);
        return new BleProgramStep(id, action, speed, durationSec);
    }

    /**
     * Speed must be 1 or 2, since any other value throws from the switch. Throwables, including
     * the checked JSONException from put, leave through rethrow unwrapped.
     */
    public final JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("action", action.name());
            String speedName;
            switch (speed) {
                case 1:
                    speedName = "HIGH";
                    break;
                case 2:
                    speedName = "LOW";
                    break;
                default:
                    throw new NullPointerException();
            }
            obj.put("speed", speedName);
            obj.put("durationSec", durationSec);
            return obj;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Combines a process-wide counter with eight characters of a random UUID, for example "b1_"
     * followed by those eight characters.
     */
    public static String newId() {
        return "b" + idCounter.getAndIncrement() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final AtomicLong idCounter = new AtomicLong(1L);
}
