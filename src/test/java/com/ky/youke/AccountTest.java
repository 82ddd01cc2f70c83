/*
 * Robolectric tests that drive the real activities against the server object from TestSupport,
 * whose store of JSON rows the tests read and change directly. Each test sets up a user with
 * loginAs, or by replaying a WeChat login answer. It then launches screens, clicks views by id,
 * and uses waitFor for replies that arrive later. Assertions check SpUtils values, started
 * intents, toasts, dialogs and the store rows. aNewerVersionOffersTheUpdate puts its changed
 * version row back in finally, so the other tests see the first version.
 */
package com.ky.youke;

import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.settle;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.ky.youke.activity.login.BindMobileActivity;
import com.ky.youke.activity.login.LoginActivity;
import com.ky.youke.activity.mine.UserMsgActivity;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 1 to 3: the start, logging in with WeChat and a phone, completing the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The application context, used to read SpUtils values and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheTabsLoadsTheProfileAndSwitchesTabs() {
        // User 1 is expected in the store with the nickname checked below.
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        for (String tab : new String[]{"首页", "关注", "拍摄", "商城", "我的"}) {
            assertTrue(tab, shows(main, tab));
        }
        // The profile arrives later and is written to the nickName key, so the test waits on that
        // value.
        waitFor("the profile", () -> "小优".equals(SpUtils.get(app, "nickName", "")));

        // Tabs are told apart by fragment tag; isShown needs the fragment to both exist and be
        // visible.
        main.findViewById(R.id.ll_bottom_FourPage).performClick();
        waitFor("the mall tab", () -> isShown(main, "fourPageFragment"));
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        waitFor("the me tab with the profile", () -> isShown(main, "fivePageFragment") && shows(main, "小优"));
        assertFalse(isShown(main, "fourPageFragment"));
        // Lets pending work finish, so an update dialog that appears late would still fail the
        // null check.
        settle();
        assertNull("no update is offered for the same version", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOffersTheUpdate() {
        // The version row is raised from 1 to 2, above the version the first test treats as
        // current, so an update dialog is expected.
        JsonObject version = server().store.find("versions", 1);
        version.addProperty("v", "2");
        try {
            MainActivity main = launch(MainActivity.class, null);
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertTrue(shows(main, "首页"));
            assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本"));
        } finally {
            // Put back so the other tests keep seeing no update.
            version.addProperty("v", "1");
        }
    }

    @Test
    public void anUnknownUserGetsNoProfileAndIsNotSentToCompleteIt() {
        // 999 is an id with no row in the store.
        loginAs(999);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        settle();
        assertEquals("", SpUtils.get(app, "nickName", ""));
        // No started activity shows that the empty profile did not send this user to the profile
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logOutThenLogInWithWeChatAndBindAPhone() {
        loginAs(1);
        LoginActivity login = logOut(launch(MainActivity.class, null));
        login.findViewById(R.id.btn_wx_login).performClick();
        // No WeChat app exists under Robolectric, so the button only shows this toast; the test
        // then plays WeChat's answer itself.
        assertEquals("the WeChat app is not here", "请先安装微信", TestSupport.lastToast());

        // The code wx-code-new gives a user without a phone, so the flow goes to the bind screen.
        BindMobileActivity bind = follow(weChatAnswers("wx-code-new"), BindMobileActivity.class);
        assertTrue("the login screen does not stay below", login.isFinishing());
        // The new user's id is read from SpUtils, where the login stored it.
        int uid = (int) SpUtils.get(app, "id", -1);
        assertEquals("", server().store.find("users", uid).get("phone").getAsString());

        String code = requestSms(bind, "13912345678");
        ((EditText) bind.findViewById(R.id.login_bing_mobile_input_phone_code)).setText(code);
        bind.findViewById(R.id.btn_confirm).performClick();
        // peek leaves the intent queued so that follow can take it.
        waitFor("the main screen", () -> shadowOf(bind).peekNextStartedActivity() != null);
        MainActivity main = follow(bind, MainActivity.class);
        assertEquals("13912345678", server().store.find("users", uid).get("phone").getAsString());
        assertEquals("13912345678", SpUtils.get(app, "phone", ""));
        settle();
        assertEquals("a user with no nickname or avatar is asked for them", UserMsgActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same WeChat user again: known, with a phone, so login goes straight to the main screen.
        LoginActivity again = logOut(main);
        // The same code must map to the same user, so the stored id stays uid.
        weChatAnswers("wx-code-new");
        assertEquals(uid, SpUtils.get(app, "id", -1));
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Logs out from the me tab, which closes the main screen and opens the login screen. */
    private LoginActivity logOut(MainActivity main) {
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        waitFor("the me tab", () -> isShown(main, "fivePageFragment"));
        main.findViewById(R.id.ll_logout).performClick();
        // The confirm dialog's tv_logout carries out the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout).performClick();
        assertTrue(main.isFinishing());
        // The default 0 proves the key was set to -1 rather than removed.
        assertEquals(-1, SpUtils.get(app, "id", 0));
        return follow(main, LoginActivity.class);
    }

    @Test
    public void aWrongSmsCodeBindsNoPhone() {
        BindMobileActivity bind = follow(weChatAnswers("wx-code-wrong-sms"), BindMobileActivity.class);
        int uid = (int) SpUtils.get(app, "id", -1);
        String code = requestSms(bind, "13712345678");
        ((EditText) bind.findViewById(R.id.login_bing_mobile_input_phone_code)).setText(code.equals("111111") ? "222222" : "111111");
        bind.findViewById(R.id.btn_confirm).performClick();
        waitFor("the refusal", () -> app.getString(R.string.login_bing_mobile_fail).equals(TestSupport.lastToast()));
        assertNull(shadowOf(bind).getNextStartedActivity());
        assertEquals("", server().store.find("users", uid).get("phone").getAsString());
    }

    @Test
    public void anEmptyProfileIsCompletedWithAnAvatarAndANickname() throws Exception {
        JsonObject user = new JsonObject();
        // Every profile field is empty, so the app treats this user as needing to complete the
        // profile.
        for (String key : new String[]{"openid", "nickname", "avatar", "sex", "unique_id", "money", "levelname"}) {
            user.addProperty(key, "");
        }
        int uid = server().store.insert("users", user).get("id").getAsInt();
        loginAs(uid);
        MainActivity main = launch(MainActivity.class, null);
        waitFor("the profile screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent complete = shadowOf(main).getNextStartedActivity();
        // completeInfo 1 is the value the main screen puts on the intent for forced completion.
        assertEquals(1, complete.getIntExtra("completeInfo", 0));
        UserMsgActivity profile = launch(UserMsgActivity.class, complete);

        ((EditText) profile.findViewById(R.id.et_userMsg_nickname)).setText("新朋友");
        profile.findViewById(R.id.tv_userMsg_save).performClick();
        assertEquals("an avatar is needed first", "请上传头像", TestSupport.lastToast());

        profile.findViewById(R.id.img_userMsg_avatar).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Only the start of a PNG signature; enough for a file to upload, not a full image.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Answers the picker as if this file had been chosen, using a file: Uri.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
        profile.findViewById(R.id.rb_userMsg_woman).performClick();
        profile.findViewById(R.id.tv_userMsg_save).performClick();
        waitFor("the save", profile::isFinishing);
        assertEquals("新朋友", user.get("nickname").getAsString());
        // The saved avatar must be the url that the upload returned.
        assertTrue(user.get("avatar").getAsString().startsWith("https://cdn.example/uploads/"));
        assertEquals("新朋友", SpUtils.get(app, "nickName", ""));

        // Edited again from the me tab: the form shows the sex just saved, and keeps it.
        UserMsgActivity edit = launch(UserMsgActivity.class, new Intent(app, UserMsgActivity.class));
        assertEquals(R.id.rb_userMsg_woman, ((RadioGroup) edit.findViewById(R.id.rg_userMsg_sex)).getCheckedRadioButtonId());
        ((EditText) edit.findViewById(R.id.et_userMsg_nickname)).setText("老朋友");
        edit.findViewById(R.id.tv_userMsg_save).performClick();
        waitFor("the save", edit::isFinishing);
        // 2 is the stored value for the woman button; keeping it shows the edit did not reset the
        // sex.
        assertEquals("2", user.get("sex").getAsString());
    }

    @Test
    public void grantingStorageAtStartOpensNoPublishPopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The first request at start must be storage write; its result is fed straight back as
        // granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Null when no PopupWindow has been shown in the app.
        assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aWeChatPayAnswerIsNotReadAsALogin() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A PayResp reaches the same onResp as a login answer; errCode 0 means success.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertEquals("支付成功", TestSupport.lastToast());
        assertTrue(entry.isFinishing());
    }

    private static boolean isShown(MainActivity main, String tag) {
        androidx.fragment.app.Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // findFragmentByTag gives null for a tab that was never opened.
        return fragment != null && fragment.isVisible();
    }

    /** Plays the WeChat app's part: its answer to the login request, with an auth code. */
    private static WXEntryActivity weChatAnswers(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        entry.onResp(resp);
        // The entry screen closes once it has handled the login answer, so its finishing marks the
        // login as done.
        waitFor("the login", () -> entry.isFinishing());
        return entry;
    }

    /** Asks for an SMS code and answers the one the server stand-in sent to the phone. */
    private String requestSms(BindMobileActivity bind, String phone) {
        ((EditText) bind.findViewById(R.id.et_phone_num)).setText(phone);
        // tv_code sends the request; the success toast marks the code as sent.
        bind.findViewById(R.id.tv_code).performClick();
        waitFor("the SMS", () -> app.getString(R.string.login_bing_mobile_send_code_success).equals(TestSupport.lastToast()));
        // Reads the code recorded for that phone from the store's sms rows.
        return server().store.first("sms", s -> phone.equals(s.get("mobile").getAsString())).get("code").getAsString();
    }
}
