package intents;

import android.content.Intent;

import app.ble.OtaParams;

/** API 33's typed getParcelableExtra for the audio OTA screen's parameters. */
public final class IntentHelper {
    private IntentHelper() {
    }

    public static OtaParams getOtaParams(Intent intent) {
        return intent.getParcelableExtra("audio_ota_params", OtaParams.class);
    }
}
