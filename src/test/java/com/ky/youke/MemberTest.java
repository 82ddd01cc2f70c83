/*
 * Drives the member screens of the app under Robolectric against the test server's store. Each
 * test seeds users and rows through MineSupport, logs in and opens the me tab or a screen, and
 * taps views. It waits with waitFor for the asynchronous replies, then checks both what the
 * screens show and what the store rows now hold. Payments are checked through the payorders rows
 * that order finds and through PayResp objects handed by hand to WXEntryActivity.onResp. Screen
 * turns are simulated with ActivityController.recreate, after which the tests check that dialogs
 * are gone and lists load again.
 */
package com.ky.youke;

import static com.ky.youke.MineSupport.addRow;
import static com.ky.youke.MineSupport.clickBanner;
import static com.ky.youke.MineSupport.dialog;
import static com.ky.youke.MineSupport.id;
import static com.ky.youke.MineSupport.meTab;
import static com.ky.youke.MineSupport.newUser;
import static com.ky.youke.MineSupport.open;
import static com.ky.youke.MineSupport.page;
import static com.ky.youke.MineSupport.text;
import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.followForTurns;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.launchForTurns;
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

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ky.youke.activity.mine.ActiveDetailActivity;
import com.ky.youke.activity.mine.BecomeMemberActivity;
import com.ky.youke.activity.mine.CommissionActivity;
import com.ky.youke.activity.mine.InviteFriendsActivity;
import com.ky.youke.activity.mine.KefuActivity;
import com.ky.youke.activity.mine.LevelActivity;
import com.ky.youke.activity.mine.ManagePowerActivity;
import com.ky.youke.activity.mine.MyLevelActivity;
import com.ky.youke.activity.mine.PlayAdActivity;
import com.ky.youke.activity.mine.UserNoticeActivity;
import com.ky.youke.activity.mine.WebViewActivity;
import com.ky.youke.activity.task.TaskActivity;
import com.ky.youke.activity.userdetail.UserDetailActivity;
import com.ky.youke.wxapi.WXEntryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Jobs 25 to 29: membership, inviting friends, customer service, notices and ads, commission. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Test
    public void aMemberSeesTheGradesAndTrialsAndAnAlipayPaymentStaysUnpaid() {
        // A level 1 user with no balance and 10 coins; the coin count must differ from the me
        // tab's starting text, or meTab would stop waiting before the tab's reply arrived.
        JsonObject user = newUser(1, "0.00", 10);
        MainActivity main = meTab(user);
        assertEquals("a basic member manages no one", View.GONE, main.findViewById(R.id.ll_managePower).getVisibility());
        LevelActivity level = open(main, R.id.iv_level_icon, LevelActivity.class);
        // The grade prices arrive asynchronously, so the test waits for the last of the five
        // buttons, whose label is the grade name and its price on two lines.
        waitFor("the grades", () -> "钻石会员\n999.0".equals(text(level, R.id.btn_fifth_level)));
        assertEquals("黄金会员\n199.0", text(level, R.id.btn_third_level));
        ListView trials = level.findViewById(R.id.lv_ex);
        waitFor("the trials", () -> trials.getAdapter().getCount() == 2);
        View trial = trials.getAdapter().getView(0, null, trials);
        assertEquals("7天白银会员 ￥：9.90", text(trial, R.id.tv_des));

        // Only the grade is picked here, not the WeChat view that the next test taps, so the order
        // goes through the other payment path, which answers with the failure toast.
        level.findViewById(R.id.btn_third_level).performClick();
        level.findViewById(R.id.btn_confirm).performClick();
        waitFor("Alipay's answer", () -> "充值失败".equals(lastToast()));
        // The third grade's order carries its shown price of 199.0 as 199.00; its type 2 differs
        // from the type 1 that the WeChat order in the next test keeps.
        JsonObject order = order(user, 3);
        assertEquals("199.00", order.get("total_money").getAsString());
        assertEquals(2, order.get("type").getAsInt());

        // Buying a trial asks for confirmation in a dialog first; the trial is recorded as a level
        // 2 order costing 9.90, the price the row shows.
        trial.findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        waitFor("the trial order", () -> order(user, 2) != null);
        assertEquals("9.90", order(user, 2).get("total_money").getAsString());
        // Once pending replies have run, the screen is still open and the level is still 1,
        // because nothing reported the orders as paid.
        settle();
        assertFalse(level.isFinishing());
        assertEquals(1, user.get("level_id").getAsInt());

        user.addProperty("level_id", 2);
        user.addProperty("levelname", "白银会员");
        PayResp paid = new PayResp();
        paid.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(paid);
        waitFor("the upgraded me tab", () -> main.findViewById(R.id.ll_managePower).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aWeChatPaymentTheUserLeavesKeepsTheLevel() {
        JsonObject user = newUser(2, "0.00", 10);
        LevelActivity level = open(meTab(user), R.id.iv_level_icon, LevelActivity.class);
        // For a level 2 user the gold grade costs 100.0 rather than the 199.0 shown to level 1,
        // and the user's own grade button is disabled.
        waitFor("the upgrade prices", () -> "黄金会员\n100.0".equals(text(level, R.id.btn_third_level)));
        assertFalse("the own level is not offered", level.findViewById(R.id.btn_second_level).isEnabled());
        level.findViewById(R.id.ll_payType_wechate).performClick();
        level.findViewById(R.id.btn_third_level).performClick();
        level.findViewById(R.id.btn_confirm).performClick();
        waitFor("the WeChat order", () -> order(user, 3) != null);
        settle();

        WXEntryActivity weChat = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // -2 is the WeChat SDK's code for a payment the user cancelled; the app only toasts,
        // leaving the screen open, the level at 2 and the order's type at 1.
        resp.errCode = -2;
        weChat.onResp(resp);
        assertEquals("支付失败", lastToast());
        assertFalse(level.isFinishing());
        assertEquals(2, user.get("level_id").getAsInt());
        assertEquals(1, order(user, 3).get("type").getAsInt());
    }

    @Test
    public void aManagerPassesAMembersUpgrade() {
        JsonObject manager = newUser(2, "0.00", 10);
        JsonObject member = newUser(1, "0.00", 10);
        // A pending request, status 0, that the member (tuid) sent to the manager (uid) asking for
        // level 2.
        JsonObject review = addRow("reviews", manager, "tuid", id(member), "apply_level", 2, "status", 0);
        MyLevelActivity myLevel = open(meTab(manager), R.id.ll_managePower, MyLevelActivity.class);
        waitFor("my level", () -> shows(myLevel, "当前级别：白银会员") && shows(myLevel, manager.get("nickname").getAsString()));

        myLevel.findViewById(R.id.tv_right).performClick();
        ActivityController<ManagePowerActivity> controller = followForTurns(myLevel, ManagePowerActivity.class);
        Dialog shown = review(controller.get());
        assertTrue(texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList(
                member.get("nickname").getAsString(), "当前级别：普通会员", "申请级别：白银会员")));
        // After recreation the review dialog's fragment is not restored, so the dialog is opened
        // again on the new instance before passing the request.
        ManagePowerActivity manage = controller.recreate().get();
        assertNull("a turn closes the dialog", manage.getSupportFragmentManager().findFragmentByTag("ReviewDialog"));
        RecyclerView list = manage.findViewById(R.id.rv_managePower);
        Dialog dialog = review(manage);
        dialog.findViewById(R.id.tv_dialog_Pass).performClick();
        waitFor("the decision", () -> "已通过".equals(lastToast()));
        // Passing sets the request's status to 1 and writes level 2 and its name into the member's
        // row.
        assertEquals(1, review.get("status").getAsInt());
        assertEquals(2, member.get("level_id").getAsInt());
        assertEquals("白银会员", member.get("levelname").getAsString());
        // With the only request gone, position 0 holds the list's item of type 1, which review
        // treats as no request.
        waitFor("the emptied list", () -> list.getAdapter().getItemViewType(0) == 1);
    }

    @Test
    public void theMeTabsRepliesAfterTheMainScreenIsGoneChangeNothing() {
        // Checks only that no exception is thrown: the me tab is tapped and the activity destroyed
        // at once, so settle delivers the tab's replies to a screen that no longer exists.
        loginAs(id(newUser(1, "0.00", 10)));
        ActivityController<MainActivity> controller = launchForTurns(MainActivity.class, null);
        controller.get().findViewById(R.id.ll_bottom_FivePage).performClick();
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void theReviewListLoadsItsNextPage() {
        JsonObject manager = newUser(2, "0.00", 10);
        JsonObject member = newUser(1, "0.00", 10);
        // Eleven pending requests. The first load shows 10, and the eleventh arrives only when
        // autoLoadMore asks for the next page.
        for (int i = 0; i < 11; i++) {
            addRow("reviews", manager, "tuid", id(member), "apply_level", 2, "status", 0);
        }
        loginAs(id(manager));
        ManagePowerActivity manage = launch(ManagePowerActivity.class, null);
        RecyclerView list = manage.findViewById(R.id.rv_managePower);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertTrue(((SmartRefreshLayout) manage.findViewById(R.id.refresh_managePower)).autoLoadMore());
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void theBannersAndTheInviteesOpenBecomingAMemberTheAdsAndThePromotion() {
        MainActivity main = meTab(newUser(1, "0.00", 10));
        // Banner positions 0, 1 and 4 lead to becoming a member, the ad video and the promotion
        // screen. clickBanner taps the page whose left edge matches the pager's scroll position.
        clickBanner(main, 0);
        BecomeMemberActivity become = follow(main, BecomeMemberActivity.class);
        waitFor("the member ad", () -> shows(become, "开通会员") && page(become, R.id.web_userNotice).contains("收益翻倍"));
        become.findViewById(R.id.tv_open_becomeMember).performClick();
        // The intent is only recorded by Robolectric, so getNextStartedActivity shows the level
        // screen was requested without it being launched.
        assertEquals(LevelActivity.class.getName(), shadowOf(become).getNextStartedActivity().getComponent().getClassName());

        clickBanner(main, 1);
        PlayAdActivity ad = follow(main, PlayAdActivity.class);
        waitFor("the ad", () -> shows(ad, "看视频赚金币") && page(ad, R.id.web_userNotice).contains("奖励20金币"));

        clickBanner(main, 4);
        assertTrue(shows(follow(main, InviteFriendsActivity.class), "推广活动"));

        TaskActivity tasks = open(main, R.id.ll_makeMoneyWay, TaskActivity.class);
        // The invitees tab's view is added after TaskActivity starts, so the test waits for it to
        // exist before tapping it.
        waitFor("the invitees tab", () -> tasks.findViewById(R.id.tv_invite_invite) != null);
        BecomeMemberActivity fromInvitees = open(tasks, R.id.tv_invite_invite, BecomeMemberActivity.class);
        waitFor("the member ad", () -> shows(fromInvitees, "开通会员"));
    }

    @Test
    public void inviteFriendsShowsTheCodeSharesAndTheRules() {
        JsonObject user = newUser(1, "0.00", 10);
        InviteFriendsActivity invite = open(meTab(user), R.id.ll_invite, InviteFriendsActivity.class);
        // The invite code is 200000 plus the user's id, the same value newUser stores as
        // unique_id.
        assertEquals("邀请码：" + (200000 + id(user)), text(invite, R.id.tv_invite_code));
        invite.findViewById(R.id.tv_invite).performClick();
        dialog(invite, "InviteDialog").findViewById(R.id.tv_invite_wechat).performClick();
        settle();
        // Tapping the WeChat share dismisses the dialog, so its fragment tag no longer resolves.
        assertTrue("the WeChat share was handed over", invite.getSupportFragmentManager().findFragmentByTag("InviteDialog") == null);

        ActiveDetailActivity rules = open(invite, R.id.tv_detail, ActiveDetailActivity.class);
        waitFor("the rules", () -> shows(rules, "邀请好友活动规则") && page(rules, R.id.web_userNotice).contains("邀请码注册"));
    }

    @Test
    public void customerServiceListsTheContacts() {
        KefuActivity kefu = open(meTab(newUser(1, "0.00", 10)), R.id.ll_Kefu, KefuActivity.class);
        ListView contacts = kefu.findViewById(R.id.lv_kefu);
        // Four contacts come from the server; each row is built detached and its texts collected,
        // so numbers and labels are checked regardless of which row holds them.
        waitFor("the contacts", () -> contacts.getAdapter().getCount() == 4);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.addAll(texts(contacts.getAdapter().getView(i, null, contacts)));
        }
        assertTrue(shown.containsAll(Arrays.asList("400-800-0001", "短视频客服", "13900000011", "商场客服", "youke_shop",
                "会员客服", "800000013", "vip@service.example")));
    }

    @Test
    public void theNoticesAndThePromotionStatisticsPage() throws Exception {
        JsonObject user = newUser(1, "0.00", 10);
        MainActivity main = meTab(user);
        UserNoticeActivity notice = open(main, R.id.ll_userNotice, UserNoticeActivity.class);
        // The notice is loaded as HTML with a base URL, so the test waits until that call has
        // happened.
        waitFor("the notice", () -> shadowOf((WebView) notice.findViewById(R.id.web_userNotice)).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(notice, R.id.web_userNotice).contains("请遵守社区规范"));

        JsonObject first = newUser(1, "0.00", 10);
        // The user has two direct invitees, and the first of them invites one more, which counts
        // for the user at the second level. Trace: 2 at level one, 1 at level two, 0 at level
        // three.
        addRow("inviters", first, "parent_id", id(user));
        addRow("inviters", newUser(1, "0.00", 10), "parent_id", id(user));
        addRow("inviters", newUser(1, "0.00", 10), "parent_id", id(first));
        WebViewActivity statistics = open(main, R.id.ll_shoppingCenter, WebViewActivity.class);
        assertTrue(shows(statistics, "推广统计"));
        String url = shadowOf((WebView) statistics.findViewById(R.id.web_userNotice)).getLastLoadedUrl();
        // The statistics screen loads a URL whose sn parameter is the user's invite code.
        assertEquals("https://service.example/index.php/index/index/query.html?sn=" + (200000 + id(user)), url);
        // Fetches the page over HTTP; the \A delimiter makes next() return the whole stream as one
        // token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            String figures = in.useDelimiter("\\A").next();
            assertTrue(figures, figures.contains("用户" + id(user)));
            assertTrue(figures, figures.contains("一级邀请：2人") && figures.contains("二级邀请：1人")
                    && figures.contains("三级邀请：0人"));
        }
    }

    @Test
    public void theCommissionListsTheMembersOfTheLevel() {
        JsonObject user = newUser(2, "0.00", 10);
        JsonObject first = newUser(1, "0.00", 10);
        JsonObject second = newUser(1, "0.00", 10);
        // The user earned 15 and 5 from two level 1 members, so the total is 20 and the count is
        // 2. The third row belongs to first, giving first one invitee, and it is not added to the
        // user's sums.
        addRow("commissions", user, "tuid", id(first), "level", 1, "money", 15);
        addRow("commissions", user, "tuid", id(second), "level", 1, "money", 5);
        addRow("commissions", first, "tuid", id(second), "level", 1, "money", 2);
        MainActivity main = meTab(user);
        main.findViewById(R.id.ll_Commission).performClick();
        ActivityController<CommissionActivity> controller = followForTurns(main, CommissionActivity.class);
        CommissionActivity commission = controller.get();
        waitFor("the members", () -> shows(commission, first.get("nickname").getAsString()));
        assertTrue(shows(commission, "本级会员总数：2人"));
        assertTrue(shows(commission, "本级会员贡献佣金总数：20"));
        assertTrue(shows(commission, "此会员邀请人数和：1人"));

        RecyclerView list = commission.findViewById(R.id.rv_Commission);
        // Relies on first being the list's top row; the tap starts the user detail screen with
        // first's id as the uid extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(commission).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(first), detail.getIntExtra("uid", -1));

        // After a turn the new instance loads the members again from the server.
        CommissionActivity turned = controller.recreate().get();
        waitFor("the members after a turn", () -> shows(turned, first.get("nickname").getAsString()));
    }

    /** Opens the review of the only entry of the manage screen's list. */
    private static Dialog review(ManagePowerActivity manage) {
        // Waits until position 0 is bound and is a request (type 0), then requires it to be the
        // only item.
        RecyclerView list = manage.findViewById(R.id.rv_managePower);
        waitFor("the request", () -> list.findViewHolderForAdapterPosition(0) != null && list.getAdapter().getItemViewType(0) == 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_review_check).performClick();
        return dialog(manage, "ReviewDialog");
    }

    private static JsonObject order(JsonObject user, int level) {
        return server().store.first("payorders", o -> o.get("uid").getAsInt() == id(user) && o.get("level_id").getAsInt() == level);
    }
}
