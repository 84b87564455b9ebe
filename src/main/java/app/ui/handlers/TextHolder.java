package app.ui.handlers;

import android.widget.TextView;

/**
 * Keeps a typed reference to the TextView that is also passed to super as the item view.
 */
public final class TextHolder extends U1.m0_2 {
    public final TextView textView;

    public TextHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
