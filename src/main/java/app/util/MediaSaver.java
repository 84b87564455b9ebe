/*
 * Copies an image or video file into the shared gallery under a fixed subfolder of Pictures or
 * Movies. saveImage and saveVideo derive a MIME type from the file extension and choose a path by
 * API level. On 29 and later they insert a MediaStore row through writeToMediaStore and stream the
 * bytes into it. Below 29 they copy the file into the public directory through
 * copyToPublicDirectory and ask the media scanner to index it. All of these methods do blocking
 * I/O; the single-thread executor runs submitted work one task at a time off the caller's thread.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaSaver {

    // 单线程执行器
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 复制文件到公共媒体目录（Android 10以下）
     *
     * @param context     上下文
     * @param type        公共媒体目录类型（如 DIRECTORY_PICTURES）
     * @param src         源文件
     * @param mimeType    MIME 类型
     * @throws IOException 文件操作异常
     */
    public static void copyToPublicDirectory(
            Context context,
            String type,
            File src,
            final String mimeType
    ) throws IOException {
        File publicDir = Environment.getExternalStoragePublicDirectory(type);
        File destDir = new File(publicDir, "RALDEVAN_WiFi");
        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
        // below throws instead.
        destDir.mkdirs();

        // The copy keeps the source file name, so an existing file with that name is overwritten.
        File destFile = new File(destDir, src.getName());
        try (FileInputStream in = new FileInputStream(src);
             final FileOutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; a 0 cannot occur with a
            // non-empty buffer.
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
        //通知图库扫描新文件
        MediaScannerConnection.scanFile(context,
                new String[]{destFile.getAbsolutePath()},
                new String[]{mimeType},
                null
        );
    }

    /**
     * 保存图片到相册
     *
     * @param context   上下文
     * @param srcPath 源图片文件路径
     */
    public static void saveImage(Context context, String srcPath) throws IOException {
        final File imageFile = new File(srcPath);
        if (!imageFile.isFile()) return;
        // The extension check ignores case, so "a.PNG" is saved as image/png, while any other
        // extension, such as ".webp", is labelled image/jpeg.
        String mimeType = srcPath.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";

        // Android 10及以上：MediaStore
        if (Build.VERSION.SDK_INT >= 29) {
            Uri collection;
            // API 30 and later take the primary external volume explicitly; API 29 uses the older
            // EXTERNAL_CONTENT_URI constant.
            if (Build.VERSION.SDK_INT >= 30) {
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                //noinspection deprecation
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            // The relative path resolves to "Pictures/RALDEVAN_WiFi".
            writeToMediaStore(context, imageFile, mimeType, collection,
                    Environment.DIRECTORY_PICTURES + "/RALDEVAN_WiFi");
            return;
        }

        // Android 10以下：直接写入公共图片目录
        copyToPublicDirectory(context, Environment.DIRECTORY_PICTURES, imageFile, mimeType);
    }

    /**
     * 保存视频到相册
     *
     * @param videoPath 源视频文件路径
     */
    public static void saveVideo(Context context, String videoPath) throws IOException {
        final File videoFile = new File(videoPath);
        if (!videoFile.isFile()) return;

        String lowerPath = videoPath.toLowerCase();
        String mimeType;
        // Only .mov and .3gp get their own types; every other extension, such as ".mkv", is
        // labelled video/mp4.
        if (lowerPath.endsWith(".mov")) {
            mimeType = "video/quicktime";
        } else if (lowerPath.endsWith(".3gp")) {
            mimeType = "video/3gpp";
        } else {
            mimeType = "video/mp4";
        }

        if (Build.VERSION.SDK_INT >= 29) {
            final Uri collection;
            if (Build.VERSION.SDK_INT >= 30) {
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                //noinspection deprecation
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            writeToMediaStore(context, videoFile, mimeType, collection,
                    Environment.DIRECTORY_MOVIES + "/RALDEVAN_WiFi");
            return;
        }
        copyToPublicDirectory(context, Environment.DIRECTORY_MOVIES, videoFile, mimeType);
    }

    /**
     * 写入到 MediaStore（Android 10+）
     *
     * @param context   上下文
     * @param src       源文件
     * @param mimeType  MIME 类型
     * @param collection 媒体集合（相册或视频）
     * @param relPath   相对路径（如 Pictures/RALDEVAN_WiFi）
     */
    public static void writeToMediaStore(
            Context context,
            File src,
            final String mimeType,
            Uri collection,
            String relPath
    ) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath);
        if (Build.VERSION.SDK_INT >= 29) {
            // IS_PENDING set to 1 keeps the new item hidden from other apps until the write below
            // completes and the flag is cleared.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        // A null URI means the provider did not create the row; the method then returns without
        // writing and without throwing.
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return;
        }
        //写入
        try (
                final OutputStream out = resolver.openOutputStream(uri);
                final InputStream in = new FileInputStream(src)
        ) {
            // A null stream leaves an empty pending row, so the row is deleted before returning.
            if (out == null) {
                resolver.delete(uri, null, null);
                return;
            }
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            resolver.delete(uri, null, null);
            throw e;
        }

        // Clearing IS_PENDING publishes the item; this step runs only after the stream has been
        // closed by the try block.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues update = new ContentValues();
            update.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, update, null, null);
        }
    }

}
