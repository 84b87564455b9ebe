/*
 * Saves an enterprise product link with blocking network calls on the running thread, then hands
 * the outcome to EnterpriseProductLinkEditActivity. A positive id means update: a new image Uri is
 * first uploaded through MallApi.uploadImage, then the fields go as JSON to the update endpoint.
 * Otherwise it creates. With an image Uri it downscales and JPEG-encodes the picture and posts a
 * hand-built multipart body over HttpURLConnection. Without one it posts JSON that names an image
 * URL. Every branch that reaches the end posts an ApiResult through runOnUiThread; image failures
 * post their own callback and stop early.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.MallBackgroundTask;
import app.mall.SessionTokenCache;
import app.mall.TextInfo;
import app.runner.ActivityCallback;
import app.runner.UiTaskRunnable;

public final class ProductLinkSubmitTask implements Runnable {
    public final EnterpriseProductLinkEditActivity activity;
    /**
     * A positive value selects the update path; zero or a negative value creates a new link.
     */
    public final long id;
    public final String imageUrl;
    /**
     * Local image to send; when null, the create path uses imageUrl instead.
     */
    public final Uri imageUri;
    public final String name;
    public final String linkUrl;
    public final String description;
    /**
     * Raw region text, turned into region codes by MallApi.parseRegionCodes for every request.
     */
    public final String marketRegions;

    public ProductLinkSubmitTask(EnterpriseProductLinkEditActivity enterpriseProductLinkEditActivity, long id, String imageUrl, Uri imageUri, String name, String linkUrl, String description, String marketRegions) {
        this.activity = enterpriseProductLinkEditActivity;
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageUri = imageUri;
        this.name = name;
        this.linkUrl = linkUrl;
        this.description = description;
        this.marketRegions = marketRegions;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int debug = EnterpriseProductLinkEditActivity.DEBUG;
        EnterpriseProductLinkEditActivity enterpriseProductLinkEditActivity = this.activity;
        // Read once and used for every request in this run; the multipart create path fails early
        // when it is null or empty.
        String sessionToken = SessionTokenCache.getSessionToken(enterpriseProductLinkEditActivity);
        long linkId = this.id;
        boolean isUpdate = linkId > 0;
        String linkUrl = this.linkUrl;
        String imageUrl = this.imageUrl;
        Uri imageUri = this.imageUri;
        String name = this.name;
        String description = this.description;
        String marketRegions = this.marketRegions;
        ApiResult result = null;
        if (isUpdate) {
            if (imageUri != null) {
                // An upload failure or an empty returned URL is reported through ActivityCallback
                // kind 21 and ends the run without saving.
                TextInfo uploadInfo = MallApi.uploadImage(enterpriseProductLinkEditActivity, imageUri, sessionToken);
                if (!uploadInfo.flag || TextUtils.isEmpty(uploadInfo.text)) {
                    enterpriseProductLinkEditActivity.runOnUiThread(new ActivityCallback(enterpriseProductLinkEditActivity, 21, uploadInfo));
                    return;
                }
                // The uploaded URL replaces any imageUrl passed in.
                imageUrl = uploadInfo.text;
            }
            if (linkId <= 0) {
                result = ApiResult.failureOrDefaultText("链接不存在");
            } else {
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("id", linkId);
                    requestJson.put("name", name);
                    requestJson.put("linkUrl", linkUrl);
                    // A blank imageUrl is left out of the request entirely rather than sent empty.
                    if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                        requestJson.put("imageUrl", imageUrl.trim());
                    }
                    // The update body always carries a description: trimmed, or empty when null.
                    requestJson.put("description", description != null ? description.trim() : "");
                    requestJson.put("marketRegions", MallApi.parseRegionCodes(marketRegions));
                    result = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/update", sessionToken, "保存失败", requestJson);
                } catch (Exception e) {
                    result = ApiResult.failureOrDefaultText(e.getMessage());
                }
            }
        } else {
            if (imageUri != null) {
                byte[] imageBytes = null;
                try {
                    // The chosen image is decoded here instead of being uploaded separately, so
                    // the picture travels inside the create request itself.
                    InputStream inputStream = enterpriseProductLinkEditActivity.getContentResolver().openInputStream(imageUri);
                    try {
                        if (inputStream == null) {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap == null) {
                                inputStream.close();
                            } else {
                                // Downscale so the longer side is at most 1280 px.
                                float scale = Math.min(1.0f, 1280.0f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                                Bitmap scaledBitmap = bitmap;
                                // Example: a 4000 x 3000 image gives scale 0.32 and becomes 1280 x
                                // 960; an image whose longer side is already 1280 or less keeps
                                // scale 1 and is not copied.
                                if (scale < 1.0f) {
                                    // Each side is kept at 1 px or more, so a very thin image
                                    // cannot scale to zero width or height.
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                                }
                                ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                                // Re-encodes as JPEG at quality 85 whatever the source format was,
                                // matching the image/jpeg part sent below.
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpegStream);
                                imageBytes = jpegStream.toByteArray();
                                inputStream.close();
                            }
                        }
                    } catch (Throwable error) {
                        // Closes the stream on failure, attaching any close error as suppressed,
                        // and rethrows to the outer handler.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                } catch (Exception ignored) {
                    // Any Exception while opening, decoding or encoding leaves imageBytes null,
                    // which is reported just below.
                    imageBytes = null;
                }
                if (imageBytes == null || imageBytes.length == 0) {
                    // An unreadable image is reported through UiTaskRunnable kind 8 and ends the
                    // run without posting a result.
                    enterpriseProductLinkEditActivity.runOnUiThread(new UiTaskRunnable(8, enterpriseProductLinkEditActivity));
                    return;
                }
                if (sessionToken == null || sessionToken.isEmpty()) {
                    result = ApiResult.failureOrDefaultText("无商城 SessionKey");
                } else if (imageBytes.length == 0) {
                    result = ApiResult.failureOrDefaultText("请上传商品图片或填写图片链接");
                } else {
                    try {
                        // The boundary is made unique per request from the current time in
                        // milliseconds.
                        String boundary = "----ShopPl" + System.currentTimeMillis();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        // The text fields come first, each as its own form part; a null or blank
                        // description is not sent at all.
                        MallApi.writeFormField(body, boundary, "name", name);
                        MallApi.writeFormField(body, boundary, "linkUrl", linkUrl);
                        if (description != null && !description.trim().isEmpty()) {
                            MallApi.writeFormField(body, boundary, "description", description.trim());
                        }
                        MallApi.writeFormField(body, boundary, "marketRegions", MallApi.parseRegionCodes(marketRegions).toString());
                        // The image part is written by hand so it can carry a filename and the
                        // image/jpeg content type; the closing boundary ends with two dashes, as
                        // multipart requires.
                        body.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
                        body.write("Content-Disposition: form-data; name=\"image\"; filename=\"product.jpg\"\r\n".getBytes(StandardCharsets.UTF_8));
                        body.write("Content-Type: image/jpeg\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                        body.write(imageBytes);
                        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                        byte[] bodyBytes = body.toByteArray();
                        // The trimmed key goes URL-encoded into the query string and also as a
                        // SessionKey header.
                        String sessionKey = sessionToken.trim();
                        String uploadUrl = app.net.UrlConnections.resolve("https://www.shop.example/mall/mini/enterprise/productLink/create?SessionKey=") + URLEncoder.encode(sessionKey, StandardCharsets.UTF_8.name());
                        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                        try {
                            // Connect timeout is 30 s and read timeout is 60 s, both given in
                            // milliseconds.
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(60000);
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");
                            // Fixed-length streaming sends the known body size as Content-Length
                            // instead of chunking the body.
                            connection.setFixedLengthStreamingMode(bodyBytes.length);
                            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                            connection.setRequestProperty("SessionKey", sessionKey);
                            OutputStream outputStream = connection.getOutputStream();
                            try {
                                outputStream.write(bodyBytes);
                                outputStream.flush();
                                outputStream.close();
                                int responseCode = connection.getResponseCode();
                                // Non-2xx responses are read from the error stream, which can be
                                // null; in that case responseText stays null.
                                InputStream responseStream = (responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream();
                                String responseText = null;
                                if (responseStream != null) {
                                    ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
                                    // Reads the whole body in 4096-byte chunks until read returns
                                    // -1, then decodes it as UTF-8.
                                    byte[] buffer = new byte[4096];
                                    while (true) {
                                        int read = responseStream.read(buffer);
                                        if (read < 0) {
                                            break;
                                        } else {
                                            responseBuffer.write(buffer, 0, read);
                                        }
                                    }
                                    responseText = responseBuffer.toString(StandardCharsets.UTF_8.name());
                                }
                                if (responseCode >= 200 && responseCode < 300) {
                                    // A 2xx reply with no body parses as an empty object;
                                    // MallApi.isSuccess then decides between success and failure.
                                    JSONObject responseJson = new JSONObject(responseText != null ? responseText.trim() : "{}");
                                    if (!MallApi.isSuccess(responseJson)) {
                                        result = ApiResult.failureOrDefaultText(MallApi.extractErrorMessage("添加失败", responseJson));
                                    } else {
                                        Object data = responseJson.opt("data");
                                        // A missing or non-object data field becomes an empty
                                        // JSONObject, so the success result always carries an
                                        // object.
                                        if (!(data instanceof JSONObject)) {
                                            data = new JSONObject();
                                        }
                                        result = new ApiResult(null, (JSONObject) data, true);
                                    }
                                } else {
                                    String errorMessage = null;
                                    if (responseText != null && !responseText.trim().isEmpty()) {
                                        try {
                                            JSONObject errorJson = new JSONObject(responseText.trim());
                                            // Error text comes from the JSON message first, then
                                            // from its error field; a body that is not JSON is
                                            // used as raw text.
                                            errorMessage = MallApi.extractErrorMessage("", errorJson);
                                            if (errorMessage == null || errorMessage.isEmpty()) {
                                                String errorText = errorJson.optString("error", "");
                                                errorMessage = errorText.isEmpty() ? null : errorText;
                                            }
                                        } catch (Exception notJson) {
                                            String trimmed = responseText.trim();
                                            errorMessage = trimmed;
                                            // Raw text longer than 120 characters is cut to its
                                            // first 120.
                                            if (trimmed.length() > 120) {
                                                errorMessage = trimmed.substring(0, 120);
                                            }
                                        }
                                    }
                                    // With no usable text, the message falls back to a fixed text
                                    // plus the status; for example, a 500 with an empty body puts
                                    // 500 in the message.
                                    result = ApiResult.failureOrDefaultText(errorMessage != null ? errorMessage : "添加失败 HTTP " + responseCode);
                                }
                                try {
                                    // The connection is disconnected here on the normal path and
                                    // in the outer catch on failure; errors from disconnect are
                                    // ignored.
                                    connection.disconnect();
                                } catch (Exception ignored) {
                                }
                            } catch (Throwable writeError) {
                                // A write or read failure closes the output stream before
                                // rethrowing, so it reaches the connection handler and then
                                // becomes a failure result.
                                try {
                                    outputStream.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }
                                throw writeError;
                            }
                        } catch (Throwable connectionError) {
                            try {
                                connection.disconnect();
                            } catch (Exception ignored) {
                            }
                            throw connectionError;
                        }
                    } catch (Exception e) {
                        // Any Exception from building the body, connecting or parsing becomes a
                        // failure result carrying its message.
                        result = ApiResult.failureOrDefaultText(e.getMessage());
                    }
                }
            } else {
                // Without an image Uri, the create path needs a non-blank imageUrl and sends it by
                // reference to a separate endpoint.
                String trimmedImageUrl = imageUrl.trim();
                if (trimmedImageUrl.isEmpty()) {
                    result = ApiResult.failureOrDefaultText("请上传商品图片或填写图片链接");
                } else {
                    try {
                        JSONObject requestJson = new JSONObject();
                        requestJson.put("name", name);
                        requestJson.put("linkUrl", linkUrl);
                        requestJson.put("imageUrl", trimmedImageUrl);
                        if (description != null && !description.trim().isEmpty()) {
                            requestJson.put("description", description.trim());
                        }
                        requestJson.put("marketRegions", MallApi.parseRegionCodes(marketRegions));
                        result = MallApi.postMallObjectResult("/mall/mini/enterprise/productLink/createByImageUrl", sessionToken, "添加失败", requestJson);
                    } catch (Exception e) {
                        result = ApiResult.failureOrDefaultText(e.getMessage());
                    }
                }
            }
        }
        // Delivers the result and the original id on the UI thread through MallBackgroundTask kind
        // 2; the early returns above skip this step.
        enterpriseProductLinkEditActivity.runOnUiThread(new MallBackgroundTask(enterpriseProductLinkEditActivity, result, linkId, 2));
    }
}
