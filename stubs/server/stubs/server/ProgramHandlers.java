/*
 * Stand-in backend (test and launcher use only): the program server (the mini-program catalog,
 * details, ad settings, the user's downloaded programs, feature MAC ranges, usage statistics),
 * and the plain files: the agreement documents, the files programs, music and OTA point at, and
 * the web pages (plain HTML). Programs are read from data/programs/*.json, where "{server}"
 * stands for this server's address (pages written there as objects are served as JSON text);
 * files from data/files/ and data/static/.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Raw;
import static stubs.server.StubServer.asMap;
import static stubs.server.StubServer.obj;

final class ProgramHandlers {
    private ProgramHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/app/programs", "raw", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.table("programs")) {
                if (!"draft".equals(p.get("state"))) {
                    out.add(p);
                }
            }
            return out;
        });
        s.route("/app/program/detail", "raw", r -> {
            Map<String, Object> p = program(st, r.str("uuid"));
            return p != null ? p : obj("msg", Texts.say(r.lang, "子程序不存在"));
        });
        s.route("/app/program/ad", "raw", r -> {
            Map<String, Object> p = program(st, r.str("uuid"));
            if (p == null || !(p.get("ad") instanceof Map)) {
                throw new Fail(404, "Not Found");
            }
            return p.get("ad");
        });
        s.route("/app/user/downloaded-programs", "raw", r -> {
            String openid = r.str("openid");
            return obj("code", 200, "data", obj("list", new ArrayList<Object>(st.where("downloads", d -> openid.equals(d.get("openid"))))));
        });
        s.route("/app/user/downloaded-programs/add", "raw", r -> {
            String openid = r.str("openid");
            String uuid = r.str("uuid");
            if (openid.isEmpty() || uuid.isEmpty()) {
                throw new Fail(400, "openid and uuid are required");
            }
            st.remove("downloads", d -> openid.equals(d.get("openid")) && uuid.equals(d.get("uuid")));
            st.insert("downloads", obj("openid", openid, "uuid", uuid, "name", r.str("name")));
            return obj("code", 200, "msg", "ok");
        });
        s.route("/app/user/downloaded-programs/remove", "raw", r -> {
            String openid = r.str("openid");
            String uuid = r.str("uuid");
            st.remove("downloads", d -> openid.equals(d.get("openid")) && uuid.equals(d.get("uuid")));
            return obj("code", 200, "msg", "ok");
        });
        s.route("/product-feature/getFeatureMacRanges", "raw", r -> {
            Map<String, Object> p = program(st, r.str("mini_program_uuid"));
            List<Object> ranges = StubServer.asList(p == null ? null : asMap(p.get("featureMacRanges")).get(r.str("feature_name")));
            return obj("code", 200, "restrict", !ranges.isEmpty(), "data", ranges);
        });
        s.route("/statistics/add", "raw", r -> stat(st, "appOpens", r));
        s.route("/statistics/appOpenAndClose", "raw", r -> stat(st, "programOpens", r));
        s.route("/statistics/ip", "raw", r -> obj("ip", r.remote));

        s.route("/android/app/docs/*", "raw", r -> agreement(s, r.path.substring("/android/app/docs/".length())));
        s.route("/files/*", "raw", r -> file(s.dataDir.resolve("files"), r.path.substring("/files/".length())));
        s.route("/static/*", "raw", r -> file(s.dataDir.resolve("static"), r.path.substring("/static/".length())));
        for (String prefix : new String[]{"/h5/*", "/mobile/*", "/pages/*"}) {
            s.route(prefix, "raw", r -> page(r.path, r.query));
        }
    }

    private static Map<String, Object> program(Store st, String uuid) {
        return st.first("programs", p -> uuid.equals(p.get("uuid")));
    }

    private static Object stat(Store st, String table, StubServer.Req r) {
        st.insert(table, new java.util.LinkedHashMap<>(r.body));
        return obj("code", 200, "msg", "ok");
    }

    /** Replaces a program with the same uuid; its pages are kept as the JSON text the app reads. */
    static void addProgram(StubServer s, Map<String, Object> program) {
        Map<String, Object> packages = asMap(program.get("packages"));
        for (String page : new String[]{"control_page", "setting_page"}) {
            if (packages.get(page) instanceof Map) {
                packages.put(page, Json.write(packages.get(page)));
            }
        }
        Object uuid = program.get("uuid");
        s.store.remove("programs", p -> uuid != null && uuid.equals(p.get("uuid")));
        s.store.insert("programs", program);
    }

    static void loadPrograms(StubServer s) {
        Path dir = s.dataDir.resolve("programs");
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replace("{server}", s.baseUrl());
                Object parsed = Json.parse(text);
                synchronized (s.store) {
                    for (Object p : parsed instanceof List ? (List<?>) parsed : List.of(parsed)) {
                        addProgram(s, asMap(p));
                    }
                }
            }
        } catch (IOException e) {
            StubServer.log("programs not loaded: " + e);
        }
    }

    private static Object agreement(StubServer s, String name) throws IOException {
        for (Path dir : new Path[]{Paths.get("src/main/assets/agreementdocuments/app/hanhao"), s.dataDir.resolve("agreements")}) {
            Object found = readFile(dir, name);
            if (found != null) {
                return found;
            }
        }
        throw new Fail(404, "Not Found");
    }

    private static Object file(Path dir, String name) throws IOException {
        Object found = readFile(dir, name);
        if (found == null) {
            throw new Fail(404, "Not Found");
        }
        return found;
    }

    private static Object readFile(Path dir, String name) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (!f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
            return null;
        }
        return new Raw(200, StubServer.mime(name), Files.readAllBytes(f));
    }

    /** A web page of the app's sites, as plain HTML naming the page and its parameters. */
    private static Object page(String path, Map<String, String> query) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(path)).append("</title></head><body><h1>").append(escape(path)).append("</h1><ul>");
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!"SessionKey".equals(e.getKey())) {
                html.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return new Raw(200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
