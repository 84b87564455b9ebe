package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import app.ui.SpeedGaugeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInDevice;
import standin.ToyStandIn;
import ui.rockerbar.RockerBarModel;

/** Scan, connect and drive the toy stand-in through BleManager. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    private Context context;
    private ToyStandIn toy;
    private BleManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StandInDevice.enableBluetooth(context);
        BleManager.instance = null;
        toy = new ToyStandIn(context, ADDRESS, "RC-Car-01");
        manager = BleManager.getInstance(context);
    }

    @After
    public void tearDown() {
        toy.shutdown();
        BleManager.instance = null;
        RockerBarModel.speedConfig = null;
        RockerBarModel.verticalModel = null;
        RockerBarModel.horizontalModel = null;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            toy.settle();
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(2);
        }
    }

    private void connect() throws Exception {
        List<String> found = new ArrayList<>();
        manager.startScan((BluetoothDevice device, int rssi, String name) -> found.add(device.getAddress() + "|" + name));
        toy.advertise(-48);
        waitFor(() -> !found.isEmpty());
        assertEquals(ADDRESS + "|RC-Car-01", found.get(0));
        manager.connect(ADDRESS, "RC-Car-01");
        waitFor(manager::isReady);
    }

    @Test
    public void frameHasHeaderAndSumAndAFramedInputOnlyGetsItsSumRepaired() {
        assertEquals("5A6B0102C8", StandInDevice.hex(BleManager.buildFrame(BleManager.hexToBytes("01 02"))));
        assertEquals("5A6B0102C8", StandInDevice.hex(BleManager.buildFrame(BleManager.hexToBytes("5A6B010200"))));
        assertEquals(null, BleManager.hexToBytes("0G"));
    }

    @Test
    public void scannedToyIsConnectedAndARockerCommandReachesIt() throws Exception {
        connect();
        RockerBarModel.speedConfig = new JSONObject("{\"combinedCommand\":{\"cmds\":{\"10\":\"0C000401\"}}}");
        RockerBarModel.setVerticalState(2, 100, "test");
        SpeedGaugeView.sendCommand(manager);
        // The same frame again is not sent twice in a row.
        SpeedGaugeView.sendCommand(manager);
        waitFor(() -> !toy.frameHex().isEmpty());
        toy.settle();
        assertEquals(1, toy.frameHex().size());
        assertEquals("5A6B0C000401D6", toy.frameHex().get(0));
    }

    @Test
    public void aRockerFrameAlreadyOnTheAirIsSentWholeBeforeTheNewerOne() throws Exception {
        connect();
        String first = "0C" + "01".repeat(19);
        String second = "0C" + "02".repeat(19);
        // Each frame takes two 20-byte chunks; the second comes while the first one's chunks go out.
        manager.sendHexFrame(first);
        manager.sendHexFrame(second);
        // The next chunk goes out a millisecond after the last one completed.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            return toy.frameHex().contains(StandInDevice.hex(ToyStandIn.frame(second)));
        });
        assertEquals(List.of(StandInDevice.hex(ToyStandIn.frame(first)), StandInDevice.hex(ToyStandIn.frame(second))), toy.frameHex());
    }

    @Test
    public void askCommandGoesOutOnReadyAndTheFirstReplyCompletesTheHandshake() throws Exception {
        toy.askCommand = "AA01";
        manager.setAutoSend("AA 01", true);
        connect();
        waitFor(() -> manager.firstReplyReceived);
        assertEquals(StandInDevice.hex(ToyStandIn.frame("AA01")), toy.frameHex().get(0));
        assertTrue(manager.isConnected());
    }
}
