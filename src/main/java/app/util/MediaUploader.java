/*
 * Blocking multipart/form-data upload of one file over HttpURLConnection that returns the trimmed
 * response body. uploadFile checks its arguments and builds a FileChunkSource. uploadSource then
 * checks kind and size, opens a chunked POST and writes the body in a fixed order: the kind field,
 * the file part, then the closing boundary. Every part uses the same multipartBoundary as the
 * Content-Type header. readStream turns the success or error stream into text for the result or
 * the error message.
 */
package app.util;

import app.mall.FileChunkSource;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Simple blocking multipart uploader (no third-party libs).
 * You can call it on a background thread.
 */
public abstract class MediaUploader {
    /**
     * Generated once when the class loads, and shared by every request and by both the header and
     * the body.
     */
    public static final String multipartBoundary = "----SampleMallUpload" + UUID.randomUUID();

    /**
     * Joins lines with '\n' and drops the final line break, so "a\r\nb\n" becomes "a\nb"; a null
     * stream gives an empty string, and the reader closes the stream.
     */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) return "";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                in,
                StandardCharsets.UTF_8
        ))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Upload a file to an HTTP endpoint. The request is multipart/form-data with:
     * - kind: the given kind (default "video")
     * - file: the source file
     *
     * @return response body (trimmed)
     * @throws IllegalStateException when server returns non-2xx
     */
    public static String uploadFile(
            Context context,
            String uploadUrl,
            String filePath,
            String kind,
            String sessionKey
    ) {
        if (TextUtils.isEmpty(uploadUrl) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("上传参数无效");
        }
        if (context == null) {
            throw new IllegalArgumentException("上传参数无效");
        }
        FileChunkSource src = FileChunkSource.create(context, filePath);
        return uploadSource(uploadUrl, src, kind, sessionKey);
    }

    @SneakyThrows
    public static String uploadSource(
            String uploadUrl,
            FileChunkSource src,
            String kind,
            String sessionKey
    ) {
        if (TextUtils.isEmpty(uploadUrl)) {
            throw new IllegalArgumentException("上传参数无效");
        }
        // An empty kind defaults to "video"; only the exact trimmed value "cover" selects the
        // image path, so "Cover" is treated as video.
        String k = TextUtils.isEmpty(kind) ? "video" : kind.trim();
        boolean isCover = "cover".equals(k);
        long total = src.size;
        if (total <= 0L) {
            throw new IllegalArgumentException("无法读取文件");
        }
        if (!isCover) {
            // 500 × 1024 × 1024 = 524288000 bytes; covers are not size-checked here.
            long maxMp4 = 500L * 1024L * 1024L;
            if (total > maxMp4) {
                throw new IllegalStateException("视频过大，不能超过500MB");
            }
        }

    	HttpURLConnection conn = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30_000);
            conn.setReadTimeout(5 * 60_000);
            conn.setDoOutput(true);
            // A chunk length of 0 uses the connection's default chunk size, so the body is
            // streamed rather than buffered whole to compute a Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipartBoundary);
            conn.setRequestProperty("Accept", "application/json, text/plain, */*");
            if (!TextUtils.isEmpty(sessionKey)) {
                conn.setRequestProperty("SessionKey", sessionKey);
            }

            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                writeKindField(out, k);
                // A cover named "x.PNG" is sent as image/png and any other cover as image/jpeg;
                // every non-cover is sent as video/mp4 whatever its name.
                String mime = isCover
                    ? (((String) src.name).toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg")
                    : "video/mp4";
                writeFilePart(out, src, mime);

                String end = "--" + multipartBoundary + "--\r\n";
                out.write(end.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }

            int code = conn.getResponseCode();
            // The body is read before the status checks so a failure message can include the
            // server's text; getErrorStream can return null, which readStream turns into an empty
            // string.
            InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String body = readStream(is);

            if (code == 413) {
                throw new IllegalStateException("视频文件过大：请在 Nginx 的 /mall 增加 client_max_body_size 200m;");
            }
            if (code < 200 || code >= 300) {
            	throw new IllegalStateException("上传失败 HTTP " + code + (TextUtils.isEmpty(body) ? "" : (": " + body)));
            }
            if (TextUtils.isEmpty(body)) {
            	throw new IllegalStateException("上传响应为空");
            }
            return body.trim();
		} finally {
            if (conn != null) {
            	conn.disconnect();
            }
		}
    }

    /**
     * Writes one complete part: the boundary line, the header, a blank line, then the value with
     * CRLF, so the next boundary follows directly.
     */
    public static void writeKindField(DataOutputStream out, String kind) throws IOException {
        String crLf = "\r\n";
        String boundary = "--" + multipartBoundary + crLf;
        out.write(boundary.getBytes(StandardCharsets.UTF_8));
        String kindHeader = "Content-Disposition: form-data; name=\"kind\"" + crLf + crLf;
        out.write(kindHeader.getBytes(StandardCharsets.UTF_8));
        out.write((kind + crLf).getBytes(StandardCharsets.UTF_8));
    }

    public static void writeFilePart(DataOutputStream out, FileChunkSource src, String mime) throws IOException {
        String crLf = "\r\n";
        String boundary = "--" + multipartBoundary + crLf;
        out.write(boundary.getBytes(StandardCharsets.UTF_8));

        String fileHeader = "Content-Disposition: form-data; name=\"file\"; filename=\"" + (String) src.name + "\"" + crLf;
        out.write(fileHeader.getBytes(StandardCharsets.UTF_8));
        out.write(("Content-Type: " + mime + crLf + crLf).getBytes(StandardCharsets.UTF_8));

        byte[] buf = new byte[8 * 1024];
        int n;
        InputStream in;
        // A source with a file reads from disk; otherwise both a URI and a context are needed to
        // open it through the ContentResolver. Any other case throws IOException after the part
        // headers are already written.
        if (src.file != null) {
            in = new FileInputStream((File) src.file);
        } else if (src.uri != null && src.context != null) {
            in = ((Context) src.context).getContentResolver().openInputStream((Uri) src.uri);
            if (in == null) throw new IOException("openInputStream null");
        } else {
            throw new IOException("invalid source");
        }

        try (InputStream input = in) {
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        // CRLF ends the file data so the next boundary starts on its own line.
        out.write(crLf.getBytes(StandardCharsets.UTF_8));
    }
}
