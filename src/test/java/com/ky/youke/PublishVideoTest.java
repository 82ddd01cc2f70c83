/*
 * Drives the two publish flows under Robolectric and checks what they leave behind. A picked
 * gallery video and a camera capture are both reached from the main screen's publish popup. Both
 * reach the shared publish helper, which picks a category from the types popup, fills the title
 * and taps publish. Results are read from the server store's videos and vuploads tables and from
 * the feed of a newly opened main screen. Failure tests switch endpoints down inside try/finally
 * so later tests find them up again, and the before and after hooks reset the FileProvider cache
 * and the published rows.
 */
package com.ky.youke;

import static com.ky.youke.TestSupport.follow;
import static com.ky.youke.TestSupport.launch;
import static com.ky.youke.TestSupport.lastToast;
import static com.ky.youke.TestSupport.loginAs;
import static com.ky.youke.TestSupport.server;
import static com.ky.youke.TestSupport.settle;
import static com.ky.youke.TestSupport.shows;
import static com.ky.youke.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ky.youke.activity.poslocalvideo.PostLocalVideoActivity;
import com.ky.youke.fragment.home_page.bean.VideoTypes;
import com.ky.youke.fragment.shooting.ShootingActivity;
import com.ky.youke.fragment.shooting.videopublish.TCVideoPublisherActivity;
import com.ky.youke.fragment.shooting.videopublish.UploadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Store;

/** Jobs 34 and 35: publishing a picked local video, and shooting then publishing. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {
    /**
     * The toast both publish screens show when an upload or a create fails;
     * failsAndGivesTheFormBack waits for exactly this text.
     */
    private static final String FAILED = "上传失败，请重试";
    /**
     * Store behind the server the app talks to; the tests read and edit its tables directly, and
     * removeTestVideos takes out the videos rows these tests add.
     */
    private final Store store = server().store;

    /** FileProvider keeps the folders it resolved, and each test has folders of its own. */
    @Before
    public void forgetTheFileProvidersFolders() throws Exception {
        // The map is a private static field, so it is reached by reflection; clearing it makes the
        // next lookup resolve its folders again for the current test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Every title these tests publish begins with the same prefix, so removing by that prefix
     * drops their videos and leaves rows without it untouched.
     */
    @After
    public void removeTestVideos() {
        store.table("videos").removeIf(v -> v.get("title").getAsString().startsWith("测试"));
    }

    @Test
    public void aPickedLocalVideoIsPublishedAndShowsInItsCategory() throws Exception {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        // Length 0 is below the content's length, so the file holds exactly the content bytes that
        // publishedAndShown later compares with the server's copy.
        pick(main, "a picked video", 0);
        PostLocalVideoActivity post = follow(main, PostLocalVideoActivity.class);
        publishedAndShown(main, post, "测试河边散步", "旅行", bytes("a picked video"));
    }

    @Test
    public void aShotVideoIsPublishedAndShowsInItsCategory() throws Exception {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        // The shooting flow writes its content into the file the capture intent names, and the
        // publisher screen it reaches is returned.
        TCVideoPublisherActivity publisher = shoot(main, "a shot video");
        publishedAndShown(main, publisher, "测试街角咖啡", "美食", bytes("a shot video"));
    }

    @Test
    public void aPickedVideoOver50MbIsRefused() throws Exception {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        // 50 * 1024 * 1024 + 1 = 52428801 bytes, one byte over the 50 MB limit; with empty content
        // the file is only padded out to that length.
        pick(main, "", 50L * 1024 * 1024 + 1);
        assertEquals("视频文件超过50M", lastToast());
        // The next started intent is still the picker's, so the size check stopped the flow before
        // any publish screen was started.
        Intent last = shadowOf(main).getNextStartedActivity();
        assertEquals("nothing starts after the picker", Intent.ACTION_PICK, last.getAction());
    }

    @Test
    public void bothScreensAskForATitleThenATypeAndSendNothing() throws Exception {
        loginAs(1);
        // Baseline count of upload rows; the final check proves neither screen sent a file.
        int uploads = store.table("vuploads").size();
        MainActivity main = launch(MainActivity.class, null);
        pick(main, "a picked video", 0);
        // Both screens are open before the loop, so each is checked against the same empty form.
        Activity[] screens = {follow(main, PostLocalVideoActivity.class), shoot(main, "a shot video")};
        for (Activity screen : screens) {
            // First tap with no title gives the title toast; the title is then set, so the second
            // tap reaches the category check.
            screen.findViewById(R.id.tv_public).performClick();
            assertEquals("请输入视频标题", lastToast());
            ((EditText) screen.findViewById(R.id.et_title)).setText("测试没有分类");
            screen.findViewById(R.id.tv_public).performClick();
            assertEquals("请选择视频分类", lastToast());
        }
        // Lets any pending request finish, so an upload sent by mistake would already show in the
        // count.
        settle();
        assertEquals(uploads, store.table("vuploads").size());
    }

    @Test
    public void aRefusedUploadOrAFailedCreateLeavesNoVideoAndGivesTheFormBack() throws Exception {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        // Empty content with length 0 gives an empty file, whose upload is the refused case in
        // this test's name.
        pick(main, "", 0);
        failsAndGivesTheFormBack(follow(main, PostLocalVideoActivity.class));

        // With the create endpoint down, the file upload can still run but creating the video
        // fails, for both the picked and the shot video.
        server().setDown("/api/video/create", true);
        try {
            pick(main, "a picked video", 0);
            failsAndGivesTheFormBack(follow(main, PostLocalVideoActivity.class));
            failsAndGivesTheFormBack(shoot(main, "a shot video"));
        } finally {
            server().setDown("/api/video/create", false);
        }
        assertNull(store.first("videos", v -> v.get("title").getAsString().startsWith("测试")));

        pick(main, "a picked video", 0);
        PostLocalVideoActivity left = follow(main, PostLocalVideoActivity.class);
        publish(left, "测试中途离开", "旅行");
        ((ViewGroup) left.findViewById(R.id.tb_userMsg)).getChildAt(0).performClick();
        assertTrue(left.isFinishing());
        // Once the pending request completes, the finished screen must not pop the upload dialog.
        settle();
        assertTrue("the left screen shows no dialog", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UploadDialog));
    }

    @Test
    public void aShotVideoWhoseUploadIsRefusedOrFailsGivesTheFormBackAndCanBeLeft() {
        loginAs(1);
        MainActivity main = launch(MainActivity.class, null);
        // An empty shot file is published first; then a real file with the upload endpoint down
        // covers the failed-upload case.
        failsAndGivesTheFormBack(shoot(main, ""));
        TCVideoPublisherActivity publisher = shoot(main, "a shot video");
        server().setDown("/api/upload/video", true);
        try {
            failsAndGivesTheFormBack(publisher);
        } finally {
            server().setDown("/api/upload/video", false);
        }
        settle();
        assertNull(store.first("videos", v -> v.get("title").getAsString().startsWith("测试")));

        // The active network is saved so it can be restored; setting it to null makes the publish
        // stop at the no-network toast before any request.
        ConnectivityManager connectivity = publisher.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        publish(publisher, "测试没有网络", "旅行");
        assertEquals("当前无网络连接", lastToast());
        assertEquals("the form is back", View.VISIBLE, publisher.findViewById(R.id.ll_video_content).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Publishing starts, then the back button must ask for confirmation; the positive button
        // is tapped and the main looper idled so the finish call runs.
        publish(publisher, "测试中途离开", "旅行");
        publisher.findViewById(R.id.btn_back).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the back button asks first", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(publisher.isFinishing());
        settle();
        assertTrue("the left screen shows no dialog", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UploadDialog));
    }

    /** Publishes from the screen, then checks the video in the server and in a new main screen. */
    private void publishedAndShown(MainActivity main, Activity screen, String title, String category, byte[] bytes)
            throws Exception {
        publish(screen, title, category);
        // The upload dialog appears only after the create succeeds, so waiting for it means the
        // video row exists.
        waitFor("the published dialog", () -> ShadowDialog.getLatestDialog() instanceof UploadDialog);
        // Looks the row up by title; the desc must equal the title and the stored URL must serve
        // the same bytes that were written locally.
        JsonObject video = store.first("videos", v -> title.equals(v.get("title").getAsString()));
        assertEquals("its author is the user", 1, video.get("uid").getAsInt());
        assertEquals(title, video.get("desc").getAsString());
        try (InputStream in = new URL(video.get("video").getAsString()).openStream()) {
            assertArrayEquals("the server keeps the file", bytes, readAll(in));
        }
        // The main screen that opened the flow is finished once publishing succeeds.
        assertTrue("the main screen below closes", main.isFinishing());

        // The dialog's button opens a new main screen from the publish screen; its category page
        // is found by the tag on each pager child.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        MainActivity home = follow(screen, MainActivity.class);
        waitFor("the categories", () -> shows(home, category));
        RecyclerView feed = page(home, category).findViewById(R.id.fg_homepage_pager_item_rv);
        waitFor("the feed", () -> feed.getChildCount() > 0);
        View first = feed.getChildAt(0);
        // The first feed row must be the video just published, with the publishing user's nickname
        // and the title.
        assertEquals("@小优", ((TextView) first.findViewById(R.id.video_item_nickname)).getText().toString());
        assertEquals(title, ((TextView) first.findViewById(R.id.video_item_description)).getText().toString());
    }

    /** Publishing fails: the screen says so and shows its form again. */
    private static void failsAndGivesTheFormBack(Activity screen) {
        // Clears earlier toasts so a FAILED toast left from a previous attempt cannot satisfy the
        // wait.
        ShadowToast.reset();
        publish(screen, "测试失败", "旅行");
        waitFor("the failure", () -> FAILED.equals(lastToast()));
        // After the failure the form container is visible again, so the user can retry.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_video_content).getVisibility());
    }

    /** Waits for the video types, picks the category, writes the title and publishes. */
    private static void publish(Activity screen, String title, String category) {
        // Lets the video types load before the types popup is opened; otherwise the popup would
        // have no rows.
        settle();
        screen.findViewById(R.id.ll_video_type).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = types.getContentView().findViewById(R.id.ll_videoTypePop);
        // Clicks every row whose text matches; if none matches, the category check below fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (category.equals(row.getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(category, ((TextView) screen.findViewById(R.id.tv_video_type)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_title)).setText(title);
        screen.findViewById(R.id.tv_public).performClick();
    }

    /** Opens the publish popup of the main screen and taps one of its choices. */
    private static void choose(MainActivity main, int choice) {
        // Tapping this bottom tab opens the popup with the shoot and local-video choices.
        main.findViewById(R.id.ll_bottom_ThreePage).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
    }

    /**
     * Picks a video of the gallery: the media store names its file, which holds the content and is
     * length bytes long where that is more.
     */
    private static void pick(MainActivity main, String content, long length) throws IOException {
        ContentResolver resolver = main.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // The media store assigns a row and a file path, read back from the DATA column; the
        // parent folders are created before writing.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.write(bytes(content));
                // Pads to the larger of the given length and what was written: content "a picked
                // video" with length 0 stays 14 bytes, while empty content with length 52428801
                // grows to 52428801.
                out.setLength(Math.max(length, out.length()));
            }
        }
        choose(main, R.id.tv_postVideo_local);
        // The picker's intent is taken and answered with the media store URI, as a gallery app
        // would.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Shoots as the camera app would: it writes the video where the capture intent asks. */
    private static TCVideoPublisherActivity shoot(MainActivity main, String content) {
        choose(main, R.id.tv_postVideo_shoot);
        ShootingActivity shooting = follow(main, ShootingActivity.class);
        ShadowActivity.IntentForResult camera = shadowOf(shooting).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The output URI's last segment names the file inside the app's movies folder, and the
        // content is written there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Files.write(new File(shooting.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.getLastPathSegment()).toPath(),
                    bytes(content));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The capture result carries no data, so the screen must read the file it asked for.
        shadowOf(shooting).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return follow(shooting, TCVideoPublisherActivity.class);
    }

    private static View page(MainActivity main, String category) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child carries its VideoTypes.TypeVideo as its tag, and the page is
            // matched by that type's name.
            if (category.equals(((VideoTypes.TypeVideo) pager.getChildAt(i).getTag()).name)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + category);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Loops until read returns -1 at the end of the stream, appending each chunk in order.
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
