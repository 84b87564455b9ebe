package app.rocker;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.rockerbar.RockerBarModel;

/** A drag on the vertical rocker outside gyroscope mode 2 becomes a state, and release idles it; the back rocker starts at its rest. */
@RunWith(RobolectricTestRunner.class)
public class RockerViewTest {

    @After
    public void clear() {
        RockerView.activeRocker = null;
        RockerBarModel.verticalModel = null;
        RockerBarModel.horizontalModel = null;
        RockerBarModel.cancelBoost();
        RockerBarModel.cancelStopTask();
    }

    @Test
    public void dragOutsideModeTwoDrivesAndReleaseStops() throws Exception {
        RockerView rocker = new RockerView(RuntimeEnvironment.getApplication(), new JSONObject("{\"name\":\"RockerRight\"}"));
        rocker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        rocker.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, -200, 0));
        assertEquals(2, rocker.directionX);
        rocker.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, -200, 0));
        assertEquals(1, rocker.directionX);
    }

    @Test
    public void backRockerStartsAtItsRestSoAnUpDragSendsNothing() throws Exception {
        RockerView rocker = new RockerView(RuntimeEnvironment.getApplication(), new JSONObject("{\"name\":\"RockerLeft\"}"));
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(rocker);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        rocker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        rocker.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 80, 0));
        assertEquals(1, rocker.directionX);
        rocker.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 160, 0));
        assertEquals(3, rocker.directionX);
    }
}
