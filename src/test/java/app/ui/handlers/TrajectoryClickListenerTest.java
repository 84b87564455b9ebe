package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import ble.BleManager;

import com.raldevan.app.ui.TrajectoryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInDevice;
import standin.ToyStandIn;
import ui.rockerbar.RockerBarModel;

/** The trajectory screen's run button turns a drawn path into drive commands for the toy. */
@RunWith(RobolectricTestRunner.class)
public class TrajectoryClickListenerTest {
    private ToyStandIn toy;

    @After
    public void tearDown() {
        if (toy != null) toy.shutdown();
        BleManager.instance = null;
        RockerBarModel.speedConfig = null;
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

    @Test
    public void aPathDrawnUpAndLeftStartsWithALeftTurn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInDevice.enableBluetooth(context);
        BleManager.instance = null;
        toy = new ToyStandIn(context, "AA:BB:CC:DD:EE:02", "RC-Car-02");
        BleManager manager = BleManager.getInstance(context);
        List<String> found = new ArrayList<>();
        manager.startScan((BluetoothDevice device, int rssi, String name) -> found.add(device.getAddress()));
        toy.advertise(-48);
        waitFor(() -> !found.isEmpty());
        manager.connect(found.get(0), "RC-Car-02");
        waitFor(manager::isReady);
        RockerBarModel.speedConfig = new JSONObject("{\"combinedCommand\":{\"cmds\":{\"00\":\"0C00\",\"10\":\"0C10\",\"11\":\"0C11\",\"12\":\"0C12\"}}}");
        TrajectoryActivity activity = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
        TrajectoryView track = activity.trackView;
        float w = Math.max(1, track.getWidth());
        float h = Math.max(1, track.getHeight());

        // Up and to the left, at 225 degrees on the screen's scaled axes.
        track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2 - w / 20, h / 2 - h / 5, 0));
        new TrajectoryClickListener(activity, 2).onClick(null);

        assertEquals("0C11", ((StringFloatPair) activity.trajectoryPoints.get(0)).text);
    }
}
