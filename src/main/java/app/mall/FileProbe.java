package app.mall;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

/**
 * Size of a picked video, read from the content provider (or its file descriptor when the provider
 * reports none), so that videos over the upload limit are refused before they are read.
 */
public final class FileProbe {
    private FileProbe() {
    }

    /** 0 when the size is unknown. */
    public static long queryLength(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                long size = cursor.getLong(0);
                if (size > 0) return size;
            }
        } catch (Exception ignored) {
        }
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r")) {
            return fd != null ? Math.max(0L, fd.getStatSize()) : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }
}
