/*
 * Exercises the post screens against the test server's store. Tests seed users, posts, comments
 * and likes with FollowTest helpers and direct inserts, then open the follow tab's feed or the me
 * tab. They drive the detail, publish and my-posts screens by taps and check both the screens and
 * the store rows those taps change. Dialogs are found through ShadowDialog or their fragment tags.
 * The gallery and place pickers are answered through Robolectric's record of started activities.
 */
package com.ky.youke;

import static com.ky.youke.FollowTest.confirm;
import static com.ky.youke.FollowTest.followTab;
import static com.ky.youke.FollowTest.liked;
import static com.ky.youke.FollowTest.name;
import static com.ky.youke.FollowTest.post;
import static com.ky.youke.FollowTest.posts;
import static com.ky.youke.FollowTest.tops;
import static com.ky.youke.FollowTest.user;
import static com.ky.youke.MallTest.clickIn;
import static com.ky.youke.MallTest.clickText;
import static com.ky.youke.MineSupport.id;
import static com.ky.youke.MineSupport.meTab;
import static com.ky.youke.MineSupport.open;
import static com.ky.youke.MineSupport.text;
import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.settle;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.texts;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ky.youke.activity.dynamic.ChoiceLocationActivity;
import com.ky.youke.activity.dynamic.DynamicDetailActivity;
import com.ky.youke.activity.dynamic.MyDynamicActivity;
import com.ky.youke.activity.dynamic.PublicDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/** Jobs 11, 12 and 14: a post's detail, publishing a post, my posts. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Taken from server() once per test instance; the comment helper and every test read and write
     * this same store.
     */
    private final Store store = server().store;

    @Test
    public void aPostsDetailListsCommentsAndLikersTakesACommentAndAReplyDeletesMineAndReports() {
        JsonObject me = user();
        JsonObject other = user();
        JsonObject post = post(user(), "有评论的动态");
        JsonObject comment = comment(other, post, "第一条评论");
        JsonObject like = new JsonObject();
        like.add("uid", other.get("id"));
        // A like with is_works 1 and the post's id as works_id counts as a like on the post, which
        // the detail shows as 点赞(1).
        like.addProperty("is_works", 1);
        like.add("works_id", post.get("id"));
        store.insert("praises", like);
        MainActivity main = followTab(me);
        RecyclerView feed = posts(main);
        waitFor("the post", () -> tops(feed, "有评论的动态"));
        feed.getChildAt(0).findViewById(R.id.ll_item_dynamic_discuss).performClick();

        DynamicDetailActivity detail = follow(main, DynamicDetailActivity.class);
        waitFor("the tabs", () -> shows(detail, "评论(1)") && shows(detail, "点赞(1)") && detail.findViewById(R.id.rv_DynamicZan) != null);
        RecyclerView comments = detail.findViewById(R.id.rv_DynamicComment);
        RecyclerView likers = detail.findViewById(R.id.rv_DynamicZan);
        waitFor("the comments and likers", () -> texts(comments).contains("第一条评论") && texts(likers).contains(name(other)));
        // The post belongs to a third user, so its delete icon is hidden from me.
        assertEquals(View.GONE, detail.findViewById(R.id.img_dynamicDetail_delete).getVisibility());

        // Tapping the bottom bar opens the comment sheet, which write then fills in and sends.
        detail.findViewById(R.id.ll_dynamicDetail_bottom).performClick();
        write("我也来说两句");
        waitFor("my comment", () -> texts(comments).contains("我也来说两句"));
        waitFor("the new count", () -> shows(detail, "评论(2)"));
        // Taps the reply icon in the row that holds the first comment; the reply is shown as the
        // replier's name, " : " and the text, and is stored with review_id set to that comment's
        // id.
        clickIn(comments, "第一条评论", R.id.img_item_dynamicComment_comment);
        write("同意");
        waitFor("my reply", () -> texts(comments).contains(name(me) + " : 同意"));
        assertEquals(1, store.where("dcomments", c -> c.get("review_id").equals(comment.get("id"))).size());

        clickIn(comments, "我也来说两句", R.id.img_item_dynamicComment_del);
        confirm();
        waitFor("my comment deleted", () -> !texts(comments).contains("我也来说两句"));
        // After mine is deleted, the first comment and the reply remain, so the reply also carries
        // the post's works_id: 3 rows minus 1 leaves 2.
        assertEquals(2, store.where("dcomments", c -> c.get("works_id").equals(post.get("id"))).size());

        detail.findViewById(R.id.img_dynamicDetail_report).performClick();
        waitFor("the report types", () -> detail.getSupportFragmentManager().findFragmentByTag("ReportDialogForDynamic") != null);
        Dialog report = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ReportDialogForDynamic")).getDialog();
        ((RecyclerView) report.findViewById(R.id.rv_report)).getChildAt(1).performClick();
        report.findViewById(R.id.tv_report_sure).performClick();
        waitFor("the report", () -> store.first("dreports", r -> r.get("works_id").equals(post.get("id"))
                && r.get("report_type").getAsInt() == 2) != null && "举报成功".equals(lastToast()));
    }

    @Test
    public void publishingAPostWithAPhotoAndAPlaceShowsItInTheFeed() throws Exception {
        JsonObject me = user();
        MainActivity main = followTab(me);
        RecyclerView feed = posts(main);
        main.findViewById(R.id.tv_post).performClick();
        PublicDynamicActivity publish = follow(main, PublicDynamicActivity.class);
        // Publishing with no text and no photo is refused with a toast and no request.
        clickText(publish.getWindow().getDecorView(), "发布");
        assertEquals("请输入内容或添加图片", lastToast());

        RecyclerView pictures = publish.findViewById(R.id.rv_publicDynamic_pic);
        pictures.getChildAt(0).findViewById(R.id.item_public_add).performClick();
        // The add tile starts a pick intent for a result; receiveResult answers it with the PNG
        // that picture writes, as the gallery would.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        // The list grows to two items only after the picked photo has uploaded.
        waitFor("the uploaded photo", () -> pictures.getAdapter().getItemCount() == 2);

        // Location permission is granted before the tap, so the place screen can list nearby
        // places.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        publish.findViewById(R.id.tv_publicDynamic_location).performClick();
        ChoiceLocationActivity places = follow(publish, ChoiceLocationActivity.class);
        RecyclerView nearby = places.findViewById(R.id.rv_choiceLocation);
        waitFor("the places nearby", () -> nearby.getChildCount() > 0);
        String place = text(nearby.getChildAt(0), R.id.tv_item_location_result);
        nearby.getChildAt(0).performClick();
        // Picking a place closes the place screen and copies its text into the publish screen.
        assertTrue(places.isFinishing());
        assertEquals(place, text(publish, R.id.tv_publicDynamic_location));

        ((EditText) publish.findViewById(R.id.et_publicDynamic_content)).setText("第一次发动态");
        clickText(publish.getWindow().getDecorView(), "发布");
        waitFor("the post", publish::isFinishing);
        JsonObject created = store.first("dynamics", p -> p.get("uid").equals(me.get("id")));
        assertEquals(place, created.get("location").getAsString());
        // The uploaded photo is stored as a URL with a numeric file name ending in .png.
        assertTrue(created.getAsJsonArray("photo").get(0).getAsString().matches("https://cdn.example/uploads/\\d+\\.png"));
        waitFor("the feed with it", () -> tops(feed, "第一次发动态"));
    }

    @Test
    public void myPostsAreListedAndLikedAndOnlyTheirAuthorDeletesOne() {
        JsonObject me = user();
        JsonObject mine = post(me, "我自己的动态\\u2600");
        JsonObject theirs = post(user(), "别人的动态");
        MainActivity feedTab = followTab(me);
        RecyclerView feed = posts(feedTab);
        waitFor("their post", () -> tops(feed, "别人的动态"));
        feed.getChildAt(0).findViewById(R.id.ll_item_dynamic_discuss).performClick();
        DynamicDetailActivity detail = follow(feedTab, DynamicDetailActivity.class);
        waitFor("the detail", () -> detail.findViewById(R.id.img_dynamicDetail_report).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.img_dynamicDetail_delete).getVisibility());
        // The icon is gone but performClick still runs any listener, so this checks that the other
        // user's post survives the tap.
        detail.findViewById(R.id.img_dynamicDetail_delete).performClick();
        settle();
        assertTrue(store.find("dynamics", id(theirs)) != null);

        MainActivity main = meTab(me);
        MyDynamicActivity list = open(main, R.id.ll_myPublic, MyDynamicActivity.class);
        RecyclerView posts = list.findViewById(R.id.rv_myDynamic);
        waitFor("my posts", () -> posts.getChildCount() == 1 && texts(posts).contains("我自己的动态☀"));
        posts.getChildAt(0).findViewById(R.id.ll_item_dynamic_like).performClick();
        // liked checks that my like on post type 1 with this id is stored.
        waitFor("the like", () -> liked(me, 1, id(mine)));
        posts.getChildAt(0).findViewById(R.id.ll_item_dynamic_discuss).performClick();

        DynamicDetailActivity own = follow(list, DynamicDetailActivity.class);
        waitFor("the detail", () -> own.findViewById(R.id.img_dynamicDetail_delete).isShown());
        own.findViewById(R.id.img_dynamicDetail_delete).performClick();
        confirm();
        waitFor("the delete", own::isFinishing);
        assertEquals("删除动态成功", lastToast());
        assertTrue(store.find("dynamics", id(mine)) == null);
        // Deleting the post also removes my like on it.
        assertTrue(!liked(me, 1, id(mine)));
    }

    private JsonObject comment(JsonObject user, JsonObject post, String content) {
        JsonObject comment = new JsonObject();
        comment.add("uid", user.get("id"));
        comment.add("works_id", post.get("id"));
        comment.addProperty("review_id", 0);
        comment.addProperty("content", content);
        comment.addProperty("addtime", "2024-06-01 12:30:00");
        return store.insert("dcomments", comment);
    }

    /** Writes in the comment sheet shown last and sends it. */
    private static void write(String content) {
        // The comment sheet is the latest dialog because it was opened by the tap just before each
        // call.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_comment_et)).setText(content);
        sheet.findViewById(R.id.dialog_comment_bt).performClick();
    }

    private static Uri picture() throws Exception {
        // A blank 40 by 40 PNG written to the app's cache directory and returned as a file URI for
        // the pick result.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }
}
