/*
 * Renders share-poster bitmaps and gathers the images and text they need. createPoster draws
 * everything onto one ARGB_8888 bitmap: a centre-cropped cover, a white footer with a name line
 * and a caption line, and a framed thumbnail with a circular avatar. drawCoverWithAvatar and
 * drawCircleAvatar build the thumbnail. extractTags supplies the caption when none is given, and
 * an optional rounded-corner mask is applied last. loadBitmap reads images from local URIs, data
 * URIs or http(s) and shrinks them through scaleBitmap, and encodeQrCode turns a string into a QR
 * bitmap; the only shared state is the constant hashtag pattern.
 */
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


import ble.BleLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bumptech.glide.d_2;
import app.util.InlineHelpers;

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
     * Matches a half- or full-width hash followed by one or more characters that are neither
     * hashes nor whitespace, so "#a#b c" yields "#a" and "#b".
     */
    public static final Pattern hashtagPattern = Pattern.compile("[#＃][^#＃\\s]+");

    /**
     * Fills an f by f square with opaque white (-1), stretches bitmap over it, then centres the
     * circular avatar from bitmap2 on the same square.
     */
    public static void drawBadge(Canvas canvas, Bitmap bitmap, Bitmap bitmap2, float f) {
        Paint paint = new Paint(1);
        paint.setColor(-1);
        canvas.drawRect(0.0f, 0.0f, f, f, paint);
        canvas.drawBitmap(bitmap, (Rect) null, new RectF(0.0f, 0.0f, f, f), (Paint) null);
        drawCircleAvatar(canvas, bitmap2, 0.0f, 0.0f, f);
    }

    public static void drawCoverWithAvatar(Canvas canvas, Bitmap bitmap, Bitmap bitmap2, float f, float f2, float f3) {
        // Corner radius is 8% of the side with a floor of 6, and the inset is 6% with a floor of
        // 4; for f3 = 100 this gives radius 8, an 88 by 88 inner picture and an inner radius of
        // 4.8.
        float fMax = Math.max(6.0f, 0.08f * f3);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        RectF rectF2 = new RectF(f, f2, f + f3, f2 + f3);
        canvas.drawRoundRect(rectF2, fMax, fMax, paint);
        float fMax2 = Math.max(4.0f, f3 * 0.06f);
        RectF rectF3 = new RectF(f + fMax2, f2 + fMax2, (f + f3) - fMax2, (f2 + f3) - fMax2);
        // save/restore scopes the clip to the cover, so the avatar drawn afterwards is not cut by
        // the rounded path.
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
        // The canvas is at least 360 by 480, and the footer is 22% of the height; a height of 1000
        // gives a 220 px footer and a 780 px cover area (f3).
        int i4 = Math.max(360, i);
        int i5 = Math.max(480, i2);
        Bitmap bitmapCreateBitmap = Bitmap.createBitmap(i4, i5, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapCreateBitmap);
        int iRound = Math.round(i5 * 0.22f);
        int i6 = i5 - iRound;
        float f3 = i6;
        // A missing or recycled cover leaves a dark grey block, so the poster is still drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#2A2A2A"));
            canvas.drawRect(0.0f, 0.0f, i4, f3, paint);
        } else {
            // Centre-crop: the larger scale factor makes the cover fill the area and spill equally
            // off both sides; a 400x400 cover in 720x780 scales by max(1.8, 1.95) = 1.95 to
            // 780x780, starting at x = -30.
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
        // The name defaults to the result of d_2.l, or to the literal if that result is empty; a
        // non-empty str replaces it after trimming.
        String stringRes = d_2.l(2131886505);
        if (TextUtils.isEmpty(stringRes)) {
            stringRes = "用户";
        }
        if (!TextUtils.isEmpty(str)) {
            stringRes = str.trim();
        }
        // Text scale is width/600 clamped to 0.55..1, so 720 px gives 1.0 and 360 px gives 0.6.
        float fMax2 = Math.max(0.55f, Math.min(1.0f, f5 / 600.0f));
        Paint paint3 = new Paint(1);
        paint3.setColor(Color.parseColor("#161823"));
        paint3.setTextSize(36.0f * fMax2);
        paint3.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        // The thumbnail side is 76% of the footer and sits one margin (f6) from the right edge,
        // and text may use the space up to a 24*scale gap before it, at least 80; at width 720
        // with a 220 footer: 167, f7 = 513, fMax3 = 449.
        int iRound2 = Math.round(iRound * 0.76f);
        float f6 = 40.0f * fMax2;
        float f7 = (f5 - f6) - iRound2;
        float fMax3 = Math.max(80.0f, (f7 - (24.0f * fMax2)) - f6);
        // A non-null str3, even an empty one, strips leading @ marks and can swap in a
        // placeholder; a null str3 ensures the name starts with @.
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
        // The text is shortened until it fits with an ellipsis or has only 2 characters left, so a
        // very narrow space can still overflow.
        if (paint3.measureText(stringRes) > fMax3) {
            while (stringRes.length() > 2 && paint3.measureText(stringRes + "…") > fMax3) {
                stringRes = InlineHelpers.trimEnds(1, 0, stringRes);
            }
            stringRes = stringRes + "…";
        }
        // The name baseline is at 40% of the footer height and the caption baseline is at 70%.
        canvas.drawText(stringRes, f6, (0.4f * iRound) + f3, paint3);
        // An empty str3 falls back to extractTags(str2), which differs from the null test above:
        // an empty str3 strips @ from the name yet still takes its caption from str2.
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
        // Same ellipsis rule as the name, except that the caption can shrink to a single
        // character.
        if (paint4.measureText(strTrim) > f8) {
            while (strTrim.length() > 1 && paint4.measureText(strTrim + "…") > f8) {
                strTrim = InlineHelpers.trimEnds(1, 0, strTrim);
            }
            strTrim = strTrim + "…";
        }
        canvas.drawText(strTrim, f6, f3 + (0.7f * iRound), paint4);
        Bitmap bitmap5 = bitmap2;
        // The thumbnail is centred vertically in the footer; with a 220 footer and side 167 its
        // top is f3 + 26.5.
        drawCoverWithAvatar(canvas, bitmap5, bitmap3, f7, f3 + ((iRound - iRound2) / 2.0f), iRound2);
        // Zero or negative f returns the square-cornered poster as is.
        if (f <= 0.0f) {
            return bitmapCreateBitmap;
        }
        int width2 = bitmapCreateBitmap.getWidth();
        int height2 = bitmapCreateBitmap.getHeight();
        Bitmap bitmapCreateBitmap2 = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapCreateBitmap2);
        Paint paint5 = new Paint(1);
        // The opaque rounded rectangle is a mask, and SRC_IN keeps poster pixels only inside it,
        // so the corners become transparent; the unmasked poster is then recycled and only the
        // masked copy is returned.
        canvas2.drawRoundRect(new RectF(0.0f, 0.0f, width2, height2), f, f, paint5);
        paint5.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas2.drawBitmap(bitmapCreateBitmap, 0.0f, 0.0f, paint5);
        if (bitmapCreateBitmap2 != bitmapCreateBitmap) {
            bitmapCreateBitmap.recycle();
        }
        return bitmapCreateBitmap2;
    }

    public static void drawCircleAvatar(Canvas canvas, Bitmap bitmap, float f, float f2, float f3) {
        // The avatar diameter is 28% of the square side and the circle is centred in it, with a
        // white ring of max(2, 0.4% of side); for side 167 the radius is 23.38 and the ring radius
        // is 25.38.
        float f4 = f3 * 0.28f;
        float f5 = f4 / 2.0f;
        float f6 = f + (f3 / 2.0f);
        float f7 = f2 + (f3 / 2.0f);
        Paint paint = new Paint(1);
        paint.setColor(-1);
        float fMax = Math.max(2.0f, f3 * 0.004f);
        canvas.drawCircle(f6, f7, f5 + fMax, paint);
        // Without a usable avatar, an orange disc is drawn inside the white ring.
        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint2 = new Paint(1);
            paint2.setColor(Color.parseColor("#F07D1C"));
            canvas.drawCircle(f6, f7, f5, paint2);
            return;
        }
        // The avatar is rendered into a square whose side is the rounded diameter; a rounded size
        // of 0 or an image with no width or height draws only the ring.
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
                // A filled circle followed by SRC_IN crops the scaled avatar to a disc.
                canvas2.drawCircle(f9, f9, f9, paint3);
                paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Centre-crop again: a 100x200 avatar in a 47 px square scales by max(0.47, 0.235)
                // = 0.47 to 47x94, with its top at -23.5.
                float fMax2 = Math.max((float) iRound / width, (float) iRound / height);
                float f10 = fMax2 * width;
                float f11 = height * fMax2;
                canvas2.drawBitmap(bitmap, (Rect) null, new RectF((iRound - f10) / 2.0f, (iRound - f11) / 2.0f, (iRound + f10) / 2.0f, (iRound + f11) / 2.0f), paint3);
                bitmapCreateBitmap = bitmapCreateBitmap2;
            }
        }
        if (bitmapCreateBitmap != null) {
            // The temporary disc is placed by the unrounded radius and recycled after drawing; the
            // caller's avatar bitmap is not recycled.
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
    public static Bitmap encodeQrCode(int width, int height, String value) throws WriterException {
        // The hints are fixed here: UTF-8, level H (the highest of the four recovery levels), and
        // the height argument as the quiet-zone width in modules, clamped at 0. The writer scales
        // the modules to whole pixels of at least width per side and centres the symbol.
        EnumMap<EncodeHintType, Object> enumMap = new EnumMap<>(EncodeHintType.class);
        enumMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        enumMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        enumMap.put(EncodeHintType.MARGIN, Integer.valueOf(Math.max(0, height)));
        BitMatrix bitMatrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, width, width, enumMap);
        // The matrix size can exceed the requested width, so the bitmap takes its size from the
        // matrix, filled row-major (index y*w + x) with opaque black (-16777216) for set modules
        // and white for the rest.
        int i69 = bitMatrix.getWidth();
        int i70 = bitMatrix.getHeight();
        int[] iArr8 = new int[i69 * i70];
        for (int i71 = 0; i71 < i70; i71++) {
            int i72 = i71 * i69;
            for (int i73 = 0; i73 < i69; i73++) {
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
            // Collects at most four hashtags and normalises a full-width hash to '#'; "hi ＃cat
            // #dog" returns "#cat #dog".
            Matcher matcher = hashtagPattern.matcher(str);
            ArrayList arrayList = new ArrayList();
            while (matcher.find()) {
                String strGroup = matcher.group();
                if (strGroup != null && !strGroup.isEmpty()) {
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
        // Without tags, whitespace runs collapse to single spaces and tag-like tokens are removed;
        // removal can leave double spaces inside, since only the ends are trimmed.
        String strTrim = str != null ? str.replaceAll("\\s+", " ").trim() : "";
        String strReplaceAll = strTrim.replaceAll("[#＃][^#＃\\s]+", "").trim();
        // Text that is only tags, null or blank ends as the result of d_2.l, or as the literal
        // when that result is empty.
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
        // Local schemes need an Activity for its ContentResolver; without one the result is null.
        if (str.startsWith("content:") || str.startsWith("file:") || str.startsWith("android.resource:")) {
            if (activity == null) {
                return null;
            }
            InputStream inputStreamOpenInputStream = null;
            try {
                Uri uriParse = Uri.parse(str);
                // file: URIs are decoded straight from their path, not through the resolver.
                if (str.startsWith("file:")) {
                    String path = uriParse.getPath();
                    return TextUtils.isEmpty(path) ? null : scaleBitmap(BitmapFactory.decodeFile(path), i);
                }
                // content: and android.resource: URIs go through the resolver; the finally block
                // closes the stream on every path, and any exception yields null.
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
                // 44 is ','; everything after the first comma is Base64-decoded with default
                // flags, and a URI without a comma returns null.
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
        // Any string starting with "http", so https too, is fetched; every other scheme returns
        // null.
        if (!str.startsWith("http")) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            // Connections time out after 8 s to connect and 12 s per read, and an error status
            // makes getInputStream throw, which returns null like any other failure.
            httpURLConnection.setConnectTimeout(8000);
            httpURLConnection.setReadTimeout(12000);
            httpURLConnection.setInstanceFollowRedirects(true);
            inputStream = httpURLConnection.getInputStream();
            return scaleBitmap(BitmapFactory.decodeStream(inputStream), i);
        } catch (Exception unused8) {
            return null;
        } finally {
            // The stream is closed and the connection released whether decoding succeeds or not.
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

    public static Bitmap scaleBitmap(Bitmap bitmap, int i) {
        if (bitmap == null) {
            return null;
        }
        // The longest side sets the factor; a bitmap already within i pixels is returned as the
        // same object.
        int iMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (iMax <= i) {
            return bitmap;
        }
        // For 2000x1000 with i = 500 the factor is 0.25, and the dimensions are computed by
        // BleLogger.scaleDimension.
        float f = (float) i / iMax;
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, BleLogger.scaleDimension(bitmap.getWidth(), f, 1), BleLogger.scaleDimension(bitmap.getHeight(), f, 1), true);
        // When a new bitmap comes back the input is recycled, so callers must use only the
        // returned bitmap.
        if (bitmapCreateScaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return bitmapCreateScaledBitmap;
    }
}
