package com.raldevan.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ble.OtaParams;
import app.bridge.ActionWrapper;

import com.raldevan.app.R;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AudioStandIn;
import standin.StandInDevice;
import stubs.server.StubServer;

/** The full-screen audio update, from the loaded file and its tracks to the result panel. */
@RunWith(RobolectricTestRunner.class)
public class AudioOtaActivityTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:08";

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            if (System.currentTimeMillis() > deadline) fail("the update screen did not get there");
        }
    }

    @Test
    public void finishedUpdateShowsTheResultPanel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInDevice.enableBluetooth(context);
        AudioStandIn speaker = new AudioStandIn(context, ADDRESS, "RD-Speaker-08");
        StubServer server = StubServer.start(0);
        try {
            OtaParams params = new OtaParams("o1", "7", null, server.baseUrl() + "/files/ota/audio-firmware.dat", null, null);
            Intent intent = new Intent(context, AudioOtaActivity.class).putExtra("audio_ota_params", params);
            AudioOtaActivity ota = Robolectric.buildActivity(AudioOtaActivity.class, intent).setup().get();
            await(() -> ota.firmwareData != null);
            assertEquals(ota.getString(R.string.audio_ota_play_count, 3), ota.statusText.getText().toString());
            ota.deviceId = ADDRESS;
            ota.updateDeviceView();
            ota.actionButton.performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, ota.progressView.getVisibility());
            await(() -> ota.errorView.getVisibility() == View.VISIBLE);
            assertArrayEquals(ota.firmwareData, speaker.image.toByteArray());
            assertEquals(3, ota.footerLayout.getChildCount());
            assertEquals(View.GONE, ota.actionButton.getVisibility());
            assertEquals(View.GONE, ota.stateView.getVisibility());
            assertFalse(ota.isFinishing());
        } finally {
            server.stop();
            speaker.shutdown();
        }
    }

    @Test
    public void aCancelledPermissionRequestStartsNoScan() {
        Context context = RuntimeEnvironment.getApplication();
        StandInDevice.enableBluetooth(context);
        OtaParams params = new OtaParams("o1", "7", null, "file:///missing.dat", null, null);
        Intent intent = new Intent(context, AudioOtaActivity.class).putExtra("audio_ota_params", params);
        AudioOtaActivity ota = Robolectric.buildActivity(AudioOtaActivity.class, intent).setup().get();
        new ActionWrapper(8, ota).onActivityResult(Collections.emptyMap());
        assertFalse(ota.scanning);
        new ActionWrapper(8, ota).onActivityResult(Collections.singletonMap("android.permission.BLUETOOTH_SCAN", true));
        assertTrue(ota.scanning);
    }
}
