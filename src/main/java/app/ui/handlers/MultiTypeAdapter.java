/*
 * Binds one RecyclerView to one of seven row layouts picked by the viewType fixed at construction,
 * reading rows from the data object. In modes 0 to 4 that object is a screen activity whose public
 * lists are read directly; in mode 5 it is a selector whose items are filtered; otherwise it is a
 * list of groups. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder each
 * switch on the same viewType, so a mode's count, holder class and binding must stay in step.
 * Clicks go to listener objects that receive the adapter or holder, an action code and the row
 * item. Mode 5 rebuilds its filtered list on every count and bind and asks for the next page near
 * the end.
 */
package app.ui.handlers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.mall.ActionClickListener3;
import app.mall.MallWalletHelper;
import app.mall.AvatarUtils;
import app.mall.VideoInfo;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.ComponentViewFactory;
import core.HttpClient;
import app.util2.AppUtils;

import com.raldevan.app.R;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;
import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.ProfileVideoDraftsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * This single adapter serves several screens. viewType fixes what data must be: 0 to 4 are the
 * matching activities, 5 is a CategorySelector, and any other value is an ArrayList of ItemGroup. A
 * mismatch fails with ClassCastException on the first cast.
 */
public final class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed mode selector. It is final, so an adapter instance never changes mode, and it is not
     * the per-row type that getItemViewType returns.
     */
    public final int viewType;
    /**
     * Backing object for the mode. The adapter keeps no copy of the rows, so every count and bind
     * reads the current contents of the activity's lists or the selector, and changes to them must
     * be followed by the usual RecyclerView notify calls.
     */
    public final Object data;

    /**
     * Accepts any data object without checking that its class suits viewType.
     */
    public MultiTypeAdapter(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    /**
     * Row count per mode, read from the same list that onBindViewHolder indexes. For mode 1,
     * currentSize() must match whichever of comments or likes the current mode binds from.
     */
    @Override
    public final int getItemCount() {
        Object d2 = this.data;
        switch (this.viewType) {
            case 0:
                return ((EnterpriseProductLinkRegionsActivity) d2).filteredRegions.size();
            case 1:
                return ((ProfileLikesDetailActivity) d2).currentSize();
            case 2:
                return ((ProfileLikesLikersActivity) d2).likers.size();
            case 3:
                return ((ProfileRelationsActivity) d2).visibleItems.size();
            case 4:
                return ((ProfileVideoDraftsActivity) d2).drafts.size();
            case 5:
                // The filtered list is rebuilt here, so each call walks all items. Count and bind
                // agree only while items and statusFilter stay unchanged between the two calls.
                return filterItems().size();
            default:
                // The default mode treats data as a raw list, and its size is the number of
                // ItemGroup cards, not the number of ledger entries inside them.
                return ((ArrayList) d2).size();
        }
    }

    /**
     * Only modes 0 and 1 vary the row type. Other modes return the base value, which
     * onCreateViewHolder ignores for them.
     */
    @Override
    public int getItemViewType(int i) {
        switch (this.viewType) {
            case 0:
                // Enabled regions get type 1, which onCreateViewHolder builds as a plain TextView
                // header with no click listener. Disabled ones get type 2 and become two-line
                // cards that respond to taps.
                return ((DeviceOption) ((EnterpriseProductLinkRegionsActivity) this.data).filteredRegions.get(i)).enabled ? 1 : 2;
            case 1:
                // In this mode every row has the same type, chosen by listType. "comment" gives 1
                // and LikeItemViewHolder rows read from comments; anything else gives 0 and
                // ProfileLikesViewHolder rows read from likes.
                return "comment".equals(((ProfileLikesDetailActivity) this.data).mode) ? 1 : 0;
            default:
                return super.getItemViewType(i);
        }
    }

    /**
     * Fills the holder for row i from the mode's data. Holders are recycled across rows, so each
     * branch sets every visibility, image and listener it may have changed on an earlier row.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        String displayTitle;
        int i2;
        RecyclerView.ViewHolder baseViewHolder2 = baseViewHolder;
        Object obj = this.data;
        switch (this.viewType) {
            case 0:
                EnterpriseProductLinkRegionsActivity regionsActivity = (EnterpriseProductLinkRegionsActivity) obj;
                DeviceOption region = (DeviceOption) regionsActivity.filteredRegions.get(i);
                // The branch is chosen by holder class, not by re-reading enabled, so it always
                // follows the type the holder was created with.
                if (baseViewHolder2 instanceof TextHolder) {
                    ((TextHolder) baseViewHolder2).textView.setText(region.value);
                } else {
                    PairViewHolder pair = (PairViewHolder) baseViewHolder2;
                    String name = region.value;
                    pair.titleView.setText(name);
                    pair.subtitleView.setText(region.detail);
                    // Selected regions are highlighted
                    pair.titleView.setTextColor((region.label == null || !regionsActivity.selectedRegions.contains(region.label)) ? -15329245 : -102139);
                    // Action code 10 passes the region to the shared listener. Here the adapter
                    // itself is passed, not the holder.
                    pair.itemView.setOnClickListener(new ActionClickListener3(this, 10, region));
                }
                return;
            case 1:
                ProfileLikesDetailActivity activity = (ProfileLikesDetailActivity) obj;
                if (baseViewHolder2 instanceof LikeItemViewHolder) {
                    LikeItemViewHolder holder = (LikeItemViewHolder) baseViewHolder2;
                    // Index i goes into comments. That is valid because this holder class is only
                    // created when mode is "comment".
                    CommentGroup item = (CommentGroup) activity.comments.get(i);
                    String avatarUrl = item.title;
                    holder.titleText.setText(avatarUrl);
                    holder.subtitleText.setText(item.time);
                    // The count is passed as a string format argument to a resource string, using
                    // the activity reached through the holder's adapter.
                    holder.likersText.setText(((ProfileLikesDetailActivity) holder.adapter.data).getString(2131887494, new Object[]{String.valueOf(item.count)}));
                    String badge = item.tag;
                    // A null or empty tag hides the badge. Setting GONE explicitly keeps a
                    // recycled holder from still showing the previous row's tag.
                    if (TextUtils.isEmpty(badge)) {
                        holder.countText.setVisibility(View.GONE);
                    } else {
                        holder.countText.setVisibility(View.VISIBLE);
                        holder.countText.setText(badge);
                    }
                    // A null result means there is no usable cover, so the image is cleared and
                    // the placeholder background is set. Otherwise the background is removed so
                    // the placeholder does not remain behind the loaded picture.
                    Comparable coverSource = MallApi.resolveMediaSource(item.coverUrl);
                    if (coverSource == null) {
                        holder.headerImage.setImageDrawable(null);
                        holder.headerImage.setBackgroundResource(R.drawable.bg_likes_cover_placeholder);
                    } else {
                        holder.headerImage.setBackground(null);
                        ((RequestBuilder) Glide.with(holder.headerImage).load(coverSource)
                                .transform(new CenterCrop(), new RoundedCorners(holder.dpSize))).into(holder.headerImage);
                    }
                    // The author row is shown only when item.author is present. Its fields are
                    // held as plain objects and cast to String for display.
                    ComponentViewFactory adInfo = item.author;
                    if (adInfo == null) {
                        holder.detailRow.setVisibility(View.GONE);
                    } else {
                        holder.detailRow.setVisibility(View.VISIBLE);
                        holder.detailTitle.setText((String) adInfo.data);
                        holder.detailCount.setText((String) adInfo.fullscreenView);
                        holder.detailSubtitle.setText((String) adInfo.listener);
                        String token = SessionTokenCache.getSessionToken((ProfileLikesDetailActivity) holder.adapter.data);
                        String openId = (String) adInfo.context;
                        // The avatar model combines the URL, the openId and the current session
                        // token, with 0L and the author's flag as the remaining arguments.
                        AvatarUtils.loadAvatarObject(holder.detailImage, AvatarUtils.buildGlideModel((String) adInfo.rootView, openId, token, 0L, adInfo.audioEnabled), false);
                        // Avatar taps fire action 20 only when openId is non-empty. Otherwise the
                        // listener is cleared, so a recycled view cannot act on a previous author.
                        if (!TextUtils.isEmpty(openId)) {
                            holder.detailImage.setOnClickListener(new ActionClickListener3(holder, 20, adInfo));
                        } else {
                            holder.detailImage.setOnClickListener(null);
                        }
                    }
                    // One listener instance with action 21 is shared by the card, the likers row
                    // and the cover, so a tap on any of the three does the same thing for this
                    // item.
                    ActionClickListener3 likeCardRunner = new ActionClickListener3(holder, 21, item);
                    holder.itemView.setOnClickListener(likeCardRunner);
                    holder.likersRow.setOnClickListener(likeCardRunner);
                    holder.headerImage.setOnClickListener(likeCardRunner);
                } else if (baseViewHolder2 instanceof ProfileLikesViewHolder) {
                    ProfileLikesViewHolder holder2 = (ProfileLikesViewHolder) baseViewHolder2;
                    // Like groups are read from likes at the same index i. This holder class is
                    // only created when mode is not "comment".
                    LikeGroup group = (LikeGroup) activity.likes.get(i);
                    String avatarUrl2 = group.title;
                    holder2.titleView.setText(avatarUrl2);
                    holder2.subtitleView.setText(group.time);
                    String countText = ((ProfileLikesDetailActivity) holder2.adapter.data).getString(2131887574, new Object[]{String.valueOf(group.likeCount)});
                    holder2.timeView.setText(countText);
                    Comparable coverSource2 = MallApi.resolveMediaSource(group.coverUrl);
                    if (coverSource2 == null) {
                        holder2.avatarView.setImageDrawable(null);
                        holder2.avatarView.setBackgroundResource(R.drawable.bg_likes_cover_placeholder);
                    } else {
                        holder2.avatarView.setBackground(null);
                        ((RequestBuilder) Glide.with(holder2.avatarView).load(coverSource2)
                                .transform(new CenterCrop(), new RoundedCorners(holder2.thumbCount))).into(holder2.avatarView);
                    }
                    ImageView[] likerViews = holder2.thumbnails;
                    ArrayList likers = group.likers;
                    // Caps the shown avatars at the number of slots. For example, 5 slots and 2
                    // likers gives 2, and 5 slots and 9 likers gives 5.
                    int visibleCount = Math.min(likerViews.length, likers.size());
                    ProfileLikesDetailActivity activity3 = (ProfileLikesDetailActivity) holder2.adapter.data;
                    if (visibleCount <= 0) {
                        holder2.badgeView.setVisibility(View.GONE);
                    } else {
                        holder2.badgeView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = holder2.badgeView.getLayoutParams();
                        // Overlapping avatars: first one full width, each further one adds 16dp
                        layoutParams.width = ProfileLikesDetailActivity.dpToPx(activity3, 24) + (ProfileLikesDetailActivity.dpToPx(activity3, 16) * (visibleCount - 1));
                        holder2.badgeView.setLayoutParams(layoutParams);
                    }
                    // The token is fetched once before the loop and reused for every liker avatar.
                    String sessionToken = SessionTokenCache.getSessionToken(activity3);
                    // The loop covers every slot, not only the filled ones, so unused slots are
                    // hidden and lose their listeners from any earlier row.
                    for (int i3 = 0; i3 < likerViews.length; i3++) {
                        ImageView imageView = likerViews[i3];
                        if (i3 < likers.size()) {
                            AvatarItem liker = (AvatarItem) likers.get(i3);
                            imageView.setVisibility(View.VISIBLE);
                            AvatarUtils.loadAvatarObject(imageView, AvatarUtils.buildGlideModel(liker.avatarUrl, liker.openId, sessionToken, 0L, liker.avatarFlag), false);
                            imageView.setOnClickListener(new ActionClickListener3(holder2, 22, liker));
                        } else {
                            imageView.setVisibility(View.GONE);
                            imageView.setOnClickListener(null);
                        }
                    }
                    // The card and the cover share one listener class, told apart by codes 0 and
                    // 1.
                    holder2.itemView.setOnClickListener(new LikeItemClickListener(holder2, group, 0));
                    holder2.avatarView.setOnClickListener(new LikeItemClickListener(holder2, group, 1));
                }
                return;
            case 2:
                // Mode 2 has a single row type, so the holder is cast directly without a check.
                ThumbnailItemHolder holder3 = (ThumbnailItemHolder) baseViewHolder2;
                LikerItem liker2 = (LikerItem) ((ProfileLikesLikersActivity) obj).likers.get(i);
                String avatarUrl3 = liker2.name;
                holder3.nameText.setText(avatarUrl3);
                holder3.detailText.setText(liker2.subtitle);
                // Looks up the session token through the holder's adapter data; it is then passed
                // into the avatar model.
                String selected = SessionTokenCache.getSessionToken((ProfileLikesLikersActivity) holder3.adapter.data);
                String openId2 = liker2.openId;
                AvatarUtils.loadAvatarObject(holder3.imageView, AvatarUtils.buildGlideModel(liker2.avatarUrl, openId2, selected, 0L, liker2.avatarFlag), false);
                // The avatar and the name share action 23 for this liker.
                ActionClickListener3 likerClickListener = new ActionClickListener3(holder3, 23, liker2);
                holder3.imageView.setOnClickListener(likerClickListener);
                holder3.nameText.setOnClickListener(likerClickListener);
                return;
            case 3:
                RelationViewHolder relationViewHolder = (RelationViewHolder) baseViewHolder2;
                RelationItem relationItem = (RelationItem) ((ProfileRelationsActivity) obj).visibleItems.get(i);
                String avatarUrl4 = relationItem.name;
                relationViewHolder.nameView.setText(avatarUrl4);
                String profileDesc = relationItem.desc;
                if (TextUtils.isEmpty(profileDesc)) {
                    relationViewHolder.descView.setVisibility(View.GONE);
                } else {
                    relationViewHolder.descView.setText(profileDesc);
                    relationViewHolder.descView.setVisibility(View.VISIBLE);
                }
                // The tag holds the openId this ImageView last showed. A recycled view is reloaded
                // when the tag differs or when it has no drawable.
                Object o = relationViewHolder.avatarView.getTag();
                String openId3 = relationItem.openId;
                // Skip reloading when the same avatar is already shown
                boolean needsLoad = !openId3.equals(o) || relationViewHolder.avatarView.getDrawable() == null;
                // The tag is updated even when no load happens, so the next bind compares against
                // this row's openId.
                relationViewHolder.avatarView.setTag(openId3);
                ProfileRelationsActivity relationsActivity = (ProfileRelationsActivity) relationViewHolder.adapter.data;
                if (needsLoad) {
                    String sessionToken2 = SessionTokenCache.getSessionToken(relationsActivity);
                    boolean avatarFlag = relationItem.avatarFlag;
                    AvatarUtils.loadAvatarObject(relationViewHolder.avatarView, AvatarUtils.buildGlideModel(relationItem.avatarUrl, openId3, sessionToken2, 0L, avatarFlag), false);
                }
                // Avatar, name and description share listener code 0 for the same item.
                ProfileRelationsClickListener relationCardClickRunner = new ProfileRelationsClickListener(relationViewHolder, relationItem, 0);
                relationViewHolder.avatarView.setOnClickListener(relationCardClickRunner);
                relationViewHolder.nameView.setOnClickListener(relationCardClickRunner);
                relationViewHolder.descView.setOnClickListener(relationCardClickRunner);
                // The button is always visible. The chain below sets its label, style and action:
                // tab "mutual" gives code 1, tab "following" gives code 2, and any other tab uses
                // the followed flag to pick code 3 or 4.
                relationViewHolder.actionButton.setVisibility(View.VISIBLE);
                // equals is called on the literal, so a null currentTab falls through to the
                // followed check.
                if ("mutual".equals(relationsActivity.currentTab)) {
                    relationViewHolder.actionButton.setText(2131887842);
                    relationViewHolder.actionButton.setBackgroundResource(R.drawable.bg_relations_btn_outline);
                    relationViewHolder.actionButton.setTextColor(Color.parseColor("#FE7105"));
                    relationViewHolder.actionButton.setOnClickListener(new ProfileRelationsClickListener(relationViewHolder, relationItem, 1));
                } else if ("following".equals(relationsActivity.currentTab)) {
                    relationViewHolder.actionButton.setText(2131887312);
                    relationViewHolder.actionButton.setBackgroundResource(R.drawable.bg_relations_btn_outline);
                    relationViewHolder.actionButton.setTextColor(Color.parseColor("#FE7105"));
                    relationViewHolder.actionButton.setOnClickListener(new ProfileRelationsClickListener(relationViewHolder, relationItem, 2));
                } else if (!relationItem.followed) {
                    relationViewHolder.actionButton.setText(2131887839);
                    relationViewHolder.actionButton.setBackgroundResource(R.drawable.bg_relations_btn_primary);
                    relationViewHolder.actionButton.setTextColor(-1);
                    relationViewHolder.actionButton.setOnClickListener(new ProfileRelationsClickListener(relationViewHolder, relationItem, 3));
                } else {
                    relationViewHolder.actionButton.setText(2131887312);
                    relationViewHolder.actionButton.setBackgroundResource(R.drawable.bg_relations_btn_outline);
                    relationViewHolder.actionButton.setTextColor(Color.parseColor("#FE7105"));
                    relationViewHolder.actionButton.setOnClickListener(new ProfileRelationsClickListener(relationViewHolder, relationItem, 4));
                }
                return;
            case 4:
                // Draft covers go through resolveUrl and Glide with centerCrop. Unlike the other
                // modes there is no placeholder branch.
                DraftViewHolder holder4 = (DraftViewHolder) baseViewHolder2;
                DraftItem item2 = (DraftItem) ((ProfileVideoDraftsActivity) obj).drafts.get(i);
                String avatarUrl5 = item2.title;
                holder4.titleView.setText(avatarUrl5);
                holder4.timeView.setText(item2.time);
                ((RequestBuilder) Glide.with(holder4.coverView.getContext())
                        .load(MallApi.resolveUrl(item2.coverUrl)).centerCrop()).into(holder4.coverView);
                // DraftClickListener codes 0, 1 and 2 mark the cover, the primary action and the
                // secondary action, each carrying the adapter and the draft.
                holder4.coverView.setOnClickListener(new DraftClickListener(this, item2, 0));
                holder4.primaryAction.setOnClickListener(new DraftClickListener(this, item2, 1));
                holder4.secondaryAction.setOnClickListener(new DraftClickListener(this, item2, 2));
                return;
            case 5:
                ListItemViewHolder listHolder = (ListItemViewHolder) baseViewHolder2;
                // The filtered list is rebuilt here, so i indexes the same filtered order that
                // getItemCount counted.
                ArrayList list = filterItems();
                VideoInfo feedVideoInfo = (VideoInfo) list.get(i);
                CategorySelector model = (CategorySelector) obj;
                // Selection is looked up by feedId in selectedIds, so it depends on the item's id
                // rather than its row position.
                boolean isSelected = model.selectedIds.contains(feedVideoInfo.feedId);
                String str = feedVideoInfo.title;
                if (TextUtils.isEmpty(str)) {
                    displayTitle = feedVideoInfo.title;
                } else {
                    displayTitle = str;
                }
                listHolder.titleView.setText(displayTitle);
                // The price and status views are hidden when their formatted text is empty, which
                // keeps recycled rows from showing stale values.
                String price = AppUtils.formatPrice(listHolder.itemView.getContext(), feedVideoInfo);
                listHolder.priceView.setText(price);
                listHolder.priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
                String status = AppUtils.formatStatus(listHolder.itemView.getContext(), feedVideoInfo);
                listHolder.statusView.setText(status);
                listHolder.statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
                // The status color depends only on the hidden flag.
                listHolder.statusView.setTextColor(feedVideoInfo.hidden ? -7697778 : -101880);
                // tagView may be null on this holder, so the tag is handled only when the view
                // exists.
                if (listHolder.tagView != null) {
                    String label = feedVideoInfo.subtitle;
                    if (TextUtils.isEmpty(label)) {
                        listHolder.tagView.setVisibility(View.GONE);
                    } else {
                        listHolder.tagView.setVisibility(View.VISIBLE);
                        listHolder.tagView.setText(label);
                    }
                }
                // The check box is drawn as a text glyph, and its color follows the selection
                // state.
                String checkMark = isSelected ? "☑" : "☐";
                listHolder.checkView.setText(checkMark);
                listHolder.checkView.setTextColor(isSelected ? -101880 : -3618612);
                Comparable coverSource3 = MallApi.resolveMediaSource(feedVideoInfo.coverUrl);
                if (coverSource3 != null) {
                    // Converts a 4dp corner radius to pixels. For example, density 2.75 gives
                    // round(11.0) = 11 px.
                    int round = Math.round(listHolder.coverView.getResources().getDisplayMetrics().density * 4.0F);
                    ((RequestBuilder) Glide.with(listHolder.coverView).load(coverSource3)
                            .transform(new CenterCrop(), new RoundedCorners(round))).into(listHolder.coverView);
                } else {
                    listHolder.coverView.setImageDrawable(null);
                }
                // The check area and the whole row get separate action codes, 0 and 1, each
                // carrying this adapter and the item.
                ItemActionListener listClickListener = new ItemActionListener(this, feedVideoInfo, 0);
                listHolder.checkArea.setOnClickListener(listClickListener);
                listHolder.itemView.setOnClickListener(new ItemActionListener(this, feedVideoInfo, 1));
                // Request the next page when close to the end of the list
                if (model.activity != null && i >= list.size() - 3) {
                    AppUtils.loadNextPage(model.activity, model, false, false);
                }
                return;
            default:
                // Each ItemGroup becomes one card whose container holds one inflated view per
                // ledger entry.
                ItemHolder ledgerHolder = (ItemHolder) baseViewHolder2;
                ItemGroup ledgerGroup = (ItemGroup) ((ArrayList) obj).get(i);
                Context context = ledgerHolder.itemView.getContext();
                // The icon and the arrow follow expanded, and the label text is written only when
                // expanded is true.
                ledgerHolder.iconView.setVisibility(ledgerGroup.expanded ? View.VISIBLE : View.GONE);
                boolean showHeader = ledgerGroup.expanded;
                ledgerHolder.arrowView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
                if (showHeader) {
                    ledgerHolder.labelView.setText(ledgerGroup.title);
                }
                // A recycled holder's container still holds the previous group's entry views.
                // Clearing it first stops entries from piling up across binds.
                ledgerHolder.containerView.removeAllViews();
                LayoutInflater layoutInflaterFrom = LayoutInflater.from(context);
                for (int i4 = 0; i4 < ledgerGroup.entries.size(); i4++) {
                    List entries = ledgerGroup.entries;
                    JSONObject entry = (JSONObject) entries.get(i4);
                    // A fresh entry view is inflated for every entry on every bind. attachToRoot
                    // is false because the view is added to the container at the end of the loop.
                    View viewInflate = layoutInflaterFrom.inflate(2131493053, ledgerHolder.containerView, false);
                    ImageView iconView = (ImageView) viewInflate.findViewById(2131297148);
                    TextView titleView = (TextView) viewInflate.findViewById(2131297154);
                    TextView timeView = (TextView) viewInflate.findViewById(2131297153);
                    TextView amountView = (TextView) viewInflate.findViewById(2131297139);
                    TextView balanceView = (TextView) viewInflate.findViewById(2131297138);
                    View dividerView = viewInflate.findViewById(2131297147);
                    titleView.setText(MallApi.ledgerTitle(context, entry));
                    // createTime is shown as stored, and is empty when the key is absent.
                    timeView.setText(entry.optString("createTime", ""));
                    // The match text is the cleaned remark and the bizTypeText joined by a space,
                    // lowercased with Locale.ROOT so the English keywords match whatever the
                    // device locale.
                    String lowerCase = (MallApi.cleanText(entry.optString("remark", "")).trim() + " " + MallApi.cleanText(entry.optString("bizTypeText", "")).trim()).toLowerCase(Locale.ROOT);
                    // Pick the icon from the description text first, then from the business type
                    if (lowerCase.contains("配音") || lowerCase.contains("dub")) {
                        i2 = R.drawable.ledger_ico_video;
                    } else if (lowerCase.contains("克隆") || lowerCase.contains("音色") || lowerCase.contains("clone")) {
                        i2 = R.drawable.ledger_ico_mic;
                    } else if (lowerCase.contains("文本转语音") || lowerCase.contains("tts")) {
                        i2 = R.drawable.ledger_ico_doc;
                    } else if (lowerCase.contains("录音识别") || lowerCase.contains("asr") || lowerCase.contains("识别")) {
                        i2 = R.drawable.ledger_ico_wave;
                    } else if (lowerCase.contains("生成文案") || lowerCase.contains("文案")) {
                        i2 = R.drawable.ledger_ico_pen;
                    } else if (lowerCase.contains("邀请")) {
                        i2 = R.drawable.ledger_ico_invite;
                    } else if (lowerCase.contains("签到")) {
                        i2 = R.drawable.ledger_ico_checkin;
                    } else if (lowerCase.contains("活动") || lowerCase.contains("赠送") || lowerCase.contains("福利") || lowerCase.contains("官方")) {
                        i2 = R.drawable.ledger_ico_gift;
                    } else if (lowerCase.contains("兑换")) {
                        i2 = R.drawable.ledger_ico_exchange;
                    } else {
                        // bizType is checked only when no keyword matched. Uppercasing with
                        // Locale.US lets "recharge" match RECHARGE.
                        String strToUpperCase = entry.optString("bizType", "").toUpperCase(Locale.US);
                        if ("RECHARGE".equals(strToUpperCase)) {
                            i2 = R.drawable.ledger_ico_recharge;
                        } else if ("CARD_EXCHANGE".equals(strToUpperCase)) {
                            i2 = R.drawable.ledger_ico_exchange;
                        } else if ("ADMIN_GIFT".equals(strToUpperCase) || "USER_WELFARE".equals(strToUpperCase) || "NEW_USER_WELFARE".equals(strToUpperCase) || "ENTERPRISE_WELFARE".equals(strToUpperCase) || "VIDEO_REWARD".equals(strToUpperCase)) {
                            i2 = R.drawable.ledger_ico_gift;
                        } else if ("AUDIO_FEATURE".equals(strToUpperCase)) {
                            i2 = R.drawable.ledger_ico_mic;
                        } else if ("PRODUCT_CLICK".equals(strToUpperCase) || "PRODUCT_CLICK_REWARD_PAY".equals(strToUpperCase) || "PRODUCT_CLICK_AUTHOR_REWARD".equals(strToUpperCase)) {
                            i2 = R.drawable.ledger_ico_video;
                        } else {
                            // The last fallback uses the sign: a negative changeAmount gives the
                            // consume icon, while zero, a positive value or a missing value gives
                            // the recharge icon.
                            i2 = entry.optDouble("changeAmount", 0.0d) < 0.0d ? R.drawable.ledger_ico_consume : R.drawable.ledger_ico_recharge;
                        }
                    }
                    iconView.setImageResource(i2);
                    double changeAmount = entry.optDouble("changeAmount", 0.0d);
                    // Builds the sign prefix. For example, -12.5 gives "-" with an absolute value
                    // of 12.5, and 0 gives no sign at all.
                    String str3 = changeAmount > 0.0d ? "+" : changeAmount < 0.0d ? "-" : "";
                    double absolute = Math.abs(changeAmount);
                    // A missing currency defaults to GRAIN and the comparison ignores case. GRAIN
                    // amounts use integer formatting plus a unit string, and other currencies use
                    // "¥" with decimal formatting.
                    boolean isGrain = "GRAIN".equalsIgnoreCase(entry.optString("currency", "GRAIN"));
                    String string = isGrain ? str3 + MallWalletHelper.formatInteger(Double.valueOf(absolute)) + " " + context.getString(2131888201) : str3 + "¥" + MallWalletHelper.formatDecimal(Double.valueOf(absolute));
                    amountView.setText(string);
                    // balanceAfter is passed as a raw object, possibly absent, and formatted by
                    // the same currency rule but without a sign.
                    String balanceText = isGrain ? MallWalletHelper.formatInteger(entry.opt("balanceAfter")) + " " + context.getString(2131888201) : "¥" + MallWalletHelper.formatDecimal(entry.opt("balanceAfter"));
                    balanceView.setText(context.getString(2131888154, balanceText));
                    // Only the last entry hides its divider. For example, with 3 entries, index 2
                    // is hidden.
                    dividerView.setVisibility(i4 == entries.size() - 1 ? View.GONE : View.VISIBLE);
                    // Each entry view gets code 4 with its own JSON object, using the item view's
                    // context.
                    viewInflate.setOnClickListener(new DispatchClickListener(context, 4, entry));
                    ledgerHolder.containerView.addView(viewInflate);
                }
                return;
        }
    }

    /**
     * Works like the other constructor with the arguments swapped. Since data becomes the activity
     * itself, it suits the activity-backed modes.
     */
    public MultiTypeAdapter(BaseActivity activity, int i) {
        this.viewType = i;
        this.data = activity;
    }

    /**
     * Builds a holder for the mode. The parameter i is the row type from getItemViewType and is
     * used only by modes 0 and 1.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                LayoutInflater layoutInflaterFrom = LayoutInflater.from(viewGroup.getContext());
                EnterpriseProductLinkRegionsActivity activity = (EnterpriseProductLinkRegionsActivity) this.data;
                // The header is built in code with 16dp side padding, 14dp top and 6dp bottom. Its
                // layout params are match parent (-1) by wrap content (-2).
                if (i == 1) {
                    TextView titleView = new TextView(viewGroup.getContext());
                    int horizontalPadding = (int) (activity.getResources().getDisplayMetrics().density * 16.0F);
                    titleView.setPadding(horizontalPadding, (int) (activity.getResources().getDisplayMetrics().density * 14.0F), horizontalPadding, (int) (activity.getResources().getDisplayMetrics().density * 6.0F));
                    titleView.setTextColor(-6710887);
                    titleView.setTextSize(12.0f);
                    titleView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                    return new TextHolder(titleView);
                }
                // Cards use the platform's two-line list layout. The vertical margin is half the
                // 12dp spacing, so with density 3 the spacing is 36 px and the vertical margin is
                // 18 px.
                View listItemView = layoutInflaterFrom.inflate(android.R.layout.simple_list_item_2, viewGroup, false);
                listItemView.setBackgroundColor(-1);
                int spacing = (int) (activity.getResources().getDisplayMetrics().density * 12.0F);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
                params.setMargins(spacing, spacing / 2, spacing, spacing / 2);
                listItemView.setLayoutParams(params);
                listItemView.setPadding(spacing, spacing, spacing, spacing);
                return new PairViewHolder(listItemView);
            case 1:
                LayoutInflater layoutInflaterFrom2 = LayoutInflater.from(viewGroup.getContext());
                // Row type 1 gives the comment holder and anything else gives the likes holder,
                // matching what getItemViewType returns in this mode.
                return i == 1 ? new LikeItemViewHolder(this, layoutInflaterFrom2.inflate(2131493034, viewGroup, false)) : new ProfileLikesViewHolder(this, layoutInflaterFrom2.inflate(2131493036, viewGroup, false));
            case 2:
                View listItemView2 = HttpClient.inflate(viewGroup, 2131493037, viewGroup, false);
                // Holders that get the adapter read the activity back through its data field
                // during binding.
                return new ThumbnailItemHolder(this, listItemView2);
            case 3:
                View listItemView3 = HttpClient.inflate(viewGroup, 2131493038, viewGroup, false);
                return new RelationViewHolder(this, listItemView3);
            case 4:
                View listItemView4 = HttpClient.inflate(viewGroup, 2131493040, viewGroup, false);
                // Draft, list and ledger holders receive only the view, because their binding
                // reads everything it needs from the adapter's data.
                return new DraftViewHolder(listItemView4);
            case 5:
                View listItemView5 = HttpClient.inflate(viewGroup, 2131493042, viewGroup, false);
                return new ListItemViewHolder(listItemView5);
            default:
                View listItemView6 = HttpClient.inflate(viewGroup, 2131493055, viewGroup, false);
                return new ItemHolder(listItemView6);
        }
    }

    /**
     * Returns a new list on every call. A null or empty statusFilter keeps every item; otherwise
     * only items whose scope equals the filter exactly are kept. For example, filter "A" over
     * scopes A, B, A keeps 2 items.
     */
    public ArrayList filterItems() {
        ArrayList filtered = new ArrayList<>();
        CategorySelector model = (CategorySelector) this.data;
        for (VideoInfo item : (ArrayList<VideoInfo>) model.items) {
            // The filter is re-read for each item but does not change during the loop.
            String statusFilter = model.statusFilter;
            boolean matchStatus = statusFilter != null && !statusFilter.isEmpty() ? statusFilter.equals(item.scope) : true;
            if (matchStatus) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
