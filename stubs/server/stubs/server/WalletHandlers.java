/*
 * Stand-in backend (test and launcher use only): the wallet. Balances in grain, recharges that are
 * created and listed but never paid (payment can't complete here: the prepay is refused as not
 * completed), redeem codes the server holds, the ledger of what was credited, and the enterprise
 * membership paid from the balance.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.StubServer.Fail;
import static stubs.server.StubServer.filter;
import static stubs.server.StubServer.lng;
import static stubs.server.StubServer.obj;
import static stubs.server.StubServer.page;

final class WalletHandlers {
    static final long GRAIN_PER_RMB = 100;
    static final long EXPIRE_MINUTES = 30;
    static final long GRAIN_PER_MONTH = 100;

    private WalletHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.route("/mall/mini/wallet/get", "mall", r -> {
            Map<String, Object> w = wallet(st, r.user());
            List<Object> pending = new ArrayList<>();
            for (Map<String, Object> rc : st.where("recharges", x -> w.get("openid").equals(x.get("openid")) && "PENDING".equals(x.get("status")))) {
                long remain = (lng(rc, "expireAt") - System.currentTimeMillis()) / 1000;
                if (remain <= 0) {
                    setRecharge(st, rc, "EXPIRED", Texts.say(r.lang, "已过期"));
                } else {
                    Map<String, Object> card = new java.util.LinkedHashMap<>(rc);
                    card.put("remainSeconds", remain);
                    pending.add(card);
                }
            }
            return obj("grainBalance", w.get("grainBalance"), "currency", "GRAIN", "canRecharge", true, "canRedeem", true, "pendingRecharges", pending);
        });
        s.route("/mall/mini/wallet/recharge/create", "mall", r -> {
            Map<String, Object> w = wallet(st, r.user());
            double amount = Double.parseDouble(r.str("amountRmb").isEmpty() ? "0" : r.str("amountRmb"));
            if (amount <= 0 || amount > 50000) {
                throw new Fail(400, "充值金额不正确");
            }
            long grain = Math.round(amount * GRAIN_PER_RMB);
            Map<String, Object> rc = st.insert("recharges", obj("openid", w.get("openid"), "amountRmb", amount, "creditGrain", grain,
                    "status", "PENDING", "statusText", Texts.say(r.lang, "待支付"), "expireMinutes", EXPIRE_MINUTES,
                    "expireAt", System.currentTimeMillis() + EXPIRE_MINUTES * 60_000L));
            rc.put("rechargeNo", "R" + rc.get("id"));
            Map<String, Object> out = new java.util.LinkedHashMap<>(rc);
            out.put("remainSeconds", EXPIRE_MINUTES * 60);
            out.put("mockPayAllowed", false);
            out.put("paid", false);
            return out;
        });
        s.route("/mall/mini/wallet/recharge/alipay/prepay", "mall", r -> {
            recharge(st, r);
            throw new Fail(403, "支付未完成");
        });
        s.route("/mall/mini/wallet/recharge/alipay/sync-status", "mall", r -> {
            Map<String, Object> rc = recharge(st, r);
            return obj("rechargeNo", rc.get("rechargeNo"), "status", rc.get("status"), "statusText", rc.get("statusText"), "paid", false);
        });
        s.route("/mall/mini/wallet/recharge/mock-pay", "mall", r -> {
            recharge(st, r);
            throw new Fail(403, "支付未完成");
        });
        s.route("/mall/mini/wallet/recharge/cancel", "mall", r -> {
            Map<String, Object> rc = recharge(st, r);
            if (!"PENDING".equals(rc.get("status"))) {
                throw new Fail(400, "该充值单无法取消");
            }
            setRecharge(st, rc, "CANCELLED", Texts.say(r.lang, "已取消"));
            return obj("rechargeNo", rc.get("rechargeNo"), "status", rc.get("status"));
        });
        s.route("/mall/mini/wallet/redeem", "mall", r -> {
            Map<String, Object> w = wallet(st, r.user());
            String code = r.str("code").toUpperCase(Locale.ROOT);
            Map<String, Object> rc = st.first("redeemCodes", x -> code.equals(x.get("code")));
            if (rc == null) {
                throw new Fail(404, "兑换码不存在");
            }
            if (Boolean.TRUE.equals(rc.get("used"))) {
                throw new Fail(409, "兑换码已使用");
            }
            rc.put("used", true);
            long grain = lng(rc, "grain");
            // The app words this remark itself in its language.
            ledger(st, w, "CARD_EXCHANGE", Texts.say(r.lang, "兑换码"), grain, "兑换码充值谷粒", r.lang).put("orderNo", code);
            MallHandlers.notify(st, (String) w.get("openid"), null, "grain_change", "兑换成功", Texts.say(r.lang, "兑换码 %s 已到账 %s 谷粒", code, grain), null);
            return obj("redeemedGrain", grain, "grainBalance", w.get("grainBalance"));
        });
        s.route("/mall/mini/wallet/ledger/list", "mall", r -> {
            String my = (String) r.user().get("openid");
            String bizType = r.str("bizType");
            String direction = r.str("direction");
            String month = r.str("yearMonth");
            List<Map<String, Object>> rows = filter(st.table("ledger"), e -> my.equals(e.get("openid"))
                    && (bizType.isEmpty() || bizType.equalsIgnoreCase(String.valueOf(e.get("bizType"))))
                    && (direction.isEmpty() || direction.equalsIgnoreCase(String.valueOf(e.get("direction"))))
                    && (month.isEmpty() || String.valueOf(e.get("createTime")).startsWith(month)));
            rows.sort((a, b) -> Long.compare(lng(b, "id"), lng(a, "id")));
            return page(rows, r, 20);
        });
        s.route("/mall/mini/wallet/ledger/detail", "mall", r -> MallHandlers.own(st, "ledger", r.num("id", 0), r.user()));

        // ------------------------------------------------------------ membership
        s.route("/mall/mini/enterprise/membership/get", "mall", r -> membership(st, r.user()));
        s.route("/mall/mini/enterprise/membership/quote", "mall", r -> quote(st, r));
        s.route("/mall/mini/enterprise/membership/open", "mall", r -> pay(st, r, false));
        s.route("/mall/mini/enterprise/membership/renew", "mall", r -> pay(st, r, true));
        s.route("/mall/mini/enterprise/membership/enable-subscribe", "mall", r -> {
            member(st, r.user()).put("subscribe", true);
            return membership(st, r.user());
        });
        s.route("/mall/mini/enterprise/membership/cancel-subscribe", "mall", r -> {
            member(st, r.user()).put("subscribe", false);
            return membership(st, r.user());
        });
    }

    static Map<String, Object> wallet(Store st, Map<String, Object> user) {
        Object openid = user.get("openid");
        Map<String, Object> w = st.first("wallets", x -> openid.equals(x.get("openid")));
        return w != null ? w : st.insert("wallets", obj("openid", openid, "grainBalance", 0L));
    }

    /** Adds a ledger row of what was credited, its status worded in lang, and changes the balance. */
    static Map<String, Object> ledger(Store st, Map<String, Object> w, String bizType, String bizTypeText, long grain, String remark, String lang) {
        long balance = lng(w, "grainBalance") + grain;
        if (balance < 0) {
            throw new Fail(402, "谷粒余额不足");
        }
        w.put("grainBalance", balance);
        return st.insert("ledger", obj("openid", w.get("openid"), "bizType", bizType, "bizTypeText", bizTypeText,
                "direction", grain >= 0 ? "in" : "out", "changeAmount", grain, "balanceAfter", w.get("grainBalance"),
                "currency", "GRAIN", "remark", remark, "status", "SUCCESS", "statusText", Texts.say(lang, "成功")));
    }

    private static Map<String, Object> recharge(Store st, StubServer.Req r) {
        String my = (String) r.user().get("openid");
        Map<String, Object> rc = st.first("recharges", x -> r.str("rechargeNo").equals(x.get("rechargeNo")) && my.equals(x.get("openid")));
        if (rc == null) {
            throw new Fail(404, "充值单不存在");
        }
        return rc;
    }

    private static void setRecharge(Store st, Map<String, Object> rc, String status, String text) {
        rc.put("status", status);
        rc.put("statusText", text);
    }

    private static Map<String, Object> member(Store st, Map<String, Object> user) {
        Object openid = user.get("openid");
        Map<String, Object> m = st.first("memberships", x -> openid.equals(x.get("openid")));
        return m != null ? m : st.insert("memberships", obj("openid", openid, "active", false, "subscribe", false,
                "planType", "BASIC", "expireAt", 0L, "expireTime", ""));
    }

    private static Map<String, Object> membership(Store st, Map<String, Object> user) {
        Map<String, Object> m = member(st, user);
        if (Boolean.TRUE.equals(m.get("active")) && lng(m, "expireAt") < System.currentTimeMillis()) {
            m.put("active", false);
        }
        Map<String, Object> apply = st.first("enterpriseApplies", a -> user.get("openid").equals(a.get("openid")) && lng(a, "status") == 2);
        boolean enterprise = apply != null;
        boolean active = Boolean.TRUE.equals(m.get("active"));
        return obj("isEnterprise", enterprise, "active", active, "status", active ? 1 : 0, "planType", m.get("planType"),
                "planLabel", "BASIC".equals(m.get("planType")) ? "基础版" : m.get("planType"), "expireTime", m.get("expireTime"),
                "subscribe", m.get("subscribe"), "renewMode", Boolean.TRUE.equals(m.get("subscribe")) ? "SUBSCRIBE" : "PREPAID",
                "monthlyGrain", GRAIN_PER_MONTH, "baseGrainPerMonth", GRAIN_PER_MONTH, "canOpen", !active,
                "canRenew", active, "companyName", apply == null ? "" : apply.get("companyName"),
                "grainBalance", wallet(st, user).get("grainBalance"), "monthOptions", List.of(1, 3, 6, 12));
    }

    private static Map<String, Object> quote(Store st, StubServer.Req r) {
        long months = Math.max(1, r.num("months", 1));
        long price = months * GRAIN_PER_MONTH;
        long balance = lng(wallet(st, r.user()), "grainBalance");
        return obj("months", months, "chargeGrain", price, "grainBalance", balance, "enough", balance >= price,
                "shortfallGrain", Math.max(0, price - balance));
    }

    private static Object pay(Store st, StubServer.Req r, boolean renew) {
        Map<String, Object> user = r.user();
        Map<String, Object> m = member(st, user);
        if (renew != Boolean.TRUE.equals(m.get("active"))) {
            throw new Fail(400, renew ? "会员未开通" : "会员已开通");
        }
        Map<String, Object> q = quote(st, r);
        long months = lng(q, "months");
        ledger(st, wallet(st, user), "ENTERPRISE_MEMBER", Texts.say(r.lang, "企业会员"), -lng(q, "chargeGrain"), Texts.say(r.lang, renew ? "企业会员续费" : "企业会员开通"), r.lang);
        long from = Math.max(System.currentTimeMillis(), lng(m, "expireAt"));
        long until = from + months * 30L * 24 * 3600 * 1000;
        m.put("active", true);
        m.put("expireAt", until);
        m.put("expireTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(until)));
        if (!r.str("planType").isEmpty()) {
            m.put("planType", r.str("planType"));
        }
        if (!r.str("renewMode").isEmpty()) {
            m.put("subscribe", "SUBSCRIBE".equalsIgnoreCase(r.str("renewMode"))); // auto-renewal as chosen with the order
        }
        Map<String, Object> out = membership(st, user);
        out.put("chargedGrain", q.get("chargeGrain"));
        return out;
    }
}
