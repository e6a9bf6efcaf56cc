/*
 * Robolectric tests of the update flow that every screen carries: the periodic check through
 * `screen.updateChecker` and its `DetailLoader` target, the download that `StartApplication` holds
 * in `downloadTask`, the progress dialog, the hand-off of the finished APK to the installer
 * through the `FileProvider`, and the dialog shown when the network goes away. Most tests call
 * `TestSupport.server()` first and then build a screen. They move time with `TestSupport.advance`
 * in milliseconds, where 300,000 is the five minutes the names speak of. They wait for background
 * work with `waitUntil`. A new check is detected by `check.call` changing from null or from the
 * object read before. Each finished check or download must end in `installStarted`, which takes
 * the install intent off the screen's queue.
 */
package com.dorravik.cherry;

import static com.dorravik.cherry.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.mvp.bean.ApkInfoItem;
import com.dorravik.cherry.ui.InputPasswordActivity;
import com.dorravik.cherry.ui.SelectActivity;

import download.UpdateDownloader;
import loader.DetailLoader;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ui.dialogs.DownloadProgressDialog;
import ui.dialogs.NetworkDialog;

/** Issue 9: the update check, the download with its progress window, the install, the network-lost dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Handed to `handleResult` as the newer version's APK path; the bytes fetched from it must
     * equal the file in `STAND_IN_APK`.
     */
    private static final String APK_URL = "http://update.example/app/cherry-2.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * A relative path, so it resolves against the test's working directory; its length and
     * contents are what the progress total and the downloaded file are compared with.
     */
    private static final File STAND_IN_APK = new File("stubs/backend/data/apk/cherry-2.apk");

    /**
     * FileProvider keeps the roots it read in a static cache, and each Robolectric test has its own
     * files folder: forget them, as a new process would.
     */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // `sCache` is a private static field, reached by reflection; if it is absent,
        // `getDeclaredField` throws `NoSuchFieldException` and every test in the class fails
        // before its body runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The asserts fix the timing. After setup nothing has run at 4,900 ms, and 100 ms more brings
     * the first call, so the first check is due at 5,000 ms. After a failure, that same call
     * object must survive 299,000 ms and be replaced at 300,000 ms.
     */
    @Test
    public void updateCheckRunsSoonAfterAScreenStartsAndAgainFiveMinutesAfterAFailure() {
        TestSupport.server();
        SelectActivity screen = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The target is cast so its `call` field can be read: null before any check, and a
        // different object after each new one.
        DetailLoader check = (DetailLoader) screen.updateChecker.target;
        TestSupport.advance(4900);
        assertNull(check.call);
        TestSupport.advance(100);
        Object first = check.call;
        assertNotNull(first);
        installStarted(screen); // the stand-in's newer version was fetched and handed to the installer

        // The error goes straight to `handleError`, so the two advances below measure the retry
        // delay from this moment.
        screen.updateChecker.handleError(new IOException("no network"));
        TestSupport.advance(299_000);
        assertSame(first, check.call);
        TestSupport.advance(1000);
        assertNotSame(first, check.call);
        installStarted(screen);
    }

    /**
     * An empty body and an error JSON are each fed through `onResponse` of a new `DetailLoader`
     * with a null call and a built response, so no network is used for the answer itself. The main
     * looper is idled so the posted result runs before the clock moves.
     */
    @Test
    public void updateCheckRunsAgainAfterAnEmptyOrErrorAnswer() throws IOException {
        TestSupport.server();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        DetailLoader check = (DetailLoader) screen.updateChecker.target;
        for (String answer : new String[] {"", "{\"error_code\":-1,\"error_msg\":\"unknown package\"}"}) {
            Object before = check.call;
            new DetailLoader(check, screen.updateChecker, 13).onResponse(null, answer(answer));
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.advance(300_000);
            // The answer text is the failure message, so a failing round names which answer broke
            // the retry.
            assertNotSame(answer, before, check.call);
            // The install is consumed here, so the next round's `installStarted` must see a new
            // one.
            installStarted(screen);
        }
    }

    @Test
    public void downloadShowsItsProgressAndTheWindowGoesWhenDone() throws IOException {
        TestSupport.server();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        screen.updateChecker.handleResult(newerVersion(APK_URL));
        // The reference is taken right after the download starts, because the last assert expects
        // `downloadTask` to be cleared once it is done.
        UpdateDownloader download = StartApplication.getInstance().downloadTask;
        Intent install = installStarted(screen);
        // `progressDialog` stays null until the screen creates it, so the null check keeps the
        // condition from throwing while the wait polls.
        waitUntil("the download window to go", () -> screen.progressDialog != null && !screen.progressDialog.isShowing());

        DownloadProgressDialog window = screen.progressDialog;
        // `ShadowDialog` remembers dialogs that were shown, which proves the window appeared even
        // though it is hidden by now.
        assertTrue(ShadowDialog.getShownDialogs().contains(window));
        assertEquals("100", window.progress.percent);
        assertEquals(STAND_IN_APK.length(), window.progress.total);
        // The downloaded file is found through `download.apkInfo.getFile()` and must match the
        // served file byte for byte.
        assertArrayEquals(Files.readAllBytes(STAND_IN_APK.toPath()), Files.readAllBytes(new File(download.apkInfo.getFile()).toPath()));
        // The file went under the `download` folder, so the content URI uses the provider's
        // `download` root.
        assertEquals("content://com.dorravik.cherry.provider/download/com.dorravik.cherry.apk", install.getDataString());
        assertNull(StartApplication.getInstance().downloadTask);
    }

    @Test
    public void failedDownloadLeavesNoFileAndChecksAgainInFiveMinutes() {
        TestSupport.server();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        DetailLoader check = (DetailLoader) screen.updateChecker.target;
        screen.updateChecker.handleResult(newerVersion("http://update.example/app/missing.apk"));
        UpdateDownloader failed = StartApplication.getInstance().downloadTask;
        // Waits for the downloader thread to end, since the file check is only meaningful after
        // the failure is complete.
        waitUntil("the failed download", () -> !failed.isAlive());
        // A failed download must not leave a partial file at its target path.
        assertFalse(new File(failed.apkInfo.getFile()).exists());

        // No check may run until 300,000 ms after the failure, so the check that would otherwise
        // come 5,000 ms after setup must not run either.
        TestSupport.advance(299_000);
        assertNull(check.call);
        // `peek` does not consume, so this only proves that no install was started.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        TestSupport.advance(1000);
        assertNotNull(check.call);
        installStarted(screen);
    }

    /**
     * Needs no server: `onApkReady` is called directly with files written under the test's files
     * folder.
     */
    @Test
    public void finishedApkGoesToTheInstallerThroughTheFileProvider() throws IOException {
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        File apk = apkFile(screen, "download/com.dorravik.cherry.apk");
        screen.onApkReady(item(apk));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.dorravik.cherry.provider/download/com.dorravik.cherry.apk", install.getDataString());
        assertEquals(APK_TYPE, install.getType());
        // The read grant lets the installer open the content URI it is given.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the files folder, where the download goes when its own folder can't be written
        screen.onApkReady(item(apkFile(screen, "com.dorravik.cherry.apk")));
        assertEquals("content://com.dorravik.cherry.provider/files/com.dorravik.cherry.apk",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // A path with nothing behind it must start no activity.
        screen.onApkReady(item(new File(screen.getFilesDir(), "none.apk")));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void downloadBroadcastsReachTheScreen() throws IOException {
        TestSupport.server();
        InputPasswordActivity screen = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        DetailLoader check = (DetailLoader) screen.updateChecker.target;

        // A count of 50 out of a length of 200 gives 50/200 = 25% as text, with the bar taking
        // count as its progress and length as its maximum.
        screen.sendBroadcast(new Intent("tve.download.downloading").putExtra("count", 50).putExtra("length", 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.progressDialog.isShowing());
        assertEquals("25%", screen.progressDialog.percentText.getText().toString());
        assertEquals(50, screen.progressDialog.progressBar.getProgress());
        assertEquals(200, screen.progressDialog.progressBar.getMax());

        File apk = apkFile(screen, "download/com.dorravik.cherry.apk");
        // The extra `apk` carries the finished file's path, which then goes out through the
        // provider as in the test above.
        screen.sendBroadcast(new Intent("tve.download.compelet").putExtra("apk", apk.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://com.dorravik.cherry.provider/download/com.dorravik.cherry.apk",
                shadowOf(screen).getNextStartedActivity().getDataString());

        screen.sendBroadcast(new Intent("tve.download.failed"));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed broadcast restarts the five-minute check just as a failed download does: no
        // call at 299,000 ms, and one at 300,000 ms.
        TestSupport.advance(299_000);
        assertNull(check.call);
        TestSupport.advance(1000);
        assertNotNull(check.call);
        installStarted(screen);
    }

    @Test
    public void lostNetworkShowsTheDialogOnAnyScreenUntilItReturns() {
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<InputPasswordActivity> controller = Robolectric.buildActivity(InputPasswordActivity.class).setup();
        InputPasswordActivity screen = controller.get();

        network(screen, false);
        NetworkDialog dialog = screen.networkDialog;
        assertTrue(dialog.isShowing());
        network(screen, true);
        assertFalse(dialog.isShowing());

        // The second loss comes after a pause and resume, so the dialog must still appear on a
        // screen that has come back.
        controller.pause().resume();
        network(screen, false);
        // The dialog is read again after each loss rather than reusing the earlier object.
        dialog = screen.networkDialog;
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.setting)).performClick();
        assertFalse(dialog.isShowing());
        // The settings button must close the dialog and open the system settings activity.
        assertEquals("com.android.settings.Settings", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        network(screen, false);
        dialog = screen.networkDialog;
        ((Button) dialog.findViewById(R.id.exit)).performClick();
        assertFalse(dialog.isShowing());
        // The exit button must close the dialog and finish the screen.
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    private static Intent installStarted(BaseActivity screen) {
        // `waitUntil` polls because the install comes from background work. `peek` leaves the
        // intent queued, so the next line gets that same intent.
        waitUntil("the install", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        // Only the MIME type is checked here; callers that care about the URI assert on the
        // returned intent.
        assertEquals(APK_TYPE, install.getType());
        return install;
    }

    private static Response answer(String body) {
        // `Response.Builder` refuses to build without a request, protocol, code and message. The
        // URL is set only to satisfy that, and the body is the given text typed as JSON.
        return new Response.Builder()
                .request(new Request.Builder().url("http://update.example/app/detail/get").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    /**
     * Only the version code and the APK path are filled in; whatever decides that "2" is newer
     * lives in the app.
     */
    private static ApkInfoItem newerVersion(String apkPath) {
        ApkInfoItem answer = new ApkInfoItem();
        answer.setVersioncode("2");
        answer.setApk_path(apkPath);
        return answer;
    }

    private static ApkInfoItem item(File apk) {
        ApkInfoItem item = new ApkInfoItem();
        item.setFile(apk.getPath());
        return item;
    }

    private static File apkFile(BaseActivity screen, String path) throws IOException {
        // The file sits under the test's files folder, and `path` may hold a subfolder, which is
        // created first.
        File apk = new File(screen.getFilesDir(), path);
        apk.getParentFile().mkdirs();
        // Writes four bytes, so the file exists and is not empty when `onApkReady` looks at it.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        return apk;
    }

    /**
     * A null active network means no connection, and a connected Wi-Fi `NetworkInfo` means one.
     * The connectivity broadcast then tells the screen, and idling the main looper makes its
     * receiver run before the caller asserts.
     */
    private static void network(BaseActivity screen, boolean connected) {
        ConnectivityManager manager = screen.getApplicationContext().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
