/*
 * Clickable text span whose click action and look both depend on kind. Kind 0 runs the target as a
 * Runnable and draws a fixed color with no underline. Kinds 1 and 2 open the same agreement page,
 * keyed by a language-suffixed name, from the enterprise apply or enterprise member screen. Any
 * other kind opens a different agreement from the wallet screen. Kinds other than 0 draw
 * underlined text, colored from the target screen's resources or from a shared constant.
 */
package app.ui.handlers;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AgreementLoader;
import com.raldevan.app.ui.AgreementViewerActivity;
import com.raldevan.app.ui.EnterpriseApplyActivity;
import com.raldevan.app.ui.EnterpriseMemberActivity;
import com.raldevan.app.ui.WalletActivity;
import androidx.core.content.ContextCompat;

public final class LinkSpan extends ClickableSpan {
    /**
     * Must match the runtime type of target: onClick and updateDrawState both cast target
     * according to kind, and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public LinkSpan(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        Object target = this.target;
        switch (kind) {
            case 0: ((Runnable) target).run(); break;
            case 1: {
                String[] entries = EnterpriseApplyActivity.enterpriseTypes;
                EnterpriseApplyActivity activity = (EnterpriseApplyActivity) target;
                // Throws NullPointerException here when target is null, before any screen is
                // launched.
                activity.getClass();
                AgreementViewerActivity.launch(activity, 2131886897, AgreementLoader.withLanguageSuffix("enterprise_member_service"));
                break;
            }
            case 2: {
                int i = EnterpriseMemberActivity.PRIMARY_COLOR;
                EnterpriseMemberActivity activity = (EnterpriseMemberActivity) target;
                activity.getClass();
                AgreementViewerActivity.launch(activity, 2131886897, AgreementLoader.withLanguageSuffix("enterprise_member_service"));
                break;
            }
            default: {
                int[] values = WalletActivity.presetAmounts;
                WalletActivity activity = (WalletActivity) target;
                activity.getClass();
                AgreementViewerActivity.launch(activity, 2131888149, AgreementLoader.withLanguageSuffix("grain_ticket_service"));
                break;
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (kind) {
            // Kind 0 is the only style without underline and the only one whose color does not
            // come from a screen or a shared constant.
            case 0: ds.setUnderlineText(false); ds.setColor(-294904); break;
            case 1: ds.setColor(((EnterpriseApplyActivity) target).getColor(2131100632)); ds.setUnderlineText(true); break;
            case 2: ds.setColor(EnterpriseMemberActivity.PRIMARY_COLOR); ds.setUnderlineText(true); break;
            // Any kind above 2 lands here and needs a WalletActivity target, since its color is
            // resolved against that context.
            default: ds.setColor(ContextCompat.getColor((WalletActivity) target, 2131099727)); ds.setUnderlineText(true); break;
        }
    }
}
