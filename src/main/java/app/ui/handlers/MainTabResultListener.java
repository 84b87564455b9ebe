/*
 * Processes the result of a screen launched from the feed fragment. It first clears the fragment's
 * feedReady flag. Only while the fragment is attached does it schedule a startup task on the main
 * activity 200 ms later, unless the cached mall config marks the video tab as native. It then
 * reads two extras from an OK result: a nav item ID and a flag for launching the profile shoot. A
 * nonzero ID either switches to the profile tab and runs the shoot task, or simply selects that
 * nav item.
 */
package app.ui.handlers;

import android.view.View;

import app.mall.MallApi;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldevan.app.R;
import com.raldevan.app.ui.MainActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class MainTabResultListener implements ActivityResultCallback {
    public final FeedFragment fragment;

    public MainTabResultListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        // Cleared before the isAdded check, so it is reset even when the fragment is already
        // detached.
        this.fragment.feedReady = false;
        // requireActivity throws when the fragment is not attached, so every later call sits
        // behind this guard.
        if (this.fragment.isAdded()) {
            if (this.fragment.requireActivity() instanceof MainActivity && !MallApi.isNativeVideoTab(MallApi.cachedConfig)) {
                MainActivity act = (MainActivity) this.fragment.requireActivity();
                act.getWindow().getDecorView().postDelayed(new MainStartupTask(act, 4), 200L);
            }
            // -1 is Activity.RESULT_OK; a cancelled result, or an OK result with no Intent, skips
            // all navigation.
            if (result.getResultCode() == -1 && result.getData() != null) {
                // 0 is the default when the extra is missing and means no tab change.
                int navId = result.getData().getIntExtra("mall_web_result_select_nav_id", 0);
                boolean launchShoot = result.getData().getBooleanExtra("mall_web_result_launch_profile_shoot", false);
                if (navId != 0 && this.fragment.requireActivity() instanceof MainActivity) {
                    MainActivity act = (MainActivity) this.fragment.requireActivity();
                    // When launchShoot is set, the navId value itself is ignored and the profile
                    // tab is selected instead.
                    if (launchShoot) {
                        BottomNavigationView nav = act.findViewById(R.id.bn_main_bottom_nav);
                        if (nav != null) nav.setSelectedItemId(R.id.nav_profile);
                        act.showFragment(R.id.nav_profile);
                        MainStartupTask runShoot = new MainStartupTask(act, 0);
                        // Tries the decor view first, then a 160 ms delayed post on the nav bar,
                        // and runs the shoot task inline only when neither view exists.
                        View decor = act.getWindow() != null ? act.getWindow().getDecorView() : null;
                        if (decor != null) {
                            decor.post(new ViewPostRunnable(decor, 3, runShoot));
                        } else if (nav != null) {
                            nav.postDelayed(runShoot, 160L);
                        } else {
                            runShoot.run();
                        }
                    } else {
                        act.selectNavItem(navId);
                    }
                }
            }
        }
    }
}
