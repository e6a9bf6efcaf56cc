/*
 * Drives each dialog from ui.dialogs and each of the app's custom views on a resumed plain
 * Activity. Each test checks layouts, window attributes, animations, listeners and drawn values.
 * Queued work and timers are run through TestSupport.advance, so focus requests, blinks and clock
 * ticks happen at the points where the assertions look for them. Views are shown by adding them to
 * the activity's content frame, which attaches them and starts their periodic work; removing them
 * must stop it. Small helpers read window flags, drawable resource ids and typeface assets, which
 * keeps each test short.
 */
package com.dorravik.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.cherry.ui.InputPasswordActivity;
import com.dorravik.cherry.view.DigitalClockDate;
import com.dorravik.cherry.view.DigitalClockEx;
import com.dorravik.cherry.view.DigitalClockWeek;
import com.dorravik.cherry.view.FontTextView;
import com.dorravik.cherry.view.NetSpeedTextView;
import com.dorravik.cherry.view.RobotoBlackFontTextView;
import com.dorravik.cherry.view.RobotoBoldFontTextView;
import com.dorravik.cherry.view.RobotoLightFontTextView;
import com.dorravik.cherry.view.RobotoMediumFontTextView;
import com.dorravik.cherry.view.RobotoRegularFontTextView;
import com.dorravik.cherry.view.RobotoThinFontTextView;
import com.dorravik.cherry.view.RoundProgressBar;
import com.dorravik.cherry.view.TimeSeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowTrafficStats;

import app.cherry.handlers.MessageCallback;
import ui.dialogs.DownloadProgressDialog;
import ui.dialogs.ErrorDialog;
import ui.dialogs.LiveLoadingDialog;
import ui.dialogs.LoadingDialog;
import ui.dialogs.NetworkDialog;
import ui.dialogs.VolumeDialog;
import work.SnackbarManager;

/** Issue 10: the dialogs of ui/dialogs and the custom views, each on a screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndViewsTest {
    /**
     * Built through create, start and resume, so dialogs get a window to attach to and views get a
     * content frame to join. JUnit makes a new test object per method, so each test has its own
     * activity.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void errorAndNetworkDialogsShowTheirLayoutAndButtons() {
        ErrorDialog error = new ErrorDialog(screen, "login failed 30000");
        error.show();
        assertEquals("login failed 30000", text(error, R.id.dialog_error_text));
        // 200 of 255: the panel's background is drawn partly see-through.
        assertEquals(200, error.findViewById(R.id.dialog_error).getBackground().getAlpha());
        // The ok button is in the layout but hidden for this dialog.
        assertEquals(View.GONE, error.okButton.getVisibility());
        assertTrue(dims(error)); // style "dialog"
        // Back closes an error dialog, unlike the download window further down.
        error.onBackPressed();
        assertFalse(error.isShowing());

        NetworkDialog network = new NetworkDialog(screen);
        int[] calls = new int[2];
        // Both callback fields are replaced with counters, so each button's click can be counted
        // without leaving the screen.
        network.settingState = () -> calls[0]++;
        network.exitState = () -> calls[1]++;
        network.show();
        // The test expects the settings button to hold focus once the queued work after show() has
        // run.
        TestSupport.advance(0);
        assertTrue(network.settingButton.isFocused());
        network.settingButton.performClick();
        network.exitButton.performClick();
        // Each button fires its own callback exactly once, and neither click triggers the other.
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void loadingDialogsAnimateUntilDismissedAndThePipMenuSitsBottomRight() {
        LiveLoadingDialog live = new LiveLoadingDialog(screen);
        live.show();
        assertFalse(dims(live)); // style "Exitdialog"
        assertNotFocusable(live);
        // At time 0 the white image shows; 300 ms later the two images have swapped.
        TestSupport.advance(0);
        assertEquals(View.VISIBLE, live.whiteImage.getVisibility());
        assertEquals(View.INVISIBLE, live.redImage.getVisibility());
        TestSupport.advance(300);
        assertEquals(View.INVISIBLE, live.whiteImage.getVisibility());
        assertEquals(View.VISIBLE, live.redImage.getVisibility());
        live.dismiss();
        // The frame counter is read right after dismiss and must not move over the next 3 s, so
        // dismissing stops the timer.
        int frame = live.frame;
        TestSupport.advance(3000);
        assertEquals(frame, live.frame);

        LoadingDialog loading = new LoadingDialog(screen);
        loading.show();
        AnimationDrawable frames = (AnimationDrawable) loading.findViewById(R.id.live_loading_img).getBackground();
        // The three-frame animation starts with show and must be stopped by dismiss.
        assertEquals(3, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        assertNotFocusable(loading);
        loading.dismiss();
        assertFalse(frames.isRunning());

        // Built with the Exitdialog style and given a click listener, this one is checked as the
        // PIP menu.
        LoadingDialog pip = new LoadingDialog(screen, R.style.Exitdialog);
        View[] clicked = new View[1];
        pip.clickListener = (View.OnClickListener) v -> clicked[0] = v;
        pip.show();
        WindowManager.LayoutParams at = pip.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, at.gravity);
        // Because of the gravity, the offsets count inward from the bottom-right corner: 20 px
        // from the right edge and 188 px from the bottom.
        assertEquals(20, at.x);
        assertEquals(188, at.y);
        // Each of the three buttons must pass itself to the one shared listener.
        for (int id : new int[] {R.id.pip_close, R.id.pip_switch, R.id.pip_add}) {
            pip.findViewById(id).performClick();
            assertSame(pip.findViewById(id), clicked[0]);
        }
    }

    @Test
    public void volumeAndDownloadDialogsDrawTheirValues() {
        VolumeDialog volume = new VolumeDialog(screen, R.style.Exitdialog);
        // The test inflates the voice layout and fills contentView and both child fields itself
        // before calling show().
        volume.contentView = LayoutInflater.from(screen).inflate(R.layout.voice, null);
        volume.volumeIcon = volume.contentView.findViewById(R.id.iv_voice);
        volume.volumeBar = volume.contentView.findViewById(R.id.pb_voice);
        volume.setContentView(volume.contentView);
        volume.show();
        // The bar runs from 0 to 15. Volume 8 sets progress 8 with the speaker icon, and volume 0
        // switches to the mute icon.
        volume.setVolume(8);
        assertEquals(8, volume.volumeBar.getProgress());
        assertEquals(15, volume.volumeBar.getMax());
        assertEquals(R.mipmap.voice_icon, icon(volume.volumeIcon));
        volume.setVolume(0);
        assertEquals(R.mipmap.mute_iocn, icon(volume.volumeIcon));

        // the downloader reports bytes done of the file's length (DownloadListener.onProgress)
        InputPasswordActivity host = Robolectric.buildActivity(InputPasswordActivity.class).setup().get();
        // 1 of 3 gives 1 / 3 = 0.3333, shown with one decimal as 33.3%, while the bar takes the
        // raw values as its progress and max.
        host.onProgress(1, 3);
        TestSupport.advance(0);
        // The window is read only after advance(0), so any work that onProgress queued has run.
        DownloadProgressDialog window = host.progressDialog;
        assertTrue(window.isShowing());
        assertEquals("33.3%", window.percentText.getText().toString());
        assertEquals(1, window.progressBar.getProgress());
        assertEquals(3, window.progressBar.getMax());
        WindowManager.LayoutParams at = window.getWindow().getAttributes();
        // A 240 × 80 strip at the top that takes no focus, so key input stays with the activity
        // underneath.
        assertEquals(240, at.width);
        assertEquals(80, at.height);
        assertEquals(Gravity.TOP, at.gravity);
        assertNotFocusable(window);
        // Back leaves this window showing.
        window.onBackPressed();
        assertTrue(window.isShowing());
    }

    @Test
    public void clocksTickEverySecondWhileShownWhateverTheTimeFormat() {
        // The system setting is switched to 12-hour before the clocks are built, so each clock
        // starts under it.
        Settings.System.putString(screen.getContentResolver(), Settings.System.TIME_12_24, "12");
        DigitalClockEx time = new DigitalClockEx(screen, null);
        DigitalClockDate date = new DigitalClockDate(screen, null);
        DigitalClockWeek week = new DigitalClockWeek(screen, null);
        List<TextView> clocks = List.of(time, date, week);
        List<String> formats = List.of("kk:mm", "MM/dd", "E");
        clocks.forEach(this::show);
        // the 12-hour setting reaches their observer; they keep their fixed 24-hour formats
        screen.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        for (int i = 0; i < 3; i++) {
            TextView clock = clocks.get(i);
            // Each clock has already written its text when it was attached.
            assertEquals(DateFormat.format(formats.get(i), System.currentTimeMillis()).toString(), clock.getText().toString());
            // Blanking the text first proves that the next value comes from a new tick.
            clock.setText("");
            TestSupport.advance(1000);
            assertEquals(DateFormat.format(formats.get(i), System.currentTimeMillis()).toString(), clock.getText().toString());
            ((ViewGroup) clock.getParent()).removeView(clock);
            // Once detached, the clock must not tick, so another second leaves the blank in place.
            clock.setText("");
            TestSupport.advance(1000);
            assertEquals("", clock.getText().toString());
        }
    }

    @Test
    public void netSpeedShowsKilobytesOrMegabytesPerSecond() {
        // The first reading is the baseline; with no bytes since then, the first sample shows 0
        // K/s.
        ShadowTrafficStats.setTotalRxBytes(1000);
        NetSpeedTextView speed = new NetSpeedTextView(screen, null);
        show(speed);
        TestSupport.advance(0);
        assertEquals("0 K/s", speed.getText().toString());
        ShadowTrafficStats.setTotalRxBytes(1000 + 512_000); // in 500 ms: 1,024,000 bytes/s
        TestSupport.advance(500);
        // 1,024,000 / 1024 = 1000 K/s, still shown in K.
        assertEquals("1000 K/s", speed.getText().toString());
        ShadowTrafficStats.setTotalRxBytes(1000 + 512_000 + 2_560_000); // 5,120,000 bytes/s = 5000 K/s
        TestSupport.advance(500);
        // 5000 K/s / 1024 = 4.88, which is rounded to one decimal and shown as 4.9 M/s.
        assertEquals("4.9 M/s", speed.getText().toString());
    }

    @Test
    public void aSnackbarTimeoutIsHandledUnderTheManagersLock() {
        // The callback claims a message with what 0 that carries an object. It returns false for
        // what 1, and that false hands the message on to the Handler's own handleMessage.
        MessageCallback callback = new MessageCallback(2, new SnackbarManager());
        assertTrue(callback.handleMessage(Message.obtain(null, 0, new Object())));
        assertFalse(callback.handleMessage(Message.obtain(null, 1)));
    }

    @Test
    public void progressViewsAndFontViews() {
        // The attributes arrive as a layout would pass them: max 20, a 10 px ring and the FILL
        // style, which maps to progressStyle 1.
        RoundProgressBar round = new RoundProgressBar(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "20").addAttribute(R.attr.roundWidth, "10px")
                .addAttribute(R.attr.style, "FILL").build());
        assertEquals(20, round.getMax());
        assertEquals(10f, round.getRoundWidth(), 0f);
        assertEquals(1, round.progressStyle);
        // 30 is above max 20 and is clamped to 20.
        round.setProgress(30);
        assertEquals(20, round.getProgress());
        // Drawing on a 200 × 200 bitmap runs onDraw with the values set above.
        draw(round);
        round.setMax(0); // accepted: only the ring is drawn
        draw(round);

        // the playback bar: 90 minutes, keys step by max/500, MEDIA_NEXT doubles it while held
        TimeSeekBar seek = new TimeSeekBar(screen, null);
        // 10000 / 500 = 20 per step, doubled to 40 while NEXT is held, so 5000 becomes 5040. After
        // release, PREVIOUS takes it 40 back to 5000.
        seek.setMax(10000);
        seek.setDuration(90 * 60_000L);
        seek.setEnable(true);
        seek.setProgress(5000);
        seek.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertEquals(5040, seek.getProgress());
        seek.onKeyUp(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        seek.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertEquals(5000, seek.getProgress());
        // The time text is start plus duration × progress / max: 90 min × 5000 / 10000 = 45 min
        // after start, formatted as HH:mm:ss in the default time zone.
        long start = 1_700_000_000_000L;
        seek.setStart(start);
        seek.setTextVisiable(true);
        draw(seek);
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(start + 45 * 60_000L)), seek.timeText);

        // FontTextView built without attributes loads the same bold asset as
        // RobotoBoldFontTextView.
        assertFont("fonts/Roboto-Bold.ttf", new FontTextView(screen, null));
        assertFont("fonts/Roboto-Black.ttf", new RobotoBlackFontTextView(screen, null));
        assertFont("fonts/Roboto-Bold.ttf", new RobotoBoldFontTextView(screen, null));
        assertFont("fonts/Roboto-Light.ttf", new RobotoLightFontTextView(screen, null));
        assertFont("fonts/Roboto-Medium.ttf", new RobotoMediumFontTextView(screen, null));
        assertFont("fonts/Roboto-Regular.ttf", new RobotoRegularFontTextView(screen, null));
        assertFont("fonts/Roboto-Thin.ttf", new RobotoThinFontTextView(screen, null));
    }

    /**
     * Adding the view to the content frame attaches it, which starts its observers and timers;
     * advance(0) then runs what attaching queued.
     */
    private void show(View view) {
        ((FrameLayout) screen.findViewById(android.R.id.content)).addView(view);
        TestSupport.advance(0);
    }

    /**
     * True when the dialog's style dims the screen behind it.
     */
    private static boolean dims(Dialog dialog) {
        return (dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
    }

    private static void assertNotFocusable(Dialog dialog) {
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The shadow records the resource a drawable was made from, so icons are compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void draw(View view) {
        // A view needs a layout pass before draw to have a size, and 200 × 200 matches the bitmap.
        view.layout(0, 0, 200, 200);
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    private static void assertFont(String asset, TextView view) {
        // Under Robolectric's legacy typeface shadow, the asset path a typeface was made from is
        // kept as its family name.
        ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
        assertEquals(asset, font.getFontDescription().getFamilyName());
    }
}
