package com.galnovik.multiple.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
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
     * gallery drops them with the files. A file the store doesn't know needs nothing removed. The
     * callback hears false when the store refused an entry.
     */
    public void deleteFileUri(Context context, boolean isPhoto, String[] paths, FileUtilCallback callback) {
        Uri collection = isPhoto ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        boolean ok = true;
        for (String path : paths) {
            try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    resolver.delete(ContentUris.withAppendedId(collection, cursor.getLong(0)), null, null);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "media store refused to delete " + path, e);
                ok = false;
            }
        }
        callback.onResult(ok);
    }
}
