package app.mall;

import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import app.barcode.BitMatrix;
import app.barcode.EncoderSet;
import app.barcode.core.FormatException;
import app.barcode.encoder.CharTables;
import app.barcode.encoder.Segment;
import app.barcode.qr.FormatInfo;
import app.barcode.qr.Mode;
import app.barcode.qr.Version;
import app.cache.CacheEntry;
import app.cache.DiskCache;
import app.enums.EnumSupport;
import app.media.util.CameraException;
import app.network.MultiTypeDelegate;
import app.player.common.AudioFormat2;
import app.player.common.PlaybackAttributes;
import app.player.util.TimeUtil;
import app.runner.StringUtils;
import app.encode.EglCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/**
 * What data, cache, extra and reversed mean depends on the constructor used. Each method casts
 * them to its own types, so calling a method on an instance built for another role throws
 * ClassCastException.
 */
public final class QrEncoder {
    public boolean reversed;
    public Object data;
    public Object cache;
    public Object extra;

    public QrEncoder(boolean success, ArrayList items, String message, String detail) {
        this.reversed = success;
        this.cache = items;
        this.data = message;
        this.extra = detail;
    }

    public QrEncoder(DiskCache cache, CacheEntry entry) {
        this.cache = cache;
        this.data = entry;
        // The written-flags array exists only while the entry is not readable; otherwise it is
        // null.
        this.extra = entry.readable ? null : new boolean[cache.valueCount];
    }

    public QrEncoder(String hash, String type, JSONObject obj, boolean isUpdate) {
        this.reversed = isUpdate;
        this.data = hash;
        this.cache = obj;
        this.extra = type;
    }

    public static QrEncoder success(String hash, JSONObject item) {
        return new QrEncoder(hash, null, item, true);
    }

    /**
     * Null or empty messages fall back to the default text.
     */
    public static QrEncoder requestFailure(String errorMsg) {
        return new QrEncoder(false, null, (errorMsg == null || errorMsg.isEmpty()) ? "请求失败" : errorMsg, null);
    }

    /**
     * Only null is replaced; an empty reason is kept.
     */
    public static QrEncoder syncFailure(String reason) {
        return new QrEncoder(null, reason == null ? "同步失败" : reason, null, false);
    }

    /**
     * Ordinal 0 maps to version 9, ordinal 1 to 26, and anything else to 40.
     */
    public static Version versionFor(int sizeClass) {
        int ordinal = EnumSupport.ordinalOf(sizeClass);
        if (ordinal != 0) {
            if (ordinal != 1) {
                return Version.forNumber(40);
            }
            return Version.forNumber(26);
        }
        return Version.forNumber(9);
    }

    public boolean supportsSpatialization(PlaybackAttributes attr, AudioFormat2 format) {
        Spatializer spatializer = (Spatializer) this.data;
        int ch = format.channelCount;
        String mime = format.sampleMimeType;
        // Channel counts are normalized per codec first: E-AC-3 JOC 16 becomes 12, IAMF -1 becomes
        // 6, and AC-4 18 or 21 becomes 24.
        if (Objects.equals(mime, "audio/eac3-joc")) {
            if (ch == 16) ch = 12;
        } else if (Objects.equals(mime, "audio/iamf")) {
            if (ch == -1) ch = 6;
        } else if (Objects.equals(mime, "audio/ac4") && (ch == 18 || ch == 21)) {
            ch = 24;
        }
        int mask = 0;
        switch (ch) {
            case 1:
                mask = 4;
                break;
            case 2:
                mask = 12;
                break;
            case 3:
                mask = 28;
                break;
            case 4:
                mask = 204;
                break;
            case 5:
                mask = 220;
                break;
            case 6:
                mask = 252;
                break;
            case 7:
                mask = 1276;
                break;
            case 8:
                mask = 6396;
                break;
            case 10:
                // 10 and 24 channels get their own mask only from SDK 32. Below that, 10 reuses
                // the 8-channel mask and 24 gets none.
                if (TimeUtil.sdkInt < 32) {
                    mask = 6396;
                    break;
                } else {
                    mask = 737532;
                    break;
                }
            case 12:
                mask = 743676;
                break;
            case 24:
                if (TimeUtil.sdkInt >= 32) {
                    mask = 67108860;
                }
                break;
        }
        // Counts with no mask, such as 9, are reported as not spatializable.
        if (mask == 0) return false;

        AudioFormat.Builder builder = new AudioFormat.Builder().setEncoding(2).setChannelMask(mask);
        int rate = format.sampleRate;
        if (rate != -1) {
            builder.setSampleRate(rate);
        }
        if (attr.delegate == null) {
            attr.delegate = new MultiTypeDelegate(attr);
        }
        return spatializer.canBeSpatialized((AudioAttributes) attr.delegate.audioAttributes, builder.build());
    }

    /**
     * Shifts value left by one and appends the module as the low bit; reversed reads the
     * transposed position. Example: value 0b101 with a set module gives 0b1011.
     */
    public int appendBit(int x, int y, int value) {
        return this.reversed ? (((BitMatrix) this.data).get(y, x) ? (byte) 1 : (byte) 0) | (value << 1) : (((BitMatrix) this.data).get(x, y) ? (byte) 1 : (byte) 0) | (value << 1);
    }

    public void createWindowSurface(Object surface) {
        // A window surface may be created only once; extra must still be EGL_NO_SURFACE.
        if (((EGLSurface) this.extra) != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        EglCore eglCore = (EglCore) this.data;
        eglCore.getClass();
        if ((surface instanceof Surface) || (surface instanceof SurfaceTexture)) {
            // The attribute list holds only the EGL_NONE terminator.
            EGLSurface result = EGL14.eglCreateWindowSurface((EGLDisplay) eglCore.display, (EGLConfig) eglCore.config, surface, new int[]{12344}, 0);
            EglCore.checkEglError("eglCreateWindowSurface");
            if (result == null) throw new RuntimeException("surface was null");
            this.extra = result;
        } else {
            throw new RuntimeException("invalid surface: " + surface);
        }
    }

    public androidx.lifecycle.Z_2 encodeSegments(Version version) throws CameraException {
        String msg = (String) this.data;
        int len = msg.length();
        EncoderSet encoder = (EncoderSet) this.extra;
        // dp[i][c][m] holds the cheapest chain covering the first i characters that ends in
        // charset c and mode slot m. The slots are 0 kanji, 1 alphanumeric, 2 numeric and 3 byte.
        Segment[][][] dp = new Segment[len + 1][encoder.encoders.length][4];

        // Seeds from position 0; an empty message throws StringIndexOutOfBoundsException here.
        encodeFrom(version, dp, 0, null);

        // 动态规划填表
        for (int i = 1; i <= len; i++) {
            // Candidates only land at higher positions, so dp[i] is final before it is extended.
            // Position len is an end state.
            for (int j = 0; j < encoder.encoders.length; j++) {
                for (int k = 0; k < 4; k++) {
                    Segment prev = dp[i][j][k];
                    if (prev != null && i < len) {
                        encodeFrom(version, dp, i, prev);
                    }
                }
            }
        }

        // 找最优
        int minCost = Integer.MAX_VALUE;
        int bestCharset = -1;
        int bestMode = -1;
        for (int i = 0; i < encoder.encoders.length; i++) {
            for (int j = 0; j < 4; j++) {
                Segment seg = dp[len][i][j];
                // Strict less-than keeps the lowest charset and mode index on ties.
                if (seg != null && seg.cost < minCost) {
                    minCost = seg.cost;
                    bestCharset = i;
                    bestMode = j;
                }
            }
        }

        if (bestCharset < 0) {
            throw new CameraException(StringUtils.concat("Internal error: failed to encode \"", msg, "\""));
        }
        return new androidx.lifecycle.Z_2(this, version, dp[len][bestCharset][bestMode]);
    }

    // 从位置 i 出发，按各模式生成候选段
    public void encodeFrom(Version version, Segment[][][] dp, int i, Segment previous) {
        int start, end;
        EncoderSet encoder = (EncoderSet) this.extra;
        String msg = (String) this.data;

        // If the priority charset can encode this character, byte mode tries only that charset;
        // otherwise every charset is tried.
        if (encoder.priorityIndex < 0) {
            start = 0;
            end = encoder.encoders.length;
        } else {
            if (encoder.encoders[encoder.priorityIndex].canEncode(String.valueOf(msg.charAt(i)))) {
                start = encoder.priorityIndex;
                end = start + 1;
            } else {
                start = 0;
                end = encoder.encoders.length;
            }
        }

        for (int j = start; j < end; j++) {
            char ch = msg.charAt(i);
            if (encoder.encoders[j].canEncode(String.valueOf(ch))) {
                keepBestSegment(dp, i, new Segment(this, Mode.BYTE, i, j, 1, previous, version));
            }
        }

        if (canEncodeChar(Mode.KANJI, msg.charAt(i))) {
            keepBestSegment(dp, i, new Segment(this, Mode.KANJI, i, 0, 1, previous, version));
        }

        // Alphanumeric takes up to 2 characters and numeric up to 3, the QR packing groups. For
        // "123A" at 0, numeric covers 3 characters and alphanumeric covers 2.
        int maxRunLen = 1;
        int len = msg.length();
        if (canEncodeChar(Mode.ALPHANUMERIC, msg.charAt(i))) {
            if (i + 1 < len && canEncodeChar(Mode.ALPHANUMERIC, msg.charAt(i + 1))) {
                maxRunLen = 2;
            }
            keepBestSegment(dp, i, new Segment(this, Mode.ALPHANUMERIC, i, 0, maxRunLen, previous, version));
        }

        maxRunLen = 1;
        if (canEncodeChar(Mode.NUMERIC, msg.charAt(i))) {
            if (i + 1 < len && canEncodeChar(Mode.NUMERIC, msg.charAt(i + 1))) {
                maxRunLen = 2;
                if (i + 2 < len && canEncodeChar(Mode.NUMERIC, msg.charAt(i + 2))) {
                    maxRunLen = 3;
                }
            }
            keepBestSegment(dp, i, new Segment(this, Mode.NUMERIC, i, 0, maxRunLen, previous, version));
        }
    }

    /**
     * Cases are keyed on Mode ordinals and must stay in step with keepBestSegment. Any other mode
     * encodes nothing.
     */
    public static boolean canEncodeChar(Mode mode, char ch) {
        switch (mode.ordinal()) {
            case 1:
                return ch >= '0' && ch <= '9';
            case 2:
                // The table is read only for chars below '`'; anything higher is rejected.
                int idx = ch < '`' ? CharTables.alphanumericCodes[ch] : -1;
                return idx != -1;
            case 4:
                return true;
            case 6:
                return CharTables.isKanji(String.valueOf(ch));
            default:
                return false;
        }
    }

    // 同一位置、字符集与模式只保留代价最小的段
    public static void keepBestSegment(Segment[][][] dp, int i, Segment candidate) {
        // The candidate is filed at the position just past its last character.
        Segment[] disp = dp[i + candidate.charLength][candidate.charsetIndex];
        int index;
        switch (candidate.mode.ordinal()) {
            case 1:
                index = 2;
                break;
            case 2:
                index = 1;
                break;
            case 4:
                index = 3;
                break;
            case 6:
                index = 0;
                break;
            default:
                throw new IllegalStateException("Illegal mode " + candidate.mode);
        }
        // Replaces only when strictly cheaper, so the first candidate wins a tie.
        if (disp[index] == null || disp[index].cost > candidate.cost) {
            disp[index] = candidate;
        }
    }

    public void commit() throws IOException {
        DiskCache.completeEdit((DiskCache) this.cache, this, false);
    }

    public File getCacheFile() {
        File value;
        // Holds the cache lock. Only the current editor may ask, and an entry that is not yet
        // readable is marked written at index 0.
        synchronized (((DiskCache) this.cache)) {
            if (((CacheEntry) this.data).currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!((CacheEntry) this.data).readable) {
                boolean[] written = (boolean[]) this.extra;
                written[0] = true;
            }
            value = ((CacheEntry) this.data).files[0];
            ((DiskCache) this.cache).directory.mkdirs();
        }
        return value;
    }

    public QrEncoder() {
    }

    public void makeCurrent() {
        EglCore eglCore = (EglCore) this.data;
        EGLSurface surfaceToUse = (EGLSurface) this.extra;
        
        if (((EGLDisplay) eglCore.display) == EGL14.EGL_NO_DISPLAY) {
            Log.d("EglCore", "NOTE: makeCurrent w/o display");
        }
        // The same surface is bound for both drawing and reading.
        if (!EGL14.eglMakeCurrent((EGLDisplay) eglCore.display, surfaceToUse, surfaceToUse, (EGLContext) eglCore.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public FormatInfo computeFormatInfo() throws FormatException {
        // A decoded result is cached. A failed decode stores null, so the next call parses again.
        if (((FormatInfo) this.cache) != null) {
            return (FormatInfo) this.cache;
        }

        // First copy, 15 bits beside the top-left finder: row 8 columns 0-5, then (7,8), (8,8),
        // (8,7), then column 8 rows 5 down to 0.
        int mask2 = 0;
        for (int i = 0; i < 6; i++) {
            mask2 = appendBit(i, 8, mask2);
        }
        int mask2_json = appendBit(8, 7, appendBit(8, 8, appendBit(7, 8, mask2)));
        for (int j = 5; j >= 0; j--) {
            mask2_json = appendBit(8, j, mask2_json);
        }

        // Second copy: column 8 bottom 7 rows upward, then row 8 last 8 columns, 15 bits.
        int dimension = ((BitMatrix) this.data).size;
        mask2 = 0;
        int min = dimension - 7;
        for (int j = dimension - 1; j >= min; j--) {
            mask2 = appendBit(8, j, mask2);
        }
        for (int i2 = dimension - 8; i2 < dimension; i2++) {
            mask2 = appendBit(i2, 8, mask2);
        }

        FormatInfo info = FormatInfo.decode(mask2_json, mask2);
        if (info == null) {
            // Retries with both words XORed by 0x5412, the QR standard format mask.
            info = FormatInfo.decode(mask2_json ^ 0x5412, mask2 ^ 0x5412);
        }

        this.cache = info;
        if (info == null) {
            throw FormatException.getInstance();
        }
        return info;
    }

    public Version readVersion() throws FormatException {
        if (((Version) this.extra) != null) {
            return (Version) this.extra;
        }

        int dimension = ((BitMatrix) this.data).size;
        // Side length is 4 * version + 17, so 45 gives version 7. Versions up to 6 carry no
        // version bits and are not cached.
        int provisional = (dimension - 17) / 4;
        if (provisional <= 6) {
            return Version.forNumber(provisional);
        }

        // There are two 18-bit copies in 6x3 blocks. The second is read only if the first fails to
        // decode or names a size that does not match.
        int bits = 0;
        int lowest = dimension - 11;
        for (int col = 5; col >= 0; col--) {
            for (int row = dimension - 9; row >= lowest; row--) {
                bits = appendBit(row, col, bits);
            }
        }
        Version parsed = Version.decodeBits(bits);
        if (parsed == null || parsed.number * 4 + 17 != dimension) {
            int altBits = 0;
            for (int row = 5; row >= 0; row--) {
                for (int col = dimension - 9; col >= lowest; col--) {
                    altBits = appendBit(row, col, altBits);
                }
            }
            Version parsed2 = Version.decodeBits(altBits);
            if (parsed2 == null || parsed2.number * 4 + 17 != dimension) {
                throw FormatException.getInstance();
            }
            this.extra = parsed2;
            return parsed2;
        } else {
            this.extra = parsed;
            return parsed;
        }
    }

    public void applyMask() {
        if (((FormatInfo) this.cache) != null) {
            // Does nothing until format information has been read. Flipping the same cells twice
            // restores the matrix.
            int dataMask = EnumSupport.valuesOf(8)[((FormatInfo) this.cache).maskIndex];
            BitMatrix bitMatrix = (BitMatrix) this.data;
            int dimension = bitMatrix.size;

            for (int j = 0; j < dimension; j++) {
                for (int k = 0; k < dimension; k++) {
                    if (com.umeng.analytics.pro.A_2.a(dataMask, j, k)) {
                        bitMatrix.flip(k, j);
                    }
                }
            }
        }
    }
}
