/*
 * RecyclerView adapter with two row layouts, chosen once by the constructor through mode. The
 * String constructor sets mode 0: rows are FeedbackComment objects inflated from
 * item_feedback_comment, each with an owner badge, an action button, avatar click handling and an
 * avatar load keyed by language. The four-argument constructor sets mode 1: rows are JSONObject
 * entries built entirely in code, showing a localized label, a duration between two step controls
 * and a close icon. In both modes the rows read straight from items, so a change to that list
 * shows up only after the usual RecyclerView notify calls.
 */
package app.mall;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.background.ActionViewHolder;
import app.background.DurationStepClickListener;
import app.background.PlayerHolder;
import app.bridge.ResponseHandler;
import app.device.DrawableIds;
import app.ui.handlers.DispatchClickListener;
import core.HttpClient;
import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import androidx.recyclerview.widget.RecyclerView;

public final class MemberAdapter extends RecyclerView.Adapter {
    /**
     * Mode 1 keeps the caller's list and also hands it to every ActionViewHolder it creates; mode
     * 0 starts with its own empty list.
     */
    public final ArrayList items;
    /**
     * Typed as Object so one field serves both modes. It is cast to CommentDeleteParams at each
     * bind in mode 0 and to PlayerHolder at each view creation in mode 1. The String constructor
     * leaves it null, so a value assigned later applies to rows handled afterwards.
     */
    public Object clickListener;
    /**
     * Cast to ResponseHandler in mode 0 for avatar clicks; when it is null, the avatar views have
     * their click listener cleared.
     */
    public Object actionListener;
    /**
     * Key into each row's names object in mode 1, and passed to AvatarUtils.loadAvatar in mode 0.
     */
    public final String language;
    public final int mode;

    /**
     * Mode 1 constructor: the list is stored, not copied, and the first PlayerHolder is handed to
     * every ActionViewHolder created.
     */
    public MemberAdapter(ArrayList arrayList, String str, PlayerHolder playerHolder, PlayerHolder playerHolder2) {
        super();
        this.mode = 1;
        this.items = arrayList;
        this.language = str;
        this.clickListener = playerHolder;
        this.actionListener = playerHolder2;
    }

    @Override
    public final int getItemCount() {
        switch(this.mode) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(this.mode) {
            case 0: {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                FeedbackComment comment = (FeedbackComment) this.items.get(position);
                CommentDeleteParams commentListener = (CommentDeleteParams) this.clickListener;
                ResponseHandler avatarHandler = (ResponseHandler) this.actionListener;
                String authorName = comment.nickname;
                String openid = comment.openId;
                String avatarUrl = comment.avatarUrl;
                itemHolder.titleView.setText(authorName);
                boolean showActions = comment.isMine;
                // Visibility 0 is VISIBLE and 8 is GONE; the badge shows only when comment.isMine
                // is true.
                itemHolder.badgeView.setVisibility(showActions ? 0 : 8);
                itemHolder.valueView.setText(comment.content);
                TextView subtitleText = itemHolder.subtitleView;
                String subtitle = comment.time;
                subtitleText.setText(subtitle);
                // An empty time collapses the subtitle so that it takes no space in the row.
                subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? 8 : 0);
                // 操作按钮仅在可操作且 id 有效时显示
                boolean actionable = showActions && comment.id > 0L;
                View actionView = itemHolder.detailView;
                actionView.setVisibility(actionable ? 0 : 8);
                // Cleared first because recycled holders keep the listener from their previous
                // comment; without this a reused view could act on the old comment.
                actionView.setOnClickListener(null);
                if(actionable && commentListener != null) {
                    actionView.setOnClickListener(new ActionClickListener2(itemHolder, commentListener, comment, 0));
                }
                // The same listener, or null to clear it, goes on the container, the image and the
                // initial, so every part of the avatar behaves alike. The container may be absent
                // from the layout, hence its null check.
                AvatarClickListener avatarClick;
                if(avatarHandler != null) {
                    avatarClick = new AvatarClickListener(avatarHandler, 0, comment);
                } else {
                    avatarClick = null;
                }
                View avatarContainer = itemHolder.container;
                if(avatarContainer != null) {
                    avatarContainer.setOnClickListener(avatarClick);
                }
                ImageView avatarImage = itemHolder.imageView;
                avatarImage.setOnClickListener(avatarClick);
                TextView avatarText = itemHolder.statusView;
                avatarText.setOnClickListener(avatarClick);
                // The coloured oval with the initial and the image are both made visible. The
                // image is emptied before loading, so a recycled row does not keep the previous
                // author's picture.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(comment.colorIndex);
                avatarText.setBackground(drawable);
                avatarText.setText(comment.avatarInitial);
                avatarText.setVisibility(0);
                avatarImage.setVisibility(0);
                avatarImage.setImageDrawable(null);
                // Descriptor for AvatarUtils.loadAvatar: openid and avatarUrl only when non-empty,
                // hasAvatar true when the comment says so or a URL exists, and avatarVersion only
                // when above 0. A JSONException from put stops the filling early, and the load
                // still runs with the keys added so far.
                JSONObject avatarInfo = new JSONObject();
                try {
                    if(!TextUtils.isEmpty(openid)) {
                        avatarInfo.put("openid", openid);
                    }
                    if(!TextUtils.isEmpty(avatarUrl)) {
                        avatarInfo.put("avatarUrl", avatarUrl);
                    }
                    avatarInfo.put("hasAvatar", comment.hasAvatar || !TextUtils.isEmpty(avatarUrl));
                    long avatarVersion = comment.avatarVersion;
                    if(avatarVersion > 0L) {
                        avatarInfo.put("avatarVersion", avatarVersion);
                    }
                } catch(Exception ignored) {
                }
                AvatarUtils.loadAvatar(avatarImage, avatarInfo, this.language);
                return;
            }
            default: {
                ActionViewHolder actionHolder = (ActionViewHolder) holder;
                TextView durationText = actionHolder.durationText;
                TextView labelText = actionHolder.titleText;
                JSONObject item = (JSONObject) this.items.get(position);
                try {
                    // The label prefers the names entry for language, then "zh", then empty text;
                    // a missing names object gives an empty label.
                    JSONObject names = item.optJSONObject("names");
                    labelText.setText(names != null ? names.optString(this.language, names.optString("zh", "")) : "");
                    // Duration defaults to 2.5 and is stored on the holder as well as shown;
                    // Locale.US keeps a dot as the decimal separator, e.g. 3.0 shows as "3.0s".
                    double duration = actionHolder.duration = item.optDouble("duration", 2.5);
                    durationText.setText(String.format(Locale.US, "%.1fs", duration));
                } catch(Exception e) {
                    labelText.setText("");
                    durationText.setText("2.5s");
                    actionHolder.duration = 2.5;
                }
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch(this.mode) {
            case 0:
                return new ItemViewHolder(HttpClient.inflate(viewGroup, R.layout.item_feedback_comment, viewGroup, false));
            default:
                Context context = viewGroup.getContext();
                // f is the value HttpClient.applyDimension returns for 1 in unit 1. Every size
                // below is a multiple of it, e.g. the row is 36 f tall with a 10 f bottom margin
                // and 12 f right padding.
                float f = HttpClient.applyDimension(context, 1.0f, 1);
                LinearLayout linearLayout = new LinearLayout(context);
                // Orientation 0 is horizontal and gravity 16 centres children vertically. Later,
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, text size unit 2 is sp, gravity 17
                // centres, and colour -1 is white.
                linearLayout.setOrientation(0);
                linearLayout.setGravity(16);
                linearLayout.setBackgroundColor(1306056920);
                linearLayout.setPadding(0, 0, (int) ((f * 12.0f) + 0.0f), 0);
                int i3 = (int) ((36.0f * f) + 0.0f);
                ViewGroup.MarginLayoutParams recyclerLayoutParams = new RecyclerView.LayoutParams(-1, i3);
                recyclerLayoutParams.bottomMargin = (int) (10.0f * f);
                linearLayout.setLayoutParams(recyclerLayoutParams);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(DrawableIds.drag);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((33.0f * f) + 0.0f), i3);
                int i4 = (int) ((10.0f * f) + 0.0f);
                imageView.setPadding(i4, i4, i4, i4);
                linearLayout.addView(imageView, layoutParams);
                TextView textView = new TextView(context);
                textView.setTextSize(2, 12.0f);
                textView.setTextColor(-1);
                // A width of 0 with weight 1 lets the label take whatever width the other children
                // leave.
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams2.leftMargin = (int) ((4.0f * f) + 0.0f);
                linearLayout.addView(textView, layoutParams2);
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-2, -2));
                // Both step frames are 42 f wide and as tall as the row, giving a touch area
                // larger than their content. One holds a 14 f by 2 f white bar, the other a 10 f
                // plus icon.
                int i5 = (int) ((42.0f * f) + 0.0f);
                FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(i5, i3));
                View view = new View(context);
                view.setBackgroundColor(-1);
                frameLayout.addView(view, new FrameLayout.LayoutParams((int) ((14.0f * f) + 0.0f), (int) ((2.0f * f) + 0.0f), 17));
                linearLayout2.addView(frameLayout);
                TextView textView2 = new TextView(context);
                textView2.setTextSize(2, 13.0f);
                textView2.setTextColor(-1);
                // The fixed 48 f width keeps the step controls from shifting as the duration text
                // changes length.
                textView2.setMinWidth((int) ((48.0f * f) + 0.0f));
                textView2.setGravity(17);
                linearLayout2.addView(textView2, new LinearLayout.LayoutParams((int) ((48.0f * f) + 0.0f), -2));
                FrameLayout frameLayout2 = new FrameLayout(context);
                frameLayout2.setLayoutParams(new LinearLayout.LayoutParams(i5, i3));
                ImageView imageView2 = new ImageView(context);
                imageView2.setImageResource(DrawableIds.plus);
                imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                frameLayout2.addView(imageView2, new FrameLayout.LayoutParams(i4, i4, 17));
                linearLayout2.addView(frameLayout2);
                ImageView imageView3 = new ImageView(context);
                imageView3.setImageResource(DrawableIds.circle_close);
                imageView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int i6 = (int) ((16.0f * f) + 0.0f);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(i6, i6);
                layoutParams3.leftMargin = (int) ((f * 60.0f) + 0.0f);
                linearLayout.addView(imageView3, layoutParams3);
                ArrayList arrayList = this.items;
                PlayerHolder playerHolder = (PlayerHolder) this.clickListener;
                ActionViewHolder actionViewHolder = new ActionViewHolder(linearLayout, textView, textView2, frameLayout, frameLayout2, playerHolder, arrayList);
                // Both step listeners get the holder and are told apart by 0 for the bar frame and
                // 1 for the plus frame. The close icon dispatches code 10 with this adapter and
                // the holder.
                frameLayout.setOnClickListener(new DurationStepClickListener(actionViewHolder, 0));
                frameLayout2.setOnClickListener(new DurationStepClickListener(actionViewHolder, 1));
                imageView3.setOnClickListener(new DispatchClickListener(this, 10, actionViewHolder));
                return actionViewHolder;
        }
    }

    /**
     * Mode 0 constructor: starts with its own empty list and null listeners, which callers fill in
     * through the public fields.
     */
    public MemberAdapter(String str) {
        super();
        this.mode = 0;
        this.items = new ArrayList();
        this.language = str;
    }
}
