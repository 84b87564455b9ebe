/*
 * Static helpers for several unrelated jobs: a region tree parsed from JSON and looked up by index
 * or by name, audio capture settings, system bar colours and a draggable floating exit button,
 * image header probing with Glide parsers, script injection into a WebView, and font loading
 * through temporary files. parseRegionTree builds the ScanGroup tree that resolveAddress,
 * findDistricts and findBestMatchIndex walk, with clampIndex keeping each index in range.
 * applyStatusBarColor and applyNavigationBarColor share one sequence: the window flag first, then
 * the contrast workaround, then the colour and icon appearance. The static bridgeScript caches the
 * asset script across injectBridgeScript calls. Subclasses supply the two abstract typeface
 * factories.
 */
package app.util;

import display.NavigationBars;


import app.ui.AnimatorUpdater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.camera2.CameraDevice;
import android.media.AudioRecord;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Range;
import android.util.Rational;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.region.RegionNames;
import anim.SnapEndListener;
import androidx.camera.camera2.internal.CameraDeviceStateCallbacks;
import app.deeplink.DeepLinkUtils;
import app.device.DrawableIds;
import app.mall.WebViewRunnable;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import app.remote.ProgramApi;
import app.rocker.RockerView3;
import androidx.camera.video.AudioSpec;
import androidx.camera.video.internal.audio.AudioSettings;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import androidx.core.graphics.ColorUtils;
import androidx.emoji2.text.flatbuffer.MetadataList;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import java.io.Closeable;
import kotlin.reflect.KClass;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class AudioAppUtils {
    /**
     * Declared volatile, so a list assigned on one thread is seen by readers on other threads
     * without extra locking.
     */
    public static volatile List regions;
    public static RockerView3 defaultLoader;
    public static RockerView3 fallbackLoader;
    /**
     * Cache for the asset script read by injectBridgeScript. It stays null until a read succeeds,
     * so a failed read is tried again on the next call.
     */
    public static String bridgeScript;

    public AudioAppUtils() {
        new ConcurrentHashMap();
    }

    /**
     * Both strings count as filler level names, and findBestMatchIndex skips them. The test
     * compares whole strings, so a name that only contains "-" is not a placeholder.
     */
    public static boolean isPlaceholderName(String str) {
        return "市辖区".equals(str) || "-".equals(str);
    }

    /**
     * Input is an array of objects, each with a name under "n" and optional children under "c".
     * Children may be an array of strings, which become leaves with no children, or an array of
     * objects, which is parsed recursively. For example, {"n":"A","c":["x"," "]} yields node A
     * with the single leaf x. A missing or non-array "c" gives an empty child list. An empty "c"
     * array also gives an empty list, through the recursive branch.
     */
    public static ArrayList parseRegionTree(JSONArray jsonArray) throws JSONException {
        ArrayList arrayList = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jSONObjectJSONObject = jsonArray.getJSONObject(i);
            // Names are trimmed, and an entry with a blank or missing name is dropped along with
            // all of its children.
            String strOptString = jSONObjectJSONObject.optString("n", "").trim();
            if (!strOptString.isEmpty()) {
                Object objOpt = jSONObjectJSONObject.opt("c");
                List arrayList2 = Collections.EMPTY_LIST;
                if (objOpt instanceof JSONArray) {
                    JSONArray jSONArray2 = (JSONArray) objOpt;
                    // The type of the first element decides how the whole array is read. In a
                    // string array, any entry that is not a string is read through optString,
                    // which gives a blank for JSON null and the text form for other values.
                    if (jSONArray2.length() <= 0 || !(jSONArray2.opt(0) instanceof String)) {
                        arrayList2 = parseRegionTree(jSONArray2);
                    } else {
                        ArrayList arrayList3 = new ArrayList(jSONArray2.length());
                        for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                            String strOptString2 = jSONArray2.optString(i2, "").trim();
                            if (!strOptString2.isEmpty()) {
                                arrayList3.add(new ScanGroup(strOptString2, Collections.EMPTY_LIST));
                            }
                        }
                        arrayList2 = arrayList3;
                    }
                }
                arrayList.add(new ScanGroup(strOptString, arrayList2));
            }
        }
        return arrayList;
    }

    /**
     * Reads a big-endian font table directory in the OpenType layout. It finds the table whose tag
     * matches, then that table's data-map records, and builds a MetadataList from the first record
     * with either matching tag. It works on a duplicate, so the caller's buffer position is left
     * as it was. IOException is thrown when the table count is above 100 or when no matching table
     * or record exists.
     */
    public static MetadataList findMetadataBox(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer byteBufferDuplicate = mappedByteBuffer.duplicate();
        byteBufferDuplicate.order(ByteOrder.BIG_ENDIAN);
        // Skips the 4-byte version field at the start of the directory.
        byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
        int s = byteBufferDuplicate.getShort() & 0xffff;
        if (s > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // Skips the three 2-byte search fields that come after the table count.
        byteBufferDuplicate.position(byteBufferDuplicate.position() + 6);
        long j = -1;
        for (int i = 0; i < s; i++) {
            int i2 = byteBufferDuplicate.getInt();
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
            // Each table record is 16 bytes: tag, a skipped checksum, an unsigned offset from the
            // start of the file, and a skipped length.
            long offset = byteBufferDuplicate.getInt() & 4294967295L;
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 4);
            // table tag "meta"
            if (1835365473 == i2) {
                j = offset;
                break;
            }
        }
        if (j != -1) {
            // The arithmetic cancels out, so this sets the position to absolute offset j, the
            // start of the matched table.
            byteBufferDuplicate.position(((int) (j - byteBufferDuplicate.position())) + byteBufferDuplicate.position());
            // Skips the 12 bytes of header before the data-map count.
            byteBufferDuplicate.position(byteBufferDuplicate.position() + 12);
            long i3 = byteBufferDuplicate.getInt() & 4294967295L;
            for (int i4 = 0; i4 < i3; i4++) {
                int i5 = byteBufferDuplicate.getInt();
                long i6 = byteBufferDuplicate.getInt() & 4294967295L;
                byteBufferDuplicate.getInt();
                // entry tags "Emji" and "emji"
                if (1164798569 == i5 || 1701669481 == i5) {
                    // Data offsets are relative to the table start, so the table offset j is added
                    // before the root is read.
                    byteBufferDuplicate.position((int) (i6 + j));
                    return MetadataList.getRootAsMetadataList(byteBufferDuplicate);
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * A source of -1 means the spec did not set one, and 5 is used instead. The choice is logged
     * either way.
     */
    public static int getAudioSource(AudioSpec audioConfig) {
        int audioSource = audioConfig.getSource();
        if (audioSource == -1) {
            DeepLinkUtils.logDebug("AudioConfigUtil", "Using default AUDIO source: 5");
            return 5;
        }
        DeepLinkUtils.logDebug("AudioConfigUtil", "Using provided AUDIO source: " + audioSource);
        return audioSource;
    }

    /**
     * The same -1 fallback as getAudioSource, with 2 as the default format.
     */
    public static int getAudioSourceFormat(AudioSpec audioConfig) {
        int sourceFormat = audioConfig.getSourceFormat();
        if (sourceFormat == -1) {
            DeepLinkUtils.logDebug("AudioConfigUtil", "Using default AUDIO source format: 2");
            return 2;
        }
        DeepLinkUtils.logDebug("AudioConfigUtil", "Using provided AUDIO source format: " + sourceFormat);
        return sourceFormat;
    }

    /**
     * Scales base bitrate i by the channel ratio i2/i3 and the sample-rate ratio i4/i5. For
     * example, 64000 bps with 2/1 channels and 48000/44100 Hz gives 128000 * 1.0884 = 139319.7,
     * truncated to 139319. The result is then clamped to range, unless range is the AUTO marker.
     */
    public static int computeBitrate(int i, int i2, int i3, int i4, int i5, Range range) {
        Rational rational = new Rational(i2, i3);
        Rational rational2 = new Rational(i4, i5);
        double dDoubleValue = rational.doubleValue() * i;
        int i6 = (int) (rational2.doubleValue() * dDoubleValue);
        // The message is built only when the tag is loggable, which avoids the formatting cost.
        // Otherwise an empty string is passed to logDebug.
        String strFormat = DeepLinkUtils.isLoggable("AudioConfigUtil") ? String.format("Base Bitrate(%dbps) * Channel Count Ratio(%d / %d) * Sample Rate Ratio(%d / %d) = %d", Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4), Integer.valueOf(i5), Integer.valueOf(i6)) : "";
        if (!AudioSpec.BITRATE_RANGE_AUTO.equals(range)) {
            i6 = (Integer) range.clamp(Integer.valueOf(i6));
            if (DeepLinkUtils.isLoggable("AudioConfigUtil")) {
                strFormat = strFormat + String.format("\nClamped to range %s -> %dbps", range, Integer.valueOf(i6));
            }
        }
        DeepLinkUtils.logDebug("AudioConfigUtil", strFormat);
        return i6;
    }

    /**
     * First tries the target rate i3. After that it tries common rates ordered by distance from
     * i3, and falls back to 44100 when none works. A rate is accepted only if it lies in range and
     * AudioRecord reports a positive minimum buffer size, using channel mask 16 for one channel
     * and 12 otherwise, with format i2. A channel count of zero or less never passes, so that case
     * ends at 44100.
     */
    public static int findSupportedSampleRate(Range range, int i, int i2, int i3) {
        List arrayList = null;
        int i4 = i3;
        int i5 = 0;
        while (true) {
            if (range.contains((Comparable<Integer>) Integer.valueOf(i4))) {
                if (i4 > 0 && i > 0 && AudioRecord.getMinBufferSize(i4, i == 1 ? 16 : 12, i2) > 0) {
                    return i4;
                }
                DeepLinkUtils.logDebug("AudioConfigUtil", "Sample rate " + i4 + "Hz is not supported by audio source with channel count " + i + " and source format " + i2);
            } else {
                DeepLinkUtils.logDebug("AudioConfigUtil", "Sample rate " + i4 + "Hz is not in target range " + range);
            }
            // The candidate list is built lazily, on the first miss only, so a target that works
            // on the first try costs no sort.
            if (arrayList == null) {
                DeepLinkUtils.logDebug("AudioConfigUtil", "Trying common sample rates in proximity order to target " + i3 + "Hz");
                arrayList = new ArrayList(AudioSettings.COMMON_SAMPLE_RATES);
                // Collections.sort is stable, so two rates at the same distance from i3 keep their
                // order from COMMON_SAMPLE_RATES. If i3 is itself a common rate, it sorts first
                // and is tested a second time.
                Collections.sort(arrayList, (a, b) -> Math.abs((Integer) a - i3) - Math.abs((Integer) b - i3));
            }
            if (i5 >= arrayList.size()) {
                DeepLinkUtils.logDebug("AudioConfigUtil", "No sample rate found in target range or supported by audio source. Falling back to default sample rate of 44100Hz");
                return 44100;
            }
            i4 = ((Integer) arrayList.get(i5)).intValue();
            i5++;
        }
    }

    /**
     * Walks up to four levels of the tree, clamping each index into its list. It stops at the
     * first node with no children and fills the remaining names with "". For example, with a
     * 3-entry top list, i = 99 picks entry 2. An empty top list gives four empty names.
     */
    public static RegionNames resolveAddress(List list, int i, int i2, int i3, int i4) {
        if (list.isEmpty()) {
            return new RegionNames("", "", "", "");
        }
        ScanGroup scanGroup = (ScanGroup) list.get(clampIndex(i, list.size() - 1));
        List list2 = scanGroup.filters;
        String str = scanGroup.key;
        if (list2.isEmpty()) {
            return new RegionNames(str, "", "", "");
        }
        ScanGroup scanGroup2 = (ScanGroup) list2.get(clampIndex(i2, list2.size() - 1));
        List list3 = scanGroup2.filters;
        String str2 = scanGroup2.key;
        if (list3.isEmpty()) {
            return new RegionNames(str, str2, "", "");
        }
        ScanGroup scanGroup3 = (ScanGroup) list3.get(clampIndex(i3, list3.size() - 1));
        List list4 = scanGroup3.filters;
        String str3 = scanGroup3.key;
        return list4.isEmpty() ? new RegionNames(str, str2, str3, "") : new RegionNames(str, str2, str3, ((ScanGroup) list4.get(clampIndex(i4, list4.size() - 1))).key);
    }

    /**
     * Returns the index of the key found in str with the greatest match length. A direct match
     * counts the full key. Otherwise a trailing administrative suffix is removed, and the
     * remainder counts only if it has at least 2 characters. For example, key "南山区" is not found
     * in "深圳南山", but its stripped form "南山" is, with length 2. Ties keep the earlier index,
     * because the comparison is strict. When nothing matches, 0 is returned.
     */
    public static int findBestMatchIndex(String str, List list) {
        int i = -1;
        int i2 = 0;
        for (int i3 = 0; i3 < list.size(); i3++) {
            String str2 = ((ScanGroup) list.get(i3)).key;
            if (!TextUtils.isEmpty(str2) && !isPlaceholderName(str2)) {
                if (str.contains(str2)) {
                    if (str2.length() > i) {
                        i = str2.length();
                        i2 = i3;
                    }
                } else {
                    // The $ anchor removes only one suffix at the end, and the alternatives are
                    // tried left to right. For "自治县", the full suffix is removed rather than just
                    // "县".
                    String strReplaceAll = str2.replaceAll("(?:新区|自治区|自治县|街道|镇|乡|苏木|区|县|市|旗)$", "");
                    if (strReplaceAll.length() >= 2 && str.contains(strReplaceAll) && strReplaceAll.length() > i) {
                        i = strReplaceAll.length();
                        i2 = i3;
                    }
                }
            }
        }
        return i2;
    }

    /**
     * Integer.MIN_VALUE is the top bit, which in Window flags is
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. That flag has to be set for the bar colour calls that
     * follow to take effect.
     */
    public static void enableEdgeToEdge(Window window) {
        window.addFlags(Integer.MIN_VALUE);
    }

    public static void applyNavigationBarColor(Window window, int i) {
        enableEdgeToEdge(window);
        applyWindowWorkaround(window);
        // On API 35 and above, the bar colour is not set and only the icon appearance is updated.
        // Below that, the colour is set first and the icons are then matched to it.
        if (Build.VERSION.SDK_INT >= 35) {
            setNavigationBarLightIcons(window, i);
        } else {
            window.setNavigationBarColor(i);
            setNavigationBarLightIcons(window, i);
        }
    }

    /**
     * Follows Kotlin setOf. No arguments return the shared EmptySet, one argument returns an
     * immutable singleton, and more return a LinkedHashSet that keeps first-seen order and drops
     * duplicates. For example, (a, b, a) gives {a, b}.
     */
    public static Set setOfElements(Object... objArr) {
        if (objArr.length == 0) {
            return EmptySet.INSTANCE;
        }
        if (objArr.length == 1) {
            return Collections.singleton(objArr[0]);
        }
        // mapCapacity sizes the table so that all elements fit without a rehash.
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(objArr.length));
        for (Object obj : objArr) {
            linkedHashSet.add(obj);
        }
        return linkedHashSet;
    }

    /** Both system bars take color i, as applyStatusBarColor and applyNavigationBarColor set it. */
    public static void setBarColor(Window window, int i) {
        applyStatusBarColor(window, i);
        applyNavigationBarColor(window, i);
    }

    /**
     * Mirrors applyNavigationBarColor for the status bar, with the same steps in the same order
     * and the same split at API 35.
     */
    public static void applyStatusBarColor(Window window, int i) {
        enableEdgeToEdge(window);
        applyWindowWorkaround(window);
        if (Build.VERSION.SDK_INT >= 35) {
            setStatusBarLightIcons(window, i);
        } else {
            window.setStatusBarColor(i);
            setStatusBarLightIcons(window, i);
        }
    }

    /**
     * Moves view horizontally to the nearer side of viewGroup, inside its padding plus a 4dp
     * margin, over a 220 ms decelerating animation. valueAnimatorArr[0] is a shared slot that
     * holds the running animator, so a new snap cancels the previous one. For example, with a
     * parent width of 1000, a view width of 100, left 700, no padding, no translation and density
     * 2, the centre at 750 is right of 500, so the target translation is 1000 - 8 - 100 - 700 =
     * 192.
     */
    public static void animateSnapToEdge(View view, ViewGroup viewGroup, ValueAnimator[] valueAnimatorArr) {
        // The previous animator is cancelled even when the method later returns early because
        // nothing is laid out yet.
        ValueAnimator valueAnimator = valueAnimatorArr[0];
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimatorArr[0] = null;
        }
        float f = view.getResources().getDisplayMetrics().density * 4.0f;
        int paddingLeft = viewGroup.getPaddingLeft();
        int paddingRight = viewGroup.getPaddingRight();
        float width = viewGroup.getWidth();
        float width2 = view.getWidth();
        // A width of zero means the layout has not run, and computing a target from it would send
        // the view to the wrong place.
        if (width <= 0.0f || width2 <= 0.0f) {
            return;
        }
        float left = view.getLeft() + view.getTranslationX();
        // snap to the nearer side, keeping a small margin
        float translationX = ((width2 / 2.0f) + left < width / 2.0f ? paddingLeft + f : width - paddingRight - f - width2) - left + view.getTranslationX();
        float translationX2 = view.getTranslationX();
        // A gap of less than half a pixel is applied directly rather than animated.
        if (Math.abs(translationX - translationX2) < 0.5f) {
            view.setTranslationX(translationX);
            return;
        }
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(translationX2, translationX);
        valueAnimatorOfFloat.setDuration(220L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator());
        valueAnimatorOfFloat.addUpdateListener(new AnimatorUpdater(7, view));
        valueAnimatorOfFloat.addListener(new SnapEndListener(valueAnimatorArr, valueAnimatorOfFloat, view, viewGroup));
        // The new animator is stored before start, so a later call or the end listener can find
        // and cancel it.
        valueAnimatorArr[0] = valueAnimatorOfFloat;
        valueAnimatorOfFloat.start();
    }

    /**
     * Returns the child list at the fourth level, under the nodes chosen by the three clamped
     * indices. It returns an empty list as soon as any level on the way has no children.
     */
    public static List findDistricts(List list, int i, int i2, int i3) {
        if (list.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List list2 = ((ScanGroup) list.get(clampIndex(i, list.size() - 1))).filters;
        if (list2.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        List list3 = ((ScanGroup) list2.get(clampIndex(i2, list2.size() - 1))).filters;
        return list3.isEmpty() ? Collections.EMPTY_LIST : ((ScanGroup) list3.get(clampIndex(i3, list3.size() - 1))).filters;
    }

    /**
     * Icons are made light only for a bright and mostly opaque colour. OR-ing in 0xFF000000
     * measures luminance as if the colour were opaque, and i >>> 24 is its alpha. For example,
     * 0xFFFFFFFF has luminance 1.0 and alpha 255, which gives true. 0x80FFFFFF has alpha 128,
     * which is not above 128, so it gives false.
     */
    public static void setNavigationBarLightIcons(Window window, int i) {
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat legacyInsetsController = new WindowInsetsControllerCompat(window, decorView);
        legacyInsetsController.setAppearanceLightNavigationBars(ColorUtils.calculateLuminance((-16777216) | i) > 0.5d && (i >>> 24) > 128);
    }

    /**
     * Uses the same luminance and alpha test as setNavigationBarLightIcons, applied to the status
     * bar.
     */
    public static void setStatusBarLightIcons(Window window, int i) {
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat legacyInsetsController = new WindowInsetsControllerCompat(window, decorView);
        legacyInsetsController.setAppearanceLightStatusBars(ColorUtils.calculateLuminance((-16777216) | i) > 0.5d && (i >>> 24) > 128);
    }

    /**
     * The same string resource becomes the view's content description and the text of each direct
     * TextView child. Deeper descendants are not changed.
     */
    public static void setCloseDescription(View view) {
        String string = com.bumptech.glide.d_2.E(view.getContext()).getString(2131886335);
        view.setContentDescription(string);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setText(string);
                }
            }
        }
    }

    /**
     * The one-element arrays act as mutable holders that persist across touch events and are
     * shared only with this view's DragTouchListener. They are a start point and a last point, a
     * flag, and an animator slot. They are allocated per call, so each bound view gets its own
     * state. The touch slop is the platform distance a pointer can move before the touch counts as
     * a drag.
     */
    public static void bindDraggableTouch(FrameLayout frameLayout, View view, Runnable runnable) {
        setCloseDescription(view);
        int scaledTouchSlop = ViewConfiguration.get(frameLayout.getContext()).getScaledTouchSlop();
        float[] fArr = new float[2];
        float[] fArr2 = new float[2];
        boolean[] zArr = {false};
        ValueAnimator[] valueAnimatorArr = {null};
        view.setOnTouchListener(new DragTouchListener(valueAnimatorArr, zArr, fArr, fArr2, scaledTouchSlop, frameLayout, runnable));
    }

    /**
     * Scales the bitmap down to 20%, rounded and at least 1 pixel per side, blurs it with radius
     * 20, and returns the small result without scaling it back up. For example, 1080x1920 becomes
     * a 216x384 blurred bitmap. A null input, or any Throwable during the work, returns null.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The min and max keep the radius within ScriptIntrinsicBlur's accepted range of up to 25.
        // With the fixed 20, the result is 20.
        float radius = Math.max(0.0f, Math.min(25.0f, 20.0f));
        RenderScript renderScript = null;
        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * 0.2f)), Math.max(1, Math.round(bitmap.getHeight() * 0.2f)), true);
            Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderScript = RenderScript.create(context);
            Allocation inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
            Allocation outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(inputAllocation);
            scriptIntrinsicBlur.forEach(outputAllocation);
            outputAllocation.copyTo(outputBitmap);
            // Each native object is destroyed in its own try block, so a failure in one still lets
            // the others be released.
            try {
                scriptIntrinsicBlur.destroy();
            } catch (Exception unused) {
            }
            try {
                inputAllocation.destroy();
            } catch (Exception unused) {
            }
            try {
                outputAllocation.destroy();
            } catch (Exception unused) {
            }
            try {
                renderScript.destroy();
            } catch (Exception unused) {
            }
            return outputBitmap;
        } catch (Throwable unused) {
            if (renderScript != null) {
                try {
                    renderScript.destroy();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Clamps i into [0, i2]. For example, (-3, 4) gives 0 and (9, 4) gives 4. Callers check for an
     * empty list first, so i2 = size - 1 is never negative.
     */
    public static int clampIndex(int i, int i2) {
        if (i < 0) {
            return 0;
        }
        return i > i2 ? i2 : i;
    }

    /**
     * Changes only the translation, so the view's layout position stays the same while its visible
     * box is pushed inside the parent's padded area.
     */
    public static void keepViewInBounds(View view, ViewGroup viewGroup) {
        int paddingLeft = viewGroup.getPaddingLeft();
        int paddingTop = viewGroup.getPaddingTop();
        int paddingRight = viewGroup.getPaddingRight();
        int paddingBottom = viewGroup.getPaddingBottom();
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        float left = view.getLeft() + translationX;
        float top = view.getTop() + translationY;
        float right = view.getWidth() + left;
        float bottom = view.getHeight() + top;
        float f = paddingLeft;
        float f2 = paddingTop;
        float width = viewGroup.getWidth() - paddingRight;
        float height = viewGroup.getHeight() - paddingBottom;
        // Every correction is measured from the view's position before any shift. When the view is
        // larger than the padded area, the corrections on opposite sides both apply and add up.
        if (left < f) {
            translationX += f - left;
        }
        if (top < f2) {
            translationY += f2 - top;
        }
        if (bottom > height) {
            translationY -= bottom - height;
        }
        if (right > width) {
            translationX -= right - width;
        }
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
    }

    /**
     * A null handle is ignored, and IOException from close is dropped. Other exceptions still
     * propagate.
     */
    public static void closeQuietly(Closeable handle) {
        if (handle != null) {
            try {
                handle.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * The callbacks in the list are combined into one, through CameraX's combo callback.
     */
    public static CameraDevice.StateCallback combineStateCallbacks(ArrayList arrayList) {
        return CameraDeviceStateCallbacks.createComboCallback(arrayList);
    }

    /**
     * Builds a 46dp square FrameLayout whose text fills it. It is placed at the end edge, centred
     * vertically, with a 4dp end margin and a 56dp bottom margin. Each dp value is rounded by
     * adding 0.5 and truncating. For example, 46 * 2.75 + 0.5 = 127.
     */
    public static FrameLayout createExitButton(Context context) {
        float f = context.getResources().getDisplayMetrics().density;
        int iRoundToInt = (int) (46.0f * f + 0.5f);
        int iRoundToInt2 = (int) (4.0f * f + 0.5f);
        int iRoundToInt3 = (int) (f * 56.0f + 0.5f);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(DrawableIds.bg_audio_web_exit_ball);
        frameLayout.setClickable(true);
        frameLayout.setFocusable(true);
        frameLayout.setContentDescription(context.getString(2131886335));
        TextView textView = new TextView(context);
        textView.setText(2131886335);
        textView.setTextColor(context.getColor(2131099714));
        textView.setTextSize(12.0f);
        textView.setTypeface(textView.getTypeface(), 1);
        textView.setGravity(17);
        frameLayout.addView(textView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iRoundToInt, iRoundToInt);
        layoutParams.gravity = 8388629;
        layoutParams.setMarginEnd(iRoundToInt2);
        layoutParams.bottomMargin = iRoundToInt3;
        frameLayout.setLayoutParams(layoutParams);
        // This sets the description and child text a second time, from the string fetched through
        // setCloseDescription's own context lookup.
        setCloseDescription(frameLayout);
        return frameLayout;
    }

    /**
     * Contrast enforcement is turned off only on API 29 to 34. Any Throwable is swallowed, so a
     * window that lacks support for the call leaves the bars as they were.
     */
    public static void applyWindowWorkaround(Window window) {
        if (Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT < 35) {
            try {
                window.setStatusBarContrastEnforced(false);
                NavigationBars.disableContrastEnforced(window);
            } catch (Throwable unused) {
            }
        }
    }

    public static void configureSystemBars(Window window) {
        // Passes true below API 35 and false from 35 onward.
        DeepLinkUtils.setLightStatusBar(window, !(Build.VERSION.SDK_INT >= 35));
        // The two hide calls apply to the same controller, so both inset types are hidden.
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat legacyInsetsController = new WindowInsetsControllerCompat(window, decorView);
        legacyInsetsController.hide(1);
        legacyInsetsController.hide(2);
    }

    /**
     * Two nulls count as equal through the == test. A null first argument against a non-null
     * second returns false without calling equals.
     */
    public static boolean safeEquals(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    /**
     * Returns the application context, retargeted to the caller's device id on API 34+ and to its
     * attribution tag on API 30+. Each retarget happens only when the value differs, so in the
     * common case the plain application context comes back.
     */
    public static Context wrapWithLocaleContext(Context context) {
        Context contextCreateConfigurationContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 34) {
            int deviceId = context.getDeviceId();
            if (deviceId != contextCreateConfigurationContext.getDeviceId()) {
                contextCreateConfigurationContext = contextCreateConfigurationContext.createDeviceContext(deviceId);
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            String attributionTag = context.getAttributionTag();
            return !Objects.equals(attributionTag, contextCreateConfigurationContext.getAttributionTag()) ? contextCreateConfigurationContext.createAttributionContext(attributionTag) : contextCreateConfigurationContext;
        }
        return contextCreateConfigurationContext;
    }

    /**
     * Joins the names of the set bits with "|" in a fixed order: image capture, preview, video.
     * For example, 5 gives "IMAGE_CAPTURE|PREVIEW" and 7 gives all three. 0 gives an empty string,
     * and unknown bits are ignored.
     */
    public static String describeCaptureFlags(int i) {
        ArrayList arrayList = new ArrayList();
        if ((i & 4) != 0) {
            arrayList.add("IMAGE_CAPTURE");
        }
        if ((i & 1) != 0) {
            arrayList.add("PREVIEW");
        }
        if ((i & 2) != 0) {
            arrayList.add("VIDEO_CAPTURE");
        }
        // The separator goes only between entries, so there is no trailing "|".
        StringBuilder sb = new StringBuilder();
        Iterator it = arrayList.iterator();
        if (it.hasNext()) {
            while (true) {
                sb.append((CharSequence) it.next());
                if (!it.hasNext()) {
                    break;
                }
                sb.append((CharSequence) "|");
            }
        }
        return sb.toString();
    }

    /**
     * Maps a primitive class to its wrapper. For example, int::class gives Integer.class.
     * Non-primitive classes are returned unchanged. The cast throws ClassCastException for a
     * KClass that is not class-based.
     */
    public static final Class getBoxedClass(KClass classType) {
        Class cls = ((ClassBasedDeclarationContainer) classType).getJClass();
        if (cls.isPrimitive()) {
            switch (cls.getName()) {
                case "boolean":
                    return Boolean.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "double":
                    return Double.class;
                case "float":
                    return Float.class;
                case "int":
                    return Integer.class;
                case "long":
                    return Long.class;
                case "short":
                    return Short.class;
                case "void":
                    return Void.class;
            }
        }
        return cls;
    }

    /**
     * Asks each parser in list order and returns the first orientation that is not -1, or -1 when
     * all fail or the stream is null. The stream is wrapped when it cannot mark, because every
     * parser must start from the same point.
     */
    public static int parseOrientation(ArrayList arrayList, InputStream inputStream, ArrayPool arrayPool2) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool2);
        }
        // The mark limit is 5 MiB (5 * 1024 * 1024). A parser that reads past it makes reset fail
        // with IOException.
        inputStream.mark(5242880);
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser headerParser = (ImageHeaderParser) arrayList.get(i);
            try {
                int orientation = headerParser.getOrientation(inputStream, arrayPool2);
                // The reset happens before the result is checked, so the stream returns to the
                // marked point whether or not this parser succeeded.
                inputStream.reset();
                if (orientation != -1) {
                    return orientation;
                }
            } catch (Throwable th) {
                // The reset is done before rethrowing, so the error leaves the stream back at the
                // mark.
                inputStream.reset();
                throw th;
            }
        }
        return -1;
    }

    /**
     * Uses the same marked-stream loop as parseOrientation, but for the image type. The first
     * result that is not UNKNOWN wins.
     */
    public static ImageHeaderParser.ImageType getImageType(ArrayList arrayList, InputStream inputStream, ArrayPool arrayPool2) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool2);
        }
        inputStream.mark(5242880);
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser headerParser = (ImageHeaderParser) arrayList.get(i);
            try {
                ImageHeaderParser.ImageType imageType = headerParser.getType(inputStream);
                inputStream.reset();
                if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                    return imageType;
                }
            } catch (Throwable th) {
                inputStream.reset();
                throw th;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * The buffer form needs no mark support. It is rewound between parsers instead.
     */
    public static ImageHeaderParser.ImageType getImageTypeFromBuffer(ArrayList arrayList, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser headerParser = (ImageHeaderParser) arrayList.get(i);
            try {
                ImageHeaderParser.ImageType imageType = headerParser.getType(byteBuffer);
                // The rewind goes to position 0 rather than to the caller's starting position, so
                // each parser reads from the start of the buffer.
                byteBuffer.position(0);
                if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                    return imageType;
                }
            } catch (Throwable th) {
                byteBuffer.position(0);
                throw th;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Loads the asset script once, caching it in bridgeScript. It then posts a wrapper to the
     * WebView's thread that decodes and evaluates the script inside try/catch. The script is
     * embedded as Base64, so quotes and newlines in its source cannot break the surrounding
     * JavaScript string literal. A null WebView, an unreadable asset or an empty script causes no
     * injection.
     */
    public static void injectBridgeScript(WebView webView) {
        String str;
        if (webView == null) {
            return;
        }
        Context context = webView.getContext();
        str = bridgeScript;
        if (str == null) {
            try {
                InputStream inputStream2 = context.getAssets().open("audio_ota/raldevan_h5_ota_bridge.js");
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream2, StandardCharsets.UTF_8));
                    try {
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            // readLine strips line terminators, so each line is rejoined with '\n'
                            // and the cached text always ends with a newline.
                            sb.append(line);
                            sb.append('\n');
                        }
                        String string = sb.toString();
                        bridgeScript = string;
                        str = string;
                    } catch (Throwable th) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    bufferedReader.close();
                } catch (Throwable th3) {
                    if (inputStream2 != null) {
                        try {
                            inputStream2.close();
                        } catch (Throwable th4) {
                            th3.addSuppressed(th4);
                        }
                    }
                    throw th3;
                }
                if (inputStream2 != null) {
                    inputStream2.close();
                }
            } catch (IOException unused) {
                // A read failure leaves the cache null, so the next call tries the asset again.
                str = null;
            }
        }
        if (str != null && !str.isEmpty()) {
            StringBuilder sb2 = new StringBuilder("(function(){try{eval(atob('");
            String script = sb2.append(Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), 2)).append("'));}catch(e){console.error('[EXAMPLEAPP] bridge inject',e);}})();").toString();
            // Posting runs the evaluation on the view's own thread, even when this method is
            // called from another thread.
            webView.post(new WebViewRunnable(webView, script, 3));
        }
    }

    /**
     * Copies the stream into a temporary file and builds the typeface from that path. The file is
     * deleted in finally, on success too. null is returned when the temporary file cannot be made,
     * when the copy fails, or when a RuntimeException occurs.
     */
    public Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
        File fileCreateTempFontFile = com.bumptech.glide.c_2.createTempFontFile(context);
        if (fileCreateTempFontFile == null) {
            return null;
        }
        try {
            if (com.bumptech.glide.c_2.copyToFile(fileCreateTempFontFile, inputStream)) {
                return Typeface.createFromFile(fileCreateTempFontFile.getPath());
            }
            return null;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            fileCreateTempFontFile.delete();
        }
    }

    /**
     * Works like createTypefaceFromStream, but the temporary file's contents come from resource id
     * i. The str and i2 arguments are not read.
     */
    public Typeface createTypefaceFromResource(Context context, Resources resources, int i, String str, int i2) {
        File fileCreateTempFontFile = com.bumptech.glide.c_2.createTempFontFile(context);
        if (fileCreateTempFontFile == null) {
            return null;
        }
        try {
            if (com.bumptech.glide.c_2.copyToFile(fileCreateTempFontFile, resources, i)) {
                return Typeface.createFromFile(fileCreateTempFontFile.getPath());
            }
            return null;
        } catch (RuntimeException unused) {
            return null;
        } finally {
            fileCreateTempFontFile.delete();
        }
    }

    /**
     * Picks the font closest to the requested style. Bit 1 of i asks for weight 700 instead of
     * 400, and bit 2 asks for italic. The score is twice the weight distance plus 1 for a wrong
     * slant, so weight outweighs slant. For example, for a bold italic request, an upright 700
     * scores 1 and an italic 600 scores 200, so the upright 700 wins. Ties keep the earlier font,
     * and an empty array returns null.
     */
    public FontsContractCompat.FontInfo findBestFontMatch(FontsContractCompat.FontInfo[] fontFiles, int i) {
        new ProgramApi(24);
        int i2 = (i & 1) == 0 ? 400 : 700;
        boolean z = (i & 2) != 0;
        FontsContractCompat.FontInfo bestMatch = null;
        int i3 = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo fontFile : fontFiles) {
            int iAbs = (Math.abs(fontFile.getWeight() - i2) * 2) + (fontFile.isItalic() == z ? 0 : 1);
            if (bestMatch == null || i3 > iAbs) {
                bestMatch = fontFile;
                i3 = iAbs;
            }
        }
        return bestMatch;
    }

    /**
     * Subclasses build a typeface from a resource font family entry, with style flags in i.
     */
    public abstract Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int i);

    /**
     * Subclasses build a typeface from resolved font files, with style flags in i.
     * findBestFontMatch can choose among the files.
     */
    public abstract Typeface createFromFontFiles(Context context, FontsContractCompat.FontInfo[] fontFiles, int i);
}
