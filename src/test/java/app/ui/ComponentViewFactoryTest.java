package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.rockerbar.RockerBarModel;

/** Components of a program's control page as the page builds them. */
@RunWith(RobolectricTestRunner.class)
public class ComponentViewFactoryTest {

    @After
    public void clear() {
        RockerBarModel.steplessSupported = false;
        RockerBarModel.steplessOverride = null;
    }

    @Test
    public void steplessSpeedButtonShowsItsIcon() throws Exception {
        RockerBarModel.steplessSupported = true;
        SpeedIndicatorView button = (SpeedIndicatorView) new ComponentViewFactory(RuntimeEnvironment.getApplication(), new JSONObject())
                .createView(new JSONObject("{\"componentName\":\"SteplessSpeed\",\"id\":\"stepless\"}"));
        assertNotNull(button.speedIcon.getDrawable());
    }

    @Test
    public void lightPopupOpensOnItsIconAndGoesWithItsPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        ActionIconPopup light = (ActionIconPopup) new ComponentViewFactory(activity, new JSONObject()).createView(new JSONObject(
                "{\"componentName\":\"Light\",\"id\":\"light\",\"props\":{\"lights\":[{\"type\":\"off\",\"cmd\":\"07000000\"}]}}"));
        page.addView(light);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(light.popup.isShowing());
        light.getChildAt(0).performClick();
        assertTrue(light.popup.isShowing());
        page.removeAllViews();
        assertFalse(light.popup.isShowing());
    }

    @Test
    public void aPageWithoutTheCameraDoesNotShowThePreviousPagesCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        new ComponentViewFactory(activity, new JSONObject()).rebuildChildren(page, new JSONArray(
                "[{\"componentName\":\"WiFiRecordView\",\"id\":\"camera\"}]"));
        assertNotNull(ComponentViewFactory.findRecordView(page));
        new ComponentViewFactory(activity, new JSONObject()).rebuildChildren(page, new JSONArray(
                "[{\"componentName\":\"Light\",\"id\":\"light\",\"props\":{\"lights\":[{\"type\":\"off\",\"cmd\":\"07000000\"}]}}]"));
        assertNull(ComponentViewFactory.findRecordView(page));
    }
}
