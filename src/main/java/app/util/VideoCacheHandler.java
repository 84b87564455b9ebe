/*
 * Maps local video files and content Uris to random keys inside proxy https URLs, so that a web
 * view can request them and get them back with byte-range support. toProxyUrl registers a source
 * and hands out its URL. handleRequest parses the key back out of a requested URL and serves the
 * registered Uri or file through buildUriResponse or buildFileResponse. Both of these share the
 * Range parsing and header building. toUri and resolveCachedPath turn a proxy URL back into a
 * local path or Uri string. The four static maps are shared by all callers, and appContext must be
 * set before any content Uri can be served.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


public abstract class VideoCacheHandler {

    /**
     * While this is null, buildUriResponse throws, and handleRequest reports that request as
     * unhandled by returning null.
     */
    public static volatile Context appContext;
    /**
     * fileByKey and uriByKey resolve a proxy key back to its source. keyByPath and keyByUri let a
     * source that is registered again reuse its key. toProxyUrl is where this class adds entries.
     */
    public static final ConcurrentHashMap<String, File> fileByKey = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Uri> uriByKey = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> keyByPath = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> keyByUri = new ConcurrentHashMap<>();

    /**
     * Content-Length is the length of the body being sent, so a 206 response carries the range
     * length and not the file size.
     */
    public static HashMap<String, String> createHeaders(long length) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Ranges", "bytes");

        headers.put("Content-Length", String.valueOf(length));
        headers.put("Access-Control-Allow-Origin", "*");
        return headers;
    }

    /**
     * The key is a UUID string, giving the path shape /mall-shoot-cache/<key>.mp4 that
     * handleRequest and resolveCachedPath take apart again.
     */
    public static String buildProxyUrl(String key) {
        return "https://media-proxy.example/mall-shoot-cache/" + key + ".mp4";
    }

    /**
     * Answers 206 with a Content-Range for one valid byte range, and otherwise answers 200 with
     * the whole file. For example, a 1000-byte file with "bytes=200-" gives start 200, end 999,
     * length 800 and "bytes 200-999/1000".
     */
    public static WebResourceResponse buildFileResponse(Map<String, String> requestHeaders, File file) throws IOException {
        long total = file.length();
        String rangeHeader = getRangeHeader(requestHeaders);
        // A missing header, a header without the "bytes=" prefix, or a range that parseRange
        // rejects all fall through to the full 200 response below.
        if (!TextUtils.isEmpty(rangeHeader) && rangeHeader.startsWith("bytes=")) {
            long[] range = parseRange(total, rangeHeader);
            if (range != null) {
                long start = range[0];
                long end = range[1];
                // The end is inclusive, so 200 to 999 is 800 bytes.
                long length = end - start + 1;
                FileInputStream raw = new FileInputStream(file);
                // A short skip counts as failure. The stream is closed here because no response
                // will take it over.
                long skipped = raw.skip(start);
                if (skipped < start) {
                    raw.close();
                    throw new IOException("skip failed");
                }
                // Limiting the stream makes the body stop at exactly the Content-Length bytes
                // instead of running on to the end of the file.
                InputStream input = new LimitedFileInputStream(raw, length);
                HashMap<String, String> headers = createHeaders(length);
                headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
                return new WebResourceResponse("video/mp4", null, 206, "Partial Content", headers, input);
            }
        }
        FileInputStream input = new FileInputStream(file);
        HashMap<String, String> headers = createHeaders(total);
        return new WebResourceResponse("video/mp4", null, 200, "OK", headers, input);
    }

    /**
     * Looks up the size from three sources in turn, and each failed lookup is swallowed. Only when
     * a size above zero is found can a Range request get a 206 response.
     */
    public static WebResourceResponse buildUriResponse(Uri uri, Map<String, String> requestHeaders) throws IOException {
        if (appContext == null) {
            throw new IOException("appContext not init");
        }
        ContentResolver resolver = appContext.getContentResolver();

        // Size lookup: provider column first, then the descriptors.
        long total = 0L;
        // A missing row, a missing or null column, or a size of zero or less leaves total at 0 so
        // the next source is tried.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (index >= 0 && !cursor.isNull(index)) {
                    long size = cursor.getLong(index);
                    if (size > 0) {
                        total = size;
                    }
                }
            }
        } catch (Exception error) {
            error.getMessage();
        }

        if (total <= 0) {
            // The descriptor length can be reported as unknown (negative), which the length > 0
            // check treats like no answer.
            try (AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r")) {
                if (afd != null) {
                    long length = afd.getLength();
                    if (length > 0) {
                        total = length;
                    }
                }
            } catch (Exception error) {
                error.getMessage();
            }
        }

        if (total <= 0) {
            // getStatSize gives -1 when the descriptor is not a regular file, and that also falls
            // through.
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r")) {
                if (pfd != null) {
                    long size = pfd.getStatSize();
                    if (size > 0) {
                        total = size;
                    }
                }
            } catch (Exception error) {
                error.getMessage();
            }
        }

        // With no known total a Content-Range cannot be written, so any Range header is ignored
        // and the stream is sent as 200 with no length.
        if (total <= 0) {
            InputStream input = resolver.openInputStream(uri);
            if (input == null) {
                throw new IOException("openInputStream null uri=" + uri);
            }
            HashMap<String, String> headers = createHeaders(-1);
            headers.remove("Content-Length");
            return new WebResourceResponse("video/mp4", null, 200, "OK", headers, input);
        }

        // A fresh descriptor for the body. The ones above were already closed by their
        // try-with-resources blocks.
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
        if (pfd == null) {
            throw new IOException("openFileDescriptor null");
        }
        String rangeHeader = getRangeHeader(requestHeaders);
        // From here the stream owns the descriptor and closes it when the response body is closed.
        java.io.FileInputStream raw = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        try {
            if (!TextUtils.isEmpty(rangeHeader) && rangeHeader.startsWith("bytes=")) {
                long[] range = parseRange(total, rangeHeader);
                if (range != null) {
                    long start = range[0];
                    long end = range[1];
                    long length = end - start + 1;
                    long skipped = raw.skip(start);
                    if (skipped < start) {
                        throw new IOException("skip failed");
                    }
                    InputStream input = new LimitedFileInputStream(raw, length);
                    HashMap<String, String> headers = createHeaders(length);
                    headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
                    return new WebResourceResponse("video/mp4", null, 206, "Partial Content", headers, input);
                }
            }
            HashMap<String, String> headers = createHeaders(total);
            return new WebResourceResponse("video/mp4", null, 200, "OK", headers, raw);
        } catch (IOException error) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
            try {
                pfd.close();
            } catch (IOException ignored) {
            }
            throw error;
        }
    }

    /**
     * Matches the header name ignoring case and returns the first match. A null map or no Range
     * entry gives null.
     */
    public static String getRangeHeader(Map<String, String> requestHeaders) {
        if (requestHeaders == null) return null;
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            if (entry.getKey() != null && "Range".equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Only checks that both pieces appear somewhere in the text. This is looser than
     * handleRequest, which compares the parsed host exactly.
     */
    public static boolean isCacheUrl(String value) {
        if (TextUtils.isEmpty(value)) return false;
        return value.contains("media-proxy.example")
                && value.contains("/mall-shoot-cache/");
    }

    // Parses a "bytes=start-end" header; returns {start, end} clamped to the size, or null.
    public static long[] parseRange(long total, String rangeHeader) {
        // Drops the six characters of "bytes="; callers check that prefix before calling. A list
        // such as "0-1,5-6" leaves "1,5-6" as the end text, which fails to parse and yields null.
        String value = rangeHeader.substring(6).trim();
        int index = value.indexOf('-');
        if (index < 0) return null;
        String startText = value.substring(0, index).trim();
        String endText = value.substring(index + 1).trim();
        try {
            final long start;
            final long end;
            // Suffix form: "bytes=-300" on a 1000-byte total gives start 700 and end 999. A suffix
            // longer than the file starts at 0.
            if (startText.isEmpty()) {
                long suffixLength = Long.parseLong(endText);
                if (suffixLength <= 0) return null;
                start = Math.max(0, total - suffixLength);
                end = total - 1;
            } else {
                start = Long.parseLong(startText);
                if (!endText.isEmpty()) {
                    end = Long.parseLong(endText);
                } else {
                    end = total - 1;
                }
            }
            // Rejects a start past the data, for example "bytes=1000-" on 1000 bytes. It also
            // rejects a reversed pair such as "bytes=500-100", and any range when total is 0.
            if (start < 0 || end < start || start >= total) return null;
            // Clamps only the end: "bytes=900-5000" on 1000 bytes becomes 900 to 999.
            return new long[]{start, Math.min(end, total - 1)};
        } catch (NumberFormatException error) {
            return null;
        }
    }

    public static Uri toUri(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String input = value.trim();
        // If the key is unknown the input stays the proxy URL. It matches neither prefix and is
        // not a file, so the result is null.
        if (isCacheUrl(input)) {
            String mapped = resolveCachedPath(input);
            if (!TextUtils.isEmpty(mapped)) {
                input = mapped;
            }
        }
        if (input.startsWith("content://")) {
            return Uri.parse(input);
        }
        if (input.startsWith("file://")) {
            return Uri.parse(input);
        }
        File file = new File(input);
        if (file.isFile() && file.canRead()) {
            try {
                file = file.getCanonicalFile();
            } catch (IOException ignored) {
            }
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Same key extraction as handleRequest, but only a registered Uri or an existing file counts.
     * The canonical path is preferred, with the absolute path used when canonicalising fails.
     */
    public static String resolveCachedPath(String value) {
        if (!isCacheUrl(value)) return null;
        Uri uri = Uri.parse(value.trim());
        String path = uri.getPath();
        if (path == null || !path.startsWith("/mall-shoot-cache/")) return null;
        String fileName = path.substring("/mall-shoot-cache/".length());
        if (!fileName.endsWith(".mp4")) return null;
        String key = fileName.substring(0, fileName.length() - ".mp4".length());
        Uri cachedUri = uriByKey.get(key);
        if (cachedUri != null) {
            return cachedUri.toString();
        }
        File cached = fileByKey.get(key);
        if (cached != null && cached.isFile()) {
            try {
                return cached.getCanonicalPath();
            } catch (IOException ignored) {
                return cached.getAbsolutePath();
            }
        }
        return null;
    }

    // Serves a proxied cache URL from the registered content Uri or file; null if not handled.
    public static WebResourceResponse handleRequest(Uri uri, Map<String, String> requestHeaders) {
        // The host is compared exactly, ignoring case. Any other host, path or extension returns
        // null so the request is left unhandled here.
        if (uri == null || !"media-proxy.example".equalsIgnoreCase(uri.getHost())) return null;
        String path = uri.getPath();
        if (path == null || !path.startsWith("/mall-shoot-cache/")) return null;
        String fileName = path.substring("/mall-shoot-cache/".length());
        if (!fileName.endsWith(".mp4")) return null;
        String key = fileName.substring(0, fileName.length() - ".mp4".length());
        // The Uri map is checked first. Each key is made by a separate UUID call in toProxyUrl for
        // either a Uri or a file.
        Uri cachedUri = uriByKey.get(key);
        if (cachedUri != null) {
            try {
                return buildUriResponse(cachedUri, requestHeaders);
            } catch (IOException ignored) {
                // An I/O failure is reported the same way as an unknown key, by returning null.
                return null;
            }
        }
        File cached = fileByKey.get(key);
        // Readability is checked again at request time, so a file deleted after registration gives
        // null.
        if (cached != null && cached.isFile() && cached.canRead()) {
            try {
                return buildFileResponse(requestHeaders, cached);
            } catch (IOException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gives back proxy URLs, and any value that is neither a content Uri nor a readable file,
     * unchanged. That last case returns the original untrimmed string.
     */
    public static String toProxyUrl(String value) {
        if (TextUtils.isEmpty(value)) return value;
        String input = value.trim();
        if (isCacheUrl(input)) return input;

        if (input.startsWith("content://")) {
            Uri uri = Uri.parse(input);
            // The string form of the parsed Uri is the reverse-lookup key, so the same content Uri
            // registered twice gets the same proxy URL.
            String urlKey = uri.toString();
            String key = keyByUri.get(urlKey);
            if (!TextUtils.isEmpty(key)) {
                return buildProxyUrl(key);
            }
            key = UUID.randomUUID().toString();
            uriByKey.put(key, uri);
            keyByUri.put(urlKey, key);
            return buildProxyUrl(key);
        }

        String path = input;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (file.isFile() && file.canRead()) {
            try {
                file = file.getCanonicalFile();
            } catch (IOException ignored) {
            }
            // The canonical path is used when available, so two spellings of the same file share
            // one key.
            String normalized = file.getAbsolutePath();
            String key = keyByPath.get(normalized);
            if (!TextUtils.isEmpty(key)) {
                // An old key is reused only while its registered file is still readable. Otherwise
                // a new key is made and overwrites the reverse entry.
                File cached = fileByKey.get(key);
                if (cached != null && cached.isFile() && cached.canRead()) {
                    return buildProxyUrl(key);
                }
            }
            key = UUID.randomUUID().toString();
            fileByKey.put(key, file);
            keyByPath.put(normalized, key);
            return buildProxyUrl(key);
        }
        return value;
    }

}
