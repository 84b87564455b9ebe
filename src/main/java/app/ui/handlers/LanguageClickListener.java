package app.ui.handlers;

import android.view.View;

import com.raldevan.app.ui.LanguageSelectActivity;

public final class LanguageClickListener implements View.OnClickListener {
    public final LanguageSelectActivity activity;
    public final int index;

    public LanguageClickListener(LanguageSelectActivity activity, int dp) {
        this.index = dp;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LanguageSelectActivity activity = this.activity;
        // 0 selects zh and 1 selects en. Every other index falls to ru, so a new language needs
        // its own case before default.
        switch (this.index) {
            case 0:
                int languageSelectActivity = LanguageSelectActivity.INITIAL_INDEX;
                activity.selectLanguage(0, "zh");
                break;
            case 1:
                int languageSelectActivity2 = LanguageSelectActivity.INITIAL_INDEX;
                activity.selectLanguage(1, "en");
                break;
            default:
                int languageSelectActivity3 = LanguageSelectActivity.INITIAL_INDEX;
                activity.selectLanguage(2, "ru");
                break;
        }
    }
}
