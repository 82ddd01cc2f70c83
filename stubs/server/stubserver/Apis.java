/*
 * Part of the server stand-in (see StubServer): the endpoints, by the area of the app that calls
 * them. Each one does the work its callers expect on the data in the Store.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import stubserver.StubServer.Json;
import stubserver.StubServer.Request;

final class Apis {
    private Apis() {
    }

    static void register(StubServer server) {
        server.store.seed("seed.json");
        account(server);
        social(server);
        TaskApi.register(server);
        MineApi.register(server);
        // Before VideoApi, which points the seed's videos at the file it serves.
        DynamicApi.register(server);
        VideoApi.register(server);
        MallApi.register(server);
        PublishApi.register(server);
    }

    static JsonObject user(Store store, Request request, String key) {
        return store.find("users", request.intParam(key, -1));
    }

    /** Log in, the profile, binding a phone, and the app's version. */
    private static void account(StubServer server) {
        Store store = server.store;
        Random random = new Random();

        server.route(r -> {
            JsonObject user = user(store, r, "uid");
            return user == null ? Json.fail("用户不存在") : Json.ok(profile(store, user));
        }, "/api/User/getUserInfo");

        server.route(r -> Json.ok(store.find("versions", 1)), "/api/index/version");

        server.route(r -> {
            String code = r.param("code", "");
            if (code.isEmpty()) {
                return Json.fail("授权失败");
            }
            JsonObject user = store.first("users", u -> code.equals(u.get("openid").getAsString()));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("openid", code);
                for (String empty : new String[]{"nickname", "avatar", "phone", "sex", "email", "address", "birthtime"}) {
                    user.addProperty(empty, "");
                }
                user.addProperty("money", "0.00");
                user.addProperty("goldcoin", 0);
                user.addProperty("level_id", 1);
                user.addProperty("levelname", "普通会员");
                store.insert("users", user);
                user.addProperty("unique_id", String.valueOf(100000 + user.get("id").getAsInt()));
            }
            JsonObject data = profile(store, user);
            data.addProperty("nickName", user.get("nickname").getAsString());
            for (String key : new String[]{"phone", "sex", "email", "address", "birthtime"}) {
                data.add(key, user.get(key));
            }
            return Json.ok("登录成功", data);
        }, "/api/user/appLogin");

        server.route(r -> {
            String mobile = r.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                return Json.fail("手机号格式不正确");
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            sms.addProperty("code", String.valueOf(100000 + random.nextInt(900000)));
            store.table("sms").removeIf(s -> mobile.equals(s.get("mobile").getAsString()));
            store.insert("sms", sms);
            return Json.ok("验证码已发送", null);
        }, "/api/user/sendSms");

        server.route(r -> {
            JsonObject user = user(store, r, "uid");
            String mobile = r.param("mobile", "");
            JsonObject sms = store.first("sms", s -> mobile.equals(s.get("mobile").getAsString()));
            if (user == null) {
                return Json.fail("用户不存在");
            }
            if (sms == null || !sms.get("code").getAsString().equals(r.param("code"))) {
                return Json.fail("验证码错误");
            }
            store.table("sms").remove(sms);
            user.addProperty("phone", mobile);
            return Json.ok("绑定成功", null);
        }, "/api/user/userBPhone");

        server.route(r -> {
            JsonObject user = user(store, r, "uid");
            if (user == null) {
                return Json.fail("用户不存在");
            }
            for (String key : new String[]{"nickname", "avatar", "sex"}) {
                if (r.param(key) != null) {
                    user.addProperty(key, r.param(key));
                }
            }
            return Json.ok("保存成功", null);
        }, "/api/user/personal");

        server.route(r -> {
            StubServer.Upload file = r.files.get("file");
            return file == null ? Json.fail("请选择文件")
                    : Json.ok("上传成功", new JsonPrimitive(store.saveFile(file.fileName, file.bytes).substring(1)));
        }, "/api/Upload/alone");
    }

    /** Following users, liking posts and videos, and the report types: shared by the feeds. */
    private static void social(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int target = r.intParam("id", -1);
            if (store.find("users", uid) == null || store.find("users", target) == null) {
                return Json.fail("用户不存在");
            }
            if (uid == target) {
                return Json.fail("不能关注自己");
            }
            JsonObject follow = store.first("follows", f -> f.get("uid").getAsInt() == uid && f.get("fid").getAsInt() == target);
            if (follow == null) {
                follow = new JsonObject();
                follow.addProperty("uid", uid);
                follow.addProperty("fid", target);
                store.insert("follows", follow);
            } else {
                store.table("follows").remove(follow);
            }
            boolean following = isFollowing(store, uid, target);
            JsonObject data = new JsonObject();
            data.addProperty("follow", following ? 1 : 0);
            return Json.ok(following ? "关注成功" : "已取消关注", data);
        }, "/api/Dynamic/follow");

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int isWorks = r.intParam("is_works", 1);
            int worksId = r.intParam("works_id", -1);
            if (store.find("users", uid) == null) {
                return Json.fail("请先登录");
            }
            // Without del (the user page's posts send none) a like toggles.
            boolean unlike = r.param("del") == null ? praised(store, uid, isWorks, worksId) : "1".equals(r.param("del"));
            return setPraise(store, uid, isWorks, worksId, !unlike);
        }, "/api/dynamic/create_p");

        server.route(r -> {
            JsonObject page = new JsonObject();
            page.add("data", Store.array(store.table("reporttypes")));
            return Json.ok(page);
        }, "/api/Moves/reporttype");
    }

    /**
     * Stores a comment (uid, works_id, content) on a row of the works table, or a reply under one
     * of its top comments (review_id), in the comments table.
     */
    static JsonObject addComment(Store store, Request r, String works, String comments, String noWorks) {
        JsonObject user = user(store, r, "uid");
        int id = r.intParam("works_id", -1);
        int reviewId = r.intParam("review_id", 0);
        String content = r.param("content", "").trim();
        if (user == null) {
            return Json.fail("请先登录");
        }
        if (store.find(works, id) == null) {
            return Json.fail(noWorks);
        }
        if (content.isEmpty()) {
            return Json.fail("评论内容不能为空");
        }
        JsonObject parent = store.find(comments, reviewId);
        if (reviewId != 0 && (parent == null || parent.get("works_id").getAsInt() != id
                || parent.get("review_id").getAsInt() != 0)) {
            return Json.fail("回复的评论不存在");
        }
        JsonObject comment = new JsonObject();
        comment.add("uid", user.get("id"));
        comment.addProperty("works_id", id);
        comment.addProperty("review_id", reviewId);
        comment.addProperty("content", content);
        comment.addProperty("addtime", now());
        store.insert(comments, comment);
        JsonObject data = new JsonObject();
        data.add("id", comment.get("id"));
        return Json.ok(reviewId == 0 ? "评论成功" : "回复成功", data);
    }

    static boolean isFollowing(Store store, int uid, int target) {
        return store.first("follows", f -> f.get("uid").getAsInt() == uid && f.get("fid").getAsInt() == target) != null;
    }

    /** isWorks: 1 for a post, 2 for a video, as the app sends it. */
    static int praiseCount(Store store, int isWorks, int worksId) {
        return store.where("praises", p -> p.get("is_works").getAsInt() == isWorks && p.get("works_id").getAsInt() == worksId).size();
    }

    /** Likes or unlikes a post (isWorks 1) or a video (2) for the user, and answers its like count. */
    static JsonObject setPraise(Store store, int uid, int isWorks, int worksId, boolean like) {
        JsonObject praise = store.first("praises", p -> p.get("uid").getAsInt() == uid
                && p.get("is_works").getAsInt() == isWorks && p.get("works_id").getAsInt() == worksId);
        if (!like && praise != null) {
            store.table("praises").remove(praise);
        } else if (like && praise == null) {
            praise = new JsonObject();
            praise.addProperty("uid", uid);
            praise.addProperty("is_works", isWorks);
            praise.addProperty("works_id", worksId);
            store.insert("praises", praise);
        }
        JsonObject data = new JsonObject();
        data.addProperty("praisenum", praiseCount(store, isWorks, worksId));
        return Json.ok(data);
    }

    static boolean praised(Store store, int uid, int isWorks, int worksId) {
        return store.first("praises", p -> p.get("uid").getAsInt() == uid
                && p.get("is_works").getAsInt() == isWorks && p.get("works_id").getAsInt() == worksId) != null;
    }

    /**
     * Changes the user's balance (users.money, a "0.00" string) by delta, and records it in the
     * balance records (yuerlog). Answers false, changing nothing, when the balance is short.
     */
    static boolean addMoney(Store store, JsonObject user, BigDecimal delta, String route) {
        BigDecimal money = new BigDecimal(user.get("money").getAsString()).add(delta);
        if (money.signum() < 0) {
            return false;
        }
        user.addProperty("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject record = new JsonObject();
        record.add("uid", user.get("id"));
        record.addProperty("route", route);
        record.addProperty("consumption", (delta.signum() > 0 ? "+" : "") + delta.setScale(2, RoundingMode.HALF_UP).toPlainString());
        record.addProperty("add_time", now());
        store.insert("yuerlog", record);
        return true;
    }

    /** The same for the user's coins (users.goldcoin, an int), recorded in coinlog. */
    static boolean addCoins(Store store, JsonObject user, int delta, String route) {
        int coins = user.get("goldcoin").getAsInt() + delta;
        if (coins < 0) {
            return false;
        }
        user.addProperty("goldcoin", coins);
        JsonObject record = new JsonObject();
        record.add("uid", user.get("id"));
        record.addProperty("route", route);
        record.addProperty("money", (delta > 0 ? "+" : "") + delta);
        record.addProperty("addtime", now());
        store.insert("coinlog", record);
        return true;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The profile fields the app reads from getUserInfo (UserMsgBean). */
    static JsonObject profile(Store store, JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("id", user.get("id"));
        data.add("nickname", user.get("nickname"));
        data.add("avatar", user.get("avatar"));
        data.add("unique_id", user.get("unique_id"));
        data.add("money", user.get("money"));
        data.add("levelName", user.get("levelname"));
        JsonObject share = store.find("shares", 1).deepCopy();
        share.addProperty("url", share.get("url").getAsString() + "?uid=" + user.get("id").getAsInt());
        data.add("share", share);
        return data;
    }
}
