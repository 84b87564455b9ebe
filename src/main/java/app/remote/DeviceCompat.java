/*
 * Bundles many small callbacks behind one class whose integer code, fixed at construction, picks
 * what create and construct return. The other interface methods do nothing, return fixed values,
 * or forward straight to Android media and package APIs. Static helpers stand apart: one builds a
 * type-18 instance after reading calendar-item attributes, one turns a JSON array into device
 * items, and one reads a monotonic clock. No instance state beyond the code is kept, so one object
 * can fill several of these roles.
 */
package app.remote;

import app.media.util.CameraQuirks;


import app.api.ApiClient;

import media.MediaInitializer;

import stream.SampleStream;

import objects.ObjectConstructor;

import factory.InstanceFactory;

import playback.ReleaseDelegate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.CamcorderProfile;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk;
import androidx.fragment.app.D_2;

import app.camera.preview.ResourceGuard;
import app.core.CloseGuard;
import app.media2.ImageUtils;

import action.PostAction;

import attrs.Styleables;

import decoder.InputBuffer;

import device.DeviceItem;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import extractor.TrackOutput;
import extractor.ExtractorOutput;
import extractor.CancelledException;
import extractor.DiscardingTrackOutput;


import org.json.JSONArray;
import org.json.JSONObject;

import shape.AbsoluteCornerSize;
import shape.ShapeAppearanceModel;

import draft.DraftStatusUpdate;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.internal.ViewUtils;

public class DeviceCompat implements ResourceGuard, MediaInitializer, SampleStream, ObjectConstructor, InstanceFactory, ViewUtils.OnApplyWindowInsetsListener, PostAction, ExtractorOutput, CloseGuard {
    public static DeviceCompat sharedInstance;
    public static DeviceCompat defaultInstance;
    /**
     * Only create (checking 15) and construct (checking 8) branch on this code.
     */
    public final int type;

    public DeviceCompat(int i) {
        this.type = i;
    }

    /**
     * The instance always gets code 25, whatever the quirk lookup returns.
     */
    public DeviceCompat(CameraQuirks cameraQuirks) {
        this.type = 25;
        cameraQuirks.contains(UseTorchAsFlashQuirk.class);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat2, ViewUtils.RelativePadding padding) {
        padding.bottom += windowInsetsCompat2.getSystemWindowInsetBottom();
        boolean isRtl = view.getLayoutDirection() == 1;
        int leftInset = windowInsetsCompat2.getSystemWindowInsetLeft();
        int rightInset = windowInsetsCompat2.getSystemWindowInsetRight();
        padding.start += isRtl ? rightInset : leftInset;
        padding.end += isRtl ? leftInset : rightInset;
        view.setPaddingRelative(
            padding.start,
            padding.top,
            padding.end,
            padding.bottom);
        return windowInsetsCompat2;
    }

    public static DeviceCompat createCalendarItemStyle(Context context, int i) {
        // A style resource id of 0 is rejected before any attributes are read.
        ApiClient.checkArgument(
            "Cannot create a CalendarItemStyle with a styleResId of 0", i != 0);
        TypedArray typedArrayObtainStyledAttributes =
            context.obtainStyledAttributes(i, Styleables.calendarItemStyle);
        int dimensionPixelOffset =
            typedArrayObtainStyledAttributes.getDimensionPixelOffset(0, 0);
        int dimensionPixelOffset2 =
            typedArrayObtainStyledAttributes.getDimensionPixelOffset(2, 0);
        int dimensionPixelOffset3 =
            typedArrayObtainStyledAttributes.getDimensionPixelOffset(1, 0);
        int dimensionPixelOffset4 =
            typedArrayObtainStyledAttributes.getDimensionPixelOffset(3, 0);
        // Rect takes left, top, right, bottom, so attribute indices 0, 2, 1 and 3 feed those sides
        // in that order.
        Rect rect = new Rect(dimensionPixelOffset, dimensionPixelOffset2, dimensionPixelOffset3, dimensionPixelOffset4);
        ImageUtils.resolveColorStateList(context, typedArrayObtainStyledAttributes, 4);
        ImageUtils.resolveColorStateList(context, typedArrayObtainStyledAttributes, 9);
        ImageUtils.resolveColorStateList(context, typedArrayObtainStyledAttributes, 7);
        typedArrayObtainStyledAttributes.getDimensionPixelSize(8, 0);
        ShapeAppearanceModel.builder(context,
                typedArrayObtainStyledAttributes.getResourceId(5, 0),
                typedArrayObtainStyledAttributes.getResourceId(6, 0),
                new AbsoluteCornerSize(0)
        ).build();
        // Recycling hands the TypedArray back to the framework, so every read from it must come
        // before this line.
        typedArrayObtainStyledAttributes.recycle();
        DeviceCompat style = new DeviceCompat(18);
        // Each rect side goes through checkNonNegative only after the instance has been created.
        ApiClient.checkNonNegative(rect.left);
        ApiClient.checkNonNegative(rect.top);
        ApiClient.checkNonNegative(rect.right);
        ApiClient.checkNonNegative(rect.bottom);
        return style;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public void close() {
    }

    public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES; a package name that is not installed throws
        // NameNotFoundException.
        return packageManager.getPackageInfo(str, 64).signatures;
    }

    /**
     * Adds one DeviceItem(0) for each array element. A JSON error stops the loop and returns what
     * was collected: invalid text gives an empty list, and a bad third element leaves two items.
     */
    public static ArrayList parseItems(String response) {
        ArrayList result = new ArrayList();
        try {
            JSONArray entries = new JSONArray(response);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject obj = entries.getJSONObject(i);
                DeviceItem item = new DeviceItem(0);
                // the entry's fields are read but not kept on the item
                UUID.randomUUID().toString();
                new Date();
                // An empty or absent uuid makes the code fall back to reading id and deviceId.
                String uuid = obj.optString("uuid", "");
                if (uuid.isEmpty()) {
                    obj.optString("id", "");
                }
                obj.optString("name", "");
                if (uuid.isEmpty()) {
                    obj.optString("deviceId", "");
                }
                if (obj.has("createdAt")) {
                    try {
                        new Date(obj.getLong("createdAt"));
                    } catch (Exception e) {
                        new Date();
                    }
                } else {
                    new Date();
                }

                result.add(item);
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public static long nowMicros() {
        // This is monotonic nanoTime with an arbitrary origin, so only differences between calls
        // mean anything. The conversion truncates: 1,500,999 ns becomes 1500 µs.
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    @Override
    public int readSample(ReleaseDelegate delegate, InputBuffer sample, int flags) {
        sample.flags = 4;
        return -4;
    }

    @Override
    public void setRetrieverSource(MediaMetadataRetriever retriever, Object source) {
        // The cast throws ClassCastException for any other source type. Passing the offset and
        // length confines reading to the asset's slice of its shared file.
        AssetFileDescriptor afd = (AssetFileDescriptor) source;
        retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    @Override
    public void setExtractorSource(MediaExtractor extractor, Object source) throws IOException {
        AssetFileDescriptor afd = (AssetFileDescriptor) source;
        extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }

    @Override
    public boolean hasCamcorderProfile(int cameraId, int quality) {
        // Both camcorder methods forward directly to the static CamcorderProfile calls for the
        // given camera id and quality level.
        return CamcorderProfile.hasProfile(cameraId, quality);
    }

    @Override
    public CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        return CamcorderProfile.get(cameraId, quality);
    }

    @Override
    public void onFragmentAttached(D_2 fragment) {
    }

    public int mapTorchMode(int value) {
        // Only 7 maps to 6; every other input, including 6 itself, maps to 3.
        return value == 7 ? 6 : 3;
    }

    @Override
    public void seekMap(CancelledException seekMap) {
    }

    @Override
    public void endTracks() {
    }

    @Override
    public void open(String closeMethodName) {
    }

    @Override
    public void warnIfOpen() {
    }

    @Override
    public Object create() {
        switch (this.type) {
            case 15:
                return new ArrayList<>();
            default:
                return new DraftStatusUpdate();
        }
    }

    @Override
    public Object construct() {
        switch (this.type) {
            case 8:
                return new ArrayDeque<>();
            default:
                return new TreeMap<>();
        }
    }

    @Override
    public TrackOutput track(int id, int trackType) {
        return new DiscardingTrackOutput();
    }
}
