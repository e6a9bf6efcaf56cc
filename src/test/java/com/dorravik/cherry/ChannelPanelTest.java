/*
 * Robolectric tests that drive MainActivity with simulated remote keys and check the channel
 * panel: opening on the playing channel, browsing categories and unlocking a locked one,
 * wrap-around and the ten-second auto-close, the programme guide and replay, favourites, and
 * SortComparator. Each test resets static state, logs in through TestSupport, builds the activity
 * and waits until channels and a two-week guide have arrived. It then presses keys through press,
 * which sends down and up events, moves the focus for unhandled arrows and advances the clock 600
 * ms. The assertions read the activity's and the panel's public fields directly.
 */
package com.dorravik.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.EpgPosItem;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;

import utils.SpUtils;
import app.cherry.handlers.ChannelFragment;
import app.cherry.handlers.SortComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The channel panel that OK opens on the main screen (issue 6), from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land") // a TV screen: on the default phone one the EPG panel has no width
public class ChannelPanelTest {
    /**
     * yyyyMMdd keys, the same form as the panel's dateKeys and the inner keys of epgByChannel, so
     * the strings can be compared directly.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyyMMdd");

    private MainActivity activity;
    /**
     * Captured in loaded() after the data has arrived; each test that calls start() reads the
     * panel through this field.
     */
    private ChannelFragment panel;

    @Before
    public void resetStatics() {
        // Statics outlive a test in Robolectric's sandbox: start each one as a fresh process does.
        MainActivity.canHandleKeys = false;
        SpUtils.sp = null;
        // ... and the app's database too (VodDao keeps the first test's): a fresh install each time
        VodDao dao = VodDao.newInstances();
        // Channels, categories and programmes are wiped; the largest possible cutoff makes every
        // stored programme count as old.
        dao.deleteChannelAll();
        dao.deleteCategoryAll();
        dao.deleteOldEpg(Long.MAX_VALUE);
        List<EpgDate> dates = dao.queryAllEpgDates();
        // queryAllEpgDates may answer null, so the loop checks for it before reading the size.
        for (int i = 0; dates != null && i < dates.size(); i++) {
            dao.deleteEpgDate(dates.get(i));
        }
    }

    @Test
    public void okOpensThePanelOnThePlayingChannelsGroupWithThatChannelFocused() {
        // Key path: OK opens the panel on row 0; LEFT opens the categories; three DOWNs reach
        // Sport; RIGHT returns to its channel rows; DOWN moves to the second row; OK plays it.
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, focused().getTag());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Music Box", activity.currentChannels.get(activity.playingChannelIndex).getName());
        // 10.5 s with no key is past the panel's ten-second close, so the panel is hidden before
        // the reopen is checked.
        TestSupport.advance(10_500);
        assertEquals(View.GONE, activity.channelListLayout.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.channelListLayout.getVisibility());
        assertEquals("Sport", panel.categoryName.getText().toString());
        // channelNumbers shows the count of the group's channels, and Sport has two: Sport One and
        // Music Box.
        assertEquals("2", panel.channelNumbers.getText().toString());
        assertEquals(View.GONE, panel.categoryContainer.getVisibility());
        // Tag 1 is Music Box's row within Sport, so the reopened panel starts on the playing
        // channel's group and row, not on the first group.
        assertEquals(1, focused().getTag());
        assertEquals("Music Box", text(focused(), R.id.chn_name));
    }

    @Test
    public void categoriesShowTheirChannelsAndALockedOneAsksForTheCode() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The category list is shown only after LEFT and starts on the first category, tag 0.
        assertEquals(View.VISIBLE, panel.categoryContainer.getVisibility());
        assertEquals(R.id.category_item, focused().getId());
        assertEquals(0, focused().getTag());

        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Sport", panel.categoryName.getText().toString());
        assertEquals("2", panel.channelNumbers.getText().toString());
        assertEquals(Arrays.asList("Sport One", "Music Box"), names(activity.currentChannels));

        // The fifth category is locked: the password form replaces the channel list until the code
        // is entered.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, panel.channelListLayout.getVisibility());
        assertEquals(View.VISIBLE, panel.passwordLayout.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(panel.passwordInput.isFocused());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(panel.passwordSubmit.isFocused());

        // An empty code gives the "input password" toast and leaves the form as it is.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(activity.getString(R.string.input_passwd_tip), ShadowToast.getTextOfLatestToast());
        // commit writes synchronously, so the code is stored before the next key reads it.
        StartApplication.preferences.edit().putString("password", "2580").commit(); // as set at the start
        panel.passwordInput.setText("1234");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(activity.getString(R.string.password_result_fail), ShadowToast.getTextOfLatestToast());
        // A wrong code clears the input and keeps the form open for another try.
        assertEquals("", panel.passwordInput.getText().toString());
        assertEquals(View.VISIBLE, panel.passwordLayout.getVisibility());

        panel.passwordInput.setText("2580");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, panel.passwordLayout.getVisibility());
        assertEquals(View.VISIBLE, panel.channelListLayout.getVisibility());
        // The right code swaps the form for that category's channels, with its first row focused.
        assertEquals("Movie Nights", text(focused(), R.id.chn_name));
    }

    @Test
    public void thePanelListsChannelsWhenItsViewCameWhileTheCategoriesReloaded() throws InterruptedException {
        // Only create() runs at first, so the categories' network answer arrives before onStart.
        TestSupport.loggedIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).create();
        activity = screen.get();
        // The answer refills them on the main thread alone, never under the panel's reads
        long end = System.currentTimeMillis() + 2_000;
        while (activity.categories.size() == 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(2, activity.categories.size());
        // waitUntil lets the posted refill run, so the list grows past the two entries it held
        // before the answer.
        TestSupport.waitUntil("the categories' answer", () -> activity.categories.size() > 2);
        List<Category> local = new ArrayList<>(activity.categories);
        // onStart then runs against an empty list, the case where the panel's view is created in
        // the middle of a reload; the entries are restored before the remaining lifecycle steps.
        activity.categories.clear(); // as the categories' answer does before it refills them
        screen.start();
        activity.categories.addAll(local);
        screen.postCreate(null).resume().visible();
        loaded();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The default locale gives "Cherry News", while the French locale in the next test gives
        // "Cherry Infos".
        assertEquals("Cherry News", text(focused(), R.id.chn_name));
    }

    @Test
    @Config(qualifiers = "+fr-rFR")
    public void channelRowsWrapCloseAfterTenQuietSecondsAndPlayOnClick() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        View first = focused();
        assertEquals("1", text(first, R.id.chn_no));
        assertEquals("Cherry Infos", text(first, R.id.chn_name));
        // The third field of a row is the title of the programme on air now for that channel's EPG
        // id.
        assertEquals(onAir("news").getTitle(), text(first, R.id.chn_epg));

        // UP on the first row wraps to the last, tag 6, so the group has seven rows.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(6, focused().getTag());
        assertEquals("World Docs", text(focused(), R.id.chn_name));
        TestSupport.advance(9_000);
        // DOWN on the last row wraps back to tag 0 and restarts the quiet timer.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, focused().getTag());
        TestSupport.advance(9_000);
        // 600 ms from the press plus 9 s is 9.6 s since the last key, so the panel is still
        // showing.
        assertEquals(View.VISIBLE, activity.channelListLayout.getVisibility());
        TestSupport.advance(1_000);
        // One more second makes 10.6 s, past ten seconds, and the panel closes.
        assertEquals(View.GONE, activity.channelListLayout.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Cherry News HD", text(focused(), R.id.chn_name));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Clicking a row plays it: the playing index becomes the row's position.
        assertEquals(1, activity.playingChannelIndex);
        // The server's request log proves the clicked channel's stream was actually requested.
        TestSupport.waitUntil("the stream of the clicked channel", () -> TestSupport.server().requests()
                .stream().anyMatch(r -> r.startsWith("GET /live/cherry-news-hd.m3u8m?")));
    }

    @Test
    public void rightOnAChannelOpensItsGuideAndAPastProgrammeOpensTheReplay() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);

        assertEquals(View.VISIBLE, panel.epgLayout.getVisibility());
        List<String> days = new ArrayList<>();
        // Fourteen days, from seven days back to six ahead, in the same order as the panel's date
        // keys.
        for (int i = -7; i <= 6; i++) {
            days.add(day(i));
        }
        assertEquals(days, panel.dateKeys); // a programme ending at 00:00 adds no day
        assertEquals(day(0), panel.dateAdapter.selectedDate);
        Event now = onAir("news");
        // A programme row's tag is an EpgPosItem holding its date and its index in epgEvents; the
        // guide opens on today's programme that is on air now.
        EpgPosItem row = (EpgPosItem) focused().getTag();
        assertEquals(day(0), row.date);
        assertEquals(now.getTitle(), panel.epgEvents.get(row.pos).getTitle());
        assertTrue(panel.epgDesc.getText().toString().endsWith(now.getDesc()));

        // LEFT moves from the programmes to the date column, on today's date.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(day(0), focused().getTag());
        // Dates run oldest first, so each UP goes back one day; focusing a date alone loads its
        // programmes.
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(day(-2), focused().getTag());
        assertEquals(day(-2), panel.epgAdapter.displayedDay);
        assertEquals(activity.epgByChannel.get("news").get(day(-2)), panel.epgEvents);
        // The month label uses the default locale's short month name for the focused day.
        assertEquals(new SimpleDateFormat("MMM").format(date(-2)), panel.epgMonth.getText().toString());

        View programme = panel.epgList.findViewHolderForAdapterPosition(1).itemView;
        // The row is focused directly, not through a key; the time and description follow the
        // focus.
        programme.requestFocus();
        Event second = panel.epgEvents.get(1);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        // The time line is start-end in HH:mm, for example "20:00-21:00".
        assertEquals(clock.format(new Date(second.getStart())) + "-" + clock.format(new Date(second.getEnd())),
                panel.epgTime.getText().toString());
        assertEquals(activity.getString(R.string.Description) + second.getDesc(), panel.epgDesc.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // OK on a past programme starts the replay screen with the channel, its row number, the
        // programme's position and the whole day's list.
        Intent replay = nextReplayStarted();
        assertEquals("cherry-news", ((Channel) replay.getSerializableExtra("channel")).getChannel_id());
        assertEquals(0, replay.getIntExtra("channel_no", -1));
        assertEquals(1, replay.getIntExtra("epg_pos", -1));
        assertEquals(panel.epgEvents, replay.getSerializableExtra("epg_list"));

        // a programme still to come is not replayed
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Back on the date column at day -2, three DOWNs reach tomorrow, whose first programme has
        // not aired yet.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(day(1), focused().getTag());
        panel.epgList.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(nextReplayStarted());
    }

    @Test
    public void menuOnAChannelTogglesItAsFavourite() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        View row = focused();

        // MENU adds the focused channel to the favourites in memory and in the database, and its
        // number badge switches to the favourite image.
        press(KeyEvent.KEYCODE_MENU);
        assertEquals(Arrays.asList("Cherry News HD"), names(activity.favoriteChannels));
        assertEquals(Arrays.asList("Cherry News HD"), names(VodDao.newInstances().queryFavChBeans()));
        assertEquals(R.mipmap.favorito, shadowOf(row.findViewById(R.id.chn_no).getBackground()).getCreatedFromResId());

        press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The second category is the favourites group, so it lists only the channel just added.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("Cherry News HD"), names(activity.currentChannels));
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A second MENU on the same channel removes it everywhere: the favourites, the group being
        // shown and the database.
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(activity.favoriteChannels.isEmpty());
        assertTrue(activity.currentChannels.isEmpty());
        List<Channel> stored = VodDao.newInstances().queryFavChBeans();
        // The database query may answer null instead of an empty list, so both count as empty.
        assertTrue(stored == null || stored.isEmpty());
    }

    @Test
    public void theGuideAndLeftKeyStayUsableWhenTheFavouritesEmpty() {
        start();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_MENU); // Cherry Infos becomes the only favourite
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_MENU); // ... and leaves the list while its guide shows
        assertTrue(activity.currentChannels.isEmpty());
        // The panel is read directly because the emptied list has no row to press keys from.
        View tomorrow = panel.epgDateList.getChildAt(1); // the rows start at today
        tomorrow.requestFocus();
        assertEquals(day(1), focused().getTag());

        TestSupport.advance(10_500);
        assertEquals(View.GONE, activity.channelListLayout.getVisibility());
        // The key would fail the test if it threw on the empty list; the playMode value shows how
        // the key was handled.
        press(KeyEvent.KEYCODE_DPAD_LEFT); // the playing channel is not in the emptied list
        assertEquals(3, activity.playMode);
    }

    @Test
    public void sortComparatorOrdersProgrammesCategoriesAndChannels() {
        Event late = new Event();
        late.setStart(2_000L);
        Event early = new Event();
        early.setStart(1_000L);
        List<Event> events = new ArrayList<>(Arrays.asList(late, early));
        // Modes 0 and 1 both order programmes by start time, earliest first.
        events.sort(new SortComparator(0));
        assertEquals(Arrays.asList(early, late), events);
        events = new ArrayList<>(Arrays.asList(late, early));
        events.sort(new SortComparator(1));
        assertEquals(Arrays.asList(early, late), events);

        List<Category> categories = new ArrayList<>(Arrays.asList(
                new Category("b", "", 2, "b"), new Category("a", "", 1, "a")));
        // Mode 2 puts the category built with order 1 and name "a" before the one built with 2 and
        // "b".
        categories.sort(new SortComparator(2));
        assertEquals("a", categories.get(0).getName());

        List<Channel> channels = new ArrayList<>();
        for (String number : new String[] {"10", null, "x", "2", "", "1"}) {
            Channel channel = new Channel();
            channel.setNumber(number);
            // Indexes run down from 6 as the list grows: "10" gets 6, null 5, "x" 4, "2" 3, "" 2
            // and "1" 1.
            channel.setIndex(6 - channels.size());
            channels.add(channel);
        }
        channels.sort(new SortComparator(3));
        // Mode 3 sorts the numeric numbers by value, 1, 2, 10, not as text, where "10" would come
        // before "2"; only those three places are checked.
        assertEquals(Arrays.asList("1", "2", "10"), numbers(channels).subList(0, 3));
        channels.sort(new SortComparator(4));
        // Mode 4 ignores the numbers and sorts by index: 1 to 6 gives "1", "", "2", "x", null,
        // "10".
        assertEquals(Arrays.asList("1", "", "2", "x", null, "10"), numbers(channels));
    }

    // ---- helpers

    /** Starts the main screen behind the licence check and waits for channels and programmes. */
    private void start() {
        // setup() runs the full create, start, resume and visible lifecycle before the wait.
        TestSupport.loggedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded();
    }

    private void loaded() {
        // Ready means: keys are accepted, all six EPG ids are present, the "news" guide covers
        // days -7 to +6, and today has a programme on air.
        TestSupport.waitUntil("channels and programmes from the stand-in", () -> {
            try {
                Map<String, List<Event>> news = activity.epgByChannel.get("news");
                return MainActivity.canHandleKeys && activity.epgByChannel.size() == 6
                        && news.keySet().containsAll(Arrays.asList(day(-7), day(6)))
                        && MainActivity.findCurrentEventIndex(news.get(day(0))) >= 0;
            } catch (RuntimeException stillLoading) {
                return false;
            }
        });
        // 1.5 s more lets the screen finish its startup work before the panel is captured.
        TestSupport.advance(1_500);
        panel = activity.channelFragment;
    }

    /** A remote key as the device delivers it; an unhandled arrow moves the focus as Android's does. */
    private void press(int keyCode) {
        View focused = activity.getWindow().getDecorView().findFocus();
        // Robolectric's getCurrentFocus (read by MainActivity.onKeyDown) answers only what is set here
        shadowOf(activity).setCurrentFocus(focused);
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Focus moves only when no handler took the key and the view still holds the focus, so the
        // focus never moves twice.
        if (!handled && direction != 0 && focused != null && focused.isFocused()) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The 600 ms after each key counts toward the panel's quiet timer, as the wrap-around
        // test's arithmetic shows.
        TestSupport.advance(600);
    }

    /** The next EpgPlayActivity the main screen started (the update check starts other screens). */
    private Intent nextReplayStarted() {
        // This drains the started-activity queue, dropping other screens, so an intent read here
        // cannot be read again.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && EpgPlayActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private View focused() {
        return activity.getWindow().getDecorView().findFocus();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The programme of an EPG id on air now, from the guide the app received. */
    private Event onAir(String epgId) {
        long now = System.currentTimeMillis();
        for (Event event : activity.epgByChannel.get(epgId).get(day(0))) {
            // The interval is half-open: at a programme's exact end time, the next programme
            // counts as on air.
            if (event.getStart() <= now && now < event.getEnd()) {
                return event;
            }
        }
        throw new AssertionError("nothing on air on " + epgId);
    }

    private static Date date(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Adding days rolls over month and year boundaries: on the 1st, offset -2 gives the
        // second-to-last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTime();
    }

    private static String day(int offset) {
        return DAY.format(date(offset));
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }

    private static List<String> numbers(List<Channel> channels) {
        List<String> numbers = new ArrayList<>();
        for (Channel channel : channels) {
            numbers.add(channel.getNumber());
        }
        return numbers;
    }
}
