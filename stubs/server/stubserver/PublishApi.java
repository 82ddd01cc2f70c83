/*
 * Part of the server stand-in (see StubServer): publishing a video. The upload signature, the video
 * file upload and creating the video. The categories to publish under are VideoApi's videotypes,
 * which the publish screens read from the same /api/moves/videotype as the home tab.
 *
 * Tables:
 * - vsigns {uid, sign}: the upload signatures handed out by getAutograph.
 * - vuploads {url, cover}: the uploaded videos, by the url that create takes as file_id; cover is
 *   the url of the cover sent with the video, "" when none was.
 * Create adds a row to VideoApi's videos, so the video shows in its category's feed and among its
 * author's videos.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

import stubserver.StubServer.Json;
import stubserver.StubServer.Upload;

final class PublishApi {
    private PublishApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            if (user == null) {
                return Json.fail("请先登录");
            }
            JsonObject sign = new JsonObject();
            sign.add("uid", user.get("id"));
            sign.addProperty("sign", UUID.randomUUID().toString());
            store.insert("vsigns", sign);
            JsonObject data = new JsonObject();
            data.add("sign", sign.get("sign"));
            return Json.ok(data);
        }, "/api/video/getAutograph");

        // Its callers read status (1 = success) and data.url.
        server.route(r -> {
            Upload file = r.files.get("file");
            String sign = r.param("sign");
            JsonObject answer;
            if (file == null || file.bytes.length == 0) {
                answer = Json.fail("上传失败：文件为空");
            } else if (sign != null
                    && store.first("vsigns", s -> sign.equals(s.get("sign").getAsString())) == null) {
                answer = Json.fail("上传失败：签名无效");
            } else {
                Upload cover = r.files.get("cover");
                JsonObject upload = new JsonObject();
                upload.addProperty("url", "https://cdn.example" + store.saveFile(file.fileName, file.bytes));
                upload.addProperty("cover", cover == null ? ""
                        : "https://cdn.example" + store.saveFile(cover.fileName, cover.bytes));
                store.insert("vuploads", upload);
                JsonObject data = new JsonObject();
                data.add("url", upload.get("url"));
                answer = Json.ok("上传成功", data);
            }
            answer.add("status", answer.get("code"));
            return answer;
        }, "/api/upload/video");

        server.route(r -> {
            JsonObject user = Apis.user(store, r, "uid");
            String title = r.param("title", "").trim();
            String fileId = r.param("file_id", "");
            JsonObject upload = store.first("vuploads", u -> fileId.equals(u.get("url").getAsString()));
            JsonObject type = store.first("videotypes", t -> t.get("id").getAsInt() == r.intParam("type_id", -1)
                    && t.get("is_show").getAsInt() == 1);
            if (user == null) {
                return Json.fail("请先登录");
            }
            if (title.isEmpty()) {
                return Json.fail("请输入视频标题");
            }
            if (type == null) {
                return Json.fail("请选择视频分类");
            }
            if (upload == null) {
                return Json.fail("视频文件不存在");
            }
            JsonObject video = new JsonObject();
            video.add("uid", user.get("id"));
            video.add("type", type.get("id"));
            video.addProperty("title", title);
            video.addProperty("desc", r.param("desc", title));
            video.add("cover", upload.get("cover"));
            video.add("video", upload.get("url"));
            video.addProperty("file_id", fileId);
            video.addProperty("music_name", "");
            video.addProperty("playnum", 0);
            video.addProperty("addtime", Apis.now());
            store.insert("videos", video);
            JsonObject data = new JsonObject();
            data.add("id", video.get("id"));
            return Json.ok("发布成功", data);
        }, "/api/video/create");
    }
}
