package app.mall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * A file to upload, given as a path or as a content:// or file:// address: its name, its size in
 * bytes, and the file or the uri (with the context that opens it) that MediaUploader reads.
 */
public final class FileChunkSource {
    public final String name;
    public final long size;
    public final File file;
    public final Uri uri;
    public final Context context;

    public FileChunkSource(String name, long size, File file, Uri uri, Context context) {
        this.name = name;
        this.size = size;
        this.file = file;
        this.uri = uri;
        this.context = context;
    }

    /** A content:// address is read through the resolver; anything else is a local file. */
    public static FileChunkSource create(Context context, String path) {
        Uri parsed = Uri.parse(path);
        if ("content".equals(parsed.getScheme())) {
            String name = parsed.getLastPathSegment();
            long size = -1L;
            try (Cursor cursor = context.getContentResolver().query(parsed,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) name = cursor.getString(0);
                    if (!cursor.isNull(1)) size = cursor.getLong(1);
                }
            } catch (Exception ignored) {
            }
            return new FileChunkSource(name != null ? name : "upload", size, null, parsed, context);
        }
        File f = "file".equals(parsed.getScheme()) && parsed.getPath() != null ? new File(parsed.getPath()) : new File(path);
        return new FileChunkSource(f.getName(), f.isFile() ? f.length() : 0L, f, null, context);
    }
}
