/*
 * Stand-in backend (test and launcher use only). The app's servers (the mall API, the account
 * and audio API, the program server, the agreement and web-page hosts, the media hosts) can't be
 * had here, so this small HTTP server on this machine takes their place: it keeps what it is sent
 * in memory and answers from it, its texts in the language the request names (Texts). Point the
 * app at it with the system property raldevan.server=http://127.0.0.1:PORT. Sign-in codes are
 * printed to the log; payments never complete. Run alone with: java stubs.server.StubServer [port] [dataDir].
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {
    /** One endpoint: gives the reply's data, or throws Fail. */
    interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A refused request: the code and message of the reply. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A raw reply: bytes with their content type, sent as they are. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path, query, JSON or form body, uploaded files, its language, and the signed-in user. */
    final class Req {
        String method;
        String path;
        String remote;
        Map<String, String> query = new HashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String token;
        /** zh, en or ru: the language the texts of the reply take. */
        String lang;

        String str(String key) {
            Object v = body.containsKey(key) ? body.get(key) : query.get(key);
            return v == null ? "" : String.valueOf(v).trim();
        }

        long num(String key, long fallback) {
            Object v = body.containsKey(key) ? body.get(key) : query.get(key);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            try {
                return v == null ? fallback : (long) Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean flag(String key) {
            Object v = body.get(key);
            return Boolean.TRUE.equals(v) || v instanceof Number && ((Number) v).intValue() != 0 || "true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v));
        }

        /** The signed-in user, or null. */
        Map<String, Object> userOrNull() {
            Long id = token == null ? null : store.sessions.get(token);
            Map<String, Object> u = id == null ? null : store.get("users", id);
            if (u != null) {
                u.put("lang", lang); // the notices others cause take the user's language
            }
            return u;
        }

        /** The signed-in user; a missing or expired session is refused. */
        Map<String, Object> user() {
            Map<String, Object> u = userOrNull();
            if (u == null) {
                throw new Fail(401, "登录已过期，请重新登录");
            }
            return u;
        }
    }

    final Store store = new Store();
    final Path dataDir;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> envelopes = new HashMap<>();
    private HttpServer http;

    public StubServer(Path dataDir) {
        this.dataDir = dataDir;
        AccountHandlers.register(this);
        MallHandlers.register(this);
        ProgramHandlers.register(this);
        AudioHandlers.register(this);
    }

    /** Starts a server on the port (0 picks a free one) with the default data folder. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer server = new StubServer(dataDir != null ? dataDir : defaultDataDir());
        server.listen(port);
        // The launcher's `call` runs in the Android sandbox, which loads its own copy of this class.
        System.getProperties().put(StubServer.class.getName(), server);
        return server;
    }

    static Path defaultDataDir() {
        for (String candidate : new String[]{"stubs/server/data", "../stubs/server/data"}) {
            if (Files.isDirectory(Paths.get(candidate))) {
                return Paths.get(candidate);
            }
        }
        return Paths.get("stubs/server/data");
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        ProgramHandlers.loadPrograms(this);
        AudioHandlers.loadLibrary(this);
        log("stand-in server listening on " + baseUrl());
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last code sent to a phone or e-mail address (as printed to the log). */
    public String lastCode(String account) {
        synchronized (store) {
            return store.codes.get(account.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** Makes the server hold a redeem code worth the given grain. */
    public void addRedeemCode(String code, long grain) {
        synchronized (store) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("code", code.trim().toUpperCase(Locale.ROOT));
            row.put("grain", grain);
            row.put("used", false);
            store.insert("redeemCodes", row);
        }
    }

    /** For the launcher: `call stubs.server.StubServer addRedeemCode CODE GRAIN` on the running server. */
    public static void addRedeemCode(String code, String grain) throws ReflectiveOperationException {
        Object server = System.getProperties().get(StubServer.class.getName());
        server.getClass().getMethod("addRedeemCode", String.class, long.class).invoke(server, code, Long.parseLong(grain));
    }

    /** Approves every enterprise application under review, as the platform's reviewer would; returns how many. */
    public int approveEnterpriseApplies() {
        synchronized (store) {
            List<Map<String, Object>> pending = store.where("enterpriseApplies", a -> lng(a, "status") == 1);
            for (Map<String, Object> a : pending) {
                a.put("status", 2);
                a.put("auditStatus", 2);
            }
            return pending.size();
        }
    }

    /** For the launcher: `call stubs.server.StubServer approveEnterprise` on the running server. */
    public static Object approveEnterprise() throws ReflectiveOperationException {
        Object server = System.getProperties().get(StubServer.class.getName());
        return server.getClass().getMethod("approveEnterpriseApplies").invoke(server);
    }

    /** Publishes a video holding the given MP4 file for the user of that nickname, registered on first use; returns the video's id. */
    public long addVideo(String nickname, String caption, byte[] mp4) {
        synchronized (store) {
            Map<String, Object> u = store.first("users", x -> nickname.equals(x.get("nickname")) && x.get("phone") == null);
            if (u == null) {
                u = store.insert("users", obj("nickname", nickname, "countryCode", "CN"));
                u.put("openid", "u" + u.get("id"));
                u.put("raldevanNo", String.valueOf(100000 + lng(u, "id")));
            }
            return lng(store.insert("videos", obj("openid", u.get("openid"), "title", "", "caption", caption,
                    "videoUrl", saveFile("video.mp4", mp4), "coverUrl", "", "durationSec", 3L, "status", 2L,
                    "publishTime", now(), "transcodeStatus", 2L, "likeCount", 0L, "favoriteCount", 0L,
                    "commentCount", 0L, "viewCount", 0L)), "id");
        }
    }

    /** For the launcher: `call stubs.server.StubServer publishVideo NICKNAME CAPTION FILE.mp4` on the running server. */
    public static long publishVideo(String nickname, String caption, String file) throws Exception {
        Object server = System.getProperties().get(StubServer.class.getName());
        return (long) server.getClass().getMethod("addVideo", String.class, String.class, byte[].class)
                .invoke(server, nickname, caption, Files.readAllBytes(Paths.get(file)));
    }

    /** Leaves a notice of this msgType (its text as title and content) for the user with this phone. */
    public void addNotice(String phone, String msgType, String text) {
        synchronized (store) {
            Map<String, Object> u = store.first("users", x -> phone.equals(x.get("phone")));
            MallHandlers.notify(store, (String) u.get("openid"), null, msgType, text, text, null);
        }
    }

    /** For the launcher: `call stubs.server.StubServer addMessage PHONE MSGTYPE TEXT` on the running server. */
    public static void addMessage(String phone, String msgType, String text) throws ReflectiveOperationException {
        Object server = System.getProperties().get(StubServer.class.getName());
        server.getClass().getMethod("addNotice", String.class, String.class, String.class).invoke(server, phone, msgType, text);
    }

    /** Customer service answers in the chat of the user with this phone; the app's next poll fetches it. */
    public void addCsReply(String phone, String text) {
        synchronized (store) {
            Map<String, Object> u = store.first("users", x -> phone.equals(x.get("phone")));
            Map<String, Object> session = store.first("csSessions", x -> u.get("openid").equals(x.get("openid")));
            store.insert("csMessages", obj("sessionId", session.get("id"), "senderType", "ADMIN", "content", text,
                    "media", new ArrayList<Object>(), "mediaTypes", new ArrayList<Object>(), "imageCount", 0, "msgType", "text"));
        }
    }

    /** For the launcher: `call stubs.server.StubServer csReply PHONE TEXT` on the running server. */
    public static void csReply(String phone, String text) throws ReflectiveOperationException {
        Object server = System.getProperties().get(StubServer.class.getName());
        server.getClass().getMethod("addCsReply", String.class, String.class).invoke(server, phone, text);
    }

    /** The app's feature flags, as /mall/mini/app/features answers them. */
    final Map<String, Object> features = new java.util.concurrent.ConcurrentHashMap<>(Map.of("nativeVideoTab", true));

    public void setFeature(String name, boolean on) {
        features.put(name, on);
    }

    /** For the launcher: `call stubs.server.StubServer setFeature nativeVideoTab false` (the mall tab shows the web mall). */
    public static void setFeature(String name, String on) throws ReflectiveOperationException {
        Object server = System.getProperties().get(StubServer.class.getName());
        server.getClass().getMethod("setFeature", String.class, boolean.class).invoke(server, name, Boolean.parseBoolean(on));
    }

    /** Adds a released mini-program to the catalog. */
    public void addProgram(String json) {
        synchronized (store) {
            ProgramHandlers.addProgram(this, asMap(Json.parse(json)));
        }
    }

    /**
     * Publishes a newer version of a stored program, its pages as they are, as its maker would
     * (`call stubs.server.StubServer publishVersion UUID VERSION_NAME VERSION_CODE` in the launcher).
     */
    public void publishVersion(String uuid, String versionName, String versionCode) {
        synchronized (store) {
            Map<String, Object> next = new LinkedHashMap<>(store.first("programs", p -> uuid.equals(p.get("uuid"))));
            next.put("version_name", versionName);
            next.put("version_code", versionCode);
            ProgramHandlers.addProgram(this, next);
        }
    }

    /** Publishes an app release; the update check answers the newest one. */
    public void addRelease(String versionName, int versionCode, String notes, boolean force) {
        synchronized (store) {
            store.insert("releases", obj("versionName", versionName, "versionCode", versionCode, "notes", notes, "force", force));
        }
    }

    /** Adds a sound material to an account's list on the audio page; returns its id. */
    public long addMaterial(String openid, String title, byte[] mp3) {
        synchronized (store) {
            return StubServer.lng(AudioHandlers.addMaterial(this, openid, title, title + ".mp3", mp3), "id");
        }
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** Registers a route; envelope "mall" answers {code 0}, "audio" {code 200}, "raw" the data itself. */
    void route(String path, String envelope, Handler handler) {
        routes.put(path, handler);
        envelopes.put(path, envelope);
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            String path = req.path;
            Handler handler = routes.get(path);
            String envelope = envelopes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/*") && path.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) {
                        handler = e.getValue();
                        envelope = envelopes.get(e.getKey());
                    }
                }
            }
            if (handler == null) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("status", 404);
                err.put("error", "Not Found");
                err.put("message", "No message available");
                err.put("path", path);
                send(ex, 404, "application/json", Json.write(err).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object data;
            int code;
            String message;
            try {
                synchronized (store) {
                    data = handler.handle(req);
                }
                code = "audio".equals(envelope) ? 200 : 0;
                message = "ok";
            } catch (Fail f) {
                data = null;
                code = f.code;
                message = Texts.say(req.lang, f.getMessage());
                if (!"raw".equals(envelope)) {
                    log(path + " refused: " + message);
                }
            }
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                send(ex, raw.status, raw.type, raw.body);
                return;
            }
            if ("raw".equals(envelope)) {
                if (code != 0) {
                    send(ex, code >= 400 && code < 600 ? code : 400, "application/json", Json.write(reply(code, message, null)).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", Json.write(data).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            send(ex, 200, "application/json", Json.write(reply(code, message, data)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(reply(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    /** Sends a reply; a HEAD request gets its headers and length without the body. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                req.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] bytes = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(bytes, type, req.body, req.files, req.fileNames);
        } else if (bytes.length > 0) {
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    req.body.putAll(asMap(Json.parse(text)));
                } catch (IllegalArgumentException e) {
                    throw new IOException("bad JSON body", e);
                }
            }
        }
        String token = ex.getRequestHeaders().getFirst("SessionKey");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((token == null || token.isEmpty()) && auth != null && auth.startsWith("Bearer ")) {
            token = auth.substring(7).trim();
        }
        if (token == null || token.isEmpty()) {
            token = req.query.get("SessionKey");
        }
        req.token = token == null || token.isEmpty() ? null : token.trim();
        req.lang = Texts.lang(ex.getRequestHeaders().getFirst("X-App-Lang"), ex.getRequestHeaders().getFirst("Accept-Language"));
        return req;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    static long lng(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** One page of rows: {list, total, pageNum, pageSize}. */
    static Map<String, Object> page(List<Map<String, Object>> rows, Req req, int defaultSize) {
        long pageNum = Math.max(1, req.num("pageNum", req.num("page", 1)));
        long size = Math.max(1, req.num("pageSize", defaultSize));
        List<Object> out = new ArrayList<>();
        for (long k = (pageNum - 1) * size; k < rows.size() && k < pageNum * size; k++) {
            out.add(rows.get((int) k));
        }
        return obj("list", out, "total", rows.size(), "pageNum", pageNum, "pageSize", size);
    }

    static <T> List<T> filter(List<T> rows, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T row : rows) {
            if (keep.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Stores uploaded or generated bytes; returns the path they are served at. */
    String saveFile(String name, byte[] bytes) {
        String clean = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = store.ids.incrementAndGet() + "_" + clean;
        store.files.put(key, bytes);
        return "/upload/" + key;
    }

    static String mime(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
