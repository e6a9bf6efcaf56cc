/*
 * Runs MainActivity from a logged-in start with a saved group and channel, then drives it through
 * key events, clicks and messages to its handlers. It checks the lists, the info bar, the dialogs,
 * the saved preferences and the HTTP requests recorded in the server's log. Every test enters
 * through start(), which writes LastGroup and LastChannel, builds the activity and waits until it
 * plays. Request checks look only at entries after a mark taken with requests().size() before the
 * action. The database and the server outlive each test, so tests that change them restore them in
 * finally blocks, and reset clears the static state the activity keeps.
 */
package com.dorravik.cherry;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import utils.SpUtils;

import app.cherry.handlers.ChannelFragment;

import com.bumptech.glide.Glide;
import com.dorravik.cherry.bean.DateEvent;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.mvp.beanResult.GetChannelsResult;
import com.dorravik.cherry.mvp.beanResult.GetColumnsResult;
import com.dorravik.cherry.ui.MainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The main (live-TV) screen from its start behind the licence check, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The day key under which epgByChannel files programmes, in yyyyMMdd form in the default zone,
     * computed once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final VodDao dao = VodDao.newInstances();

    @Before
    public void reset() {
        // process-wide state a new process starts without
        SpUtils.sp = null;
        // start() waits for this flag, and if it were left true by an earlier activity the wait
        // could end before the new activity is ready.
        MainActivity.canHandleKeys = false;
        // Tears down Glide's process-wide instance, so each activity starts with a fresh one.
        Glide.tearDown();
    }

    @Test
    public void startUpLoadsTheDatabaseThenTheServerAndPlaysTheSavedChannel() throws IOException {
        // Stores World Docs as a favourite. The finally block clears it again, and the fallback
        // test's empty Favorites group depends on that.
        List<Channel> saved = previousRun();
        Event cached = new Event();
        cached.setEpg_id("t3-cached");
        cached.setTitle("Cached show");
        cached.setStart(System.currentTimeMillis() - 60_000);
        cached.setEnd(System.currentTimeMillis() + 3_600_000);
        // A programme running now under epg id t3-cached exists only in the database, so finding
        // it later shows the cached guide was loaded at start.
        dao.addEpg(cached);
        Event lateShow = new Event(); // yesterday's, ending at 00:00: not one of today's
        lateShow.setEpg_id("t3-cached");
        // Epoch seconds × 1000 gives today's midnight in milliseconds in the default zone.
        lateShow.setEnd(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000L);
        lateShow.setStart(lateShow.getEnd() - 3_600_000);
        dao.addEpg(lateShow);
        // Requests logged before this mark belong to earlier tests.
        int from = requests().size();
        try {
            MainActivity a = start(3, 1);
            // Waiting for the statistics POST gives the start-up time to fetch the server's lists
            // before they are checked.
            TestSupport.waitUntil("the server's lists", () -> TestSupport.since(from).contains("POST /epg/statistics"));
            assertEquals(2, TestSupport.since(from).stream().filter("POST /services/request"::equals).count());
            // The two built-in groups, all channels and favourites, come first, followed by the
            // server's categories in stored order.
            assertEquals(Arrays.asList(a.getString(R.string.all_channel), a.getString(R.string.Favorite),
                    "news", "sport", "movies", "family"), ids(a.categories));
            assertEquals(Arrays.asList("world-docs"), channelIds(a.favoriteChannels));
            assertEquals(a.favoriteChannels, a.channelsByCategory.get(a.getString(R.string.Favorite)));
            assertEquals(7, a.channelsByCategory.get(a.getString(R.string.all_channel)).size());
            assertEquals(Arrays.asList("kids-corner", "music-box", "world-docs"),
                    channelIds(a.channelsByCategory.get("family")));
            assertEquals("Cached show", a.epgByChannel.get("t3-cached").get(TODAY).get(0).getTitle());
            assertEquals(1, a.epgByChannel.get("t3-cached").get(TODAY).size());
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.menu_content_id) instanceof ChannelFragment);
            // Saved group 3 is sport, after all channels, favourites and news. Saved channel 1 of
            // that group is music-box, and its stream is requested with a signature.
            assertEquals(3, a.lastGroupIndex);
            assertEquals("music-box", a.currentChannels.get(a.playingChannelIndex).getChannel_id());
            assertTrue(TestSupport.since(from).stream().anyMatch(r -> r.startsWith("GET /live/music-box.flv?sign=")));
        } finally {
            // Undoes this test's writes, so later tests see no favourite and no extra programmes.
            saved.get(6).setState(0);
            dao.updateChannel(saved.get(6));
            dao.deleteEvent(cached);
            dao.deleteEvent(lateShow);
        }
    }

    @Test
    public void savedGroupWithoutChannelsAndUnknownChannelFallBackToTheFirst() {
        MainActivity a = start(1, 42); // Favorites is empty
        // The empty saved group falls back to group 0, and channel 42, past the end of its seven,
        // falls back to index 0.
        assertEquals(0, a.lastGroupIndex);
        assertEquals(0, a.playingChannelIndex);
        assertEquals("cherry-news", a.currentChannels.get(0).getChannel_id());
    }

    @Test
    public void playChannelSignsTheStreamShowsTheInfoBarAndSavesTheState() {
        MainActivity a = start(0, 3);
        int from = requests().size();
        // Index 1 of group 0 is the HD news channel, and playing it requests its signed playlist.
        a.playChannel(1);
        // A segment request means the player fetched and read the playlist, so the URL checked
        // below was used.
        TestSupport.waitUntil("a segment of the signed stream",
                () -> TestSupport.since(from).stream().anyMatch(r -> r.startsWith("GET /live/cherry-news-hd/")));
        // The signed URL carries sign, expire, the app id as domain, an 8-character nonce and a
        // fixed token.
        assertTrue(TestSupport.since(from).stream().anyMatch(r -> r.matches("GET /live/cherry-news-hd\\.m3u8m\\?sign=[^&]+"
                + "&expire=\\d+&domain=com\\.dorravik\\.cherry&nonce=\\w{8}&token=dGVzdC10b2tlbg==")));
        TestSupport.waitUntil("the logo", () -> TestSupport.since(from).contains("GET /com.dorravik.cherry/channel.png"));
        assertEquals(View.VISIBLE, a.infoBar.getVisibility());
        // The bar shows the channel's number and its full name.
        assertEquals("2", a.barProgramNo.getText().toString());
        assertEquals("Cherry News HD", a.barProgramName.getText().toString());
        assertEquals(View.GONE, a.barTimeshiftIcon.getVisibility());
        assertEquals(1, SpUtils.sp.getInt("LastChannel", -1));
        assertEquals(0, SpUtils.sp.getInt("LastGroup", -1));
    }

    @Test
    public void upAndDownWrapAndPlayOnKeyUpDigitsPlayAfterAPause() {
        MainActivity a = start(0, 0);
        // Down from channel 0 wraps to the last of seven, index 6. Key down only moves the
        // selection, and playback follows on key up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(6, a.currentChannelIndex);
        assertEquals(0, a.playingChannelIndex);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(6, a.playingChannelIndex);
        // Up from 6 wraps back to 0 and plays it.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, a.playingChannelIndex);
        // The bar's current and next texts are checked after the digit plays, so Sport One's guide
        // must have arrived first.
        TestSupport.waitUntil("Sport One's guide", () -> a.epgByChannel.get("sport") != null
                && MainActivity.findCurrentEventIndex(a.epgByChannel.get("sport").get(TODAY)) >= 0);
        press(a, KeyEvent.KEYCODE_3);
        // A digit shows the matching channel's number and name at once.
        assertEquals("3", a.programNoText.getText().toString());
        assertEquals("Sport One", a.programNameText.getText().toString());
        // Playback waits for a pause after the last digit: it has not happened at 1400 ms and is
        // done by 1500 ms, moving to index 2, the channel numbered 3.
        TestSupport.advance(1400);
        assertEquals(0, a.playingChannelIndex);
        TestSupport.advance(100);
        assertEquals(2, a.playingChannelIndex);
        List<Event> sport = a.epgByChannel.get("sport").get(TODAY);
        int now = MainActivity.findCurrentEventIndex(sport);
        assertEquals(sport.get(now).getTitle(), a.currentEpgText.getText().toString());
        // When the current programme is the day's last, the next text stays empty.
        assertEquals(now + 1 < sport.size() ? sport.get(now + 1).getTitle() : "", a.nextEpgText.getText().toString());
    }

    @Test
    public void unknownNumberShowsTheTipAnd9988RotatesOnTheUiThread() {
        MainActivity a = start(0, 0);
        // No channel carries the number 77, so after the pause a tip is shown and playback does
        // not change.
        press(a, KeyEvent.KEYCODE_7);
        press(a, KeyEvent.KEYCODE_7);
        TestSupport.advance(1500);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.tip_invalid_pro_number)));
        assertEquals(0, a.playingChannelIndex);
        // The digits 9988 start a rotation through the channels, and its first step plays index 1
        // and shows the bar.
        for (int key : new int[] {KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8}) {
            press(a, key);
        }
        TestSupport.advance(1500);
        try {
            TestSupport.waitUntil("the rotation's first step", () -> a.playingChannelIndex == 1);
            assertEquals(View.VISIBLE, a.infoBar.getVisibility());
        } finally {
            a.currentChannels.clear(); // the rotation timer outlives the test: leave it nothing to play
        }
    }

    @Test
    public void infoBarShowsTheProgrammesFetchedFromTheGuideAndHides() {
        // With no programmes or day rows left, the guide must come from the server.
        clearGuide();
        int from = requests().size();
        MainActivity a = start(0, 0);
        TestSupport.waitUntil("today's guide", () -> a.epgByChannel.get("news") != null
                && a.epgByChannel.get("news").get(TODAY) != null);
        List<String> sent = TestSupport.since(from);
        // Statistics must be requested before the guide itself.
        assertTrue(sent.indexOf("POST /epg/statistics") < sent.indexOf("POST /epg/request"));
        // The day row is stored with the etag the server returned.
        assertTrue(dao.queryEpgDate("news", TODAY).getEtag().length() > 0);
        List<Event> events = a.epgByChannel.get("news").get(TODAY);
        // findCurrentEventIndex finds the programme that covers now, and the bar's texts are
        // compared with it and with the one after it.
        int now = MainActivity.findCurrentEventIndex(events);
        TestSupport.waitUntil("the current programme", () -> a.currentEpgText.getText().toString()
                .equals(events.get(now).getTitle()));
        if (now + 1 < events.size()) {
            assertEquals(events.get(now + 1).getTitle(), a.nextEpgText.getText().toString());
        }
        // Above 0 because the current programme has already started.
        assertTrue(a.progressBar.getProgress() > 0);
        assertEquals(View.VISIBLE, a.infoBar.getVisibility());
        int[] clocks = {R.id.clock_time, R.id.clock_date, R.id.clock_week};
        String[] formats = {"kk:mm", "MM/dd", "E"};
        for (int i = 0; i < clocks.length; i++) { // shown with the bar, ticking
            TextView clock = a.infoBar.findViewById(clocks[i]);
            assertTrue(clock.isShown());
            clock.setText("");
            // After being blanked and left one second, each clock rewrites its own format while
            // the bar is shown.
            TestSupport.advance(1000);
            assertEquals(DateFormat.format(formats[i], System.currentTimeMillis()).toString(), clock.getText().toString());
        }
        // By 10 s the bar has hidden itself.
        TestSupport.advance(10_000);
        assertEquals(View.GONE, a.infoBar.getVisibility());
    }

    @Test
    public void aGuideAnswerForTheDayBeforeKeepsTodaysProgrammes() {
        MainActivity a = start(0, 0);
        TestSupport.waitUntil("the programme on now", () -> a.epgByChannel.get("news") != null
                && MainActivity.findCurrentEventIndex(a.epgByChannel.get("news").get(TODAY)) >= 0);
        Event lateShow = new Event(); // yesterday's last programme, filed under today as well
        lateShow.setEpg_id("news");
        // The late show ends when today's first programme starts, so it lies wholly before today's
        // list.
        lateShow.setStart(a.epgByChannel.get("news").get(TODAY).get(0).getStart() - 3_600_000);
        lateShow.setEnd(a.epgByChannel.get("news").get(TODAY).get(0).getStart());
        DateEvent spill = new DateEvent();
        spill.setEpg_id("news");
        spill.setDate(TODAY);
        spill.setEvents(new ArrayList<>(Arrays.asList(lateShow)));
        // Message 56 carries a list of DateEvent, and the one here holds only that late show under
        // today's key.
        a.messageHandler.sendMessage(a.messageHandler.obtainMessage(56, new ArrayList<>(Arrays.asList(spill))));
        // idle() runs the message on the main looper before the check.
        shadowOf(getMainLooper()).idle();
        // Today's list still finds a programme on now, so the answer did not replace the day with
        // the single late show.
        assertTrue(MainActivity.findCurrentEventIndex(a.epgByChannel.get("news").get(TODAY)) >= 0);
    }

    @Test
    public void keysOpenThePanelChangeTheVolumeMuteAndBackLeavesOnTheSecondPress() {
        MainActivity a = start(0, 0);
        // The bar is showing after start, so the first back only hides it.
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.infoBar.getVisibility());
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, a.channelListLayout.getVisibility());
        TestSupport.advance(1000); // as a viewer would: the panel settles its focus first
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.channelListLayout.getVisibility());
        // Volume up shows the dialog; two idle seconds dismiss it and clear the field.
        press(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(a.volumeDialog.isShowing());
        TestSupport.advance(2000);
        assertNull(a.volumeDialog);
        // Mute flips the icon whatever its state was before.
        int mute = a.muteIcon.getVisibility();
        press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertEquals(mute == View.VISIBLE ? View.GONE : View.VISIBLE, a.muteIcon.getVisibility());
        // The first back asks to press again. After 2 s that window has passed, so the next back
        // asks again, and only the back after that finishes the activity.
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.press_again_to_exits)));
        TestSupport.advance(2000);
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void leftEntersTimeshiftAndBackReturnsToLiveFirst() {
        MainActivity a = start(0, 0); // Cherry News allows timeshift
        TestSupport.waitUntil("the programme on now", () -> a.epgByChannel.get("news") != null
                && MainActivity.findCurrentEventIndex(a.epgByChannel.get("news").get(TODAY)) >= 0);
        // Left starts timeshift and moves focus to the seek bar.
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(a.timeshiftActive);
        assertEquals(View.VISIBLE, a.timeshiftBackground.getVisibility());
        assertTrue(a.progressBar.isFocused());
        int progress = a.progressBar.getProgress();
        press(a, KeyEvent.KEYCODE_DPAD_LEFT); // the seek bar steps back and seeks there
        assertTrue(a.progressBar.getProgress() < progress);
        // The offset follows progress on a 0..10000 scale: a 3,600,000 ms programme at 5000 gives
        // 1,800,000 ms, checked within 1 s.
        assertEquals(a.programDuration * a.progressBar.getProgress() / 10_000, a.timeshiftOffset, 1000);
        press(a, KeyEvent.KEYCODE_BACK); // hides the bar
        // The second back warns; the third leaves timeshift but not the activity.
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.press_again_to_exits_timeshift)));
        press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.timeshiftActive);
        assertEquals(View.GONE, a.timeshiftBackground.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void menuOpensThePipAndItsMenuWhichAddsSwitchesClosesAndTimesOut() {
        MainActivity a = start(0, 0);
        // MENU opens the PIP menu dialog and shows the PIP window.
        press(a, KeyEvent.KEYCODE_MENU);
        assertTrue(a.channelDialog.isShowing());
        assertEquals(View.VISIBLE, a.pipWindow.getVisibility());
        a.channelDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.channelDialog.isShowing());
        press(a, KeyEvent.KEYCODE_MENU);
        // Left alone for 10 s, the menu closes itself.
        TestSupport.advance(10_000);
        assertFalse(a.channelDialog.isShowing());
        press(a, KeyEvent.KEYCODE_MENU);
        // Add opens the channel list for picking the PIP channel.
        a.channelDialog.findViewById(R.id.pip_add).performClick();
        assertEquals(View.VISIBLE, a.channelListLayout.getVisibility());
        int from = requests().size();
        a.messageHandler.sendMessage(a.messageHandler.obtainMessage(68, 2, 0)); // Sport One picked in the list
        // The PIP stream is requested without a signature but with the source parameter, and the
        // main channel stays at index 0.
        TestSupport.waitUntil("the PIP stream", () -> TestSupport.since(from).stream().anyMatch(
                r -> r.equals("GET /live/sport-one.flv?source=mms-codec&domain=com.dorravik.cherry")));
        assertEquals(0, a.playingChannelIndex);
        TestSupport.advance(500); // the list lays out and its row takes the focus
        press(a, KeyEvent.KEYCODE_BACK);
        // Back from the list returns to the PIP menu.
        assertTrue(a.channelDialog.isShowing());
        // Switch swaps the streams: the main player now requests sport-one signed, and the PIP
        // plays cherry-news.
        a.channelDialog.findViewById(R.id.pip_switch).performClick();
        TestSupport.waitUntil("both streams swapped", () -> TestSupport.since(from).stream().anyMatch(
                r -> r.startsWith("GET /live/sport-one.flv?sign=")) && TestSupport.since(from).stream().anyMatch(
                r -> r.equals("GET /live/cherry-news.m3u8?source=mms-codec&domain=com.dorravik.cherry")));
        // After the swap the main index is 2, Sport One's.
        assertEquals(2, a.playingChannelIndex);
        // Close hides both the menu and the PIP window.
        a.channelDialog.findViewById(R.id.pip_close).performClick();
        assertFalse(a.channelDialog.isShowing());
        assertEquals(View.GONE, a.pipWindow.getVisibility());
    }

    @Test
    public void playerEventsDriveTheLoadingDialogReloadTheBarAndMuteThePip() {
        MainActivity a = start(0, 0);
        // Each code goes straight to the handler. The test expects 61698 to show the loading
        // dialog and the speed text, and 61699 to dismiss them and clear the dialog field.
        send(a.playerHandler, 61698);
        assertTrue(a.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, a.speedText.getVisibility());
        send(a.playerHandler, 61699);
        assertNull(a.loadingDialog);
        assertEquals(View.GONE, a.speedText.getVisibility());
        int from = requests().size();
        // The test expects 61700 to make the player request the main stream again with a signed
        // URL.
        send(a.playerHandler, 61700);
        TestSupport.waitUntil("the reload", () -> TestSupport.since(from).stream().anyMatch(
                r -> r.startsWith("GET /live/cherry-news.m3u8m?sign=")));
        // With the pending hide removed, the bar can only be gone after 10 s if 61705 schedules
        // the hide again.
        a.messageHandler.removeCallbacks(a.hideInfoBarTask);
        send(a.playerHandler, 61705);
        TestSupport.advance(10_000);
        assertEquals(View.GONE, a.infoBar.getVisibility());
        press(a, KeyEvent.KEYCODE_MENU);
        // With the PIP open, 61697 on its handler sets the PIP player's volume to 0.
        send(a.pipHandler, 61697);
        assertEquals(0f, a.pipPlayerController.player.getVolume(), 0f);
    }

    /** The main screen behind the licence check, with the saved group and channel; waits until it plays. */
    private static MainActivity start(int group, int channel) {
        TestSupport.loggedIn();
        // commit() writes synchronously, so the activity reads these values when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIGSP", 0).edit()
                .putInt("LastGroup", group).putInt("LastChannel", channel).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both must hold: the activity accepts keys, and the main player has a URL.
        TestSupport.waitUntil("the saved channel playing",
                () -> MainActivity.canHandleKeys && a.playerController.mediaUrl != null);
        return a;
    }

    /** The database as a previous run leaves it: the server's lists, World Docs a favourite. */
    private List<Channel> previousRun() throws IOException {
        Gson gson = new Gson();
        // The paths are relative to the working directory the tests run in.
        try (FileReader categories = new FileReader("stubs/backend/data/categories.json");
                FileReader channels = new FileReader("stubs/backend/data/channels.json")) {
            dao.addAllCategorys(gson.fromJson(categories, GetColumnsResult.class).getData());
            List<Channel> list = gson.fromJson(channels, GetChannelsResult.class).getData();
            // Index 6 is World Docs, and state 1 marks it as a favourite before it is stored.
            list.get(6).setState(1);
            dao.addAllChannels(list);
            // The list is returned so the caller can clear that state afterwards.
            return list;
        }
    }

    private void clearGuide() {
        // Every programme lies before Long.MAX_VALUE, so this cutoff removes them all.
        dao.deleteOldEpg(Long.MAX_VALUE);
        List<EpgDate> dates = dao.queryAllEpgDates();
        // A null from queryAllEpgDates is treated as no rows.
        for (EpgDate date : dates == null ? new ArrayList<EpgDate>() : dates) {
            dao.deleteEpgDate(date);
        }
    }

    private static void press(MainActivity a, int keyCode) {
        // Down then up, as a remote sends them; idle() then runs what the handlers posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(getMainLooper()).idle();
    }

    /** Hands the player's handler one event now, ahead of the real player's queued ones. */
    private static void send(android.os.Handler handler, int what) {
        handler.dispatchMessage(handler.obtainMessage(what));
    }

    private static List<String> requests() {
        // The server's full log. Tests take its size as a mark and read the later entries through
        // TestSupport.since.
        return TestSupport.server().requests();
    }

    private static List<String> ids(List<Category> categories) {
        List<String> ids = new ArrayList<>();
        categories.forEach(c -> ids.add(c.getCategory_id()));
        return ids;
    }

    private static List<String> channelIds(List<Channel> channels) {
        List<String> ids = new ArrayList<>();
        channels.forEach(c -> ids.add(c.getChannel_id()));
        return ids;
    }
}
