/*
 * Holds the views of one progress row: a thumbnail, label, action button, circular progress,
 * container and badge. The constructor assigns none of them, so each stays null until set after
 * the holder is created.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldevan.app.ui.CircularProgressView;
import androidx.recyclerview.widget.RecyclerView;

public final class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView label;
    public ImageButton actionButton;
    public CircularProgressView progressView;
    public FrameLayout container;
    public ImageView badge;

    public ProgressViewHolder(View view) {
        super(view);
    }
}
