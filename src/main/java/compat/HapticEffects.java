package compat;

import android.os.VibrationEffect;

/** The short tick a control gives under the finger. */
public final class HapticEffects {
    private HapticEffects() {
    }

    public static VibrationEffect defaultEffect() {
        return VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
    }
}
