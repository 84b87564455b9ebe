/*
 * Turns one comment's JSON object into an immutable value for display. fromJson reads each field
 * from one of several alternative keys, decides whether the comment belongs to the current user,
 * and turns the timestamp into a relative or short date label. It then passes everything to the
 * constructor, which also derives a one-character initial and a palette color from the nickname
 * for the avatar fallback.
 */
package app.mall;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.bumptech.glide.d_2;
import org.json.JSONObject;

public final class FeedbackComment {

    public final long id;

    /** 昵称 */
    public final String nickname;

    /** 评论内容 */
    public final String content;

    /** 展示用的时间（相对格式） */
    public final String time;

    /** 头像 URL */
    public final String avatarUrl;

    /** 是否有头像 */
    public final boolean hasAvatar;

    /** 头像版本号 */
    public final long avatarVersion;

    /** 头像 openid */
    public final String openId;

    /** 昵称首字，用于头像 fallback */
    public final String avatarInitial;

    /** 头像 fallback 背景色 */
    public final int colorIndex;

    /**
     * True when the trimmed openids match directly or after UiHelper.normalizePhone, or when the
     * JSON itself carries isMine=true.
     */
    public final boolean isMine;

    //  ── 构造 ──

    public FeedbackComment(long id, String nickname, String content, String time,
                           String avatarUrl, boolean hasAvatar, long avatarVersion, String openId, boolean isMine) {
        this.id = id;
        this.nickname = nickname;
        this.content = content;
        this.time = time;
        this.avatarUrl = avatarUrl;
        this.hasAvatar = hasAvatar;
        this.avatarVersion = avatarVersion;
        this.openId = openId;

        // 初始化头像 fallback data
        avatarInitial = nickname.isEmpty() ? "友" : String.valueOf(nickname.charAt(0));
        // The nickname must be non-null. The hash stays within 0 to palette length minus 1 because
        // it is reduced after each character and chars are non-negative. With an 8-entry palette,
        // "ab" gives (97*13)%8=5, then (98*13+5)%8=7.
        int hash = 0;
        for (int i = 0, len = nickname.length(); i < len; i++) {
            hash = (nickname.charAt(i) * 13 + hash) % UiHelper.palette.length;
        }
        // Stores the palette value itself, not its position.
        colorIndex = UiHelper.palette[Math.abs(hash) % UiHelper.palette.length];

        this.isMine = isMine;
    }

    //  ── 工厂 ──

    public static FeedbackComment fromJson(Context context, JSONObject obj, String currentUserOpenId) {
        // 默认昵称用 i18n 字符串
        Context lang = d_2.E(context);
        String defaultNickname = lang.getString(2131888060);
        // The second string is compared with the incoming nickname, so a comment labelled with
        // that self-label is shown under the default name instead.
        String myNickname = lang.getString(2131888055);

        String nickname = obj.optString("nickname", "");
        if (TextUtils.isEmpty(nickname)) nickname = obj.optString("author", "");
        if (TextUtils.isEmpty(nickname)) nickname = obj.optString("user", defaultNickname);
        // A nickname that is empty, or equals "我" or the localized self-label, is replaced by the
        // default name.
        if (TextUtils.isEmpty(nickname) || "我".equals(nickname) || myNickname.equals(nickname)) {
            nickname = defaultNickname;
        }

        String content = obj.optString("content", "");
        if (TextUtils.isEmpty(content)) content = obj.optString("text", "");

        String avatarUrl = obj.optString("avatarUrl", "");
        if (TextUtils.isEmpty(avatarUrl)) avatarUrl = obj.optString("avatar_url", "");
        // An empty URL under both keys becomes null, so callers can test avatarUrl for null.
        if (TextUtils.isEmpty(avatarUrl)) avatarUrl = null;

        // hasAvatar：JSON 布尔、数字 1、字符串 "true" 或有 avatarUrl 均视为有头像
        boolean hasAvatar = obj.optBoolean("hasAvatar", false)
                || obj.optInt("hasAvatar", 0) == 1
                || "true".equalsIgnoreCase(obj.optString("hasAvatar", "").trim())
                || !TextUtils.isEmpty(avatarUrl);

        // avatarVersion：双字段
        long avatarVersion = obj.optLong("avatarVersion", 0L);
        if (avatarVersion <= 0) avatarVersion = obj.optLong("avatar_version", 0L);

        // openId：双字段
        String openId = obj.optString("openid", null);
        if (TextUtils.isEmpty(openId)) openId = obj.optString("openId", null);

        String currentNorm = currentUserOpenId != null ? currentUserOpenId.trim() : "";
        String authorNorm = openId != null ? openId.trim() : "";
        boolean isMine;
        // Ownership by comparison needs both ids non-empty after trimming; a null
        // currentUserOpenId, for example, gives false here.
        if (!currentNorm.isEmpty() && !authorNorm.isEmpty()) {
            if (currentNorm.equals(authorNorm)) {
                isMine = true;
            } else {
                // openid 不一致时比较规范化后的值
                String me = UiHelper.normalizePhone(currentNorm);
                String author = UiHelper.normalizePhone(authorNorm);
                // An empty normalized value for the current user never matches, so two ids that
                // both normalize to empty are not treated as the same author.
                isMine = !TextUtils.isEmpty(me) && me.equals(author);
            }
        } else {
            isMine = false;
        }
        // 后端若明确下发 isMine=true，以后端为准
        if (!isMine && obj.optBoolean("isMine", false)) isMine = true;

        long id = obj.optLong("id", 0L);
        String time = obj.optString("createTime", obj.optString("time", ""));

        // 时间解析：近期显示相对时间，否则显示日期
        Context timeContext = d_2.E(lang);
        String timeStr = "";
        // timeStr receives the trimmed value inside the condition; when time is blank it stays
        // empty and is returned as is.
        if (time != null && !(timeStr = time.trim()).isEmpty()) {
            long ms = 0L;
            boolean parsed = false;
            try {
                ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .parse(timeStr.replace('T', ' ').replace('/', '-')).getTime();
                parsed = true;
            } catch (Exception e1) {
                try {
                    ms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                            .parse(timeStr).getTime();
                    parsed = true;
                } catch (Exception e2) {
                    // 无法解析，截取前 16 位
                    if (timeStr.length() > 16) timeStr = timeStr.substring(0, 16);
                }
            }
            if (parsed) {
                long diff = System.currentTimeMillis() - ms;
                // Times in the future give a negative diff and also land in this branch.
                if (diff < 60_000L) {
                    timeStr = timeContext.getString(2131888054);   // i18n
                } else if (diff < 3_600_000L) {
                    // Whole minutes, rounded down: a diff of 150,000 ms passes 2.
                    timeStr = timeContext.getString(2131888056, (int) (diff / 60_000L));
                } else if (diff < 86_400_000L) {
                    // Whole hours, rounded down: 7,200,000 ms passes 2.
                    timeStr = timeContext.getString(2131888053, (int) (diff / 3_600_000L));
                } else {
                    // 按默认 Locale 格式化日期
                    try {
                        Date d = new Date(ms);
                        // Anything 24 hours or older shows month, day and time without the year.
                        timeStr = new SimpleDateFormat("M-d HH:mm", Locale.getDefault()).format(d);
                    } catch (Exception e1) {
                        if (timeStr.length() > 16) timeStr = timeStr.substring(0, 16);
                    }
                }
            }
        }

        return new FeedbackComment(id, nickname, content, timeStr, avatarUrl, hasAvatar, avatarVersion, openId, isMine);
    }
}
