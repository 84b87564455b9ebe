/*
 * Binds list rows and full-screen video pages for several screens from one RecyclerView adapter,
 * with the layout, holder class and binding chosen by the viewType fixed at construction. The list
 * types (0, 1, 2, 6, 7 and the default branch used by type 8) read their items from the data list,
 * while the video page types (3, 4, 5) read items from lists on the owner and reuse data to point
 * at the holder that is currently playing. A page change reaches onPageSelected, which tears down
 * the previous holder, starts the new one through playFeedAt or playProfileAt, and warms nearby
 * pages through preloadFeed/preloadProfile and the prepare*Cover methods. Those helpers look up
 * holders in the pager's inner RecyclerView and post delayed retries on the owner's main handler
 * when a holder is not laid out yet. onViewRecycled drops the active-holder reference when that
 * holder is recycled, so later page changes never act on a holder that was rebound elsewhere.
 */
package app.ui.handlers;

import com.bumptech.glide.Glide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.mall.ActionClickListener2;
import app.mall.ActionClickListener3;
import app.mall.MallApi;
import app.mall.AvatarUtils;
import app.mall.VideoActionUiHelper;
import app.device.DrawableIds;

import com.raldevan.app.ui.AddressManagementActivity;
import com.raldevan.app.ui.CoverVideoView;
import com.raldevan.app.ui.NativeVideoFeedActivity;
import com.raldevan.app.ui.ProfileVideoDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Raw RecyclerView.Adapter, so every method casts the holder, data and owner by hand. viewType,
 * owner and data must match one another: a mismatch fails with a ClassCastException at the first
 * count, bind or page change.
 */
public final class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Fixed at construction and checked by every switch below; it decides layout, holder class,
     * item source and binding, and the framework's own view type argument is never consulted.
     */
    public final int viewType;
    // The item list for list pages; for the video pages (3, 4, 5) the currently active holder
    public Object data;
    /**
     * Cast to a different class per viewType (AddressManagementActivity for 0,
     * NativeVideoFeedActivity for 3, VideoFeedFragment for 4, ProfileVideoDetailActivity for 5);
     * it stays null with the no-argument constructor, whose type 6 binding never reads it.
     */
    public Object owner;

    /**
     * Leaves data null, which is the starting state the video page types expect: for them data
     * only ever holds the active holder, never a list.
     */
    public FeedAdapter(AppCompatActivity activity, int viewType) {
        this.viewType = viewType;
        this.owner = activity;
    }

    /**
     * The list is stored by the assignment itself, so later changes the caller makes to it are
     * seen by the adapter; the caller must still send the change notifications.
     */
    public FeedAdapter(ArrayList data, Object owner, int viewType) {
        this.viewType = viewType;
        this.data = data;
        this.owner = owner;
    }

    /**
     * Type 0 rows; they start empty and each bind casts owner to AddressManagementActivity to
     * attach the edit, delete and copy listeners.
     */
    public FeedAdapter(AddressManagementActivity owner) {
        viewType = 0;
        data = new ArrayList<>();
        this.owner = owner;
    }

    /**
     * Type 8 is handled by the default branches of onCreateViewHolder and onBindViewHolder, which
     * build the audio rows.
     */
    public FeedAdapter(WebViewAudioPickInsetsListener owner) {
        viewType = 8;
        data = new ArrayList<>();
        this.owner = owner;
    }

    /**
     * Type 6 choice rows; owner stays null because their click listener is given this adapter, not
     * an owner.
     */
    public FeedAdapter() {
        viewType = 6;
        data = new ArrayList<>();
    }

    /**
     * Type 4 reads its items from the fragment's works list, so no data list is created here.
     */
    public FeedAdapter(VideoFeedFragment owner) {
        viewType = 4;
        this.owner = owner;
        // Enables stable ids; only allowed before observers are registered
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Every list type counts its data list; the video types count the owner's list, so a
        // change to that list must be signalled before the next layout.
        switch (viewType) {
            case 0:
                return ((ArrayList) data).size();
            case 1:
                return ((ArrayList) data).size();
            case 2:
                return ((ArrayList) data).size();
            case 3:
                return ((NativeVideoFeedActivity) owner).videos.size();
            case 4:
                return ((VideoFeedFragment) owner).works.size();
            case 5: {
                // Example: three videos give 1200 positions, one video gives 1 and an empty list
                // gives 0; positions are not reduced here, so the bind step passes the raw
                // position to getVideoAt.
                int size = ((ProfileVideoDetailActivity) owner).videoList.size();
                // More than one video: the list is repeated so the pager can loop
                return size > 1 ? size * 400 : size;
            }
            case 6:
                return ((ArrayList) data).size();
            case 7:
                return ((ArrayList) data).size();
            default:
                return ((ArrayList) data).size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Only type 4 gives stable ids, which matches the setHasStableIds call in its constructor;
        // every other type uses the framework's default.
        switch (viewType) {
            case 4: {
                if (position >= 0) {
                    VideoFeedFragment fragment = (VideoFeedFragment) owner;
                    if (position < fragment.works.size()) {
                        long id = ((JSONObject) fragment.works.get(position)).optLong("id", 0L);
                        // A missing, zero or negative "id" falls through to -1, RecyclerView's
                        // value for "no id", and so does a position outside the works list.
                        if (id > 0L) {
                            return id;
                        }
                    }
                }
                return -1L;
            }
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class made for the same viewType in
        // onCreateViewHolder, fills every view from the item, and attaches fresh listeners,
        // because a recycled holder still carries the values and listeners of its previous row.
        switch (viewType) {
            case 0: {
                AddressItemHolder finalHolder = (AddressItemHolder) holder;
                AddressItem addressItem = (AddressItem) ((ArrayList) data).get(position);
                finalHolder.nameText.setText(addressItem.name);
                finalHolder.phoneText.setText(addressItem.phone);
                finalHolder.addressText.setText(addressItem.fullAddress());
                finalHolder.tagView.setVisibility(addressItem.hasTag ? View.VISIBLE : View.GONE);
                finalHolder.badgeView.setVisibility(View.GONE);
                finalHolder.markerView.setVisibility(View.GONE);
                CheckBox defaultBox = finalHolder.defaultCheckBox;
                // The old listener has to go before setChecked, or setting the bound value would
                // fire the listener of the row this holder showed before.
                defaultBox.setOnCheckedChangeListener(null);
                boolean isDefault = addressItem.isDefault;
                defaultBox.setChecked(isDefault);
                View itemView = finalHolder.itemView;
                // The label follows the same isDefault flag as the check state, so the two always
                // agree after a bind.
                defaultBox.setText(isDefault ? itemView.getContext().getString(2131886140)
                        : itemView.getContext().getString(2131886139));
                AddressManagementActivity activity = (AddressManagementActivity) owner;
                // With no activity the row shows its data but gets no listeners; the checked
                // listener stays cleared from the step above.
                if (activity != null) {
                    defaultBox.setOnCheckedChangeListener(new AddressCheckedListener(finalHolder, activity, this));
                    // The three buttons share one listener class and are told apart by the int
                    // code: 0 for editButton, 1 for deleteButton, 2 for copyButton.
                    finalHolder.editButton.setOnClickListener(new AddressItemClickListener(finalHolder, activity, this, 0));
                    finalHolder.deleteButton.setOnClickListener(new AddressItemClickListener(finalHolder, activity, this, 1));
                    finalHolder.copyButton.setOnClickListener(new AddressItemClickListener(finalHolder, activity, this, 2));
                }
                return;
            }
            case 1: {
                VideoItemViewHolder finalHolder = (VideoItemViewHolder) holder;
                MessageCategory messageCategory = (MessageCategory) ((ArrayList) data).get(position);
                finalHolder.iconView.setImageResource(messageCategory.iconRes);
                finalHolder.titleView.setText(messageCategory.title);
                finalHolder.subtitleView.setText(messageCategory.description);
                String time = messageCategory.time;
                // A null time shows as an empty string, so a recycled row never keeps the previous
                // row's time.
                finalHolder.timeView.setText(time != null ? time : "");
                TextView countView = finalHolder.countView;
                if (countView != null) {
                    int messageCount = messageCategory.unreadCount;
                    // Counts above 99 show "99+", so 150 becomes "99+" and 5 stays "5"; zero or
                    // negative counts hide the badge. countView may be null, in which case the
                    // count is skipped.
                    if (messageCount > 0) {
                        countView.setText(messageCount > 99 ? "99+" : String.valueOf(Math.max(0, messageCount)));
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                }
                // The int code 16 passed with the category tells the shared listener class which
                // action to run.
                finalHolder.itemView.setOnClickListener(new ActionClickListener3(this, 16, messageCategory));
                return;
            }
            case 2: {
                RecordViewHolder finalHolder = (RecordViewHolder) holder;
                ArrayList rowList = (ArrayList) data;
                JSONObject item = (JSONObject) rowList.get(position);
                View itemView = finalHolder.itemView;
                Context context = itemView.getContext();
                // A missing msgType becomes "", which matches none of the known types and so takes
                // the final fallback branch of both the label and the color chains.
                String type = item.optString("msgType", "");
                TextView titleView = finalHolder.firstText;
                // Title and body both come from MallApi helpers fed the whole JSON item, not from
                // fixed fields.
                titleView.setText(MallApi.getNotificationText(context, item));
                finalHolder.secondText.setText(MallApi.buildNotificationText(context, item));
                String createTime = item.optString("createTime", "");
                // Drop the leading "20xx-" year part
                String timeText = createTime.length() > 5 && createTime.startsWith("20") ? createTime.substring(5) : createTime;
                finalHolder.thirdText.setText(timeText);
                // An explicit "read" boolean wins; without it the item counts as read only when
                // "readFlag" equals 1, so a missing flag means unread.
                boolean read = item.optBoolean("read", item.optInt("readFlag", 0) == 1);
                finalHolder.firstView.setVisibility(read ? View.GONE : View.VISIBLE);
                // Style 0 is Typeface.NORMAL and 1 is Typeface.BOLD, so unread titles are bold and
                // read ones plain, matching firstView being shown only for unread rows.
                titleView.setTypeface(null, read ? 0 : 1);
                Context ctx = itemView.getContext();
                String tagText;
                // The label chain and the color chain below test the same type strings in the same
                // order, so a type always gets a matching label and color pair.
                if ("recharge".equals(type)) {
                    tagText = ctx.getString(2131887328);
                } else if ("grain_low".equals(type) || "grain_change".equals(type)) {
                    tagText = ctx.getString(2131887326);
                } else if ("video_audit_pass".equals(type) || "video_audit_reject".equals(type)
                        || "video_offline".equals(type)) {
                    tagText = ctx.getString(2131887330);
                } else if ("like".equals(type)) {
                    tagText = ctx.getString(2131887327);
                } else if ("follow".equals(type)) {
                    tagText = ctx.getString(2131887325);
                } else if ("comment".equals(type)) {
                    tagText = ctx.getString(2131887323);
                } else if ("favorite".equals(type)) {
                    tagText = ctx.getString(2131887324);
                } else {
                    tagText = ctx.getString(2131887329);
                }
                TextView typeView = finalHolder.fourthText;
                typeView.setText(tagText);
                // [background, text] colors of the type tag
                int[] tagColors;
                // Each pair is parsed from hex strings on every bind; "recharge" and "follow"
                // share the same pair.
                if ("recharge".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#EFF6FF"), Color.parseColor("#2563EB")};
                } else if ("grain_low".equals(type) || "grain_change".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#FFF7ED"), Color.parseColor("#EA580C")};
                } else if ("video_audit_pass".equals(type) || "video_audit_reject".equals(type)
                        || "video_offline".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#ECFDF5"), Color.parseColor("#059669")};
                } else if ("like".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#FFF1F2"), Color.parseColor("#E11D48")};
                } else if ("follow".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#EFF6FF"), Color.parseColor("#2563EB")};
                } else if ("comment".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#F0F9FF"), Color.parseColor("#0284C7")};
                } else if ("favorite".equals(type)) {
                    tagColors = new int[]{Color.parseColor("#FFFBEB"), Color.parseColor("#D97706")};
                } else {
                    tagColors = new int[]{Color.parseColor("#FEF3E8"), Color.parseColor("#FE7105")};
                }
                GradientDrawable backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setColor(tagColors[0]);
                // The radius is 10 dp converted to pixels; at a density of 3.0 that is 30 px.
                backgroundDrawable.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 10.0F);
                typeView.setBackground(backgroundDrawable);
                typeView.setTextColor(tagColors[1]);
                // secondView is hidden on the last row only; for a list of 4 rows, position 3
                // hides it and positions 0 to 2 show it.
                finalHolder.secondView.setVisibility(position == rowList.size() - 1 ? View.GONE : View.VISIBLE);
                // The listener gets the item and the holder together with the code 5, so the click
                // can act on this exact row.
                itemView.setOnClickListener(new ActionClickListener2(this, item, finalHolder, 5));
                return;
            }
            case 3: {
                VideoItemViewHolder2 finalHolder = (VideoItemViewHolder2) holder;
                VideoView videoView = finalHolder.videoView;
                JSONObject videoData = (JSONObject) ((NativeVideoFeedActivity) owner).videos.get(position);
                // The holder may still be playing the video of its previous page; any failure from
                // stopping is ignored so the bind always goes on.
                try {
                    videoView.stopPlayback();
                } catch (Exception ignored) {
                }
                // All per-video action state is reset here so that like or favorite requests and
                // pending states from the previous video cannot leak into this one.
                finalHolder.playing = false;
                finalHolder.videoInfo = videoData;
                finalHolder.itemId = videoData.optLong("id", 0L);
                Boolean liked = VideoActionUiHelper.parseBooleanField("liked", videoData);
                // parseBooleanField may return null; a missing or unparsable value counts as
                // false.
                finalHolder.liked = liked != null && liked;
                Boolean favorited = VideoActionUiHelper.parseBooleanField("favorited", videoData);
                finalHolder.favorited = favorited != null && favorited;
                finalHolder.likeRequested = false;
                finalHolder.favoriteRequested = false;
                finalHolder.likedState = null;
                finalHolder.favoritedState = null;
                finalHolder.likeTargetId = 0L;
                finalHolder.favoriteTargetId = 0L;
                finalHolder.playUrl = MallApi.getVideoUrl(videoData);
                String cover = MallApi.getCoverUrl(videoData);
                String author = videoData.optString("author", "");
                // The "author" field wins; when it is empty the "nickname" field is used, with a
                // fixed default text when that is missing too.
                finalHolder.nameView.setText(AppUtils.addPrefix("@",
                        TextUtils.isEmpty(author) ? videoData.optString("nickname", "\u7528\u6237") : author));
                String caption = videoData.optString("caption", "");
                // "caption" wins over "title"; when both are empty the caption view is hidden
                // instead of showing a blank line.
                if (TextUtils.isEmpty(caption)) {
                    caption = videoData.optString("title", "");
                }
                TextView captionView = finalHolder.titleView;
                captionView.setText(caption);
                captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
                finalHolder.likeCount.setText(MallApi.formatCount(videoData.optLong("likeCount", 0L)));
                finalHolder.favoriteCount.setText(MallApi.formatCount(videoData.optLong("favoriteCount", 0L)));
                // timeView shows the formatted comment count for this page type.
                finalHolder.timeView.setText(MallApi.formatCount(videoData.optLong("commentCount", 0L)));
                // Runs after liked and favorited are set so the action icons reflect the new
                // video.
                finalHolder.refreshActionState();
                String avatarUrl = videoData.optString("avatarUrl", "");
                ImageView avatarView = finalHolder.thumbnailIcon;
                // With no avatar URL a fixed circular drawable is shown, which also replaces any
                // image left by the previous video.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    BaseRequestOptions request = Glide.with(avatarView).load(avatarUrl);
                    ((RequestBuilder) request.circleCrop()).into(avatarView);
                } else {
                    avatarView.setImageResource(DrawableIds.bg_circle_white_20);
                }
                ImageView coverView = finalHolder.coverImage;
                // The cover and the loading view are shown and the play icon hidden on every bind,
                // whatever the previous page showed.
                coverView.setVisibility(View.VISIBLE);
                View loadingView = finalHolder.progressBar;
                loadingView.setVisibility(View.VISIBLE);
                finalHolder.playIcon.setVisibility(View.GONE);
                // An empty cover URL leaves the cover view as it was; no clearing is done here.
                if (!TextUtils.isEmpty(cover)) {
                    ((RequestBuilder) Glide.with(coverView).load(cover).centerCrop()).into(coverView);
                }
                if (!TextUtils.isEmpty(finalHolder.playUrl)) {
                    // setVideoURI only sets the source; playback starts later when the page
                    // becomes active through startPlayback.
                    videoView.setVideoURI(Uri.parse(finalHolder.playUrl));
                } else {
                    // Without a play URL nothing will load, so the loading view is hidden at once.
                    loadingView.setVisibility(View.GONE);
                }
                return;
            }
            case 4: {
                FavoritesController finalHolder = (FavoritesController) holder;
                JSONObject videoObject = (JSONObject) ((VideoFeedFragment) owner).works.get(position);
                // The player is reset before any field changes so nothing from the previous video
                // plays on behind the new data.
                finalHolder.resetPlayer();
                finalHolder.itemData = videoObject;
                finalHolder.itemId = videoObject.optLong("id", 0L);
                Boolean likeValue = VideoActionUiHelper.parseBooleanField("liked", videoObject);
                finalHolder.liked = likeValue != null && likeValue;
                Boolean favoriteValue = VideoActionUiHelper.parseBooleanField("favorited", videoObject);
                finalHolder.favorited = favoriteValue != null && favoriteValue;
                // Request tracking, playback flags and the measured video size all start from zero
                // for the new video; the cached size check further down may fill the size again.
                finalHolder.likeInFlight = false;
                finalHolder.favoriteInFlight = false;
                finalHolder.pendingLike = null;
                finalHolder.pendingFavorite = null;
                finalHolder.likeRequestId = 0L;
                finalHolder.favoriteRequestId = 0L;
                finalHolder.pausedByUser = false;
                finalHolder.stopped = false;
                finalHolder.prepared = false;
                finalHolder.coverVisible = false;
                finalHolder.portrait = false;
                finalHolder.videoWidth = 0;
                finalHolder.videoHeight = 0;
                JSONArray products = videoObject.optJSONArray("products");
                FeedAdapter host = finalHolder.adapter;
                // Show one randomly picked product of the video
                finalHolder.pendingData = products != null && products.length() != 0
                        ? products.optJSONObject(((VideoFeedFragment) host.owner).random.nextInt(products.length()))
                        : null;
                finalHolder.videoUrl = MallApi.getVideoUrl(videoObject);
                String cover = MallApi.getCoverUrl(videoObject);
                // Runs before "author" and "nickname" are read from the same object below.
                MallApi.fillAuthorInfo(finalHolder.itemView.getContext(), videoObject);
                String author = videoObject.optString("author", "");
                finalHolder.playCountView.setText(AppUtils.addPrefix("@",
                        TextUtils.isEmpty(author) ? videoObject.optString("nickname", "\u7528\u6237") : author));
                String title = videoObject.optString("caption", "");
                if (TextUtils.isEmpty(title)) {
                    title = videoObject.optString("title", "");
                }
                TextView captionView = finalHolder.bottomBarLabel;
                captionView.setText(title);
                captionView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                // Each count is formatted with a string resource through the holder's formatCount,
                // unlike type 3, which uses MallApi.formatCount.
                finalHolder.likeCountView.setText(finalHolder.formatCount(2131887309,
                        videoObject.optLong("likeCount", 0L)));
                finalHolder.favoriteCountView.setText(finalHolder.formatCount(2131887308,
                        videoObject.optLong("favoriteCount", 0L)));
                finalHolder.shareCountView.setText(finalHolder.formatCount(2131887307,
                        videoObject.optLong("commentCount", 0L)));
                finalHolder.commentCountView.setText(finalHolder.formatCount(2131887318,
                        videoObject.optLong("shareCount", 0L)));
                finalHolder.refreshActionIcons();
                String currentOpenid = ((VideoFeedFragment) host.owner).getCurrentOpenid();
                // The avatar loader is given the current user id from the fragment along with the
                // video object.
                AvatarUtils.loadAvatar(finalHolder.haloView, videoObject, ((VideoFeedFragment) host.owner).currentUserId());
                finalHolder.updateDetailButton();
                finalHolder.bindProduct(finalHolder.pendingData);
                finalHolder.pauseButton.setVisibility(View.GONE);
                finalHolder.productPanel.setVisibility(View.GONE);
                finalHolder.loadingView.setVisibility(View.GONE);
                finalHolder.playButton.setVisibility(View.GONE);
                finalHolder.loadingView.setVisibility(View.GONE);
                // Both the seek bar and the holder's own progress are set to zero so the new page
                // never shows the old video's position.
                finalHolder.seekBar.setProgress(0);
                finalHolder.setProgress(0);
                finalHolder.setExpanded(false, false);
                long itemId = finalHolder.itemId;
                VideoFeedFragment fragment = (VideoFeedFragment) host.owner;
                Point cachedVideoSize;
                // The size cache is keyed by video id; ids of zero or below never look it up.
                if (itemId > 0L) {
                    cachedVideoSize = (Point) fragment.sizeCache.get(itemId);
                } else {
                    cachedVideoSize = null;
                }
                int width;
                int height;
                // A cached size is used only when both sides are positive; it is applied before
                // playback so the page gets its final shape without waiting for the video to load.
                if (cachedVideoSize != null && (width = cachedVideoSize.x) > 0 && (height = cachedVideoSize.y) > 0) {
                    finalHolder.applyVideoSize(width, height);
                } else {
                    finalHolder.portrait = false;
                    finalHolder.videoWidth = 0;
                    finalHolder.videoHeight = 0;
                    View container = finalHolder.containerLayout;
                    FrameLayout.LayoutParams aspectReset = (FrameLayout.LayoutParams) container.getLayoutParams();
                    // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so without a known size the
                    // container fills the page, centered, and the bottom bar is hidden.
                    aspectReset.width = -1;
                    aspectReset.height = -1;
                    aspectReset.gravity = 17;
                    container.setLayoutParams(aspectReset);
                    finalHolder.bottomBar.setVisibility(View.GONE);
                }
                long probeId = finalHolder.itemId;
                String probeUrl = finalHolder.videoUrl;
                String probeCover = cover != null ? cover : "";
                // A background task on the fragment's worker receives the URL, id and cover of
                // this video; the cover is passed as "" rather than null.
                fragment.worker.execute(new CaptureRunnable(fragment, finalHolder.itemView.getContext(), probeUrl, probeId, probeCover, 0));
                ImageView coverView = finalHolder.coverImage;
                // CENTER_CROP is set on every bind because the holder may have changed the scale
                // type for the previous video.
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!TextUtils.isEmpty(cover)) {
                    Glide.with(coverView).load(cover).into(coverView);
                } else {
                    // Clearing the drawable keeps the previous video's cover from showing when
                    // this one has none.
                    coverView.setImageDrawable(null);
                }
                return;
            }
            case 5: {
                VideoDetailPresenter finalHolder = (VideoDetailPresenter) holder;
                // The raw position, which may reach 400 times the list size, goes to getVideoAt; a
                // null result leaves the holder as it was bound before.
                JSONObject videoObject = ((ProfileVideoDetailActivity) owner).getVideoAt(position);
                if (videoObject != null) {
                    finalHolder.bindData(videoObject);
                }
                return;
            }
            case 6: {
                TwoTextViewHolder finalHolder = (TwoTextViewHolder) holder;
                ArrayList choices = (ArrayList) data;
                ChoiceItem choice = (ChoiceItem) choices.get(position);
                TextView labelView = finalHolder.textView;
                labelView.setText(choice.label);
                View itemView = finalHolder.itemView;
                // Both colors are read from resources on every bind, and the bold style follows
                // the same selected flag as the color.
                int selectedColor = ContextCompat.getColor(itemView.getContext(), 2131100648);
                int normalColor = ContextCompat.getColor(itemView.getContext(), 2131099727);
                labelView.setTextColor(!choice.selected ? normalColor : selectedColor);
                labelView.setTypeface(null, choice.selected ? 1 : 0);
                // INVISIBLE rather than GONE on the last row keeps its height the same as the
                // other rows.
                finalHolder.secondView.setVisibility(position < choices.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                // Code 29 with the choice tells the shared listener class which action to run.
                itemView.setOnClickListener(new ActionClickListener3(this, 29, choice));
                return;
            }
            case 7: {
                ImageTextViewHolder finalHolder = (ImageTextViewHolder) holder;
                JSONObject item = (JSONObject) ((ArrayList) data).get(position);
                // "name" is tried first, then "linkUrl", both trimmed, so a blank name falls back
                // to the link text.
                String titleText = item.optString("name", "").trim();
                if (TextUtils.isEmpty(titleText)) {
                    titleText = item.optString("linkUrl", "").trim();
                }
                finalHolder.primaryText.setText(titleText);

                String detailText = item.optString("description", "").trim();
                if (TextUtils.isEmpty(detailText)) {
                    detailText = item.optString("desc", "").trim();
                }
                TextView detailView = finalHolder.secondaryText;
                // The text is cleared as well as hidden so a recycled row keeps no stale
                // description.
                if (TextUtils.isEmpty(detailText)) {
                    detailView.setVisibility(View.GONE);
                    detailView.setText("");
                } else {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(detailText);
                }

                String imageUrl = "";
                // The first non-blank value in this order wins, trimmed; when all five are blank
                // imageUrl stays "".
                String[] candidateUrls = {
                        item.optString("image", ""),
                        item.optString("coverUrl", ""),
                        item.optString("coverImage", ""),
                        item.optString("cover", ""),
                        item.optString("imageUrl", "")
                };
                for (String candidate : candidateUrls) {
                    if (candidate != null && !candidate.trim().isEmpty()) {
                        imageUrl = candidate.trim();
                        break;
                    }
                }

                // A null result from resolveMediaSource clears the image so the previous row's
                // picture does not stay.
                Comparable imageModel = MallApi.resolveMediaSource(imageUrl);
                ImageView imageView = finalHolder.imageView;
                if (imageModel != null) {
                    // 6 dp in pixels, rounded; at a density of 2.75 that is 16.5, rounded to 17.
                    int dp6 = Math.round(imageView.getResources().getDisplayMetrics().density * 6.0F);
                    ((RequestBuilder) Glide.with(imageView).load(imageModel)
                            .transform(new CenterCrop(), new RoundedCorners(dp6))).into(imageView);
                } else {
                    imageView.setImageDrawable(null);
                }

                // Code 2 with the JSON item tells the dispatching listener what was clicked.
                finalHolder.itemView.setOnClickListener(new DispatchClickListener(this, 2, item));
                return;
            }
            default: {
                DetailViewHolder finalHolder = (DetailViewHolder) holder;
                ArrayList audioItems = (ArrayList) data;
                AudioItem audioItem = (AudioItem) audioItems.get(position);
                finalHolder.titleView.setText(audioItem.title);
                long durationMs = audioItem.durationMs;
                String durationText;
                // Example: 125000 ms is 125 s and shows as "2:05"; a duration of 0 or below gives
                // no text.
                if (durationMs > 0L) {
                    long seconds = Math.max(0L, durationMs / 1000L);
                    durationText = String.format(Locale.getDefault(), "%d:%02d", seconds / 60L, seconds % 60L);
                } else {
                    durationText = "";
                }
                String sizeText = "";
                long sizeBytes = audioItem.sizeBytes;
                // Example: 512 gives "512 B", 1536 gives "1.5 KB" and 2097152 gives "2.0 MB"; the
                // decimal mark follows the default locale.
                if (sizeBytes > 0L) {
                    if (sizeBytes < 1024L) {
                        sizeText = sizeBytes + " B";
                    } else if (sizeBytes < 1048576L) {
                        sizeText = String.format(Locale.getDefault(), "%.1f KB", Double.valueOf(sizeBytes / 1024.0));
                    } else {
                        sizeText = String.format(Locale.getDefault(), "%.1f MB", Double.valueOf(sizeBytes / 1.048576E06));
                    }
                }
                // Both parts are joined with a middle dot; when only the size exists it is shown
                // alone, when only the duration exists it stays as is, and with neither the
                // subtitle is empty.
                if (!durationText.isEmpty() && !sizeText.isEmpty()) {
                    durationText = durationText + "  \u00b7  " + sizeText;
                } else if (durationText.isEmpty()) {
                    durationText = sizeText;
                }
                finalHolder.subtitleView.setText(durationText);
                // The icon is made INVISIBLE on the last row only, keeping its space.
                finalHolder.iconView.setVisibility(position == audioItems.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                finalHolder.itemView.setOnClickListener(new DispatchClickListener(this, 6, audioItem));
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        switch (viewType) {
            case 4: {
                FavoritesController finalHolder = (FavoritesController) holder;
                if (!payloads.isEmpty() && "mute".equals(payloads.get(0))) {
                    finalHolder.updateVolume();
                } else {
                    onBindViewHolder(finalHolder, position);
                }
                return;
            }
            case 5: {
                VideoDetailPresenter finalHolder = (VideoDetailPresenter) holder;
                if (!payloads.isEmpty() && "mute".equals(payloads.get(0))) {
                    finalHolder.applyVolume();
                } else {
                    onBindViewHolder(finalHolder, position);
                }
                return;
            }
            default:
                // The default behaviour of the superclass forwards to the full two-argument bind.
                super.onBindViewHolder(holder, position, payloads);
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The type argument is ignored; the adapter's fixed viewType alone picks the layout, so
        // every holder of one adapter has the same class.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493025, parent, false);
                return new AddressItemHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493031, parent, false);
                return new VideoItemViewHolder(view);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493032, parent, false);
                return new RecordViewHolder(view);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(com.raldevan.app.R.layout.videos_item_native_video_page, parent, false);
                // The page view is forced to fill the pager in both directions, for each of the
                // three full-screen page types.
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new VideoItemViewHolder2(this, view);
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493033, parent, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                FavoritesController holder = new FavoritesController(this, view);
                // The fragment's savedPosition value is applied as the bottom inset when the
                // holder is created, not on each bind.
                holder.applyBottomInset(((VideoFeedFragment) owner).savedPosition);
                return holder;
            }
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493039, parent, false);
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                return new VideoDetailPresenter(this, view);
            }
            case 6: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493047, parent, false);
                return new TwoTextViewHolder(view);
            }
            case 7: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493051, parent, false);
                return new ImageTextViewHolder(view);
            }
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131493056, parent, false);
                return new DetailViewHolder(view);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (viewType) {
            case 3: {
                VideoItemViewHolder2 vh = (VideoItemViewHolder2) holder;
                try {
                    vh.videoView.stopPlayback();
                } catch (Exception ignored) {
                }
                vh.playing = false;
                // Clearing data here makes sure onPageSelected and resumeFeedPlayback never act on
                // a holder that has been handed to another position.
                if ((VideoItemViewHolder2) data == vh) {
                    data = null;
                }
                return;
            }
            case 4: {
                FavoritesController vh = (FavoritesController) holder;
                vh.resetPlayer();
                if ((FavoritesController) data == vh) {
                    data = null;
                }
                return;
            }
            case 5: {
                VideoDetailPresenter vh = (VideoDetailPresenter) holder;
                vh.resetState();
                if ((VideoDetailPresenter) data == vh) {
                    data = null;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Positions outside the current item count are ignored, so callers may pass neighbours like -1
     * without checking.
     */
    public void prepareFeedCover(int position) {
        if (position >= 0 && position < getItemCount()) {
            VideoFeedFragment fragment = (VideoFeedFragment) owner;
            RecyclerView recyclerView;
            // The pager's first child is taken as the RecyclerView that holds its pages; with no
            // child nothing is done.
            if (fragment.verticalPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) fragment.verticalPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            if (recyclerView != null) {
                // The lookup returns null for positions that are not laid out, and only a feed
                // holder gets its cached size applied.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof FavoritesController) {
                    ((FavoritesController) holder).applyCachedSize();
                }
            }
        }
    }

    /**
     * Same flow as prepareFeedCover for the profile detail pages, using the activity's viewPager.
     */
    public void prepareProfileCover(int position) {
        if (position >= 0 && position < getItemCount()) {
            ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) owner;
            RecyclerView recyclerView;
            if (activity.viewPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) activity.viewPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            if (recyclerView != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof VideoDetailPresenter) {
                    ((VideoDetailPresenter) holder).applyCachedSize();
                }
            }
        }
    }

    // Starts playback at the position, retrying while the pager has not laid out its holder yet
    public void playFeedAt(int position, int attempt) {
        VideoFeedFragment fragment = (VideoFeedFragment) owner;
        if (fragment.isPlaybackAllowed()) {
            RecyclerView recyclerView;
            if (fragment.verticalPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) fragment.verticalPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            Handler handler = fragment.mainHandler;
            // While the pager has no child yet the method posts a retry after 32 ms, only while
            // attempt is below 8; past that it gives up quietly.
            if (recyclerView == null) {
                if (attempt < 8) {
                    handler.postDelayed(new DelayedStepRunnable(this, position, attempt, 0), 32L);
                    return;
                }
            } else {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (!(holder instanceof FavoritesController)) {
                    // When the pager exists but the holder at this position is not laid out,
                    // retries are posted after 40 ms while attempt is below 12.
                    if (attempt < 12) {
                        handler.postDelayed(new DelayedStepRunnable(this, position, attempt, 1), 40L);
                        return;
                    }
                } else if (fragment.isPlaybackAllowed()) {
                    FavoritesController feedHolder = (FavoritesController) holder;
                    // The holder is recorded as active before playback starts, so onPageSelected,
                    // resumeFeedPlayback and onViewRecycled can find it.
                    data = feedHolder;
                    feedHolder.startPlayback();
                    return;
                }
            }
        }
    }

    // Starts playback at the position, retrying while the pager has not laid out its holder yet
    public void playProfileAt(int position, int attempt) {
        ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) owner;
        // Nothing happens unless the activity's resumed flag is set, so no playback starts while
        // it is paused.
        if (activity.resumed) {
            RecyclerView recyclerView;
            if (activity.viewPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) activity.viewPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            Handler handler = activity.mainHandler;
            if (recyclerView == null) {
                // The same retry limits as the feed: 8 tries at 32 ms without a pager child, then
                // 12 tries at 40 ms while the holder is missing.
                if (attempt < 8) {
                    handler.postDelayed(new DelayedCallRunnable(this, position, attempt, 0), 32L);
                    return;
                }
            } else {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                if (!(holder instanceof VideoDetailPresenter)) {
                    if (attempt < 12) {
                        handler.postDelayed(new DelayedCallRunnable(this, position, attempt, 1), 40L);
                        return;
                    }
                } else if (activity.resumed) {
                    VideoDetailPresenter profileHolder = (VideoDetailPresenter) holder;
                    // Recorded as active before playVideo, for the same reason as in playFeedAt.
                    data = profileHolder;
                    profileHolder.playVideo();
                    return;
                }
            }
        }
    }

    /**
     * Called with the newly selected page; it pauses or tears down the old active holder, then
     * starts or prepares the new one.
     */
    public void onPageSelected(int position) {
        switch (viewType) {
            case 3: {
                // The previous holder is paused only when it is bound to a different position, so
                // selecting the current page again does not interrupt it.
                RecyclerView.ViewHolder active = (VideoItemViewHolder2) data;
                if (active != null && active.getBindingAdapterPosition() != position) {
                    ((VideoItemViewHolder2) data).pausePlayback();
                }
                // getChildAt(0) may return null before layout, in which case no new holder starts
                // and data stays pointing at the old one.
                RecyclerView recyclerView = (RecyclerView) ((NativeVideoFeedActivity) owner).pager.getChildAt(0);
                if (recyclerView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof VideoItemViewHolder2) {
                        VideoItemViewHolder2 videoHolder = (VideoItemViewHolder2) holder;
                        data = videoHolder;
                        videoHolder.startPlayback();
                    }
                }
                return;
            }
            case 4: {
                // For the feed, the previous holder is torn down fully, not just paused, when its
                // position differs.
                RecyclerView.ViewHolder active = (FavoritesController) data;
                if (active != null && active.getBindingAdapterPosition() != position) {
                    // Stop the previously playing page
                    FavoritesController previous = (FavoritesController) data;
                    CoverVideoView videoView = previous.videoView;
                    // Flags are cleared so that the holder starts from a clean state when it
                    // becomes active again.
                    previous.stopped = false;
                    previous.playing = false;
                    previous.pausedByUser = false;
                    // A running like animation is cancelled and dropped so it cannot keep updating
                    // a page that is off screen.
                    ValueAnimator animator = previous.likeAnimator;
                    if (animator != null) {
                        animator.cancel();
                        previous.likeAnimator = null;
                    }
                    FeedAdapter host = previous.adapter;
                    ((VideoFeedFragment) host.owner).mainHandler.removeCallbacks(previous.hideControlsTask);
                    VideoFeedFragment fragment = (VideoFeedFragment) host.owner;
                    fragment.mainHandler.removeCallbacks(previous.hideCoverTask);
                    Handler handler = fragment.mainHandler;
                    handler.removeCallbacks(previous.hideLoadingTask);
                    handler.removeCallbacks(previous.showControlsTask);
                    handler.removeCallbacks(previous.updateProgressTask);
                    previous.controlsHidden = false;
                    previous.pauseButton.setVisibility(View.GONE);
                    previous.playButton.setVisibility(View.GONE);
                    previous.loadingView.setVisibility(View.GONE);
                    // Pause, clear and release run in this order; any failure is ignored so the
                    // page change always finishes.
                    try {
                        videoView.pausePlayback();
                        videoView.clearVideo();
                        videoView.releasePlayer();
                    } catch (Exception ignored) {
                    }
                    // The holder is collapsed without animation.
                    previous.setExpanded(false, false);
                }
                // data is cleared in every case; playFeedAt sets it again once the new holder is
                // found.
                data = null;
                // Nearby pages are warmed whether or not playback is allowed: preload next, next
                // but one and previous, then apply cached sizes to current, previous and next. At
                // position 0 the -1 calls are ignored by the range checks.
                if (!((VideoFeedFragment) owner).isPlaybackAllowed()) {
                    int next = position + 1;
                    preloadFeed(next);
                    preloadFeed(position + 2);
                    int prev = position - 1;
                    preloadFeed(prev);
                    prepareFeedCover(position);
                    prepareFeedCover(prev);
                    prepareFeedCover(next);
                } else {
                    // Playback is started before the neighbours are warmed, so the visible page is
                    // served first.
                    playFeedAt(position, 0);
                    int next = position + 1;
                    preloadFeed(next);
                    preloadFeed(position + 2);
                    int prev = position - 1;
                    preloadFeed(prev);
                    prepareFeedCover(position);
                    prepareFeedCover(prev);
                    prepareFeedCover(next);
                }
                return;
            }
            default: {
                // The default branch serves the profile detail pages (type 5) and mirrors the feed
                // teardown with that holder's fields and tasks.
                RecyclerView.ViewHolder active = (VideoDetailPresenter) data;
                if (active != null && active.getBindingAdapterPosition() != position) {
                    // Stop the previously playing page
                    VideoDetailPresenter previous = (VideoDetailPresenter) data;
                    CoverVideoView videoView = previous.videoView;
                    previous.stopped = false;
                    previous.started = false;
                    previous.ended = false;
                    previous.coverShown = false;
                    previous.placeholderView.setVisibility(View.GONE);
                    FeedAdapter host = previous.host;
                    ((ProfileVideoDetailActivity) host.owner).mainHandler.removeCallbacks(previous.resetTask);
                    Handler handler = ((ProfileVideoDetailActivity) host.owner).mainHandler;
                    handler.removeCallbacks(previous.showCoverTask);
                    handler.removeCallbacks(previous.previewTask);
                    handler.removeCallbacks(previous.delayedShowTask);
                    handler.removeCallbacks(previous.hideCoverTask);
                    previous.placeholderView.setVisibility(View.GONE);
                    View pauseIcon = previous.overlayImage;
                    if (pauseIcon != null) {
                        pauseIcon.setVisibility(View.GONE);
                    }
                    previous.setControlsVisible(false, false);
                    previous.loadingView.setVisibility(View.GONE);
                    previous.setControlsVisible(false, false);
                    // Any failure while pausing, clearing and releasing is ignored so the page
                    // change always finishes.
                    try {
                        videoView.pausePlayback();
                        videoView.clearVideo();
                        videoView.resetFrameState();
                        videoView.clearVideo();
                        videoView.releasePlayer();
                    } catch (Exception ignored) {
                    }
                }
                // Cleared in every case; playProfileAt sets it again once the new holder is found
                // and the activity is resumed.
                data = null;
                if (!((ProfileVideoDetailActivity) owner).resumed) {
                    int next = position + 1;
                    preloadProfile(next);
                    preloadProfile(position + 2);
                    int prev = position - 1;
                    preloadProfile(prev);
                    prepareProfileCover(position);
                    prepareProfileCover(prev);
                    prepareProfileCover(next);
                } else {
                    playProfileAt(position, 0);
                    int next = position + 1;
                    preloadProfile(next);
                    preloadProfile(position + 2);
                    int prev = position - 1;
                    preloadProfile(prev);
                    prepareProfileCover(position);
                    prepareProfileCover(prev);
                    prepareProfileCover(next);
                }
                return;
            }
        }
    }

    /**
     * Out-of-range positions are ignored, so callers can pass position + 2 or position - 1 freely.
     */
    public void preloadFeed(int position) {
        if (position >= 0 && position < getItemCount()) {
            VideoFeedFragment fragment = (VideoFeedFragment) owner;
            RecyclerView recyclerView;
            if (fragment.verticalPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) fragment.verticalPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            Handler handler = fragment.mainHandler;
            // Without a pager child yet, a retry task for this position is posted after 48 ms.
            if (recyclerView == null) {
                handler.postDelayed(new ItemRefreshTask2(this, position, 0), 48L);
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            // A laid-out feed holder is asked to resume, which warms it ahead of being shown.
            if (holder instanceof FavoritesController) {
                ((FavoritesController) holder).resume();
                return;
            }
            // A missing holder leads to a retry task posted after 80 ms instead.
            handler.postDelayed(new ItemRefreshTask2(this, position, 1), 80L);
        }
    }

    /**
     * Same flow as preloadFeed for the profile pages, calling onShown on the found holder.
     */
    public void preloadProfile(int position) {
        if (position >= 0 && position < getItemCount()) {
            ProfileVideoDetailActivity activity = (ProfileVideoDetailActivity) owner;
            RecyclerView recyclerView;
            if (activity.viewPager.getChildCount() > 0) {
                recyclerView = (RecyclerView) activity.viewPager.getChildAt(0);
            } else {
                recyclerView = null;
            }
            Handler handler = activity.mainHandler;
            if (recyclerView == null) {
                handler.postDelayed(new ItemRefreshTask(this, position, 0), 48L);
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof VideoDetailPresenter) {
                ((VideoDetailPresenter) holder).onShown();
                return;
            }
            handler.postDelayed(new ItemRefreshTask(this, position, 1), 80L);
        }
    }

    /**
     * Called to restart playback, for example after the fragment returns; nothing happens while
     * playback is not allowed.
     */
    public void resumeFeedPlayback() {
        VideoFeedFragment fragment = (VideoFeedFragment) owner;
        if (fragment.isPlaybackAllowed()) {
            FavoritesController active = (FavoritesController) data;
            if (active != null) {
                // When an active holder exists startPlayback is called on it; the
                // prepared-and-player check leads to the same call.
                if (active.prepared) {
                    CoverVideoView videoView = active.videoView;
                    if (videoView != null && videoView.mediaPlayer != null) {
                        ((FavoritesController) data).startPlayback();
                        return;
                    }
                }
                ((FavoritesController) data).startPlayback();
                return;
            }
            // With no active holder, playback starts at the pager's current item, but only when
            // the pager exists and the feed has at least one item.
            if (fragment.verticalPager != null && getItemCount() > 0) {
                playFeedAt(fragment.verticalPager.getCurrentItem(), 0);
            }
        }
    }
}
