package app.mall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.Z_2;

import barcode.EncodeHintType;
import ble.BleLogger;
import blocks.ECBlocks;
import com.bumptech.glide.d_2;
import com.umeng.analytics.pro.A_2;
import common.BitArray;
import common.BitMatrix;
import common.CharacterSetECI;
import common.EncoderSet;
import common.StringUtils;
import matrix.ByteMatrix;
import qrcode.ErrorCorrectionLevel;
import qrcode.Mode;
import qrcode.Version;
import qrencoder.BlockPair;
import qrencoder.Encoder;
import qrencoder.MatrixUtil;
import qrencoder.Segment;
import reedsolomon.GenericGF;
import reedsolomon.GenericGFPoly;
import app.media.util.CameraException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PosterUtils {
    /**
     * Matches # or full-width ＃ followed by one or more characters that are neither a hash nor
     * whitespace. extractTags repeats this expression literally, so both must change together.
     */
    public static final Pattern hashtagPattern = Pattern.compile("[#＃][^#＃\\s]+");

    /**
     * Fills an f × f white square at the origin, stretches bitmap over it and puts bitmap2 in its
     * center as a round avatar.
     */
    public static void drawBadge(Canvas canvas, Bitmap bitmap, Bitmap bitmap2, float f) {
        Paint paint = new Paint(1);
        paint.setColor(-1);
        canvas.drawRect(0.0f, 0.0f, f, f, paint);
        canvas.drawBitmap(bitmap, (Rect) null, new RectF(0.0f, 0.0f, f, f), (Paint) null);
        drawCircleAvatar(canvas, bitmap2, 0.0f, 0.0f, f);
    }

    /**
     * The white card's corner radius is 8% of the size (at least 6 px), and the inset clip uses
     * 60% of that. The inset is 6% (at least 4 px). For size 214 the radius is 17.1, the inset
     * 12.8 and the inner radius 10.3. The bitmap is stretched to the inner square without keeping
     * its aspect ratio.
     */
    public static void drawCoverWithAvatar(Canvas canvas, Bitmap bitmap, Bitmap bitmap2, float f, float f2, float f3) {
        float fMax = Math.max(6.0f, 0.08f * f3);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        RectF rectF2 = new RectF(f, f2, f + f3, f2 + f3);
        canvas.drawRoundRect(rectF2, fMax, fMax, paint);
        float fMax2 = Math.max(4.0f, f3 * 0.06f);
        RectF rectF3 = new RectF(f + fMax2, f2 + fMax2, (f + f3) - fMax2, (f2 + f3) - fMax2);
        // save/restore keeps the clip from cutting the avatar drawn afterwards.
        canvas.save();
        Path path = new Path();
        float f4 = 0.6f * fMax;
        path.addRoundRect(rectF3, f4, f4, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, (Rect) null, rectF3, (Paint) null);
        canvas.restore();
        drawCircleAvatar(canvas, bitmap2, f, f2, f3);
    }

    /**
     * Draws a share poster: the cover fills the top, a white footer holds the name, the caption and
     * the QR code. Corners are rounded with radius f when f is positive.
     */
    public static Bitmap createPoster(Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, String str, String str2, String str3, int i, int i2, float f) {
        // The output is at least 360 × 480 px whatever size is asked. The bottom 22% is the
        // footer. At 720 × 1280 the footer is round(281.6) = 282 px, leaving 998 px for the cover.
        int i4 = Math.max(360, i);
        int i5 = Math.max(480, i2);
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i4, i5, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        int iRound = Math.round(i5 * 0.22f);
        int i6 = i5 - iRound;
        float f3 = i6;
        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#2A2A2A"));
            canvas.drawRect(0.0f, 0.0f, i4, f3, paint);
        } else {
            // The cover is scaled to fill its area and centered, so overflow on one axis is cut.
            // Any part that spills below the cover area is painted over by the footer drawn next,
            // so that order must stay.
            float fMax = Math.max((float) i4 / bitmap.getWidth(), f3 / bitmap.getHeight());
            float width = bitmap.getWidth() * fMax;
            float height = bitmap.getHeight() * fMax;
            float f2 = (i4 - width) / 2.0f;
            float f4 = (f3 - height) / 2.0f;
            canvas.drawBitmap(bitmap, (Rect) null, new RectF(f2, f4, width + f2, height + f4), (Paint) null);
        }
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        float f5 = i4;
        canvas.drawRect(0.0f, f3, f5, i5, paint2);
        String stringRes = d_2.l(2131886505);
        if (TextUtils.isEmpty(stringRes)) {
            stringRes = "用户";
        }
        if (!TextUtils.isEmpty(str)) {
            stringRes = str.trim();
        }
        // The text scale is width / 600, clamped to 0.55–1. It is 1.0 at 720 px and 0.6 at 360 px.
        float fMax2 = Math.max(0.55f, Math.min(1.0f, f5 / 600.0f));
        Paint paint3 = new Paint(1);
        paint3.setColor(Color.parseColor("#161823"));
        paint3.setTextSize(36.0f * fMax2);
        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        // The card is 76% of the footer height and sits 40 × scale from the right edge. Text may
        // use the width to its left less a 24 × scale gap, but never less than 80 px. At 720 px
        // the card is 214 px at x = 466, and text may use 402 px.
        int iRound2 = Math.round(iRound * 0.76f);
        float f6 = 40.0f * fMax2;
        float f7 = (f5 - f6) - iRound2;
        float fMax3 = Math.max(80.0f, (f7 - (24.0f * fMax2)) - f6);
        // With str3 non-null, even when empty, the name line drops every leading @ or ＠. If
        // nothing is left it falls back to a resource string, then to a fixed text. Otherwise the
        // name gets exactly one @ prefix.
        if (str3 != null) {
            while (stringRes.startsWith("@") || stringRes.startsWith("＠")) {
                stringRes = stringRes.substring(1).trim();
            }
            if (TextUtils.isEmpty(stringRes)) {
                stringRes = d_2.l(2131888084);
                if (TextUtils.isEmpty(stringRes)) {
                    stringRes = "分享文案";
                }
            }
        } else if (!stringRes.startsWith("@") && !stringRes.startsWith("＠")) {
            stringRes = "@" + stringRes;
        }
        // The name is shortened until it plus "…" fits or only two characters remain, so a very
        // wide name can still overflow. The caption loop below stops at one character.
        if (paint3.measureText(stringRes) > fMax3) {
            while (stringRes.length() > 2 && paint3.measureText(stringRes + "…") > fMax3) {
                stringRes = A_2.j(1, 0, stringRes);
            }
            stringRes = stringRes + "…";
        }
        // The name baseline sits at 40% of the footer height and the caption at 70%.
        canvas.drawText(stringRes, f6, (0.4f * iRound) + f3, paint3);
        // A null or empty str3 takes the caption from str2's hashtags.
        String strTrim = TextUtils.isEmpty(str3) ? extractTags(str2) : str3.trim();
        float f8 = fMax3;
        if (TextUtils.isEmpty(strTrim)) {
            strTrim = d_2.l(2131888105);
            if (TextUtils.isEmpty(strTrim)) {
                strTrim = "扫码观看完整视频";
            }
        }
        Paint paint4 = new Paint(1);
        paint4.setColor(Color.parseColor("#888888"));
        paint4.setTextSize(28.0f * fMax2);
        if (paint4.measureText(strTrim) > f8) {
            while (strTrim.length() > 1 && paint4.measureText(strTrim + "…") > f8) {
                strTrim = A_2.j(1, 0, strTrim);
            }
            strTrim = strTrim + "…";
        }
        canvas.drawText(strTrim, f6, f3 + (0.7f * iRound), paint4);
        Bitmap bitmap5 = bitmap2;
        // bitmap2 fills a rounded white card centered vertically in the footer, with bitmap3 as a
        // round avatar over its middle.
        drawCoverWithAvatar(canvas, bitmap5, bitmap3, f7, f3 + ((iRound - iRound2) / 2.0f), iRound2);
        // With f ≤ 0 the square-cornered poster is returned. Otherwise it is copied through a
        // rounded mask and then recycled, so only the returned bitmap is usable.
        if (f <= 0.0f) {
            return bitmapCreateBitmap;
        }
        int width2 = bitmapCreateBitmap.getWidth();
        int height2 = bitmapCreateBitmap.getHeight();
        Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapCreateBitmap2);
        Paint paint5 = new Paint(1);
        canvas2.drawRoundRect(new RectF(0.0f, 0.0f, width2, height2), f, f, paint5);
        // The mask shape must be drawn before SRC_IN is set. The poster then keeps only the pixels
        // inside the rounded rectangle.
        paint5.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas2.drawBitmap(bitmapCreateBitmap, 0.0f, 0.0f, paint5);
        if (bitmapCreateBitmap2 != bitmapCreateBitmap) {
            bitmapCreateBitmap.recycle();
        }
        return bitmapCreateBitmap2;
    }

    /**
     * Draws bitmap as a circle 28% of f3 wide, centered in the f3 square at (f, f2), on a white
     * ring at least 2 px wide. For f3 = 200 the avatar is 56 px across and the ring radius is 30.
     * A null or recycled bitmap gives a plain colored disc instead.
     */
    public static void drawCircleAvatar(Canvas canvas, Bitmap bitmap, float f, float f2, float f3) {
        float f4 = f3 * 0.28f;
        float f5 = f4 / 2.0f;
        float f6 = f + (f3 / 2.0f);
        float f7 = f2 + (f3 / 2.0f);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        float fMax = Math.max(2.0f, f3 * 0.004f);
        canvas.drawCircle(f6, f7, f5 + fMax, paint);
        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint2 = new Paint(1);
            paint2.setColor(Color.parseColor("#F07D1C"));
            canvas.drawCircle(f6, f7, f5, paint2);
            return;
        }
        // A diameter that rounds to 0, or an image with no pixels, leaves only the white ring.
        int iRound = Math.round(f4);
        Bitmap bitmapCreateBitmap = null;
        if (iRound > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(iRound, iRound, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmapCreateBitmap2);
                Paint paint3 = new Paint(1);
                paint3.setFilterBitmap(true);
                float f9 = iRound / 2.0f;
                // The circle is drawn first with no transfer mode, so SRC_IN then keeps the image
                // only inside it.
                canvas2.drawCircle(f9, f9, f9, paint3);
                paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // This is a center crop: the shorter side fills the circle. A 100 × 50 image at 56
                // px scales by 1.12 to 112 × 56 and is shifted 28 px left.
                float fMax2 = Math.max((float) iRound / width, (float) iRound / height);
                float f10 = fMax2 * width;
                float f11 = height * fMax2;
                canvas2.drawBitmap(bitmap, (Rect) null, new RectF((iRound - f10) / 2.0f, (iRound - f11) / 2.0f, (iRound + f10) / 2.0f, (iRound + f11) / 2.0f), paint3);
                bitmapCreateBitmap = bitmapCreateBitmap2;
            }
        }
        if (bitmapCreateBitmap != null) {
            canvas.drawBitmap(bitmapCreateBitmap, f6 - f5, f7 - f5, (Paint) null);
            if (bitmapCreateBitmap != bitmap) {
                bitmapCreateBitmap.recycle();
            }
        }
    }

    /**
     * Encodes value as a black-on-white QR code bitmap of at least width pixels per side; height is
     * used as the quiet-zone margin in modules.
     */
    public static Bitmap encodeQrCode(int width, int height, String value) throws CameraException {
        int i;
        Version version;
        BitArray bits2;
        Mode modeDetectMode;
        Version version2;
        // The hints are fixed here: UTF-8, level H (the highest of the four recovery levels), and
        // the height argument as the quiet-zone width in modules, clamped at 0.
        EnumMap enumMap = new EnumMap(EncodeHintType.class);
        enumMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        enumMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        enumMap.put(EncodeHintType.MARGIN, Integer.valueOf(Math.max(0, height)));
        // An empty value throws before any encoding.
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (width < 0 || width < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + width);
        }
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        if (enumMap.containsKey(EncodeHintType.ERROR_CORRECTION)) {
            errorCorrectionLevel = ErrorCorrectionLevel.valueOf(enumMap.get(EncodeHintType.ERROR_CORRECTION).toString());
        }
        if (enumMap.containsKey(EncodeHintType.MARGIN)) {
            i = Integer.parseInt(enumMap.get(EncodeHintType.MARGIN).toString());
        } else {
            i = 4;
        }
        int[] iArr = Encoder.ALPHANUMERIC_TABLE;
        boolean z = enumMap.containsKey(EncodeHintType.GS1_FORMAT) && Boolean.parseBoolean(enumMap.get(EncodeHintType.GS1_FORMAT).toString());
        boolean z2 = enumMap.containsKey(EncodeHintType.QR_COMPACT) && Boolean.parseBoolean(enumMap.get(EncodeHintType.QR_COMPACT).toString());
        boolean zContainsKey = enumMap.containsKey(EncodeHintType.CHARACTER_SET);
        Charset defaultCharset = Encoder.DEFAULT_BYTE_MODE_ENCODING;
        Charset charset = defaultCharset;
        if (zContainsKey) {
            charset = Charset.forName(enumMap.get(EncodeHintType.CHARACTER_SET).toString());
        }
        Mode mode = Mode.BYTE;
        if (z2) {
            // Compact mode: try the three version size classes and keep the shortest encoding that fits
            Charset charset2 = charset.equals(defaultCharset) ? null : charset;
            Z_2[] segmentPlanArr = new Z_2[3];
            QrEncoder qrEncoder = new QrEncoder();
            qrEncoder.data = value;
            qrEncoder.reversed = z;
            qrEncoder.extra = new EncoderSet(value, charset2);
            qrEncoder.cache = errorCorrectionLevel;
            Version[] versionArr = {QrEncoder.versionForMode(1), QrEncoder.versionForMode(2), QrEncoder.versionForMode(3)};
            segmentPlanArr[0] = qrEncoder.encodeSegments(versionArr[0]);
            segmentPlanArr[1] = qrEncoder.encodeSegments(versionArr[1]);
            segmentPlanArr[2] = qrEncoder.encodeSegments(versionArr[2]);
            int i2 = -1;
            int iComputeBits = Integer.MAX_VALUE;
            for (int i3 = 0; i3 < 3; i3++) {
                Z_2 candidate = segmentPlanArr[i3];
                int iComputeBits2 = candidate.r((Version) candidate.c);
                if (Encoder.willFit(iComputeBits2, versionArr[i3], (ErrorCorrectionLevel) qrEncoder.cache) && iComputeBits2 < iComputeBits) {
                    i2 = i3;
                    iComputeBits = iComputeBits2;
                }
            }
            if (i2 < 0) {
                throw new CameraException("Data too big for any version");
            }
            Z_2 segmentPlan = segmentPlanArr[i2];
            BitArray bitArray = new BitArray();
            for (Segment segment : (ArrayList<Segment>) segmentPlan.b) {
                Mode mode2 = segment.mode;
                bitArray.appendBits(mode2.bits, 4);
                int i4 = segment.length;
                Z_2 segmentPlan2 = segment.plan;
                if (i4 > 0) {
                    bitArray.appendBits(segment.getLengthBits(), mode2.getCharacterCountBits((Version) segmentPlan2.c));
                }
                Mode mode3 = Mode.ECI;
                int i5 = segment.encoderIndex;
                if (mode2 == mode3) {
                    Charset charset3 = ((EncoderSet) ((QrEncoder) segmentPlan2.d).extra).encoders[i5].charset();
                    bitArray.appendBits(((CharacterSetECI) CharacterSetECI.NAME_TO_ECI.get(charset3.name())).values[0], 8);
                } else if (i4 > 0) {
                    String data = (String) ((QrEncoder) segmentPlan2.d).data;
                    int i6 = segment.start;
                    Encoder.appendBytes(data.substring(i6, i6 + i4), mode2, bitArray, ((EncoderSet) ((QrEncoder) segmentPlan2.d).extra).encoders[i5].charset());
                }
            }
            bits2 = bitArray;
            version2 = (Version) segmentPlan.c;
        } else {
            if (StringUtils.SHIFT_JIS_CHARSET.equals(charset) && Encoder.isOnlyDoubleByteKanji(value)) {
                modeDetectMode = Mode.KANJI;
            } else {
                // Digits only -> numeric, digits and alphanumeric table characters -> alphanumeric, else byte
                boolean hasNumeric = false;
                boolean hasAlphanumeric = false;
                modeDetectMode = mode;
                int i7 = 0;
                while (true) {
                    if (i7 >= value.length()) {
                        if (hasAlphanumeric) {
                            modeDetectMode = Mode.ALPHANUMERIC;
                        } else if (hasNumeric) {
                            modeDetectMode = Mode.NUMERIC;
                        }
                        break;
                    }
                    char cCharAt = value.charAt(i7);
                    if (cCharAt >= '0' && cCharAt <= '9') {
                        hasNumeric = true;
                    } else if ((cCharAt < '`' ? iArr[cCharAt] : -1) != -1) {
                        hasAlphanumeric = true;
                    } else {
                        break;
                    }
                    i7++;
                }
            }
            BitArray bitArray2 = new BitArray();
            // The ECI header (indicator 7 plus an 8-bit designator) is written only in byte mode,
            // and only when the charset has an ECI entry.
            if (modeDetectMode == mode && enumMap.containsKey(EncodeHintType.CHARACTER_SET)) {
                CharacterSetECI characterSetECI = (CharacterSetECI) CharacterSetECI.NAME_TO_ECI.get(charset.name());
                if (characterSetECI != null) {
                    bitArray2.appendBits(7, 4);
                    bitArray2.appendBits(characterSetECI.values[0], 8);
                }
            }
            // GS1 data gets indicator 5 ahead of the mode bits.
            if (z) {
                bitArray2.appendBits(5, 4);
            }
            bitArray2.appendBits(modeDetectMode.bits, 4);
            BitArray bitArray3 = new BitArray();
            Encoder.appendBytes(value, modeDetectMode, bitArray3, charset);
            EncodeHintType encodeHintType = EncodeHintType.QR_VERSION;
            if (enumMap.containsKey(encodeHintType)) {
                version = Version.getVersionForNumber(Integer.parseInt(enumMap.get(encodeHintType).toString()));
                int size = bitArray2.size;
                if (!Encoder.willFit(bitArray3.size + size + modeDetectMode.getCharacterCountBits(version), version, errorCorrectionLevel)) {
                    throw new CameraException("Data too big for requested version");
                }
            } else {
                Version versionForNumber = Version.getVersionForNumber(1);
                int size2 = bitArray2.size;
                int characterCountBits = modeDetectMode.getCharacterCountBits(versionForNumber) + size2 + bitArray3.size;
                int i9 = 1;
                search:
                while (true) {
                    if (i9 > 40) {
                        throw new CameraException("Data too big");
                    }
                    Version versionForNumber2 = Version.getVersionForNumber(i9);
                    if (Encoder.willFit(characterCountBits, versionForNumber2, errorCorrectionLevel)) {
                        int size3 = bitArray2.size;
                        int characterCountBits2 = modeDetectMode.getCharacterCountBits(versionForNumber2) + size3 + bitArray3.size;
                        for (int i10 = 1; i10 <= 40; i10++) {
                            version = Version.getVersionForNumber(i10);
                            if (Encoder.willFit(characterCountBits2, version, errorCorrectionLevel)) {
                                break search;
                            }
                        }
                        throw new CameraException("Data too big");
                    }
                    i9++;
                }
            }
            BitArray bitArray4 = new BitArray();
            int size4 = bitArray2.size;
            bitArray4.ensureCapacity(size4);
            for (int i11 = 0; i11 < size4; i11++) {
                bitArray4.appendBit(bitArray2.get(i11));
            }
            // Byte mode counts encoded bytes, and other modes count characters. The count must fit
            // the version's count field: 8 bits allow at most 255.
            int size5 = modeDetectMode == mode ? bitArray3.getSizeInBytes() : value.length();
            int characterCountBits3 = modeDetectMode.getCharacterCountBits(version);
            int i12 = 1 << characterCountBits3;
            if (size5 >= i12) {
                throw new CameraException(size5 + " is bigger than " + (i12 - 1));
            }
            bitArray4.appendBits(size5, characterCountBits3);
            int size6 = bitArray3.size;
            bitArray4.ensureCapacity(bitArray4.size + size6);
            for (int i13 = 0; i13 < size6; i13++) {
                bitArray4.appendBit(bitArray3.get(i13));
            }
            bits2 = bitArray4;
            version2 = version;
        }
        ECBlocks eCBlocks = version2.ecBlocks[errorCorrectionLevel.ordinal()];
        ECBlockGroup[] eCBlockGroupArr = (ECBlockGroup[]) eCBlocks.ecBlocks;
        int i14 = 0;
        for (ECBlockGroup eCBlockGroup : eCBlockGroupArr) {
            i14 += eCBlockGroup.count;
        }
        // Data capacity is the total codewords minus all EC codewords. Version 1 at level H has 26
        // total and 1 block of 17 EC bytes, which leaves 9 data codewords or 72 bits.
        int i15 = i14 * eCBlocks.ecCodewordsPerBlock;
        int i16 = version2.totalCodewords - i15;
        int i17 = i16 * 8;
        if (bits2.size > i17) {
            throw new CameraException("data bits cannot fit in the QR Code" + bits2.size + " > " + i17);
        }
        // Terminator, byte alignment and alternating pad bytes
        for (int i18 = 0; i18 < 4 && bits2.size < i17; i18++) {
            bits2.appendBit(false);
        }
        // The terminator is up to four zero bits and is cut short once capacity is reached. Zero
        // bits then fill up to a byte boundary.
        int size7 = bits2.size & 7;
        if (size7 > 0) {
            while (size7 < 8) {
                bits2.appendBit(false);
                size7++;
            }
        }
        // Pad bytes alternate 236, 17, 236, … until every data codeword is used. The check below
        // proves the stream filled capacity exactly.
        int size8 = i16 - bits2.getSizeInBytes();
        for (int i19 = 0; i19 < size8; i19++) {
            bits2.appendBits((i19 & 1) == 0 ? 236 : 17, 8);
        }
        if (bits2.size != i17) {
            throw new CameraException("Bits size does not equal capacity");
        }
        ECBlockGroup[] eCBlockGroupArr2 = (ECBlockGroup[]) eCBlocks.ecBlocks;
        int i20 = 0;
        for (ECBlockGroup eCBlockGroup2 : eCBlockGroupArr2) {
            i20 += eCBlockGroup2.count;
        }
        int i21 = version2.totalCodewords;
        if (bits2.getSizeInBytes() != i16) {
            throw new CameraException("Number of bits and data bytes does not match");
        }
        // Split the data into blocks and compute the Reed-Solomon bytes of each block
        ArrayList<BlockPair> arrayList = new ArrayList<>(i20);
        int i22 = 0;
        int iMax = 0;
        int iMax2 = 0;
        for (int i23 = 0; i23 < i20; i23++) {
            int[] iArr2 = new int[1];
            int[] iArr3 = new int[1];
            if (i23 >= i20) {
                throw new CameraException("Block ID too large");
            }
            // Blocks share the total codewords as evenly as possible, and the first i25 blocks are
            // one byte shorter. Version 5 at level H has 134 codewords in 4 blocks. 134 % 4 = 2
            // long blocks and 134 / 4 = 33 bytes per short block. Short blocks hold 11 data and 22
            // EC bytes, long ones 12 and 22, and 2 × 33 + 2 × 34 = 134.
            int i24 = i21 % i20;
            int i25 = i20 - i24;
            int i26 = i21 / i20;
            int i27 = i16 / i20;
            int i28 = i27 + 1;
            int i29 = i26 - i27;
            int i30 = i26 + 1 - i28;
            if (i29 != i30) {
                throw new CameraException("EC bytes mismatch");
            }
            if (i20 != i25 + i24) {
                throw new CameraException("RS blocks mismatch");
            }
            if (i21 != ((i28 + i30) * i24) + ((i27 + i29) * i25)) {
                throw new CameraException("Total bytes mismatch");
            }
            if (i23 < i25) {
                iArr2[0] = i27;
                iArr3[0] = i29;
            } else {
                iArr2[0] = i28;
                iArr3[0] = i30;
            }
            int i31 = iArr2[0];
            byte[] bArr = new byte[i31];
            // Each block's data starts at byte offset i22, the sum of the earlier blocks' data
            // lengths, and bits are packed most significant first.
            int i32 = i22 * 8;
            int i33 = 0;
            while (i33 < i31) {
                int i34 = 0;
                for (int i35 = 0; i35 < 8; i35++) {
                    if (bits2.get(i32)) {
                        i34 |= 1 << (7 - i35);
                    }
                    i32++;
                }
                bArr[i33] = (byte) i34;
                i33++;
            }
            int i36 = iArr3[0] + i31;
            int[] iArr4 = new int[i36];
            for (int i37 = 0; i37 < i31; i37++) {
                iArr4[i37] = bArr[i37] & 255;
            }
            GenericGF genericGF = GenericGF.QR_CODE_FIELD;
            ArrayList arrayList2 = new ArrayList();
            int[] iArr5 = {1};
            arrayList2.add(new GenericGFPoly(genericGF, iArr5));
            if (iArr3[0] == 0) {
                throw new IllegalArgumentException("No error correction bytes");
            }
            int iLength = iArr4.length - iArr3[0];
            if (iLength <= 0) {
                throw new IllegalArgumentException("No data bytes provided");
            }
            // Generator polynomials are kept by degree, starting from the constant 1. Degree k is
            // the previous one times (x + α^(k − 1 + generatorBase)). The list is local, so it is
            // rebuilt for every block.
            if (iArr3[0] >= arrayList2.size()) {
                GenericGFPoly genericGFPoly = (GenericGFPoly) A_2.i(1, arrayList2);
                for (int size9 = arrayList2.size(); size9 <= iArr3[0]; size9++) {
                    genericGFPoly = genericGFPoly.multiply(new GenericGFPoly(genericGF, new int[]{1, genericGF.expTable[(size9 - 1) + genericGF.generatorBase]}));
                    arrayList2.add(genericGFPoly);
                }
            }
            GenericGFPoly genericGFPoly2 = (GenericGFPoly) arrayList2.get(iArr3[0]);
            int[] iArrCopyOfRange = Arrays.copyOfRange(iArr4, 0, iLength);
            if (iArrCopyOfRange.length == 0) {
                throw new IllegalArgumentException();
            }
            int i38 = 1;
            int iLength2 = iArrCopyOfRange.length;
            // Leading zero data bytes are dropped so the dividend starts with a nonzero
            // coefficient. All-zero data becomes the single zero coefficient.
            if (iLength2 > 1 && iArrCopyOfRange[0] == 0) {
                while (i38 < iLength2 && iArrCopyOfRange[i38] == 0) {
                    i38++;
                }
                if (i38 == iLength2) {
                    iArrCopyOfRange = new int[]{0};
                } else {
                    iArrCopyOfRange = Arrays.copyOfRange(iArrCopyOfRange, i38, iLength2);
                }
            }
            if (iArr3[0] < 0) {
                throw new IllegalArgumentException();
            }
            // The data is shifted up by the EC count, which multiplies it by x^ecCount.
            // Multiplying each coefficient by 1 leaves the values unchanged.
            int[] iArr6 = new int[iArrCopyOfRange.length + iArr3[0]];
            for (int i39 = 0; i39 < iArrCopyOfRange.length; i39++) {
                iArr6[i39] = genericGF.multiply(iArrCopyOfRange[i39], 1);
            }
            GenericGFPoly genericGFPoly3 = new GenericGFPoly(genericGF, iArr6);
            if (!genericGF.equals(genericGFPoly2.field)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            if (genericGFPoly2.isZero()) {
                throw new IllegalArgumentException("Divide by 0");
            }
            // Polynomial division by the generator; the remainder gives the error correction bytes
            int iInverse = genericGF.inverse(genericGFPoly2.getCoefficient(genericGFPoly2.getDegree()));
            GenericGFPoly genericGFPoly4 = genericGF.zero;
            GenericGFPoly genericGFPolyAddOrSubtract = genericGFPoly3;
            while (genericGFPolyAddOrSubtract.getDegree() >= genericGFPoly2.getDegree() && !genericGFPolyAddOrSubtract.isZero()) {
                int degree = genericGFPolyAddOrSubtract.getDegree() - genericGFPoly2.getDegree();
                int iMultiply = genericGF.multiply(genericGFPolyAddOrSubtract.getCoefficient(genericGFPolyAddOrSubtract.getDegree()), iInverse);
                GenericGFPoly genericGFPolyMultiplyByMonomial = genericGFPoly2.multiplyByMonomial(degree, iMultiply);
                GenericGFPoly genericGFPolyBuildMonomial = genericGF.buildMonomial(degree, iMultiply);
                genericGFPoly4 = genericGFPoly4.addOrSubtract(genericGFPolyBuildMonomial);
                genericGFPolyAddOrSubtract = genericGFPolyAddOrSubtract.addOrSubtract(genericGFPolyMultiplyByMonomial);
            }
            // Only the remainder is kept; the quotient in genericGFPoly4 is dropped.
            int[] iArr7 = new GenericGFPoly[]{genericGFPoly4, genericGFPolyAddOrSubtract}[1].coefficients;
            // A remainder shorter than the EC count is left-padded with zeros. For example, 20
            // coefficients for 22 EC bytes give 2 leading zeros.
            int length = iArr3[0] - iArr7.length;
            for (int i40 = 0; i40 < length; i40++) {
                iArr4[iLength + i40] = 0;
            }
            System.arraycopy(iArr7, 0, iArr4, iLength + length, iArr7.length);
            byte[] bArr2 = new byte[iArr3[0]];
            for (int i41 = 0; i41 < iArr3[0]; i41++) {
                bArr2[i41] = (byte) iArr4[i31 + i41];
            }
            arrayList.add(new BlockPair(bArr, bArr2));
            iMax = Math.max(iMax, i31);
            iMax2 = Math.max(iMax2, iArr3[0]);
            i22 += iArr2[0];
        }
        if (i16 != i22) {
            throw new CameraException("Data bytes does not match offset");
        }
        // Interleave data bytes, then error correction bytes, across the blocks
        BitArray bitArray5 = new BitArray();
        // The n-th data byte of every block is written before any (n+1)-th byte. Blocks already
        // exhausted are skipped, so the long blocks' last bytes come last. EC bytes follow in the
        // same way.
        for (int i42 = 0; i42 < iMax; i42++) {
            for (BlockPair blockPair : arrayList) {
                byte[] bArr3 = blockPair.dataBytes;
                if (i42 < bArr3.length) {
                    bitArray5.appendBits(bArr3[i42], 8);
                }
            }
        }
        for (int i43 = 0; i43 < iMax2; i43++) {
            for (BlockPair blockPair2 : arrayList) {
                byte[] bArr4 = blockPair2.errorCorrectionBytes;
                if (i43 < bArr4.length) {
                    bitArray5.appendBits(bArr4[i43], 8);
                }
            }
        }
        // After interleaving, the stream must hold exactly totalCodewords bytes.
        if (i21 != bitArray5.getSizeInBytes()) {
            throw new CameraException(A_2.p(i21, "Interleaving error: ", " and ").append(bitArray5.getSizeInBytes()).append(" differ.").toString());
        }
        // Modules per side are 4 × version + 17, which is 21 for version 1 and 177 for version 40.
        int i44 = (version2.versionNumber * 4) + 17;
        ByteMatrix byteMatrix = new ByteMatrix(i44, i44);
        EncodeHintType encodeHintType2 = EncodeHintType.QR_MASK_PATTERN;
        int iIntValue = -1;
        if (enumMap.containsKey(encodeHintType2)) {
            int i45 = Integer.parseInt(enumMap.get(encodeHintType2).toString());
            // A mask hint outside 0–7 falls back to automatic selection.
            if (!(i45 >= 0 && i45 < 8)) {
                i45 = -1;
            }
            iIntValue = i45;
        }
        int i46 = byteMatrix.width;
        int i47 = byteMatrix.height;
        if (iIntValue == -1) {
            // Pick the mask pattern with the lowest penalty score
            int iBuildMatrix = -1;
            int iCalcPenaltyRuns = Integer.MAX_VALUE;
            // Every one of the 8 masks is built into the same matrix and scored. The strict <
            // keeps the lowest index on ties.
            for (int i48 = 0; i48 < 8; i48++) {
                MatrixUtil.buildMatrix(bitArray5, errorCorrectionLevel, version2, i48, byteMatrix);
                int iCalcPenaltyRuns2 = MatrixUtil.applyMaskPenaltyRule1Internal(byteMatrix, true) + MatrixUtil.applyMaskPenaltyRule1Internal(byteMatrix, false);
                int i49 = 0;
                for (int i50 = 0; i50 < i47 - 1; i50++) {
                    byte[][] bArr5 = (byte[][]) byteMatrix.bytes;
                    byte[] bArr6 = bArr5[i50];
                    for (int i51 = 0; i51 < i46 - 1; i51++) {
                        byte b = bArr6[i51];
                        int i52 = i51 + 1;
                        if (b == bArr6[i52] && b == bArr5[i50 + 1][i51] && b == bArr5[i50 + 1][i52]) {
                            i49++;
                        }
                    }
                }
                // Each 2 × 2 block of one color adds 3.
                int i53 = (i49 * 3) + iCalcPenaltyRuns2;
                int i54 = 0;
                for (int i55 = 0; i55 < i47; i55++) {
                    for (int i56 = 0; i56 < i46; i56++) {
                        byte[][] bArr7 = (byte[][]) byteMatrix.bytes;
                        byte[] row = bArr7[i55];
                        if (i56 + 6 < i46 && row[i56] == 1 && row[i56 + 1] == 0 && row[i56 + 2] == 1 && row[i56 + 3] == 1 && row[i56 + 4] == 1 && row[i56 + 5] == 0 && row[i56 + 6] == 1) {
                            // Finder-like run counts when four light modules precede or follow it
                            boolean whiteBefore = false;
                            int iBefore = i56 - 4;
                            if (iBefore >= 0 && row.length >= i56) {
                                whiteBefore = true;
                                for (; iBefore < i56; iBefore++) {
                                    if (row[iBefore] == 1) {
                                        whiteBefore = false;
                                        break;
                                    }
                                }
                            }
                            if (whiteBefore) {
                                i54++;
                            } else {
                                boolean whiteAfter = false;
                                int iAfter = i56 + 7;
                                int iAfterEnd = i56 + 11;
                                if (iAfter >= 0 && row.length >= iAfterEnd) {
                                    whiteAfter = true;
                                    for (; iAfter < iAfterEnd; iAfter++) {
                                        if (row[iAfter] == 1) {
                                            whiteAfter = false;
                                            break;
                                        }
                                    }
                                }
                                if (whiteAfter) {
                                    i54++;
                                }
                            }
                        }
                        if (i55 + 6 < i47 && bArr7[i55][i56] == 1 && bArr7[i55 + 1][i56] == 0 && bArr7[i55 + 2][i56] == 1 && bArr7[i55 + 3][i56] == 1 && bArr7[i55 + 4][i56] == 1 && bArr7[i55 + 5][i56] == 0 && bArr7[i55 + 6][i56] == 1) {
                            boolean whiteBefore = false;
                            int iBefore = i55 - 4;
                            if (iBefore >= 0 && bArr7.length >= i55) {
                                whiteBefore = true;
                                for (; iBefore < i55; iBefore++) {
                                    if (bArr7[iBefore][i56] == 1) {
                                        whiteBefore = false;
                                        break;
                                    }
                                }
                            }
                            if (whiteBefore) {
                                i54++;
                            } else {
                                boolean whiteAfter = false;
                                int iAfter = i55 + 7;
                                int iAfterEnd = i55 + 11;
                                if (iAfter >= 0 && bArr7.length >= iAfterEnd) {
                                    whiteAfter = true;
                                    for (; iAfter < iAfterEnd; iAfter++) {
                                        if (bArr7[iAfter][i56] == 1) {
                                            whiteAfter = false;
                                            break;
                                        }
                                    }
                                }
                                if (whiteAfter) {
                                    i54++;
                                }
                            }
                        }
                    }
                }
                // Each finder-like 1011101 run with four light modules on one side adds 40.
                int i58 = (i54 * 40) + i53;
                int i59 = 0;
                for (int i60 = 0; i60 < i47; i60++) {
                    byte[] bArr8 = ((byte[][]) byteMatrix.bytes)[i60];
                    for (int i61 = 0; i61 < i46; i61++) {
                        if (bArr8[i61] == 1) {
                            i59++;
                        }
                    }
                }
                int iTotal = i47 * i46;
                // The dark-module balance adds 10 points per whole 5% step away from half dark.
                // For 21 × 21 = 441 modules with 265 dark, |530 − 441| × 10 / 441 = 2, giving 20.
                int iPenalty = (Math.abs((i59 * 2) - iTotal) * 10 / iTotal * 10) + i58;
                if (iPenalty < iCalcPenaltyRuns) {
                    iCalcPenaltyRuns = iPenalty;
                    iBuildMatrix = i48;
                }
            }
            iIntValue = iBuildMatrix;
        }
        // After the search the matrix holds the last mask tried, so it is rebuilt with the chosen
        // one.
        MatrixUtil.buildMatrix(bitArray5, errorCorrectionLevel, version2, iIntValue, byteMatrix);
        // The quiet zone is i modules on each side. The output side is at least the module count
        // plus the margins. Modules are whole pixels, and the remainder is split as padding.
        // Version 1 with margin 4 is 29 modules, so at width 300 each module is 300 / 29 = 10 px.
        // The symbol is then 210 px and starts at (300 − 210) / 2 = 45. A width below 29 gives a
        // 29 px image at 1 px per module.
        int i62 = i * 2;
        int iMax3 = Math.max(width, i46 + i62);
        int iMax4 = Math.max(width, i47 + i62);
        int iMin = Math.min(iMax3 / (i46 + i62), iMax4 / (i47 + i62));
        int i63 = (iMax3 - (i46 * iMin)) / 2;
        int i64 = (iMax4 - (i47 * iMin)) / 2;
        BitMatrix bitMatrix = new BitMatrix(iMax3, iMax4);
        int i65 = i64;
        for (int i66 = 0; i66 < i47; i66++) {
            int i67 = i63;
            for (int i68 = 0; i68 < i46; i68++) {
                if (byteMatrix.get(i68, i66) == 1) {
                    bitMatrix.setRegion(i67, i65, iMin, iMin);
                }
                i67 += iMin;
            }
            i65 += iMin;
        }
        int i69 = bitMatrix.width;
        int i70 = bitMatrix.height;
        int[] iArr8 = new int[i69 * i70];
        for (int i71 = 0; i71 < i70; i71++) {
            int i72 = i71 * i69;
            for (int i73 = 0; i73 < i69; i73++) {
                // Set modules become opaque black and all others opaque white.
                iArr8[i72 + i73] = bitMatrix.get(i73, i71) ? -16777216 : -1;
            }
        }
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i69, i70, Bitmap.Config.ARGB_8888);
        bitmapCreateBitmap.setPixels(iArr8, 0, i69, 0, 0, i69, i70);
        return bitmapCreateBitmap;
    }

    /** Returns up to four hashtags of the text, or else the text without hashtags, or a fallback caption. */
    public static String extractTags(String str) {
        boolean zIsEmpty = TextUtils.isEmpty(str);
        String str2 = "";
        if (!zIsEmpty) {
            Matcher matcher = hashtagPattern.matcher(str);
            ArrayList arrayList = new ArrayList();
            while (matcher.find()) {
                String strGroup = matcher.group();
                if (strGroup != null && !strGroup.isEmpty()) {
                    // Full-width hashes become ASCII, so "trip ＃sea #sun" gives "#sea #sun". At
                    // most four tags are kept, in text order.
                    arrayList.add(strGroup.replace('＃', '#'));
                }
                if (arrayList.size() >= 4) {
                    break;
                }
            }
            if (!arrayList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i > 0) {
                        sb.append(' ');
                    }
                    sb.append((String) arrayList.get(i));
                }
                str2 = sb.toString();
            }
        }
        if (!TextUtils.isEmpty(str2)) {
            return str2;
        }
        // The fallback collapses whitespace runs to single spaces.
        String strTrim = str != null ? str.replaceAll("\\s+", " ").trim() : "";
        String strReplaceAll = strTrim.replaceAll("[#＃][^#＃\\s]+", "").trim();
        if (strReplaceAll.isEmpty()) {
            strReplaceAll = d_2.l(2131888105);
            if (TextUtils.isEmpty(strReplaceAll)) {
                return "扫码观看完整视频";
            }
        }
        return strReplaceAll;
    }

    /** Loads a bitmap from a content/file/resource URI, a data:image URI or an http(s) URL, scaled to at most i pixels. */
    public static Bitmap loadBitmap(Activity activity, int i, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // These schemes need the activity, so a null activity returns null even for file: URIs.
        // Those are decoded straight from their path without the content resolver.
        if (str.startsWith("content:") || str.startsWith("file:") || str.startsWith("android.resource:")) {
            if (activity == null) {
                return null;
            }
            InputStream inputStreamOpenInputStream = null;
            try {
                Uri uriParse = Uri.parse(str);
                if (str.startsWith("file:")) {
                    String path = uriParse.getPath();
                    return TextUtils.isEmpty(path) ? null : scaleBitmap(BitmapFactory.decodeFile(path), i);
                }
                inputStreamOpenInputStream = activity.getContentResolver().openInputStream(uriParse);
                if (inputStreamOpenInputStream == null) {
                    return null;
                }
                return scaleBitmap(BitmapFactory.decodeStream(inputStreamOpenInputStream), i);
            } catch (Exception unused) {
                return null;
            } finally {
                if (inputStreamOpenInputStream != null) {
                    try {
                        inputStreamOpenInputStream.close();
                    } catch (Exception unused2) {
                    }
                }
            }
        }
        if (str.startsWith("data:image/")) {
            try {
                // The payload after the first comma is Base64-decoded with default flags. A URI
                // with no comma gives null.
                int iIndexOf = str.indexOf(44);
                if (iIndexOf >= 0) {
                    byte[] bArrDecode = Base64.decode(str.substring(iIndexOf + 1), 0);
                    return scaleBitmap(BitmapFactory.decodeByteArray(bArrDecode, 0, bArrDecode.length), i);
                }
                return null;
            } catch (Exception unused6) {
                return null;
            }
        }
        // Any string starting with "http" passes, https included; everything else returns null.
        if (!str.startsWith("http")) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            // Waits up to 8 s to connect and 12 s per read. An HTTP error status makes
            // getInputStream throw, which gives null.
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(12000);
            httpURLConnection.setInstanceFollowRedirects(true);
            inputStream = httpURLConnection.getInputStream();
            return scaleBitmap(BitmapFactory.decodeStream(inputStream), i);
        } catch (Exception unused8) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception unused9) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * An image whose longer side is at most i comes back as the same instance. A larger one is
     * scaled by i / longer side, e.g. 4000 × 3000 at i = 1080 by 0.27. The input is then recycled,
     * so callers must use only the returned bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int i) {
        if (bitmap == null) {
            return null;
        }
        int iMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (iMax <= i) {
            return bitmap;
        }
        float f = (float) i / iMax;
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, BleLogger.scaleDimension(bitmap.getWidth(), f, 1), BleLogger.scaleDimension(bitmap.getHeight(), f, 1), true);
        if (bitmapCreateScaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return bitmapCreateScaledBitmap;
    }
}
