/*
 * Drives the me tab, the wallet, recharge and withdrawal screens under Robolectric against the
 * test server's store, and checks both what the screens show and which store rows exist
 * afterwards. Each test builds a user with newUser, seeds rows with addRow, opens screens by
 * clicking a row and following the intent it started, then waits on the main looper for the
 * answers. The private helpers find the wallet's fragments, fill the withdrawal form, drive the
 * exchange dialog and the bank list, and look up pay orders by type. Tests that check that
 * something did not happen call settle first, so a late request cannot change the store after the
 * assertions.
 */
package com.ky.youke;

import static com.ky.youke.MineSupport.addRow;
import static com.ky.youke.MineSupport.dialog;
import static com.ky.youke.MineSupport.id;
import static com.ky.youke.MineSupport.meTab;
import static com.ky.youke.MineSupport.newUser;
import static com.ky.youke.MineSupport.open;
import static com.ky.youke.MineSupport.text;
import static com.ky.youke.TestSupport.followForTurns;
import static com.ky.youke.TestSupport.lastToast;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ky.youke.activity.mine.MyWalletActivity;
import com.ky.youke.activity.mine.RechargeActivity;
import com.ky.youke.activity.mine.WidthdrawActivity;
import com.ky.youke.fragment.mine.Fg_Coin;
import com.ky.youke.fragment.mine.Fg_Draw;
import com.ky.youke.fragment.mine.Fg_Yuer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Jobs 21 to 24: the me tab, the wallet and its records, exchanging coins, recharging, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void theMeTabShowsTheProfileMoneyCoinsLevelAndBanners() {
        JsonObject user = newUser(1, "12.50", 3000);
        // meTab opens MainActivity on the me tab; the checks below read the values it shows for
        // this user.
        MainActivity main = meTab(user);
        assertEquals(user.get("nickname").getAsString(), text(main, R.id.tv_userName_mine));
        assertEquals("12.50", text(main, R.id.tv_packYuer_mount));
        assertEquals("普通会员", text(main, R.id.tv_memberLv_mine));
        // The badge is compared by the resource id it was created from, so a level-1 user must
        // show diamonds_1.
        assertBadge(main, R.drawable.diamonds_1);
        assertEquals("a plain member manages no one", View.GONE, main.findViewById(R.id.ll_managePower).getVisibility());
        Banner banner = main.findViewById(R.id.banner_mine);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is its ViewPager; its adapter's count is the number of pages
        // the banner shows.
        assertEquals(5, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void theBadgeAndTheRowsFollowTheLevel() {
        // Level 3 shows the manage row and the level icon, unlike level 1 above.
        MainActivity main = meTab(newUser(3, "0.00", 10));
        assertBadge(main, R.drawable.diamonds_3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_managePower).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_level_icon).getVisibility());

        main = meTab(newUser(5, "0.00", 20));
        // INVISIBLE, not GONE, so the icon keeps its space in the row.
        assertEquals("the top level cannot be raised", View.INVISIBLE, main.findViewById(R.id.iv_level_icon).getVisibility());
    }

    @Test
    public void theWalletListsTheRecordsAndExchangesCoins() {
        // The 12 balance rows fill more than one page: the first load shows 10, and loading more
        // brings the count to 12.
        JsonObject user = newUser(1, "8.00", 4000);
        for (int i = 1; i <= 12; i++) {
            addRow("yuerlog", user, "route", "任务奖励" + i, "consumption", "+1.00", "add_time", "2024-04-" + (10 + i) + " 08:00:00");
        }
        addRow("coinlog", user, "route", "观看视频", "money", "+20", "addtime", "2024-04-01 08:00:00");
        // Status 2 is expected to show as the rejected label, with the content as the reason.
        addRow("withdrawals", user, "money", "30.00", "status", 2, "content", "银行卡信息有误", "addtime", "2024-04-02 08:00:00");
        MyWalletActivity wallet = wallet(user);
        // The coins come from the user row: 4000 here, 2500 after the exchange below.
        assertEquals("4000", text(wallet, R.id.tv_myWallet_coin));

        Fg_Yuer yuer = fragment(wallet, Fg_Yuer.class);
        waitFor("the balance records", () -> count(yuer) == 10);
        // The newest row, number 12, must be among the first page's texts.
        assertTrue(texts(yuer.getView()).containsAll(Arrays.asList("任务奖励12", "+1.00", "2024-04-22 08:00:00")));
        yuer.getView().<SmartRefreshLayout>findViewById(R.id.refresh_yuer).autoLoadMore();
        waitFor("the second page", () -> count(yuer) == 12);
        // The other fragments load on their own, so each is waited for rather than read at once.
        waitFor("the coin records", () -> texts(fragment(wallet, Fg_Coin.class).getView()).contains("观看视频"));
        waitFor("the withdrawals", () -> texts(fragment(wallet, Fg_Draw.class).getView()).containsAll(Arrays.asList("审核拒绝", "银行卡信息有误")));

        exchange(wallet, "1500");
        // Exchanging 1500 of 4000 coins leaves 2500 coins and raises the balance from 8.00 to
        // 9.50, so 1500 coins are worth 1.50.
        waitFor("the new balances", () -> "9.50".equals(text(wallet, R.id.tv_myWallet_yuer)));
        assertEquals("2500", text(wallet, R.id.tv_myWallet_coin));
        waitFor("the exchange in the records", () -> texts(yuer.getView()).containsAll(Arrays.asList("金币兑换", "+1.50")));

        // This row is added after the withdrawals were loaded, so it shows only after a refresh.
        addRow("withdrawals", user, "money", "20.00", "status", 0, "content", "", "addtime", "2024-04-03 08:00:00");
        ((ViewPager) wallet.findViewById(R.id.vp_myWallet)).setCurrentItem(2);
        // The test moves to the third page, index 2, then refreshes the whole wallet, which must
        // reload that page's list.
        wallet.<SmartRefreshLayout>findViewById(R.id.refresh_myWallet).autoRefresh();
        waitFor("the new withdrawal", () -> texts(fragment(wallet, Fg_Draw.class).getView()).contains("2024-04-03 08:00:00"));
    }

    @Test
    public void anExchangeUnderTheMinimumOrBeyondTheCoinsChangesNothing() {
        JsonObject user = newUser(1, "1.00", 1200);
        MyWalletActivity wallet = wallet(user);
        // 999 is refused on the screen by a toast, with no request made.
        exchange(wallet, "999");
        assertEquals("兑换数量必须大于999", lastToast());
        exchange(wallet, "1500");
        // 1500 passes the screen's minimum but exceeds the 1200 coins, so the refusal comes from
        // the server.
        waitFor("the refusal", () -> "金币不足".equals(lastToast()));
        // Waits for requests to end, so that the unchanged coins and balance below cannot be
        // changed afterwards.
        settle();
        assertEquals(1200, user.get("goldcoin").getAsInt());
        assertEquals("1.00", user.get("money").getAsString());
    }

    @Test
    public void aRechargeByAlipayOrWeChatStaysUnpaid() {
        JsonObject user = newUser(1, "5.00", 10);
        MyWalletActivity wallet = wallet(user);
        wallet.findViewById(R.id.tv_recharge).performClick();
        ActivityController<RechargeActivity> controller = followForTurns(wallet, RechargeActivity.class);
        // The controller is kept so that the screen can be re-created as after a turn.
        RechargeActivity recharge = controller.get();
        assertTrue("the row that pays by Alipay says so", shows(recharge, "支付宝支付"));
        assertEquals("and is ticked at first", View.VISIBLE, recharge.findViewById(R.id.img_payType_yuer).getVisibility());
        recharge.findViewById(R.id.tv_recharge_50).performClick();
        recharge.findViewById(R.id.tv_rechargeNow).performClick();
        dialog(recharge, "WarningDialog");
        // The confirmation dialog must still be there after the screen is re-created.
        recharge = controller.recreate().get();
        Dialog confirm = dialog(recharge, "WarningDialog");
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定充值50元？"));
        confirm.findViewById(R.id.tv_warning_sure).performClick();
        // payV2 answers resultStatus 6001 when no test has set its next result, which the screen
        // reports as a failed recharge while staying open.
        waitFor("Alipay's answer", () -> "充值失败".equals(lastToast()));
        assertFalse(recharge.isFinishing());
        // Type 2 is the order of the Alipay row, here for the 50 button.
        assertEquals("50.00", order(user, 2).get("total_money").getAsString());

        recharge.findViewById(R.id.ll_payType_wechate).performClick();
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("120");
        recharge.findViewById(R.id.tv_rechargeNow).performClick();
        dialog(recharge, "WarningDialog").findViewById(R.id.tv_warning_sure).performClick();
        // Type 1 is the WeChat order; its amount comes from the typed 120.
        waitFor("the WeChat order", () -> order(user, 1) != null);
        settle();
        assertEquals("120.00", order(user, 1).get("total_money").getAsString());
        // Neither order is paid, so the balance stays 5.00.
        assertEquals("5.00", user.get("money").getAsString());
    }

    @Test
    public void anEmptyRechargeAmountAsksForOne() {
        JsonObject user = newUser(1, "5.00", 10);
        RechargeActivity recharge = open(wallet(user), R.id.tv_recharge, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("");
        recharge.findViewById(R.id.tv_rechargeNow).performClick();
        assertEquals("请输入充值金额/选择充值金额", lastToast());
        // An empty amount stops before the confirmation dialog is shown.
        assertNull(recharge.getSupportFragmentManager().findFragmentByTag("WarningDialog"));
        settle();
        // No order of type 2 may exist once all requests have ended.
        assertNull(order(user, 2));
    }

    @Test
    public void aWithdrawalTakesTheAmountAndIsPending() {
        JsonObject user = newUser(1, "30.00", 10);
        MyWalletActivity wallet = wallet(user);
        WidthdrawActivity draw = open(wallet, R.id.tv_widthDraw, WidthdrawActivity.class);
        // 12.5 of the balance of 30.00 leaves 17.50, the balance the wallet must show after the
        // screen closes.
        fill(draw, "12.5", "王小优", "6222020000000009", "6222020000000009");
        pickBank(draw, 1);
        assertEquals("中国建设银行", text(draw, R.id.tv_choiceBank));
        draw.findViewById(R.id.tv_widthDrawNow).performClick();
        waitFor("the withdrawal", draw::isFinishing);
        assertEquals("提现申请已提交，等待审核", lastToast());
        waitFor("the new balance", () -> "17.50".equals(text(wallet, R.id.tv_myWallet_yuer)));
        JsonObject row = server().store.first("withdrawals", w -> w.get("uid").getAsInt() == id(user));
        assertEquals("12.50", row.get("money").getAsString());
        assertEquals(0, row.get("status").getAsInt());
        // The bank picked at position 1 is stored as 2 here.
        assertEquals(2, row.get("bank").getAsInt());
    }

    @Test
    public void aWithdrawalNeedsEveryFieldAndTheBalance() {
        JsonObject user = newUser(1, "10.00", 10);
        WidthdrawActivity draw = open(wallet(user), R.id.tv_widthDraw, WidthdrawActivity.class);
        // Each step holds the amount, the holder's name, the card number, its confirmation and the
        // toast that step must raise.
        String[][] steps = {{"", "", "", "", "请输入提现金额"}, {"10.01", "", "", "", "输入金额不能大于余额"},
                {"5", "", "", "", "请输入持卡人姓名"}, {"5", "王小优", "", "", "请选择银行"},
                {"5", "王小优", "", "", "请输入银行卡号"}, {"5", "王小优", "6222", "", "请输入确认卡号"},
                {"5", "王小优", "6222", "6223", "两次输入的卡号不同"}};
        for (String[] step : steps) {
            // The bank is picked only before the card-number step, so the step before it raises
            // the missing-bank toast; the pick then holds for every later step.
            if (step[4].equals("请输入银行卡号")) {
                pickBank(draw, 0);
            }
            fill(draw, step[0], step[1], step[2], step[3]);
            draw.findViewById(R.id.tv_widthDrawNow).performClick();
            assertEquals(step[4], lastToast());
        }
        // The balance is spent elsewhere after the screen opened: the server refuses.
        user.addProperty("money", "4.00");
        fill(draw, "5", "王小优", "6222", "6222");
        draw.findViewById(R.id.tv_widthDrawNow).performClick();
        waitFor("the refusal", () -> "余额不足".equals(lastToast()));
        assertFalse(draw.isFinishing());
        assertEquals("4.00", user.get("money").getAsString());
        // No withdrawal row may exist for this user after the refusal.
        assertNull(server().store.first("withdrawals", w -> w.get("uid").getAsInt() == id(user)));
    }

    private static MyWalletActivity wallet(JsonObject user) {
        MyWalletActivity wallet = open(meTab(user), R.id.rl_packYuer, MyWalletActivity.class);
        // The balance shown equal to the user row's money means the wallet has loaded.
        waitFor("the balances", () -> user.get("money").getAsString().equals(text(wallet, R.id.tv_myWallet_yuer)));
        return wallet;
    }

    private static void assertBadge(MainActivity main, int drawable) {
        ImageView badge = main.findViewById(R.id.img_zhuanshi);
        assertEquals(drawable, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    private static <T extends Fragment> T fragment(MyWalletActivity wallet, Class<T> type) {
        for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails the test when the pager holds no fragment of the type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(Fragment fragment) {
        // count reads rv_yuer, the list of the balance fragment.
        RecyclerView list = fragment.getView().findViewById(R.id.rv_yuer);
        return list.getAdapter().getItemCount();
    }

    private static void exchange(MyWalletActivity wallet, String coins) {
        wallet.findViewById(R.id.tv_change).performClick();
        // The exchange dialog is found as the latest dialog shown after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.et_amount);
        // The amount field takes focus before its text is set.
        amount.requestFocus();
        amount.setText(coins);
        dialog.findViewById(R.id.tv_btn).performClick();
    }

    private static JsonObject order(JsonObject user, int type) {
        // The first pay order of this user with the type, or null when there is none.
        return server().store.first("payorders", o -> o.get("uid").getAsInt() == id(user) && o.get("type").getAsInt() == type);
    }

    private static void fill(WidthdrawActivity draw, String money, String name, String card, String again) {
        ((EditText) draw.findViewById(R.id.et_widthDraw)).setText(money);
        ((EditText) draw.findViewById(R.id.et_cardUserName)).setText(name);
        ((EditText) draw.findViewById(R.id.et_bankCode)).setText(card);
        ((EditText) draw.findViewById(R.id.et_confirmCode)).setText(again);
    }

    /** Opens the bank list and picks the bank at the position. */
    private static void pickBank(WidthdrawActivity draw, int position) {
        // The dialog shown before the click is kept, so that the wait notices when the bank list
        // becomes the latest dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        draw.findViewById(R.id.tv_choiceBank).performClick();
        waitFor("the bank list", () -> ShadowDialog.getLatestDialog() != before);
        // The touchables are collected before the item click.
        List<View> views = ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables();
        for (View view : ShadowDialog.getLatestDialog().getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) {
            // The item click goes to a shown list among the dialog's focusable views.
            if (view instanceof ListView && view.isShown()) {
                ((ListView) view).performItemClick(null, position, position);
            }
        }
        for (View view : views) {
            // Then the button whose text matches is clicked to confirm the pick.
            if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
    }
}
