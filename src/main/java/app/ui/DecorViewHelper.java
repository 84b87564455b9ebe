package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Prepares a host window before another page covers it: its soft keyboard is closed. */
public final class DecorViewHelper {
    private DecorViewHelper() {
    }

    public static void apply(View decorView) {
        View focused = decorView.findFocus();
        if (focused != null) focused.clearFocus();
        InputMethodManager imm = (InputMethodManager) decorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
    }
}
