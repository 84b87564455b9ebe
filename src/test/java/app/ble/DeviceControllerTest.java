package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import codec.BitReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AudioStandIn;
import standin.StandInDevice;

/** The audio device's update, pairing and session steps, against the audio stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:07";

    private AudioStandIn speaker;
    private DeviceController controller;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        StandInDevice.enableBluetooth(context);
        speaker = new AudioStandIn(context, ADDRESS, "RD-Speaker-07");
        controller = new DeviceController(new BleGattClient(context));
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
        speaker.shutdown();
    }

    /** Runs a blocking controller call off the main thread while the main looper keeps going. */
    private <T> T run(Callable<T> call) throws Exception {
        Future<T> future = worker.submit(call);
        long deadline = System.currentTimeMillis() + 60000;
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
            if (System.currentTimeMillis() > deadline) fail("controller call did not finish");
        }
        return future.get();
    }

    @Test
    public void updateSendsEveryBlockInOrderAndFinishes() throws Exception {
        byte[] firmware = new byte[1000];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        List<Integer> progress = new ArrayList<>();
        controller.listener = new BleListener() {
            @Override
            public void onConnectionStateChanged(String deviceAddress, boolean connected) {
            }

            @Override
            public void onStatus(int event, long tag, long value) {
                progress.add(event);
            }
        };
        run(() -> {
            controller.connect(ADDRESS);
            controller.initSession();
            controller.uploadFirmware(firmware, new ArrayList<>());
            return null;
        });
        assertArrayEquals(firmware, speaker.image.toByteArray());
        assertTrue(speaker.updateFinished);
        assertEquals(0, speaker.badBlocks);
        List<Integer> types = speaker.types();
        assertEquals(Integer.valueOf(0x02), types.get(0));
        assertEquals(Integer.valueOf(0x04), types.get(1));
        assertEquals(Integer.valueOf(0x30), types.get(2));
        assertEquals(Integer.valueOf(0x34), types.get(types.size() - 1));
        // 1000 bytes in blocks of the device's suggested 120 bytes.
        assertEquals(9, types.stream().filter(t -> t == 0x32).count());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void updateWithoutSessionIsRefused() throws Exception {
        try {
            run(() -> {
                controller.connect(ADDRESS);
                controller.uploadFirmware(new byte[]{1, 2, 3}, new ArrayList<>());
                return null;
            });
            fail("an update before the session must fail");
        } catch (java.util.concurrent.ExecutionException expected) {
            assertEquals(0, speaker.image.size());
        }
    }

    @Test
    public void pairingCodeIsAcceptedOnlyWhenItMatches() throws Exception {
        run(() -> {
            controller.connect(ADDRESS);
            return null;
        });
        BitReader accepted = run(() -> controller.pair("1A2B3C"));
        assertEquals(0, accepted.code);
        BitReader refused = run(() -> controller.pair("00AB01"));
        assertEquals(2, refused.code);
    }
}
