/*
 * Tests the task screens reached from the me tab. Covered are the hall of open tasks with its
 * keyword, area, sort and type filters and paging, a task's detail and accepting it, proof
 * submission on my tasks with paging by state, and the invitee tree. Each test logs in and opens
 * TaskActivity through openTasks, then reads list contents straight from the adapters (hall,
 * myTasks) or by searching views for shown text. Tests insert users and usertasks rows into the
 * shared store and change a task's nums, restoring nums in finally blocks. row and find need
 * laid-out views, so layout measures a view before each text search.
 */
package com.ky.youke;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ky.youke.activity.task.MyTaskDetailActivity;
import com.ky.youke.activity.task.TaskActivity;
import com.ky.youke.activity.task.TaskDetailActivity;
import com.ky.youke.bean.task.MyTaskListEntity;
import com.ky.youke.bean.task.TaskCenterEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.Store;

/** Jobs 30 to 33: the task hall, a task's detail and accepting it, my tasks and their proofs, my invitees. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Store behind the server; tests insert rows into it and edit task rows in place, so changed
     * counts are set back.
     */
    private final Store store = server().store;

    @Test
    public void theHallListsTheOpenTasksNewestFirstByPage() {
        TaskActivity tasks = openTasks(1);
        // The hall pages by five: five names first, then two more after a load-more, seven in all.
        waitFor("the first page", () -> hall(tasks).size() == 5);
        assertEquals(Arrays.asList("注册理财应用并实名", "转发活动到朋友圈", "在视频下发一条好评", "填写一份购物问卷", "关注账号并点赞三个视频"), hall(tasks));
        assertTrue(shows(tasks, "新手专区"));

        ((SmartRefreshLayout) tasks.findViewById(R.id.refresh_taskCenter)).autoLoadMore();
        waitFor("the second page", () -> hall(tasks).size() == 7);
        assertEquals(Arrays.asList("关注公众号并截图", "每日签到打卡"), hall(tasks).subList(5, 7));
        // A task with no places left must not be listed on any page.
        assertFalse("a full task is not listed", hall(tasks).contains("下载小说应用阅读十分钟"));
    }

    @Test
    public void theKeywordAreaTypeAndSortReachTheServer() {
        TaskActivity tasks = openTasks(1);
        waitFor("the first page", () -> hall(tasks).size() == 5);
        EditText search = tasks.findViewById(R.id.et_search);
        search.setText("关注");
        tasks.findViewById(R.id.img_search).performClick();
        // Tapping search with the keyword sends it, and only the tasks whose names match come
        // back.
        waitFor("the found tasks", () -> hall(tasks).equals(Arrays.asList("关注账号并点赞三个视频", "关注公众号并截图")));

        // The keyword is cleared first, so the area filter alone decides the next list.
        search.setText("");
        row(tasks.findViewById(R.id.rv_sort), "新手专区", R.id.item_taskArea).performClick();
        waitFor("the area's tasks", () -> hall(tasks).equals(Arrays.asList("在视频下发一条好评", "关注账号并点赞三个视频", "关注公众号并截图")));

        tasks.findViewById(R.id.ll_sort).performClick();
        // Each sort choice reorders the same three area tasks: by reward, then by end time.
        choose("按酬劳");
        waitFor("the best paid first", () -> hall(tasks).equals(Arrays.asList("关注账号并点赞三个视频", "关注公众号并截图", "在视频下发一条好评")));
        tasks.findViewById(R.id.ll_sort).performClick();
        choose("按截止时间");
        waitFor("the soonest end first", () -> hall(tasks).equals(Arrays.asList("关注公众号并截图", "在视频下发一条好评", "关注账号并点赞三个视频")));

        // The sort popup is remembered so the wait can tell when the type popup has replaced it.
        PopupWindow sort = latestPopup();
        tasks.findViewById(R.id.ll_allType).performClick();
        waitFor("the area's types", () -> latestPopup() != sort);
        // The type popup lists an all-types entry followed by the area's own types.
        assertEquals(Arrays.asList("全部分类", "关注点赞", "视频评论"), texts(popup()));
        choose("关注点赞");
        waitFor("the type's tasks", () -> hall(tasks).equals(Arrays.asList("关注公众号并截图", "关注账号并点赞三个视频")));
        assertEquals("关注点赞", ((TextView) tasks.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void aNewUserAcceptsATaskFromItsDetail() {
        // A fresh user has no usertasks rows, so the acceptance below is the only row for that
        // uid.
        int uid = newUser();
        JsonObject task = store.find("tasks", 3);
        try {
            TaskDetailActivity detail = openDetail(openTasks(uid), "注册理财应用并实名");
            waitFor("the detail", () -> shows(detail, "任务数量 50      还剩12"));
            assertTrue(shows(detail, "￥2.00+¥8.00/次"));
            assertTrue(shows(detail, "在“我的”里完成实名认证并截图"));

            detail.findViewById(R.id.tv_taskDetail_accept).performClick();
            waitFor("the accepted task", detail::isFinishing);
            assertEquals("领取成功", TestSupport.lastToast());
            JsonObject mine = store.first("usertasks", m -> m.get("uid").getAsInt() == uid);
            assertEquals(3, mine.get("mid").getAsInt());
            // State 2 is the state an accepted task gets; holding uses the same value for tasks in
            // progress.
            assertEquals(2, mine.get("state").getAsInt());
            // Accepting takes one place from task 3, 12 down to 11; the finally block puts 12 back
            // for later tests.
            assertEquals(11, task.get("nums").getAsInt());

            MyTaskDetailActivity myTask = follow(detail, MyTaskDetailActivity.class);
            waitFor("my task", () -> shows(myTask, "注册理财应用并实名"));
            assertTrue(shows(myTask, "请填写注册手机号"));
            assertTrue(shows(myTask, "提交任务"));
        } finally {
            task.addProperty("nums", 12);
        }
    }

    @Test
    public void acceptingAHeldTaskOrAFullOneFailsWithTheServersReason() {
        TaskDetailActivity held = openDetail(openTasks(2), "在视频下发一条好评");
        waitFor("the detail", () -> shows(held, "在视频下发一条好评"));
        held.findViewById(R.id.tv_taskDetail_accept).performClick();
        waitFor("the refusal", () -> "您已领取过该任务".equals(TestSupport.lastToast()));
        // The accept dialog's first two texts are the failure heading and the server's reason, and
        // the screen stays open.
        assertEquals(Arrays.asList("领取失败", "您已领取过该任务"), texts(acceptDialog(held).getView()).subList(0, 2));
        assertFalse(held.isFinishing());
        assertEquals(1, store.where("usertasks", m -> m.get("uid").getAsInt() == 2 && m.get("mid").getAsInt() == 2).size());

        int uid = newUser();
        JsonObject task = store.find("tasks", 4);
        TaskDetailActivity full = openDetail(openTasks(uid), "填写一份购物问卷");
        waitFor("the detail", () -> shows(full, "填写一份购物问卷"));
        // Places are set to 0 after the detail loaded, so the server finds the task full only when
        // accept is tapped; 40 is restored afterwards.
        task.addProperty("nums", 0);
        try {
            full.findViewById(R.id.tv_taskDetail_accept).performClick();
            waitFor("the refusal", () -> "任务名额已满".equals(TestSupport.lastToast()));
            assertNull(shadowOf(full).getNextStartedActivity());
            assertNull(store.first("usertasks", m -> m.get("uid").getAsInt() == uid));
        } finally {
            task.addProperty("nums", 40);
        }
    }

    @Test
    public void myTaskTakesItsProofsAndIsThenListedUnderReview() throws Exception {
        int uid = newUser();
        // Task 1 held in state 2, so it shows among my tasks in progress with its proof fields.
        JsonObject mine = holding(uid, 1, 2);
        TaskActivity tasks = openTasks(uid);
        MyTaskDetailActivity myTask = openMyTask(tasks, "关注账号并点赞三个视频");
        waitFor("the proofs", () -> shows(myTask, "请上传点赞截图"));

        ((EditText) myTask.findViewById(R.id.et_item_Mytask_txt)).setText("小优的粉丝");
        myTask.findViewById(R.id.img_Mytask_img_add).performClick();
        Intent pick = shadowOf(myTask).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture is returned through the pick intent's result, as a gallery would, and settle
        // lets the screen take it in.
        shadowOf(myTask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        settle();
        myTask.findViewById(R.id.tv_myTask_submit).performClick();
        waitFor("the submit", myTask::isFinishing);
        assertEquals("提交成功，请等待审核", TestSupport.lastToast());

        // Submitting moves the row to state 1, counts one submission, and stores each proof under
        // its field key: the text under "1", the uploaded picture's path under "2".
        assertEquals(1, mine.get("state").getAsInt());
        assertEquals(1, mine.get("submit_num").getAsInt());
        assertEquals("小优的粉丝", mine.getAsJsonObject("contents").get("1").getAsString());
        assertTrue(mine.getAsJsonObject("contents").get("2").getAsString().startsWith("uploads/"));

        // The submitted task leaves the in-progress list and appears under the review tab.
        waitFor("the task to leave the tasks in progress", () -> myTasks(tasks).isEmpty());
        title(tasks, "审核中").performClick();
        waitFor("the task under review", () -> myTasks(tasks).equals(Arrays.asList("关注账号并点赞三个视频")));
    }

    @Test
    public void aRequiredProofLeftEmptyIsNotSubmitted() {
        int uid = newUser();
        JsonObject mine = holding(uid, 1, 2);
        MyTaskDetailActivity myTask = openMyTask(openTasks(uid), "关注账号并点赞三个视频");
        waitFor("the proofs", () -> shows(myTask, "请上传点赞截图"));
        ((EditText) myTask.findViewById(R.id.et_item_Mytask_txt)).setText("小优的粉丝");
        myTask.findViewById(R.id.tv_myTask_submit).performClick();
        // Only the text proof is filled, so the submit stops at the screenshot toast and the row
        // keeps state 2 and zero submissions.
        assertEquals("请上传点赞截图", TestSupport.lastToast());
        settle();
        assertFalse(myTask.isFinishing());
        assertEquals(2, mine.get("state").getAsInt());
        assertEquals(0, mine.get("submit_num").getAsInt());
    }

    @Test
    public void myTasksPageByState() {
        int uid = newUser();
        for (int mid = 1; mid <= 6; mid++) {
            // Six tasks held in state 3 fill the completed tab: a page of five, then one more on
            // load-more.
            holding(uid, mid, 3);
        }
        TaskActivity tasks = openTasks(uid);
        title(tasks, "我的任务").performClick();
        title(tasks, "已完成").performClick();
        waitFor("the first page", () -> myTasks(tasks).size() == 5);
        SmartRefreshLayout refresh = tasks.findViewById(R.id.refresh_myTask);
        refresh.autoLoadMore();
        waitFor("the second page", () -> myTasks(tasks).size() == 6);
        settle();
        // Six distinct names mean the second page repeated nothing from the first.
        assertEquals(6, new HashSet<>(myTasks(tasks)).size());
        // autoRefresh returns true only when the layout can start a refresh, which needs the
        // load-more to have finished.
        assertTrue("the load has ended, so a pull refreshes", refresh.autoRefresh());
    }

    @Test
    public void myInviteesShowAsATreeWithTheirCounts() {
        TaskActivity tasks = openTasks(1);
        title(tasks, "我的邀请").performClick();
        RecyclerView list = tasks.findViewById(R.id.rv_inviteList);
        // The header total and two top-level invitees must both be in before the rows are read.
        waitFor("the invitees", () -> shows(tasks, "4人") && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("阿客", "1人", "小橙", "0人"), texts(list));

        // Tapping an invitee opens its own invitees right below it; layout is needed so the new
        // rows exist as children before texts reads them.
        row(list, "阿客", -1).performClick();
        layout(list);
        assertEquals(Arrays.asList("阿客", "1人", "阿杰", "1人", "小橙", "0人"), texts(list));
        row(list, "阿杰", -1).performClick();
        layout(list);
        assertEquals(Arrays.asList("阿客", "1人", "阿杰", "1人", "木木", "0人", "小橙", "0人"), texts(list));
    }

    /** The task screen as the me tab opens it, for the given user. */
    private static TaskActivity openTasks(int uid) {
        loginAs(uid);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        // The me tab's views are created only after the tab opens, so the entry view is waited for
        // before it is tapped.
        waitFor("the me tab", () -> main.findViewById(R.id.ll_makeMoneyWay) != null);
        main.findViewById(R.id.ll_makeMoneyWay).performClick();
        return follow(main, TaskActivity.class);
    }

    private static TaskDetailActivity openDetail(TaskActivity tasks, String name) {
        waitFor("the hall", () -> hall(tasks).contains(name));
        row(tasks.findViewById(R.id.rv_taskCenter), name, R.id.item_taskCenter).performClick();
        return follow(tasks, TaskDetailActivity.class);
    }

    private static MyTaskDetailActivity openMyTask(TaskActivity tasks, String name) {
        title(tasks, "我的任务").performClick();
        waitFor("my tasks", () -> myTasks(tasks).contains(name));
        row(tasks.findViewById(R.id.rv_myTask), name, R.id.item_myTask).performClick();
        return follow(tasks, MyTaskDetailActivity.class);
    }

    private static List<String> hall(TaskActivity tasks) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) tasks.findViewById(R.id.rv_taskCenter)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TaskCenterEntity entity = (TaskCenterEntity) adapter.getItem(i);
            // Entities without data get a placeholder naming their item type, so they still count
            // toward the list's size.
            names.add(entity.getData() == null ? "row " + entity.getItemType() : entity.getData().getName());
        }
        return names;
    }

    private static List<String> myTasks(TaskActivity tasks) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) tasks.findViewById(R.id.rv_myTask)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MyTaskListEntity entity = (MyTaskListEntity) adapter.getItem(i);
            // Entities without data are skipped here, unlike in hall, so only task names are
            // returned.
            if (entity.getData() != null) {
                names.add(entity.getData().getName());
            }
        }
        return names;
    }

    private int newUser() {
        JsonObject user = new JsonObject();
        // These keys are set to empty strings; the inserted row comes back with its assigned id.
        for (String key : new String[]{"openid", "sex", "unique_id", "levelname"}) {
            user.addProperty(key, "");
        }
        user.addProperty("nickname", "新来的");
        user.addProperty("avatar", "https://cdn.example/uploads/new.png");
        user.addProperty("money", "0.00");
        user.addProperty("goldcoin", 0);
        user.addProperty("level_id", 1);
        return store.insert("users", user).get("id").getAsInt();
    }

    /** A task the user has accepted, in the given state. */
    private JsonObject holding(int uid, int mid, int state) {
        // Builds a usertasks row with zero submissions and empty contents, so proof and submit
        // checks start from a clean state.
        JsonObject mine = new JsonObject();
        mine.addProperty("uid", uid);
        mine.addProperty("mid", mid);
        mine.addProperty("state", state);
        mine.addProperty("date", "2025-05-10 09:00:00");
        mine.addProperty("end_time", "2025-05-11 09:00:00");
        mine.addProperty("submit_num", 0);
        mine.addProperty("refusemsg", "");
        mine.addProperty("complete_time", "");
        mine.add("contents", new JsonObject());
        return store.insert("usertasks", mine);
    }

    private static Uri picture() throws Exception {
        // A 40 by 40 PNG in the cache folder, returned as a file URI for the picker result.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }

    private static DialogFragment acceptDialog(TaskDetailActivity detail) {
        // The accept result dialog is looked up by its fragment tag; null if it was never shown.
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("AcceptTaskResultDialog");
    }

    /** A tab title of the task screen or of my tasks. */
    private static View title(Activity activity, String text) {
        // Searches the whole window, so it finds tab titles of the task screen and of the my-tasks
        // tabs alike.
        View title = find(activity.getWindow().getDecorView(), text);
        assertTrue(text, title != null);
        return title;
    }

    private static View popup() {
        PopupWindow window = latestPopup();
        // The popup content is laid out before use so its rows can be found by text.
        layout(window.getContentView());
        return window.getContentView();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(String text) {
        row(popup(), text, R.id.item_taskPop).performClick();
    }

    /** The list row (the view with the given id, or the list's child) that shows the text. */
    private static View row(View list, String text, int id) {
        layout(list);
        View view = find(list, text);
        assertTrue(text, view != null);
        // Climbs from the matched text view until it reaches the view with the given id or, when
        // id is -1, the list's direct child; row(list, "阿客", -1) gives the list child holding that
        // name.
        while (id == -1 ? view.getParent() != list : view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void layout(View view) {
        // Pending main-looper work runs first so adapter changes are applied; the view is then
        // measured 720 wide exactly, up to 4000 tall, and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
    }

    /**
     * Depth-first, in child order, needing an exact text match; the first match wins and null
     * means no view shows the text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
