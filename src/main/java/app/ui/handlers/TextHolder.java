/*
 * Holds a RecyclerView row whose whole item view is a single TextView, kept for binding.
 */
package app.ui.handlers;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public final class TextHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
