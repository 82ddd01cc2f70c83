/*
 * Part of the server stand-in (see StubServer): the me tab. The user's money and level, the
 * banners and ads, articles, notices, customer service and the promotion statistics page; the
 * balance, coin and withdrawal records; exchanging coins, withdrawing, recharging and buying a
 * membership (orders that stay unpaid: the payment services are not here); the member reviews and
 * the commission lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer.Json;
import stubserver.StubServer.Request;

final class MineApi {
    /** The app shows the minimum of an exchange (1000 coins) but no rate: 1000 coins make 1 yuan. */
    static final int EXCHANGE_MIN = 1000;
    static final int COINS_PER_YUAN = 1000;
    static final int PAGE_SIZE = 10;

    private MineApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.seed("mine.json");
        wallet(server, store);
        payments(server, store);
        levels(server, store);
        pages(server, store);
    }

    /** Money, records, exchanging coins and withdrawing. */
    private static void wallet(StubServer server, Store store) {
        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            JsonObject data = new JsonObject();
            data.add("money", user.get("money"));
            data.add("goldcoin", user.get("goldcoin"));
            data.add("levelname", user.get("levelname"));
            data.add("level_id", user.get("level_id"));
            return Json.ok(data);
        }, "/api/user/getusermoney");

        server.route(r -> records(store, r, "uid", "yuerlog"), "/api/User/getexpensesrecord");
        server.route(r -> records(store, r, "uid", "coinlog"), "/api/user/getgoldcoinrecord");
        server.route(r -> records(store, r, "id", "withdrawals"), "/api/service/drawlist");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            int coins = r.intParam("goldCoin", 0);
            if (user == null) {
                return Json.fail("用户不存在");
            }
            if (coins < EXCHANGE_MIN) {
                return Json.fail("兑换数量必须大于999");
            }
            if (!Apis.addCoins(store, user, -coins, "兑换余额")) {
                return Json.fail("金币不足");
            }
            BigDecimal money = new BigDecimal(coins).divide(new BigDecimal(COINS_PER_YUAN));
            Apis.addMoney(store, user, money, "金币兑换");
            return Json.ok("兑换成功", null);
        }, "/api/user/exchange");

        server.route(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject bank : store.table("banks")) {
                JsonObject row = new JsonObject();
                row.add("bankid", bank.get("id"));
                row.add("bankname", bank.get("bankname"));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Json.ok(data);
        }, "/api/service/banklist");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            BigDecimal money = amount(r.param("money"));
            JsonObject bank = store.find("banks", r.intParam("bank", -1));
            if (user == null) {
                return Json.fail("用户不存在");
            }
            if (money == null || money.signum() <= 0) {
                return Json.fail("请输入提现金额");
            }
            if (r.param("username", "").trim().isEmpty()) {
                return Json.fail("请输入持卡人姓名");
            }
            if (bank == null) {
                return Json.fail("请选择银行");
            }
            if (r.param("account", "").trim().isEmpty()) {
                return Json.fail("请输入银行卡号");
            }
            if (!Apis.addMoney(store, user, money.negate(), "提现")) {
                return Json.fail("余额不足");
            }
            JsonObject draw = new JsonObject();
            draw.add("uid", user.get("id"));
            draw.addProperty("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
            draw.addProperty("username", r.param("username"));
            draw.add("bank", bank.get("id"));
            draw.addProperty("account", r.param("account"));
            draw.addProperty("status", 0);
            draw.addProperty("content", "");
            draw.addProperty("addtime", Apis.now());
            store.insert("withdrawals", draw);
            return Json.ok("提现申请已提交，等待审核", null);
        }, "/api/service/applycash");
    }

    /** A user's rows of a record table, newest first, by page. */
    private static JsonObject records(Store store, Request r, String key, String table) {
        JsonObject user = Apis.user(store, r, key);
        if (user == null) {
            return Json.fail("用户不存在");
        }
        int uid = user.get("id").getAsInt();
        List<JsonObject> rows = store.where(table, row -> row.get("uid").getAsInt() == uid);
        Collections.reverse(rows);
        return Json.ok(Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
    }

    /**
     * Recharge (state 1) and membership (state 3) orders, and trial orders. Each is kept unpaid
     * and answered with what the chosen service needs to pay it: for WeChat (type 1) the fields
     * of a pay request, for Alipay (type 2) the order string. Neither service is here, so no
     * order is ever paid.
     */
    private static void payments(StubServer server, Store store) {
        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            String state = r.param("state", "");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            if ("3".equals(state) && !upgradable(store, user, r.intParam("level_id", -1))) {
                return Json.fail("无法升级到该等级");
            }
            return order(store, user, r, "1".equals(state) ? "余额充值" : "会员升级", 0);
        }, "/api/pay/recharge");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            int level = r.intParam("level_id", -1);
            JsonObject trial = store.first("trials", t -> t.get("level").getAsInt() == level);
            if (user == null) {
                return Json.fail("用户不存在");
            }
            if (trial == null || !upgradable(store, user, level)) {
                return Json.fail("没有这个体验会员");
            }
            return order(store, user, r, "体验会员", trial.get("id").getAsInt());
        }, "/api/pay/expay");
    }

    private static JsonObject order(Store store, JsonObject user, Request r, String subject, int trial) {
        BigDecimal money = amount(r.param("total_money"));
        int type = r.intParam("type", -1);
        if (money == null || money.signum() <= 0) {
            return Json.fail("请输入充值金额");
        }
        if (type != 1 && type != 2) {
            return Json.fail("请选择支付方式");
        }
        JsonObject order = new JsonObject();
        order.add("uid", user.get("id"));
        order.addProperty("state", r.intParam("state", 1));
        order.addProperty("type", type);
        order.addProperty("level_id", r.intParam("level_id", 1));
        order.addProperty("trial", trial);
        order.addProperty("total_money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        order.addProperty("trade_no", UUID.randomUUID().toString().replace("-", ""));
        order.addProperty("paid", 0);
        order.addProperty("addtime", Apis.now());
        store.insert("payorders", order);

        String tradeNo = order.get("trade_no").getAsString();
        if (type == 1) {
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", "YOUR_WX_APP_ID");
            pay.addProperty("partnerid", "stub-merchant");
            pay.addProperty("prepayid", "wx" + tradeNo);
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay signs an app pay request with the merchant's API key, over its fields
            // sorted as key=value pairs, using MD5 or HMAC-SHA256 in upper-case hex. This sign is
            // instead a lower-case SHA-256 hex of a fixed key joined to the JSON text, so WeChat
            // would not accept the request.
            pay.addProperty("sign", sign(pay.toString()));
            return Json.ok(pay);
        }
        String info = "out_trade_no=" + tradeNo + "&subject=" + subject + "&total_amount=" + order.get("total_money").getAsString();
        // Alipay's app order string carries an RSA signature in Base64 together with sign_type and
        // its other required fields. This string ends in a hex SHA-256 of a fixed key and the
        // unencoded fields, so Alipay would not accept it.
        return Json.ok(new JsonPrimitive(info + "&sign=" + sign(info)));
    }

    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(("stub-key&" + text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean upgradable(Store store, JsonObject user, int level) {
        return level > user.get("level_id").getAsInt() && store.first("levels", l -> l.get("level").getAsInt() == level) != null;
    }

    /** Grades, upgrades, trials, the member reviews and the commission lists. */
    private static void levels(StubServer server, Store store) {
        server.route(r -> Json.ok(levelRows(store, 0)), "/api/user/getlevellist");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            return user == null ? Json.fail("用户不存在") : Json.ok(levelRows(store, user.get("level_id").getAsInt()));
        }, "/api/user/uplevel");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            int level = user.get("level_id").getAsInt();
            return Json.ok(Store.array(store.where("trials", t -> t.get("level").getAsInt() > level)));
        }, "/api/user/experiencelist");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            int uid = user.get("id").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject review : store.where("reviews", v -> v.get("uid").getAsInt() == uid && v.get("status").getAsInt() == 0)) {
                JsonObject applicant = store.find("users", review.get("tuid").getAsInt());
                JsonObject row = new JsonObject();
                row.add("id", review.get("id"));
                row.add("tuid", review.get("tuid"));
                row.add("avatar", applicant.get("avatar"));
                row.add("nickname", applicant.get("nickname"));
                row.add("levelname", applicant.get("levelname"));
                row.add("applyname", level(store, review.get("apply_level").getAsInt()).get("name"));
                rows.add(row);
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", Store.page(rows, r.intParam("page", 1), PAGE_SIZE));
            return answer;
        }, "/api/user/reviewlist");

        server.route(r -> {
            JsonObject review = store.find("reviews", r.intParam("id", -1));
            int status = r.intParam("status", -1);
            if (review == null || review.get("status").getAsInt() != 0) {
                return Json.fail("该申请已处理");
            }
            if (status != 1 && status != 2) {
                return Json.fail("审核结果不正确");
            }
            review.addProperty("status", status);
            if (status == 1) {
                JsonObject applicant = store.find("users", review.get("tuid").getAsInt());
                JsonObject level = level(store, review.get("apply_level").getAsInt());
                applicant.add("level_id", level.get("level"));
                applicant.add("levelname", level.get("name"));
            }
            return Json.ok(status == 1 ? "已通过" : "已拒绝", null);
        }, "/api/user/review");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            int uid = user.get("id").getAsInt();
            int level = r.intParam("level", 1);
            List<JsonObject> rows = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject commission : store.where("commissions", c -> c.get("uid").getAsInt() == uid && c.get("level").getAsInt() == level)) {
                int tuid = commission.get("tuid").getAsInt();
                JsonObject member = store.find("users", tuid);
                JsonObject info = new JsonObject();
                info.add("avatar", member.get("avatar"));
                info.add("nickname", member.get("nickname"));
                JsonObject row = new JsonObject();
                row.addProperty("tuid", tuid);
                row.addProperty("invitationNum", store.where("commissions", c -> c.get("uid").getAsInt() == tuid && c.get("level").getAsInt() == 1).size());
                row.add("userInfo", info);
                rows.add(row);
                total = total.add(commission.get("money").getAsBigDecimal());
            }
            JsonObject data = new JsonObject();
            data.addProperty("listMoney", total);
            data.add("list", Store.page(rows, r.intParam("page", 1), r.intParam("sizePage", PAGE_SIZE)));
            return Json.ok(data);
        }, "/api/user/levellist");
    }

    /** The levels above the given one, in order. */
    private static JsonArray levelRows(Store store, int above) {
        return Store.array(store.where("levels", l -> l.get("level").getAsInt() > above));
    }

    private static JsonObject level(Store store, int level) {
        return store.first("levels", l -> l.get("level").getAsInt() == level);
    }

    /** Banners and ads, articles, notices and customer service. */
    private static void pages(StubServer server, Store store) {
        server.route(r -> {
            int place = r.intParam("id", 0);
            JsonArray banners = new JsonArray();
            for (JsonObject ad : store.where("ads", a -> a.get("place").getAsInt() == place)) {
                JsonObject banner = new JsonObject();
                banner.add("id", ad.get("id"));
                banner.add("advers", ad.get("advers"));
                banners.add(banner);
            }
            return Json.ok(banners);
        }, "/api/index/advers");

        server.route(r -> {
            JsonObject ad = store.find("ads", r.intParam("id", -1));
            return ad == null ? Json.fail("广告不存在") : Json.ok(ad);
        }, "/api/index/adverdetail");

        server.route(r -> {
            JsonObject article = store.find("articles", r.intParam("id", -1));
            return article == null ? Json.fail("文章不存在") : Json.ok(article);
        }, "/api/index/articledetail");

        server.route(r -> {
            int state = r.intParam("state", -1);
            JsonObject notice = store.first("notices", n -> n.get("state").getAsInt() == state);
            return notice == null ? Json.fail("公告不存在") : Json.ok(notice);
        }, "/api/index/noticepage");

        server.route(r -> {
            JsonObject value = new JsonObject();
            for (JsonObject contact : store.table("kefu")) {
                JsonObject entry = contact.deepCopy();
                entry.remove("id");
                entry.remove("kind");
                value.add(contact.get("kind").getAsString(), entry);
            }
            JsonObject data = new JsonObject();
            data.add("value", value);
            return Json.ok(data);
        }, "/api/index/kefu");

        // 推广统计: a page, not JSON. The user found by sn (unique_id) and the users invited at each
        // level of the invitation tree (TaskApi's inviters).
        server.route(r -> {
            String sn = r.param("sn", "");
            JsonObject user = store.first("users", u -> u.has("unique_id") && sn.equals(u.get("unique_id").getAsString()));
            if (user == null) {
                return new JsonPrimitive("<html><body><p>用户不存在</p></body></html>");
            }
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                    .append(user.get("nickname").getAsString()).append("（").append(sn).append("）</h3>");
            List<Integer> level = Collections.singletonList(user.get("id").getAsInt());
            for (String name : new String[]{"一级", "二级", "三级"}) {
                List<Integer> parents = level;
                level = new ArrayList<>();
                for (JsonObject link : store.where("inviters", i -> parents.contains(i.get("parent_id").getAsInt()))) {
                    level.add(link.get("uid").getAsInt());
                }
                page.append("<p>").append(name).append("邀请：").append(level.size()).append("人</p>");
            }
            return new JsonPrimitive(page.append("</body></html>").toString());
        }, "/index.php/index/index/query");
    }
}
