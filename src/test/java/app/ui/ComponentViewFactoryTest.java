package app.ui;

import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
