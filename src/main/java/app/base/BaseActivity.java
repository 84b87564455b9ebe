package app.base;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import app.util.ToastHelper;

/**
 * Base of the app's screens. Tracks the resumed activity so that toasts from a non-activity
 * context find a window to show in.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ToastHelper.lastToast = new WeakReference<>(this);
    }
}
