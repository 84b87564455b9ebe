/*
 * RecyclerView row holder that looks up the profile_gender TextView and the profile_birthday view
 * once, at construction, so later binding need not search again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;

import com.raldevan.app.R;
import androidx.recyclerview.widget.RecyclerView;

public final class TwoTextViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;
    public final View secondView;

    public TwoTextViewHolder(View view) {
        super(view);
        this.textView = (TextView) view.findViewById(R.id.profile_gender);
        this.secondView = view.findViewById(R.id.profile_birthday);
    }
}
