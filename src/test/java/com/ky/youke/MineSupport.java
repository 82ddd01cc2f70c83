package com.ky.youke;

import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

/** What the me tab's tests share: a new user of the server stand-in, the me tab, dialogs, pages. */
final class MineSupport {
    private MineSupport() {
    }

    /** A new user at the given level, with the given balance and coins. */
    static JsonObject newUser(int level, String money, int coins) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"openid", "phone", "sex", "email", "address", "birthtime"}) {
            user.addProperty(key, "");
        }
        user.addProperty("avatar", "https://cdn.example/uploads/avatar1.png");
        user.addProperty("money", money);
        user.addProperty("goldcoin", coins);
        user.addProperty("level_id", level);
        user.add("levelname", server().store.first("levels", l -> l.get("level").getAsInt() == level).get("name"));
        int id = server().store.insert("users", user).get("id").getAsInt();
        user.addProperty("nickname", "用户" + id);
        user.addProperty("unique_id", String.valueOf(200000 + id));
        return user;
    }

    static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    /** Adds a row for the user to a table of the server stand-in. */
    static JsonObject addRow(String table, JsonObject user, Object... pairs) {
        JsonObject row = new JsonObject();
        row.add("uid", user.get("id"));
        for (int i = 0; i < pairs.length; i += 2) {
            row.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return server().store.insert(table, row);
    }

    /**
     * Logs the user in and opens the me tab, once its last request has answered: it shows the
     * user's coins, which must not be 0, the text the tab starts with.
     */
    static MainActivity meTab(JsonObject user) {
        loginAs(id(user));
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.ll_bottom_FivePage).performClick();
        waitFor("the me tab", () -> main.findViewById(R.id.tv_coin_mount) != null
                && user.get("goldcoin").getAsString().equals(text(main, R.id.tv_coin_mount)));
        return main;
    }

    /** Taps the view and launches the activity that the tap started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return follow(from, type);
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog of a DialogFragment that the activity added under the tag. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps the banner's image at the position. */
    static void clickBanner(FragmentActivity activity, int position) {
        Banner banner = activity.findViewById(R.id.banner_mine);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page at " + position);
    }

    /** The HTML the screen's web view was given. */
    static String page(FragmentActivity activity, int id) {
        WebView web = activity.findViewById(id);
        return shadowOf(web).getLastLoadDataWithBaseURL() != null
                ? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data;
    }
}
