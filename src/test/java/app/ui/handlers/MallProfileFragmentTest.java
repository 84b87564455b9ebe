package app.ui.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.mall.SignedInServer;
import app.prefs.AppPrefs;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.R;
import com.raldevan.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallProfileFragmentTest {

    @Test
    public void aUserWithoutOrdersStillHasTheEnterpriseEntry() throws Exception {
        try (SignedInServer s = new SignedInServer("13800000072")) {
            ((SharedPreferences) AppPrefs.getInstance(RuntimeEnvironment.getApplication()).prefs).edit()
                    .putBoolean("privacyPolicyAgreed", true).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomNavigationView) main.findViewById(R.id.bn_main_bottom_nav)).setSelectedItemId(R.id.nav_profile);
            MallProfileFragment profile = (MallProfileFragment) main.getSupportFragmentManager().findFragmentByTag("tab_profile");
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.VISIBLE, profile.requireView().findViewById(R.id.btn_my_enterprise).getVisibility());
        }
    }
}
