package app.mall;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.raldevan.app.ui.CustomerServiceActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.RegionSelectActivity;

/**
 * The keyboard's action key of a text field, merged into one class; the kind picks the job:
 * 0 and 3 run the given task (send a comment, add a tag), 1 sends a customer-service message,
 * 2 searches the relations list, 4 filters the region list.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
        switch (kind) {
            case 1:
                ((CustomerServiceActivity) target).sendMessage();
                return true;
            case 2:
                hideKeyboard(view);
                ((ProfileRelationsActivity) target).loadPage(true, false);
                return true;
            case 4:
                hideKeyboard(view);
                ((RegionSelectActivity) target).updateRegionList();
                return true;
            default:
                ((Runnable) target).run();
                return true;
        }
    }

    private static void hideKeyboard(TextView view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }
}
