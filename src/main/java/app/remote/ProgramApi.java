/*
 * Wraps the HTTP calls to a program server. Each static fetch method builds a path with query
 * parameters and turns it into a URL through d_2.programServerUrl. It then opens an
 * HttpURLConnection with a JSON content type and an X-API-Key header, hands the connection to
 * d_2.a, and reads and parses the whole body with org.json. Every request method closes its reader
 * and disconnects on both the success and the failure path, then lets the failure reach the
 * caller. fetchAdConfig falls back on fetchProgramDetail when the server answers 404, and both
 * rely on parseFlag to turn loosely typed JSON values into booleans. Instances carry only an int
 * type, which create reads to pick a container; getInstance keeps one shared type-0 object.
 */
package app.remote;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

import app.mall.TextInfo;

import com.bumptech.glide.d_2;

import core.HttpClient;


/** The library code that the minified build merged here (media3, Glide, emoji2, cardview, appcompat) runs from the library itself. */
public class ProgramApi {
    /**
     * Set lazily by getInstance, which only ever stores a type-0 object here.
     */
    public static ProgramApi instance;
    public static ProgramApi secondaryInstance;
    /**
     * Read only by create: 8 selects an ArrayList, and any other value selects a LinkedHashMap.
     */
    public final int type;

    public ProgramApi(int type) {
        this.type = type;
    }

    /**
     * Returns the parsed detail object for one program. It throws when the transport fails, the
     * status is not 200, the body is not a JSON object, or the body looks like an error reply.
     */
    public static JSONObject fetchProgramDetail(int connectTimeout, int readTimeout, String uuid) {
        try {
            // A null uuid becomes an empty string. The uuid is appended as given, without URL
            // encoding, unlike the other query builders in this class.
            String url = d_2.programServerUrl(new StringBuilder("/app/program/detail?uuid=").append(uuid == null ? "" : uuid).append("&platform=android&app_version_code=73").toString());
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            JSONObject jsonObject;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // Both timeouts are clamped to at least one second. A caller passing 0 gets 1000
                // ms, while fetchAdConfig's 3000 and 4000 pass through unchanged.
                connection.setConnectTimeout(Math.max(1000, connectTimeout));
                connection.setReadTimeout(Math.max(1000, readTimeout));
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
                // Runs before getResponseCode, which is what actually sends the request, so it
                // still sees the connection while request properties can change.
                d_2.a(connection);
                int responseCode = connection.getResponseCode();
                // Thrown inside the inner try, so the catch below still disconnects before the
                // exception leaves.
                if (responseCode != 200) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so the body is joined without newlines. That is
                // harmless for JSON, but any newline inside the payload text is lost.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                jsonObject = new JSONObject(sb.toString());
                // An error reply is a body with no or empty uuid plus a msg key. For example,
                // {"msg":""} is reported with the default message, while a body carrying a uuid is
                // returned even if it also has msg.
                if (jsonObject.optString("uuid", "").isEmpty() && jsonObject.has("msg")) {
                    String message = jsonObject.optString("msg", "");
                    if (message.isEmpty()) {
                        message = "接口未返回有效子程序数据";
                    }
                    throw new Exception("服务端返回错误: " + message);
                }
            } catch (Throwable th) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception unused) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Cleanup runs only here on failure. The success path below closes the same
                // resources separately.
                throw th;
            }
            try {
                reader.close();
            } catch (Exception unused) {
            }
            connection.disconnect();
            return jsonObject;
        } catch (Throwable th) {
            // sneakyThrow lets checked exceptions such as an IOException from connecting reach the
            // caller unwrapped, although the method declares no throws clause.
            throw sneakyThrow(th);
        }
    }

    /**
     * Synchronized so concurrent first calls cannot each create and store a separate instance.
     */
    public static synchronized ProgramApi getInstance() {
        if (instance == null) {
            instance = new ProgramApi(0);
        }
        return instance;
    }

    /**
     * Posts the JSON body and returns nothing. Success means status 200 with a body that parses as
     * a JSON object, and any other outcome throws.
     */
    public static void postJson(String path, JSONObject body) throws Exception {
        String url = d_2.programServerUrl(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream is called, or the connection refuses
            // to open an output stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            // The body is written before getResponseCode, because reading the status completes the
            // request.
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            int responseCode = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, so the server's error text can go into
            // the exception. getErrorStream can return null, hence the check below.
            InputStream responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (responseStream == null) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(responseStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    sb.append(line);
                }
            }
            // Checked only after reading, so a 500 surfaces as "HTTP Error: 500 " followed by the
            // server's body.
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode + " " + sb);
            }
            // Parsed only to reject a malformed response body
            new JSONObject(sb.toString());
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
    }

    /**
     * Fetches released programs and expects a top-level JSON array. Unlike fetchProgramDetail, it
     * sets no timeouts here.
     */
    public static JSONArray fetchProgramList() throws Exception {
        String url = d_2.programServerUrl("/app/programs?state=release&platform=android&app_version_code=73");
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONArray jsonArray;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            jsonArray = new JSONArray(sb.toString());
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return jsonArray;
    }

    /**
     * Accepts Boolean, Number or text. null and JSONObject.NULL are false.
     */
    public static boolean parseFlag(Object value) {
        if (value == null || JSONObject.NULL.equals(value)) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // intValue truncates, so 1 and 1.9 give true, while 0, 2 and -1 give false.
            return ((Number) value).intValue() == 1;
        }
        // Any other type is compared as trimmed text: " 1 " and "TRUE" give true, while "yes" and
        // "0" give false.
        String trimmed = String.valueOf(value).trim();
        return "1".equals(trimmed) || "true".equalsIgnoreCase(trimmed);
    }

    /**
     * Returns the data.list array of the downloaded-programs reply. The openid is trimmed and
     * URL-encoded.
     */
    public static JSONArray fetchDownloadedPrograms(String openId) throws Exception {
        // A blank openid short-circuits to an empty array without any network call.
        if (openId.trim().isEmpty()) {
            return new JSONArray();
        }
        String url = d_2.programServerUrl("/app/user/downloaded-programs?openid=" + URLEncoder.encode(openId.trim(), "UTF-8"));
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONArray list;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            int code = jsonObject.optInt("code", -1);
            // The reply passes when code is 200 or 0, or when success is true. A missing code
            // reads as -1, so {"success":true} passes and {"msg":"x"} throws "x".
            if (code != 200 && code != 0 && !jsonObject.optBoolean("success")) {
                throw new Exception(jsonObject.optString("msg", "list failed"));
            }
            JSONObject data = jsonObject.optJSONObject("data");
            // A missing data object or list array yields an empty array, not an error.
            if (data == null) {
                list = new JSONArray();
            } else {
                list = data.optJSONArray("list");
                if (list == null) {
                    list = new JSONArray();
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return list;
    }

    /**
     * Builds a TextInfo from the ad endpoint and switches to the program detail flag when the
     * server answers 404.
     */
    public static TextInfo fetchAdConfig(String uuid, String mac) throws Exception {
        String path;
        try {
            StringBuilder sb = new StringBuilder("/app/program/ad?uuid=");
            sb.append(URLEncoder.encode(uuid == null ? "" : uuid.trim(), "UTF-8"));
            // mac is sent only when non-blank, trimmed and encoded.
            if (mac != null && !mac.trim().isEmpty()) {
                sb.append("&mac=");
                sb.append(URLEncoder.encode(mac.trim(), "UTF-8"));
            }
            path = sb.append("&platform=android").toString();
        } catch (Exception unused) {
            // If encoding fails, the fallback path carries only the trimmed, unencoded uuid and
            // drops the mac and platform parameters.
            path = new StringBuilder("/app/program/ad?uuid=").append(uuid == null ? "" : uuid.trim()).toString();
        }
        String url = d_2.programServerUrl(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        TextInfo textInfo;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Fixed short timeouts, matching the 3000 and 4000 ms passed on the 404 fallback
            // below.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(4000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode == 404) {
                // No ad config for this program: take the flag from the program detail instead
                JSONObject detail = fetchProgramDetail(3000, 4000, uuid);
                // A missing or JSON-null ad_enabled gives false; any other value goes through
                // parseFlag.
                boolean adEnabled = (!detail.has("ad_enabled") || detail.isNull("ad_enabled")) ? false : parseFlag(detail.opt("ad_enabled"));
                // A 404 yields empty code and slot strings, and the fourth argument is always
                // false.
                textInfo = new TextInfo("", "", adEnabled, false);
            } else {
                if (responseCode != 200) {
                    throw new Exception("HTTP Error: " + responseCode);
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                // The fourth argument follows the presence of the code_id key, so {"code_id":""}
                // passes true with an empty code id.
                textInfo = new TextInfo(jsonObject.optString("code_id", ""), jsonObject.optString("slot_type", ""), parseFlag(jsonObject.opt("ad_enabled")), jsonObject.has("code_id"));
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        // reader stays null on the 404 path, unlike in the other methods, hence this check.
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception unused) {
            }
        }
        connection.disconnect();
        return textInfo;
    }

    /**
     * Returns the whole reply object, not just its data, for a fixed feature name and the trimmed
     * program uuid.
     */
    public static JSONObject fetchFeatureMacRanges(String uuid) throws Exception {
        String path;
        try {
            path = "/product-feature/getFeatureMacRanges?feature_name=" + URLEncoder.encode("无级变速", "UTF-8") + "&mini_program_uuid=" + URLEncoder.encode(uuid.trim(), "UTF-8");
        } catch (Exception unused) {
            // If encoding fails, the uuid is appended trimmed but unencoded.
            path = HttpClient.joinToBuilder("/product-feature/getFeatureMacRanges?feature_name=", "无级变速", "&mini_program_uuid=").append(uuid.trim()).toString();
        }
        String url = d_2.programServerUrl(path);
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        JSONObject jsonObject;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Longer fixed timeouts than fetchAdConfig: 8000 ms for both connect and read.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-API-Key", "YOUR_API_KEY");
            d_2.a(connection);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("HTTP Error: " + responseCode);
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
            int code = jsonObject.optInt("code", -1);
            // Uses the same acceptance rule as fetchDownloadedPrograms: code 200 or 0, or success
            // true.
            if (code != 200 && code != 0 && !jsonObject.optBoolean("success")) {
                throw new Exception(jsonObject.optString("msg", "getFeatureMacRanges failed"));
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception unused) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Exception unused) {
        }
        connection.disconnect();
        return jsonObject;
    }

    public void update(byte[] bytes, Object value, MessageDigest messageDigest) {
    }

    /**
     * Casts to List before clearing, so passing anything else throws ClassCastException.
     */
    public void reset(Object list) {
        ((List) list).clear();
    }

    /**
     * Throws when the current thread has been interrupted. Thread.interrupted clears the flag, so
     * it is set again before throwing and callers up the stack can still see it.
     */
    public void checkInterrupted() {
        try {
            if (Thread.interrupted()) {
                Thread.currentThread().interrupt();
                // Escapes through sneakyThrow because this method declares no throws clause.
                throw new InterruptedIOException("interrupted");
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Containers are always new and empty: type 8 gives an ArrayList, and every other type,
     * including 0 from getInstance, gives a LinkedHashMap.
     */
    public Object create() {
        switch (this.type) {
            case 8:
                return new ArrayList();
            default:
                return new LinkedHashMap();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(th), so the compiler
        // treats the call site as ending the method.
        throw (T) thrown;
    }
}
