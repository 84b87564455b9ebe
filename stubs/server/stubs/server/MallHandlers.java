/*
 * Stand-in backend (test and launcher use only): the mall API. Uploads, short videos (feed,
 * works, drafts, likes, favourites, comments, views, history), follows, notifications, the
 * wallet (balance, recharges that stay unpaid, redeem codes, ledger), addresses, feedback,
 * enterprise applications, memberships and product links, customer service, push and reports.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.asList;
import static stubs.server.StubServer.filter;
import static stubs.server.StubServer.lng;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.page;

final class MallHandlers {
    private MallHandlers() {
    }

    private static final Comparator<Map<String, Object>> NEWEST = (a, b) -> Long.compare(lng(b, "id"), lng(a, "id"));

    static void register(StubServer s) {
        Store st = s.store;

        // ------------------------------------------------------------ files
        s.route("/mall/mini/upload/*", "mall", r -> {
            r.user();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                throw new Fail(400, "没有文件");
            }
            String url = s.saveFile(r.fileNames.get("file"), file);
            return obj("url", url, "size", file.length);
        });
        s.route("/upload/*", "raw", r -> {
            String key = r.path.substring("/upload/".length());
            byte[] bytes = st.files.get(key);
            if (bytes == null) {
                throw new Fail(404, "Not Found");
            }
            return new StubServer.Raw(200, StubServer.mime(key), bytes);
        });

        // ------------------------------------------------------------ videos
        s.route("/mall/mini/video/save", "mall", r -> {
            Map<String, Object> me = r.user();
            Map<String, Object> v;
            long id = r.num("id", 0);
            if (id > 0) {
                v = own(st, "videos", id, me);
            } else {
                v = new LinkedHashMap<>();
                v.put("openid", me.get("openid"));
                for (String k : new String[]{"likeCount", "favoriteCount", "commentCount", "viewCount"}) {
                    v.put(k, 0L);
                }
                st.insert("videos", v);
            }
            for (String k : new String[]{"title", "caption", "videoUrl", "coverUrl", "linkUrl", "linkTitle", "linkLogo"}) {
                if (r.body.containsKey(k)) {
                    v.put(k, r.str(k));
                }
            }
            if (r.body.containsKey("durationSec")) {
                v.put("durationSec", r.num("durationSec", 0));
            }
            if (r.body.containsKey("activityPlatformProductIds")) {
                v.put("activityPlatformProductIds", r.body.get("activityPlatformProductIds"));
            }
            if (String.valueOf(v.get("videoUrl")).isEmpty() || v.get("videoUrl") == null) {
                throw new Fail(400, "缺少视频");
            }
            v.put("status", r.flag("publish") ? 2L : 0L);
            if (r.flag("publish")) {
                v.put("publishTime", StubServer.now());
            }
            v.put("transcodeStatus", 2L);
            return obj("id", v.get("id"), "status", v.get("status"));
        });
        s.route("/mall/mini/video/publish", "mall", r -> {
            Map<String, Object> v = own(st, "videos", r.num("id", 0), r.user());
            v.put("status", 2L);
            v.put("publishTime", StubServer.now());
            return video(st, v, r.userOrNull());
        });
        s.route("/mall/mini/video/feed", "mall", r -> {
            List<Object> exclude = asList(r.body.get("excludeIds"));
            long cursor = r.num("cursor", Long.MAX_VALUE);
            List<Map<String, Object>> rows = filter(st.table("videos"), v -> lng(v, "status") == 2 && lng(v, "id") < cursor
                    && !exclude.contains(v.get("id")));
            rows.sort(NEWEST);
            int size = (int) Math.max(1, r.num("pageSize", 10));
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < Math.min(size, rows.size()); k++) {
                list.add(video(st, rows.get(k), r.userOrNull()));
            }
            String next = rows.size() > size ? String.valueOf(lng(rows.get(size - 1), "id")) : "";
            return obj("list", list, "total", rows.size(), "nextCursor", next);
        });
        s.route("/mall/mini/video/detail", "mall", r -> {
            Map<String, Object> v = st.get("videos", r.num("id", 0));
            Map<String, Object> me = r.userOrNull();
            if (v == null || lng(v, "status") != 2 && (me == null || !v.get("openid").equals(me.get("openid")))) {
                throw new Fail(404, "视频不存在");
            }
            return video(st, v, me);
        });
        s.route("/mall/mini/video/user-list", "mall", r -> {
            List<Map<String, Object>> rows = st.where("videos", v -> r.str("openid").equals(v.get("openid")) && lng(v, "status") == 2);
            rows.sort(pinnedFirst());
            return page(decorate(st, rows, r.userOrNull()), r, 20);
        });
        s.route("/mall/mini/video/my-list", "mall", r -> {
            Map<String, Object> me = r.user();
            String openid = (String) me.get("openid");
            String tab = r.str("tab");
            List<Map<String, Object>> rows;
            if ("draft".equals(tab)) {
                rows = st.where("videos", v -> openid.equals(v.get("openid")) && lng(v, "status") == 0);
            } else if ("favorite".equals(tab) || "like".equals(tab) || "history".equals(tab)) {
                String table = "favorite".equals(tab) ? "favorites" : "like".equals(tab) ? "likes" : "views";
                rows = new ArrayList<>();
                List<Map<String, Object>> marks = st.where(table, m -> openid.equals(m.get("openid")));
                marks.sort(NEWEST);
                for (Map<String, Object> m : marks) {
                    Map<String, Object> v = st.get("videos", lng(m, "videoId"));
                    if (v != null && lng(v, "status") == 2 && !rows.contains(v)) {
                        rows.add(v);
                    }
                }
                return page(decorate(st, rows, me), r, 20);
            } else {
                rows = st.where("videos", v -> openid.equals(v.get("openid")) && lng(v, "status") == 2);
            }
            rows.sort(pinnedFirst());
            return page(decorate(st, rows, me), r, 20);
        });
        s.route("/mall/mini/video/summary", "mall", r -> {
            String openid = (String) r.user().get("openid");
            return obj("publishedCount", st.where("videos", v -> openid.equals(v.get("openid")) && lng(v, "status") == 2).size(), "quota", 50);
        });
        s.route("/mall/mini/video/like", "mall", r -> {
            Map<String, Object> v = visible(st, r.num("id", 0));
            boolean liked = toggle(st, "likes", v, r.user());
            v.put("likeCount", lng(v, "likeCount") + (liked ? 1 : -1));
            if (liked) {
                notify(st, (String) v.get("openid"), r.user(), "like", "赞了你的作品", String.valueOf(v.get("caption")), v);
            }
            return obj("liked", liked, "likeCount", v.get("likeCount"));
        });
        s.route("/mall/mini/video/favorite", "mall", r -> {
            Map<String, Object> v = visible(st, r.num("id", 0));
            boolean on = toggle(st, "favorites", v, r.user());
            v.put("favoriteCount", lng(v, "favoriteCount") + (on ? 1 : -1));
            if (on) {
                notify(st, (String) v.get("openid"), r.user(), "favorite", "收藏了你的作品", String.valueOf(v.get("caption")), v);
            }
            return obj("favorited", on, "favoriteCount", v.get("favoriteCount"));
        });
        s.route("/mall/mini/video/record-view", "mall", r -> {
            Map<String, Object> v = visible(st, r.num("id", 0));
            if (r.flag("countView")) {
                v.put("viewCount", lng(v, "viewCount") + 1);
            }
            Map<String, Object> me = r.userOrNull();
            if (me != null) {
                st.remove("views", m -> me.get("openid").equals(m.get("openid")) && lng(m, "videoId") == lng(v, "id"));
                st.insert("views", obj("openid", me.get("openid"), "videoId", v.get("id")));
            }
            return obj("viewCount", v.get("viewCount"));
        });
        s.route("/mall/mini/video/pin", "mall", r -> {
            Map<String, Object> v = own(st, "videos", r.num("id", 0), r.user());
            boolean pinned = r.body.containsKey("pinned") ? r.flag("pinned") : !Boolean.TRUE.equals(v.get("pinned"));
            v.put("pinned", pinned);
            v.put("pinnedAt", pinned ? System.currentTimeMillis() : 0L);
            return obj("id", v.get("id"), "pinned", pinned);
        });
        s.route("/mall/mini/video/delete", "mall", r -> {
            Map<String, Object> v = own(st, "videos", r.num("id", 0), r.user());
            st.remove("videos", x -> x == v);
            return obj("id", v.get("id"));
        });
        s.route("/mall/mini/video/comment/list", "mall", r -> {
            long id = r.num("id", 0);
            List<Map<String, Object>> rows = st.where("comments", c -> lng(c, "videoId") == id);
            rows.sort(NEWEST);
            Map<String, Object> me = r.userOrNull();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : rows) {
                out.add(comment(st, c, me, r.lang));
            }
            return page(out, r, 20);
        });
        s.route("/mall/mini/video/comment/add", "mall", r -> {
            Map<String, Object> v = visible(st, r.num("id", 0));
            Map<String, Object> me = r.user();
            if (r.str("content").isEmpty()) {
                throw new Fail(400, "评论内容不能为空");
            }
            Map<String, Object> c = st.insert("comments", obj("videoId", v.get("id"), "openid", me.get("openid"), "content", r.str("content")));
            v.put("commentCount", lng(v, "commentCount") + 1);
            notify(st, (String) v.get("openid"), me, "comment", "评论了你的作品", r.str("content"), v);
            Map<String, Object> out = comment(st, c, me, r.lang);
            out.put("commentCount", v.get("commentCount"));
            return out;
        });
        s.route("/mall/mini/video/comment/delete", "mall", r -> {
            Map<String, Object> c = own(st, "comments", r.num("id", 0), r.user());
            st.remove("comments", x -> x == c);
            Map<String, Object> v = st.get("videos", lng(c, "videoId"));
            if (v != null) {
                v.put("commentCount", Math.max(0, lng(v, "commentCount") - 1));
            }
            return obj("id", c.get("id"), "commentCount", v == null ? 0 : v.get("commentCount"));
        });
        s.route("/mall/mini/video/likes-received", "mall", r -> received(st, r, "likes"));
        s.route("/mall/mini/video/comments-received", "mall", r -> received(st, r, "comments"));
        s.route("/mall/mini/video/likes-received/likers", "mall", r -> {
            Map<String, Object> me = r.user();
            long id = r.num("id", 0);
            List<Map<String, Object>> likes = st.where("likes", l -> lng(l, "videoId") == id);
            likes.sort(NEWEST);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : likes) {
                Map<String, Object> u = st.first("users", x -> l.get("openid").equals(x.get("openid")));
                if (u != null) {
                    Map<String, Object> p = brief(st, u, me);
                    p.put("likeTime", l.get("createTime"));
                    out.add(p);
                }
            }
            return page(out, r, 20);
        });
        s.route("/mall/mini/video/product-click", "mall", r -> {
            st.insert("productClicks", obj("feedType", r.num("feedType", 0), "postId", r.num("postId", 0), "productId", r.num("productId", 0),
                    "openid", r.userOrNull() == null ? "" : r.userOrNull().get("openid")));
            return obj("allowOpen", true);
        });

        // ------------------------------------------------------------ follows
        s.route("/mall/mini/follow/toggle", "mall", r -> {
            Map<String, Object> me = r.user();
            String to = r.str("openid");
            if (to.equals(me.get("openid")) || st.first("users", u -> to.equals(u.get("openid"))) == null) {
                throw new Fail(400, "无法关注该用户");
            }
            boolean removed = st.remove("follows", f -> me.get("openid").equals(f.get("from")) && to.equals(f.get("to")));
            if (!removed) {
                st.insert("follows", obj("from", me.get("openid"), "to", to));
                notify(st, to, me, "follow", "关注了你", "", null);
            }
            return obj("following", !removed, "openid", to);
        });
        s.route("/mall/mini/follow/my-list", "mall", r -> {
            String me = (String) r.user().get("openid");
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> f : st.where("follows", f -> me.equals(f.get("from")))) {
                ids.add(f.get("to"));
            }
            return obj("openids", ids);
        });
        s.route("/mall/mini/follow/relation-list", "mall", r -> {
            Map<String, Object> me = r.user();
            String my = (String) me.get("openid");
            String type = r.str("type");
            String keyword = r.str("keyword").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : st.table("users")) {
                String o = (String) u.get("openid");
                boolean iFollow = st.first("follows", f -> my.equals(f.get("from")) && o.equals(f.get("to"))) != null;
                boolean followsMe = st.first("follows", f -> o.equals(f.get("from")) && my.equals(f.get("to"))) != null;
                boolean match = "following".equals(type) ? iFollow : "followers".equals(type) ? followsMe : iFollow && followsMe;
                if (match && (keyword.isEmpty() || String.valueOf(u.get("nickname")).toLowerCase(Locale.ROOT).contains(keyword))) {
                    out.add(brief(st, u, me));
                }
            }
            return page(out, r, 50);
        });

        // ------------------------------------------------------------ notifications and push
        s.route("/mall/mini/notify/list", "mall", r -> {
            String me = (String) r.user().get("openid");
            String category = r.str("category");
            List<Map<String, Object>> mine = st.where("notices", n -> me.equals(n.get("openid")));
            mine.sort(NEWEST);
            Map<String, Object> unread = new LinkedHashMap<>();
            for (Map<String, Object> n : mine) {
                if (!Boolean.TRUE.equals(n.get("read"))) {
                    String c = (String) n.get("category");
                    unread.put(c, lng(unread, c) + 1);
                }
            }
            List<Map<String, Object>> rows = category.isEmpty() || "all".equals(category) ? mine : filter(mine, n -> category.equals(n.get("category")));
            Map<String, Object> result = page(rows, r, 20);
            result.put("unreadCounts", unread);
            return result;
        });
        s.route("/mall/mini/notify/mark-read", "mall", r -> {
            String me = (String) r.user().get("openid");
            List<Object> ids = asList(r.body.get("ids"));
            long id = r.num("id", 0);
            for (Map<String, Object> n : st.where("notices", n -> me.equals(n.get("openid")))) {
                if (lng(n, "id") == id || ids.contains(n.get("id"))) {
                    n.put("read", true);
                    n.put("readFlag", 1);
                }
            }
            return null;
        });
        s.route("/mall/mini/notify/mark-all-read", "mall", r -> {
            String me = (String) r.user().get("openid");
            for (Map<String, Object> n : st.where("notices", n -> me.equals(n.get("openid")))) {
                n.put("read", true);
                n.put("readFlag", 1);
            }
            return null;
        });
        s.route("/mall/mini/push/register", "mall", r -> {
            Map<String, Object> me = r.user();
            st.remove("pushTokens", p -> me.get("openid").equals(p.get("openid")));
            Map<String, Object> row = new LinkedHashMap<>(r.body);
            row.put("openid", me.get("openid"));
            st.insert("pushTokens", row);
            StubServer.log("push registration for " + me.get("openid") + ": " + r.str("token"));
            return null;
        });
        s.route("/mall/mini/push/unregister", "mall", r -> {
            Map<String, Object> me = r.user();
            st.remove("pushTokens", p -> me.get("openid").equals(p.get("openid")));
            return null;
        });
        s.route("/mall/mini/push/perm-status", "mall", r -> {
            Map<String, Object> me = r.user();
            st.remove("pushStatus", p -> me.get("openid").equals(p.get("openid")));
            st.insert("pushStatus", obj("openid", me.get("openid"), "notifEnabled", r.flag("notifEnabled"), "platform", r.str("platform")));
            return null;
        });
        s.route("/mall/mini/push/perm-guide", "mall", r -> {
            Map<String, Object> me = r.user();
            boolean acked = st.first("pushGuideAcks", a -> me.get("openid").equals(a.get("openid"))) != null;
            boolean show = !r.flag("notifEnabled") && !acked;
            return obj("show", show, "title", Texts.say(r.lang, "开启通知"), "content", Texts.say(r.lang, "开启通知后可以及时收到消息提醒"));
        });
        s.route("/mall/mini/push/perm-guide/ack", "mall", r -> {
            st.insert("pushGuideAcks", obj("openid", r.user().get("openid")));
            return null;
        });
        s.route("/mall/mini/report/submit", "mall", r -> {
            Map<String, Object> row = new LinkedHashMap<>(r.body);
            row.put("openid", r.user().get("openid"));
            return obj("id", st.insert("reports", row).get("id"));
        });

        WalletHandlers.register(s);
        ServiceHandlers.register(s);
    }

    // ---------------------------------------------------------------- helpers

    /** A row of the table that belongs to the user; anything else is refused. */
    static Map<String, Object> own(Store st, String table, long id, Map<String, Object> me) {
        Map<String, Object> row = st.get(table, id);
        if (row == null || !me.get("openid").equals(row.get("openid"))) {
            throw new Fail(404, "记录不存在");
        }
        return row;
    }

    private static Map<String, Object> visible(Store st, long id) {
        Map<String, Object> v = st.get("videos", id);
        if (v == null || lng(v, "status") != 2) {
            throw new Fail(404, "视频不存在");
        }
        return v;
    }

    private static Comparator<Map<String, Object>> pinnedFirst() {
        return (a, b) -> {
            int p = Boolean.compare(Boolean.TRUE.equals(b.get("pinned")), Boolean.TRUE.equals(a.get("pinned")));
            return p != 0 ? p : NEWEST.compare(a, b);
        };
    }

    private static boolean toggle(Store st, String table, Map<String, Object> v, Map<String, Object> me) {
        boolean removed = st.remove(table, m -> me.get("openid").equals(m.get("openid")) && lng(m, "videoId") == lng(v, "id"));
        if (!removed) {
            st.insert(table, obj("openid", me.get("openid"), "videoId", v.get("id")));
        }
        return !removed;
    }

    private static List<Map<String, Object>> decorate(Store st, List<Map<String, Object>> rows, Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : rows) {
            out.add(video(st, v, me));
        }
        return out;
    }

    /** A video as a viewer sees it: its fields, its author, and the viewer's like and favourite. */
    static Map<String, Object> video(Store st, Map<String, Object> v, Map<String, Object> me) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        Map<String, Object> author = st.first("users", u -> v.get("openid").equals(u.get("openid")));
        if (author != null) {
            out.put("nickname", author.get("nickname"));
            out.put("author", author.get("nickname"));
            out.put("avatarUrl", author.get("avatarUrl") == null ? "" : author.get("avatarUrl"));
            out.put("raldevanNo", author.get("raldevanNo"));
        }
        String my = me == null ? null : (String) me.get("openid");
        out.put("liked", my != null && st.first("likes", m -> my.equals(m.get("openid")) && lng(m, "videoId") == lng(v, "id")) != null);
        out.put("favorited", my != null && st.first("favorites", m -> my.equals(m.get("openid")) && lng(m, "videoId") == lng(v, "id")) != null);
        out.put("following", my != null && st.first("follows", f -> my.equals(f.get("from")) && v.get("openid").equals(f.get("to"))) != null);
        out.put("isMine", v.get("openid").equals(my));
        out.putIfAbsent("caption", "");
        out.putIfAbsent("title", "");
        return out;
    }

    private static Map<String, Object> comment(Store st, Map<String, Object> c, Map<String, Object> me, String lang) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        Map<String, Object> u = st.first("users", x -> c.get("openid").equals(x.get("openid")));
        out.put("nickname", u == null ? Texts.say(lang, "用户") : u.get("nickname"));
        out.put("avatarUrl", u == null || u.get("avatarUrl") == null ? "" : u.get("avatarUrl"));
        out.put("isMine", me != null && c.get("openid").equals(me.get("openid")));
        return out;
    }

    /** A user in a list: name, avatar, signature and the follow state between the two. */
    static Map<String, Object> brief(Store st, Map<String, Object> u, Map<String, Object> me) {
        String o = (String) u.get("openid");
        String my = me == null ? "" : (String) me.get("openid");
        return obj("openid", o, "nickname", u.get("nickname"), "avatarUrl", u.get("avatarUrl") == null ? "" : u.get("avatarUrl"),
                "signature", u.get("signature") == null ? "" : u.get("signature"), "raldevanNo", u.get("raldevanNo"),
                "following", st.first("follows", f -> my.equals(f.get("from")) && o.equals(f.get("to"))) != null,
                "followedBy", st.first("follows", f -> o.equals(f.get("from")) && my.equals(f.get("to"))) != null);
    }

    /** My works that got likes (or comments), with the latest one of each. */
    private static Object received(Store st, StubServer.Req r, String table) {
        Map<String, Object> me = r.user();
        String my = (String) me.get("openid");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : st.where("videos", v -> my.equals(v.get("openid")) && lng(v, "status") == 2)) {
            List<Map<String, Object>> marks = st.where(table, m -> lng(m, "videoId") == lng(v, "id") && !my.equals(m.get("openid")));
            if (marks.isEmpty()) {
                continue;
            }
            marks.sort(NEWEST);
            Map<String, Object> row = video(st, v, me);
            Map<String, Object> latest = marks.get(0);
            if ("likes".equals(table)) {
                List<Object> likers = new ArrayList<>();
                for (Map<String, Object> m : marks) {
                    Map<String, Object> u = st.first("users", x -> m.get("openid").equals(x.get("openid")));
                    if (u != null) {
                        likers.add(brief(st, u, me));
                    }
                }
                row.put("likers", likers);
                row.put("latestLikeTime", latest.get("createTime"));
            } else {
                row.put("latestComment", latest.get("content"));
                row.put("latestCommentTime", latest.get("createTime"));
            }
            out.add(row);
        }
        return page(out, r, 10);
    }

    /** A notice to a user, from another one, about a video or a follow; its title in the user's language. */
    static void notify(Store st, String to, Map<String, Object> from, String type, String title, String content, Map<String, Object> video) {
        if (to == null || from != null && to.equals(from.get("openid"))) {
            return;
        }
        Map<String, Object> user = st.first("users", u -> to.equals(u.get("openid")));
        title = Texts.say(user == null ? null : (String) user.get("lang"), title);
        String category = "like".equals(type) ? "interact" : "recharge".equals(type) || type.startsWith("grain_") ? "wallet" : type;
        st.insert("notices", obj("openid", to, "msgType", type, "category", category,
                "title", (from == null ? "" : from.get("nickname") + " ") + title, "content", content,
                "fromOpenid", from == null ? "" : from.get("openid"), "videoId", video == null ? 0 : video.get("id"),
                "read", false, "readFlag", 0, "extra", obj("fromOpenid", from == null ? "" : from.get("openid"), "videoId", video == null ? 0 : video.get("id"))));
    }
}
