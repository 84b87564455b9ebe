package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiFloatingButtonTest {

    @Test
    public void stepOneOpensWifiSettingsAndTheRebuiltPageGoesOnAtStepTwo() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WifiFloatingButton button = new WifiFloatingButton(activity);
        activity.setContentView(button);
        // the popup's close button (camera off) opens the dialog at step 1
        new PopupRunnable(button, 1).run();
        assertTrue(button.dialog.isShowing());
        assertEquals(1, button.state);
        // step 1's primary button opens the Wi-Fi settings
        new PopupRunnable(button, 7).run();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        WifiFloatingButton rebuilt = new WifiFloatingButton(activity);
        activity.setContentView(rebuilt);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rebuilt.state);
        assertTrue(rebuilt.dialog.isShowing());
    }
}
