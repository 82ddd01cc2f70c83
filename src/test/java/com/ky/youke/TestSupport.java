package com.ky.youke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ky.youke.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the server stand-in, a logged-in user, and waiting for the app's answers. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /** Stores a user of the server stand-in's seed as logged in, as WXEntryActivity does. */
    public static void loginAs(int uid) {
        server();
        SpUtils.put(RuntimeEnvironment.getApplication(), "id", uid);
    }

    /**
     * Runs the main looper until the condition holds: the app's requests answer on OkHttp's
     * threads and post their results to the main looper, which Robolectric keeps paused.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request of the app is under way, for checks that something did not happen:
     * OkHttp names the thread of a running call "OkHttp <url>" until its callback returns, and the
     * screens start their requests from plain threads ("Thread-n"). A call just handed to OkHttp
     * runs a moment later, so the app must stay quiet for a while.
     */
    public static void settle() {
        long[] quietSince = {System.currentTimeMillis()};
        waitFor("the requests to end", () -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getName();
                if (name.startsWith("OkHttp http") || name.matches("Thread-\\d+")) {
                    quietSince[0] = System.currentTimeMillis();
                    return false;
                }
            }
            return System.currentTimeMillis() - quietSince[0] > 300;
        });
    }

    /** Launches the screen for a user who has granted the permissions the app asks for. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return launchForTurns(type, intent).get();
    }

    /** As launch, but gives the controller, so that the test can re-create the screen as a turn does. */
    public static <T extends Activity> ActivityController<T> launchForTurns(Class<T> type, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Launches the activity that the given activity started last, with the intent it used. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followForTurns(from, type).get();
    }

    /** As follow, but gives the controller. */
    public static <T extends Activity> ActivityController<T> followForTurns(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launchForTurns(type, next);
    }

    /** The texts of the visible text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
