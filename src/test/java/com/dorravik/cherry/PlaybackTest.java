/*
 * Plays the server's streams through the app's Media3 wrapper, VideoPlayerController, and checks
 * the resulting messages, screen state and requests. The players covered are MainActivity's main
 * and PIP players, the EpgPlayActivity replay screen and timeshift on a live HLS window. Because
 * the player's clock is the main looper's, waits go through untilAdvancing, which moves the clock
 * 20 ms per poll, and TestSupport.advance moves it a fixed amount. Requests are checked against
 * the server's log, often only the lines logged after an index taken before an action, via
 * TestSupport.since. startReplay keeps its controller in replayScreen so stopReplay can destroy it
 * after the test, and records every text of the replay's status line in statuses through a
 * TextWatcher.
 */
package com.dorravik.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.ui.PlayerView;

import utils.SpUtils;
import app.cherry.handlers.FfmpegRendererFactory;
import app.cherry.handlers.VideoPlayerController;

import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Playback on Media3 (issues 7, 13 and 19): the stand-in's live channels of every kind on the main
 * player, the PIP player, the replay screen and timeshift. The stand-in's streams are A-law WAVs
 * (HLS segments too), which the player plays under Robolectric without a decoder: its clock is the
 * main looper's, so the tests move it on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Base of the play server's URLs, and the query every unsigned replay and PIP URL carries;
     * main-player live URLs carry ?sign= instead.
     */
    private static final String PLAY = "http://" + TestSupport.PLAY_DOMAIN;
    private static final String UNSIGNED = "?source=mms-codec&domain=com.dorravik.cherry";

    /** Texts the replay's status line showed, in order. */
    private final List<String> statuses = new ArrayList<>();
    /** The replay screen a test started: destroyed after it, so that its player stops. */
    private ActivityController<EpgPlayActivity> replayScreen;

    /**
     * Clears static state a previous test may have set; canHandleKeys is what startMain waits on.
     */
    @Before
    public void reset() {
        SpUtils.sp = null;
        MainActivity.canHandleKeys = false;
    }

    @After
    public void stopReplay() {
        // Only replay tests set replayScreen; destroying it stops its player, whose work would
        // otherwise run on into the next test.
        if (replayScreen != null) {
            replayScreen.destroy();
        }
    }

    @Test
    public void signedLiveChannelsOfEveryKindPlayAndTheLoadingDialogGoes() {
        MainActivity main = startMain();
        String[] kinds = {"http-hls", "http-flv", "http-ts"};
        String[] streams = {"/live/cherry-news-hd.m3u8m?sign=", "/live/sport-one.flv?sign=", "/live/movie-nights.ts?sign="};
        for (int i = 0; i < 3; i++) {
            // A channel's url field holds its kind, e.g. "http-hls" for index 1; playChannel turns
            // it into the signed stream path in streams.
            assertEquals(kinds[i], main.currentChannels.get(i + 1).getUrl());
            // Log size before playing, so since(from) holds only this channel's requests.
            int from = TestSupport.server().requests().size();
            main.playChannel(i + 1);
            ExoPlayer player = main.playerController.player;
            // Playing alone is not enough: the loading dialog must also be dropped.
            untilAdvancing(kinds[i] + " playing", () -> player.isPlaying() && main.loadingDialog == null);
            assertNull(player.getPlayerError());
            String stream = "GET " + streams[i];
            // one request: no error, so no reload
            assertEquals(1, TestSupport.since(from).stream().filter(r -> r.startsWith(stream)).count());
            if (i == 0) { // a live playlist has no end: it plays on past its 6 s window
                // Eight seconds of looper time, more than the 6 s window, so playing on shows the
                // playlist was reloaded.
                long end = SystemClock.uptimeMillis() + 8000;
                untilAdvancing("8 s more", () -> SystemClock.uptimeMillis() > end);
                assertTrue(player.isPlaying());
            }
        }
        // Segment requests under the playlist's own folder show segments were fetched, not only
        // the playlist.
        assertTrue(TestSupport.server().requests().stream().anyMatch(r -> r.startsWith("GET /live/cherry-news-hd/")));
    }

    @Test
    public void playingStreamReportsStartTickSeekEndAndStopsOnRelease() {
        // Ensures the server is there before the controller loads from it.
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> got = new ArrayList<>();
        // Every message the controller sends is kept, in order, by the recorder handler.
        VideoPlayerController player = new VideoPlayerController(host, new PlayerView(host), recorder(got));
        long start = System.currentTimeMillis() - 60_000L;
        player.loadUrl(PLAY + replayPath("cherry-news", start, start + 4000)); // two segments
        // The wait ends once 61699 has been seen; the first four codes must then come in the
        // asserted order.
        untilAdvancing("ready", () -> whats(got).contains(61699));
        assertEquals(List.of(61696, 61698, 61697, 61699), whats(got).subList(0, 4));
        // 4000 ms, the replay's end minus its start.
        assertEquals(4000, player.player.getDuration());
        // Two seconds of looper time produce exactly three 61702 messages.
        TestSupport.advance(2000);
        assertEquals(3, count(got, 61702));
        // After the seek, 61697 and 61701 each still appear once: the seek doesn't repeat the
        // earlier message.
        player.seekTo(500);
        untilAdvancing("seek done", () -> whats(got).contains(61701));
        untilAdvancing("ended", () -> whats(got).contains(61703));
        assertEquals(1, count(got, 61697));
        assertEquals(1, count(got, 61701));
        player.pause();
        // pause on this controller leaves the player idle, not merely paused.
        assertEquals(Player.STATE_IDLE, player.player.getPlaybackState());
        // release drops the player; with 3000 ms more, no 61702 follows, so the periodic messages
        // end with it.
        player.release();
        assertNull(player.player);
        int ticks = count(got, 61702);
        TestSupport.advance(3000);
        assertEquals(ticks, count(got, 61702));
    }

    @Test
    public void withoutFfmpegTheDefaultRenderersPlayAndTheFfmpegFactoryPutsItsRendererFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No FFmpeg native library is loaded under Robolectric, so the controller takes its
        // default renderer branch.
        assertFalse(FfmpegLibrary.isAvailable());
        VideoPlayerController player = new VideoPlayerController(host, new PlayerView(host), null);
        // only the default branch sets audio attributes
        assertEquals(C.AUDIO_CONTENT_TYPE_MUSIC, player.player.getAudioAttributes().contentType);
        // with no handler to tell, an error and a release still go through
        player.onPlayerError(new PlaybackException("lost", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        player.release();
        assertNull(player.player);
        ArrayList<Renderer> renderers = new ArrayList<>();
        // In PREFER mode the factory puts its FFmpeg renderer ahead of the MediaCodec one, which
        // still stays in the list.
        new FfmpegRendererFactory(host).buildAudioRenderers(host, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER,
                MediaCodecSelector.DEFAULT, false, new DefaultAudioSink.Builder(host).build(), null, null, renderers);
        assertTrue(renderers.get(0) instanceof FfmpegAudioRenderer);
        assertTrue(renderers.stream().anyMatch(r -> r instanceof MediaCodecAudioRenderer));
    }

    @Test
    public void pipPlayerPlaysMuted() {
        MainActivity main = startMain();
        // Channel index 2 is Sport One, whose unsigned FLV path is checked below.
        main.pipChannel = main.currentChannels.get(2);
        main.showPipWindow();
        VideoPlayerController controller = main.pipPlayerController;
        // The PIP controller draws into the screen's small view.
        assertEquals(main.smallVideoView, controller.playerView);
        untilAdvancing("pip playing", () -> controller.player.isPlaying());
        // Volume is checked by plain waiting, since muting needs no looper time.
        TestSupport.waitUntil("pip muted", () -> controller.player.getVolume() == 0f);
        assertEquals(View.GONE, main.pipLoading.getVisibility());
        // PIP asks for the unsigned URL, unlike the main player's signed one.
        assertTrue(TestSupport.server().requests().contains("GET /live/sport-one.flv" + UNSIGNED));
    }

    @Test
    public void replayRetriesAfterAnErrorPlaysTheProgrammeForItsLengthAndMovesOnToTheNext() {
        // the stand-in refuses replays of this channel
        EpgPlayActivity replay = startReplay(channel("movie-nights", "Movie Nights", "4", "movie-nights.png"), 1);
        List<Event> events = replay.epgList;
        assertEquals("Movie Nights", replay.programName.getText().toString());
        assertEquals("4", replay.programNo.getText().toString());
        assertEquals("P1", replay.currentEpgView.getText().toString());
        assertEquals("P2", replay.nextEpgView.getText().toString());
        // The replay URL carries the programme's own start and end times.
        String url = replayPath("movie-nights", events.get(1).getStart(), events.get(1).getEnd());
        // The replay request and the channel logo under the package folder both have to appear.
        TestSupport.waitUntil("replay request and logo", () -> TestSupport.server().requests().contains("GET " + url)
                && TestSupport.server().requests().contains("GET /com.dorravik.cherry/movie-nights.png"));
        untilAdvancing("load error", () -> statuses.contains("Failed to load the programme"));
        // the retry reloads the programme's URL: here the same programme of a channel with replays
        replay.channel = channel("cherry-news", "Cherry News", "1", "channel.png");
        replay.playUrl = PLAY + replayPath("cherry-news", events.get(1).getStart(), events.get(1).getEnd());
        // One second of looper time lets the retry's delay run out.
        TestSupport.advance(1000);
        TestSupport.waitUntil("loaded", () -> statuses.contains("Loaded"));
        // one retry per failure, though the player reports it twice (load error, then player error)
        int error = statuses.lastIndexOf("Failed to load the programme");
        assertEquals(List.of("Loading…", "Loaded"), statuses.subList(error + 1, statuses.indexOf("Loaded") + 1));
        // the programme's length, played segment after segment: RIGHT seeks to 3 s before its end
        assertEquals("00:10:00", replay.totalDurationView.getText().toString());
        // The bar spans 10000 steps over 600 s; RIGHT adds 50 steps, so 9900 becomes 9950, i.e.
        // 597 000 ms, 3 s before the end.
        replay.progressBar.setProgress(9900);
        press(replay, KeyEvent.KEYCODE_DPAD_RIGHT);
        TestSupport.waitUntil("seek", () -> replay.playState == 3 && Math.abs(replay.player.player.getCurrentPosition() - 597_000) < 200);
        // at its end the next programme plays, and after the last one the screen closes
        String next = replayPath("cherry-news", events.get(2).getStart(), events.get(2).getEnd());
        untilAdvancing("next programme", () -> TestSupport.server().requests().contains("GET " + next));
        // A segment of the channel's replay was fetched, so the programme actually played up to
        // its end.
        assertTrue(TestSupport.server().requests().stream().anyMatch(r -> r.startsWith("GET /vod/live/cherry-news/299.ts?")));
        assertEquals(2, replay.epgPos);
        assertEquals("P2", replay.currentEpgView.getText().toString());
        // P2 is the last programme, so there is no next one to show.
        assertEquals("", replay.nextEpgView.getText().toString());
        untilAdvancing("next playing", () -> replay.player.mediaUrl.equals(PLAY + next) && replay.player.player.isPlaying());
        // Sending 61703 while on the last programme makes the screen finish; 10 ms lets the
        // handler run.
        replay.handler.sendEmptyMessage(61703);
        TestSupport.advance(10);
        assertTrue(replay.isFinishing());
    }

    @Test
    public void replayKeysSeekPauseResumeAndLeaveOnTheSecondBack() {
        EpgPlayActivity replay = startReplay(channel("cherry-news", "Cherry News", "1", "channel.png"), 0);
        untilAdvancing("playing", () -> replay.player.player.isPlaying());
        // Plays for 1.5 s so the seeks below start from a playing state.
        TestSupport.advance(1500);

        // RIGHT moves the bar with the elapsed-time label; its release seeks there
        replay.progressBar.setProgress(5000);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One RIGHT down adds 50 steps: 5000 becomes 5050.
        assertEquals(5050, replay.progressBar.getProgress());
        Canvas canvas = new Canvas();
        replay.progressBar.draw(canvas);
        // 5050 of 10000 steps of 600 s is 303 s, drawn on the bar as 00:05:03.
        assertEquals("00:05:03", shadowOf(canvas).getDrawnTextEvent(0).text);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Only the key's release seeks, to 303 000 ms; playState 3 and a 200 ms tolerance mark it
        // done.
        TestSupport.waitUntil("seek", () -> replay.playState == 3 && Math.abs(replay.player.player.getCurrentPosition() - 303_000) < 200);
        // LEFT subtracts 50 steps: 2450 of 10000 steps is 147 s.
        replay.progressBar.setProgress(2500);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        TestSupport.waitUntil("seek back", () -> replay.playState == 3 && Math.abs(replay.player.player.getCurrentPosition() - 147_000) < 200);

        // OK pauses with the play icon and resumes without it
        TestSupport.waitUntil("playing", () -> replay.player.player.isPlaying());
        press(replay, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(replay.player.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, replay.playIcon.getVisibility());
        press(replay, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(replay.player.player.getPlayWhenReady());
        // The play icon stays up briefly after resuming; two seconds later it is gone.
        TestSupport.advance(2000);
        assertEquals(View.GONE, replay.playIcon.getVisibility());

        // VOL shows the volume panel for 2 s; BACK hides the bar, then needs a second press within 2 s
        press(replay, KeyEvent.KEYCODE_VOLUME_UP);
        // The volume panel is added as a window with the activity's token.
        assertTrue(replay.panelAdded);
        assertNotNull(replay.voiceParams.token); // a panel of the activity's window
        press(replay, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, replay.infoBar.getVisibility());
        press(replay, KeyEvent.KEYCODE_BACK);
        assertEquals("Press BACK again to exit playback", ShadowToast.getTextOfLatestToast());
        // Past the 2 s window, the panel is removed and the BACK warning expires, so the next BACK
        // warns again instead of leaving.
        TestSupport.advance(2100);
        assertFalse(replay.panelAdded);
        press(replay, KeyEvent.KEYCODE_BACK);
        assertFalse(replay.isFinishing());
        press(replay, KeyEvent.KEYCODE_BACK);
        assertTrue(replay.isFinishing());
    }

    @Test
    public void timeshiftPlaysAsFarBehindLiveAsTheBarSaysAndGoesBackToLive() {
        MainActivity main = startMain();
        ExoPlayer player = main.playerController.player;
        // the saved channel has timeshift: its live HLS window holds the last 12,600 s
        Channel channel = main.currentChannels.get(main.playingChannelIndex);
        assertEquals("http-hls", channel.getUrl());
        assertEquals(1, channel.getTimeshift());
        untilAdvancing("live playing", () -> player.isPlaying() && main.programDuration > 0);
        // 12 600 000 ms is the 12 600 s window, within 4 s of segment rounding.
        assertEquals(12_600_000, player.getDuration(), 4000);
        assertTrue(behindLive(player) < 10_000);

        // LEFT enters timeshift, two more step the bar back; each release seeks there
        press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        // The bar's target as wall time is programStart plus timeshiftOffset; behind is how far
        // that lies before now, here more than 20 s.
        long behind = System.currentTimeMillis() - (main.programStart + main.timeshiftOffset);
        assertTrue(behind > 20_000);
        // The player must land within 4 s of that target and be in playMode 3.
        untilAdvancing("shifted", () -> main.playMode == 3 && Math.abs(behindLive(player) - behind) < 4000);
        int progress = main.progressBar.getProgress();
        // The bar keeps moving while shifted, and the player still plays as far behind as it says.
        untilAdvancing("bar moving", () -> main.progressBar.getProgress() > progress);
        assertEquals(behind, behindLive(player), 4000);

        // a target at or past now goes back to live
        sendTimeshift(main, 10_000);
        assertEquals(View.GONE, main.timeshiftBackground.getVisibility());
        untilAdvancing("live again", () -> behindLive(player) < 10_000);

        // so does BACK out of timeshift, after a BACK that hides the bar and one that warns
        sendTimeshift(main, progress);
        untilAdvancing("shifted again", () -> behindLive(player) > 20_000);
        press(main, KeyEvent.KEYCODE_BACK);
        press(main, KeyEvent.KEYCODE_BACK);
        press(main, KeyEvent.KEYCODE_BACK);
        // The third BACK leaves timeshift.
        assertFalse(main.timeshiftActive);
        untilAdvancing("back to live", () -> behindLive(player) < 10_000);

        // live plays on past a minute, past the signed URL's expiry, never back to the window's start
        long position = player.getCurrentPosition();
        int from = TestSupport.server().requests().size();
        // 600 steps of 100 ms make 60 s of looper time, with a 10 ms real sleep each, about 6 s in
        // all.
        for (int step = 0; step < 600; step++) {
            TestSupport.advance(100);
            try {
                Thread.sleep(10); // the player's threads load the segments meanwhile
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(player.isPlaying());
        // The position moved on more than 55 of the 60 seconds, and is still near live.
        assertTrue(player.getCurrentPosition() > position + 55_000);
        assertTrue(behindLive(player) < 10_000);
        // the window grew from the segments' names, not from the signed playlist again
        assertTrue(TestSupport.since(from).stream().anyMatch(r -> r.startsWith("GET /live/cherry-news/")));
        assertFalse(TestSupport.since(from).stream().anyMatch(r -> r.startsWith("GET /live/cherry-news.m3u8")));
    }

    // ---- helpers ----

    private static Handler recorder(List<Message> got) {
        // Messages are recycled once dispatched, so a copy is kept; returning true marks each as
        // handled.
        return new Handler(Looper.getMainLooper(), m -> {
            Message copy = new Message();
            copy.copyFrom(m);
            got.add(copy);
            return true;
        });
    }

    /** Waits while moving the clock on: the player notices a failed load on its periodic work. */
    private static void untilAdvancing(String what, BooleanSupplier done) {
        // Each poll moves the clock 20 ms and then checks, so a player waiting on its clock can
        // progress.
        TestSupport.waitUntil(what, () -> {
            TestSupport.advance(20);
            return done.getAsBoolean();
        });
    }

    private static List<Integer> whats(List<Message> got) {
        // Just the what codes, in arrival order, for order and membership checks.
        List<Integer> whats = new ArrayList<>();
        for (Message m : got) {
            whats.add(m.what);
        }
        return whats;
    }

    private static int count(List<Message> got, int what) {
        // How many messages with this what arrived.
        return (int) got.stream().filter(m -> m.what == what).count();
    }

    private static MainActivity startMain() {
        // canHandleKeys is cleared in reset, so this wait needs the new screen to set it.
        TestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("main screen", () -> MainActivity.canHandleKeys);
        return main;
    }

    /** How far the player plays behind the end of its live window. */
    private static long behindLive(ExoPlayer player) {
        // For example, a duration of 12 600 000 ms and a position of 12 595 000 ms are 5 000 ms
        // behind.
        return player.getDuration() - player.getCurrentPosition();
    }

    private static void sendTimeshift(MainActivity main, int progress) {
        // Sends what 84 with the bar progress boxed as obj, then moves the clock 10 ms so the
        // handler runs.
        main.messageHandler.sendMessage(main.messageHandler.obtainMessage(84, progress));
        TestSupport.advance(10);
    }

    private static Channel channel(String id, String name, String number, String icon) {
        // Only the fields the replay screen shows or builds URLs from are set.
        Channel channel = new Channel();
        channel.setChannel_id(id);
        channel.setName(name);
        channel.setNumber(number);
        channel.setIcon(icon);
        return channel;
    }

    /** The replay as DispatchHandler kind 1 what 39 starts it: three past programmes of 10 minutes. */
    private EpgPlayActivity startReplay(Channel channel, int position) {
        TestSupport.loggedIn();
        ArrayList<Event> events = new ArrayList<>();
        // Ten-minute programmes; start is now floored to a 10-minute boundary, less 40 minutes.
        long length = 600_000L;
        // E.g. now 12:34 floors to 12:30, so programmes run 11:50–12:00, 12:00–12:10 and
        // 12:10–12:20, all already over.
        long start = System.currentTimeMillis() / length * length - 4 * length;
        for (int i = 0; i < 3; i++) {
            Event event = new Event();
            event.setTitle("P" + i);
            event.setStart(start + i * length);
            event.setEnd(start + (i + 1) * length);
            events.add(event);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgPlayActivity.class);
        intent.putExtra("channel", channel);
        // The extras are the same ones the replay screen reads: the channel, its number, the list
        // and the starting position.
        intent.putExtra("channel_no", 0);
        intent.putExtra("epg_list", events);
        intent.putExtra("epg_pos", position);
        // The controller is kept so stopReplay can destroy the screen after the test.
        replayScreen = Robolectric.buildActivity(EpgPlayActivity.class, intent).setup();
        EpgPlayActivity replay = replayScreen.get();
        // Records every status text in order; tests search and slice statuses to check the
        // sequence of states.
        replay.statusText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        return replay;
    }

    private static String replayPath(String channelId, long start, long end) {
        // E.g. channel "cherry-news" with start 1000 and end 5000 gives /vod/live/cherry-news.m3u8
        // with the unsigned query and &start_time=1000&end_time=5000.
        return "/vod/live/" + channelId + ".m3u8" + UNSIGNED + "&start_time=" + start + "&end_time=" + end;
    }

    private static void press(Activity screen, int keyCode) {
        // A full press is DOWN then UP, since several actions happen only on release.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Ten milliseconds of looper time let whatever the key posted run.
        TestSupport.advance(10);
    }
}
