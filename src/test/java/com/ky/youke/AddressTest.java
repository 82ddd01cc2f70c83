/*
 * Robolectric tests that drive the address screens of the app and check their toasts, list rows
 * and the rows in the server's store. Each test makes a fresh user, logs in and launches a screen
 * with that uid as an extra, then clicks through it. The address rows made by MallTest.address are
 * read again after the screens act on them. The edit and default checks expect those same
 * JsonObject instances to change, so the app's requests must reach the store that the test holds.
 */
package com.ky.youke;

import static com.ky.youke.MallTest.addAddress;
import static com.ky.youke.MallTest.address;
import static com.ky.youke.MallTest.clickIn;
import static com.ky.youke.MallTest.clickText;
import static com.ky.youke.MallTest.confirm;
import static com.ky.youke.MallTest.newUser;
import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ky.youke.activity.mine.AddNewAddressActivity;
import com.ky.youke.activity.mine.AddressListActivity;
import com.ky.youke.activity.mine.ChoiceAddressActivity;
import com.ky.youke.activity.mine.EditAddressActivity;
import com.ky.youke.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the addresses. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Test
    public void addressesAreEditedMadeDefaultAddedAndDeleted() {
        // A fresh user per test, so store lookups by uid see only the addresses made here.
        int uid = newUser("0.00", 0);
        loginAs(uid);
        // home gets 1 and work gets 0 as the last argument; the default swap below expects home's
        // is_default to end at 0 once work is chosen.
        JsonObject home = address(uid, "张三", 1);
        JsonObject work = address(uid, "李四", 0);
        AddressListActivity addresses = launch(AddressListActivity.class, new Intent().putExtra("uid", uid));
        View list = addresses.findViewById(R.id.rv_myAddressList);

        clickIn(list, "李四", R.id.item_address_edit);
        // The edit screen must open prefilled with the collector of the row that was clicked.
        EditAddressActivity edit = follow(addresses, EditAddressActivity.class);
        assertEquals("李四", ((TextView) edit.findViewById(R.id.et_collector_addNewAddress)).getText().toString());
        ((TextView) edit.findViewById(R.id.et_detailAddress_addNewAddress)).setText("人民路9号");
        edit.findViewById(R.id.tv_save_addNewAddress).performClick();
        waitFor("the saved address", edit::isFinishing);
        assertEquals("修改成功", lastToast());
        // The stored row itself changed, so the save went through the server and not only into the
        // screen.
        assertEquals("人民路9号", work.get("address").getAsString());
        // The list row joins the region and the detail into one string, so the new detail must
        // show after the region.
        waitFor("the edited address", () -> shows(addresses, "广东省深圳市南山区人民路9号"));

        clickIn(list, "李四", R.id.item_address_default);
        waitFor("the new default", () -> work.get("is_default").getAsInt() == 1);
        // One default per user: making work the default clears it on home.
        assertEquals(0, home.get("is_default").getAsInt());

        addresses.findViewById(R.id.tv_addNewAddress).performClick();
        addAddress(follow(addresses, AddNewAddressActivity.class), "王五", "13700000000", "解放路1号", true);
        waitFor("the added address", () -> shows(addresses, "王五"));
        // The new address is saved with the default flag set, so work loses the default it just
        // gained.
        assertEquals(0, work.get("is_default").getAsInt());

        clickIn(list, "张三", R.id.item_address_delete);
        confirm();
        waitFor("the deleted address gone", () -> !shows(addresses, "张三"));
        // The delete removes the row from the store, not just from the list.
        assertNull(server().store.find("addresses", home.get("id").getAsInt()));
    }

    @Test
    public void aNewAddressNeedsACollectorPhoneRegionAndDetail() {
        int uid = newUser("0.00", 0);
        loginAs(uid);
        AddNewAddressActivity add = launch(AddNewAddressActivity.class, new Intent().putExtra("uid", uid));
        View save = add.findViewById(R.id.tv_save_addNewAddress);
        save.performClick();
        // Each save stops at the first empty field, so the toasts come in a fixed order:
        // collector, phone, region, detail.
        assertEquals("请输入收件人", lastToast());
        ((TextView) add.findViewById(R.id.et_collector_addNewAddress)).setText("赵六");
        save.performClick();
        assertEquals("请输入手机号码", lastToast());
        ((TextView) add.findViewById(R.id.et_phone_addNewAddress)).setText("13600000000");
        save.performClick();
        assertEquals("请选择收货地址", lastToast());
        add.findViewById(R.id.img_address_addNewAddress).performClick();
        // Pressing 确定 in the region picker accepts the region it opens on, which is enough to pass
        // the region check.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        save.performClick();
        assertEquals("请输入详细地址", lastToast());
        ((TextView) add.findViewById(R.id.et_detailAddress_addNewAddress)).setText("解放路1号");
        // With the stored "id" set to -1 the save is expected to be refused; the screen must stay
        // open and store nothing for this uid.
        SpUtils.put(add, "id", -1);
        save.performClick();
        waitFor("the refused address", () -> "保存失败".equals(lastToast()));
        assertFalse(add.isFinishing());
        assertNull(server().store.first("addresses", a -> a.get("uid").getAsInt() == uid));
    }

    @Test
    public void theAddressChoiceDeletesAnAddress() {
        int uid = newUser("0.00", 0);
        loginAs(uid);
        JsonObject home = address(uid, "孙七", 1);
        address(uid, "周八", 0);
        // The screen is opened on home itself, so the address being deleted is the one currently
        // chosen, and the screen must still stay open.
        ChoiceAddressActivity choice = launch(ChoiceAddressActivity.class, new Intent().putExtra("addressId", home.get("id").getAsInt()));
        clickIn(choice.findViewById(R.id.rv_myAddressList), "孙七", R.id.item_address_delete);
        confirm();
        waitFor("the deleted address gone", () -> "删除成功".equals(lastToast()) && !shows(choice, "孙七"));
        assertNull(server().store.find("addresses", home.get("id").getAsInt()));
        assertFalse(choice.isFinishing());
    }
}
