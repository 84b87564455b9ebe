/*
 * Caches the row's image, circular progress view and two text views, found once by resource id
 * when the holder is built, so binding code can set them directly.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.raldevan.app.ui.CircularProgressView;
import androidx.recyclerview.widget.RecyclerView;

public final class ProgressImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final CircularProgressView progress;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ProgressImageViewHolder(View view) {
        super(view);
        // A missing id gives null, and an id of another view type fails the cast here.
        this.image = (ImageView) view.findViewById(2131298139);
        this.progress = (CircularProgressView) view.findViewById(2131298142);
        this.primaryText = (TextView) view.findViewById(2131298140);
        this.secondaryText = (TextView) view.findViewById(2131298141);
    }
}
