/*
 * Part of the server stand-in (see StubServer): the mall. Goods and their types, the order from
 * confirming to paying, shipping state and receipt, and the users' addresses.
 *
 * An order's status: 0 to pay, 1 to ship, 2 to receive, 3 received, 6 cancelled; a deleted order
 * keeps its status with show 0 and is no longer listed. Prices are in yuan ("0.00" strings); the
 * coin prices are 100 coins a yuan, and so is the freight when it is paid in coins. A member of
 * level 5 pays discount_price less discount_price5 (the same for coins).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import stubserver.StubServer.Json;
import stubserver.StubServer.Request;

final class MallApi {
    private static final BigDecimal FREIGHT = new BigDecimal("10.00");
    private static final int COINS_PER_YUAN = 100;
    private static final int GOODS_PAGE = 5;
    private static final int ORDER_PAGE = 3;
    private static final String ROUTE = "商城购物";
    private static final String INCOMPLETE = "请填写收货人、手机号码和详细地址";

    private MallApi() {
    }

    static void register(StubServer server) {
        server.store.seed("mall.json");
        goods(server);
        orders(server);
        payment(server);
        addresses(server);
    }

    private static void goods(StubServer server) {
        Store store = server.store;

        server.route(r -> Json.ok(Store.array(store.table("goodstypes"))), "/api/index/goodstype");

        // Fg_Mall reads the page count as data.last_page, MallActivity as "page".
        server.route(r -> {
            int type = r.intParam("goods_type", 0);
            String key = r.param("key", "");
            List<JsonObject> rows = store.where("goods", g -> (type == 0 || g.get("goods_type").getAsInt() == type)
                    && g.get("title").getAsString().contains(key));
            JsonObject page = Store.page(rows, r.intParam("page", 1), GOODS_PAGE);
            JsonObject answer = Json.ok(page);
            answer.add("page", page.get("last_page"));
            return answer;
        }, "/api/index/getgoods");

        server.route(r -> {
            JsonObject goods = store.find("goods", r.intParam("id", -1));
            return goods == null ? Json.fail("商品不存在") : Json.ok(goods);
        }, "/api/index/getdetail");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject goods = store.find("goods", r.intParam("goodsid", -1));
            if (user == null || goods == null) {
                return Json.fail(user == null ? "请先登录" : "商品不存在");
            }
            JsonObject address = store.first("addresses", a -> a.get("uid").getAsInt() == user.get("id").getAsInt()
                    && a.get("is_default").getAsInt() == 1);
            JsonObject data = new JsonObject();
            data.add("title", goods.get("title"));
            data.addProperty("price", money(unitPrice(user, goods)));
            data.add("image", goods.get("image"));
            data.add("address", address == null ? new JsonPrimitive("") : address);
            return Json.ok(data);
        }, "/api/order/confirmorder");

        server.route(r -> {
            if (Apis.user(store, r, "uid") == null) {
                return Json.fail("请先登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("freight", FREIGHT.intValue());
            return Json.ok(data);
        }, "/api/order/freight");
    }

    private static void orders(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject goods = store.find("goods", r.intParam("goodsid", -1));
            JsonObject address = store.find("addresses", r.intParam("address", -1));
            int num = r.intParam("num", 0);
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (goods == null || num < 1) {
                return Json.fail("商品不存在");
            }
            if (address == null || address.get("uid").getAsInt() != user.get("id").getAsInt()) {
                return Json.fail("请选择收货地址");
            }
            BigDecimal price = unitPrice(user, goods);
            int coins = goods.get("discount_goldcoin").getAsInt();
            if (user.get("level_id").getAsInt() == 5) {
                coins -= goods.get("discount_goldcoin5").getAsInt();
            }
            JsonObject item = new JsonObject();
            item.add("goods_id", goods.get("id"));
            item.addProperty("number", num);
            item.add("image", goods.get("image"));
            item.add("title", goods.get("title"));
            item.addProperty("price", money(price));
            item.addProperty("total_money", money(price.multiply(BigDecimal.valueOf(num))));
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject shipTo = new JsonObject();
            for (String key : new String[]{"username", "phone", "province", "city", "area", "address"}) {
                shipTo.add(key, address.get(key));
            }

            JsonObject order = new JsonObject();
            order.add("uid", user.get("id"));
            order.addProperty("status", 0);
            order.addProperty("show", 1);
            order.addProperty("total", money(price.multiply(BigDecimal.valueOf(num)).add(FREIGHT)));
            order.addProperty("goldcoin", coins * num + FREIGHT.intValue() * COINS_PER_YUAN);
            order.addProperty("freight", money(FREIGHT));
            order.addProperty("remarks", r.param("remarks", ""));
            order.addProperty("add_time", Apis.now());
            for (String empty : new String[]{"timestamp", "courier", "express", "receipt_time"}) {
                order.addProperty(empty, "");
            }
            order.add("address", shipTo);
            order.add("goods", items);
            store.insert("orders", order);
            String tradeNo = "YK" + Apis.now().replaceAll("\\D", "").substring(0, 8) + String.format("%04d", order.get("id").getAsInt());
            order.addProperty("trade_no", tradeNo);
            return Json.ok("下单成功", new JsonPrimitive(tradeNo));
        }, "/api/order/setorder");

        server.route(r -> {
            JsonObject order = byTradeNo(store, r.param("id", ""));
            return order == null ? Json.fail("订单不存在") : Json.ok(order);
        }, "/api/order/getorder");

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int state = r.intParam("state", 99);
            List<JsonObject> rows = store.where("orders", o -> o.get("uid").getAsInt() == uid
                    && o.get("show").getAsInt() == 1 && (state == 99 || o.get("status").getAsInt() == state));
            rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
            JsonArray list = Store.page(rows, r.intParam("page", 1), ORDER_PAGE).getAsJsonArray("data");
            if (list.size() == 0) {
                return Json.fail("暂无订单");
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", list);
            return answer;
        }, "/api/order/getorderlist");

        server.route(r -> change(store, r, 0, "订单已取消", "该订单不能取消", o -> o.addProperty("status", 6)),
                "/api/order/orderdel");
        server.route(r -> change(store, r, 2, "已确认收货", "该订单还不能确认收货", o -> {
            o.addProperty("status", 3);
            o.addProperty("receipt_time", Apis.now());
        }), "/api/order/ordersure");
        server.route(r -> {
            JsonObject order = owned(store, r);
            int status = order == null ? -1 : order.get("status").getAsInt();
            if (status != 3 && status != 5 && status != 6) {
                return Json.fail("该订单不能删除");
            }
            order.addProperty("show", 0);
            return Json.ok("删除成功", null);
        }, "/api/order/ordershow");
    }

    /** Paying an order: the balance and coins here, WeChat and Alipay through their own services. */
    private static void payment(StubServer server) {
        Store store = server.store;

        // state: 1 WeChat, 2 balance, 3 coins, 4 balance and coins, 5 Alipay.
        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject order = byTradeNo(store, r.param("order_sn", ""));
            if (user == null || order == null) {
                return Json.fail(user == null ? "请先登录" : "订单不存在");
            }
            return Json.ok(split(user, order, r.intParam("state", 2)));
        }, "/api/order/paymenttype");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject order = byTradeNo(store, r.param("order_sn", ""));
            int state = r.intParam("state", 0);
            if (user == null || order == null || order.get("uid").getAsInt() != user.get("id").getAsInt()) {
                return Json.fail("订单不存在");
            }
            if (order.get("status").getAsInt() != 0) {
                return Json.fail("该订单不是待支付订单");
            }
            if (state < 2 || state > 4) {
                return Json.fail("支付方式错误");
            }
            JsonObject split = split(user, order, state);
            BigDecimal money = split.get("balance").getAsBigDecimal();
            int coins = split.get("goldcoin").getAsInt();
            if (new BigDecimal(user.get("money").getAsString()).compareTo(money) < 0) {
                return Json.fail("余额不足");
            }
            if (user.get("goldcoin").getAsInt() < coins) {
                return Json.fail("金币不足");
            }
            if (money.signum() > 0) {
                Apis.addMoney(store, user, money.negate(), ROUTE);
            }
            if (coins > 0) {
                Apis.addCoins(store, user, -coins, ROUTE);
            }
            order.addProperty("status", 1);
            order.addProperty("timestamp", Apis.now());
            return Json.ok("支付成功", null);
        }, "/api/pay/yuepay");

        // The prepay orders of WeChat Pay and Alipay; the order stays to pay until they report it paid.
        server.route(r -> {
            JsonObject order = byTradeNo(store, r.param("order_sn", ""));
            if (order == null || order.get("status").getAsInt() != 0) {
                return Json.fail("该订单不是待支付订单");
            }
            JsonObject data = new JsonObject();
            data.addProperty("appid", "YOUR_WX_APP_ID");
            data.addProperty("partnerid", "1900000109");
            // The prepay id is made here from a random UUID, whereas WeChat Pay issues it from its
            // unified order call; nothing is sent to WeChat.
            data.addProperty("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is an uppercase MD5 of the JSON text of the fields above, with no merchant
            // key, whereas WeChat Pay's app sign is taken over the sorted key=value pairs of these
            // fields joined with the merchant's API key.
            data.addProperty("sign", md5(data.toString()));
            return Json.ok(data);
        }, "/api/pay/appPay");

        server.route(r -> {
            JsonObject order = byTradeNo(store, r.param("id", ""));
            if (order == null || order.get("status").getAsInt() != 0) {
                return Json.fail("该订单不是待支付订单");
            }
            // The out_trade_no and total_amount sit at the top level of this string, whereas
            // Alipay's app pay puts them inside biz_content, with charset, sign_type, timestamp
            // and version as further parameters.
            String info = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no="
                    + order.get("trade_no").getAsString() + "&total_amount=" + order.get("total").getAsString();
            JsonObject data = new JsonObject();
            // The sign here is an MD5 of the parameter string, whereas Alipay signs app pay
            // parameters with the app's RSA private key (RSA2) and URL-encodes the values.
            data.addProperty("payData", info + "&sign=" + md5(info));
            return Json.ok(data);
        }, "/api/ali_pay2/pay");
    }

    private static void addresses(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            List<JsonObject> rows = store.where("addresses", a -> a.get("uid").getAsInt() == uid);
            rows.sort(Comparator.comparingInt((JsonObject a) -> -a.get("is_default").getAsInt()));
            return Json.ok(Store.array(rows));
        }, "/api/user/getaddress");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null || !complete(r)) {
                return Json.fail(user == null ? "请先登录" : INCOMPLETE);
            }
            JsonObject address = new JsonObject();
            address.add("uid", user.get("id"));
            saveAddress(store, r, store.insert("addresses", address));
            return Json.ok("添加成功", null);
        }, "/api/user/setaddress");

        server.route(r -> {
            JsonObject address = store.find("addresses", r.intParam("id", -1));
            if (address == null || address.get("uid").getAsInt() != r.intParam("uid", -1)) {
                return Json.fail("地址不存在");
            }
            if (!complete(r)) {
                return Json.fail(INCOMPLETE);
            }
            saveAddress(store, r, address);
            return Json.ok("保存成功", null);
        }, "/api/user/saveaddress");

        server.route(r -> {
            JsonObject address = store.find("addresses", r.intParam("id", -1));
            if (address == null) {
                return Json.fail("地址不存在");
            }
            store.table("addresses").remove(address);
            return Json.ok("删除成功", null);
        }, "/api/user/deladdress");
    }

    private static boolean complete(Request r) {
        for (String key : new String[]{"username", "phone", "address"}) {
            if (r.param(key, "").trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Fills the address from the request; a new default takes the default from the others. */
    private static void saveAddress(Store store, Request r, JsonObject address) {
        for (String key : new String[]{"username", "phone", "province", "city", "area", "address"}) {
            address.addProperty(key, r.param(key, ""));
        }
        int isDefault = r.intParam("is_default", 0) == 1 ? 1 : 0;
        if (isDefault == 1) {
            for (JsonObject other : store.where("addresses", a -> a.get("uid").getAsInt() == address.get("uid").getAsInt())) {
                other.addProperty("is_default", 0);
            }
        }
        address.addProperty("is_default", isDefault);
    }

    /** Moves the requesting user's order from one status to the next. */
    private static JsonElement change(Store store, Request r, int from, String done, String refused,
                                      Consumer<JsonObject> move) {
        JsonObject order = owned(store, r);
        if (order == null || order.get("status").getAsInt() != from) {
            return Json.fail(refused);
        }
        move.accept(order);
        return Json.ok(done, null);
    }

    /** The order with the request's id, if it is the requesting user's and not deleted. */
    private static JsonObject owned(Store store, Request r) {
        JsonObject order = store.find("orders", r.intParam("id", -1));
        return order != null && order.get("uid").getAsInt() == r.intParam("uid", -1)
                && order.get("show").getAsInt() == 1 ? order : null;
    }

    private static JsonObject byTradeNo(Store store, String tradeNo) {
        return store.first("orders", o -> tradeNo.equals(o.get("trade_no").getAsString()) && o.get("show").getAsInt() == 1);
    }

    private static BigDecimal unitPrice(JsonObject user, JsonObject goods) {
        BigDecimal price = new BigDecimal(goods.get("discount_price").getAsString());
        return user.get("level_id").getAsInt() == 5 ? price.subtract(new BigDecimal(goods.get("discount_price5").getAsString())) : price;
    }

    /**
     * What paying the order in the given way takes: {balance: yuan, goldcoin: coins}. Balance and
     * coins uses the user's coins in whole yuan first, up to the order's coin price, and the
     * balance for the rest.
     */
    private static JsonObject split(JsonObject user, JsonObject order, int state) {
        BigDecimal money = new BigDecimal(order.get("total").getAsString());
        int coins = 0;
        if (state == 3) {
            money = BigDecimal.ZERO;
            coins = order.get("goldcoin").getAsInt();
        } else if (state == 4) {
            coins = Math.min(user.get("goldcoin").getAsInt() / COINS_PER_YUAN * COINS_PER_YUAN, order.get("goldcoin").getAsInt());
            money = money.subtract(BigDecimal.valueOf(coins / COINS_PER_YUAN)).max(BigDecimal.ZERO);
        }
        JsonObject split = new JsonObject();
        split.addProperty("balance", new BigDecimal(money(money)));
        split.addProperty("goldcoin", coins);
        return split;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
