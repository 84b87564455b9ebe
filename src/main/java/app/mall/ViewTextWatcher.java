/*
 * Routes text-change callbacks to screen-specific updates, chosen by kind. Kinds 0, 1, 3, 4 and 6
 * act after each edit in afterTextChanged: enabling a view by its content, refreshing login
 * buttons, updating a counter, scheduling a delayed task on the relations screen, and parsing a
 * wallet amount. Kinds 2 and 5 instead refresh region lists in onTextChanged on every change.
 * beforeTextChanged does nothing for any kind.
 */
package app.mall;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.ui.handlers.UiTask2;
import com.google.android.material.textfield.TextInputLayout;
import com.raldevan.app.ui.AudioLoginActivity;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;
import com.raldevan.app.ui.FeedbackActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.RegionSelectActivity;
import com.raldevan.app.ui.WalletActivity;

/**
 * One watcher serves several screens. kind picks the behaviour and the cast applied to view, so
 * kind must match the view's actual type or a ClassCastException follows. The material and appcompat
 * code that the minified build merged here runs from the library itself.
 */
public final class ViewTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, which both View and Activity implement, so one field can hold
     * either a TextView or an activity.
     */
    public final KeyEvent.Callback view;

    public ViewTextWatcher(KeyEvent.Callback view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch(this.kind) {
            case 0:
                ((TextView) this.view).setEnabled(editable != null && editable.toString().trim().length() > 0);
                break;
            case 1:
                int zero = AudioLoginActivity.ZERO_VALUE;
                ((AudioLoginActivity) this.view).updateButtonStates();
                break;
            case 3:
                int defaultType = FeedbackActivity.DEFAULT_TYPE;
                ((FeedbackActivity) this.view).updateCounter();
                break;
            case 4:
                // Debounce: the runnable from the previous edit is removed before a new one is
                // posted 320 ms out. During a burst of typing, only the task queued by the last
                // edit runs, 320 ms after that edit.
                ProfileRelationsActivity relationsActivity = (ProfileRelationsActivity) this.view;
                UiTask2 uiTask2 = relationsActivity.pendingRunnable;
                Handler handler = relationsActivity.mainHandler;
                if(uiTask2 != null) {
                    handler.removeCallbacks(uiTask2);
                }
                UiTask2 uiTask22 = new UiTask2(this, 28, editable);
                relationsActivity.pendingRunnable = uiTask22;
                handler.postDelayed(uiTask22, 320L);
                break;
            case 5:
                break;
            case 6:
                WalletActivity walletActivity = (WalletActivity) this.view;
                // Edits are ignored while walletActivity.pending is true.
                if(walletActivity.pending) {
                    break;
                }
                String trim = editable != null ? editable.toString().trim() : "";
                // An empty field or a lone "." counts as zero instead of failing to parse.
                if(trim.isEmpty() || ".".equals(trim)) {
                    walletActivity.selectedAmount = 0.0d;
                    walletActivity.updateAmountDisplay();
                    walletActivity.updatePayButton();
                    break;
                } else {
                    try {
                        double parseDouble = Double.parseDouble(trim);
                        if(parseDouble > 0.0d) {
                            // Rounds to two decimals, e.g. "12.3456" gives 1234.56, which rounds
                            // to 1235 and is stored as 12.35; zero or negative input stores 0.
                            walletActivity.selectedAmount = Math.round(parseDouble * 100.0d) / 100.0d;
                        } else {
                            walletActivity.selectedAmount = 0.0d;
                        }
                        walletActivity.updateAmountDisplay();
                        walletActivity.updatePayButton();
                        break;
                    } catch(NumberFormatException ignored) {
                    }
                }
            // Unparsable text such as "1.2.3" falls through from case 6 into this empty label, so
            // the previous amount and its display stay unchanged.
            case 2:
                break;
            case 7:
                break;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch(this.kind) {
            case 2:
                break;
            case 7:
                break;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Only kinds 2 and 5 react here, on every change; all other kinds return or break without
        // effect.
        switch(this.kind) {
            case 0:
            case 1:
                break;
            case 2:
                int flag = EnterpriseProductLinkRegionsActivity.FLAG_NONE;
                ((EnterpriseProductLinkRegionsActivity) this.view).filterRegions();
                break;
            case 5:
                int defaultIndex = RegionSelectActivity.DEFAULT_INDEX;
                ((RegionSelectActivity) this.view).updateRegionList();
                return;
            case 3:
            case 4:
                return;
            case 6:
                return;
            default:
                return;
        }
    }

    private final void ignoreEditable1(Editable editable) {

    }

    private final void ignoreEditable2(Editable editable) {

    }

    private final void ignoreEditable3(Editable editable) {

    }

    private final void ignoreTextChange1(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange2(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange3(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange4(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange5(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange6(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange7(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange8(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange9(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange10(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange11(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange12(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange13(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange14(int i, int i2, int i3, CharSequence charSequence) {

    }

    private final void ignoreTextChange15(int i, int i2, int i3, CharSequence charSequence) {

    }

}
