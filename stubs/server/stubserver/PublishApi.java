/*
 * Part of the server stand-in (see StubServer): publishing a video. The video file upload and
 * creating the video. The categories to publish under are VideoApi's videotypes,
 * which the publish screens read from the same /api/moves/videotype as the home tab.
 *
 * Tables:
 * - vuploads {url}: the uploaded videos, by the url that create takes as file_id.
 * Create adds a row to VideoApi's videos, so the video shows in its category's feed and among its
 * author's videos.
 */
package stubserver;

import com.google.gson.JsonObject;

import stubserver.StubServer.Json;
import stubserver.StubServer.Upload;

final class PublishApi {
    private PublishApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;

        // Its callers read status (1 = success) and data.url.
        server.route(r -> {
            Upload file = r.files.get("file");
            JsonObject answer;
            if (file == null || file.bytes.length == 0) {
                answer = Json.fail("上传失败：文件为空");
            } else {
                JsonObject upload = new JsonObject();
                upload.addProperty("url", "https://cdn.example" + store.saveFile(file.fileName, file.bytes));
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
            video.addProperty("cover", "");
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
