/*
 * Holds one list row's image and two text views. They are looked up once by id when the holder is
 * created, so binding a recycled row needs no further findViewById calls.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public final class ImageTextViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ImageTextViewHolder(View view) {
        super(view);
        this.imageView = (ImageView) view.findViewById(2131296877);
        this.primaryText = (TextView) view.findViewById(2131296881);
        this.secondaryText = (TextView) view.findViewById(2131296878);
    }
}
