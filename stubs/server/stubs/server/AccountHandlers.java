/*
 * Stand-in backend (test and launcher use only): accounts. Registration and sign-in by a code
 * sent to a phone or e-mail address (the code is printed to the server's log), sign-in by
 * password, password set, change and reset, account deletion, the user's info and profile, and
 * the update check (the newest release the server's owner published, none at first).
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.Raw;
import static stubs.server.StubServer.lng;
import static stubs.server.StubServer.obj;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mall/mini/audioAuth/countries", "mall", r -> obj("defaultCode", "CN", "list", List.of(
                obj("code", "CN", "nameZh", "中国", "nameEn", "China", "phoneAllowed", true, "emailAllowed", true),
                obj("code", "US", "nameZh", "美国", "nameEn", "United States", "phoneAllowed", false, "emailAllowed", true),
                obj("code", "RU", "nameZh", "俄罗斯", "nameEn", "Russia", "phoneAllowed", false, "emailAllowed", true))));

        s.route("/mall/mini/audioAuth/sendPhoneVerifyCode", "mall", r -> sendCode(st, r.str("phone"), r.str("scene"), false));
        s.route("/mall/mini/audioAuth/sendEmailVerifyCode", "mall", r -> sendCode(st, r.str("email"), r.str("scene"), true));
        s.route("/mall/mini/auth/sendEmailVerifyCode", "mall", r -> {
            String email = r.str("email").isEmpty() ? r.str("contactEmail") : r.str("email");
            return sendCode(st, email, r.str("scene").isEmpty() ? "enterprise" : r.str("scene"), true);
        });
        s.route("/mall/mini/audioAuth/loginByPhone", "mall", r -> codeLogin(st, r, r.str("phone"), false));
        s.route("/mall/mini/audioAuth/loginByEmail", "mall", r -> codeLogin(st, r, r.str("email"), true));
        s.route("/mall/mini/audioAuth/loginByPassword", "mall", r -> {
            Map<String, Object> u = find(st, r.str("account"));
            if (u == null) {
                throw new Fail(1004, "账号不存在");
            }
            String pwd = (String) u.get("password");
            if (pwd == null || !pwd.equals(r.str("password"))) {
                throw new Fail(1005, "账号或密码错误");
            }
            return userJson(u, st.newSession(lng(u, "id")));
        });
        s.route("/mall/mini/auth/session", "mall", r -> {
            Long id = st.sessions.get(r.str("token"));
            Map<String, Object> u = id == null ? null : st.get("users", id);
            if (u == null) {
                throw new Fail(401, "登录已过期，请重新登录");
            }
            return obj("sessionKey", r.str("token"), "profile", profile(st, u, u));
        });
        s.route("/mall/mini/auth/account-info", "mall", r -> {
            Map<String, Object> u = find(st, r.str("account"));
            if (u == null) {
                throw new Fail(1004, "账号不存在");
            }
            return obj("hasPassword", u.get("password") != null, "username", u.get("username"), "email", u.get("email"),
                    "mobile", u.get("phone"), "countryCode", u.get("countryCode"));
        });
        s.route("/mall/mini/audioAuth/resetPasswordByPhone", "mall", r -> reset(st, r, r.str("phone")));
        s.route("/mall/mini/audioAuth/resetPasswordByEmail", "mall", r -> reset(st, r, r.str("email")));

        s.route("/audio/audioUser/info", "audio", r -> userJson(r.user(), r.token));
        s.route("/audio/audioUser/changePassword", "audio", r -> changePassword(r.user(), r.str("oldPassword"), r.str("newPassword")));
        s.route("/mall/mini/profile/change-password", "mall", r -> changePassword(r.user(), r.str("oldPassword"), r.str("newPassword")));
        s.route("/audio/audioUser/verifyCancel", "audio", r -> {
            Map<String, Object> u = r.userOrNull() != null ? r.userOrNull() : find(st, r.str("account"));
            if (u == null) {
                throw new Fail(1004, "账号不存在");
            }
            if (!useUserCode(st, u, r.str("code"))) {
                throw new Fail(1002, "验证码错误或已过期");
            }
            String pwd = (String) u.get("password");
            if (pwd != null && !r.str("password").isEmpty() && !pwd.equals(r.str("password"))) {
                throw new Fail(1005, "密码错误");
            }
            return userJson(u, r.token != null ? r.token : st.newSession(lng(u, "id")));
        });
        s.route("/mall/mini/auth/sendCancelEmailVerifyCode", "mall", r -> {
            String email = (String) r.user().get("email");
            if (email == null || email.isEmpty()) {
                throw new Fail(1006, "未绑定邮箱");
            }
            st.newCode(email, "cancel");
            return null;
        });
        s.route("/mall/mini/auth/verifyCancelEmailCode", "mall", r -> {
            Map<String, Object> u = r.user();
            String email = (String) u.get("email");
            if (email == null || !st.useCode(email, r.str("code"))) {
                throw new Fail(1002, "验证码错误或已过期");
            }
            return null;
        });
        s.route("/mall/mini/auth/cancelAccount", "mall", r -> deleteAccount(st, r.user()));
        s.route("/audio/audioUser/deactivateAccount", "audio", r -> deleteAccount(st, r.user()));

        s.route("/audio/audioUser/updateUserProfile", "audio", r -> {
            Map<String, Object> u = r.user();
            if (!r.str("userName").isEmpty()) {
                u.put("nickname", r.str("userName"));
            }
            if (r.body.containsKey("gender")) {
                u.put("gender", r.num("gender", 0));
            }
            // The app's profile sync sends an empty birthday when its profile holds none.
            if (!r.str("birthday").isEmpty()) {
                u.put("birthday", r.str("birthday"));
            }
            if (!r.str("avatarUrl").isEmpty()) {
                u.put("avatarUrl", r.str("avatarUrl"));
            }
            return userJson(u, r.token);
        });
        s.route("/mall/mini/profile/get", "mall", r -> profile(st, r.user(), r.user()));
        s.route("/mall/mini/profile/update", "mall", r -> {
            Map<String, Object> u = r.user();
            for (String key : new String[]{"nickname", "signature", "birthday"}) {
                if (r.body.containsKey(key)) {
                    u.put(key, r.str(key));
                }
            }
            if (r.body.containsKey("gender")) {
                u.put("gender", r.num("gender", 0));
            }
            if (!r.str("avatarUrl").isEmpty()) {
                u.put("avatarUrl", storeImage(s, r.str("avatarUrl"), "avatar.jpg"));
                u.put("avatarFile", u.get("avatarUrl"));
                u.put("avatarVersion", System.currentTimeMillis());
            }
            if (!r.str("headerBgUrl").isEmpty()) {
                u.put("headerBgUrl", storeImage(s, r.str("headerBgUrl"), "header.jpg"));
                u.put("headerBgVersion", System.currentTimeMillis());
            }
            return profile(st, u, u);
        });
        s.route("/mall/mini/profile/public", "mall", r -> {
            Map<String, Object> u = st.first("users", x -> r.str("openid").equals(x.get("openid")));
            if (u == null) {
                throw new Fail(1004, "用户不存在");
            }
            Map<String, Object> p = profile(st, u, r.userOrNull());
            p.remove("phone");
            p.remove("mobile");
            p.remove("email");
            return p;
        });
        // The avatar addresses serve the uploaded image, whatever address a client stored as avatarUrl since.
        s.route("/mall/mini/profile/avatar", "raw", r -> image(s, r.user(), "avatarFile"));
        s.route("/mall/mini/user/avatar", "raw", r -> image(s, st.first("users", x -> r.str("openid").equals(x.get("openid"))), "avatarFile"));
        s.route("/mall/mini/user/headerBg", "raw", r -> image(s, st.first("users", x -> r.str("openid").equals(x.get("openid"))), "headerBgUrl"));
        s.route("/mall/mini/app/features", "mall", r -> new java.util.LinkedHashMap<>(s.features));
        s.route("/app/version/latest", "mall", r -> {
            Map<String, Object> latest = null;
            for (Map<String, Object> release : st.table("releases")) {
                if (latest == null || lng(release, "versionCode") > lng(latest, "versionCode")) {
                    latest = release;
                }
            }
            if (latest == null) {
                throw new Fail(404, "没有发布的版本");
            }
            return latest;
        });
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> find(Store st, String account) {
        String a = account == null ? "" : account.trim().toLowerCase(Locale.ROOT);
        if (a.isEmpty()) {
            return null;
        }
        return st.first("users", u -> a.equals(u.get("phone")) || a.equals(u.get("email")) || a.equals(String.valueOf(u.get("username")).toLowerCase(Locale.ROOT)));
    }

    private static Object sendCode(Store st, String account, String scene, boolean email) {
        String a = account.trim();
        if (email ? !a.matches("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$") : !a.matches("^\\+?[0-9]{6,15}$")) {
            throw new Fail(1001, email ? "邮箱格式不正确" : "手机号格式不正确");
        }
        Map<String, Object> existing = find(st, a);
        if ("register".equals(scene) && existing != null) {
            throw new Fail(1003, "该账号已注册，请直接登录");
        }
        if (("reset".equals(scene) || "cancel".equals(scene) || "change".equals(scene)) && existing == null) {
            throw new Fail(1004, "账号不存在");
        }
        st.newCode(a, scene.isEmpty() ? "login" : scene);
        return null;
    }

    /** Signs in with a code; an account the code was sent to but that does not exist yet is registered. */
    private static Object codeLogin(Store st, StubServer.Req r, String account, boolean email) {
        String a = account.trim().toLowerCase(Locale.ROOT);
        if (a.isEmpty() || !st.useCode(a, r.str("code"))) {
            throw new Fail(1002, "验证码错误或已过期");
        }
        Map<String, Object> u = find(st, a);
        if (u == null) {
            u = new java.util.LinkedHashMap<>();
            u.put(email ? "email" : "phone", a);
            u.put("countryCode", r.str("countryCode").isEmpty() ? "CN" : r.str("countryCode"));
            st.insert("users", u);
            long id = lng(u, "id");
            u.put("openid", "u" + id);
            u.put("raldevanNo", String.valueOf(100000 + id));
            u.put("nickname", Texts.say(r.lang, "用户%s", a.substring(Math.max(0, a.length() - 4))));
            StubServer.log("registered user " + u.get("openid") + " (" + a + ")");
        }
        return userJson(u, st.newSession(lng(u, "id")));
    }

    private static Object reset(Store st, StubServer.Req r, String account) {
        Map<String, Object> u = find(st, account);
        if (u == null) {
            throw new Fail(1004, "账号不存在");
        }
        if (!st.useCode(account, r.str("code"))) {
            throw new Fail(1002, "验证码错误或已过期");
        }
        u.put("password", checkPassword(r.str("password")));
        return null;
    }

    private static Object changePassword(Map<String, Object> u, String oldPassword, String newPassword) {
        String current = (String) u.get("password");
        if (current != null && !current.equals(oldPassword)) {
            throw new Fail(1005, oldPassword.isEmpty() ? "请输入原密码" : "原密码错误");
        }
        u.put("password", checkPassword(newPassword));
        return null;
    }

    static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail(1007, "密码长度需为6-20位");
        }
        return password;
    }

    private static boolean useUserCode(Store st, Map<String, Object> u, String code) {
        for (String key : new String[]{"phone", "email"}) {
            Object account = u.get(key);
            if (account != null && st.useCode(String.valueOf(account), code)) {
                return true;
            }
        }
        return false;
    }

    private static Object deleteAccount(Store st, Map<String, Object> u) {
        long id = lng(u, "id");
        st.remove("users", x -> lng(x, "id") == id);
        st.sessions.values().removeIf(v -> v == id);
        StubServer.log("deleted user " + u.get("openid"));
        return null;
    }

    /** The signed-in user as the sign-in reply gives it. */
    static Map<String, Object> userJson(Map<String, Object> u, String token) {
        String phone = u.get("phone") == null ? "" : (String) u.get("phone");
        String name = u.get("username") != null ? (String) u.get("username") : phone;
        return obj("token", token, "sessionKey", token, "mallSessionKey", token, "userId", u.get("id"),
                "openid", u.get("openid"), "phone", phone, "mobile", phone,
                "email", u.get("email") == null ? "" : u.get("email"), "userName", name, "username", name,
                "nickname", u.get("nickname"), "avatarUrl", u.get("avatarUrl") == null ? "" : u.get("avatarUrl"),
                "gender", u.get("gender") == null ? 0 : u.get("gender"), "birthday", u.get("birthday") == null ? "" : u.get("birthday"),
                "hasPassword", u.get("password") != null, "countryCode", u.get("countryCode"), "raldevanNo", u.get("raldevanNo"));
    }

    /** A user's profile as a viewer sees it (the viewer may be null). */
    static Map<String, Object> profile(Store st, Map<String, Object> u, Map<String, Object> viewer) {
        String openid = (String) u.get("openid");
        String me = viewer == null ? null : (String) viewer.get("openid");
        List<Map<String, Object>> follows = st.table("follows");
        long following = StubServer.filter(follows, f -> openid.equals(f.get("from"))).size();
        long followers = StubServer.filter(follows, f -> openid.equals(f.get("to"))).size();
        long mutual = StubServer.filter(follows, f -> openid.equals(f.get("from"))
                && st.first("follows", g -> openid.equals(g.get("to")) && f.get("to").equals(g.get("from"))) != null).size();
        List<Map<String, Object>> works = st.where("videos", v -> openid.equals(v.get("openid")) && lng(v, "status") == 2);
        long likes = 0;
        for (Map<String, Object> v : works) {
            likes += lng(v, "likeCount");
        }
        Map<String, Object> member = st.first("memberships", m -> openid.equals(m.get("openid")));
        boolean active = member != null && Boolean.TRUE.equals(member.get("active"));
        long gender = lng(u, "gender");
        return obj("openid", openid, "userId", u.get("id"), "nickname", u.get("nickname"), "nickName", u.get("nickname"),
                "avatarUrl", u.get("avatarUrl") == null ? "" : u.get("avatarUrl"), "hasAvatar", u.get("avatarUrl") != null,
                "avatarVersion", u.get("avatarVersion") == null ? 0 : u.get("avatarVersion"),
                "signature", u.get("signature") == null ? "" : u.get("signature"), "gender", gender,
                "genderText", gender == 1 ? "男" : gender == 2 ? "女" : "", "birthday", u.get("birthday") == null ? "" : u.get("birthday"),
                "headerBgUrl", u.get("headerBgUrl") == null ? "" : u.get("headerBgUrl"), "hasHeaderBg", u.get("headerBgUrl") != null,
                "headerBgVersion", u.get("headerBgVersion") == null ? 0 : u.get("headerBgVersion"),
                "raldevanNo", u.get("raldevanNo"), "phone", u.get("phone") == null ? "" : u.get("phone"),
                "mobile", u.get("phone") == null ? "" : u.get("phone"), "email", u.get("email") == null ? "" : u.get("email"),
                "hasPassword", u.get("password") != null, "countryCode", u.get("countryCode"),
                "isEnterprise", st.first("enterpriseApplies", a -> openid.equals(a.get("openid")) && lng(a, "status") == 2) != null,
                "enterpriseMemberActive", active, "worksCount", works.size(), "isSelf", openid.equals(me),
                "following", me != null && st.first("follows", f -> me.equals(f.get("from")) && openid.equals(f.get("to"))) != null,
                "followedBy", me != null && st.first("follows", f -> openid.equals(f.get("from")) && me.equals(f.get("to"))) != null,
                "socialStats", obj("likesReceived", likes, "mutualFollowCount", mutual, "followingCount", following, "followerCount", followers));
    }

    /** Stores an image given as a data: URL; other addresses are kept as they are. */
    static String storeImage(StubServer s, String value, String name) {
        if (!value.startsWith("data:")) {
            return value;
        }
        int comma = value.indexOf(',');
        return s.saveFile(name, Base64.getDecoder().decode(value.substring(comma + 1)));
    }

    private static Object image(StubServer s, Map<String, Object> u, String field) {
        Object url = u == null ? null : u.get(field);
        if (url != null && String.valueOf(url).startsWith("/upload/")) {
            byte[] bytes = s.store.files.get(String.valueOf(url).substring("/upload/".length()));
            if (bytes != null) {
                return new Raw(200, "image/jpeg", bytes);
            }
        }
        return new Raw(404, "text/plain", "no image".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static List<Object> copy(List<Map<String, Object>> rows) {
        return new ArrayList<>(rows);
    }
}
