/*
 * Holds a list row's two TextViews, found once by the platform ids text1 and text2, so binding
 * doesn't repeat the lookups.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;


public final class PairViewHolder extends RecyclerView.ViewHolder {
   public final TextView subtitleView;
   public final TextView titleView;

   public PairViewHolder(View view) {
      super(view);
      this.titleView = (TextView)view.findViewById(android.R.id.text1);
      this.subtitleView = (TextView)view.findViewById(android.R.id.text2);
   }
}
