/*
 * Caches the child views of one list row and rounds the corners of its cover and avatar images
 * once, when the holder is created, so binding code only fills in content.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.DrawableIds;
import app.mall.AvatarUtils;
import androidx.recyclerview.widget.RecyclerView;

public final class AvatarViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout root;

    public final ImageView cover;

    public final ImageView avatar;

    public final TextView title;

    public final LinearLayout footer;

    public final TextView subtitle;

    public AvatarViewHolder(View itemView) {
        super(itemView);
        // The row's root view must itself be a LinearLayout, or this cast throws
        // ClassCastException.
        this.root = (LinearLayout) itemView;
        this.cover = itemView.findViewById(2131296681);
        this.avatar = itemView.findViewById(2131296682);
        this.title = itemView.findViewById(2131296684);
        this.footer = itemView.findViewById(2131296691);
        this.subtitle = itemView.findViewById(2131296694);
        // Radii are given in dp and converted to pixels for each view: 8 dp for the cover, 6 dp
        // for the avatar.
        AvatarUtils.applyCornerStyle(this.cover, ChatMessageAdapter.dpToPx(this.cover, 8.0f));
        AvatarUtils.applyCornerStyle(this.avatar, ChatMessageAdapter.dpToPx(this.avatar, 6.0f));
        this.avatar.setBackgroundResource(DrawableIds.bg_cs_avatar_user);
    }
}
