/*
 * Immutable model of one media entry, built from a server JSON object or as a local placeholder.
 * fromJson returns null for null input and for entries without a positive id. Otherwise parseItem
 * reads the pin state from several encodings, resolves timestamps through firstTimeMillis and
 * picks a display status text, checking the transcode state before the review status. Status texts
 * come from Android string resources when the static context field it reads is set, and from
 * built-in Chinese strings when it is not. withPinned returns a changed copy rather than mutating,
 * and sortItems orders a list in place with the shared comparator.
 */
package app.mall;

import android.content.Context;
import android.text.TextUtils;

import com.raldevan.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class MediaItem {
    public final long id;
    public final String title;
    /**
     * Counts are stored already formatted by MallApi.formatCount, not as numbers.
     */
    public final String likeCount;
    public final String viewCount;
    public final String coverUrl;
    public final String previewUrl;
    public final String statusText;
    /** 转码状态（小写）：processing/failed/"" */
    public final String transcodeStatus;
    /** 审核状态码：1=审核中 3=未通过 4=已屏蔽 */
    public final int status;
    /** 是否已收藏 */
    public final Boolean favorited;
    /** 是否已点赞 */
    public final Boolean liked;
    /**
     * Null for parsed items; savingPlaceholder sets it to "__saving__".
     */
    public final String tag;
    public final boolean pinned;
    /**
     * Zero when not pinned; parseItem raises a pinned item with no readable time to 1, so pinned
     * parsed items always have a value above zero.
     */
    public final long pinnedAt;
    /**
     * Result of firstTimeMillis on publishTime, then createTime; 0 when neither key yields a
     * value.
     */
    public final long publishTime;
    /**
     * One instance is shared by all callers, so firstTimeMillis locks on it around each parse
     * because SimpleDateFormat keeps mutable state while parsing.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SortComparator comparator = new SortComparator(2);

    public MediaItem(long id, String title, int status, String statusText,
                     String transcodeStatus, String coverUrl, String previewUrl,
                     String viewCount, String likeCount, boolean pinned, long pinnedAt,
                     long publishTime, Boolean liked, Boolean favorited, String tag) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.statusText = statusText;
        this.transcodeStatus = transcodeStatus;
        this.coverUrl = coverUrl;
        this.previewUrl = previewUrl;
        this.viewCount = viewCount;
        this.likeCount = likeCount;
        this.pinned = pinned;
        this.pinnedAt = pinnedAt;
        this.publishTime = publishTime;
        this.liked = liked;
        this.favorited = favorited;
        this.tag = tag;
    }

    /**
     * Builds a temporary entry for an item still being saved. The id of -1 and the "__saving__"
     * tag keep it apart from parsed items, whose ids are above zero and whose tag is null. The
     * trimmed url becomes the cover and publishTime is the current clock time. url must not be
     * null, since trim is called on it.
     */
    public static MediaItem savingPlaceholder(String url) {
        String trimmed = url.trim();
        long now = System.currentTimeMillis();
        return new MediaItem(-1, "", 0, "保存中", "saving", trimmed, "", "0", "0", false, 0, now, null, null, "__saving__");
    }

    /**
     * Returns null for null input and whenever parseItem rejects the object, e.g. an id of 0, a
     * negative id or a missing id.
     */
    public static MediaItem fromJson(JSONObject obj) {
        MediaItem result;
        if(obj != null && (result = parseItem(obj)) != null) {
            return result;
        }
        return null;
    }

    private static MediaItem parseItem(JSONObject obj) {
        long id = obj.optLong("id", 0L);
        if(id <= 0L) {
            return null;
        }
        int status = obj.optInt("status", 0);
        String transcodeStatus = obj.optString("transcodeStatus", "").trim().toLowerCase();
        String statusText = "";
        Boolean liked = VideoActionUiHelper.parseBooleanField("liked", obj);
        Boolean favorited = VideoActionUiHelper.parseBooleanField("favorited", obj);
        boolean pinned = false;
        // pinned may arrive as a Boolean, as a number where any non-zero value pins, or as the
        // string "1", "true", "0" or "false"; true and false are matched ignoring case.
        Object ob = obj.opt("pinned");
        if(ob instanceof Boolean) {
            pinned = (Boolean) ob;
        } else if(ob instanceof Number) {
            pinned = ((Number) ob).intValue() != 0;
        } else {
            boolean explicit = false;
            if(ob instanceof String) {
                String str = ((String) ob).trim();
                if("1".equals(str) || "true".equalsIgnoreCase(str)) {
                    pinned = true;
                    explicit = true;
                } else if("0".equals(str) || "false".equalsIgnoreCase(str)) {
                    pinned = false;
                    explicit = true;
                }
            }
            // 无法从 pinned 字段判定时，回退到 optBoolean 与 pinnedAt
            if(!explicit) {
                if(obj.optBoolean("pinned", false)) {
                    pinned = true;
                } else {
                    // Last resort: any non-empty pinnedAt text other than "null" counts as pinned,
                    // even when the pinned field itself is absent.
                    String pinnedAtText = obj.optString("pinnedAt", "").trim();
                    pinned = !pinnedAtText.isEmpty() && !"null".equalsIgnoreCase(pinnedAtText);
                }
            }
        }
        // pinnedAt is read only for pinned items; unpinned items store 0.
        long pinnedAt = pinned ? firstTimeMillis(obj, "pinnedAt") : 0L;
        if(pinned && pinnedAt <= 0L) {
            pinnedAt = 1L;
        }
        long publishTime = firstTimeMillis(obj, "publishTime", "createTime");
        // The JSON title goes into the constructor's title argument, despite the local name.
        String statusText2 = obj.optString("title", "");
        String transcode2 = obj.optString("transcodeStatus", "").trim().toLowerCase();
        // Transcode state wins over review status, so a processing or failed transcode replaces
        // the text for e.g. status 3. Status 2 and any status not listed leave the text empty.
        if("processing".equals(transcode2)) {
            Context ctx = com.bumptech.glide.d_2.a;
            statusText = ctx != null ? ctx.getString(R.string.video_status_processing) : "视频自检中";
        } else if("failed".equals(transcode2)) {
            Context ctx2 = com.bumptech.glide.d_2.a;
            statusText = ctx2 != null ? ctx2.getString(R.string.video_status_failed_transcode) : "自检失败";
        } else if(status == 2) {
            statusText = "";
        } else if(status == 1) {
            Context ctx3 = com.bumptech.glide.d_2.a;
            statusText = ctx3 != null ? ctx3.getString(R.string.video_status_reviewing) : "审核中";
        } else if(status == 3) {
            Context ctx4 = com.bumptech.glide.d_2.a;
            statusText = ctx4 != null ? ctx4.getString(R.string.video_status_rejected) : "未通过";
        } else if(status == 4) {
            Context ctx5 = com.bumptech.glide.d_2.a;
            statusText = ctx5 != null ? ctx5.getString(R.string.video_status_hidden) : "已屏蔽";
        } else if(!TextUtils.isEmpty(null) && "zh".equals(com.bumptech.glide.d_2.k(com.bumptech.glide.d_2.a))) {
            throw null;
        }
        return new MediaItem(
                id,
                statusText2,
                status,
                statusText,
                transcode2,
                MallApi.getCoverUrl(obj),
                MallApi.getVideoUrl(obj),
                MallApi.formatCount(obj.optLong("viewCount", 0L)),
                MallApi.formatCount(obj.optLong("likeCount", 0L)),
                pinned,
                pinnedAt,
                publishTime,
                liked,
                favorited,
                null
        );
    }

    /**
     * Returns the time from the first key that yields a value; absent and JSON null values are
     * skipped. A Number ends the search at once, even when it is 0 or negative, and a positive
     * number below 100000000000 is taken as seconds, e.g. 1700000000 becomes 1700000000000. A
     * numeric string is returned as parsed, without that scaling. Other text is tried against
     * DATE_FORMAT, and on failure the next key is tried. Returns 0 when no key yields a value.
     */
    public static long firstTimeMillis(JSONObject obj, String... keys) {
        for(String key : keys) {
            Object value = obj.opt(key);
            if(value != null && value != JSONObject.NULL) {
                if(value instanceof Number) {
                    long numeric = ((Number) value).longValue();
                    return numeric > 0L && numeric < 100000000000L ? numeric * 1000L : numeric;
                }
                String text = String.valueOf(value).trim();
                if(!text.isEmpty() && !"null".equalsIgnoreCase(text)) {
                    try {
                        return Long.parseLong(text);
                    } catch(NumberFormatException ignored) {
                        SimpleDateFormat simpleDateFormat = DATE_FORMAT;
                        synchronized(simpleDateFormat) {
                            try {
                                Date parsed = DATE_FORMAT.parse(text);
                                if(parsed != null) {
                                    return parsed.getTime();
                                }
                            } catch(ParseException ignored2) {
                            }
                        }
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Sorts the given list in place; lists of 0 or 1 items are returned without sorting.
     */
    public static void sortItems(ArrayList ls) {
        if(ls.size() <= 1) {
            return;
        }
        Collections.sort(ls, comparator);
    }

    /**
     * Returns a copy with only the pin state changed; when pinned is false, the pinnedAt argument
     * is ignored and 0 is stored.
     */
    public final MediaItem withPinned(long pinnedAt, boolean pinned) {
        long time;
        if(pinned) {
            time = pinnedAt;
        } else {
            time = 0L;
        }
        Boolean favorited = this.favorited;
        String tag = this.tag;
        return new MediaItem(id, title, status, statusText, transcodeStatus, coverUrl, previewUrl, viewCount, likeCount, pinned, time, publishTime, liked, favorited, tag);
    }
}
