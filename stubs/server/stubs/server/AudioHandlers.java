/*
 * Stand-in backend (test and launcher use only): the audio API's material calls. Audio texts are
 * kept by name, deleted by id, and materials held by this server are merged into one file for the
 * device.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.asList;
import static stubs.server.StubServer.asMap;
import static stubs.server.StubServer.obj;

final class AudioHandlers {
    private AudioHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/audio/mp3/*", "audio", r -> {
            String rest = r.path.substring("/audio/mp3/".length());
            if ("delete".equals(rest)) {
                long id = r.num("id", 0);
                if (!st.remove("mp3", m -> StubServer.lng(m, "id") == id)) {
                    throw new Fail(404, "音频不存在");
                }
                return null;
            }
            if (!rest.endsWith("/update")) {
                throw new Fail(404, "Not Found");
            }
            String name = rest.substring(0, rest.length() - "/update".length());
            Map<String, Object> row = st.first("mp3", m -> name.equals(m.get("name")));
            if (row == null) {
                row = st.insert("mp3", obj("name", name));
            }
            row.put("title", r.str("title"));
            row.put("audioText", r.str("audioText"));
            row.put("openid", r.str("openid"));
            return row;
        });
        s.route("/audio/materials/merge-convert", "audio", r -> {
            List<Object> materials = asList(r.body.get("materials"));
            if (materials.isEmpty()) {
                throw new Fail(400, "没有素材");
            }
            ByteArrayOutputStream merged = new ByteArrayOutputStream();
            for (Object m : materials) {
                String url = String.valueOf(asMap(m).get("mp3"));
                int at = url.indexOf("/upload/");
                byte[] bytes = at < 0 ? null : st.files.get(url.substring(at + "/upload/".length()));
                if (bytes == null) {
                    throw new Fail(404, "素材不存在: " + url);
                }
                merged.write(bytes, 0, bytes.length);
            }
            String path = s.saveFile("merged.dat", merged.toByteArray());
            Map<String, Object> dat = st.insert("dats", obj("openid", r.str("openid"), "projectNo", r.str("projectNo"), "datUrl", s.baseUrl() + path,
                    "fileSize", merged.size()));
            dat.put("datId", String.valueOf(dat.get("id")));
            return dat;
        });
    }
}
