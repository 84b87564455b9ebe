/*
 * Loads the agreement HTML for the app language, preferring a copy downloaded into internal
 * storage and falling back to the bundled asset. resolveFileName (or agreementFileName) picks the
 * file name, and localAgreementFile maps that name to a path under the files directory that
 * mirrors the asset layout. downloadToFile fills that path from a URL built by buildRemoteUrl, and
 * loadAgreement reads whichever copy is usable. The result always passes through normalizeColors,
 * so its light text and transparent background are replaced with dark text on a solid page colour.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AgreementLoader {
    /**
     * Serves both as the folder inside the assets and as the subfolder under getFilesDir(), so a
     * downloaded file and its bundled fallback share one relative name.
     */
    private static final String ASSET_AGREEMENT_PATH = "agreementdocuments/app/hanhao/";
    private static final String REMOTE_BASE_URL =
            app.net.UrlConnections.resolve("https://agreements.example/android/app/docs/");
    /**
     * These values are search and replacement pairs for normalizeColors. Light text becomes
     * #1A1A1A, the #aaa heading colour becomes #867E7B, and a transparent background becomes
     * #FEF7F4.
     */
    private static final String TEXT_COLOR_DEFAULT = "#EEE";
    private static final String TEXT_COLOR_LIGHT = "#eee";
    private static final String TEXT_COLOR_DARK = "#1A1A1A";
    private static final String HEADING_COLOR_DEFAULT = "#aaa";
    private static final String HEADING_COLOR_DARK = "#867E7B";
    private static final String BACKGROUND_TRANSPARENT = "background: transparent";
    private static final String BACKGROUND_PAGE = "background: #FEF7F4";

    /**
     * A single-thread executor, so submitted tasks run one at a time in submission order and never
     * run in parallel with each other.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 下载文件到本地
     * @param localFile 本地文件
     * @param urlString 远程地址
     */
    public static void downloadToFile(File localFile, String urlString) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            connection.connect();
            // Any status other than 200 returns before the file is opened, so an earlier local
            // copy is left unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            inputStream = connection.getInputStream();
            File parent = localFile.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }

            // Opening with append set to false truncates an existing copy, so the new download
            // replaces it rather than extending it.
            outputStream = new FileOutputStream(localFile, false);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception ignored) {
            // A download cut off midway is removed, so the bundled asset is loaded instead.
            if (outputStream != null) localFile.delete();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }

    public static String agreementFileName(String appLanguage) {
        // 只在中、英文两个版本之间切换
        boolean isChinese = appLanguage != null && appLanguage.startsWith("zh");
        return isChinese ? "agreement_statement_zh.html" : "agreement_statement_en.html";
    }

    /**
     * Reports only whether the active network claims the INTERNET capability; it does not check
     * that the network is validated. A null context, a missing service, no active network or any
     * thrown exception all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) return false;
            NetworkCapabilities capabilities =
                    connectivityManager.getNetworkCapabilities(network);
            return capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static String loadAgreement(Context context, String fileName) {
        String content = null;
        File localFile = localAgreementFile(context, fileName);
        // An empty local file is treated as absent, so a zero-byte leftover never hides the
        // bundled asset.
        if (localFile.exists() && localFile.isFile() && localFile.length() > 0) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(localFile);
                content = readStream(inputStream);
            } catch (Exception ignored) {
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the local copy is missing, fails to read (readStream returns null) or
        // decodes to an empty string.
        if (content == null || content.isEmpty()) {
            String assetPath = ASSET_AGREEMENT_PATH + fileName;
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(assetPath);
                content = readStream(inputStream);
            } catch (Exception ignored) {
                // A missing asset or a failure to open it yields an empty string, so the method
                // returns "" instead of throwing.
                content = "";
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        String safeContent;
        if (content == null) {
            safeContent = "";
        } else {
            safeContent = content;
        }
        // normalizeColors calls isEmpty on its argument, so the null guard above must run first.
        return normalizeColors(safeContent);
    }

    public static String loadAgreementFromSource(
            Context context,
            String appLanguage,
            String agreementUrl) {
        String fileName = resolveFileName(appLanguage, agreementUrl);
        return loadAgreement(context, fileName);
    }

    /**
     * For example, "agreement_statement_en.html" maps to
     * filesDir/agreementdocuments/app/hanhao/agreement_statement_en.html.
     */
    public static File localAgreementFile(Context context, String fileName) {
        return new File(context.getFilesDir(),
                ASSET_AGREEMENT_PATH + fileName);
    }

    /**
     * Strips every ".html" occurrence and appends "_zh" or "_en". For example, "terms.html"
     * becomes "terms_zh.html" when the trimmed, lower-cased result of k(null) starts with "zh".
     * Because of the lower-casing, "ZH" also selects zh here, unlike in agreementFileName.
     */
    public static String withLanguageSuffix(String fileName) {
        String language = com.bumptech.glide.d_2.k(null);
        String normalized = language.trim().toLowerCase(Locale.ROOT);
        String suffix = normalized.startsWith("zh") ? "zh" : "en";
        String trimmed = fileName.replace(".html", "").trim();
        return trimmed + "_" + suffix + ".html";
    }

    public static String resolveFileName(String appLanguage, String agreementUrl) {
        String fileName = agreementFileName(appLanguage);
        if (agreementUrl == null || agreementUrl.trim().isEmpty()) {
            return fileName;
        }
        try {
            String value = agreementUrl.trim();
            int queryIndex = value.indexOf('?');
            // The query is cut before the fragment is looked for, so a '#' that appears after a
            // '?' is already gone by then.
            if (queryIndex >= 0) value = value.substring(0, queryIndex);
            int hashIndex = value.indexOf('#');
            if (hashIndex >= 0) value = value.substring(0, hashIndex);
            int slashIndex = value.lastIndexOf('/');
            // A trailing slash leaves the whole string in place; it then fails the .html test, and
            // the default name is kept.
            if (slashIndex >= 0 && slashIndex < value.length() - 1) {
                value = value.substring(slashIndex + 1);
            }
            String lower = value.toLowerCase(Locale.US);
            if (lower.endsWith(".html")) {
                fileName = value;
            }
        } catch (Exception ignored) {
        }
        return fileName;
    }

    /**
     * Unlike resolveFileName, this appends the whole trimmed agreementUrl to the base, so a bare
     * name such as "terms.html" gives REMOTE_BASE_URL + "terms.html".
     */
    public static String buildRemoteUrl(String appLanguage, String agreementUrl) {
        String fileName = agreementUrl == null || agreementUrl.trim().isEmpty()
                ? agreementFileName(appLanguage)
                : agreementUrl.trim();
        return remoteUrl(fileName);
    }

    /**
     * Reads the whole stream and decodes it as UTF-8. It returns null for a null stream or any
     * read failure, which loadAgreement treats the same as missing content.
     */
    public static String readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int length;
            while ((length = inputStream.read(chunk)) > 0) {
                buffer.write(chunk, 0, length);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
            return null;
        } finally {
            try {
                if (buffer != null) buffer.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String remoteUrl(String fileName) {
        return REMOTE_BASE_URL + fileName;
    }

    /**
     * The replacements are case-sensitive, which is why #EEE and #eee are listed separately. Each
     * colour is matched with and without a space after the colon, so "color:#eee" becomes
     * "color:#1A1A1A".
     */
    public static String normalizeColors(String html) {
        if (html.isEmpty()) return "";
        String light = "color: " + TEXT_COLOR_LIGHT;
        return html
                .replace(light, "color: " + TEXT_COLOR_DARK)
                .replace("color:" + TEXT_COLOR_LIGHT, "color:" + TEXT_COLOR_DARK)
                .replace("color: " + TEXT_COLOR_DEFAULT, "color: " + TEXT_COLOR_DARK)
                .replace("color:" + TEXT_COLOR_DEFAULT, "color:" + TEXT_COLOR_DARK)
                .replace("color: " + HEADING_COLOR_DEFAULT, "color: " + HEADING_COLOR_DARK)
                .replace("color:" + HEADING_COLOR_DEFAULT, "color:" + HEADING_COLOR_DARK)
                .replace(BACKGROUND_TRANSPARENT, BACKGROUND_PAGE)
                .replace(BACKGROUND_TRANSPARENT.replace(" ", ""), BACKGROUND_PAGE.replace(" ", ""));
    }
}
