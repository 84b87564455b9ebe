/*
 * Gathers unrelated static helpers alongside the abstract callbacks of a drag handler. The byte
 * helpers build and parse one frame format. Each frame has three fixed header bytes, then a
 * two-byte big-endian length covering the type byte and everything up to the trailer, then the
 * type byte and payload. The trailer is a one-byte sum, or a two-byte CRC for type 50. The other
 * helpers convert audio frame counts, size packets to an MTU, save flags to shared preferences,
 * resolve a parent activity from the manifest, and smooth over platform differences for EdgeEffect
 * and font weight. gateKey, gateAllowed and mainHandler are process-wide state, written by
 * saveGateAllowance and getMainHandler.
 */
package app.camera.preview;

import app.media.util.FallbackDataSource;

import app.api.ApiClient;

import app.base.BaseActivity;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

import app.packet.PacketConfig;

import app.deeplink.DeepLinkUtils;

import app.device.DeviceHelper;

import app.exec.AppHelper;

import app.prefs.AppPrefs;

import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EdgeEffect;

import app.util.InlineHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import androidx.core.view.ViewCompat;

/**
 * 工具方法聚合：数据包封装与解析 / 时间换算 / 偏好存储 / 导航 / 边缘效果，以及拖拽回调的抽象方法。
 * The CameraX and material code that the minified build merged here runs from the library itself.
 */
public abstract class ViewDragUtils {

    public static boolean debugMode;

    public static boolean loggingEnabled;

    /**
     * It is volatile so that the double-checked creation in getMainHandler publishes a fully built
     * Handler to other threads.
     */
    public static volatile Handler mainHandler = null;

    /**
     * Holds the last key saved by saveGateAllowance, as key|subKey, with a null subKey written as
     * empty.
     */
    public static String gateKey;

    /**
     * Holds the last value saved by saveGateAllowance; it stays null until that method first runs.
     */
    public static Boolean gateAllowed;

    public static boolean sessionActive;

    /**
     * Integer division drops any partial frame: 10 bytes at 4 bytes per frame gives 2.
     */
    public static long bytesToFrames(int bytesPerFrame, long bytes) {
        ApiClient.checkArgument("bytesPerFrame must be greater than 0.", ((long) bytesPerFrame) > 0);
        return bytes / ((long) bytesPerFrame);
    }

    /**
     * Writes a type-50 frame into target and returns its length, which is len plus 10: 8 leading
     * bytes, the payload, and a 2-byte CRC. For len 100 the length field holds 103 and 110 bytes
     * are written.
     */
    public static int writeAudioPacket(int sequence, byte[] source, int offset, byte[] target, int len) {
        int start = offset;
        int length = len;
        if (start < 0 || length < 0 || start + length > source.length) {
            throw new IllegalArgumentException("bad audio packet range");
        }
        int total = length + 10;
        if (target.length < total) {
            throw new IllegalArgumentException("out buffer too small");
        }
        int frameLength = length + 3;
        target[0] = 90;
        target[1] = 107;
        target[2] = -1;
        // The length counts the type byte and both sequence bytes as well as the payload, which
        // matches how findPacketByType sizes a type-50 frame.
        target[3] = (byte) ((frameLength >> 8) & 255);
        target[4] = (byte) (frameLength & 255);
        target[5] = 50;
        target[6] = (byte) ((sequence >> 8) & 255);
        target[7] = (byte) (sequence & 255);
        System.arraycopy(source, start, target, 8, length);
        int crcEnd = 8 + length;
        // The CRC starts at 65535 and covers every byte from the header through the payload. It is
        // stored high byte first, right after the payload.
        int crc = 65535;
        int index = 0;
        while (true) {
            if (index >= crcEnd) {
                target[crcEnd] = (byte) (((65535 & crc) >> 8) & 255);
                target[length + 9] = (byte) (crc & 255);
                return total;
            }
            crc ^= (target[index] & 255) << 8;
            int bit = 0;
            while (bit < 8) {
                crc = ((crc & 1) != 0 ? 4129 : 0) ^ (crc >>> 1);
                bit++;
            }
            index++;
        }
    }

    /**
     * Builds a frame of payload length plus 7 bytes, with the low 8 bits of type in byte 5. A
     * 2-byte payload gives a length field of 3 and a 9-byte packet.
     */
    public static byte[] wrapPacket(int type, byte[] payload) {
        int bodyLength = payload.length + 1;
        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = (byte) ((bodyLength >> 8) & 255);
        lengthBytes[1] = (byte) (bodyLength & 255);
        byte[] body = new byte[payload.length + 1];
        body[0] = (byte) type;
        System.arraycopy(payload, 0, body, 1, payload.length);
        byte[] header = new byte[3];
        header[0] = 90;
        header[1] = 107;
        header[2] = -1;
        byte[] frame = new byte[payload.length + 6];
        System.arraycopy(header, 0, frame, 0, 3);
        System.arraycopy(lengthBytes, 0, frame, 3, 2);
        System.arraycopy(body, 0, frame, 5, body.length);
        // The trailer is the sum of all the bytes before it, header included, modulo 256.
        int checksum = 0;
        for (int index = 0; index < frame.length; index++) {
            checksum = (checksum + (frame[index] & 255)) & 255;
        }
        byte[] packet = new byte[payload.length + 7];
        System.arraycopy(frame, 0, packet, 0, frame.length);
        packet[packet.length - 1] = (byte) checksum;
        return packet;
    }

    /**
     * The static fields are updated first, so they hold the new value even when context is null or
     * the write fails. Any exception is swallowed, and apply() stores the value asynchronously.
     */
    public static void saveGateAllowance(Context context, String key, String subKey, boolean allowed) {
        gateKey = key + "|" + (subKey != null ? subKey : "");
        gateAllowed = allowed;
        try {
            if (context != null) {
                context.getApplicationContext().getSharedPreferences("raldevan_stepless_mac_gate", 0).edit().putBoolean("allowed_" + gateKey, allowed).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null context or empty text is ignored. Whitespace-only text passes that check and is
     * stored as an empty string after trimming.
     */
    public static void saveLastClipboard(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        context.getApplicationContext().getSharedPreferences("raldevan_share_clipboard", 0).edit().putString("last_handled", text.trim()).apply();
    }

    /**
     * Walks the ContextWrapper chain to the owning Activity and removes the view unless that
     * Activity is finishing, changing configuration or destroyed. If no Activity is found, the
     * view is removed anyway. If the parent is not a ViewGroup, or any other exception occurs, the
     * view is silently left in place.
     */
    public static void removeFromParent(View view) {
        try {
            if (view == null) {
                return;
            }
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            Activity activity = null;
            Context context = view.getContext();
            while (true) {
                if (!(context instanceof ContextWrapper)) {
                    break;
                } else if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                } else {
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
            if ((activity == null || !activity.isFinishing() && !activity.isChangingConfigurations() && !activity.isDestroyed()) && parent.indexOfChild(view) >= 0) {
                parent.removeView(view);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only 1 selects CutCornerTreatment; every other value gives RoundedCornerTreatment.
     */
    public static CornerTreatment createCodec(int i) {
        switch (i) {
            case 0: {
                return new RoundedCornerTreatment();
            }
            case 1: {
                return new CutCornerTreatment();
            }
            default: {
                return new RoundedCornerTreatment();
            }
        }
    }

    /**
     * Caps the MTU at 247, and also at the negotiated value when that is 23 or more. The chunk
     * starts at 15 below the MTU, is raised to at least 13, and is capped at the MTU less 3. It is
     * lowered to suggestedChunk when that lies in 13..MTU-3. For mtu 517, negotiated 185 and no
     * suggestion, this gives MTU 185, chunk 170 and minimum 160. For mtu 23 it gives chunk 13 and
     * minimum 3.
     */
    public static PacketConfig createPacketConfig(int mtu, int suggestedChunk, int negotiatedMtu) {
        int effectiveMtu = Math.min(mtu, 247);
        if (negotiatedMtu >= 23) {
            effectiveMtu = Math.min(effectiveMtu, Math.min(negotiatedMtu, 247));
        }
        int maxChunk = effectiveMtu - 3;
        int chunk = Math.max(effectiveMtu - 15, 13);
        chunk = Math.min(maxChunk, chunk);
        if (suggestedChunk >= 13 && suggestedChunk <= maxChunk) {
            chunk = Math.min(suggestedChunk, chunk);
        }
        int minChunk = Math.max(chunk - 10, 3);
        PacketConfig config = new PacketConfig();
        config.mtu = effectiveMtu;
        config.chunkSize = chunk;
        config.minChunk = minChunk;
        return config;
    }

    /**
     * First splits data into frames. At each header it reads the length, requires 1..250, and adds
     * 5 plus the trailer size. If the frame fits it jumps past it; otherwise it moves on one byte.
     * It then returns the first frame whose type byte equals type. Failing that, it returns data
     * itself when data starts with a header carrying that type, and otherwise null. type must be
     * in 0..255 to match.
     */
    public static byte[] findPacketByType(int type, byte[] data) {
        ArrayList<byte[]> packets = new ArrayList<>();
        int index = 0;
        while (index < data.length - 6) {
            if (data[index] != 90 || data[index + 1] != 107 || data[index + 2] != -1) {
                index++;
                continue;
            }
            int typeIndex = index + 5;
            if (typeIndex < data.length) {
                int bodyLength = (data[index + 3] & 255) << 8 | (data[index + 4] & 255);
                if (bodyLength >= 1 && bodyLength <= 250) {
                    // 类型 50 的包以两字节 CRC 结尾，其余包以一字节校验和结尾
                    int packetLength = bodyLength + 5 + ((data[typeIndex] & 255) != 50 ? 1 : 2);
                    int end = index + packetLength;
                    if (end <= data.length) {
                        byte[] packet = new byte[packetLength];
                        System.arraycopy(data, index, packet, 0, packetLength);
                        packets.add(packet);
                        index = end;
                        continue;
                    }
                }
            }
            index++;
        }

        Iterator<byte[]> iterator = packets.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                // This fallback checks only the header bytes and the type byte, not the length
                // field.
                if (data.length >= 7 && data[0] == 90 && data[1] == 107 && data[2] == -1 && (data[5] & 255) == type) {
                    return data;
                } else {
                    return null;
                }
            }
            byte[] candidate = iterator.next();
            if ((candidate.length >= 6 && candidate[0] == 90 && candidate[1] == 107 && candidate[2] == -1 ? (candidate[5] & 255) : -1) == type) {
                return candidate;
            }
        }
    }

    /**
     * Widens to long and compares the result with the int-truncated sum. Integer.MAX_VALUE plus 1
     * is 2147483648 as a long but -2147483648 as an int, so it throws.
     */
    public static int checkedAdd(int a, int b) {
        if (!((((long) a) + ((long) b)) == ((long) ((int) (((long) a) + ((long) b)))))) {
            throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
        }
        return a + b;
    }

    /**
     * Multiplying before dividing keeps sub-second precision: 24000 frames at 48000 Hz gives
     * 500000000 ns.
     */
    public static long framesToNanos(int sampleRate, long frameCount) {
        ApiClient.checkArgument("sampleRate must be greater than 0.", ((long) sampleRate) > 0);
        return (TimeUnit.SECONDS.toNanos(1) * frameCount) / ((long) sampleRate);
    }

    /**
     * Returns null when the resource cannot be read or does not parse as a JSON array.
     */
    public static JSONArray loadFallbackConfig(Context context) {
        try {
            // 内置的原始资源配置
            InputStream stream = context.getResources().openRawResource(2131820545);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new JSONArray(new String(buffer, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Uses the stored configs only when some entry is an object with a non-blank device_pattern,
     * skipping entries that are not objects. Otherwise it falls back to the bundled resource,
     * which may also yield null.
     */
    public static JSONArray loadDeviceConfig(Context context) {
        JSONArray prefsConfigs = AppPrefs.getInstance(context).getDeviceConfigs();
        if (prefsConfigs != null && prefsConfigs.length() > 0) {
            for (int i = 0; i < prefsConfigs.length(); i++) {
                try {
                    if (!prefsConfigs.getJSONObject(i).optString("device_pattern", "").trim().isEmpty()) {
                        return prefsConfigs;
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        if (prefsConfigs != null) {
            prefsConfigs.length();
        }
        return loadFallbackConfig(context);
    }

    /**
     * Before API 31 there is no stored pull distance, so 0 is reported.
     */
    public static float getEdgeEffectDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return edgeEffect.getDistance();
        }
        return 0.0f;
    }

    /**
     * The callback gets the completer of the returned future, as CallbackToFutureAdapter runs it.
     */
    public static ListenableFuture executeTask(CallbackToFutureAdapter.Resolver callback) {
        return CallbackToFutureAdapter.getFuture(callback);
    }

    /**
     * Uses double-checked locking: the unlocked read serves the common case, and the check inside
     * the lock stops two threads from each creating a Handler.
     */
    public static Handler getMainHandler() {
        if (ViewDragUtils.mainHandler != null) {
            return ViewDragUtils.mainHandler;
        }
        synchronized (ViewDragUtils.class) {
            if (ViewDragUtils.mainHandler == null) {
                ViewDragUtils.mainHandler = DeviceHelper.createHandler(Looper.getMainLooper());
            }
        }
        return ViewDragUtils.mainHandler;
    }

    /**
     * Tries the activity's own getParentActivityIntent first, then the manifest. A parent that has
     * no parent of its own gets a main-activity intent; otherwise it gets a plain component
     * intent. A missing entry for the activity itself becomes an IllegalArgumentException, while a
     * bad parent name is logged and yields null.
     */
    public static Intent getNavigationIntent(BaseActivity context) {
        Intent parentIntent;
        parentIntent = context.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(context, context.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            parentIntent = null;
        } else {
            ComponentName target = new ComponentName(context, parentName);
            try {
                if (getParentActivityName(context, target) == null) {
                    parentIntent = Intent.makeMainActivity(target);
                } else {
                    parentIntent = new Intent().setComponent(target);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
                parentIntent = null;
            }
        }
        return parentIntent;
    }

    /**
     * Resolves the parent the same way as getNavigationIntent, but for any component. The parent
     * is placed in that component's package, and lookup failures are thrown to the caller.
     */
    public static Intent getParentIntentFor(BaseActivity callingActivity, ComponentName myActivityComponentName) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(callingActivity, myActivityComponentName);
        if (parentName == null) {
            return null;
        } else {
            ComponentName target = new ComponentName(myActivityComponentName.getPackageName(), parentName);
            if (getParentActivityName(callingActivity, target) == null) {
                return Intent.makeMainActivity(target);
            }
            return new Intent().setComponent(target);
        }
    }

    /**
     * The parentActivityName attribute takes priority over the meta-data entry. A meta-data name
     * starting with '.' gets the caller's package name as a prefix, so .Settings in package p
     * becomes p.Settings. A null result means no parent is declared.
     */
    public static String getParentActivityName(Activity activityCaller, ComponentName activityComponentName) throws PackageManager.NameNotFoundException {
        int flag;
        if (Build.VERSION.SDK_INT >= 29) {
            flag = 269222528;
        } else {
            flag = 787072;
        }

        ActivityInfo ai = activityCaller.getPackageManager().getActivityInfo(activityComponentName, flag);
        if (ai.parentActivityName != null) {
            return ai.parentActivityName;
        } else if (ai.metaData != null) {
            String parentActivityName = ai.metaData.getString("android.support.PARENT_ACTIVITY");
            if (parentActivityName == null) {
                return null;
            } else if (parentActivityName.charAt(0) == '.') {
                return activityCaller.getPackageName() + parentActivityName;
            } else {
                return parentActivityName;
            }
        } else {
            return null;
        }
    }

    /**
     * Maps a single-bit value from 1 to 256 to its bit position, so 32 gives 5. Zero, combined
     * bits such as 3, and larger values all throw.
     */
    public static int typeToIndex(int i1) {
        switch (i1) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
        }

        throw new IllegalArgumentException(InlineHelpers.concat(i1, "type needs to be >= FIRST and <= LAST, type="));
    }

    /**
     * Returns null rather than the input when nothing applies: before API 31, when the adjustment
     * is undefined (Integer.MAX_VALUE) or zero, or when there is no typeface. Otherwise it passes
     * the sum of weight and adjustment to AppHelper.clamp with bounds 1 and 1000 and keeps
     * italics; 400 plus 300 gives 700.
     */
    public static Typeface adjustTypefaceWeight(Configuration config, Typeface typeface) {
        if (Build.VERSION.SDK_INT < 31 || config.fontWeightAdjustment == Integer.MAX_VALUE || config.fontWeightAdjustment == 0 || typeface == null) {
            return null;
        }
        return Typeface.create(typeface, AppHelper.clamp(config.fontWeightAdjustment + typeface.getWeight(), 1, 1000), typeface.isItalic());
    }

    /**
     * Before API 31 the pull is applied and deltaDistance is returned unchanged, so callers treat
     * the whole delta as consumed.
     */
    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        } else {
            edgeEffect.onPull(deltaDistance, displacement);
            return deltaDistance;
        }
    }

    /**
     * The instance hooks start here, and none of the static helpers in this class calls them. The
     * two methods with bodies return 0 or do nothing unless a subclass overrides them.
     */
    public abstract boolean tryCaptureView(int pointerId, View child);

    public int getOrderedChildIndex(View child) {
        return 0;
    }

    public abstract int clampViewPositionHorizontal(int left, View child);

    public int getViewCount() {
        return 0;
    }

    public abstract int clampViewPositionVertical(int top, View child);

    public abstract void onViewDragStateChanged();

    public abstract void onEdgeDragStarted(int edgeFlags);

    public void onEdgeTouched(int edgeFlags, View child) {
    }

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);
}
