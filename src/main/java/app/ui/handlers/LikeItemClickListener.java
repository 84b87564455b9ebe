/*
 * Opens a screen for a liked video when a row is tapped: kind 0 starts ProfileLikesLikersActivity
 * with the video id as the "video_id" long extra, and any other kind starts
 * ProfileVideoDetailActivity through its createIntent. The context is the holder's adapter data,
 * cast to ProfileLikesDetailActivity, so the cast fails if that adapter carries anything else.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

public final class LikeItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileLikesViewHolder holder;
    public final LikeGroup item;

    public LikeItemClickListener(ProfileLikesViewHolder profileLikeViewHolder, LikeGroup likeGroup, int i) {
        this.kind = i;
        this.holder = profileLikeViewHolder;
        this.item = likeGroup;
    }

    @Override
    public final void onClick(View view) {
        LikeGroup likeGroup = this.item;
        ProfileLikesViewHolder profileLikeViewHolder = this.holder;
        switch (this.kind) {
            case 0:
                Context context = (ProfileLikesDetailActivity) profileLikeViewHolder.adapter.data;
                int i = ProfileLikesDetailActivity.DEFAULT_FLAG;
                long j = likeGroup.videoId;
                Intent intent = new Intent(context, ProfileLikesLikersActivity.class);
                intent.putExtra("video_id", j);
                context.startActivity(intent);
                return;
            default:
                Context context2 = (ProfileLikesDetailActivity) profileLikeViewHolder.adapter.data;
                int i2 = ProfileLikesDetailActivity.DEFAULT_FLAG;
                // The detail intent gets the video id, true, the "works" tag and the row's cover
                // URL. The remaining optional arguments are null and 0.
                context2.startActivity(ProfileVideoDetailActivity.createIntent(context2, likeGroup.videoId, true, "works", null, likeGroup.coverUrl, null, null, null, 0));
                return;
        }
    }
}
