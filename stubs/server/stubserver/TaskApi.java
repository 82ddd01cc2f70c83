/*
 * Part of the server stand-in (see StubServer): the tasks. Task areas and their types, the tasks
 * with their steps and the proofs (claims) they ask for, the users' tasks (usertasks: state 1 under
 * review, 2 in progress, 3 done, 4 refused, 5 awaiting settlement; contents holds the proofs by
 * claim id), and the invitation tree (inviters: uid was invited by parent_id).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer.Json;

final class TaskApi {
    private static final int PAGE_SIZE = 5;

    private TaskApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.seed("task.json");

        server.route(r -> list(Store.array(store.table("taskareas"))), "/api/Mission/mission_type");

        server.route(r -> {
            int area = r.intParam("id", 0);
            return list(Store.array(store.where("tasktypes", t -> area == 0 || t.get("aid").getAsInt() == area)));
        }, "/api/Mission/typelist");

        server.route(r -> {
            String name = r.param("name", "");
            int area = r.intParam("type", 0);
            int category = r.intParam("category", 0);
            List<JsonObject> tasks = store.where("tasks", t -> t.get("nums").getAsInt() > 0
                    && t.get("name").getAsString().contains(name)
                    && (area == 0 || t.get("type").getAsInt() == area)
                    && (category == 0 || t.get("sontype").getAsInt() == category));
            String order = r.param("order", "addtime");
            Comparator<JsonObject> sort;
            if (order.equals("money")) {
                sort = Comparator.comparing((JsonObject t) -> new BigDecimal(t.get("money").getAsString())).reversed();
            } else if (order.equals("end_time")) {
                sort = Comparator.comparing(t -> t.get("end_time").getAsString());
            } else {
                sort = Comparator.comparing((JsonObject t) -> t.get("addtime").getAsString()).reversed();
            }
            tasks.sort(sort);
            return Json.ok(Store.page(tasks, r.intParam("page", 1), PAGE_SIZE));
        }, "/api/Mission/index");

        server.route(r -> {
            JsonObject task = store.find("tasks", r.intParam("id", -1));
            if (task == null) {
                return Json.fail("任务不存在");
            }
            int uid = r.intParam("uid", -1);
            JsonObject data = task.deepCopy();
            data.add("step", Store.array(byTask(store, "tasksteps", task)));
            data.add("claim", Store.array(byTask(store, "taskclaims", task)));
            JsonObject answer = Json.ok(data);
            answer.addProperty("status", held(store, uid, task) == null ? 0 : 1);
            return answer;
        }, "/api/mission/missiondetail");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject task = store.find("tasks", r.intParam("mid", -1));
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (task == null) {
                return Json.fail("任务不存在");
            }
            if (held(store, user.get("id").getAsInt(), task) != null) {
                return Json.fail("您已领取过该任务");
            }
            if (task.get("nums").getAsInt() <= 0) {
                return Json.fail("任务名额已满");
            }
            task.addProperty("nums", task.get("nums").getAsInt() - 1);
            String now = Apis.now();
            JsonObject mine = new JsonObject();
            mine.add("uid", user.get("id"));
            mine.add("mid", task.get("id"));
            mine.addProperty("state", 2);
            mine.addProperty("date", now);
            mine.addProperty("end_time", hoursLater(now, task.get("task_time").getAsInt()));
            mine.addProperty("submit_num", 0);
            mine.addProperty("refusemsg", "");
            mine.addProperty("complete_time", "");
            mine.add("contents", new JsonObject());
            store.insert("usertasks", mine);
            JsonObject data = new JsonObject();
            data.add("id", mine.get("id"));
            return Json.ok("领取成功", data);
        }, "/api/mission/accept_mission");

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int state = r.intParam("state", 2);
            List<JsonObject> mine = store.where("usertasks", m -> m.get("uid").getAsInt() == uid && m.get("state").getAsInt() == state);
            mine.sort(Comparator.comparing((JsonObject m) -> m.get("id").getAsInt()).reversed());
            JsonObject page = Store.page(mine, r.intParam("page", 1), PAGE_SIZE);
            JsonArray rows = new JsonArray();
            for (JsonElement row : page.getAsJsonArray("data")) {
                JsonObject task = store.find("tasks", row.getAsJsonObject().get("mid").getAsInt());
                JsonObject item = new JsonObject();
                item.add("id", row.getAsJsonObject().get("id"));
                for (String key : new String[]{"name", "num", "nums", "money", "end_time"}) {
                    item.add(key, task.get(key));
                }
                rows.add(item);
            }
            page.add("data", rows);
            JsonObject answer = Json.ok(null);
            answer.add("list", page);
            return answer;
        }, "/api/Mission/user_mission");

        server.route(r -> {
            JsonObject mine = store.find("usertasks", r.intParam("id", -1));
            if (mine == null) {
                return Json.fail("任务不存在");
            }
            JsonObject task = store.find("tasks", mine.get("mid").getAsInt());
            JsonObject data = new JsonObject();
            for (String key : new String[]{"name", "money", "d_money", "prompt", "submit_limit"}) {
                data.add(key, task.get(key));
            }
            for (String key : new String[]{"state", "date", "end_time", "submit_num", "refusemsg", "complete_time"}) {
                data.add(key, mine.get(key));
            }
            JsonObject contents = mine.getAsJsonObject("contents");
            JsonArray describe = new JsonArray();
            for (JsonObject claim : byTask(store, "taskclaims", task)) {
                JsonObject item = claim.deepCopy();
                item.addProperty("content", contents.has(claim.get("id").getAsString())
                        ? contents.get(claim.get("id").getAsString()).getAsString() : "");
                describe.add(item);
            }
            data.add("describe", describe);
            return Json.ok(data);
        }, "/api/mission/u_missiondetail");

        server.route(r -> {
            JsonObject mine = store.find("usertasks", r.intParam("id", -1));
            if (mine == null) {
                return Json.fail("任务不存在");
            }
            int state = mine.get("state").getAsInt();
            if (state != 2 && state != 4) {
                return Json.fail("该任务当前不能提交");
            }
            JsonObject task = store.find("tasks", mine.get("mid").getAsInt());
            if (mine.get("submit_num").getAsInt() >= task.get("submit_limit").getAsInt()) {
                return Json.fail("提交次数已用完");
            }
            JsonObject sent = new JsonObject();
            for (JsonElement claim : JsonParser.parseString(r.param("claim", "[]")).getAsJsonArray()) {
                JsonObject item = claim.getAsJsonObject();
                if (item.has("content") && !item.get("content").isJsonNull()) {
                    sent.add(item.get("id").getAsString(), item.get("content"));
                }
            }
            JsonObject contents = new JsonObject();
            for (JsonObject claim : byTask(store, "taskclaims", task)) {
                String id = claim.get("id").getAsString();
                if (!sent.has(id) || sent.get(id).getAsString().isEmpty()) {
                    return Json.fail(claim.get("title").getAsString());
                }
                contents.add(id, sent.get(id));
            }
            mine.add("contents", contents);
            mine.addProperty("submit_num", mine.get("submit_num").getAsInt() + 1);
            mine.addProperty("refusemsg", "");
            mine.addProperty("state", 1);
            return Json.ok("提交成功，请等待审核", null);
        }, "/api/mission/submit_mission");

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            JsonArray onelevel = new JsonArray();
            int counts = 0;
            for (JsonObject one : invitees(store, uid, 1)) {
                JsonArray twoleve = new JsonArray();
                for (JsonObject two : invitees(store, one.get("uid").getAsInt(), 2)) {
                    JsonArray thrleve = new JsonArray();
                    for (JsonObject three : invitees(store, two.get("uid").getAsInt(), 3)) {
                        thrleve.add(three);
                    }
                    two.add("thrleve", thrleve);
                    twoleve.add(two);
                    counts += 1 + thrleve.size();
                }
                one.add("twoleve", twoleve);
                onelevel.add(one);
                counts++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("counts", counts);
            data.add("onelevel", onelevel);
            return Json.ok(data);
        }, "/api/user/invitation");
    }

    private static JsonObject list(JsonArray rows) {
        JsonObject answer = Json.ok(null);
        answer.add("list", rows);
        return answer;
    }

    /** The steps or claims of a task, in their order. */
    private static List<JsonObject> byTask(Store store, String table, JsonObject task) {
        List<JsonObject> rows = store.where(table, row -> row.get("mid").getAsInt() == task.get("id").getAsInt());
        rows.sort(Comparator.comparing(row -> row.get("sort").getAsInt()));
        return rows;
    }

    /** The user's own task made from this task, if the user has accepted it. */
    private static JsonObject held(Store store, int uid, JsonObject task) {
        return store.first("usertasks", m -> m.get("uid").getAsInt() == uid && m.get("mid").getAsInt() == task.get("id").getAsInt());
    }

    /**
     * The users the given user invited, as rows of the tree at the given level (1 to 3): each
     * with the number of users it invited in turn under onenum, twonum or thrnum.
     */
    private static List<JsonObject> invitees(Store store, int parent, int level) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject link : store.where("inviters", i -> i.get("parent_id").getAsInt() == parent)) {
            int uid = link.get("uid").getAsInt();
            JsonObject user = store.find("users", uid);
            JsonObject row = new JsonObject();
            row.add("nickname", user.get("nickname"));
            row.add("avatar", user.get("avatar"));
            row.addProperty("uid", uid);
            row.addProperty("parent_id", parent);
            row.addProperty("level_id", user.has("level_id") ? user.get("level_id").getAsInt() : 1);
            row.addProperty(new String[]{"onenum", "twonum", "thrnum"}[level - 1],
                    store.where("inviters", c -> c.get("parent_id").getAsInt() == uid).size());
            rows.add(row);
        }
        return rows;
    }

    private static String hoursLater(String time, int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return format.format(new Date(format.parse(time).getTime() + hours * 3600000L));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
