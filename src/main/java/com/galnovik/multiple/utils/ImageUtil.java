package com.galnovik.multiple.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Media-store helpers of the album.
 */
public final class ImageUtil {

    public static final ImageUtil INSTANCE = new ImageUtil();
    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /**
     * Removes the files' entries (photos when isPhoto, else videos) from the media store, so the
     * gallery drops them before the files themselves are deleted. The callback hears false when
     * the media store refused.
     */
    public void deleteFileUri(Context context, boolean isPhoto, String[] paths, FileUtilCallback callback) {
        Uri collection = isPhoto ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        boolean ok = true;
        for (String path : paths) {
            try {
                resolver.delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            } catch (SecurityException e) {
                Log.e(TAG, "media store refused to delete " + path, e);
                ok = false;
            } catch (RuntimeException e) {
                Log.w(TAG, "no media store entry removed for " + path + ": " + e);
            }
        }
        callback.onResult(ok);
    }
}
