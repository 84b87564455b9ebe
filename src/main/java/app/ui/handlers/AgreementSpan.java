/*
 * Renders a tappable link inside login-screen text. Tapping opens the user agreement (kind 0) or
 * the privacy policy (any other kind) in AgreementViewerActivity. Both kinds draw the same way:
 * underlined, in the supplied color, without fake bold.
 */
package app.ui.handlers;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raldevan.app.R;
import com.raldevan.app.ui.AgreementViewerActivity;
import com.raldevan.app.ui.AudioLoginActivity;

public final class AgreementSpan extends ClickableSpan {
    public final int kind;
    public final AudioLoginActivity activity;
    public final int color;

    public AgreementSpan(AudioLoginActivity activity, int color, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.color = color;
    }

    @Override
    public final void onClick(View view) {
        AudioLoginActivity activity = this.activity;
        switch (kind) {
        case 0:
            int i = AudioLoginActivity.ZERO_VALUE;
            activity.getClass();
            // The HTML file is chosen by whether the string returned for the activity starts with
            // "zh"; otherwise the _en file is used. The title resource differs per kind.
            AgreementViewerActivity.launch(activity, R.string.user_agreement_title, com.bumptech.glide.d_2.k(activity).startsWith("zh") ? "user_agreement_zh.html" : "user_agreement_en.html");
            return;
        default:
            int i2 = AudioLoginActivity.ZERO_VALUE;
            activity.getClass();
            AgreementViewerActivity.launch(activity, R.string.privacy_policy_title, com.bumptech.glide.d_2.k(activity).startsWith("zh") ? "privacy_policy_zh.html" : "privacy_policy_en.html");
            return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        switch (kind) {
        case 0:
            // This override does not call super, so the span's own color and underline replace
            // ClickableSpan's default link styling.
            paint.setUnderlineText(true);
            paint.setColor(color);
            paint.setFakeBoldText(false);
            return;
        default:
            paint.setUnderlineText(true);
            paint.setColor(color);
            paint.setFakeBoldText(false);
            return;
        }
    }
}
