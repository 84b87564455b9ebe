/*
 * Static helpers that turn a user JSON record into something Glide can load as a circular avatar.
 * Field readers pull the URL, open id and has-avatar flag from the record. resolveUrl maps them to
 * an absolute, versioned URL or a server avatar endpoint, and buildGlideModel wraps that URL,
 * adding a session header where needed. loadInto then applies the circle style and request options
 * before handing the model to Glide. A positive avatar version is added both as a v= query
 * parameter and as the cache signature, so raising it forces a fresh fetch. When no usable model
 * results, callers show the default drawable, run a fallback, or keep the image already shown.
 */
package app.mall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.device.DrawableIds;
import app.runner.StringUtils;
import app.account.SessionStore;
import androidx.core.widget.ImageViewCompat;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * 全局头像工具类，统一处理头像地址解析、圆形裁剪样式与 Glide 加载。
 */
public abstract class AvatarUtils {
    /**
     * JSON keys read from user records. avatarUrl is tried first, and avatar_url only when
     * avatarUrl is missing or empty.
     */
    public static final String KEY_AVATAR_URL = "avatarUrl";

    /**
     * The flag is accepted as boolean true, integer 1 or the text "true" in any case; see
     * hasAvatarFlag.
     */
    public static final String KEY_HAS_AVATAR = "hasAvatar";
    public static final String KEY_OPENID = "openid";
    public static final String KEY_AVATAR_URL_LEGACY = "avatar_url";
    private static final String KEY_OPENID_CAMEL = "openId";
    private static final String KEY_NICK = "nickname";
    /**
     * Drawable used as loading placeholder, as error image and by showDefaultAvatar.
     */
    public static final int DEFAULT_AVATAR = DrawableIds.ic_user_default_avatar;
    /**
     * Relative paths under either prefix count as server-hosted avatars, while any other relative
     * path counts as a default avatar. The shorter /profile/ form is rewritten onto /mall/profile/
     * before it is made absolute.
     */
    private static final String AVATAR_PATH_PREFIX = "/mall/profile/";
    private static final String AVATAR_PATH_NGINX = "/profile/";

    /**
     * The open-id endpoint wins when an open id is present, then the session-key endpoint; with
     * neither the result is null. Both query values are URL-encoded as UTF-8, and a positive
     * version is appended as v=.
     */
    public static String avatarUrlFor(long avatarVersion, String openId, String sessionKey) {
        String str = openIdAvatarUrl(avatarVersion, openId);
        if (str != null) return str;
        // With no open id and no session key there is no endpoint to ask, so null tells callers to
        // fall back.
        if (sessionKey == null || sessionKey.isEmpty()) return null;
        try {
            return appendVersion(avatarVersion,
                    app.net.UrlConnections.resolve("https://www.app.example/mall/mini/profile/avatar?SessionKey=") + URLEncoder.encode(sessionKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String openIdAvatarUrl(long version, String openId) {
        // Blank or whitespace-only ids give null. The id is trimmed before encoding, so
        // surrounding spaces never reach the query.
        if (openId == null || openId.trim().isEmpty()) return null;
        try {
            return appendVersion(version,
                    app.net.UrlConnections.resolve("https://www.app.example/mall/mini/user/avatar?openid=") + URLEncoder.encode(openId.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Zero or negative versions leave the URL untouched. Otherwise the separator depends on
     * whether a query already exists: version 42 turns "...?openid=x" into "...?openid=x&v=42",
     * and a URL without '?' gets "?v=42".
     */
    public static String appendVersion(long version, String url) {
        if (version <= 0L) return url;
        return StringUtils.newBuilder(url).append(url.contains("?") ? "&" : "?").append("v=").append(version).toString();
    }

    /**
     * A null user goes straight to the default avatar. Otherwise the version comes from the record
     * and then loads with keepCurrent false, so the default drawable is the placeholder while the
     * request runs.
     */
    public static void loadAvatar(ImageView target, JSONObject user, String sessionKey) {
        if (user == null) {
            showDefaultAvatar(target);
            return;
        }
        Context context = target.getContext();
        MallApi.fillAuthorInfo(context, user);
        long avatarVersion = MallApi.getAvatarVersion(user);
        if (context != null) {
            SessionStore store = SessionStore.getInstance(context);
            JSONObject profile = store.getProfile();
            String openId = getOpenId(profile);
            String userOpenId = getOpenId(user);
            // Only for the signed-in user's own record is the stored session version considered,
            // and the larger version wins. This means an avatar the user has just changed does not
            // load from an older cache entry, while other users keep the record's version.
            if (openId != null && userOpenId != null && openId.equals(userOpenId)) {
                avatarVersion = Math.max(avatarVersion, MallApi.resolveTimestamp(profile, store.getAvatarVersion()));
            }
        }
        String avatarUrl = getAvatarUrl(user);
        // A third key, avatar, is tried only here, after avatarUrl and avatar_url are both empty.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            String legacyAvatar = user.optString("avatar", "");
            if (!legacyAvatar.isEmpty()) {
                avatarUrl = legacyAvatar;
            }
        }
        // Here any non-empty URL counts as an avatar even without the flag, because resolveUrl
        // returns null whenever hasAvatar is false.
        boolean hasAvatar = hasAvatarFlag(user) || (avatarUrl != null && !avatarUrl.isEmpty());
        Object glideModel = buildGlideModel(avatarUrl, getOpenId(user), sessionKey, avatarVersion, hasAvatar);
        if (glideModel == null) {
            showDefaultAvatar(target);
            return;
        }
        loadInto(target, glideModel, avatarVersion, new UiUpdateTask(target, 0), false);
    }

    /**
     * Variant that takes the version from the caller and trusts only the explicit has-avatar flag,
     * so a record with a URL but no flag yields no model. With no model the fallback runs, unless
     * keepCurrent is set and the view already shows a drawable.
     */
    public static void loadAvatarThen(ImageView target, JSONObject user,
                                      String sessionKey, long avatarVersion,
                                      Runnable fallback, boolean keepCurrent) {
        Object model = null;
        if (user != null) {
            String avatarUrl = getAvatarUrl(user);
            boolean hasAvatar = hasAvatarFlag(user);
            model = buildGlideModel(avatarUrl, getOpenId(user), sessionKey, avatarVersion, hasAvatar);
        }
        if (model == null) {
            // The copied drawable is used only as a non-null test for an image already on screen.
            if (keepCurrent && currentDrawableCopy(target) != null) return;
            fallback.run();
            return;
        }
        loadInto(target, model, avatarVersion, fallback, keepCurrent);
    }

    /**
     * The bundled default drawable still goes through Glide with the circle options. This replaces
     * any pending Glide request on the view, so a late remote result cannot overwrite the default.
     */
    public static void showDefaultAvatar(ImageView target) {
        applyAvatarStyle(target);
        RequestOptions task = avatarOptions();
        Glide.with(target.getContext()).load(DEFAULT_AVATAR).apply(task)
                .into(target);
    }

    /**
     * 加载本机缓存的头像文件。
     */
    public static void loadLocalAvatar(ImageView target, File file) {
        // Files that fail the cache-path check are never loaded; the default avatar is shown
        // instead.
        if (!isCachedAvatarFile(file)) {
            if (file != null) file.getAbsolutePath();
            showDefaultAvatar(target);
            return;
        }
        BaseRequestOptions builder = avatarOptions();
        applyAvatarStyle(target);
        // A copy of the current image becomes the placeholder, so the view does not flash empty
        // while the file decodes.
        Drawable current = currentDrawableCopy(target);
        if (current != null) {
            builder = (RequestOptions) builder.placeholder(current);
        }
        // The signature combines modification time and size, so rewriting the file gives a new
        // cache key while an unchanged file keeps hitting Glide's cache.
        RequestOptions options = (RequestOptions) builder.signature(new ObjectKey("local-av-" + file.lastModified() + "-" + file.length()));
        Glide.with(target).as(Drawable.class).load(file).apply(options)
                .into(target);
    }

    /**
     * Circle crop with GIF animation off and hardware bitmap configs disallowed, so decoded
     * avatars stay ordinary, readable bitmaps.
     */
    public static RequestOptions avatarOptions() {
        return (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                .circleCrop())
                .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE))
                .set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
    }

    public static String currentOpenId(Context context) {
        if (context == null) return null;
        return getOpenId(SessionStore.getInstance(context).getProfile());
    }

    /**
     * Returns the stored session key only when MallApi.isMd5Hex accepts it; any other value, null
     * included, yields null.
     */
    public static String sessionKeyOf(SessionStore session) {
        if (session == null) return null;
        String value = session.getSessionKey();
        return MallApi.isMd5Hex(value) ? value : null;
    }

    /**
     * Returns true for boolean true, the number 1, or the text "true" in any case with surrounding
     * spaces. Anything else, including a missing key, is false.
     */
    public static boolean hasAvatarFlag(JSONObject user) {
        if (user == null) return false;
        if (user.optBoolean(KEY_HAS_AVATAR, false)) return true;
        if (user.optInt(KEY_HAS_AVATAR, 0) == 1) return true;
        return "true".equalsIgnoreCase(user.optString(KEY_HAS_AVATAR, "").trim());
    }

    /**
     * Compares the trimmed id exactly with the signed-in profile's open id; null or blank ids
     * never match.
     */
    public static boolean isCurrentUser(Context context, String openId) {
        if (context == null || openId == null) return false;
        String trimmed = openId.trim();
        if (trimmed.isEmpty()) return false;
        String currentOpenId = currentOpenId(context);
        return currentOpenId != null && currentOpenId.equals(trimmed);
    }

    /**
     * Accepts only a non-empty regular file whose path, after backslashes become slashes and the
     * text is lowercased, lies under an avatars directory and ends in profile_avatar.jpg. Header
     * paths are rejected first: ".../avatars/profile_avatar.jpg" passes, but
     * ".../profile_header/avatars/profile_avatar.jpg" fails.
     */
    public static boolean isCachedAvatarFile(File file) {
        if (file == null || !file.isFile() || file.length() <= 0L) return false;
        String normalized = file.getAbsolutePath().replace('\\', '/').toLowerCase();
        if (normalized.contains("/profile_header/") || normalized.contains("header_bg")) return false;
        return normalized.contains("/avatars/") && normalized.endsWith("/profile_avatar.jpg");

    }

    /**
     * A value counts as having no real avatar when it is null or blank, mentions a header
     * background, is a file: or content: URI, or is a relative path outside the two avatar
     * prefixes. For example, "/static/a.png" is a default, "/profile/u1.jpg" is not, and an http
     * URL without header markers is not.
     */
    public static boolean isDefaultAvatarUrl(String url) {
        if (url == null) return true;
        String trimmed = url.trim();
        if (trimmed.isEmpty()) return true;
        String lower = trimmed.toLowerCase();
        if (lower.contains("/mall/mini/user/headerbg")
                || lower.contains("/mall/mini/user/header_bg")
                || lower.contains("header_bg.jpg")
                || lower.contains("/profile_header/")
                || lower.contains("profile_header")
                || lower.startsWith("file:")
                || lower.startsWith("content:")) {
            return true;
        }
        return trimmed.startsWith("/") && !trimmed.trim().startsWith(AVATAR_PATH_PREFIX) && !trimmed.startsWith(AVATAR_PATH_NGINX);
    }

    /**
     * Empty strings become null, so callers need only a null check.
     */
    public static String getAvatarUrl(JSONObject user) {
        if (user == null) return null;
        String value = user.optString(KEY_AVATAR_URL, "");
        if (value.isEmpty()) value = user.optString(KEY_AVATAR_URL_LEGACY, "");
        return value.isEmpty() ? null : value;
    }

    public static String getNickname(JSONObject user) {
        if (user == null) return null;
        String value = user.optString(KEY_NICK, "");
        if (value.isEmpty()) value = user.optString("nickName", "");
        return value.isEmpty() ? null : value;
    }

    /**
     * Falls back from openid to openId. The value is not trimmed here, unlike in isCurrentUser.
     */
    public static String getOpenId(JSONObject user) {
        if (user == null) return null;
        String value = user.optString(KEY_OPENID, "");
        if (value.isEmpty()) value = user.optString(KEY_OPENID_CAMEL, "");
        return value.isEmpty() ? null : value;
    }

    /**
     * Same resolution as the first step of buildGlideModel, but returns the plain URL string with
     * no header wrapping.
     */
    public static String resolveAvatarUrl(JSONObject user, String sessionKey, long avatarVersion) {
        if (user == null) return null;
        String avatarUrl = getAvatarUrl(user);
        boolean hasAvatar = hasAvatarFlag(user);
        return resolveUrl(avatarUrl, getOpenId(user), sessionKey, avatarVersion, hasAvatar);
    }

    /**
     * Without the has-avatar flag the result is null outright. Empty, default-looking or
     * header-background values are replaced by the endpoint from avatarUrlFor. data:image URIs
     * pass through unchanged, absolute http(s) URLs only gain the version, and server-relative
     * paths become absolute on the app host.
     */
    public static String resolveUrl(String avatarUrl, String openId,
                                    String sessionKey, long avatarVersion, boolean hasAvatar) {
        if (!hasAvatar) return null;
        // Negative versions are clamped to zero, which appendVersion treats as no version.
        if (avatarVersion <= 0L) avatarVersion = 0L;
        if (avatarUrl == null || avatarUrl.trim().isEmpty()) {
            return avatarUrlFor(avatarVersion, openId, sessionKey);
        }
        String raw = avatarUrl.trim();
        if (isDefaultAvatarUrl(raw)) {
            return avatarUrlFor(avatarVersion, openId, sessionKey);
        }
        // Inline data URIs are returned without a version, since a query suffix would corrupt
        // their payload.
        if (raw.startsWith("data:image/")) return raw;
        if (raw.startsWith("http://") || raw.startsWith("https://")) {
            String lower = raw.toLowerCase();
            if (lower.contains("headerbg") || lower.contains("header_bg")) {
                return avatarUrlFor(avatarVersion, openId, sessionKey);
            }
            return appendVersion(avatarVersion, raw);
        }
        // The 8 passed below is the length of "/profile". The tail from its closing slash onward
        // follows the new prefix, so "/profile/a.jpg" becomes "/mall/profile/a.jpg".
        if (raw.trim().startsWith(AVATAR_PATH_PREFIX) || raw.startsWith(AVATAR_PATH_NGINX)) {
            String path = raw.trim();
            if (path.isEmpty()) {
                path = "";
            } else if (!path.startsWith(AVATAR_PATH_PREFIX) && path.startsWith(AVATAR_PATH_NGINX)) {
                // "/profile/..." 改写为 "/mall/profile/..."
                path = app.util.InlineHelpers.appendFrom(8, path, new StringBuilder("/mall/profile"));
            }
            if (path != null && !path.isEmpty()) {
                // For example, "/mall/profile/a.jpg" with version 3 becomes the host URL followed
                // by "/mall/profile/a.jpg?v=3".
                return appendVersion(avatarVersion, app.net.UrlConnections.resolve("https://www.app.example").concat(path));
            }
            return avatarUrlFor(avatarVersion, openId, sessionKey);
        }
        // Any other form, such as a bare file name without a leading slash, is replaced by the
        // server endpoint.
        return avatarUrlFor(avatarVersion, openId, sessionKey);
    }

    /**
     * Center-crop, then rounded corners. Radii below 1 are raised to 1 because RoundedCorners
     * requires a positive radius.
     */
    public static RequestOptions roundedOptions(int radiusDp) {
        int radius = Math.max(1, radiusDp);
        return (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius)))
                .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE))
                .set(Downsampler.ALLOW_HARDWARE_CONFIG, Boolean.FALSE);
    }

    /**
     * Returns a mutable copy from the drawable's constant state, so it can act as a placeholder
     * without sharing state with the drawable about to be replaced. Drawables without a constant
     * state are returned as they are, and null means the view shows nothing.
     */
    public static Drawable currentDrawableCopy(ImageView target) {
        Drawable drawable = target.getDrawable();
        if (drawable == null) return null;
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState != null ? constantState.newDrawable().mutate() : drawable;
    }

    /**
     * After resolving the URL, data URIs are returned as strings, relative default paths are
     * rejected, and header-background URLs are swapped for the endpoint. Everything else passes
     * through MallApi.resolveMediaSource; when that does not yield a string, the endpoint URL is
     * used. A null result means there is nothing to load.
     */
    public static Object buildGlideModel(String avatarUrl, String openId,
                                         String sessionKey, long avatarVersion, boolean hasAvatar) {
        String resolved = resolveUrl(avatarUrl, openId, sessionKey, avatarVersion, hasAvatar);
        if (resolved == null || resolved.isEmpty()) return null;
        if (resolved.startsWith("data:image/")) return resolved;
        // Only non-http values that still look like defaults are dropped. Absolute URLs flagged
        // for header markers continue, so the next check swaps them for the endpoint.
        if (isDefaultAvatarUrl(resolved) && !resolved.startsWith("http://") && !resolved.startsWith("https://")) {
            return null;
        }
        long requestVersion = avatarVersion > 0L ? avatarVersion : 0L;
        if (resolved.toLowerCase().contains("headerbg") || resolved.toLowerCase().contains("header_bg")) {
            return avatarUrlFor(requestVersion, openId, sessionKey);
        }
        Object source = MallApi.resolveMediaSource(resolved);
        if (!(source instanceof String)) {
            String fallbackUrl = avatarUrlFor(requestVersion, openId, sessionKey);
            if (fallbackUrl == null || fallbackUrl.isEmpty()) return null;
            source = fallbackUrl;
        }
        String url = (String) source;
        // Only the session-key endpoint gets the header form; the open-id endpoint and other URLs
        // stay plain strings. GlideUrl caches by the URL string, so the header does not split
        // cache entries.
        if (url.contains("/mall/mini/profile/avatar") && sessionKey != null && !sessionKey.isEmpty()) {
            // 需要登录态的头像接口通过 SessionKey 请求头访问
            LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
            headerBuilder.addHeader("SessionKey", sessionKey);
            return new GlideUrl(url, headerBuilder.build());
        }
        return url;
    }

    /**
     * 圆形头像样式：居中裁剪并按椭圆轮廓裁切。
     */
    public static void applyAvatarStyle(ImageView target) {
        // Padding, color filter and tint are reset, so styling left on the same view does not show
        // on the avatar.
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        target.setPadding(0, 0, 0, 0);
        target.setBackgroundResource(DrawableIds.bg_avatar_oval_clip);
        target.setOutlineProvider(new AvatarOutlineProvider());
        target.setClipToOutline(true);
        target.clearColorFilter();
        ImageViewCompat.setImageTintList(target, null);
        // Before the first layout the view has no size and its outline cannot be computed. A
        // layout-change listener is added, and the method returns without invalidating the
        // outline.
        if (target.getWidth() == 0 || target.getHeight() == 0) {
            target.addOnLayoutChangeListener(new LayoutChangeRemover(0));
            return;
        }
        target.invalidateOutline();
    }

    /**
     * Rounded-rectangle counterpart of applyAvatarStyle. It makes the same resets, but clears the
     * background and gives the outline provider the radius, clamped to at least 1.
     */
    public static void applyCornerStyle(ImageView target, int radiusDp) {
        float radius = Math.max(1, radiusDp);
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        target.setPadding(0, 0, 0, 0);
        target.setBackground(null);
        target.setOutlineProvider(new RoundOutlineProvider(radius, 0));
        target.setClipToOutline(true);
        target.clearColorFilter();
        ImageViewCompat.setImageTintList(target, null);
        if (target.getWidth() == 0 || target.getHeight() == 0) {
            target.addOnLayoutChangeListener(new LayoutChangeRemover(1));
            return;
        }
        target.invalidateOutline();
    }

    /**
     * Screens the model before loading it. Blank, default or header-background strings, files
     * outside the avatar cache and default-looking URIs are not loaded. In those cases, and for
     * null, useTransition keeps an image already on screen; otherwise the default avatar is shown.
     * Accepted models load with version 0, so no cache signature is added.
     */
    public static void loadAvatarObject(ImageView target, Object model, boolean useTransition) {
        if (model instanceof String) {
            String raw = ((String) model).trim();
            if (raw.isEmpty() || isDefaultAvatarUrl(raw)
                    || raw.toLowerCase().contains("headerbg") || raw.toLowerCase().contains("header_bg")) {
                if (useTransition && currentDrawableCopy(target) != null) return;
                showDefaultAvatar(target);
                return;
            }
        } else if (model instanceof File) {
            if (!isCachedAvatarFile((File) model)) {
                if (useTransition && currentDrawableCopy(target) != null) return;
                showDefaultAvatar(target);
                return;
            }
        } else if (model instanceof Uri && isDefaultAvatarUrl(String.valueOf(model))) {
            if (useTransition && currentDrawableCopy(target) != null) return;
            showDefaultAvatar(target);
            return;
        }
        if (model != null) {
            loadInto(target, model, 0L, new UiUpdateTask(target, 0), useTransition);
            return;
        }
        if (useTransition) {
            if (currentDrawableCopy(target) != null) return;
            showDefaultAvatar(target);
            return;
        }
        showDefaultAvatar(target);
    }

    /**
     * 原生 File API 检查并返回 File。
     */
    public static File cachedAvatarFile(String path) {
        if (path == null || path.isEmpty()) return null;
        File file = new File(path);
        return isCachedAvatarFile(file) ? file : null;
    }

    /**
     * With keepCurrent and an image on screen, that image is the placeholder. With keepCurrent but
     * nothing shown, no placeholder is set, and without keepCurrent the default drawable is used.
     * The default drawable is always the error image. A positive version becomes an "av-"-prefixed
     * signature, so a new version misses the old cache entry.
     */
    public static void loadInto(ImageView target, Object model, long avatarVersion,
                                Runnable fallback, boolean keepCurrent) {
        applyAvatarStyle(target);
        BaseRequestOptions options = avatarOptions();
        Drawable current = currentDrawableCopy(target);
        int placeholder = DEFAULT_AVATAR;
        if (keepCurrent && current != null) {
            options = (RequestOptions) options.placeholder(current);
        } else if (!keepCurrent) {
            options = (RequestOptions) options.placeholder(placeholder);
        }
        BaseRequestOptions withError = (RequestOptions) options.error(placeholder);
        BaseRequestOptions timed = avatarVersion > 0L ? (RequestOptions) withError.signature(new ObjectKey(StringUtils.withPrefix(avatarVersion, "av-"))) : withError;
        Glide.with(target).load(model).apply(timed)
                .listener(new GlideFallbackListener(keepCurrent, target, fallback))
                .into(target);
    }

}
