/*
 * UI-thread callback that applies one page of loaded data to ProfileLikesDetailActivity (kind 0)
 * or to ProfileRelationsActivity (any other kind). It first drops the result if its request id no
 * longer matches the activity's current one or the activity is finishing. It then clears the
 * loading flag and hides the progress bar. Kind 0 turns a JsonResult into comment rows or like
 * rows depending on commentMode, and the other kind turns a TexturePool's payload array into
 * relation rows. refresh replaces the list, otherwise the page is appended, and hasMore is
 * recomputed from the new list size.
 */
package app.ui.handlers;

import android.text.TextUtils;

import app.mall.AvatarUtils;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.TexturePool;
import app.ui.ComponentViewFactory;
import app.util.ToastHelper;

import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public final class ProfileListResultRunnable implements Runnable {
    public final int kind;
    public final AppCompatActivity owner;
    public final int requestId;
    public final Object result;
    /**
     * True means this page replaces the shown list. False means it is appended after the rows
     * already shown.
     */
    public final boolean refresh;
    /**
     * For kind 0 it chooses comment rows over like rows. For the other kind it only stops a failed
     * refresh from clearing the list.
     */
    public final boolean commentMode;

    /**
     * Creates the task that applies one loaded page of results to the owning activity.
     */
    public ProfileListResultRunnable(AppCompatActivity owner, int requestId, Object result, boolean refresh, boolean commentMode, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
        this.result = result;
        this.refresh = refresh;
        this.commentMode = commentMode;
    }

    /**
     * Applies the loaded page to the activity's lists, ignoring stale requests.
     */
    @Override
    public final void run() {
        switch (this.kind) {
        case 0:
        ProfileLikesDetailActivity likesActivity = (ProfileLikesDetailActivity) this.owner;
            // A reply whose id differs from requestSeq belongs to a superseded request. It is
            // discarded without touching the list, the loading flag or the progress bar.
            if (this.requestId != likesActivity.requestSeq || likesActivity.isFinishing()) {
                return;
            }
            likesActivity.loading = false;
            // 8 is View.GONE.
            likesActivity.progressBar.setVisibility(8);
            JsonResult result = (JsonResult) this.result;
            // On failure a toast shows the message, or a string resource when it is null. A
            // refresh also empties both lists and resets lastTimestamp to 0, while a failed append
            // keeps what is shown.
            if (!result.ok) {
                ToastHelper.show(likesActivity, result.message != null ? result.message : likesActivity.getString(2131887153), 0);
                if (this.refresh) {
                    likesActivity.likes.clear();
                    likesActivity.comments.clear();
                    likesActivity.lastTimestamp = 0;
                    likesActivity.adapter.notifyDataSetChanged();
                    likesActivity.updateEmptyState();
                    return;
                }
                return;
            }
            long nextTs = result.sequence;
            // A negative sequence is clamped to 0. The stored value is compared with the list size
            // below to set hasMore.
            likesActivity.lastTimestamp = nextTs < 0 ? 0L : nextTs;
            org.json.JSONArray items = result.items;
            if (this.commentMode) {
                ArrayList<CommentGroup> commentRows = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        long videoDeleted = item.optLong("id", 0L);
                        // Items that are not objects, or whose id is 0 or below, are skipped, so
                        // the row count can be smaller than the array length.
                        if (videoDeleted > 0) {
                            String rawTitle = item.optString("title", "").trim();
                            String title = TextUtils.isEmpty(rawTitle) ? likesActivity.getString(2131887580) : rawTitle;
                            String thumbUrl = MallApi.getCoverUrl(item);
                            long timeText = item.optLong("commentCount", 0L);
                            // Negative comment counts and durations are clamped to 0.
                            long commentCount = timeText < 0 ? 0L : timeText;
                            int archived = item.optInt("durationSec", 0);
                            if (archived < 0) {
                                archived = 0;
                            }
                            String timeSource = item.optString("publishTime", "");
                            // publishTime is preferred for the row's time text. latestCommentTime
                            // is used only when publishTime is empty.
                            if (TextUtils.isEmpty(timeSource)) {
                                timeSource = item.optString("latestCommentTime", "");
                            }
                            String lastCommentTime = timeSource;
                            JSONObject commentObj = item.optJSONObject("latestComment");
                            String commentTimeFallback = item.optString("latestCommentTime", "");
                            ComponentViewFactory comment = null;
                            if (commentObj != null) {
                                String commentUserOpenid = commentObj.optString("openid", "").trim();
                                String commentContent = commentObj.optString("content", "").trim();
                                // A latestComment with neither openid nor content is treated as
                                // absent, and the row gets a null comment.
                                if (!commentUserOpenid.isEmpty() || !commentContent.isEmpty()) {
                                    String commentUserNickname = commentObj.optString("nickname", "").trim();
                                    if (commentUserNickname.isEmpty()) {
                                        commentUserNickname = likesActivity.getString(2131888060);
                                    }
                                    String commentTime = commentObj.optString("createTime", "").trim();
                                    if (commentTime.isEmpty()) {
                                        commentTime = commentTimeFallback;
                                    }
                                    String commentUserAvatar = AvatarUtils.getAvatarUrl(commentObj);
                                    boolean inserted = AvatarUtils.hasAvatarFlag(commentObj);
                                    // Relative time in minutes, hours or days; older or unparsable times use the date text.
                                    String commentTimeText;
                                    String trimmedTime = commentTime.trim();
                                    if (trimmedTime.isEmpty()) {
                                        commentTimeText = "";
                                    } else {
                                        Date parsed;
                                        try {
                                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            // The T separator becomes a space and slashes become
                                            // dashes, so both ISO-style and slash-separated stamps
                                            // fit one pattern. A parse failure leaves parsed null.
                                            parsed = format.parse(trimmedTime.replace('T', ' ').replace('/', '-'));
                                        } catch (Exception ex) {
                                            parsed = null;
                                        }
                                        if (parsed == null) {
                                            try {
                                                // Second attempt with a literal T in the pattern,
                                                // reached only when the normalised parse failed.
                                                parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(trimmedTime);
                                            } catch (Exception ex) {
                                                parsed = null;
                                            }
                                        }
                                        if (parsed == null) {
                                            commentTimeText = ProfileLikesDetailActivity.truncate(trimmedTime);
                                        } else {
                                            // Times in the future clamp to 0 minutes. Example: 150
                                            // minutes gives 2 hours and the hour string; 3000
                                            // minutes gives 50 hours and then 2 days; 30 or more
                                            // days falls back to the truncated text.
                                            long minutes = Math.max(0L, System.currentTimeMillis() - parsed.getTime()) / 60000L;
                                            if (minutes < 1L) {
                                                commentTimeText = likesActivity.getString(2131887666);
                                            } else if (minutes < 60L) {
                                                commentTimeText = likesActivity.getString(2131887667, (int) minutes);
                                            } else {
                                                long hours = minutes / 60L;
                                                if (hours < 24L) {
                                                    commentTimeText = likesActivity.getString(2131887665, (int) hours);
                                                } else {
                                                    long days = hours / 24L;
                                                    commentTimeText = days < 30L
                                                            ? likesActivity.getString(2131887664, (int) days)
                                                            : ProfileLikesDetailActivity.truncate(trimmedTime);
                                                }
                                            }
                                        }
                                    }
                                    comment = new ComponentViewFactory(commentUserOpenid, commentUserNickname, commentUserAvatar, inserted, commentContent, commentTimeText);
                                }
                            }
                            // Formats the duration in seconds as mm:ss without rolling minutes
                            // into hours. For example, 125 gives "02:05" and 3725 gives "62:05",
                            // while 0 gives an empty string.
                            String path = archived <= 0 ? "" : String.format(Locale.US, "%02d:%02d", archived / 60, archived % 60);
                            String updateTime = ProfileLikesDetailActivity.truncate(lastCommentTime);
                            CommentGroup newItem = new CommentGroup(videoDeleted, title, thumbUrl, path, updateTime, commentCount, comment);
                            commentRows.add(newItem);
                        }
                    }
                }
                // A refresh rebinds the whole adapter. An append notifies only the inserted range,
                // starting at the old size: 20 existing rows plus 10 new ones gives an insert at
                // 20 with a count of 10.
                if (this.refresh) {
                    likesActivity.comments.clear();
                    likesActivity.comments.addAll(commentRows);
                    likesActivity.adapter.notifyDataSetChanged();
                } else {
                    int insertStart = likesActivity.comments.size();
                    likesActivity.comments.addAll(commentRows);
                    int added = commentRows.size();
                    likesActivity.adapter.notifyItemRangeInserted(insertStart, added);
                }
                int total = likesActivity.comments.size();
                // hasMore stays true while the list holds fewer rows than lastTimestamp. For
                // example, 20 rows against 35 keeps paging.
                boolean more = (long)total < likesActivity.lastTimestamp ? true : false;
                likesActivity.hasMore = more;
            } else {
                ArrayList<LikeGroup> likeRows = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        long deleted = item.optLong("id", 0L);
                        if (deleted > 0) {
                            String rawTitle = item.optString("title", "").trim();
                            String likedItemTitle = TextUtils.isEmpty(rawTitle) ? likesActivity.getString(2131887581) : rawTitle;
                            String countVal = MallApi.getCoverUrl(item);
                            long timeText = item.optLong("likeCount", 0L);
                            long likeCount = timeText < 0 ? 0L : timeText;
                            String coverUrl = item.optString("latestLikeTime", "");
                            String coverUrl2 = coverUrl;
                            // The like time is shown only through truncate, without the
                            // relative-time formatting that comments get.
                            coverUrl2 = ProfileLikesDetailActivity.truncate(coverUrl2);
                            JSONArray likersArr = item.optJSONArray("likers");
                            ArrayList<AvatarItem> likerAvatars = new ArrayList<>();
                            if (likersArr != null) {
                                // At most four liker avatars are kept per row. Likers without an
                                // openid are skipped and do not count toward the four.
                                for (int li = 0; li < likersArr.length() && likerAvatars.size() < 4; li++) {
                                    JSONObject lobj = likersArr.optJSONObject(li);
                                    if (lobj != null) {
                                        String lId = lobj.optString("openid", "").trim();
                                        if (!lId.isEmpty()) {
                                            lobj.optString("nickname", "");
                                            String lAvatar = AvatarUtils.getAvatarUrl(lobj);
                                            boolean lCustom = AvatarUtils.hasAvatarFlag(lobj);
                                            likerAvatars.add(new AvatarItem(lId, lAvatar, lCustom));
                                        }
                                    }
                                }
                            }
                            LikeGroup newItem = new LikeGroup(deleted, likedItemTitle, countVal, likeCount, coverUrl2, likerAvatars);
                            likeRows.add(newItem);
                        }
                    }
                }
                // Same replace-or-append rule and adapter notifications as for comment rows above.
                if (this.refresh) {
                    likesActivity.likes.clear();
                    likesActivity.likes.addAll(likeRows);
                    likesActivity.adapter.notifyDataSetChanged();
                } else {
                    int insertStart = likesActivity.likes.size();
                    likesActivity.likes.addAll(likeRows);
                    int added = likeRows.size();
                    likesActivity.adapter.notifyItemRangeInserted(insertStart, added);
                }
                int total = likesActivity.likes.size();
                boolean more = (long)total < likesActivity.lastTimestamp ? true : false;
                likesActivity.hasMore = more;
            }
            // Runs after both success paths, so the empty state reflects the list just updated.
            likesActivity.updateEmptyState();
            return;
        default:
        ProfileRelationsActivity relationsActivity = (ProfileRelationsActivity) this.owner;
            // Same stale-request check as above, against the relations activity's requestId.
            if (this.requestId != relationsActivity.requestId || relationsActivity.isFinishing()) {
                return;
            }
            relationsActivity.loading = false;
            relationsActivity.progressBar.setVisibility(8);
            TexturePool relationsResult = (TexturePool) this.result;
            // useHalfFloat false marks a failed load. owner then carries the error text, and a
            // fixed message is shown when it is null.
            if (!relationsResult.useHalfFloat) {
                String err = (String)relationsResult.owner;
                ToastHelper.show(relationsActivity, err != null ? err : "\u52a0\u8f7d\u5931\u8d25", 0);
                // A failed refresh empties the list and zeroes totalCount unless commentMode is
                // set. A failed append leaves the list unchanged.
                if (this.refresh && !this.commentMode) {
                    relationsActivity.allItems.clear();
                    relationsActivity.totalCount = 0;
                    relationsActivity.applyDiffUpdates();
                }
                return;
            }
            // totalCount comes from the result and bounds paging: hasMore stays true while fewer
            // rows are loaded, for example 40 of 57.
            relationsActivity.totalCount = relationsResult.count;
            org.json.JSONArray listArr = ((org.json.JSONArray)relationsResult.payload);
            ArrayList<RelationItem> results = new ArrayList<>();
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject obj = listArr.optJSONObject(i);
                if (obj != null) {
                    String peerId = obj.optString("openid", "").trim();
                    // Entries without an openid are dropped. A missing nickname falls back to the
                    // openid.
                    if (peerId.isEmpty()) continue;
                    String nick = obj.optString("nickname", "").trim();
                    boolean isFollowing = obj.optBoolean("following", false);
                    boolean isFollowedBy = obj.optBoolean("followedBy", false);
                    String subLine = obj.optString("signature", "").trim();
                    if (TextUtils.isEmpty(nick)) nick = peerId;
                    obj.optString("raldevanNo", "").trim();
                    String peerAvatar = AvatarUtils.getAvatarUrl(obj);
                    boolean peerAvatarSet = AvatarUtils.hasAvatarFlag(obj);
                    results.add(new RelationItem(peerId, nick, subLine, peerAvatar, peerAvatarSet, isFollowing, isFollowedBy));
                }
            }
            if (this.refresh) {
                relationsActivity.allItems.clear();
                relationsActivity.allItems.addAll(results);
            } else {
                relationsActivity.allItems.addAll(results);
            }
            int loaded = relationsActivity.allItems.size();
            boolean more = loaded < relationsActivity.totalCount;
            relationsActivity.hasMore = more;
            // The merged list is cached and then diffed into the view, for refresh and append
            // alike.
            relationsActivity.saveToCache();
            relationsActivity.applyDiffUpdates();
            return;
        }
    }
}
