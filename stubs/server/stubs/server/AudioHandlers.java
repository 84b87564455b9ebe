/*
 * Stand-in backend (test and launcher use only): the audio API. An account's sound materials
 * (listed by page, renamed, deleted; the shared ones are read from data/audio/*.mp3, an account's
 * own are added by the server's owner), the scene configuration kept per account and device, and
 * the merge of materials held by this server into one file for the device, which opens with its
 * track table (170 slots of 3 bytes in 512: each track's offset in the file).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.asList;
import static stubs.server.StubServer.asMap;
import static stubs.server.StubServer.lng;
import static stubs.server.StubServer.obj;

final class AudioHandlers {
    private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    private AudioHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/audio/mp3/list", "audio", r -> {
            String my = owner(r);
            List<Map<String, Object>> rows = st.where("mp3", m -> "".equals(m.get("openid")) || !my.isEmpty() && my.equals(m.get("openid")));
            rows.sort((a, b) -> Long.compare(lng(b, "id"), lng(a, "id")));
            return StubServer.page(rows, r, 20);
        });
        s.route("/audio/mp3/*", "audio", r -> {
            String rest = r.path.substring("/audio/mp3/".length());
            boolean delete = "delete".equals(rest);
            if (!delete && !rest.endsWith("/update")) {
                throw new Fail(404, "Not Found");
            }
            String id = delete ? r.str("id") : rest.substring(0, rest.length() - "/update".length());
            String my = owner(r);
            Map<String, Object> row = st.first("mp3", m -> String.valueOf(m.get("id")).equals(id));
            if (row == null) {
                throw new Fail(404, "音频不存在");
            }
            if (my.isEmpty() || !my.equals(row.get("openid"))) {
                throw new Fail(403, "无权修改该音频");
            }
            if (delete) {
                st.remove("mp3", m -> m == row);
                return null;
            }
            row.put("title", r.str("title"));
            row.put("audioText", r.str("audioText"));
            return row;
        });
        s.route("/audio/device/config", "audio", r -> {
            String deviceId = r.str("deviceId");
            if (deviceId.isEmpty()) {
                throw new Fail(400, "缺少设备");
            }
            Map<String, Object> config = deviceConfig(st, owner(r), deviceId);
            return config != null ? config : obj("deviceId", deviceId, "deviceName", r.str("deviceName"), "sensorCount", 0, "scenes", new LinkedHashMap<>());
        });
        s.route("/audio/device/config/save", "audio", r -> {
            String deviceId = r.str("deviceId");
            if (deviceId.isEmpty()) {
                throw new Fail(400, "缺少设备");
            }
            String my = owner(r);
            Map<String, Object> old = deviceConfig(st, my, deviceId);
            st.remove("deviceConfigs", c -> c == old);
            Map<String, Object> row = new LinkedHashMap<>(r.body);
            row.put("openid", my);
            row.put("updateTime", StubServer.now());
            return st.insert("deviceConfigs", row);
        });
        s.route("/audio/materials/merge-convert", "audio", r -> {
            List<Object> materials = asList(r.body.get("materials"));
            if (materials.isEmpty()) {
                throw new Fail(400, "没有素材");
            }
            ByteArrayOutputStream merged = new ByteArrayOutputStream();
            merged.write(new byte[512], 0, 512);
            byte[] table = new byte[512];
            int track = 0;
            for (Object m : materials) {
                String url = String.valueOf(asMap(m).get("mp3"));
                int at = url.indexOf("/upload/");
                byte[] bytes = at < 0 ? null : st.files.get(url.substring(at + "/upload/".length()));
                if (bytes == null) {
                    throw new Fail(404, Texts.say(r.lang, "素材不存在: %s", url));
                }
                for (int b = 0; b < 3 && track < 510; b++) {
                    table[track + b] = (byte) (merged.size() >> (8 * b));
                }
                track += 3;
                merged.write(bytes, 0, bytes.length);
            }
            byte[] file = merged.toByteArray();
            System.arraycopy(table, 0, file, 0, 512);
            String path = s.saveFile("merged.dat", file);
            Map<String, Object> dat = st.insert("dats", obj("openid", r.str("openid"), "projectNo", r.str("projectNo"), "datUrl", s.baseUrl() + path,
                    "fileSize", merged.size()));
            dat.put("datId", String.valueOf(dat.get("id")));
            return dat;
        });
    }

    /** The account a request speaks for: the openid it names, else the signed-in user's. */
    private static String owner(StubServer.Req r) {
        if (!r.str("openid").isEmpty()) {
            return r.str("openid");
        }
        Map<String, Object> u = r.userOrNull();
        return u == null ? "" : String.valueOf(u.get("openid"));
    }

    private static Map<String, Object> deviceConfig(Store st, String openid, String deviceId) {
        return st.first("deviceConfigs", c -> openid.equals(c.get("openid")) && deviceId.equalsIgnoreCase(String.valueOf(c.get("deviceId"))));
    }

    /** Stores an mp3 as a material of the account ("" for the shared ones). */
    static Map<String, Object> addMaterial(StubServer s, String openid, String title, String fileName, byte[] mp3) {
        return s.store.insert("mp3", obj("openid", openid, "title", title, "name", fileName, "format", "mp3",
                "mp3", s.saveFile(fileName, mp3), "fileSize", mp3.length, "durationMs", durationMs(mp3), "createDate", StubServer.now()));
    }

    static void loadLibrary(StubServer s) {
        Path dir = s.dataDir.resolve("audio");
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.mp3")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                synchronized (s.store) {
                    addMaterial(s, "", name.substring(0, name.length() - 4), name, Files.readAllBytes(f));
                }
            }
        } catch (IOException e) {
            StubServer.log("audio library not loaded: " + e);
        }
    }

    /** Play time of a constant-rate MPEG-1 Layer III file, from its first frame's bit rate. */
    static long durationMs(byte[] b) {
        for (int i = 0; i + 2 < b.length; i++) {
            if ((b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xFE) == 0xFA) {
                int kbps = MP3_KBPS[Math.min(14, (b[i + 2] & 0xFF) >> 4)];
                return kbps == 0 ? 0 : (long) (b.length - i) * 8 / kbps;
            }
        }
        return 0;
    }
}
