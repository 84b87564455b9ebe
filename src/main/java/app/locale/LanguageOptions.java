package app.locale;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.d_2;
import com.raldevan.app.R;

/** A row of the settings screen's language sheet. */
public final class LanguageOptions {
    private LanguageOptions() {}

    /**
     * Shows the check on the current language's row; picking another language stores it, tells
     * the app (which rebuilds the main screen) and rebuilds this screen.
     */
    public static void bindOption(Activity activity, Dialog sheet, View row, ImageView check, String language, String current) {
        boolean selected = language.equalsIgnoreCase(current);
        if (check != null) {
            check.setImageResource(selected ? R.drawable.ic_lang_check_on : R.drawable.ic_lang_check_off);
        }
        if (row == null) return;
        row.setOnClickListener(v -> {
            sheet.dismiss();
            if (!language.equalsIgnoreCase(d_2.k(activity))) {
                d_2.A(activity, language);
                activity.recreate();
            }
        });
    }
}
