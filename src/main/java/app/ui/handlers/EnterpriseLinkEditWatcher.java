/*
 * Text watcher for the enterprise product link editor. Only onTextChanged does work; the other two
 * callbacks do nothing in any mode. Mode 0 clears the region choice, and any other mode rewrites a
 * character counter out of 200.
 */
package app.ui.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;

public final class EnterpriseLinkEditWatcher implements TextWatcher {
    public final int mode;
    public final EnterpriseProductLinkEditActivity activity;

    public EnterpriseLinkEditWatcher(EnterpriseProductLinkEditActivity enterpriseProductLinkEditActivity, int i) {
        this.mode = i;
        this.activity = enterpriseProductLinkEditActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
            default:
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
            default:
        }
    }

    // Mode 0 drops the chosen market scope once the link is edited; other modes update the length counter.
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                EnterpriseProductLinkEditActivity activity = this.activity;
                // Before isInitialized is set, edits leave regionsEdited and marketScope as they
                // are.
                if (activity.isInitialized) {
                    activity.regionsEdited = false;
                    activity.marketScope = null;
                    return;
                }
                return;
            default:
                // A null sequence counts as zero, and 57 characters show as 57/200; this text does
                // not stop longer input.
                this.activity.descriptionCounter.setText((charSequence == null ? 0 : charSequence.length()) + "/200");
                return;
        }
    }
}
