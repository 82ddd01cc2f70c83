/*
 * Robolectric tests for the home video feed, its comment and share sheets, the video detail screen
 * and search. Most tests use user 1 and the stored videos, or a fresh user from newUser, and check
 * both the screen and the store rows that the app's requests create or remove. Rows a test adds to
 * shared tables are removed again, often in finally, because other tests here count the same
 * video's comments and follows. The feed, page and rows helpers find views through the home
 * ViewPager and the comment sheet. click and find search a view tree for shown text.
 */
package com.ky.youke;

import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.settle;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.texts;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ky.youke.activity.homepage.SearchActivity;
import com.ky.youke.activity.homepage.SearchPlayVidoActivity;
import com.ky.youke.activity.homepage.VideoDetailActivity;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.activity.userdetail.userinfo.UserInfoRequest.UserWholeInfo;
import com.ky.youke.event.FocusChangedEvent;
import com.ky.youke.fragment.follow.PlayVideoActivity;
import com.ky.youke.fragment.home_page.bean.VideoTypes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Jobs 4 to 8: the home feed, comments, share and save, the video detail, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeVideoTest {
    /**
     * The store that the app's requests read and write, shared by every test in the run.
     */
    private final Store store = server().store;

    @Test
    public void theFeedShowsACategoryLikesFollowsOpensTheAuthorAndRewardsAWatchedVideo() {
        // A fresh user, so its coins, likes and follows start empty and belong to this test.
        int uid = newUser();
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView feed = feed(main, "搞笑");
        View item = feed.getChildAt(0);
        assertEquals("@阿客", text(item, R.id.video_item_nickname));
        assertEquals("你能坚持几秒", text(item, R.id.video_item_description));
        // The first 搞笑 video is 阿客's, with three comments in the store.
        assertEquals("3", text(item, R.id.comment_tv));

        item.findViewById(R.id.favor_icon).performClick();
        // The count changes on the click itself; the store row only appears after the request,
        // hence the wait.
        assertEquals("1", text(item, R.id.favor_tv));
        waitFor("the like", () -> liked(uid, 5));
        item.findViewById(R.id.favor_icon).performClick();
        assertEquals("0", text(item, R.id.favor_tv));
        waitFor("the like taken back", () -> !liked(uid, 5));

        item.findViewById(R.id.video_item_add_focus).performClick();
        // Following hides the follow button at once.
        assertEquals(View.GONE, item.findViewById(R.id.video_item_add_focus).getVisibility());
        waitFor("the follow", () -> following(uid, 2));
        // Removes the follow again, so no follow of this user stays in the shared store.
        store.table("follows").removeIf(f -> f.get("uid").getAsInt() == uid);

        item.findViewById(R.id.video_item_auther_icon).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
        // The avatar opens the uploader's page with uid 2.
        assertEquals(2, author.getIntExtra("uid", -1));

        JsonObject user = store.find("users", uid);
        VideoView player = item.findViewById(R.id.fg_homepage_video_item);
        // The completion listener is called directly, as if playback had ended; the second call
        // below must not pay a second time.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        // newUser starts at 0 coins, so exactly 10 shows a single reward of 10.
        waitFor("the reward", () -> user.get("goldcoin").getAsInt() == 10);
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        settle();
        assertEquals("a video is rewarded once", 10, user.get("goldcoin").getAsInt());
    }

    @Test
    public void theFeedPagesToItsLastPageAndAnEmptyCategoryShowsNoVideo() {
        int uid = newUser();
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView feed = feed(main, "搞笑");
        assertEquals(3, feed.getAdapter().getItemCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) feed.getParent();
        assertTrue(refresh.autoLoadMore());
        // The category has five videos: three on the first page and two on the second.
        waitFor("the second page", () -> feed.getAdapter().getItemCount() == 5);
        assertTrue(refresh.autoLoadMore());
        assertFalse("no page after the last", refresh.autoLoadMore());
        settle();
        assertEquals(5, feed.getAdapter().getItemCount());

        feed.getChildAt(0).findViewById(R.id.video_item_add_focus).performClick();
        waitFor("the follow", () -> following(uid, 2));
        settle();
        feed.scrollToPosition(2);
        waitFor("another video of the uploader", () -> feed.findViewHolderForAdapterPosition(2) != null);
        // Following the uploader from one video must also hide the follow button on their other
        // videos further down the feed.
        assertEquals("it shows the follow", View.GONE,
                feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_item_add_focus).getVisibility());

        View pets = page(main, "萌宠");
        // The empty 萌宠 category ends its loading with no items and without the failure
        // placeholder, so empty is not shown as an error.
        waitFor("the empty category", () -> pets.findViewById(R.id.fg_homepage_loading).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) pets.findViewById(R.id.fg_homepage_pager_item_rv)).getAdapter().getItemCount());
        assertEquals(View.GONE, pets.findViewById(R.id.fg_homepage_load_failed).getVisibility());
    }

    @Test
    public void aFailedFeedRequestShowsItsPlaceholder() {
        // The video list request fails while this is set; finally resets it so later tests get
        // their feed.
        server().setDown("/api/Moves/videolist", true);
        try {
            MainActivity main = launch(MainActivity.class, null);
            waitFor("the categories", () -> shows(main, "搞笑"));
            View page = page(main, "搞笑");
            waitFor("the placeholder", () -> page.findViewById(R.id.fg_homepage_load_failed).getVisibility() == View.VISIBLE);
            assertTrue(shows(main, "加载失败，请下拉刷新"));
        } finally {
            server().setDown("/api/Moves/videolist", false);
        }
    }

    @Test
    public void theFeedsCommentSheetListsPostsAndLikesComments() {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        View item = feed(main, "搞笑").getChildAt(0);
        Dialog sheet = openComments(item);
        // The sheet's header counts the three stored comments.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("3条评论"));
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("阿客"));

        sheet.findViewById(R.id.fg_comment_commit).performClick();
        assertEquals("评论内容不能为空", lastToast());
        ((EditText) sheet.findViewById(R.id.fg_comment_content)).setText("笑出声");
        sheet.findViewById(R.id.fg_comment_commit).performClick();
        assertFalse(sheet.isShowing());
        // Posting closes the sheet and raises the item's count from 3 to 4 at once; the store row
        // follows later.
        assertEquals("4", text(item, R.id.comment_tv));
        waitFor("the comment", () -> comment(1, 5, "笑出声") != null);

        Dialog again = openComments(item);
        // rows reads only the rows that are laid out, three here, and the new comment comes first.
        waitFor("the new comment", () -> rows(again).size() == 3);
        assertTrue(rows(again).get(0).startsWith("笑出声"));
        int id = comment(1, 5, "笑出声").get("id").getAsInt();
        RecyclerView list = again.findViewById(R.id.window_comment_rv);
        list.getChildAt(0).findViewById(R.id.window_comment_item_comment_loved_icon).performClick();
        waitFor("the comment's like", () -> store.first("vcommentlikes",
                l -> l.get("uid").getAsInt() == 1 && l.get("c_id").getAsInt() == id) != null);
        // The like and the comment are removed so video 5 keeps three comments; the
        // PlayVideoActivity test below expects 4 after it adds one.
        store.table("vcommentlikes").removeIf(l -> l.get("c_id").getAsInt() == id);
        store.table("vcomments").removeIf(c -> c.get("id").getAsInt() == id);
    }

    @Test
    public void playVideoActivitysCommentSheetListsAndPosts() {
        PlayVideoActivity play = playVideo5();
        play.findViewById(R.id.comment_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet lays out two rows, with 哈哈哈太真实了 second.
        waitFor("the comments", () -> rows(sheet).size() == 2);
        assertTrue(rows(sheet).get(1).startsWith("哈哈哈太真实了"));

        ((EditText) sheet.findViewById(R.id.fg_comment_content)).setText("再来一个");
        sheet.findViewById(R.id.fg_comment_commit).performClick();
        // The play screen's count goes from the stored 3 to 4 once the comment is posted.
        assertEquals("4", text(play.getWindow().getDecorView(), R.id.comment_tv));
        waitFor("the comment", () -> comment(1, 5, "再来一个") != null);
        store.table("vcomments").removeIf(c -> "再来一个".equals(c.get("content").getAsString()));
    }

    @Test
    public void playVideoActivitysCommentSheetReopensAtItsFirstPage() {
        // Nine more comments on video 5 make the sheet hold two pages, 10 items on the first and
        // 11 after loading more; finally removes them.
        for (int i = 0; i < 9; i++) {
            JsonObject comment = new Gson().fromJson("{\"uid\":1,\"works_id\":5,\"review_id\":0,\"content\":\"测试翻页\","
                    + "\"addtime\":\"2024-05-06 09:00:00\"}", JsonObject.class);
            store.insert("vcomments", comment);
        }
        try {
            PlayVideoActivity play = playVideo5();
            play.findViewById(R.id.comment_icon).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView.Adapter<?> comments = ((RecyclerView) sheet.findViewById(R.id.window_comment_rv)).getAdapter();
            waitFor("the first page", () -> comments.getItemCount() == 10);
            assertTrue(((SmartRefreshLayout) sheet.findViewById(R.id.window_comment_smartrefresh)).autoLoadMore());
            waitFor("the second page", () -> comments.getItemCount() == 11);

            sheet.findViewById(R.id.fg_comment_cancel).performClick();
            // Lets the cancel's dismissal run before the sheet is opened again.
            shadowOf(Looper.getMainLooper()).idle();
            play.findViewById(R.id.comment_icon).performClick();
            RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.window_comment_rv);
            // The reopened sheet must start again at its first page of 10, not keep the 11 it had.
            waitFor("the first page again", () -> again.getAdapter().getItemCount() == 10);
        } finally {
            store.table("vcomments").removeIf(c -> "测试翻页".equals(c.get("content").getAsString()));
        }
    }

    /** PlayVideoActivity on video 5 of the seed, as the user pages open it, for user 1. */
    private static PlayVideoActivity playVideo5() {
        loginAs(1);
        Gson gson = new Gson();
        // The extras are built from JSON the way the user pages pass them: the video with its
        // comment count, and the author with follow "0".
        UserWholeInfo.UserVideoPage.UserVideo video = gson.fromJson("{\"id\":5,\"video\":\"https://cdn.example/uploads/1.mp4\","
                + "\"nickname\":\"阿客\",\"desc\":\"你能坚持几秒\",\"commentNum\":3}", UserWholeInfo.UserVideoPage.UserVideo.class);
        UserWholeInfo.UserInfo author = gson.fromJson("{\"uid\":2,\"nickname\":\"阿客\",\"follow\":\"0\"}", UserWholeInfo.UserInfo.class);
        return launch(PlayVideoActivity.class, new Intent().putExtra("userVideo", video).putExtra("userInfo", author));
    }

    @Test
    public void theShareSheetSavesTheVideoToTheGallery() throws Exception {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        View item = feed(main, "搞笑").getChildAt(0);
        item.findViewById(R.id.transfer_icon).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_share_friends).performClick();
        // Both share targets close the sheet without sharing when the target app is missing.
        assertFalse("the WeChat app is not here; the sheet closes", share.isShowing());
        item.findViewById(R.id.transfer_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_circle).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        item.findViewById(R.id.transfer_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save).performClick();
        waitFor("the save", () -> "保存成功".equals(lastToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // The save writes exactly one file into the public DCIM folder, with the expected bytes.
        assertEquals(1, saved.length);
        assertEquals("placeholder video", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));

        item.findViewById(R.id.transfer_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_save).performClick();
        // A second save adds a second file instead of replacing the first.
        waitFor("the second save", () -> saved[0].getParentFile().listFiles().length == 2);
    }

    @Test
    public void theVideoDetailShowsTheVideoItsLikersAndRewardsItsEnd() {
        int uid = newUser();
        // uid goes as a String extra and videoId as an int.
        VideoDetailActivity detail = launch(VideoDetailActivity.class, new Intent().putExtra("uid", uid + "").putExtra("videoId", 5));
        waitFor("the detail and its comments", () -> shows(detail, "一秒入睡挑战") && shows(detail, "阿客:谢谢喜欢"));
        assertTrue(shows(detail, "评论(3)"));
        assertTrue(shows(detail, "点赞(0)"));

        detail.findViewById(R.id.videoDetail_zan).performClick();
        // The liker list shows the new user under the nickname 看客 that newUser gives it.
        waitFor("the like and the likers", () -> liked(uid, 5) && shows(detail, "看客"));
        View liker = ((RecyclerView) detail.findViewById(R.id.rv_videoZan)).getChildAt(0);
        // A width above 0 means the layout gives the liker's name room to show.
        assertTrue("the liker's name has room", liker.findViewById(R.id.item_videoZan_nickName).getWidth() > 0);
        assertTrue(shows(detail, "点赞(1)"));
        detail.findViewById(R.id.videoDetail_zan).performClick();
        waitFor("the like taken back", () -> !liked(uid, 5));

        JsonObject user = store.find("users", uid);
        click(detail.findViewById(R.id.videoDetail_player), "Play");
        // Moves the main looper's clock ahead three seconds after Play, which the reward is
        // expected to need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the reward", () -> "看完视频，奖励10金币".equals(lastToast()));
        // The reward is paid into the store, from 0 to 10 coins.
        assertEquals(10, user.get("goldcoin").getAsInt());
    }

    @Test
    public void theVideoDetailPostsRepliesDeletesAndReportsComments() {
        loginAs(1);
        VideoDetailActivity detail = launch(VideoDetailActivity.class, new Intent().putExtra("uid", "1").putExtra("videoId", 5));
        waitFor("the comments", () -> shows(detail, "哈哈哈太真实了"));

        detail.findViewById(R.id.ll_videoDetail_bottom).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty comment is refused with a toast and the dialog stays open.
        input.findViewById(R.id.dialog_comment_bt).performClick();
        assertEquals("评论内容不能为空", lastToast());
        ((EditText) input.findViewById(R.id.dialog_comment_et)).setText("早点睡");
        input.findViewById(R.id.dialog_comment_bt).performClick();
        waitFor("the new comment", () -> shows(detail, "早点睡"));
        int id = comment(1, 5, "早点睡").get("id").getAsInt();

        RecyclerView list = detail.findViewById(R.id.rv_videoComment);
        // The reply button on the new top comment opens the same input dialog, now for a reply.
        list.getChildAt(0).findViewById(R.id.img_item_videoComment_comment).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_et)).setText("好的");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_bt).performClick();
        waitFor("the reply", () -> shows(detail, "小优:好的"));
        // A reply stores the id of the comment it answers as review_id.
        assertEquals(id, comment(1, 5, "好的").get("review_id").getAsInt());

        list.getChildAt(0).findViewById(R.id.img_item_videoComment_del).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("the delete", () -> !shows(detail, "早点睡"));
        assertNull(comment(1, 5, "早点睡"));
        // Deleting a comment also deletes its replies.
        assertNull("its replies go with it", comment(1, 5, "好的"));

        View others = list.getChildAt(0);
        assertEquals("我只坚持了三秒", text(others, R.id.tv_item_videoComment_content));
        // The next row is someone else's comment, so it has no delete button.
        assertEquals(View.GONE, others.findViewById(R.id.img_item_videoComment_del).getVisibility());
        others.findViewById(R.id.img_item_videoComment_report).performClick();
        waitFor("the report types", () -> detail.getSupportFragmentManager().findFragmentByTag("ReportDialog") != null);
        View report = detail.getSupportFragmentManager().findFragmentByTag("ReportDialog").getView();
        ((View) find(report, "广告骚扰").getParent()).performClick();
        report.findViewById(R.id.tv_report_sure).performClick();
        waitFor("the report", () -> !store.table("vreports").isEmpty());
        JsonObject sent = store.table("vreports").get(0);
        assertEquals(3, sent.get("comment_id").getAsInt());
        assertEquals(5, sent.get("works_id").getAsInt());
        // The report names comment 3 of video 5; choosing 广告骚扰 is expected to send report_type 2.
        assertEquals(2, sent.get("report_type").getAsInt());
        store.table("vreports").clear();
    }

    @Test
    public void searchFromTheHomeTabFindsUsersVideosAndPosts() {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        FocusEvents listener = new FocusEvents();
        ((EditText) search.findViewById(R.id.et_search)).setText("阿客");
        // Typing alone starts the search, and the users tab shows 阿客 with 100002.
        waitFor("the users", () -> shows(search, "100002"));
        // Registered only after the results show, so the first event caught is the one from this
        // follow.
        EventBus.getDefault().register(listener);
        try {
            ((ViewGroup) search.findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.ll_follow).performClick();
            waitFor("the follow", () -> following(1, 2) && !listener.events.isEmpty());
            assertEquals(2, listener.events.get(0).getPublicUid());
        } finally {
            EventBus.getDefault().unregister(listener);
            // Removes the follow of user 2 by user 1 again, whether or not the checks passed.
            store.table("follows").removeIf(f -> f.get("uid").getAsInt() == 1 && f.get("fid").getAsInt() == 2);
        }

        ((EditText) search.findViewById(R.id.et_search)).setText("日落");
        click(search.getWindow().getDecorView(), "视频");
        RecyclerView videos = search.findViewById(R.id.user_video);
        waitFor("the videos", () -> videos.getAdapter().getItemCount() == 1);
        videos.getChildAt(0).performClick();
        SearchPlayVidoActivity play = follow(search, SearchPlayVidoActivity.class);
        // The video tab opens a player with the video's URL.
        assertTrue(play.getIntent().getStringExtra("videoUrl").matches("https://cdn.example/uploads/\\d+\\.mp4"));

        // A post and one comment on it are added so the post tab has a match and a comment count
        // of 1; finally removes both.
        JsonObject post = new JsonObject();
        post.addProperty("uid", 2);
        post.addProperty("text", "周末去看日落");
        post.addProperty("location", "青岛");
        post.addProperty("time", "05-09 18:00");
        store.insert("dynamics", post);
        JsonObject comment = new JsonObject();
        comment.add("works_id", post.get("id"));
        store.insert("dcomments", comment);
        try {
            click(search.getWindow().getDecorView(), "动态");
            waitFor("the posts", () -> shows(search, "周末去看日落"));
            assertTrue(shows(search, "青岛"));
            RecyclerView posts = search.findViewById(R.id.rv_dynamic);
            assertEquals("1", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_item_dynamic_discuss)).getText().toString());
        } finally {
            store.table("dynamics").remove(post);
            store.table("dcomments").remove(comment);
        }

        ((ViewPager) search.findViewById(R.id.search_vp_content)).setCurrentItem(1);
        ((EditText) search.findViewById(R.id.et_search)).setText("没有这个视频");
        waitFor("the swiped-to videos", () -> videos.getAdapter().getItemCount() == 0);
    }

    private RecyclerView feed(MainActivity main, String category) {
        // The category tabs load first, then the category's page and then its first rows.
        waitFor("the categories", () -> shows(main, category));
        RecyclerView feed = page(main, category).findViewById(R.id.fg_homepage_pager_item_rv);
        waitFor("the feed", () -> feed.getChildCount() > 0);
        return feed;
    }

    private static View page(MainActivity main, String category) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is tagged with its VideoTypes.TypeVideo, whose name identifies the
            // category.
            if (category.equals(((VideoTypes.TypeVideo) pager.getChildAt(i).getTag()).name)) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test when no loaded pager child carries that category.
        throw new AssertionError("no page " + category);
    }

    private static Dialog openComments(View item) {
        item.findViewById(R.id.comment_icon).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits until at least one row shows, so the sheet has loaded before the caller reads it.
        waitFor("the comments", () -> !rows(sheet).isEmpty());
        return sheet;
    }

    /** The texts of the comment rows in a sheet of the feed or of PlayVideoActivity. */
    private static List<String> rows(Dialog sheet) {
        RecyclerView list = sheet.findViewById(R.id.window_comment_rv);
        List<String> rows = new ArrayList<>();
        // Only the rows laid out at the moment are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.window_comment_item_comment_content));
        }
        return rows;
    }

    /** A new user of the server stand-in, logged in: the coins and records it gets are its own. */
    private int newUser() {
        JsonObject user = new JsonObject();
        // The profile fields are filled with empty strings and goldcoin starts at 0, so any coins
        // later belong to rewards in this test.
        for (String key : new String[]{"openid", "phone", "sex", "email", "address", "birthtime", "unique_id"}) {
            user.addProperty(key, "");
        }
        user.addProperty("nickname", "看客");
        user.addProperty("avatar", "https://cdn.example/uploads/avatar3.png");
        user.addProperty("money", "0.00");
        user.addProperty("goldcoin", 0);
        user.addProperty("levelname", "普通会员");
        int uid = store.insert("users", user).get("id").getAsInt();
        loginAs(uid);
        return uid;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, String text) {
        TextView view = find(root, text);
        // Fails with the text in the message when no shown view has it.
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    /** The shown text view with this text. */
    private static TextView find(View view, String text) {
        // Only shown views count, so text in hidden views or closed sheets does not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first over the children; the first match found in that order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Collects the follow changes the app posts. */
    public static class FocusEvents {
        final List<FocusChangedEvent> events = new ArrayList<>();

        @Subscribe
        public void focusChanged(FocusChangedEvent event) {
            events.add(event);
        }
    }

    private boolean liked(int uid, int videoId) {
        // is_works 2 marks a like on a video.
        return store.first("praises", p -> p.get("uid").getAsInt() == uid && p.get("is_works").getAsInt() == 2
                && p.get("works_id").getAsInt() == videoId) != null;
    }

    private boolean following(int uid, int target) {
        return store.first("follows", f -> f.get("uid").getAsInt() == uid && f.get("fid").getAsInt() == target) != null;
    }

    private JsonObject comment(int uid, int videoId, String content) {
        // Matches by author, video and exact text; returns null once the comment has been deleted.
        return store.first("vcomments", c -> c.get("uid").getAsInt() == uid && c.get("works_id").getAsInt() == videoId
                && content.equals(c.get("content").getAsString()));
    }
}
