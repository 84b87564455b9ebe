package app.remote;

import app.bridge.CallbackBridge;

import G1.SubtitleParser;
import G1.SubtitleParserFactory;

import G2.ByteBufferDataSource;
import G2.MediaInitializer;

import H1.JsCallbackHelper;

import J1.SsaParser;

import K1.SubripParser;

import K2.GifDrawable;
import K2.GifFrameLoader;

import K4.ObjectFactory;

import L1.FilterRegistry;

import M1.Tx3gParser;

import app.ui.handlers.VideoGestureListener;

import M2.PoolFactory;

import N1.Mp4VttParser;

import O.TouchHandler;

import O2.CardViewHolder;

import P0.BatchEditConnection;

import T2.ByteBufferUtils;

import U2.PoolResetter;

import app.emoji.Request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import androidx.cardview.widget.CardView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import l.PopupCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppUtils;

import app.mall.TextInfo;

import com.bumptech.glide.d_2;

import app.prefs.AppPrefs;

import V0.AudioFormat2;

import Z0.HttpClient;

import f0.RoundRectDrawable;
import f0.ShadowPadding;

import l.PopupAnchor;

import x2.CacheKeyUpdater;
import x2.Options;
import x2.ResourceEncoder;

import z2.Resource;

public class ProgramApi implements SubtitleParserFactory, MediaInitializer, ResourceEncoder, ObjectFactory, PoolFactory, PoolResetter, PopupCallback, CacheKeyUpdater {
    public static ProgramApi instance;
    public static ProgramApi secondaryInstance;
    public final int type;

    public ProgramApi(int type) {
        this.type = type;
    }

    /**
     * Fetches one program by uuid; a null uuid is sent as empty. Each timeout is floored at 1000
     * ms, so passing 0 gives 1000 rather than no timeout. Checked exceptions escape through
     * sneakyThrow, so callers get them undeclared.
     */
    public static JSONObject fetchProgramDetail(int connectTimeout, int readTimeout, String uuid) {
        try {
            String url = d_2.w(new StringBuilder("/app/program/detail?uuid=").append(uuid == null ? "" : uuid).append("&platform=android&app_version_code=73").toString());
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            JSONObject jsonObject;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(Math.max(1000, connectTimeout));
                connection.setReadTimeout(Math.max(1000, readTimeout));
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
                d_2.a(connection);
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                jsonObject = new JSONObject(sb.toString());
                // A body with no uuid but with a msg is treated as an error payload. A body
                // lacking both is returned as it is.
                if (jsonObject.optString("uuid", "").isEmpty() && jsonObject.has("msg")) {
                    String message = jsonObject.optString("msg", "");
                    if (message.isEmpty()) {
                        message = "接口未返回有效子程序数据";
                    }
                    throw new Exception("服务端返回错误: " + message);
                }
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception unused) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                throw th;
            }
            // Only reached after a 200 response was read, so reader and connection are both
            // non-null here.
            try {
                reader.close();
            } catch (Exception unused) {
            }
            connection.disconnect();
            return jsonObject;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Lazily creates the shared instance with type 0. Being synchronized keeps concurrent first
     * calls from creating two.
     */
    public static synchronized ProgramApi getInstance() {
        if (instance == null) {
            instance = new ProgramApi(0);
        }
        return instance;
    }

    /**
     * Posts body as UTF-8 JSON. It throws unless the status is 200 and the reply parses as a JSON
     * object; the reply itself is discarded.
     */
    public static void postJson(String path, JSONObject body) throws Exception {
        String url = d_2.w(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            int responseCode = connection.getResponseCode();
            // From 400 upward the error stream is read, so the server's reply text can go into the
            // exception message. A null error stream leaves only the status code.
            InputStream responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (responseStream == null) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(responseStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    sb.append(line);
                }
            }
            // Checked after reading so the failure message carries the reply body.
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode + " " + sb);
            }
            // Parsed only to reject a malformed response body
            new JSONObject(sb.toString());
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
    }

    /**
     * Deletes text around a collapsed caret, but only when a Request span lies in the range, and
     * widens the range to cover every such span whole so that none is left half-deleted. It
     * returns false, leaving the text untouched, on null text, negative lengths, no caret, a
     * non-empty selection, a broken surrogate pair in code-point mode, or no Request span. For
     * example, with the caret at 10, beforeLength 1 and a span over 6..10, the range 9..10 widens
     * to 6..10 and four chars go.
     */
    public static boolean handleDeleteSurroundingText(BatchEditConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        int start;
        int end;
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        if (inCodePoints) {
            // Step back over the requested code points; a broken surrogate pair yields -1
            int remainingBefore = Math.max(beforeLength, 0);
            int length = editable.length();
            start = -1;
            if (selectionStart >= 0 && length >= selectionStart && remainingBefore >= 0) {
                boolean waitingHighSurrogate = false;
                while (true) {
                    if (remainingBefore == 0) {
                        start = selectionStart;
                        break;
                    }
                    selectionStart--;
                    if (selectionStart < 0) {
                        // Running off the start while a low surrogate still waits for its high
                        // half means the pair is broken, so start stays -1.
                        if (!waitingHighSurrogate) {
                            start = 0;
                        }
                        break;
                    }
                    char charAt = editable.charAt(selectionStart);
                    if (waitingHighSurrogate) {
                        if (!Character.isHighSurrogate(charAt)) {
                            break;
                        }
                        waitingHighSurrogate = false;
                        remainingBefore--;
                        continue;
                    }
                    // A plain char counts as one code point. A surrogate counts only together with
                    // its partner, so a pair uses up one unit of remainingBefore.
                    if (!Character.isSurrogate(charAt)) {
                        remainingBefore--;
                        continue;
                    }
                    // Walking backwards, a high surrogate must come after its low half has been
                    // seen. Meeting one first means it is unpaired, and the call fails.
                    if (Character.isHighSurrogate(charAt)) {
                        break;
                    }
                    waitingHighSurrogate = true;
                }
            }
            // Step forward over the requested code points; a broken surrogate pair yields -1
            int remainingAfter = Math.max(afterLength, 0);
            int length2 = editable.length();
            end = -1;
            if (selectionEnd >= 0 && length2 >= selectionEnd && remainingAfter >= 0) {
                boolean waitingLowSurrogate = false;
                while (true) {
                    if (remainingAfter == 0) {
                        end = selectionEnd;
                        break;
                    }
                    if (selectionEnd >= length2) {
                        // Reaching the end with a high surrogate still open means a broken pair,
                        // so end stays -1.
                        if (!waitingLowSurrogate) {
                            end = length2;
                        }
                        break;
                    }
                    char charAt = editable.charAt(selectionEnd);
                    if (waitingLowSurrogate) {
                        if (!Character.isLowSurrogate(charAt)) {
                            break;
                        }
                        waitingLowSurrogate = false;
                        remainingAfter--;
                        selectionEnd++;
                        continue;
                    }
                    if (!Character.isSurrogate(charAt)) {
                        remainingAfter--;
                        selectionEnd++;
                        continue;
                    }
                    // Walking forwards, a low surrogate with no high surrogate before it is
                    // unpaired, and the call fails.
                    if (Character.isLowSurrogate(charAt)) {
                        break;
                    }
                    selectionEnd++;
                    waitingLowSurrogate = true;
                }
            }
            if (start == -1 || end == -1) {
                return false;
            }
        } else {
            // In code-unit mode the range is only clamped, never rejected. For example, a caret at
            // 2 with beforeLength 5 gives start 0.
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        Request[] spans = editable.getSpans(start, end, Request.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        for (Request span : spans) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            start = Math.min(spanStart, start);
            end = Math.max(spanEnd, end);
        }
        // Clamped again because the span bounds widened the range after the first clamp.
        int deleteStart = Math.max(start, 0);
        int deleteEnd = Math.min(end, editable.length());
        // Keep begin and end paired around the delete. An exception between them would leave the
        // batch open.
        inputConnection.beginBatchEdit();
        editable.delete(deleteStart, deleteEnd);
        inputConnection.endBatchEdit();
        return true;
    }

    public static JSONArray fetchProgramList() throws Exception {
        String url = d_2.w("/app/programs?state=release&platform=android&app_version_code=73");
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONArray jsonArray;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            jsonArray = new JSONArray(sb.toString());
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return jsonArray;
    }

    /**
     * Reads a loose boolean. True only for Boolean true, a number whose intValue is 1, or the
     * string "1" or "true" in any case after trimming. 1.7 truncates to 1 and gives true, 2 gives
     * false, and null or JSON null gives false.
     */
    public static boolean parseFlag(Object value) {
        if (value == null || JSONObject.NULL.equals(value)) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String trimmed = String.valueOf(value).trim();
        return "1".equals(trimmed) || "true".equalsIgnoreCase(trimmed);
    }

    /**
     * openId must be non-null. A blank one returns an empty array without any request.
     */
    public static JSONArray fetchDownloadedPrograms(String openId) throws Exception {
        if (openId.trim().isEmpty()) {
            return new JSONArray();
        }
        String url = d_2.w("/app/user/downloaded-programs?openid=" + URLEncoder.encode(openId.trim(), "UTF-8"));
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONArray list;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            int code = jsonObject.optInt("code", -1);
            // The envelope counts as a success when code is 200 or 0, or when success is true. A
            // missing code reads as -1, so it then rests on success alone.
            if (code != 200 && code != 0 && !jsonObject.optBoolean("success")) {
                throw new Exception(jsonObject.optString("msg", "list failed"));
            }
            JSONObject data = jsonObject.optJSONObject("data");
            // A missing data object or list yields an empty array, not an error.
            if (data == null) {
                list = new JSONArray();
            } else {
                list = data.optJSONArray("list");
                if (list == null) {
                    list = new JSONArray();
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return list;
    }

    /**
     * Builds the ad settings for a program. The last TextInfo argument records whether the reply
     * held a code_id, and it is always false on the 404 path.
     */
    public static TextInfo fetchAdConfig(String uuid, String mac) throws Exception {
        String path;
        try {
            StringBuilder sb = new StringBuilder("/app/program/ad?uuid=");
            sb.append(URLEncoder.encode(uuid == null ? "" : uuid.trim(), "UTF-8"));
            if (mac != null && !mac.trim().isEmpty()) {
                sb.append("&mac=");
                sb.append(URLEncoder.encode(mac.trim(), "UTF-8"));
            }
            path = sb.append("&platform=android").toString();
        } catch (Exception unused) {
            // If encoding fails, the fallback path sends the uuid raw and drops both mac and
            // platform.
            path = new StringBuilder("/app/program/ad?uuid=").append(uuid == null ? "" : uuid.trim()).toString();
        }
        String url = d_2.w(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        TextInfo textInfo;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(4000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode == 404) {
                // No ad config for this program: take the flag from the program detail instead
                JSONObject detail = fetchProgramDetail(3000, 4000, uuid);
                // A missing or null ad_enabled in the detail gives false. Any error from the
                // detail call propagates to the caller.
                boolean adEnabled = (!detail.has("ad_enabled") || detail.isNull("ad_enabled")) ? false : parseFlag(detail.opt("ad_enabled"));
                textInfo = new TextInfo("", "", adEnabled, false);
            } else {
                if (responseCode != 200) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                textInfo = new TextInfo(jsonObject.optString("code_id", ""), jsonObject.optString("slot_type", ""), parseFlag(jsonObject.opt("ad_enabled")), jsonObject.has("code_id"));
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        // The 404 path never opens a reader, so it can still be null here.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception unused) {
            }
        }
        connection.disconnect();
        return textInfo;
    }

    /**
     * uuid must be non-null because it is trimmed before use. The request allows 8 s to connect
     * and 8 s to read.
     */
    public static JSONObject fetchFeatureMacRanges(String uuid) throws Exception {
        String path;
        try {
            path = "/product-feature/getFeatureMacRanges?feature_name=" + URLEncoder.encode("无级变速", "UTF-8") + "&mini_program_uuid=" + URLEncoder.encode(uuid.trim(), "UTF-8");
        } catch (Exception unused) {
            // The fallback puts the feature name and uuid into the query unencoded.
            path = HttpClient.joinToBuilder("/product-feature/getFeatureMacRanges?feature_name=", "无级变速", "&mini_program_uuid=").append(uuid.trim()).toString();
        }
        String url = d_2.w(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONObject jsonObject;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
            // Same envelope rule as the downloaded-programs call: code 200 or 0, or success true.
            int code = jsonObject.optInt("code", -1);
            if (code != 200 && code != 0 && !jsonObject.optBoolean("success")) {
                throw new Exception(jsonObject.optString("msg", "getFeatureMacRanges failed"));
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return jsonObject;
    }

    @Override
    public void update(byte[] bytes, Object value, MessageDigest messageDigest) {
    }

    /**
     * Throws for a null or unlisted MIME type. The eight types here must match supportsFormat and
     * getCueReplacementBehavior, or a format reported as supported will throw.
     */
    @Override
    public SubtitleParser createParser(AudioFormat2 format) {
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            List initializationData = format.initializationData;
            switch (mimeType) {
                case "application/dvbsubs":
                    return new JsCallbackHelper(initializationData);
                case "application/pgs":
                    return new CallbackBridge(1);
                case "application/x-mp4-vtt":
                    return new Mp4VttParser(0);
                case "text/vtt":
                    return new AppPrefs(25);
                case "application/x-quicktime-tx3g":
                    return new Tx3gParser(initializationData);
                case "text/x-ssa":
                    return new SsaParser(initializationData);
                case "application/x-subrip":
                    return new SubripParser();
                case "application/ttml+xml":
                    return new FilterRegistry();
                default:
                    break;
            }
        }
        throw new IllegalArgumentException(AppUtils.concat("Unsupported MIME type: ", mimeType));
    }

    @Override
    public boolean supportsFormat(AudioFormat2 format) {
        String mimeType = format.sampleMimeType;
        return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") || Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") || Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") || Objects.equals(mimeType, "application/dvbsubs") || Objects.equals(mimeType, "application/ttml+xml");
    }

    @Override
    public void initializeExtractor(MediaExtractor mediaExtractor, Object data) throws IOException {
        // data must be a ByteBuffer, or the cast throws ClassCastException.
        mediaExtractor.setDataSource(new ByteBufferDataSource((ByteBuffer) data));
    }

    @Override
    public void onCloseMenu(PopupAnchor anchor, boolean allMenusAreClosing) {
    }

    @Override
    public void reset(Object list) {
        ((List) list).clear();
    }

    @Override
    public boolean encode(Object resource, File file, Options options) {
        GifDrawable gifDrawable = (GifDrawable) ((Resource) resource).get();
        try {
            // Writes the decoder's source bytes through a read-only view, which has its own
            // position, so the shared buffer is left unmoved.
            ByteBufferUtils.toFile(((GifFrameLoader) gifDrawable.state.frameLoader).gifDecoder.data.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // Priority 5 is Log.WARN. A failure returns false and is logged only when that tag
            // allows warnings.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public int getCueReplacementBehavior(AudioFormat2 format) {
        // Returns 2 for dvbsubs, pgs, x-mp4-vtt and tx3g, and 1 for vtt, ssa, subrip and ttml. Any
        // other type throws.
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/dvbsubs":
                case "application/pgs":
                case "application/x-mp4-vtt":
                    return 2;
                case "text/vtt":
                    return 1;
                case "application/x-quicktime-tx3g":
                    return 2;
                case "text/x-ssa":
                case "application/x-subrip":
                case "application/ttml+xml":
                    return 1;
                default:
                    break;
            }
        }
        throw new IllegalArgumentException(AppUtils.concat("Unsupported MIME type: ", mimeType));
    }

    @Override
    public boolean onOpenSubMenu(PopupAnchor anchor) {
        return false;
    }

    @Override
    public int getEncodeStrategy(Options options) {
        return 1;
    }

    @Override
    public void initializeRetriever(MediaMetadataRetriever mediaMetadataRetriever, Object data) {
        // data must be a ByteBuffer, or the cast throws ClassCastException.
        mediaMetadataRetriever.setDataSource(new ByteBufferDataSource((ByteBuffer) data));
    }

    public void updateCardPadding(CardViewHolder holder, float elevation) {
        RoundRectDrawable roundRectDrawable = (RoundRectDrawable) ((Drawable) holder.background);
        CardView cardView = (CardView) holder.cardView;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The drawable is only rebuilt and redrawn when padding or either inset flag actually
        // changed.
        if (elevation != roundRectDrawable.padding || roundRectDrawable.insetForPadding != useCompatPadding || roundRectDrawable.insetForRadius != preventCornerOverlap) {
            roundRectDrawable.padding = elevation;
            roundRectDrawable.insetForPadding = useCompatPadding;
            roundRectDrawable.insetForRadius = preventCornerOverlap;
            roundRectDrawable.updateBounds(null);
            roundRectDrawable.invalidateSelf();
        }
        // Without compat padding the shadow padding is always zero.
        if (!cardView.getUseCompatPadding()) {
            holder.setShadowPadding(0, 0, 0, 0);
            return;
        }
        RoundRectDrawable roundRectDrawable2 = (RoundRectDrawable) ((Drawable) holder.background);
        float padding = roundRectDrawable2.padding;
        float radius = roundRectDrawable2.radius;
        // Rounded up so the shadow is never clipped. For example, 2.1 becomes 3.
        int horizontalPadding = (int) Math.ceil(ShadowPadding.calculateHorizontalPadding(padding, radius, cardView.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(ShadowPadding.calculateVerticalPadding(padding, radius, cardView.getPreventCornerOverlap()));
        holder.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    public void checkInterrupted() {
        try {
            // Thread.interrupted clears the flag. It is set again before throwing so outer code
            // still sees the interrupt.
            if (Thread.interrupted()) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public Object create() {
        // Type 8 yields an ArrayList. Every other type, including 0 and 17, yields a
        // LinkedHashMap.
        switch (this.type) {
            case 8:
                return new ArrayList();
            default:
                return new LinkedHashMap();
        }
    }

    public ProgramApi(Context context, TouchHandler touchHandler) {
        // This constructor fixes type to 17, so create() on such an instance returns a
        // LinkedHashMap.
        this.type = 17;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        viewConfiguration.getScaledTouchSlop();
        new GestureDetector(context, new VideoGestureListener(2, this));
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
