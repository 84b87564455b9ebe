package app.media2;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.resources.MaterialAttributes;

import app.base.BaseActivity;

import app.util.IntCallback;
import app.util.ThumbnailSizeListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import app.util.InlineHelpers;

import java.util.concurrent.Future;

import app.mall.DialogDismissListener;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.bridge.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import ble.BleLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.graphics.PathParser;

import androidx.core.graphics.drawable.DrawableCompat;

import app.ui.handlers.FeedAdapter;
import app.ui.handlers.JsonResultCallback;
import app.ui.handlers.DialogShowListener2;
import app.ui.handlers.DialogShowListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Utility class for image processing operations.
 * Provides methods for decoding, scaling, and manipulating images.
 * The library code that the minified build merged here (media3, okio, CameraX, activity) runs from the library itself.
 */
public abstract class ImageUtils {

    public abstract void setLoadingVisible(boolean visible);

    public abstract void setCollapsible(boolean collapsible);

    public abstract TransformationMethod setTransformation(TransformationMethod transformationMethod);

    public abstract InputFilter[] applyFilters(InputFilter[] inputFilters);

    public abstract boolean isActive();

    /**
     * Starting and stopping do nothing here, and subclasses may override them.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Decodes a bitmap from a file, trying several decoders in turn, applies the EXIF
     * orientation and scales the result so that its longest edge fits the target size.
     *
     * @param context    The context used to access the content resolver.
     * @param file       The file from which to decode the bitmap.
     * @param targetSize The target size for scaling the bitmap.
     * @return The decoded bitmap.
     * @throws IOException If no decoder could read the file.
     */
    public static Bitmap decodeSampledBitmap(Context context, File file, int targetSize) throws IOException {
        Uri uri = Uri.fromFile(file);
        Bitmap bitmap = null;
        boolean orientationApplied = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ImageDecoder.Source source = ImageDecoder.createSource(file);
                // Any exception from ImageDecoder is swallowed so that the BitmapFactory paths
                // below get a chance.
                bitmap = ImageDecoder.decodeBitmap(source, new ThumbnailSizeListener(targetSize));
                // ImageDecoder already applies the EXIF orientation itself.
                orientationApplied = true;
            } catch (Exception e) {
                // ImageDecoder might fail on some files, fallback will happen
            }
        }

        // Convert hardware bitmaps to software ones
        if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            Bitmap softBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (softBitmap != null) {
                if (!bitmap.isRecycled()) bitmap.recycle();
                bitmap = softBitmap;
            }
        }

        if (bitmap == null) {
            // Classic fallback for older APIs or failed ImageDecoder
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // This bounds-only pass reads the dimensions without allocating pixels. If the header
            // cannot be read, outWidth and outHeight are not positive and this decoder is skipped.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), boundsOptions);
            
            int width = boundsOptions.outWidth;
            int height = boundsOptions.outHeight;
            
            if (width > 0 && height > 0) {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                int longEdge = Math.max(width, height);
                int sampleSize = 1;
                // Picks the largest power-of-two sample size that still leaves the long edge at or
                // above a positive target. For example, with a long edge of 4000 and a target of
                // 1000: 4000/2 = 2000 > 1000 gives 2, and 4000/4 = 1000 is not > 1000, so it stops
                // at 2. The result decodes to about 2000 and is scaled to exactly 1000 at the end.
                while (longEdge / (sampleSize * 2) > targetSize) {
                    sampleSize *= 2;
                }
                decodeOptions.inSampleSize = Math.max(1, sampleSize);
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
            }
        }

        // Second fallback through the content resolver. It needs two separate streams, because the
        // bounds pass consumes the first one.
        if (bitmap == null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("openInputStream");
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            if (w > 0 && h > 0) {
                BitmapFactory.Options decode = new BitmapFactory.Options();
                int longEdge = Math.max(w, h);
                int sampleSize = 1;
                while (longEdge / (sampleSize * 2) > targetSize) {
                    sampleSize *= 2;
                }
                decode.inSampleSize = Math.max(1, sampleSize);
                decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The stream is reopened because the bounds pass above has already read it to the
                // end.
                try (InputStream in2 = context.getContentResolver().openInputStream(uri)) {
                    if (in2 == null) throw new IOException("openInputStream 2");
                    bitmap = BitmapFactory.decodeStream(in2, null, decode);
                }
            }
        }

        // The last decoder handles files that hold no still image: first the sync frame nearest
        // time 0, then any embedded picture. Every exception here is swallowed, so failure only
        // leaves bitmap null.
        if (bitmap == null) {
            // Last resort: try to get a frame using MediaMetadataRetriever
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null && art.length > 0) {
                        frame = BitmapFactory.decodeByteArray(art, 0, art.length);
                    }
                }
                if (frame != null) {
                    // Ensure it's software bitmap if possible (for consistency)
                    Bitmap soft = frame;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && frame.getConfig() == Bitmap.Config.HARDWARE) {
                        Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, false);
                        if (copy != null) {
                            soft = copy;
                        }
                    }
                    if (soft != frame && !frame.isRecycled()) {
                        frame.recycle();
                    }
                    // Scaling here and again at the end is harmless. scaleBitmapTo returns the
                    // same instance when the bitmap already fits.
                    bitmap = scaleBitmapTo(soft, targetSize);
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.release();
                    } else {
                        retriever.release();
                    }
                } catch (Exception ignored) {}
            }
        }

        // This throws only after all four decoders have produced nothing.
        if (bitmap == null) {
            throw new IOException("decode bitmap");
        }

        // EXIF is read from the file path. If it cannot be read, orientation stays UNDEFINED and
        // no rotation is applied. Mirrored orientations fall into the default branch and are not
        // applied either.
        int orient = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception ignored) {
        }
        int rotation = 0;
        switch (orient) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
        }
        if (rotation != 0 && !orientationApplied) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Filtering is on to smooth the rotated pixels. The identity check before recycling
            // guards against createBitmap returning its input.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        Bitmap out = scaleBitmapTo(bitmap, targetSize);
        // The source is recycled only when scaling produced a new bitmap. Otherwise out is the
        // same instance and must stay usable.
        if (out != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * Creates a copy of a source URI to a destination file.
     * @param context The application context
     * @param src The source URI to copy from
     * @param dest The destination file to copy to
     * @throws IOException If the copy operation fails
     */
    public static void copyUriToFile(Context context, Uri src, File dest) throws IOException {
        File parent = dest.getParentFile();
        // Missing parent directories are created. A failed mkdirs is reported as an IOException
        // before any stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("mkdir");
        }
        // dest is created or truncated before the source stream is checked. A failure after this
        // point can therefore leave an empty or partial file behind.
        try (InputStream in = context.getContentResolver().openInputStream(src);
             FileOutputStream out = new FileOutputStream(dest)) {
            if (in == null) throw new IOException("openInputStream");
            byte[] buf = new byte[16384];
            int r;
            long total = 0;
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
                total += r;
            }
            // A source that yields zero bytes is treated as a failure rather than as an empty
            // copy.
            if (total <= 0) throw new IOException("empty image");
        }
    }

    /**
     * Compresses a bitmap to JPEG so that its Base64 data URI fits within a length limit.
     * 
     * This algorithm will try to compress the bitmap to JPEG format at various quality levels
     * and resize the image if necessary to get it under the limit.
     * 
     * @param bmp Source bitmap to compress
     * @param maxBytes Maximum length of the resulting data URI
     * @return Compressed image as byte array or null if compression failed
     */
    public static byte[] compressToLimit(Bitmap bmp, int maxBytes) {
        // Quality steps down by 12 while it is above 48, then the edge shrinks to 3/4 and quality
        // resets to 62. The ten attempts run 82, 70, 58, 46 at full size, then 62, 50, 38 at 3/4,
        // then 62, 50, 38 at 9/16. After the last one the loop ends and null is returned.
        int q = 82;
        int maxEdge = Math.max(bmp.getWidth(), bmp.getHeight());
        Bitmap work = bmp;
        boolean ownWork = false;
        // Work on a software copy of hardware bitmaps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && bmp.getConfig() == Bitmap.Config.HARDWARE) {
            Bitmap soft = bmp.copy(Bitmap.Config.ARGB_8888, false);
            if (soft != null) {
                work = soft;
                ownWork = true;
            }
        }

        try {
            for (int i = 0; i < 10; i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (!work.compress(Bitmap.CompressFormat.JPEG, q, baos)) {
                    // If the encoder reports failure, this returns null at once instead of trying
                    // other settings.
                    return null;
                }
                byte[] data = baos.toByteArray();
                String url = "data:image/jpeg;base64," + Base64.encodeToString(data, Base64.NO_WRAP);
                // The limit applies to the length of the whole data URI string, including its
                // 23-character prefix. Base64 grows data by 4/3, so a maxBytes of 100023 allows
                // about 75000 JPEG bytes.
                if (url.length() <= maxBytes) {
                    return data;
                }
                if (q > 48) {
                    q -= 12;
                } else {
                    // The edge never goes below 160. Once the bitmap is at that size,
                    // scaleBitmapTo returns it unchanged, and later rounds only vary quality.
                    maxEdge = Math.max(160, maxEdge * 3 / 4);
                    Bitmap next = scaleBitmapTo(work, maxEdge);
                    // The previous working bitmap is recycled only if this method created it. The
                    // caller's bmp is never recycled here.
                    if (next != work && ownWork && !work.isRecycled()) {
                        work.recycle();
                    }
                    work = next;
                    // Any bitmap other than the caller's was created here and is owned by this
                    // method.
                    ownWork = (work != bmp);
                    q = 62;
                }
            }
            return null;
        } finally {
            // The returned byte array does not depend on the bitmap, so the owned intermediate can
            // be recycled on every exit path.
            if (ownWork && work != bmp && !work.isRecycled()) {
                work.recycle();
            }
        }
    }

    /**
     * Converts a local image file to a JPEG data URI.
     * 
     * This method reads a file and encodes it as a Base64 data URI. If the result is longer
     * than the specified limit, it will compress or resize the image.
     * 
     * @param context Application context
     * @param file Source file to convert
     * @param maxBytes Maximum length of the data URI string
     * @return Data URI string or null if conversion failed
     */
    public static String toDataUri(Context context, File file, int maxBytes) {
        // A read failure leaves raw null, and the method returns null.
        byte[] raw = null;
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = fis.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            raw = bos.toByteArray();
        } catch (Exception ignored) {
        }
        if (raw == null || raw.length == 0) {
            return null;
        }
        // The raw bytes are labelled image/jpeg whatever the file's actual format. This path
        // applies no EXIF orientation.
        String direct = "data:image/jpeg;base64," + Base64.encodeToString(raw, Base64.NO_WRAP);
        if (direct.length() <= maxBytes) {
            return direct;
        }
        // The full-size decode is tried first. Only if it fails does decodeSampledBitmap, which
        // applies EXIF orientation, decode with a 1600 long edge.
        Bitmap bmp = BitmapFactory.decodeByteArray(raw, 0, raw.length);
        if (bmp == null) {
            try {
                bmp = decodeSampledBitmap(context, file, 1600);
            } catch (IOException ignored) {
                return null;
            }
        }
        if (bmp == null) {
            return null;
        }
        try {
            byte[] out = compressToLimit(bmp, maxBytes);
            if (out == null) {
                return null;
            }
            return "data:image/jpeg;base64," + Base64.encodeToString(out, Base64.NO_WRAP);
        } finally {
            // bmp is created in this method, so it is recycled here. compressToLimit leaves the
            // caller's bitmap alone.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Saves a bitmap as a JPEG file with the specified quality.
     * 
     * @param bmp Source bitmap to save
     * @param dest Destination file to save to
     * @param quality JPEG quality, clamped to 40-95
     * @throws IOException If compression or file writing fails
     */
    public static void saveJpeg(Bitmap bmp, File dest, int quality) throws IOException {
        // The file is created or truncated before compression, so a failed compress can leave a
        // partial file.
        try (FileOutputStream out = new FileOutputStream(dest)) {
            // The quality is clamped to the range 40 to 95, so 100 becomes 95 and 10 becomes 40.
            int q = Math.max(40, Math.min(95, quality));
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, q, out)) {
                throw new IOException("compress");
            }
        }
    }


    /**
     * Downscales a bitmap if it exceeds the specified maximum dimension.
     * 
     * This method preserves the aspect ratio while ensuring the longest edge
     * doesn't exceed the maxEdge value.
     * 
     * @param bmp Source bitmap to potentially scale
     * @param maxEdge Maximum size for the longest edge
     * @return Scaled bitmap or original if no scaling was needed
     */
    public static Bitmap scaleBitmapTo(Bitmap bmp, int maxEdge) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int longEdge = Math.max(w, h);
        // A non-positive maxEdge means no limit. In both early cases the same instance is
        // returned, and callers compare identity before recycling.
        if (longEdge <= maxEdge || maxEdge <= 0) {
            return bmp;
        }
        // Both edges use one factor, which keeps the aspect ratio. For example, 4000x3000 with
        // maxEdge 1000 gives s = 0.25, about 1000x750.
        float s = (float) maxEdge / (float) longEdge;
        int nw = BleLogger.scaleDimension(w, s, 1);
        int nh = BleLogger.scaleDimension(h, s, 1);
        return Bitmap.createScaledBitmap(bmp, nw, nh, true);
    }

    public static void expandBottomSheet(BottomSheetDialog bs) {
        View sheet = bs.findViewById(2131296722);
        // If the layout has no such view, the sheet is left as it is.
        if (sheet == null) return;
        sheet.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        if (lp != null) {
            // The height is reset to wrap content so that the sheet sizes to its rows.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sheet.setLayoutParams(lp);
        }
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Shows a themed bottom-sheet dialog with a list of text choices.
     * @param activity Host activity
     * @param titles   Array of option labels
     * @param callback Called with the selected index
     */
    public static void showChoiceDialog(Activity activity, CharSequence[] titles, IntCallback callback) {
        // No dialog is shown for an activity that is finishing.
        if (activity.isFinishing()) return;
        View sheetRoot = LayoutInflater.from(activity).inflate(2131492967, null);
        BottomSheetDialog bs = new BottomSheetDialog(activity, 2131952393);
        bs.setContentView(sheetRoot);
        bs.setOnShowListener(new DialogShowListener(bs, 5));
        expandBottomSheet(bs);
        ViewGroup container = sheetRoot.findViewById(2131297698);
        TextView btnCancel = sheetRoot.findViewById(2131297697);
        container.removeAllViews();
        // Rows are 52 dp, converted to pixels. At density 3 that is 156 px.
        int rowHeight = Math.round(52 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tv = new TextView(activity);
            tv.setLayoutParams(new ViewGroup.LayoutParams(-1, rowHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setText(titles[i]);
            tv.setTextColor(Color.parseColor("#161823"));
            tv.setTextSize(16);
            TypedValue tv_out = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv_out, true);
            tv.setBackgroundResource(tv_out.resourceId);
            // A divider goes before every row except the first, so n titles get n-1 dividers. An
            // empty array shows only the cancel button.
            if (i > 0) {
                View div = new View(activity);
                div.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
                div.setBackgroundColor(Color.parseColor("#F0F0F0"));
                container.addView(div);
            }
            final int option = i;
            tv.setOnClickListener(v -> { bs.dismiss(); callback.accept(option); });
            container.addView(tv);
        }
        btnCancel.setOnClickListener(new DialogDismissListener(bs, 10));
        bs.show();
    }

    /**
     * Shows a themed bottom-sheet dialog with a list of JSON choices,
     * or an empty view when the array holds no objects.
     * @param context Calling context (Activity or wrapped Activity)
     * @param items   JSON array of the choices
     * @param onPick  Called with the picked choice
     */
    public static void showJsonChoiceDialog(Context context, JSONArray items, JsonResultCallback onPick) {
        Activity host = null;
        Context walk = context;
        // Walks the wrapper chain until it finds a BaseActivity. If there is none, the method
        // returns without showing anything.
        while (walk != null) {
            if (walk instanceof BaseActivity) {
                host = (BaseActivity) walk;
                break;
            }
            if (walk instanceof ContextWrapper) {
                walk = ((ContextWrapper) walk).getBaseContext();
            } else {
                break;
            }
        }
        if (host == null || host.isFinishing()) return;
        ArrayList<JSONObject> data = new ArrayList<>();
        // Entries that are not JSON objects are skipped. If none remain, the empty view is shown
        // instead of the list.
        for (int i = 0; i < items.length(); i++) {
            JSONObject jo = items.optJSONObject(i);
            if (jo != null) {
                data.add(jo);
            }
        }
        BottomSheetDialog sheet = new BottomSheetDialog(host, 2131952393);
        View v = host.getLayoutInflater().inflate(2131492958, null, false);
        sheet.setContentView(v);
        RecyclerView rv = v.findViewById(2131296880);
        View empty = v.findViewById(2131296879);
        if (data.isEmpty()) {
            if (rv != null) rv.setVisibility(View.GONE);
            if (empty != null) empty.setVisibility(View.VISIBLE);
        } else {
            if (empty != null) empty.setVisibility(View.GONE);
            if (rv != null) {
                rv.setLayoutManager(new LinearLayoutManager(host));
                rv.setAdapter(new FeedAdapter(data, new ResponseHandler(sheet, 10, onPick), 7));
            }
        }
        sheet.setOnShowListener(new DialogShowListener2(sheet, host, data, 1));
        sheet.show();
    }


    /**
     * Updates the focusable, clickable and accessibility state of an icon button
     * from its click listeners.
     * @param view The button to update
     * @param onLongClickListener The long-click listener, or null
     */
    public static void setupClickableState(CheckableImageButton view, View.OnLongClickListener onLongClickListener) {
        // The view is focusable when it has either listener. Clickable and pressable depend only
        // on the click listener.
        boolean hasOnClickListeners = view.hasOnClickListeners();
        boolean focusable = false;
        boolean longClickable = onLongClickListener != null;
        if (hasOnClickListeners || longClickable) {
            focusable = true;
        }
        view.setFocusable(focusable);
        view.setClickable(hasOnClickListeners);
        view.setPressable(hasOnClickListeners);
        view.setLongClickable(longClickable);
        // IMPORTANT_FOR_ACCESSIBILITY_NO (2) for non-focusable buttons, YES (1) otherwise.
        view.setImportantForAccessibility(!focusable ? 2 : 1);
    }

    /**
     * Applies a tint color to a drawable.
     * @param drawable The drawable to tint
     * @param color Color constant to apply
     */
    public static void setDrawableTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    /**
     * Re-applies a stateful tint to the icon of a button, merging the layout's and the button's drawable states.
     */
    public static void refreshIconTint(TextInputLayout layout, CheckableImageButton button, ColorStateList colorStateList) {
        Drawable drawable = button.getDrawable();
        if (button.getDrawable() != null && colorStateList != null && colorStateList.isStateful()) {
            // The layout's state comes first and the button's is appended, so a color tied to a
            // state of either one is chosen.
            int[] layoutState = layout.getDrawableState();
            int[] buttonState = button.getDrawableState();
            int length = layoutState.length;
            int[] mergedState = Arrays.copyOf(layoutState, layoutState.length + buttonState.length);
            System.arraycopy(buttonState, 0, mergedState, length, buttonState.length);
            int colorForState = colorStateList.getColorForState(mergedState, colorStateList.getDefaultColor());
            // mutate() keeps the tint from reaching other users of the same drawable.
            Drawable mutated = drawable.mutate();
            // The state is resolved once into a single color, so this must be called again
            // whenever those states change.
            DrawableCompat.setTintList(mutated, ColorStateList.valueOf(colorForState));
            button.setImageDrawable(mutated);
        }
    }

    /**
     * Resolves an integer theme attribute.
     * @param context The context
     * @param attr The attribute ID
     * @param defaultValue Value returned if the attribute is missing or not a decimal integer
     * @return The resolved integer
     */
    public static int resolveInteger(Context context, int attr, int defaultValue) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // Only decimal integers count. Hex integers and other types fall back to defaultValue.
        if (value != null && value.type == TypedValue.TYPE_INT_DEC) {
            return value.data;
        }
        return defaultValue;
    }

    /**
     * Calculates the Euclidean distance between two points.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        // The arithmetic runs in double and is narrowed to float only at the end.
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculates the Euclidean distance between two integer points.
     */
    public static float distanceInt(int x1, int y1, int x2, int y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns 0 for an empty array. Overflow wraps silently, as Java int addition does.
     */
    public static int sum(int[] numArr) {
        int sum = 0;
        for (int i : numArr) {
            sum += i;
        }
        return sum;
    }

    /**
     * Collapses repeated "/upload/upload/" segments into a single "/upload/".
     */
    public static String collapseUploadPrefix(String path) {
        if (path != null && !path.isEmpty()) {
            // A single replace leaves a pair behind for longer runs. "/upload/upload/upload/"
            // becomes "/upload/upload/" after one pass, so the loop repeats until no pair remains.
            while (path.contains("/upload/upload/")) {
                path = path.replace("/upload/upload/", "/upload/");
            }
        }
        return path;
    }

    /**
     * Returns the trimmed url if given, otherwise the first non-empty url field of the object.
     */
    public static String resolveDownloadUrl(String url, JSONObject object) {
        // Only the argument is trimmed. Values taken from the object are returned exactly as
        // stored.
        if (url != null && !url.trim().isEmpty()) {
            return url.trim();
        }
        // Order is priority: the first key with a non-empty value wins. null means that no key
        // matched.
        String[] keys = {"datUrl", "dat_url", "downloadUrl", "download_url", "signedUrl", "signed_url", "fileUrl",
                "file_url", "publicUrl", "ossUrl", "url"};
        for (int i = 0; i < 11; i++) {
            String value = object.optString(keys[i], "");
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /**
     * Turns a relative media path into an absolute url on the media host.
     */
    public static String resolveMediaUrl(String path) {
        if (path != null && !path.trim().isEmpty()) {
            String trimmed = path.trim();
            // Absolute http or https URLs, in any letter case, are kept and only have their
            // repeated upload segments collapsed.
            if (trimmed.matches("(?i)^https?://.*")) {
                return collapseUploadPrefix(trimmed);
            }
            if (trimmed.startsWith("/upload/")) {
                return collapseUploadPrefix(app.net.UrlConnections.resolve("https://media-host.example").concat(trimmed));
            }
            if (trimmed.startsWith("/audio/")) {
                return com.bumptech.glide.d_2.serviceUrl(trimmed);
            }
            if (trimmed.startsWith("/api-test/")) {
                return InlineHelpers.appendFrom(9, trimmed, new StringBuilder(app.net.UrlConnections.resolve("https://media-host.example")));
            }
            if (trimmed.startsWith("/api/")) {
                return InlineHelpers.appendFrom(4, trimmed, new StringBuilder(app.net.UrlConnections.resolve("https://media-host.example")));
            }
            // Any other path is placed under /upload/ with one leading slash removed. For example,
            // "img/a.png" and "/img/a.png" both end in "/upload/img/a.png".
            return collapseUploadPrefix(app.net.UrlConnections.resolve("https://media-host.example/upload/")
                    + (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed));
        }
        return null;
    }

    public static Drawable resolveDrawable(Context context, TypedArray a, int index) {
        // A resource reference goes through DrawableManager first. Inline values, or a failed
        // lookup, fall back to the TypedArray's own drawable.
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawableResolve = loadDrawableRes(context, resourceId);
                if (drawableResolve != null) {
                    return drawableResolve;
                }
            }
        }
        return a.getDrawable(index);
    }

    public static Drawable loadDrawableRes(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Resolves a ColorStateList from a TypedArray with fallback handling.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray a, int index) {
        // A resource reference goes through ColorLookup first. Inline colors, or a null lookup,
        // fall back to the TypedArray.
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resourceId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return a.getColorStateList(index);
    }

    /**
     * Resolves a ColorStateList from TintTypedArray with fallback handling.
     */
    public static ColorStateList resolveColorStateListFromAttrs(Context context, TintTypedArray attr, int index) {
        TypedArray a = attr.getWrappedTypeArray();
        if (a.hasValue(index)) {
            int resourceId = a.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList csl = AppCompatResources.getColorStateList(context, resourceId);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return attr.getColorStateList(index);
    }

    /**
     * Returns the result of a completed future, retrying through interrupts and
     * restoring the interrupt flag afterwards.
     */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        boolean interrupted = false;
        try {
            // The future must already be done. Otherwise this throws, so get() cannot block here.
            if (!future.isDone()) {
                throw new IllegalStateException(com.bumptech.glide.d_2.p("Future was expected to be done: %s", future));
            }
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // The interrupt is remembered and get() is retried. The finally block restores
                    // the flag so that callers still see it.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Parses a single control point coordinate from a string array and validates its range.
     *
     * @param values The string array containing control point values.
     * @param index  The index of the value to parse within the array.
     * @return The parsed float value.
     * @throws NumberFormatException        if the value cannot be parsed into a float.
     * @throws IllegalArgumentException if the value is outside the valid range [0f, 1f].
     */
    public static float parseControlPoint(String[] values, int index) {
        float controlPoint = Float.parseFloat(values[index]);
        // Both bounds are inclusive, so 0 and 1 are accepted.
        if (controlPoint < 0f || controlPoint > 1f) {
            throw new IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: " + controlPoint);
        }
        return controlPoint;
    }

    /**
     * Convenience method used to retrieve theme specified easing curves from theme attrs. Supports string based
     * cubic-bezier curves and string based SVG paths.
     */
    public static TimeInterpolator resolveMotionEasing(Context context, int attrIfMaterialTheme, Interpolator defaultInterpolator) {
        TypedValue easingValue = new TypedValue();
        boolean useMotionEasing =
                context.getTheme().resolveAttribute(attrIfMaterialTheme, easingValue, true);
        // If the attribute is absent from the theme, the default interpolator is used.
        if (!useMotionEasing) {
            return defaultInterpolator;
        }
        if (easingValue.type != TypedValue.TYPE_STRING) {
            throw new IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for "
                            + "?attr/motionEasing*Interpolator attributes or a string for "
                            + "?attr/motionEasing* attributes.");
        }
        String easingStr = String.valueOf(easingValue.string);
        if (!isFunctionCall(easingStr, "cubic-bezier") && !isFunctionCall(easingStr, "path")) {
            // A string that is neither form is treated as an interpolator resource and loaded by
            // its resource id.
            return AnimationUtils.loadInterpolator(context, easingValue.resourceId);
        }
        if (isFunctionCall(easingStr, "cubic-bezier")) {
            // "cubic-bezier(" is 13 characters. The substring drops it and the closing
            // parenthesis, so "cubic-bezier(0.2, 0, 0, 1)" yields four parts. Float.parseFloat
            // accepts the spaces around each part.
            String[] controlPoints = easingStr.substring(13, easingStr.length() - 1).split(",");
            if (controlPoints.length != 4) {
                throw new IllegalArgumentException(
                        "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                                + controlPoints.length);
            }
            return PathInterpolatorCompat.create(parseControlPoint(controlPoints, 0), parseControlPoint(controlPoints, 1),
                    parseControlPoint(controlPoints, 2), parseControlPoint(controlPoints, 3));
        }
        if (!isFunctionCall(easingStr, "path")) {
            throw new IllegalArgumentException("Invalid motion easing type: ".concat(easingStr));
        }
        String pathData = InlineHelpers.trimEnds(1, 5, easingStr);
        Path path = new Path();
        PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(pathData);
        try {
            PathParser.nodesToPath(nodes, path);
        } catch (RuntimeException e) {
            // The path text is added to the message so that a bad theme value can be identified.
            throw new RuntimeException("Error in parsing ".concat(pathData), e);
        }
        return PathInterpolatorCompat.create(path);
    }

    /** Checks whether the supplied string is a specific function call. */
    public static boolean isFunctionCall(String stringValue, String functionName) {
        // Requires the name directly followed by "(" and a trailing ")". "path(M0,0)" matches
        // "path", while "paths(...)" does not.
        return stringValue.startsWith(functionName.concat("(")) && stringValue.endsWith(")");
    }

    public static int roundToInt(float f) {
        // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. The cast alone would truncate
        // toward zero.
        return ((int) (f + (f < 0.0F ? -0.5F : 0.5F)));
    }

    /**
     * Whether the user's font scale is 1.3 or larger.
     */
    public static boolean isLargeFontScale(Context context) {
        // The bound is inclusive, so a scale of exactly 1.3 counts as large.
        return context.getResources().getConfiguration().fontScale >= 1.3F;
    }

    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable drawable = checkableImageButton.getDrawable();
        if (drawable != null) {
            // The drawable is mutated before tinting so that other users of the shared drawable
            // keep their tint.
            drawable = drawable.mutate();
            if (colorStateList == null || !colorStateList.isStateful()) {
                DrawableCompat.setTintList(drawable, colorStateList);
            } else {
                int[] drawableState = textInputLayout.getDrawableState();
                int[] buttonState = checkableImageButton.getDrawableState();
                int length = drawableState.length;
                int[] mergedState = Arrays.copyOf(drawableState, drawableState.length + buttonState.length);
                System.arraycopy(buttonState, 0, mergedState, length, buttonState.length);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorStateList.getColorForState(mergedState, colorStateList.getDefaultColor())));
            }
            // With a null mode, the drawable's current tint mode is kept.
            if (mode != null) {
                DrawableCompat.setTintMode(drawable, mode);
            }
        }
        // The image is reset only when mutate() returned a different instance.
        if (checkableImageButton.getDrawable() != drawable) {
            checkableImageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Maps an integer scale type index to ImageView.ScaleType.
     */
    public static ImageView.ScaleType toScaleType(final int scaleType) {
        if (scaleType == 0) {
            return ImageView.ScaleType.FIT_XY;
        }
        if (scaleType == 1) {
            return ImageView.ScaleType.FIT_START;
        }
        if (scaleType == 2) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (scaleType == 3) {
            return ImageView.ScaleType.FIT_END;
        }
        if (scaleType == 5) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        if (scaleType == 6) {
            return ImageView.ScaleType.CENTER_INSIDE;
        }
        // 4 and every unmapped value give CENTER.
        return ImageView.ScaleType.CENTER;
    }

    /**
     * Uploads an image file (the profile header background) and returns its URL, or null when the
     * upload failed. The request keeps the upload's own time limits; timeoutMs is the caller's
     * budget for it.
     */
    public static String uploadImage(Context context, File file, int timeoutMs) {
        try {
            return app.mall.MallApi.uploadImage(context, Uri.fromFile(file));
        } catch (Exception e) {
            return null;
        }
    }
}
