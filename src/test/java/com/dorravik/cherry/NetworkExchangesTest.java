/*
 * Drives the app's screens under Robolectric against TestSupport's server and checks each backend
 * exchange. These are the login, the trial and code activations, categories, channels, EPG
 * statistics and days on MainActivity, and the update check, followed by how answers are parsed
 * and how login retries domains. Before each test, static preferences, the key flag and
 * FileProvider's root cache are cleared so an earlier test's state can't leak in. Outgoing
 * requests are seen either by swapping the application's sessionOne interceptor through
 * recordRequests or by counting lines in the server's request log. A test that starts MainActivity
 * through mainScreen leaves it in started, so settle can wait for its background calls and wipe
 * the stored guide.
 */
package com.dorravik.cherry;

import static com.dorravik.cherry.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import utils.SpUtils;

import androidx.core.content.FileProvider;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.ui.SelectActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import net.HttpUtil;
import network.ResponseCallback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import session.LoggingInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each exchange of the app with its backend, from the app's own ResponseHandler to the stand-in
 * and back to the screen's handler, then the rules those exchanges rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkExchangesTest {
    /**
     * The six channel ids the server's guide covers: the statistics' key set must equal them, and
     * every one must get today's guide.
     */
    private static final Set<String> EPG_IDS =
            new HashSet<>(Arrays.asList("news", "sport", "movies", "kids", "music", "docs"));

    /** The main screen a test started, if any. */
    private MainActivity started;

    /**
     * Clears static state that survives between tests in the same JVM, and calls
     * TestSupport.server() before any screen is built.
     */
    @Before
    public void reset() {
        SpUtils.sp = null;
        MainActivity.canHandleKeys = false;
        TestSupport.server();
    }

    /** FileProvider caches the roots of the first test's files folder (see UpdateTest). */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static map inside FileProvider, reached by reflection; if the field
        // is renamed, getDeclaredField throws and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A main screen's exchanges run on after its test: let them end, and leave no guide behind. */
    @After
    public void settle() {
        // JUnit makes a fresh instance per test, so started is non-null only when this test went
        // through mainScreen.
        if (started != null) {
            // The guide is wiped only after the calls end, so a late answer can't write it back
            // into the database.
            waitUntil("the main screen's exchanges to end", NetworkExchangesTest::noExchangeRunning);
            forgetGuide();
        }
    }

    // ---- the exchanges ----

    @Test
    public void loginGoesOutEncryptedAndItsRefusalOpensSelect() throws Exception {
        // Recording starts before the welcome screen is built, so its login request is the first
        // entry.
        List<Request> sent = recordRequests();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the stand-in read the body: one it can't read is refused with another code, and a dialog
        assertEquals(SelectActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        // The body is checked three ways: the raw text and its Base64 decoding both lack
        // device_id, and only HttpUtil.decrypt yields the JSON with the package name.
        String body = text(sent.get(0));
        assertFalse(body.contains("device_id"));
        assertFalse(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8).contains("device_id"));
        assertTrue(HttpUtil.decrypt(body).contains("\"apk\":\"com.dorravik.cherry\""));
    }

    @Test
    public void activationsGoOutEncryptedAndTheirRefusalsReachTheScreens() throws Exception {
        List<Request> sent = recordRequests();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The trial request goes out first, so it is entry 0 of sent and the code activation is
        // entry 1.
        select.trialPeriodView.performClick();
        waitUntil("the trial refusal (10008)", () -> select.trialPeriodView.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedCustomToast(select.getString(R.string.had_trial), R.id.toast_msg));

        ActivatorActivity activator = Robolectric.buildActivity(ActivatorActivity.class).setup().get();
        // A 12-digit code; the check below on the raw body confirms it is not sent in the clear.
        activator.codeInput.setText("123456789012");
        activator.activateButton.performClick();
        waitUntil("the code refusal (10005)", () -> ShadowToast.showedCustomToast(
                activator.getString(R.string.invalid_code), R.id.toast_msg));
        assertFalse(activator.loadingDialog.isShowing());

        // Exactly two requests: the trial with the code 111111111111 and the activation with the
        // typed code.
        assertEquals(2, sent.size());
        assertFalse(text(sent.get(1)).contains("123456789012"));
        assertTrue(HttpUtil.decrypt(text(sent.get(0))).contains("\"code\":\"111111111111\""));
        assertTrue(HttpUtil.decrypt(text(sent.get(1))).contains("\"code\":\"123456789012\""));
    }

    @Test
    public void categoriesAndChannelsReachTheMainScreenAndTheCurrentVersionKeepsThem() {
        MainActivity main = mainScreen();
        // Both conditions are needed: the stored "category" preference reaching 2 and the
        // statistics being set come from separate answers.
        waitUntil("categories and channels", () -> StartApplication.preferences.getInt("category", 0) == 2
                && main.epgStatResult != null);
        assertTrue(main.categories.stream().map(Category::getCategory_id).collect(Collectors.toList())
                .containsAll(Arrays.asList("news", "sport", "movies", "family")));
        assertEquals(Arrays.asList("Cherry News", "Cherry News HD", "Sport One", "Movie Nights", "Kids Corner",
                "Music Box", "World Docs"), main.allChannels.stream().map(Channel::getName).collect(Collectors.toList()));
        // The channel version the server answered with; it is sent back below.
        assertEquals(3, main.channelsVersion);

        // asked again with the version it holds, the stand-in sends no channels: the list stays
        long statistics = requests("POST /epg/statistics");
        // Asks again with version 3, to the same service URL the app uses.
        main.channelsRequest.requestChannels(main.channelsVersion, "http://" + TestSupport.SERVICE_DOMAIN
                + "/services/request", main.getPackageName());
        // Every channels answer is followed by a statistics POST, so a rise in that count shows
        // the second answer was handled.
        waitUntil("the answer without channels", () -> requests("POST /epg/statistics") > statistics);
        // Still the seven channels from the first answer, since the second carried none.
        assertEquals(7, main.allChannels.size());
    }

    @Test
    public void epgStatisticsReachTheMainScreen() {
        MainActivity main = mainScreen();
        waitUntil("the EPG statistics", () -> main.epgStatResult != null);
        Map<String, Map<String, String>> days = main.epgStatResult.getData();
        assertEquals(EPG_IDS, days.keySet());
        // Fourteen days per channel, and one of them is today in the screen's own day format.
        assertEquals(14, days.get("news").size());
        assertTrue(days.get("news").containsKey(main.dayFormat.format(new Date())));
    }

    @Test
    public void epgDaysReachTheMainScreenThroughTheRequestManager() {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is UTC+9, so local midnight falls at 15:00 UTC of the day before; the default zone
        // is JVM-wide, hence the restore in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // off UTC: local days from the guide's UTC times
        try {
            // Without this, the guide could be read from a database filled by an earlier test
            // instead of being fetched.
            forgetGuide();
            MainActivity main = mainScreen();
            String today = main.dayFormat.format(new Date());
            // Local midnight in epoch milliseconds: with the zone above, midnight of a day is
            // 15:00 UTC of the day before.
            long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000L;
            // Every channel needs a programme of today that starts exactly at local midnight,
            // which shows UTC times were split into local days.
            waitUntil("today's guide of every channel, from local midnight on", () -> EPG_IDS.stream().allMatch(id ->
                    main.epgByChannel.containsKey(id) && main.epgByChannel.get(id).containsKey(today)
                    && main.epgByChannel.get(id).get(today).stream().anyMatch(e -> e.getStart() == midnight)));
            assertNotNull(main.epgByChannel.get("news").get(today).get(0).getTitle());
            // Days from 7 back to 6 ahead: 7 + 1 + 6 = 14 days, matching the size asserted below.
            assertTrue(main.epgByChannel.get("news").keySet().containsAll(Arrays.asList(
                    main.dayFormat.format(day(-7)), main.dayFormat.format(day(6)))));
            assertEquals(14, main.epgByChannel.get("news").size()); // a day's last programme ends at 00:00
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void updateCheckAnswerStartsTheDownload() {
        // the stand-in's version (2) is newer than the app's (1): its apk is fetched and installed
        SelectActivity screen = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Called directly, so the check doesn't depend on when the screen would start it.
        screen.updateChecker.requestAppDetail();
        waitUntil("the update answer", () -> ShadowToast.showedCustomToast(
                screen.getString(R.string.force_update), R.id.toast_msg));
        // Both the apk fetch and a started activity for installing it are needed.
        waitUntil("the apk download", () -> requests("GET /app/cherry-2.apk") > 0
                && shadowOf(screen).peekNextStartedActivity() != null);
        // The detail request names the app's package in its query.
        assertTrue(TestSupport.server().requests().contains("GET /app/detail/get?package=com.dorravik.cherry"));
    }

    // ---- the rules they rest on ----

    @Test
    public void answersAreReadGzippedAndAnEmptyOneIs20000() throws IOException {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // The callback is built by hand and fed responses directly, with no network in between.
        ResponseCallback callback = new ResponseCallback(select.activeRequester, 2);

        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // The body is gzipped and labelled with a Content-Encoding header, so code 10008 can only
        // be read after the callback inflates it.
        try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
            gzip.write("{\"code\":10008,\"msg\":\"trial already used\"}".getBytes(StandardCharsets.UTF_8));
        }
        callback.onResponse(null, answer(packed.toByteArray(), "gzip"));
        // Idling the main looper runs what the callback posted to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, select.trialPeriodView.getVisibility());

        // An empty body with no encoding is reported as 20000, appended after a colon to
        // activate_fail.
        callback.onResponse(null, answer(new byte[0], null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(select.getString(R.string.activate_fail) + ":20000", dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void loginTriesEachDomainTwiceThenFailsWith20007() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The screen's own login is let through to its next screen first, so only the retried
        // login below is recorded.
        nextScreen(welcome);
        List<Request> sent = recordRequests();
        // Two unreachable hosts, each given with a port.
        welcome.domainManager = new DomainMananger(Arrays.asList("nowhere-a.example:6666", "nowhere-b.example:6666"));
        welcome.loadRunnable.run();
        waitUntil("the login failure", () -> welcome.exitDialog != null && welcome.exitDialog.isShowing());
        assertEquals(welcome.getString(R.string.login_fail) + "20007", dialogText(welcome.exitDialog));
        // Hosts in order, each twice: a, a, b, b, and only then the failure, with 20007 appended
        // without a colon.
        assertEquals(Arrays.asList("nowhere-a.example", "nowhere-a.example", "nowhere-b.example", "nowhere-b.example"),
                sent.stream().map(r -> r.url().host()).collect(Collectors.toList()));
    }

    // ---- helpers ----

    private MainActivity mainScreen() {
        // Marks the session as logged in before the screen starts, and keeps the screen so settle
        // can wait on it.
        TestSupport.loggedIn();
        started = Robolectric.buildActivity(MainActivity.class).setup().get();
        return started;
    }

    /** No OkHttp call is running (one runs on a thread named after its URL), for a while. */
    private static boolean noExchangeRunning() {
        // Five checks 20 ms apart, about 100 ms in all, so a short gap between two calls is not
        // taken for quiet.
        for (int i = 0; i < 5; i++) {
            if (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports not done, so waitUntil keeps waiting or
                // gives up by its own rule.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** The guide is kept in the app's database, which outlives a test: start without one. */
    private static void forgetGuide() {
        // Uses Long.MAX_VALUE as the cutoff for old programmes, then deletes every stored EpgDate
        // one by one; a null list counts as none.
        VodDao dao = VodDao.newInstances();
        dao.deleteOldEpg(Long.MAX_VALUE);
        List<EpgDate> dates = dao.queryAllEpgDates();
        for (EpgDate date : dates == null ? new ArrayList<EpgDate>() : dates) {
            dao.deleteEpgDate(date);
        }
    }

    private static Date day(int offset) {
        // Local midnight offset days from today, e.g. day(-7) is the start of the day a week ago.
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static long requests(String request) {
        // Counts log lines equal to the whole request line, such as "POST /epg/statistics";
        // prefixes don't match.
        return TestSupport.server().requests().stream().filter(request::equals).count();
    }

    private static Intent nextScreen(Activity from) {
        // Waits on peek, then pops with getNextStartedActivity, so a later call sees the activity
        // started after this one.
        waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Makes the app's interceptor (StartApplication.sessionOne) record what goes out. */
    private static List<Request> recordRequests() {
        // Synchronized because the interceptor adds from OkHttp's threads while the test reads on
        // the main thread.
        List<Request> sent = Collections.synchronizedList(new ArrayList<>());
        StartApplication.getInstance().sessionOne = new LoggingInterceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                sent.add(chain.request());
                // Delegates to the logging interceptor after recording, so the request still goes
                // out unchanged.
                return super.intercept(chain);
            }
        };
        return sent;
    }

    private static String text(Request request) throws IOException {
        Buffer buffer = new Buffer();
        // Only for requests that have a body, such as the recorded POSTs; the bytes are read back
        // as UTF-8.
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    private static Response answer(byte[] body, String encoding) {
        // A 200 answer carrying a fixed activation URL as its request; the callback never sees a
        // real call.
        Response.Builder builder = new Response.Builder()
                .request(new Request.Builder().url("http://activation.example:6666/aaa/active").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        // A null encoding leaves the header out, so the body is read as plain text.
        if (encoding != null) {
            builder.header("Content-Encoding", encoding);
        }
        return builder.build();
    }

    private static String dialogText(Dialog dialog) {
        // The error dialogs put their message in dialog_error_text.
        return ((TextView) dialog.findViewById(R.id.dialog_error_text)).getText().toString();
    }
}
