/*
 * Stand-in backend (test and launcher use only): addresses, feedback, enterprise applications and
 * product links, customer-service sessions and the (empty unless filled) order lists.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Raw;
import static stubs.server.StubServer.asList;
import static stubs.server.StubServer.lng;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.page;

final class ServiceHandlers {
    private ServiceHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ------------------------------------------------------------ addresses
        s.route("/mall/mini/address/list", "mall", r -> {
            String my = (String) r.user().get("openid");
            return new ArrayList<Object>(st.where("addresses", a -> my.equals(a.get("openid"))));
        });
        s.route("/mall/mini/address/save", "mall", r -> {
            Map<String, Object> me = r.user();
            String my = (String) me.get("openid");
            if (r.str("contactName").isEmpty() || r.str("contactPhone").isEmpty() || r.str("detailAddr").isEmpty()) {
                throw new Fail(400, "请填写完整的收货信息");
            }
            long id = r.num("id", 0);
            Map<String, Object> a = id > 0 ? MallHandlers.own(st, "addresses", id, me) : st.insert("addresses", obj("openid", my));
            for (String key : new String[]{"contactName", "contactPhone", "region", "detailAddr"}) {
                a.put(key, r.body.get(key));
            }
            boolean makeDefault = r.flag("isDefault") || st.where("addresses", x -> my.equals(x.get("openid"))).size() == 1;
            if (makeDefault) {
                for (Map<String, Object> other : st.where("addresses", x -> my.equals(x.get("openid")))) {
                    other.put("isDefault", 0);
                }
            }
            a.put("isDefault", makeDefault ? 1 : 0);
            return a;
        });
        s.route("/mall/mini/address/delete", "mall", r -> {
            Map<String, Object> a = MallHandlers.own(st, "addresses", r.num("id", 0), r.user());
            st.remove("addresses", x -> x == a);
            return null;
        });

        // ------------------------------------------------------------ feedback
        s.route("/mall/mini/feedback/submit", "mall", r -> {
            if (r.str("content").isEmpty()) {
                throw new Fail(400, "请填写问题描述");
            }
            Map<String, Object> row = new LinkedHashMap<>(r.body);
            Map<String, Object> me = r.userOrNull();
            row.put("openid", me == null ? "" : me.get("openid"));
            row.put("status", 0);
            row.put("statusText", Texts.say(r.lang, "待处理"));
            row.put("adminReply", "");
            row.putIfAbsent("imageUrls", new ArrayList<>());
            return obj("id", st.insert("feedback", row).get("id"));
        });
        s.route("/mall/mini/feedback/my-list", "mall", r -> {
            String my = (String) r.user().get("openid");
            List<Map<String, Object>> rows = st.where("feedback", f -> my.equals(f.get("openid")));
            rows.sort((a, b) -> Long.compare(lng(b, "id"), lng(a, "id")));
            return page(rows, r, 20);
        });
        s.route("/mall/mini/feedback/detail", "mall", r -> {
            Map<String, Object> f = MallHandlers.own(st, "feedback", r.num("id", r.num("feedbackId", 0)), r.user());
            Map<String, Object> out = new LinkedHashMap<>(f);
            out.put("feedbackId", f.get("id"));
            return out;
        });
        s.route("/mall/mini/feedback/delete", "mall", r -> {
            String my = (String) r.user().get("openid");
            List<Object> ids = asList(r.body.get("ids"));
            boolean removed = st.remove("feedback", f -> my.equals(f.get("openid")) && ids.contains(f.get("id")));
            if (!removed) {
                throw new Fail(404, "记录不存在");
            }
            return null;
        });

        // ------------------------------------------------------------ enterprise applications
        // status as the app reads it: 0 draft (also a withdrawn one), 1 under review, 2 approved, 3 returned
        s.route("/mall/mini/enterprise/apply/get", "mall", r -> {
            Map<String, Object> me = r.user();
            List<Map<String, Object>> applies = st.where("enterpriseApplies", a -> me.get("openid").equals(a.get("openid")));
            Map<String, Object> last = applies.isEmpty() ? null : applies.get(applies.size() - 1);
            boolean pending = last != null && lng(last, "status") == 1;
            return obj("entryMode", "apply", "isEnterprise", last != null && lng(last, "status") == 2,
                    "lastApply", last, "apply", last, "applies", new ArrayList<Object>(applies),
                    "canCancelApply", pending, "canEditMaterials", !pending, "baseGrainPerMonth", WalletHandlers.GRAIN_PER_MONTH,
                    "grainBalance", WalletHandlers.wallet(st, me).get("grainBalance"), "monthOptions", List.of(1, 3, 6, 12));
        });
        s.route("/mall/mini/enterprise/apply/sendEmailCode", "mall", r -> {
            r.user();
            String email = r.str("contactEmail");
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")) {
                throw new Fail(400, "邮箱格式不正确");
            }
            st.newCode(email, "enterprise");
            return null;
        });
        s.route("/mall/mini/enterprise/apply/submit", "mall", r -> {
            Map<String, Object> me = r.user();
            if (st.first("enterpriseApplies", a -> me.get("openid").equals(a.get("openid")) && lng(a, "status") == 1) != null) {
                throw new Fail(409, "已有审核中的申请");
            }
            if (r.str("companyName").isEmpty()) {
                throw new Fail(400, "请填写企业名称");
            }
            // the fee the app announces (baseGrainPerMonth); an enterprise updating its materials pays none
            if (st.first("enterpriseApplies", a -> me.get("openid").equals(a.get("openid")) && lng(a, "status") == 2) == null) {
                WalletHandlers.ledger(st, WalletHandlers.wallet(st, me), "ENTERPRISE_APPLY", Texts.say(r.lang, "企业认证"), -WalletHandlers.GRAIN_PER_MONTH, Texts.say(r.lang, "企业认证申请"), r.lang);
            }
            Map<String, Object> row = new LinkedHashMap<>(r.body);
            row.put("openid", me.get("openid"));
            row.put("status", 1);
            row.put("auditStatus", 1);
            st.insert("enterpriseApplies", row);
            row.put("applyId", row.get("id"));
            return row;
        });
        s.route("/mall/mini/enterprise/apply/cancel", "mall", r -> {
            Map<String, Object> a = MallHandlers.own(st, "enterpriseApplies", r.num("applyId", 0), r.user());
            if (lng(a, "status") != 1) {
                throw new Fail(400, "该申请无法撤销");
            }
            a.put("status", 0);
            a.put("auditStatus", 0);
            return a;
        });

        // ------------------------------------------------------------ product links
        s.route("/mall/mini/enterprise/productLink/regions", "mall", r -> obj(
                "pinned", List.of(obj("code", "GLOBAL", "nameZh", "全球", "nameEn", "Global"), obj("code", "CN", "nameZh", "中国", "nameEn", "China")),
                "overseas", List.of(obj("code", "US", "nameZh", "美国", "nameEn", "United States"),
                        obj("code", "RU", "nameZh", "俄罗斯", "nameEn", "Russia"), obj("code", "JP", "nameZh", "日本", "nameEn", "Japan"))));
        s.route("/mall/mini/enterprise/productLink/list", "mall", r -> {
            String my = (String) r.user().get("openid");
            List<Map<String, Object>> rows = st.where("productLinks", p -> my.equals(p.get("openid")));
            rows.sort((a, b) -> Long.compare(lng(b, "id"), lng(a, "id")));
            return page(rows, r, 50);
        });
        s.route("/mall/mini/enterprise/productLink/createByImageUrl", "mall", r -> saveLink(st, r, null));
        s.route("/mall/mini/enterprise/productLink/create", "mall", r -> {
            byte[] image = r.files.get("image");
            if (image != null) {
                // an absolute address, as the app loads the list's images as given
                r.body.put("imageUrl", s.baseUrl() + s.saveFile(r.fileNames.get("image"), image));
            }
            Object regions = r.body.get("marketRegions");
            if (regions instanceof String && ((String) regions).startsWith("[")) {
                r.body.put("marketRegions", Json.parse((String) regions));
            }
            return saveLink(st, r, null);
        });
        s.route("/mall/mini/enterprise/productLink/update", "mall", r -> {
            if (r.str("imageUrl").startsWith("/upload/")) {
                r.body.put("imageUrl", s.baseUrl() + r.str("imageUrl")); // an uploaded image, kept absolute as create keeps it
            }
            return saveLink(st, r, MallHandlers.own(st, "productLinks", r.num("id", 0), r.user()));
        });
        s.route("/mall/mini/enterprise/productLink/delete", "mall", r -> {
            Map<String, Object> p = MallHandlers.own(st, "productLinks", r.num("id", 0), r.user());
            st.remove("productLinks", x -> x == p);
            return obj("id", p.get("id"));
        });
        s.route("/mall/mini/enterprise/productLink/setVisibility", "mall", r -> {
            Map<String, Object> p = MallHandlers.own(st, "productLinks", r.num("id", 0), r.user());
            p.put("visibility", r.num("visibility", 0) == 1 ? 1 : 0);
            if (r.body.containsKey("authorRewardGrain")) {
                p.put("authorRewardGrain", r.num("authorRewardGrain", 0));
            }
            return p;
        });
        s.route("/mall/mini/enterprise/productLink/setAuthorReward", "mall", r -> {
            Map<String, Object> p = MallHandlers.own(st, "productLinks", r.num("id", 0), r.user());
            long reward = r.num("authorRewardGrain", -1);
            if (reward < 0) {
                throw new Fail(400, "奖励数值不正确");
            }
            p.put("authorRewardGrain", reward);
            return p;
        });
        StubServer.Handler platformProducts = r -> {
            String keyword = r.str("keyword").toLowerCase(java.util.Locale.ROOT);
            List<Map<String, Object>> rows = st.where("productLinks", p -> lng(p, "visibility") == 1
                    && (keyword.isEmpty() || String.valueOf(p.get("name")).toLowerCase(java.util.Locale.ROOT).contains(keyword)));
            return page(rows, r, 20);
        };
        s.route("/mall/mini/platform-product/list", "mall", platformProducts);
        s.route("/mall/mini/video/platform-product/list", "mall", platformProducts);

        // ------------------------------------------------------------ customer service
        s.route("/mall/mini/cs/session/open", "mall", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> session = st.first("csSessions", x -> me.get("openid").equals(x.get("openid")));
            if (session == null) {
                session = st.insert("csSessions", obj("openid", me.get("openid"), "source", r.str("source")));
            }
            long id = lng(session, "id");
            session.put("sessionId", id);
            return obj("sessionId", id, "session", session, "messages", new ArrayList<Object>(st.where("csMessages", m -> lng(m, "sessionId") == id)));
        });
        s.route("/mall/mini/cs/message/send", "mall", r -> {
            Map<String, Object> session = csSession(st, r);
            List<Object> media = asList(r.body.get("media"));
            if (r.str("content").isEmpty() && media.isEmpty()) {
                throw new Fail(400, "请输入内容");
            }
            List<Object> types = new ArrayList<>();
            for (Object item : media) {
                types.add(String.valueOf(StubServer.asMap(item).get("type")));
            }
            Map<String, Object> msg = st.insert("csMessages", obj("sessionId", session.get("id"), "senderType", "USER",
                    "content", r.str("content"), "media", media, "mediaTypes", types, "imageCount", media.size(),
                    "msgType", media.isEmpty() ? "text" : String.valueOf(types.get(0))));
            return obj("message", msg);
        });
        s.route("/mall/mini/cs/message/list", "mall", r -> {
            Map<String, Object> session = csSession(st, r);
            long after = r.num("afterId", r.num("lastMessageId", 0));
            List<Map<String, Object>> rows = st.where("csMessages", m -> lng(m, "sessionId") == lng(session, "id") && lng(m, "id") > after);
            return obj("list", new ArrayList<Object>(rows), "messages", new ArrayList<Object>(rows), "sessionId", session.get("id"));
        });
        s.route("/mall/mini/cs/message/image", "raw", r -> {
            Map<String, Object> session = csSession(st, r);
            Map<String, Object> msg = st.get("csMessages", r.num("messageId", 0));
            List<Object> media = msg == null || lng(msg, "sessionId") != lng(session, "id") ? List.of() : asList(msg.get("media"));
            int index = (int) r.num("index", 0);
            String url = index < media.size() ? String.valueOf(StubServer.asMap(media.get(index)).get("url")) : "";
            byte[] bytes = url.startsWith("/upload/") ? st.files.get(url.substring("/upload/".length())) : null;
            if (bytes == null) {
                throw new Fail(404, "Not Found");
            }
            return new Raw(200, StubServer.mime(url), bytes);
        });

        // ------------------------------------------------------------ orders (the shop itself is a web page)
        s.route("/mall/mini/order/list", "mall", r -> {
            String my = (String) r.user().get("openid");
            return page(st.where("orders", o -> my.equals(o.get("openid"))), r, 50);
        });
        s.route("/mall/mini/order/after-sale/list", "mall", r -> {
            String my = (String) r.user().get("openid");
            return page(st.where("afterSales", o -> my.equals(o.get("openid"))), r, 50);
        });
    }

    private static Map<String, Object> csSession(Store st, StubServer.Req r) {
        Map<String, Object> session = MallHandlers.own(st, "csSessions", r.num("sessionId", 0), r.user());
        return session;
    }

    private static Map<String, Object> saveLink(Store st, StubServer.Req r, Map<String, Object> existing) {
        Map<String, Object> me = r.user();
        if (r.str("name").isEmpty() || r.str("linkUrl").isEmpty()) {
            throw new Fail(400, "请填写商品名称和链接");
        }
        Map<String, Object> p = existing != null ? existing : st.insert("productLinks", obj("openid", me.get("openid"),
                "visibility", 0, "authorRewardGrain", 0L, "auditStatus", 1, "status", 1));
        for (String key : new String[]{"name", "linkUrl", "imageUrl", "description"}) {
            if (r.body.containsKey(key)) {
                p.put(key, r.str(key));
            }
        }
        List<Object> regions = asList(r.body.get("marketRegions"));
        if (r.body.containsKey("marketRegions")) {
            p.put("marketRegions", regions);
            boolean home = regions.contains("CN");
            p.put("marketScope", regions.isEmpty() || regions.contains("GLOBAL") || home && regions.size() > 1 ? "global" : home ? "domestic" : "overseas");
        }
        p.putIfAbsent("marketScope", "global");
        return p;
    }
}
