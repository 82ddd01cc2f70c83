/*
 * Robolectric tests for the follow tab, the post feed, user pages, fans and following lists. Each
 * test makes fresh users through the helpers at the bottom and writes follows, posts and videos
 * straight into the server's store. Clicks are then checked both on screen and in the store rows
 * that they should create or remove. Screens opened from other screens are built from the intent
 * just started, through opened and cover. The tests pause, stop and destroy them in the order a
 * device would, because screens left running keep reacting to the shared event bus in later tests.
 */
package com.ky.youke;

import static com.ky.youke.MallTest.clickText;
import static com.ky.youke.MineSupport.id;
import static com.ky.youke.MineSupport.meTab;
import static com.ky.youke.MineSupport.text;
import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.settle;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.texts;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ky.youke.activity.dynamic.DynamicDetailActivity;
import com.ky.youke.activity.dynamic.UserCenterActivity;
import com.ky.youke.activity.mine.MyFansActivity;
import com.ky.youke.activity.mine.MyFocusActivity;
import com.ky.youke.activity.mine.MyMainPageActivity;
import com.ky.youke.activity.userdetail.UserDataManager;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.adapter.dynamic.DynamicAdapter;
import com.ky.youke.bean.dynamic.DynamicBean;
import com.ky.youke.fragment.follow.PlayVideoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Jobs 9, 10, 13 and 15: followed users' videos, the post feed, a user's pages, fans and following. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * The store that the app's requests read and write; rows added or removed here are what the
     * screens load.
     */
    private final Store store = server().store;

    @Test
    public void theFollowTabShowsFollowedUsersVideosByPageAndPlaysOneFromTheAuthorsPage() {
        JsonObject me = user();
        JsonObject author = user();
        addFollow(me, author);
        // Seven videos make two feed pages: six on the first page and one on the second, as the
        // waits below expect.
        for (int i = 1; i <= 7; i++) {
            video(author, "第" + i + "段");
        }
        MainActivity main = followTab(me);
        RecyclerView grid = main.findViewById(R.id.user_video);
        waitFor("the followed videos", () -> grid.getAdapter().getItemCount() == 6);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoLoadMore());
        waitFor("the second page", () -> grid.getAdapter().getItemCount() == 7);
        // The second call still starts a load, which finds nothing more; only after that does the
        // layout refuse, so the third call returns false.
        assertTrue("the load has ended", refresh.autoLoadMore());
        assertFalse("no page after the last", refresh.autoLoadMore());

        grid.getChildAt(0).findViewById(R.id.rl_item).performClick();
        ActivityController<UserDetailActivity> pageController = opened(main, UserDetailActivity.class);
        UserDetailActivity page = pageController.get();
        waitFor("the author's page", () -> shows(page, name(author)));
        // One fan, because me follows the author, and the button offers to unfollow for the same
        // reason.
        assertEquals("1", text(page, R.id.tv_fens_num));
        assertEquals("取消关注", text(page, R.id.tv_follow));
        RecyclerView videos = page.findViewById(R.id.user_detail_rv_type_video);
        waitFor("the author's videos", () -> videos.getChildCount() > 0);
        videos.getChildAt(0).findViewById(R.id.user_detail_item_video_imageCover).performClick();

        PlayVideoActivity play = cover(pageController, PlayVideoActivity.class).get();
        // The author's page lists the newest video first, so its first cover plays 第7段.
        assertEquals("第7段", text(play, R.id.video_item_description));
        // Another user's video that me already follows: no follow button and no delete button.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.video_item_add_focus).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.iv_delete).getVisibility());
        play.findViewById(R.id.favor_icon).performClick();
        assertEquals("1", text(play, R.id.favor_tv));
        // where returns the author's videos in insertion order, so index 6 is the seventh insert,
        // 第7段, the video that was liked.
        int newest = id(store.where("videos", v -> v.get("uid").equals(author.get("id"))).get(6));
        // is_works 2 marks a like on a video; the post checks use 1.
        waitFor("the like", () -> liked(me, 2, newest));

        // Back to the author's page, which reloads, and back again at once: the page closes.
        pageController.restart().resume().pause().stop().destroy();
        // Runs whatever the reload left queued, so it completes against a destroyed page here and
        // not inside a later test.
        settle();
    }

    @Test
    public void thePostFeedLikesTwiceFollowsAndOpensTheAuthorsPostsAndADetail() {
        JsonObject me = user();
        JsonObject author = user();
        JsonObject post = post(author, "新鲜出炉的动态");
        MainActivity main = followTab(me);
        RecyclerView feed = posts(main);
        waitFor("the new post", () -> tops(feed, "新鲜出炉的动态"));

        feed.getChildAt(0).findViewById(R.id.ll_item_dynamic_like).performClick();
        // The like must reach the store and also raise the row's count, and the second click must
        // undo both.
        waitFor("the like", () -> liked(me, 1, id(post)) && "1".equals(likes(feed)));
        feed.getChildAt(0).findViewById(R.id.ll_item_dynamic_like).performClick();
        waitFor("the like taken back", () -> !liked(me, 1, id(post)) && "0".equals(likes(feed)));

        // The default bus outlives the test, so the listener is unregistered in finally even when
        // the wait fails.
        HomeVideoTest.FocusEvents events = new HomeVideoTest.FocusEvents();
        EventBus.getDefault().register(events);
        try {
            feed.getChildAt(0).findViewById(R.id.tv_flow).performClick();
            waitFor("the follow", () -> following(me, author) && !events.events.isEmpty());
            // The FocusChangedEvent carries the followed user's id, which the home feed needs to
            // update its follow buttons.
            assertEquals("the home feed learns whom", id(author), events.events.get(0).getPublicUid());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        waitFor("the feed to follow", () -> "已关注".equals(text(feed.getChildAt(0), R.id.tv_flow)));

        feed.getChildAt(0).findViewById(R.id.item_dynamic_userIcon).performClick();
        UserCenterActivity center = follow(main, UserCenterActivity.class);
        waitFor("the author's posts", () -> shows(center, "新鲜出炉的动态") && shows(center, name(author)));
        center.findViewById(R.id.tv_follow_userCenter).performClick();
        waitFor("the unfollow", () -> !following(me, author) && "关注".equals(text(center, R.id.tv_follow_userCenter)));
        // The unfollow made on the author's own page must also flip the row still shown in the
        // feed behind it.
        waitFor("the feed to unfollow", () -> "关注".equals(text(feed.getChildAt(0), R.id.tv_flow)));

        ((RecyclerView) center.findViewById(R.id.rv_userCenter)).getChildAt(0).findViewById(R.id.ll_item_dynamic_discuss).performClick();
        DynamicDetailActivity detail = follow(center, DynamicDetailActivity.class);
        waitFor("the detail's tabs", () -> shows(detail, "评论(0)") && shows(detail, "点赞(0)"));
        assertTrue(shows(detail, "新鲜出炉的动态"));
    }

    @Test
    public void theFeedPagesAndAnEmptyFeedShowsItsPlaceholder() {
        JsonObject me = user();
        // One more post by another user, added to the posts already in the store, makes sure the
        // feed fills more than its first page of five.
        post(user(), "再添一条");
        MainActivity main = followTab(me);
        RecyclerView feed = posts(main);
        waitFor("the first page", () -> feed.getAdapter().getItemCount() == 5);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_dynamic);
        assertTrue(refresh.autoLoadMore());
        waitFor("the second page", () -> feed.getAdapter().getItemCount() > 5);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            shown.add(((DynamicBean) ((DynamicAdapter) feed.getAdapter()).getItem(i).getData()).getId());
        }
        List<Integer> newest = new ArrayList<>();
        store.table("dynamics").forEach(p -> newest.add(id(p)));
        newest.sort((a, b) -> b - a);
        // The feed must list posts newest id first across both pages. For example, with post ids 1
        // to 7 it expects [7, 6, 5, 4, 3, 2, 1], because min(10, 7) is 7.
        assertEquals(newest.subList(0, Math.min(10, newest.size())), shown);

        // The store is shared with later tests, so the posts are kept and put back in finally.
        List<JsonObject> saved = new ArrayList<>(store.table("dynamics"));
        store.table("dynamics").clear();
        try {
            assertTrue(refresh.autoRefresh());
            waitFor("the placeholder", () -> shows(main, "暂无数据"));
            // The empty feed still holds one adapter item, the row that shows 暂无数据.
            assertEquals(1, feed.getAdapter().getItemCount());
        } finally {
            store.table("dynamics").addAll(saved);
        }
    }

    @Test
    public void fansAndFollowingAreListedFollowedBackAndCountedOnBothSidesAndTheFansPostsLiked() {
        JsonObject me = user();
        JsonObject fan = user();
        // fan follows me; me does not follow fan until the follow-back below.
        addFollow(fan, me);
        JsonObject post = post(fan, "粉丝的动态");
        MainActivity main = meTab(me);
        main.findViewById(R.id.ll_myFans).performClick();
        ActivityController<MyFansActivity> fansController = opened(main, MyFansActivity.class);
        MyFansActivity fans = fansController.get();
        RecyclerView fanList = fans.findViewById(R.id.rv_myFans);
        waitFor("my fan", () -> fanList.getChildCount() == 1 && texts(fanList.getChildAt(0)).contains(name(fan)));
        fanList.getChildAt(0).findViewById(R.id.tv_flow).performClick();
        confirm();
        waitFor("the follow back", () -> following(me, fan));
        // The row reloads after the follow-back and shows 已关注 in place of the follow button.
        waitFor("the list again", () -> fanList.getChildCount() == 1 && texts(fanList.getChildAt(0)).contains("已关注"));

        fanList.getChildAt(0).findViewById(R.id.item_dynamic_userIcon).performClick();
        ActivityController<UserDetailActivity> pageController = cover(fansController, UserDetailActivity.class);
        UserDetailActivity page = pageController.get();
        // The fan's page counts one fan, since me now follows them.
        waitFor("the fan's page", () -> "1".equals(text(page, R.id.tv_fens_num)));
        RecyclerView fanPosts = page.findViewById(R.id.user_detail_rv_type_dynamic);
        waitFor("the fan's post", () -> fanPosts.getChildCount() == 1);
        // A post on a user's page must span the full width of the list.
        assertEquals("the post fills the row", fanPosts.getWidth(), fanPosts.getChildAt(0).getWidth());
        fanPosts.getChildAt(0).findViewById(R.id.ll_item_dynamic_like).performClick();
        waitFor("the like", () -> liked(me, 1, id(post)));
        fanPosts.getChildAt(0).findViewById(R.id.ll_item_dynamic_like).performClick();
        waitFor("the like taken back", () -> !liked(me, 1, id(post)));
        page.findViewById(R.id.ll_follow).performClick();
        waitFor("the unfollow, counted", () -> !following(me, fan) && "0".equals(text(page, R.id.tv_fens_num)));
        assertEquals("关注", text(page, R.id.tv_follow));
        page.findViewById(R.id.ll_follow).performClick();
        // Each press of ll_follow toggles the follow in the store and moves the fan count between
        // 0 and 1.
        waitFor("the follow, counted", () -> following(me, fan) && "1".equals(text(page, R.id.tv_fens_num)));
        // Both screens are closed before going on, so they stop reloading on follow events while
        // the next screens change follows.
        pageController.pause().stop().destroy();
        fansController.destroy();

        main.findViewById(R.id.tv_right).performClick();
        ActivityController<MyMainPageActivity> mineController = opened(main, MyMainPageActivity.class);
        MyMainPageActivity mine = mineController.get();
        // Both counts are 1: me follows fan, and fan follows me.
        waitFor("my counts", () -> "1".equals(text(mine, R.id.tv_focus_num))
                && "1".equals(text(mine, R.id.tv_fens_num)));
        mine.findViewById(R.id.tv_focus_num).performClick();
        MyFocusActivity focus = cover(mineController, MyFocusActivity.class).get();
        RecyclerView focusList = focus.findViewById(R.id.rv_myFocus);
        waitFor("whom I follow", () -> focusList.getChildCount() == 1 && texts(focusList.getChildAt(0)).contains(name(fan)));
        focusList.getChildAt(0).findViewById(R.id.tv_flow).performClick();
        confirm();
        waitFor("the unfollow", () -> !following(me, fan));
        // Either outcome counts as empty: an adapter with no items or the 暂无数据 row.
        waitFor("an empty list", () -> focusList.getAdapter().getItemCount() == 0 || shows(focus, "暂无数据"));
        mineController.destroy();
    }

    @Test
    public void myPageListsMyVideosAgainAfterAnotherUsersPageAndDeletesMine() {
        JsonObject me = user();
        video(me, "我的第二段");
        // mine is inserted last, so it is the newest and the first cover on my page.
        JsonObject mine = video(me, "我的第一段");
        MainActivity main = meTab(me);
        main.findViewById(R.id.tv_right).performClick();
        ActivityController<MyMainPageActivity> controller = Robolectric.buildActivity(MyMainPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyMainPageActivity page = controller.get();
        RecyclerView videos = page.findViewById(R.id.user_detail_rv_type_video);
        waitFor("my videos", () -> videos.getChildCount() == 2);
        // My page goes to the back before another user's page opens. Both pages share one
        // UserDataManager, so that page loads user 2 into it.
        controller.pause().stop();
        ActivityController<UserDetailActivity> otherController = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("uid", 2).putExtra("follow", 0)).setup();
        waitFor("another user's page", () -> shows(otherController.get(), "阿客"));
        otherController.pause();
        // My page resumes while the other one is only paused and is destroyed afterwards, as on a
        // device. My page must then load me back into the shared data manager.
        controller.restart().resume();
        otherController.stop().destroy();
        UserDataManager data = UserDataManager.getInstance();
        waitFor("my page again", () -> data.getUserInfo() != null && id(me) == data.getUserInfo().getUid());
        videos.getChildAt(0).findViewById(R.id.user_detail_item_video_imageCover).performClick();
        PlayVideoActivity play = cover(controller, PlayVideoActivity.class).get();
        // My own video shows a delete button.
        assertEquals(View.VISIBLE, play.findViewById(R.id.iv_delete).getVisibility());
        play.findViewById(R.id.iv_delete).performClick();
        waitFor("the delete", play::isFinishing);
        // The delete removes the row from the store, and the play screen closes.
        assertTrue(store.where("videos", v -> v.get("id").equals(mine.get("id"))).isEmpty());
        controller.restart().resume();
        settle();
        // Resuming my page reloads its list; the remaining video must appear once and not be added
        // to the old rows.
        assertEquals("the other video, once", 1, videos.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFollowFromAnotherUsersFansListIsStoredForMe() {
        JsonObject me = user();
        JsonObject owner = user();
        JsonObject fan = user();
        // fan follows owner; me only looks at owner's fans list.
        addFollow(fan, owner);
        MainActivity main = meTab(me);
        ActivityController<UserDetailActivity> pageController = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(main, UserDetailActivity.class).putExtra("uid", id(owner)).putExtra("follow", 0)).setup();
        waitFor("the owner's page", () -> shows(pageController.get(), name(owner)));
        pageController.get().findViewById(R.id.tv_fens).performClick();
        ActivityController<MyFansActivity> fansController = cover(pageController, MyFansActivity.class);
        RecyclerView fanList = fansController.get().findViewById(R.id.rv_myFans);
        waitFor("the owner's fan", () -> fanList.getChildCount() == 1 && texts(fanList.getChildAt(0)).contains(name(fan)));
        fanList.getChildAt(0).findViewById(R.id.tv_flow).performClick();
        confirm();
        waitFor("my follow", () -> following(me, fan));
        // The follow made from owner's list is stored with me as the follower, not owner.
        assertFalse("not the owner's", following(owner, fan));
        fansController.pause().stop().destroy();
        pageController.destroy();
    }

    /**
     * Launches the screen that the given one started last, as TestSupport.follow does, with its
     * controller. The user pages share one data manager and reload it on the events of the one
     * event bus while started (my page until destroyed); Robolectric keeps every screen as the test
     * left it, also into the next tests, so the tests stop and close them as a device does.
     */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once when the click started a different screen. getNextStartedActivity also
        // takes the intent off Robolectric's list, so each started screen is used once.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the new screen is in front and loading when this
        // returns.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Launches the screen that the one in front started; the one in front goes to the back and stops. */
    private static <T extends Activity> ActivityController<T> cover(ActivityController<?> front, Class<T> type) {
        // The front screen pauses before the new one resumes and stops only after it, which is the
        // order a device uses.
        front.pause();
        ActivityController<T> next = opened(front.get(), type);
        front.stop();
        return next;
    }

    /** Whether the first row of the list shows the text. */
    static boolean tops(RecyclerView feed, String text) {
        // Checks the child count first, since the feed may not have laid out a row yet.
        return feed.getChildCount() > 0 && texts(feed.getChildAt(0)).contains(text);
    }

    private static String likes(RecyclerView feed) {
        return text(feed.getChildAt(0), R.id.tv_item_dynamic_like);
    }

    static JsonObject user() {
        return MineSupport.newUser(1, "0.00", 10);
    }

    static String name(JsonObject user) {
        return user.get("nickname").getAsString();
    }

    static void addFollow(JsonObject user, JsonObject target) {
        // A follows row reads as uid following fid.
        JsonObject row = new JsonObject();
        row.add("uid", user.get("id"));
        row.add("fid", target.get("id"));
        server().store.insert("follows", row);
    }

    static JsonObject post(JsonObject author, String text) {
        JsonObject post = new JsonObject();
        post.add("uid", author.get("id"));
        post.addProperty("text", text);
        post.addProperty("location", "");
        post.add("photo", new JsonArray());
        post.addProperty("time", "2024-06-01 12:00");
        return server().store.insert("dynamics", post);
    }

    private JsonObject video(JsonObject author, String desc) {
        // A deep copy of stored video 1 keeps its other fields filled without changing that row;
        // uid, type and desc are then set for the new video.
        JsonObject video = store.find("videos", 1).deepCopy();
        video.add("uid", author.get("id"));
        video.addProperty("type", 0);
        video.addProperty("desc", desc);
        return store.insert("videos", video);
    }

    static MainActivity followTab(JsonObject user) {
        loginAs(id(user));
        MainActivity main = launch(MainActivity.class, null);
        // The second bottom tab is the follow tab; it is ready only when both its video grid and
        // its post feed exist.
        main.findViewById(R.id.ll_bottom_SecondPage).performClick();
        waitFor("the follow tab", () -> main.findViewById(R.id.user_video) != null && main.findViewById(R.id.rv_dynamic) != null);
        return main;
    }

    /** The follow tab's second page, the post feed, once it shows. */
    static RecyclerView posts(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_follow)).setCurrentItem(1);
        RecyclerView feed = main.findViewById(R.id.rv_dynamic);
        waitFor("the feed", () -> feed.getChildCount() > 0);
        return feed;
    }

    /** Presses 确定 in the confirmation dialog shown last. */
    static void confirm() {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    static boolean liked(JsonObject user, int isWorks, int worksId) {
        // is_works tells what was liked: 1 for a post and 2 for a video in these tests.
        return server().store.first("praises", p -> p.get("uid").equals(user.get("id"))
                && p.get("is_works").getAsInt() == isWorks && p.get("works_id").getAsInt() == worksId) != null;
    }

    static boolean following(JsonObject user, JsonObject target) {
        // JsonElement.equals compares the values, so ids match whatever JSON number type they were
        // stored as.
        return server().store.first("follows", f -> f.get("uid").equals(user.get("id")) && f.get("fid").equals(target.get("id"))) != null;
    }
}
