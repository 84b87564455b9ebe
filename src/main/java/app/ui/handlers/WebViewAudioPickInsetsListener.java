/*
 * Serves the audio picker activity in two roles. As an activity-result callback it reloads the
 * audio file list whatever the result is. As an insets listener it pads a view below the status
 * bar and sets its minimum height.
 */
package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.WebViewAudioPickActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WebViewAudioPickInsetsListener implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final WebViewAudioPickActivity activity;

    public WebViewAudioPickInsetsListener(WebViewAudioPickActivity webViewAudioPickActivity) {
        this.activity = webViewAudioPickActivity;
    }

    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        // The result object is ignored.
        this.activity.loadAudioFiles();
    }

    @Override // OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat2) {
        AppCompatActivity baseActivity = this.activity;
        // Keeps the view below the status bar and 56dp tall beyond it
        Insets insetsF = windowInsetsCompat2.getInsets(1);
        view.setPadding(view.getPaddingLeft(), insetsF.top, view.getPaddingRight(), view.getPaddingBottom());
        // Example: a density of 3 gives 168 + 0.5, and a 72 px status bar brings the total to
        // 240.5, which the cast truncates to a minimum height of 240 px.
        view.setMinimumHeight((int) ((baseActivity.getResources().getDisplayMetrics().density * 56.0f) + 0.5f + insetsF.top));
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsetsCompat2;
    }
}
