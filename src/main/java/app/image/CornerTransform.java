package app.image;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

import app.ui.BatteryView;
import app.util.ToastHelper;

/**
 * Small listeners merged into one class; the kind picks the job:
 * 5, 28, 29 image transformations (rounded corners; centre-crop with rounded corners; fit-centre),
 * 10..27 window insets for a screen part (top bars take the status bar, bottom parts the
 * navigation bar or keyboard), 13 and 14 the device tab's catalog observers, 17 the device's
 * battery level, 18 and 26 activity results nobody waits for.
 */
public final class CornerTransform extends BitmapTransformation
        implements OnApplyWindowInsetsListener, Observer, ActivityResultCallback {
    /** The padding (or top margin) each view had before insets were added. */
    private static final Map<View, int[]> BASE = new WeakHashMap<>();

    public final int kind;

    public CornerTransform(int kind) {
        this.kind = kind;
    }

    // ---- image transformations (5, 28, 29) -------------------------------------------------

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        switch (kind) {
            case 28: {
                Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
                return TransformationUtils.roundedCorners(pool, cropped, radius(cropped));
            }
            case 29:
                return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
            default:
                return TransformationUtils.roundedCorners(pool, toTransform, radius(toTransform));
        }
    }

    /** A corner radius of an eighth of the shorter side. */
    private static int radius(Bitmap bitmap) {
        return Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("app.image.CornerTransform." + kind).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return ("app.image.CornerTransform." + kind).hashCode();
    }

    // ---- window insets (10..27) -----------------------------------------------------------

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int[] base = BASE.get(view);
        if (base == null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int topMargin = lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).topMargin : 0;
            base = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(), topMargin};
            BASE.put(view, base);
        }
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        switch (kind) {
            case 19: {
                // A floating close button keeps clear of the status bar by its margin.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = base[4] + bars.top;
                    view.setLayoutParams(lp);
                }
                return insets;
            }
            case 23:
            case 25:
                view.setPadding(base[0], base[1] + bars.top, base[2], base[3]);
                return insets;
            case 16:
                view.setPadding(base[0], base[1] + bars.top, base[2], base[3] + Math.max(bars.bottom, ime.bottom));
                return insets;
            case 10:
                // The form scrolls above the keyboard.
                view.setPadding(base[0], base[1], base[2], base[3] + Math.max(bars.bottom, ime.bottom));
                return insets;
            default:
                view.setPadding(base[0], base[1], base[2], base[3] + bars.bottom);
                return insets;
        }
    }

    // ---- observers (13, 14) ---------------------------------------------------------------

    /** 14: a catalog message is shown as a toast; 13: the list itself is drawn by its adapter. */
    @Override
    public void onChanged(Object value) {
        if (kind == 14 && value instanceof String && !((String) value).isEmpty() && d_2.a != null) {
            ToastHelper.showToast(d_2.a, (String) value, 0);
        }
    }

    // ---- device battery (17) --------------------------------------------------------------

    public void onBatteryLevel(int percent) {
        BatteryView.setBatteryLevel(percent);
    }

    // ---- activity results (18, 26) --------------------------------------------------------

    @Override
    public void onActivityResult(Object result) {
    }
}
