package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.WebViewAudioPickActivity;

/**
 * b reloads the audio files. p applies the window insets to the given view.
 */
public final class WebViewAudioPickInsetsListener implements c.b_2, C0.v_2 {
    public final WebViewAudioPickActivity activity;

    public WebViewAudioPickInsetsListener(WebViewAudioPickActivity webViewAudioPickActivity) {
        this.activity = webViewAudioPickActivity;
    }

    @Override // c.b_2
    public void b(Object obj) {
        this.activity.loadAudioFiles();
    }

    @Override // C0.v_2
    public C0.I0_2 p(View view, C0.I0_2 windowInsetsCompat2) {
        g.i baseActivity = this.activity;
        // Keeps the view below the status bar and 56dp tall beyond it
        u0.e_2 insetsF = windowInsetsCompat2.a.f(1);
        // For example, a 24px top inset at density 2.0 gives 24px of top padding and a minimum
        // height of (int)(112 + 0.5 + 24) = 136px. The insets are returned unconsumed.
        view.setPadding(view.getPaddingLeft(), insetsF.b, view.getPaddingRight(), view.getPaddingBottom());
        view.setMinimumHeight((int) ((baseActivity.getResources().getDisplayMetrics().density * 56.0f) + 0.5f + insetsF.b));
        return windowInsetsCompat2;
    }
}
