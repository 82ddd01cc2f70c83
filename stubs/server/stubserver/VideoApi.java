/*
 * Part of the server stand-in (see StubServer): the home videos. The categories, the feed by
 * category, likes, the watch reward, the detail and its likers, comments with their replies, likes
 * and reports, and the search of users, videos and posts.
 *
 * Tables (seeded from video.json):
 * - videotypes {id, name, remark, is_show}: the categories of the home tab and of publishing.
 * - videos {id, uid, type, title, desc, cover, video, file_id, music_name, playnum, addtime}: uid is
 *   the author (users.id), type a videotypes id, cover and video the urls of the files. The seed's
 *   videos are one placeholder file that the server serves (the players here decode nothing).
 *   A video's likes are Apis' praises with is_works 2, its comments the vcomments rows.
 *   video(store, row, uid) answers a row as the app reads it: these fields, plus the author's
 *   nickname and avatar, praisenum, commentnum, praises (1 when uid likes it, else 0) and
 *   is_follow (1 when uid follows the author, else 2).
 * - vcomments {id, uid, works_id, review_id, content, addtime}: review_id is 0 for a comment on the
 *   video, else the id of the comment it answers; vcommentlikes {uid, c_id} are their likes.
 * - vreports {uid, comment_id, works_id, report_type, addtime}: reported comments.
 * - vrewards {uid, works_id}: the videos each user has been rewarded for watching to the end.
 * The post search reads the posts, dynamics {id, uid, text, location, photo[], time}, which the
 * post feed's endpoints keep.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.Json;

final class VideoApi {
    /** Videos per page of a category. */
    private static final int PAGE_SIZE = 3;
    /** Comments, likers and search results per page. */
    private static final int LIST_SIZE = 10;
    /** Coins for watching a video to its end, once per video. */
    private static final int WATCH_REWARD = 10;

    private VideoApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.seed("video.json");
        String file = "https://cdn.example" + store.saveFile("video.mp4", "placeholder video".getBytes(StandardCharsets.UTF_8));
        for (JsonObject video : store.where("videos", v -> "video.mp4".equals(v.get("video").getAsString()))) {
            video.addProperty("video", file);
        }
        videos(server);
        comments(server);
        search(server);
    }

    /** The categories, the feed, likes, the reward, the detail and its likers. */
    private static void videos(StubServer server) {
        Store store = server.store;

        server.route(r -> Json.ok(Store.array(store.table("videotypes"))), "/api/moves/videotype");

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            int type = r.intParam("state", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject video : newestFirst(store.where("videos", v -> v.get("type").getAsInt() == type))) {
                found.add(video(store, video, uid));
            }
            JsonObject answer = Json.ok(null);
            answer.add("list", Store.page(found, r.intParam("page", 1), PAGE_SIZE));
            return answer;
        }, "/api/Moves/videolist");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            int id = r.intParam("works_id", -1);
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (store.find("videos", id) == null) {
                return Json.fail("视频不存在");
            }
            return Apis.setPraise(store, user.get("id").getAsInt(), 2, id, "1".equals(r.param("state")));
        }, "/api/moves/doparise");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            int id = r.intParam("works_id", -1);
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (store.find("videos", id) == null) {
                return Json.fail("视频不存在");
            }
            int uid = user.get("id").getAsInt();
            if (store.first("vrewards", w -> w.get("uid").getAsInt() == uid && w.get("works_id").getAsInt() == id) != null) {
                return Json.fail("这个视频已经领过奖励了");
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("uid", uid);
            reward.addProperty("works_id", id);
            store.insert("vrewards", reward);
            Apis.addCoins(store, user, WATCH_REWARD, "观看视频");
            return Json.ok("看完视频，奖励" + WATCH_REWARD + "金币", null);
        }, "/api/moves/goldcoins");

        server.route(r -> {
            JsonObject video = store.find("videos", r.intParam("id", -1));
            if (video == null) {
                return Json.fail("视频不存在");
            }
            video.addProperty("playnum", video.get("playnum").getAsInt() + 1);
            return Json.ok(video(store, video, r.intParam("uid", -1)));
        }, "/api/moves/videopage");

        server.route(r -> {
            int id = r.intParam("id", -1);
            List<JsonObject> likers = new ArrayList<>();
            for (JsonObject praise : newestFirst(store.where("praises", p -> p.get("is_works").getAsInt() == 2
                    && p.get("works_id").getAsInt() == id))) {
                JsonObject user = store.find("users", praise.get("uid").getAsInt());
                if (user != null) {
                    JsonObject liker = new JsonObject();
                    liker.add("uid", user.get("id"));
                    liker.addProperty("nickname", text(user, "nickname"));
                    liker.addProperty("avatar", text(user, "avatar"));
                    likers.add(liker);
                }
            }
            return Json.ok(Store.page(likers, r.intParam("page", 1), LIST_SIZE));
        }, "/api/moves/parise");
    }

    /** The comments of a video: the list, posting, deleting, liking and reporting. */
    private static void comments(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int id = r.intParam("id", -1);
            int uid = r.intParam("user_id", -1);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject comment : newestFirst(store.where("vcomments", c -> c.get("works_id").getAsInt() == id
                    && c.get("review_id").getAsInt() == 0))) {
                found.add(comment(store, comment, uid));
            }
            JsonObject page = Store.page(found, r.intParam("page", 1), LIST_SIZE);
            page.addProperty("total", commentCount(store, id));
            JsonObject answer = Json.ok(null);
            answer.add("list", page);
            return answer;
        }, "/api/moves/comment");

        server.route(r -> Apis.addComment(store, r, "videos", "vcomments", "视频不存在"), "/api/moves/docomment");

        server.route(r -> {
            JsonObject comment = store.find("vcomments", r.intParam("id", -1));
            if (comment == null) {
                return Json.fail("评论不存在");
            }
            if (comment.get("uid").getAsInt() != r.intParam("uid", -1)) {
                return Json.fail("只能删除自己的评论");
            }
            int id = comment.get("id").getAsInt();
            store.table("vcomments").removeIf(c -> c.get("id").getAsInt() == id || c.get("review_id").getAsInt() == id);
            return Json.ok("删除成功", null);
        }, "/api/moves/delcomment");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            int id = r.intParam("c_id", -1);
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (store.find("vcomments", id) == null) {
                return Json.fail("评论不存在");
            }
            int uid = user.get("id").getAsInt();
            JsonObject like = store.first("vcommentlikes", l -> l.get("uid").getAsInt() == uid && l.get("c_id").getAsInt() == id);
            if (like == null) {
                like = new JsonObject();
                like.addProperty("uid", uid);
                like.addProperty("c_id", id);
                store.insert("vcommentlikes", like);
            } else {
                store.table("vcommentlikes").remove(like);
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_fabulous", commentLiked(store, uid, id) ? 1 : 2);
            data.addProperty("fabulous_num", commentLikes(store, id));
            return Json.ok(data);
        }, "/api/moves/fabulous");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            JsonObject comment = store.find("vcomments", r.intParam("comment_id", -1));
            JsonObject type = store.find("reporttypes", r.intParam("report_type", -1));
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (comment == null || comment.get("works_id").getAsInt() != r.intParam("works_id", -1)) {
                return Json.fail("评论不存在");
            }
            if (type == null || type.get("is_show").getAsInt() != 1) {
                return Json.fail("请选择举报类型");
            }
            JsonObject report = new JsonObject();
            report.add("uid", user.get("id"));
            report.add("comment_id", comment.get("id"));
            report.add("works_id", comment.get("works_id"));
            report.add("report_type", type.get("id"));
            report.addProperty("addtime", Apis.now());
            store.insert("vreports", report);
            return Json.ok("举报成功", null);
        }, "/api/Dynamic/dorepost");
    }

    /** Users (type 1), videos (type 2) and posts (type 3) whose texts hold the key. */
    private static void search(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            int uid = r.intParam("uid", -1);
            String key = r.param("key", "");
            String type = r.param("type", "");
            List<JsonObject> found = new ArrayList<>();
            if ("1".equals(type) && !key.isEmpty()) {
                for (JsonObject user : store.where("users", u -> text(u, "nickname").contains(key) || text(u, "unique_id").contains(key))) {
                    int id = user.get("id").getAsInt();
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", id);
                    row.addProperty("nickname", text(user, "nickname"));
                    row.addProperty("avatar", text(user, "avatar"));
                    row.addProperty("unique_id", text(user, "unique_id"));
                    row.addProperty("num", store.where("follows", f -> f.get("fid").getAsInt() == id).size());
                    row.addProperty("is_follow", Apis.isFollowing(store, uid, id) ? 1 : 2);
                    found.add(row);
                }
            } else if ("2".equals(type) && !key.isEmpty()) {
                for (JsonObject video : newestFirst(store.where("videos", v -> text(v, "title").contains(key) || text(v, "desc").contains(key)))) {
                    found.add(video(store, video, uid));
                }
            } else if ("3".equals(type) && !key.isEmpty()) {
                for (JsonObject post : newestFirst(store.where("dynamics", p -> text(p, "text").contains(key)))) {
                    found.add(DynamicApi.post(store, post, uid));
                }
            }
            return Json.ok(Store.page(found, r.intParam("page", 1), LIST_SIZE));
        }, "/api/index/search");
    }

    /** A video row as the app reads it, for the user uid (-1 for nobody): see the top. */
    static JsonObject video(Store store, JsonObject row, int uid) {
        JsonObject video = row.deepCopy();
        int id = row.get("id").getAsInt();
        int author = row.get("uid").getAsInt();
        JsonObject user = store.find("users", author);
        video.addProperty("nickname", user == null ? "" : text(user, "nickname"));
        video.addProperty("avatar", user == null ? "" : text(user, "avatar"));
        video.addProperty("praisenum", Apis.praiseCount(store, 2, id));
        video.addProperty("praises", Apis.praised(store, uid, 2, id) ? 1 : 0);
        video.addProperty("commentnum", commentCount(store, id));
        video.addProperty("is_follow", Apis.isFollowing(store, uid, author) ? 1 : 2);
        return video;
    }

    /** The comments and replies on a video. */
    private static int commentCount(Store store, int videoId) {
        return store.where("vcomments", c -> c.get("works_id").getAsInt() == videoId).size();
    }

    /** A comment with its author, its likes and its replies (soncom), as the comment lists read it. */
    private static JsonObject comment(Store store, JsonObject row, int uid) {
        JsonObject comment = row.deepCopy();
        int id = row.get("id").getAsInt();
        JsonObject author = store.find("users", row.get("uid").getAsInt());
        comment.addProperty("is_works", 2);
        comment.addProperty("is_show", 1);
        comment.addProperty("nickname", author == null ? "" : text(author, "nickname"));
        comment.addProperty("avatar", author == null ? "" : text(author, "avatar"));
        comment.addProperty("dates", row.get("addtime").getAsString().substring(5, 16));
        comment.addProperty("fabulous_num", commentLikes(store, id));
        comment.addProperty("is_fabulous", commentLiked(store, uid, id) ? 1 : 2);
        JsonArray replies = new JsonArray();
        for (JsonObject reply : store.where("vcomments", c -> c.get("review_id").getAsInt() == id)) {
            JsonObject son = reply.deepCopy();
            JsonObject replier = store.find("users", reply.get("uid").getAsInt());
            son.addProperty("is_works", 2);
            son.addProperty("is_show", 1);
            son.addProperty("sonname", replier == null ? "" : text(replier, "nickname"));
            replies.add(son);
        }
        comment.add("soncom", replies);
        return comment;
    }

    private static int commentLikes(Store store, int commentId) {
        return store.where("vcommentlikes", l -> l.get("c_id").getAsInt() == commentId).size();
    }

    private static boolean commentLiked(Store store, int uid, int commentId) {
        return store.first("vcommentlikes", l -> l.get("uid").getAsInt() == uid && l.get("c_id").getAsInt() == commentId) != null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        return rows;
    }

    /** A text field of a row, "" when it has none. */
    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
