/*
 * Part of the server stand-in (see StubServer): the follow tab and the posts. The videos of the
 * users one follows, deleting one's own video, the post feed and a user's posts by page, a post's
 * likers, its comments with their replies, reports, deleting a post or a comment, publishing a
 * post, the fans and following lists, and a user's page (UserDataManager).
 *
 * Tables (seeded from dynamic.json, with the users 41 to 43, their follows, videos and likes):
 * - dynamics {id, uid, text, location, lat, lng, photo[], time}: the posts. uid is the author,
 *   photo the urls of the pictures (an upload's path under the image host), time
 *   "yyyy-MM-dd HH:mm". A post's likes are Apis' praises with is_works 1.
 * - dcomments {id, uid, works_id, review_id, content, addtime}: review_id is 0 for a comment on
 *   the post, else the id of the comment it answers.
 * - dreports {works_id, uid, report_type, addtime}: reported posts; uid is the post's author.
 * Follows are Apis' follows, videos VideoApi's videos.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Json;

final class DynamicApi {
    /** Followed users' videos per page. */
    private static final int VIDEO_PAGE = 6;
    /** Posts per page of the feed and of a user's posts. */
    private static final int POST_PAGE = 5;
    /** Comments, likers, fans and followed users per page. */
    private static final int LIST_PAGE = 10;
    private static final int MAX_PHOTOS = 9;
    /** Where the uploaded pictures are served (StringUtil.imgbaseUrl). */
    private static final String IMAGE_HOST = "https://cdn.example/";

    private DynamicApi() {
    }

    static void register(StubServer server) {
        server.store.seed("dynamic.json");
        videos(server);
        posts(server);
        comments(server);
        follows(server);
        userPage(server);
    }

    /** The videos of the users one follows, and deleting one's own video. */
    private static void videos(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject video : newestFirst(store.where("videos", v -> Apis.isFollowing(store, uid, v.get("uid").getAsInt())))) {
                found.add(VideoApi.video(store, video, uid));
            }
            JsonObject data = new JsonObject();
            data.add("list", Store.page(found, r.intParam("page", 1), VIDEO_PAGE));
            return Json.ok(data);
        }, "/api/video/videoList");

        server.route(r -> {
            JsonObject video = store.find("videos", r.intParam("v_id", -1));
            if (video == null) {
                return Json.fail("视频不存在");
            }
            if (video.get("uid").getAsInt() != r.intParam("uid", -1)) {
                return Json.fail("只能删除自己的视频");
            }
            int id = video.get("id").getAsInt();
            store.table("videos").remove(video);
            store.table("praises").removeIf(p -> p.get("is_works").getAsInt() == 2 && p.get("works_id").getAsInt() == id);
            store.table("vcomments").removeIf(c -> c.get("works_id").getAsInt() == id);
            return Json.ok("删除成功", null);
        }, "/api/moves/delvideo");
    }

    /** The feed, a user's posts, the likers, reports, publishing and deleting. */
    private static void posts(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : newestFirst(store.table("dynamics"))) {
                found.add(post(store, post, uid));
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", Store.page(found, r.intParam("page", 1), POST_PAGE));
            return answer;
        }, "/api/Dynamic/alldynamic");

        // A user's posts (uids, by page), or one post of theirs (uid and id, for its detail).
        server.route(r -> {
            int owner = r.intParam("uids", r.intParam("uid", -1));
            int viewer = r.intParam("uid", owner);
            int id = r.intParam("id", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : newestFirst(store.where("dynamics", p -> p.get("uid").getAsInt() == owner
                    && (id == -1 || p.get("id").getAsInt() == id)))) {
                found.add(userPost(store, post, viewer));
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", Store.page(found, r.intParam("page", 1), POST_PAGE));
            return answer;
        }, "/api/dynamic/index");

        server.route(r -> {
            int id = r.intParam("works_id", -1);
            List<JsonObject> likers = new ArrayList<>();
            for (JsonObject praise : newestFirst(store.where("praises", p -> p.get("is_works").getAsInt() == 1
                    && p.get("works_id").getAsInt() == id))) {
                JsonObject user = store.find("users", praise.get("uid").getAsInt());
                if (user != null) {
                    JsonObject liker = new JsonObject();
                    liker.add("uid", user.get("id"));
                    liker.addProperty("username", text(user, "nickname"));
                    liker.addProperty("avatar", text(user, "avatar"));
                    likers.add(liker);
                }
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", Store.page(likers, r.intParam("page", 1), LIST_PAGE));
            return answer;
        }, "/api/dynamic/Praise");

        server.route(r -> {
            JsonObject post = store.find("dynamics", r.intParam("works_id", -1));
            JsonObject type = store.find("reporttypes", r.intParam("report_type", -1));
            if (post == null) {
                return Json.fail("动态不存在");
            }
            if (type == null || type.get("is_show").getAsInt() != 1) {
                return Json.fail("请选择举报类型");
            }
            JsonObject report = new JsonObject();
            report.add("works_id", post.get("id"));
            report.add("uid", post.get("uid"));
            report.add("report_type", type.get("id"));
            report.addProperty("addtime", Apis.now());
            store.insert("dreports", report);
            return Json.ok("举报成功", null);
        }, "/api/Dynamic/Report_dorepost");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            String text = r.param("text", "").trim();
            JsonArray photos = new JsonArray();
            for (String path : r.param("photo", "").split(",")) {
                if (!path.trim().isEmpty()) {
                    photos.add(path.trim().startsWith("http") ? path.trim() : IMAGE_HOST + path.trim());
                }
            }
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (text.isEmpty() && photos.size() == 0) {
                return Json.fail("请输入内容或添加图片");
            }
            if (photos.size() > MAX_PHOTOS) {
                return Json.fail("最多发布" + MAX_PHOTOS + "张图片");
            }
            JsonObject post = new JsonObject();
            post.add("uid", user.get("id"));
            post.addProperty("text", text);
            post.addProperty("location", r.param("location", ""));
            post.addProperty("lat", r.param("lat", "0"));
            post.addProperty("lng", r.param("lng", "0"));
            post.add("photo", photos);
            post.addProperty("time", Apis.now().substring(0, 16));
            store.insert("dynamics", post);
            return Json.ok("发布成功", null);
        }, "/api/dynamic/create");

        // table "Dynamic" deletes a post with its comments, likes and reports; "Comment" a comment
        // with its replies. Each only by its author.
        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int id = r.intParam("id", -1);
            if ("Dynamic".equals(r.param("table"))) {
                JsonObject post = store.find("dynamics", id);
                if (post == null) {
                    return Json.fail("动态不存在");
                }
                if (post.get("uid").getAsInt() != uid) {
                    return Json.fail("只能删除自己的动态");
                }
                store.table("dynamics").remove(post);
                store.table("dcomments").removeIf(c -> c.get("works_id").getAsInt() == id);
                store.table("praises").removeIf(p -> p.get("is_works").getAsInt() == 1 && p.get("works_id").getAsInt() == id);
                store.table("dreports").removeIf(p -> p.get("works_id").getAsInt() == id);
                return Json.ok("删除成功", null);
            }
            if ("Comment".equals(r.param("table"))) {
                JsonObject comment = store.find("dcomments", id);
                if (comment == null) {
                    return Json.fail("评论不存在");
                }
                if (comment.get("uid").getAsInt() != uid) {
                    return Json.fail("只能删除自己的评论");
                }
                store.table("dcomments").removeIf(c -> c.get("id").getAsInt() == id || c.get("review_id").getAsInt() == id);
                return Json.ok("删除成功", null);
            }
            return Json.fail("参数错误");
        }, "/api/dynamic/del");
    }

    /** A post's comments with their replies, and commenting or replying. */
    private static void comments(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int id = r.intParam("works_id", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : newestFirst(store.where("dcomments", c -> c.get("works_id").getAsInt() == id
                    && c.get("review_id").getAsInt() == 0))) {
                JsonObject comment = row.deepCopy();
                int commentId = row.get("id").getAsInt();
                JsonObject author = store.find("users", row.get("uid").getAsInt());
                comment.addProperty("nickname", author == null ? "" : text(author, "nickname"));
                comment.addProperty("avatar", author == null ? "" : text(author, "avatar"));
                comment.addProperty("dates", row.get("addtime").getAsString().substring(5, 16));
                JsonArray replies = new JsonArray();
                for (JsonObject reply : store.where("dcomments", c -> c.get("review_id").getAsInt() == commentId)) {
                    JsonObject son = reply.deepCopy();
                    JsonObject replier = store.find("users", reply.get("uid").getAsInt());
                    son.addProperty("sonname", replier == null ? "" : text(replier, "nickname"));
                    replies.add(son);
                }
                comment.add("soncom", replies);
                found.add(comment);
            }
            return Json.ok(Store.page(found, r.intParam("page", 1), LIST_PAGE));
        }, "/api/dynamic/comment");

        server.route(r -> Apis.addComment(store, r, "dynamics", "dcomments", "动态不存在"), "/api/dynamic/create_c");
    }

    /** The users someone follows (type 1) and their fans (type 2). */
    private static void follows(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            boolean fans = "2".equals(r.param("type"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject follow : newestFirst(store.where("follows", f -> f.get(fans ? "fid" : "uid").getAsInt() == uid))) {
                JsonObject user = store.find("users", follow.get(fans ? "uid" : "fid").getAsInt());
                if (user != null) {
                    int id = user.get("id").getAsInt();
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", id);
                    row.addProperty("nickname", text(user, "nickname"));
                    row.addProperty("avatar", text(user, "avatar"));
                    row.addProperty("is_follow", Apis.isFollowing(store, uid, id) ? 1 : 0);
                    found.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", Store.page(found, r.intParam("page", 1), LIST_PAGE));
            return Json.ok(data);
        }, "/api/Dynamic/follow_index");
    }

    /** A user's page: the profile with its counts, the videos and the posts, seen by uid. */
    private static void userPage(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uids");
            int viewer = r.intParam("uid", -1);
            if (user == null) {
                return Json.fail("用户不存在");
            }
            int id = user.get("id").getAsInt();
            JsonObject info = new JsonObject();
            info.addProperty("uid", id);
            info.addProperty("nickname", text(user, "nickname"));
            info.addProperty("avatar", text(user, "avatar"));
            info.addProperty("sex", number(text(user, "sex")));
            info.addProperty("unique_id", text(user, "unique_id"));
            info.addProperty("level_name", text(user, "levelname"));
            info.addProperty("follow", Apis.isFollowing(store, viewer, id) ? "1" : "0");
            info.addProperty("follow_num", store.where("follows", f -> f.get("uid").getAsInt() == id).size());
            info.addProperty("fans_num", store.where("follows", f -> f.get("fid").getAsInt() == id).size());

            int praised = 0;
            JsonArray videos = new JsonArray();
            for (JsonObject row : newestFirst(store.where("videos", v -> v.get("uid").getAsInt() == id))) {
                JsonObject video = VideoApi.video(store, row, viewer);
                video.add("music", video.get("music_name"));
                video.add("commentNum", video.get("commentnum"));
                video.add("praise", video.get("praises"));
                praised += video.get("praisenum").getAsInt();
                videos.add(video);
            }
            JsonObject videoList = new JsonObject();
            videoList.addProperty("current_page", 1);
            videoList.addProperty("last_page", 1);
            videoList.addProperty("per_page", videos.size());
            videoList.add("data", videos);

            JsonArray posts = new JsonArray();
            for (JsonObject row : newestFirst(store.where("dynamics", p -> p.get("uid").getAsInt() == id))) {
                JsonObject post = userPost(store, row, viewer);
                praised += post.get("praisenum").getAsInt();
                posts.add(post);
            }
            JsonObject dynamic = new JsonObject();
            dynamic.add("data", posts);
            info.addProperty("praise_num", praised);

            JsonObject data = new JsonObject();
            data.add("userInfo", info);
            data.add("videoList", videoList);
            data.add("dynamic", dynamic);
            return Json.ok(data);
        }, "/api/User/getUserInfoData");
    }

    /** A post as the feed reads it (DynamicBean), for the user viewer. */
    static JsonObject post(Store store, JsonObject row, int viewer) {
        int id = row.get("id").getAsInt();
        int author = row.get("uid").getAsInt();
        JsonObject user = store.find("users", author);
        JsonObject post = new JsonObject();
        post.addProperty("id", id);
        post.addProperty("uid", author);
        post.addProperty("username", user == null ? "" : text(user, "nickname"));
        post.addProperty("avatar", user == null ? "" : text(user, "avatar"));
        post.addProperty("text", text(row, "text"));
        post.addProperty("location", text(row, "location"));
        post.add("photo", row.has("photo") ? row.get("photo").deepCopy() : new JsonArray());
        post.addProperty("time", text(row, "time"));
        post.addProperty("praisenum", Apis.praiseCount(store, 1, id));
        post.addProperty("praise", Apis.praised(store, viewer, 1, id) ? 1 : 0);
        post.addProperty("comment", store.where("dcomments", c -> c.get("works_id").getAsInt() == id).size());
        post.addProperty("report", store.where("dreports", p -> p.get("works_id").getAsInt() == id).size());
        post.addProperty("follow", Apis.isFollowing(store, viewer, author) ? 1 : 0);
        return post;
    }

    /**
     * A post as a user's lists read it (UserCenterDynamicBean, UserDynamic): the pictures as
     * {v: url}, with the author's sex and age, the time again as date and the comments as
     * commentNum.
     */
    private static JsonObject userPost(Store store, JsonObject row, int viewer) {
        JsonObject post = post(store, row, viewer);
        JsonArray photos = new JsonArray();
        for (JsonElement url : post.getAsJsonArray("photo")) {
            JsonObject photo = new JsonObject();
            photo.add("v", url);
            photos.add(photo);
        }
        post.add("photo", photos);
        JsonObject user = store.find("users", post.get("uid").getAsInt());
        String birth = user == null ? "" : text(user, "birthtime");
        post.addProperty("sex", number(user == null ? "" : text(user, "sex")));
        post.addProperty("age", birth.length() < 4 ? 0 : LocalDate.now().getYear() - number(birth.substring(0, 4)));
        post.add("date", post.get("time"));
        post.add("commentNum", post.get("comment"));
        return post;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return sorted;
    }

    /** A text field of a row, "" when it has none. */
    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
