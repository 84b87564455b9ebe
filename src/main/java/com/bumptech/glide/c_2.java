/*
 * Static helpers for Android code: bounds and range checks that throw with formatted messages, int
 * narrowing and parsing, stream-to-file copying, temp font files, content-URI mapping, audio
 * sample scaling, GL texture-matrix transforms, BLE scan settings and device names, locale,
 * vibrator and camera lookups, and a one-time WebView page load gated by a stored session id. The
 * check methods h and a work together: h finds which bound failed, and a formats the message for
 * that bound. copyToFile with a resource id opens the resource, delegates to the stream overload
 * and closes the stream afterwards. The shared state is the volatile webViewCheckStarted flag,
 * which runAfterWebViewCheck reads and sets.
 */
package com.bumptech.glide;

import app.mall.ConditionalRunnable;
import app.mall.TaskRunner;

import androidx.core.math.MathUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.InlineHelpers;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import androidx.camera.camera2.internal.compat.CameraManagerCompat;
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;

import androidx.customview.poolingcontainer.PoolingContainer;

import app.account.SessionStore;
import androidx.camera.camera2.internal.CameraUnavailableExceptionHelper;
import androidx.camera.core.InitializationException;
import app.network.ActivityHolder;
import app.network.MultiTypeDelegate;
import kotlin.jvm.internal.Intrinsics;
import app.ui.WebPageClient;

/**
 * The media3 code that the minified build merged here runs from the library itself.
 */
public abstract class c_2 {
    public static volatile ActivityHolder a;
    public static volatile MultiTypeDelegate b;
    /** Whether the WebView check has already been started. */
    public static volatile boolean webViewCheckStarted;

    /**
     * Saturating narrowing: values above Integer.MAX_VALUE clamp to it and values below
     * Integer.MIN_VALUE clamp to it, so 3000000000L gives 2147483647 while -5L stays -5.
     */
    public static int A(long value) {
        if (value > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        if (value < -2147483648L) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /** Parses a decimal int; returns null when the text is no number or out of int range. */
    public static Integer B(String str) {
        // Forces a NullPointerException for null input before any parsing starts.
        str.getClass();
        Long parsed = null;
        if (!str.isEmpty()) {
            int start = str.charAt(0) == '-' ? 1 : 0;
            if (start != str.length()) {
                int index = start + 1;
                char first = str.charAt(start);
                // Only ASCII characters are accepted, because Character.digit alone would also
                // accept non-ASCII Unicode digits. A leading '+' is rejected, and so is a lone
                // "-", since start then equals the length.
                byte digit = first < '\u0080' ? (byte) Character.digit(first, 10) : -1;
                if (digit >= 0 && digit < 10) {
                    // Accumulates negatively so that Long.MIN_VALUE fits.
                    long accumulator = -digit;
                    // Once the accumulator is below this limit, multiplying it by 10 would
                    // overflow past Long.MIN_VALUE, so the loop fails before it multiplies.
                    long limit = Long.MIN_VALUE / 10;
                    boolean failed = false;
                    while (index < str.length()) {
                        char next = str.charAt(index);
                        index++;
                        byte nextDigit = next < '\u0080' ? (byte) Character.digit(next, 10) : -1;
                        if (nextDigit < 0 || nextDigit >= 10 || accumulator < limit) {
                            failed = true;
                            break;
                        }
                        long scaled = accumulator * 10;
                        // Subtracting the digit must not go below Long.MIN_VALUE. For "-12" the
                        // steps are -1, then -10 - 2 = -12.
                        if (scaled < Long.MIN_VALUE + nextDigit) {
                            failed = true;
                            break;
                        }
                        accumulator = scaled - nextDigit;
                    }
                    if (!failed) {
                        if (start != 0) {
                            parsed = accumulator;
                        } else if (accumulator != Long.MIN_VALUE) {
                            parsed = -accumulator;
                        }
                    }
                }
            }
        }
        // A long that changes when cast to int is outside the int range, so "3000000000" parses
        // but returns null.
        if (parsed != null && parsed.longValue() == parsed.intValue()) {
            return parsed.intValue();
        }
        return null;
    }

    /**
     * Builds the message for an index outside [0, size]. A negative index is reported first;
     * otherwise the index is assumed to be above size, because callers only get here after a bound
     * failed. A negative size throws IllegalArgumentException instead of returning a message.
     */
    public static String a(int index, int size, String str) {
        if (index < 0) {
            return d_2.p(
                    "%s (%s) must not be negative", str, index);
        }
        if (size >= 0) {
            return d_2.p(
                    "%s (%s) must not be greater than size (%s)", str, index, size);
        }
        throw new IllegalArgumentException(InlineHelpers.concat(size, "negative size: "));
    }

    /**
     * A report delay of 0 delivers each result at once instead of batching. Every matching
     * advertisement is reported, aggressive matching reports a match on fewer signals, and the
     * number of matches per filter is set to the maximum.
     */
    public static ScanSettings lowLatencyScanSettings() {
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .build();
    }

    /**
     * Throws on a null view, using the Kotlin receiver name as the message, then runs the
     * pooling-container release callbacks for the view.
     */
    public static final void c(View view) {
        Intrinsics.checkNotNull(
                view,
                "<this>");
        PoolingContainer.callPoolingContainerOnRelease(view);
    }

    /**
     * Element-index check: valid indexes are 0 to size - 1. e(3, 3) throws "index (3) must be less
     * than size (3)", and e(-1, 5) reports a negative index. A negative size only raises
     * IllegalArgumentException when the index is non-negative.
     */
    public static void e(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(InlineHelpers.concat(size, "negative size: "));
            }
            message = d_2.p(
                    "%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = d_2.p(
                    "%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void f(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Position check, with size itself allowed, so g(3, 3) passes because it points just past the
     * last element. g(4, 3) throws IndexOutOfBoundsException.
     */
    public static void g(int index, int size) {
        String str;
        if (index < 0 || index > size) {
            if (index < 0) {
                str = d_2.p(
                        "%s (%s) must not be negative", "index", index);
            } else if (size >= 0) {
                str = d_2.p(
                        "%s (%s) must not be greater than size (%s)",
                        "index", index, size);
            } else {
                throw new IllegalArgumentException(InlineHelpers.concat(size, "negative size: "));
            }
            throw new IndexOutOfBoundsException(str);
        }
    }

    /**
     * Checks that start and end fit 0 <= start <= end <= size. Start is diagnosed first, then end,
     * then their order, so h(4, 2, 5) reports "end index (2) must not be less than start index
     * (4)".
     */
    public static void h(int start, int end, int size) {
        String str;
        if (start < 0 || end < start || end > size) {
            if (start < 0 || start > size) {
                str = a(start, size, "start index");
            } else if (end < 0 || end > size) {
                str = a(end, size, "end index");
            } else {
                str = d_2.p(
                        "end index (%s) must not be less than start index (%s)",
                        Integer.valueOf(end), Integer.valueOf(start));
            }
            throw new IndexOutOfBoundsException(str);
        }
    }

    /**
     * Exact narrowing, unlike A, which saturates: 2147483648L throws "Out of range: 2147483648"
     * instead of clamping.
     */
    public static int i(long value) {
        if (((int) value) == value) {
            return (int) value;
        }
        throw new IllegalArgumentException(
                d_2.p(
                        "Out of range: %s", Long.valueOf(value)));
    }

    /**
     * Accepts null and swallows only IOException from close. Runtime exceptions still propagate.
     */
    public static void j(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * An unknown resource id makes openRawResource throw, and that exception reaches the caller.
     * The return value comes from the stream overload.
     */
    public static boolean copyToFile(
            File file, Resources resources, int resourceId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            // The copy does not close the stream, so it is closed here even when the copy throws.
            return copyToFile(file, inputStream);
        } finally {
            j(inputStream);
        }
    }

    /**
     * Truncates and overwrites the file, copying the stream in 1 KB chunks. IOException is logged
     * and turned into false. The stream passed in stays open, and the caller must close it.
     */
    public static boolean copyToFile(File file, InputStream inputStream) {
        StrictMode.ThreadPolicy allowThreadDiskWrites =
                StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(
                    file,
                    false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // Only -1 ends the copy, because a read of 0 bytes just loops again.
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil",
                    "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            j(fileOutputStream);
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * Runs onReady once the session id is known or a page check has been started. Both early exits
     * run onReady synchronously on the calling thread. Otherwise a WebView loads a page, and
     * completion goes through the ConditionalRunnable built with onReady.
     */
    public static void runAfterWebViewCheck(Context context, Runnable onReady) {
        Context appContext = context.getApplicationContext();
        SessionStore store = SessionStore.getInstance(appContext);
        String valid = store.getMaterialOpenId();
        // getMaterialOpenId must not return null, because isEmpty is called on it directly.
        if (!valid.isEmpty()) {
            onReady.run();
            return;
        }
        if (webViewCheckStarted) {
            // Check already started; run right away
            onReady.run();
            return;
        }
        // Set before the WebView is built, so later calls take the early exit above while this
        // check is running.
        webViewCheckStarted = true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ConditionalRunnable done = new ConditionalRunnable(2, onReady);

        try {
            WebView web = new WebView(appContext);
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setTextZoom(100);
            // A one-element array gives the tick a mutable flag that it holds by reference.
            final boolean[] resolved = { false };
            TaskRunner tick = new TaskRunner(resolved, web, mainHandler, done, 22);
            // The tick first runs 8000 ms later on the main thread. It is also passed, with the
            // session store, to the page client set on the next line.
            mainHandler.postDelayed(tick, 8000);
            web.setWebViewClient(new WebPageClient(store, tick));
            web.loadUrl(app.net.UrlConnections.resolve("https://service.example/mobile/"));
        } catch (Exception e) {
            e.getMessage();
            // Clearing the flag lets a later call try again. On this path onReady is posted to the
            // main thread rather than run inline.
            webViewCheckStarted = false;
            mainHandler.post(onReady);
        }
    }

    /**
     * Null gives null. Trimmed text of up to 12 characters is returned unmasked. Longer text keeps
     * its first five characters plus "***", and the offset of the last five characters goes to
     * appendFrom; for a 14-character name that prefix is "ABCDE***" and the offset is 9.
     */
    public static String maskDeviceName(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.isEmpty() || t.length() <= 12) return t;
        if (t.length() <= 10) return t;
        StringBuilder builder = new StringBuilder().append(t.substring(0, 5)).append("***");
        return InlineHelpers.appendFrom(t.length() - 5, t, builder);
    }

    /**
     * Reads the first four bytes as a big-endian int and ignores any extra bytes. Masking with 255
     * stops sign extension, so {0xFF, 0, 0, 1} gives 0xFF000001, which is -16777215.
     */
    public static int o(byte[] bytes) {
        if (bytes.length < 4) {
            throw new IllegalArgumentException(d_2.p("array too small: %s < %s",
                    Integer.valueOf(bytes.length), Integer.valueOf(4)));
        }
        return (bytes[3] & 255) | ((bytes[0] & 255) << 24) | ((bytes[1] & 255) << 16) | ((bytes[2] & 255) << 8);
    }

    /** Reads one sample; shortScale selects the 16-bit range instead of -1..1. */
    public static float p(
            ByteBuffer byteBuffer,
            boolean isShort, boolean shortScale) {
        if (!shortScale) {
            if (isShort) {
                // The divisor is asymmetric so that both ends land exactly: -32768 becomes -1.0
                // and 32767 becomes 1.0. Each read advances the buffer and uses its byte order.
                short sample = byteBuffer.getShort();
                return (float) sample / (sample < 0 ? 32768 : 32767);
            }
            return byteBuffer.getFloat();
        }
        if (isShort) {
            return byteBuffer.getShort();
        }
        float sample = byteBuffer.getFloat();
        // A float sample of 0.5 becomes 16383.5, and 2.0 would be 65534 but is clamped to 32767.
        return MathUtils.clamp(sample * (sample < 0.0f ? 32768 : 32767), -32768.0f, 32767.0f);
    }

    /**
     * Uses the first entry of the locale list. If the list is null or empty, it falls back to the
     * configuration's single locale field and then to the JVM default.
     */
    public static Locale primaryLocale(Configuration configuration) {
        LocaleList locales = configuration.getLocales();
        if (locales == null || locales.isEmpty()) {
            Locale locale = configuration.locale;
            return locale != null ? locale : Locale.getDefault();
        }
        return locales.get(0);
    }

    public static File createTempFontFile(Context context) {
        File externalCacheDir = context.getCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        // With pid 1234 and tid 5678 the names tried are ".font1234-5678-0" through
        // ".font1234-5678-99".
        String str = ".font" + Process.myPid() + '-' + Process.myTid() + '-';
        for (int attempt = 0; attempt < 100; attempt++) {
            File file = new File(externalCacheDir, str + attempt);
            try {
                // createNewFile returns false when the name already exists, and an IOException
                // also just moves on to the next attempt. The file left on disk belongs to the
                // caller, and null comes back when all 100 attempts fail.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
            }
        }
        return null;
    }

    /**
     * On API 31 and above the VibratorManager's default vibrator is preferred, falling back to the
     * older vibrator service when no manager exists. The result can still be null.
     */
    public static Vibrator defaultVibrator(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService("vibrator_manager");
            return vibratorManager != null ? vibratorManager.getDefaultVibrator() : (Vibrator) context.getSystemService("vibrator");
        }
        return (Vibrator) context.getSystemService("vibrator");
    }

    /**
     * Under Robolectric the camera counts as usable without any query. Otherwise a camera
     * qualifies only if its capability list has the backward-compatible entry; a null list gives
     * false, and an access failure becomes an InitializationException.
     */
    public static boolean t(
            String str, CameraManagerCompat cameraCharacteristicsWrapper) throws InitializationException {
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return true;
        }
        try {
            int[] capabilities = (int[]) cameraCharacteristicsWrapper.getCameraCharacteristicsCompat(str).get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            if (capabilities != null) {
                // Capability 0 is BACKWARD_COMPATIBLE.
                for (int capability : capabilities) {
                    if (capability == CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                        return true;
                    }
                }
            }
            return false;
        } catch (CameraAccessExceptionCompat e) {
            throw new InitializationException(CameraUnavailableExceptionHelper.createFrom(e));
        }
    }

    /**
     * Maps the whole file read-only. A null descriptor or any IOException, including a missing
     * file, gives null. The mapping stays valid after try-with-resources closes the channel and
     * descriptor.
     */
    public static MappedByteBuffer v(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void w(
            EditorInfo editorInfo, InputConnection inputConnection,
            TextView textView) {
        if (inputConnection == null) {
            return;
        }
        CharSequence charSequence = editorInfo.hintText;
        if (charSequence == null) {
            ViewParent parent = textView.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }
    }

    /** Rotates the matrix around the center (0.5, 0.5). */
    public static void x(float[] mtx, float degrees) {
        // android.opengl.Matrix post-multiplies, so points are first shifted by -0.5, then rotated
        // about z, then shifted back, which keeps (0.5, 0.5) fixed. The array is changed in place
        // and needs at least 16 floats.
        Matrix.translateM(mtx, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(mtx, 0, degrees, 0f, 0f, 1f);
        Matrix.translateM(mtx, 0, -0.5f, -0.5f, 0f);
    }

    /** Flips the matrix vertically around y = 0.5. */
    public static void y(float[] mtx) {
        // Combined effect on a point is y -> 1 - y, so 0 becomes 1 and 0.25 becomes 0.75, while x
        // and z are unchanged.
        Matrix.translateM(mtx, 0, 0f, 0.5f, 0f);
        Matrix.scaleM(mtx, 0, 1f, -1f, 1f);
        Matrix.translateM(mtx, 0, -0f, -0.5f, 0f);
    }

    /**
     * Tries three sources in order: the name parsed by the scan record, a name found in the raw
     * advertising bytes, then the device name. A blank value counts as absent at every step, and
     * null comes back if all three fail.
     */
    public static String scanResultName(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record != null) {
            String name = record.getDeviceName();
            if (name != null) { name = name.trim(); if (name.isEmpty()) name = null; }
            if (name != null) return name;
            byte[] raw = record.getBytes();
            // Walks the advertising data for a complete (9) or shortened (8) local name
            if (raw != null && raw.length >= 3) {
                String cn = null, cf = null;
                int i = 0; while (i < raw.length) {
                    // Each structure is a length byte followed by that many bytes: a type byte and
                    // len - 1 data bytes. A zero length ends the data, and a structure that would
                    // run past the array ends the walk.
                    int len = raw[i]&0xff; if (len==0||i+len>=raw.length) break;
                    int t = raw[i+1]&0xff;
                    // For {5, 9, 'A', 'B', 'C', 'D'} the length is 5 and the type is 9, so four
                    // bytes from offset 2 decode to "ABCD". A complete name returns at once, while
                    // a shortened name is only kept (the last one wins) for use when no complete
                    // name appears.
                    if (t==8||t==9) try { String v=new String(raw,i+2,len-1,StandardCharsets.UTF_8).trim(); if(!v.isEmpty()){if(t==9){cn=v;break;}else cf=v;}}catch(Exception e){}
                    // Steps over the length byte plus the len bytes it counts.
                    i+=len+1;
                }
                if(cn!=null)return cn; if(cf!=null)return cf;
            }
        }
        BluetoothDevice device = result.getDevice();
        if (device != null) { String name = device.getName(); if (name != null) { name = name.trim(); if (!name.isEmpty()) return name; } }
        return null;
    }
}
