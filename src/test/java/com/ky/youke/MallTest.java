/*
 * Exercises the mall screens under Robolectric: browsing and searching goods, ordering with a new
 * address, paying by balance, coins or both, and handling orders in the list and detail screens.
 * Each test creates a user directly in the store of `server()` through `newUser` and logs in with
 * it. It then either drives the screens by clicks or seeds orders through `order` and `merchant`,
 * so that a screen opens on known data. Assertions check both the text on screen and the store's
 * records: order status, balance, coins and balance logs. The helpers `find`, `clickIn` and
 * `clickText` locate views by their exact text, so each test first waits for loaded content with
 * `waitFor` before clicking it.
 */
package com.ky.youke;

import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ky.youke.activity.mall.ConfigOrderActivity;
import com.ky.youke.activity.mall.GoodsDetailActivity;
import com.ky.youke.activity.mall.MallActivity;
import com.ky.youke.activity.mall.OrderActivity;
import com.ky.youke.activity.mall.OrderDetailActivity;
import com.ky.youke.activity.mall.PayOrderActivity;
import com.ky.youke.activity.mine.AddNewAddressActivity;
import com.ky.youke.activity.mine.ChoiceAddressActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16 to 19: the mall tab, goods, ordering, paying and my orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that the lists lay out all their rows
public class MallTest {

    /**
     * The first page of the first type holds five goods, and one more load brings the list to six.
     * Position 1 in the type list is the second type, whose goods replace the list. Clicking
     * `getChildAt(1)` needs that row laid out, which the tall screen qualifier ensures.
     */
    @Test
    public void theMallTabShowsTypesAndPagedGoodsAndSearches() {
        loginAs(newUser("0.00", 0));
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FourPage).performClick();
        waitFor("the goods of the first type", () -> shows(main, "无线蓝牙耳机"));
        assertTrue(shows(main, "数码配件") && shows(main, "居家日用"));
        assertTrue(shows(main, "￥159.00"));

        View mall = main.getSupportFragmentManager().findFragmentByTag("fourPageFragment").getView();
        ListView goods = mall.findViewById(R.id.goods_lv);
        // Five rows on the first page, before any load-more.
        assertEquals(5, goods.getAdapter().getCount());
        SmartRefreshLayout refresh = mall.findViewById(R.id.sfl);
        refresh.autoLoadMore();
        waitFor("the second page", () -> goods.getAdapter().getCount() == 6);
        // A further load after the six-row page, so that the next call finds nothing left to
        // fetch.
        refresh.autoLoadMore();
        assertTrue("the last page asks for no more", refresh.autoLoadMore());

        ListView types = mall.findViewById(R.id.goods_type_lv);
        types.performItemClick(types.getChildAt(1), 1, 1);
        waitFor("the goods of the second type", () -> goods.getAdapter().getCount() == 2 && shows(main, "纯棉毛巾三条装"));

        mall.findViewById(R.id.iv_search).performClick();
        MallActivity search = follow(main, MallActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("蓝牙");
        search.findViewById(R.id.tv_search).performClick();
        waitFor("the search results", () -> shows(search, "无线蓝牙耳机") && shows(search, "便携蓝牙音箱"));
        ListView found = search.findViewById(R.id.goods_lv);
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(1), 1, 1);
        GoodsDetailActivity detail = follow(search, GoodsDetailActivity.class);
        waitFor("the goods detail", () -> shows(detail, "便携蓝牙音箱"));
    }

    /**
     * The user starts with 500.00 and no address, so the confirm screen first shows the
     * add-address row and refuses to pay. The unit price is 29.00 and one unit totals 39.00, so
     * two units give 2 × 29 + 10 = 68.00. Paying 68.00 from balance leaves 500 − 68 = 432.00 and
     * writes a −68.00 balance log.
     */
    @Test
    public void aNewUserAddsAnAddressAndOrdersTwoOfAGoods() {
        int uid = newUser("500.00", 0);
        loginAs(uid);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FourPage).performClick();
        waitFor("the goods", () -> shows(main, "快充数据线（1米）"));
        ListView goods = main.getSupportFragmentManager().findFragmentByTag("fourPageFragment").getView().findViewById(R.id.goods_lv);
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        GoodsDetailActivity detail = follow(main, GoodsDetailActivity.class);
        waitFor("the goods detail", () -> shows(detail, "快充数据线（1米）") && shows(detail, "开通钻石会员下单立省5.00元或500金币"));

        detail.findViewById(R.id.tv_buyNow_goodsDetail).performClick();
        ConfigOrderActivity confirm = follow(detail, ConfigOrderActivity.class);
        waitFor("the goods and freight", () -> shows(confirm, "￥29.00") && shows(confirm, "￥39.00"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_add_address).getVisibility());
        confirm.findViewById(R.id.tv_pay_now).performClick();
        // Paying is refused while no address is chosen; the toast is the only sign of it.
        assertEquals("请选择收货地址", lastToast());

        confirm.findViewById(R.id.ll_add_address).performClick();
        ChoiceAddressActivity choice = follow(confirm, ChoiceAddressActivity.class);
        choice.findViewById(R.id.tv_addNewAddress).performClick();
        // The switch is set on, so the saved address must come back with `is_default` 1, as
        // checked on the next line.
        addAddress(follow(choice, AddNewAddressActivity.class), "王小二", "13912340000", "天河路100号", true);
        assertEquals(1, server().store.first("addresses", a -> a.get("uid").getAsInt() == uid).get("is_default").getAsInt());
        // Choosing the row closes the choice screen and fills the receiver on the confirm screen.
        clickIn(choice.findViewById(R.id.rv_myAddressList), "王小二", R.id.item_choice_address);
        assertTrue(choice.isFinishing());
        assertTrue(shows(confirm, "收货人：王小二"));

        // One plus click moves the quantity from 1 to 2.
        confirm.findViewById(R.id.tv_numberPicker_plus).performClick();
        assertEquals("￥68.00", ((TextView) confirm.findViewById(R.id.tv_payPrice)).getText().toString());
        ((TextView) confirm.findViewById(R.id.tv_tip)).setText("尽快发货");
        confirm.findViewById(R.id.tv_pay_now).performClick();
        // The confirm screen finishes once the server returns the new order, and only then has it
        // started the pay screen.
        waitFor("the pay screen", confirm::isFinishing);
        PayOrderActivity pay = follow(confirm, PayOrderActivity.class);
        JsonObject order = server().store.first("orders", o -> o.get("uid").getAsInt() == uid);
        // The pay screen gets the order's `trade_no` as its "orderId" extra.
        assertEquals(order.get("trade_no").getAsString(), pay.getIntent().getStringExtra("orderId"));
        // Status 0 is unpaid; it becomes 1 after payment.
        assertEquals(0, order.get("status").getAsInt());
        assertEquals("68.00", order.get("total").getAsString());
        assertEquals("王小二", order.getAsJsonObject("address").get("username").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").get(0).getAsJsonObject().get("number").getAsInt());
        waitFor("the amount", () -> shows(pay, "￥68.00"));

        pay.findViewById(R.id.ll_payType_yuer).performClick();
        waitFor("the balance to pay", () -> shows(pay, "余额￥68"));
        pay.findViewById(R.id.tv_pay_payNow).performClick();
        // Paying goes through a confirmation dialog whose button has the id `btn`.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        waitFor("the payment", pay::isFinishing);
        assertEquals("支付成功", lastToast());
        // `order` was fetched before payment and is not fetched again before this check.
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("432.00", server().store.find("users", uid).get("money").getAsString());
        JsonObject record = server().store.first("yuerlog", y -> y.get("uid").getAsInt() == uid);
        assertEquals("-68.00", record.get("consumption").getAsString());
        OrderDetailActivity paid = follow(pay, OrderDetailActivity.class);
        waitFor("the paid order", () -> shows(paid, "待发货") && shows(paid, "尽快发货"));
    }

    /**
     * The user has 60.00 and 1500 coins against an order of 68.00. 68.00 in coins is 6800, at 100
     * coins per yuan. Balance alone and coins alone both fall short. After those refusals and the
     * two failed external payments, nothing in the store has changed. The mixed way spends all
     * 1500 coins as 15.00 and takes 68 − 15 = 53.00 from the balance, leaving 60 − 53 = 7.00.
     */
    @Test
    public void payingWithTooLittleOrThroughWeChatOrAlipayLeavesTheOrderUnpaid() {
        int uid = newUser("60.00", 1500);
        loginAs(uid);
        // Goods 2 at quantity 2 totals 68.00, as in the ordering test.
        String tradeNo = order(uid, 2, 2);
        JsonObject order = byTradeNo(tradeNo);
        PayOrderActivity pay = launch(PayOrderActivity.class, new Intent().putExtra("orderId", tradeNo));
        waitFor("the amount", () -> shows(pay, "￥68.00"));

        payBy(pay, R.id.ll_payType_yuer, "余额￥68");
        waitFor("the refusal", () -> "余额不足".equals(lastToast()));
        payBy(pay, R.id.ll_payType_coin, "金币6800");
        waitFor("the refusal", () -> "金币不足".equals(lastToast()));
        pay.findViewById(R.id.ll_payType_wechate).performClick();
        pay.findViewById(R.id.tv_pay_payNow).performClick();
        // The app checks for the external payment app and shows this toast when it is missing.
        waitFor("the missing WeChat app", () -> "您还未安装微信".equals(lastToast()));
        pay.findViewById(R.id.ll_payType_alipay).performClick();
        pay.findViewById(R.id.tv_pay_payNow).performClick();
        waitFor("Alipay's answer", () -> "支付失败".equals(lastToast()));
        // After four failed payments the pay screen is still open and the order, balance and coins
        // are untouched.
        assertFalse(pay.isFinishing());
        assertEquals(0, order.get("status").getAsInt());
        assertEquals("60.00", server().store.find("users", uid).get("money").getAsString());
        assertEquals(1500, server().store.find("users", uid).get("goldcoin").getAsInt());

        // Balance and coins: the coins in whole yuan first, the balance for the rest.
        payBy(pay, R.id.ll_payType_yuerWithcoin, "余额￥53+金币1500");
        waitFor("the payment", pay::isFinishing);
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("7.00", server().store.find("users", uid).get("money").getAsString());
        assertEquals(0, server().store.find("users", uid).get("goldcoin").getAsInt());
    }

    /**
     * Four orders are seeded, in the order goods 8, 2, 10, 4, at totals 79, 39, 69 and 29. The
     * first three get statuses 3, 2 and 1 through `merchant`, and the last stays unpaid. The first
     * page shows the three orders made last and not the first one, 79.00, which only arrives on
     * the next page. Deleting, confirming receipt and cancelling each go through a confirmation
     * dialog.
     */
    @Test
    public void myOrdersAreListedByStateInPagesAndReceivedCancelledAndDeleted() {
        int uid = newUser("0.00", 0);
        loginAs(uid);
        merchant(order(uid, 8, 1), 3);
        merchant(order(uid, 2, 1), 2);
        merchant(order(uid, 10, 1), 1);
        JsonObject unpaid = byTradeNo(order(uid, 4, 1));
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        // The me tab's fragment is added after the click, so its view is looked up only once it
        // exists.
        waitFor("the me tab", () -> main.getSupportFragmentManager().findFragmentByTag("fivePageFragment") != null);
        main.getSupportFragmentManager().findFragmentByTag("fivePageFragment").getView().findViewById(R.id.ll_order).performClick();
        OrderActivity orders = follow(main, OrderActivity.class);
        View list = orders.findViewById(R.id.rv_orderList);
        waitFor("the first page", () -> shows(orders, "￥29.00") && shows(orders, "￥69.00") && shows(orders, "￥39.00"));
        assertFalse(shows(orders, "￥79.00"));
        ((SmartRefreshLayout) orders.findViewById(R.id.refresh_orderList)).autoLoadMore();
        // The second page is appended, so the first page's rows remain, as the next assertion
        // checks.
        waitFor("the second page after the first", () -> shows(orders, "￥79.00"));
        assertTrue(shows(orders, "￥29.00"));

        // 79.00 is the order with status 3, the one that offers delete.
        clickIn(list, "￥79.00", R.id.tv_orderList_del);
        confirm();
        waitFor("the deleted order gone", () -> !shows(orders, "￥79.00"));
        // 39.00 is the shipped order with status 2, whose row offers receipt.
        clickIn(list, "￥39.00", R.id.tv_orderList_receipt);
        confirm();
        waitFor("the receipt", () -> "已确认收货".equals(lastToast()));
        // 29.00 is the unpaid order; cancelling sets its status to 6 in the store.
        clickIn(list, "￥29.00", R.id.tv_orderList_cancle);
        confirm();
        waitFor("the cancel", () -> unpaid.get("status").getAsInt() == 6);
        waitFor("the order cancelled", () -> shows(orders, "已取消") && shows(orders, "已完成"));

        // The tab for orders waiting to ship lists only status 1, which here is the 69.00 order.
        clickText(orders.findViewById(R.id.indicator_orderList), "待发货");
        waitFor("the orders to ship", () -> shows(orders, "￥69.00") && !shows(orders, "￥39.00"));
        assertFalse(shows(orders, "￥29.00"));
    }

    /**
     * The shipped order's tracking number is "SF" plus its trade number, set by `merchant`, and
     * the copy button puts exactly that on the clipboard. Confirming receipt moves it from status
     * 2 to 3 and shows a receipt time. The unpaid order is opened from its header row, found by
     * its order-number text, and cancelling it sets status 6.
     */
    @Test
    public void theOrderDetailCopiesTheTrackingNumberConfirmsReceiptAndCancels() {
        int uid = newUser("0.00", 0);
        loginAs(uid);
        JsonObject shipped = merchant(order(uid, 2, 1), 2);
        JsonObject unpaid = byTradeNo(order(uid, 4, 1));
        OrderActivity orders = launch(OrderActivity.class, new Intent());
        View list = orders.findViewById(R.id.rv_orderList);
        // Clicking the row footer of the 39.00 order opens its detail screen.
        clickIn(list, "￥39.00", R.id.item_orderlist_footer);
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        String express = "SF" + shipped.get("trade_no").getAsString();
        waitFor("the shipped order", () -> shows(detail, "待收货") && shows(detail, express) && shows(detail, "顺丰速运"));
        detail.findViewById(R.id.tv_logistics_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(express, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.tv_sureReceipt_orderDetail).performClick();
        confirm();
        waitFor("the received order", () -> shows(detail, "已完成") && shows(detail, "收货时间"));
        assertEquals(3, shipped.get("status").getAsInt());

        clickIn(list, "订单号：" + unpaid.get("trade_no").getAsString(), R.id.item_orderlist_header);
        OrderDetailActivity toPay = follow(orders, OrderDetailActivity.class);
        waitFor("the order to pay", () -> shows(toPay, "待支付"));
        toPay.findViewById(R.id.tv_cancleOrder_orderDetail).performClick();
        confirm();
        waitFor("the cancelled order", () -> "订单已取消".equals(lastToast()));
        assertEquals(6, unpaid.get("status").getAsInt());
    }

    /**
     * Goods 4 costs 29.00 for one unit and 105.00 for five, so each extra unit adds (105 − 29) / 4
     * = 19.00. Minus at 1 keeps 1. From 1, four plus clicks reach the stock of 5, and the fifth
     * click is refused with a toast. Typing 9 is reset to 5 with its own toast, and typing 0 is
     * raised to 1, bringing the total back to 29.00.
     */
    @Test
    public void theQuantityStaysBetweenOneAndTheStockOfFive() {
        loginAs(newUser("0.00", 0));
        ConfigOrderActivity confirm = launch(ConfigOrderActivity.class, new Intent().putExtra("goodsid", 4));
        waitFor("the freight", () -> shows(confirm, "￥29.00"));
        TextView number = confirm.findViewById(R.id.et_numberPicker_number);
        TextView total = confirm.findViewById(R.id.tv_payPrice);
        confirm.findViewById(R.id.tv_numberPicker_minus).performClick();
        assertEquals("1", number.getText().toString());
        for (int i = 0; i < 5; i++) {
            confirm.findViewById(R.id.tv_numberPicker_plus).performClick();
        }
        assertEquals("5", number.getText().toString());
        assertEquals("超过最大库存", lastToast());
        assertEquals("￥105.00", total.getText().toString());
        number.setText("9");
        assertEquals("超过最大限制量", lastToast());
        assertEquals("5", number.getText().toString());
        number.setText("0");
        assertEquals("1", number.getText().toString());
        assertEquals("￥29.00", total.getText().toString());
    }

    /** Plays the merchant's part: moves the order on to the status, shipped with a tracking number. */
    static JsonObject merchant(String tradeNo, int status) {
        // The returned object is the one held in the store, so tests can read later status changes
        // from it.
        JsonObject order = byTradeNo(tradeNo);
        order.addProperty("status", status);
        // Only statuses from 2 on carry a courier and a tracking number; 0 and 1 are left without
        // them.
        if (status >= 2) {
            order.addProperty("courier", "顺丰速运");
            order.addProperty("express", "SF" + tradeNo);
        }
        return order;
    }

    /** Answers yes in the confirmation dialog shown last. */
    static void confirm() {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    /** Picks the way to pay, waits for what it takes, and pays through the confirmation. */
    private static void payBy(PayOrderActivity pay, int type, String takes) {
        pay.findViewById(type).performClick();
        waitFor(takes, () -> shows(pay, takes));
        pay.findViewById(R.id.tv_pay_payNow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
    }

    /** Orders through the server stand-in as ConfigOrderActivity does, to an address of the user. */
    static String order(int uid, int goodsId, int num) {
        // An order needs an address id, so a user without one gets a default address named for the
        // buyer.
        JsonObject address = server().store.first("addresses", a -> a.get("uid").getAsInt() == uid);
        if (address == null) {
            address = address(uid, "买家", 1);
        }
        FormBody form = new FormBody.Builder().add("uid", "" + uid).add("goodsid", "" + goodsId).add("num", "" + num)
                .add("address", address.get("id").getAsString()).add("remarks", "").build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://shop.example/api/order/setorder").post(form).build()).execute()) {
            // The reply's "data" field is the new order's trade number, used by `byTradeNo` and as
            // the pay screen's "orderId".
            return JsonParser.parseString(response.body().string()).getAsJsonObject().get("data").getAsString();
        } catch (IOException e) {
            // A failed call fails the test rather than returning a trade number that does not
            // exist.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first order whose `trade_no` matches; `tradeNo` must not be null.
     */
    static JsonObject byTradeNo(String tradeNo) {
        return server().store.first("orders", o -> tradeNo.equals(o.get("trade_no").getAsString()));
    }

    /** Fills the new address form, the region by the picker's first entries, and saves it. */
    static void addAddress(AddNewAddressActivity add, String name, String phone, String detail, boolean isDefault) {
        ((TextView) add.findViewById(R.id.et_collector_addNewAddress)).setText(name);
        ((TextView) add.findViewById(R.id.et_phone_addNewAddress)).setText(phone);
        // The region picker opens as a dialog, and its confirm button accepts the entries it shows
        // first.
        add.findViewById(R.id.tv_address_addNewAddress).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((TextView) add.findViewById(R.id.et_detailAddress_addNewAddress)).setText(detail);
        ((Switch) add.findViewById(R.id.sw_addNewAddress_setDefault)).setChecked(isDefault);
        add.findViewById(R.id.tv_save_addNewAddress).performClick();
        // The form closes only after the save succeeds, so waiting for that makes the new address
        // available to the caller.
        waitFor("the saved address", add::isFinishing);
    }

    /** Clicks the view with the id in the list row that shows the text. */
    static void clickIn(View list, String text, int id) {
        // Rows load asynchronously, so the text is awaited before the search is repeated to get
        // the view.
        waitFor("the row " + text, () -> find(list, text) != null);
        View row = find(list, text);
        // Climbs from the matched text view to the list's direct child, the whole row, so that
        // `id` is looked up in that row only. If the text is not inside `list` the climb never
        // meets it and fails.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
    }

    /**
     * Throws if no visible view shows the text, since `find` then returns null.
     */
    static void clickText(View root, String text) {
        find(root, text).performClick();
    }

    /**
     * Depth-first search for the first `TextView` whose text equals `text` exactly. A view that is
     * not visible is skipped together with its whole subtree, so hidden buttons such as one for
     * another status are never matched. When several match, the earliest in child order wins.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Inserts an address owned by `uid` with fixed phone and region, a detail line made from the
     * name, and the given default flag. It returns the stored object, whose id `order` sends.
     */
    static JsonObject address(int uid, String name, int isDefault) {
        JsonObject address = new JsonObject();
        address.addProperty("uid", uid);
        address.addProperty("username", name);
        address.addProperty("phone", "13800001111");
        address.addProperty("province", "广东省");
        address.addProperty("city", "深圳市");
        address.addProperty("area", "南山区");
        address.addProperty("address", name + "的家");
        address.addProperty("is_default", isDefault);
        return server().store.insert("addresses", address);
    }

    /** A user of the server stand-in with the given balance and coins, and no address. */
    static int newUser(String money, int coins) {
        // Each listed key is first set to an empty string so that it exists on the user, and
        // nickname and avatar are then overwritten.
        JsonObject user = new JsonObject();
        for (String key : new String[]{"openid", "nickname", "avatar", "phone", "sex", "unique_id", "levelname"}) {
            user.addProperty(key, "");
        }
        user.addProperty("nickname", "买家");
        user.addProperty("avatar", "https://cdn.example/uploads/buyer.png");
        user.addProperty("money", money);
        user.addProperty("goldcoin", coins);
        user.addProperty("level_id", 1);
        // The store assigns the id on insert, and that id is what `loginAs` and the other helpers
        // take.
        return server().store.insert("users", user).get("id").getAsInt();
    }
}
