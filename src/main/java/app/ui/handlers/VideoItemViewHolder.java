/*
 * Holds the eight child views of one list row, looked up once by id when the holder is created, so
 * binding code can reach them without searching the row again.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

public final class VideoItemViewHolder extends RecyclerView.ViewHolder {
   public final ImageView badgeIcon;
   public final LinearLayout actionLayout;
   public final TextView statusView;
   public final TextView timeView;
   public final TextView countView;
   public final ImageView iconView;
   public final TextView titleView;
   public final TextView subtitleView;

   public VideoItemViewHolder(View view) {
      super(view);
      // findViewById returns null when the row lacks an id, and the generic call takes its type
      // from each field, so a view of another class throws ClassCastException here.
      this.iconView = view.findViewById(2131298130);
      this.titleView = view.findViewById(2131298134);
      this.subtitleView = view.findViewById(2131298138);
      this.timeView = view.findViewById(2131298131);
      this.actionLayout = view.findViewById(2131298136);
      this.countView = view.findViewById(2131298135);
      this.badgeIcon = view.findViewById(2131298132);
      this.statusView = view.findViewById(2131298143);
   }
}
