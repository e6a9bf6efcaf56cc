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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.ui.PlayerView;

import a7.SpUtils;
import app.cherry.handlers.FfmpegRendererFactory;
import app.cherry.handlers.VideoPlayerController;

import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Playback on Media3 (issue 7): the live controller against the stand-in's FLV, TS and HLS streams,
 * the PIP player, the replay screen and timeshift. The stand-in's streams carry no decodable
 * media, so the real ExoPlayer reports them as errors; the states of a playing stream come from a
 * short A-law WAV clip written by the test (no decoder under Robolectric, so the player's clock
 * plays it).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String PLAY = "http://" + TestSupport.PLAY_DOMAIN;
    private static final String UNSIGNED = "?source=mms-codec&domain=com.dorravik.cherry";

    /** Texts the replay's status line showed, in order. */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void reset() {
        SpUtils.sp = null;
        MainActivity.canHandleKeys = false;
    }

    @Test
    public void liveStreamsReachStandInAndReportLoadingThenTheirError() {
        TestSupport.loggedIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String path : new String[] {"/live/sport-one.flv", "/live/movie-nights.ts", "/live/cherry-news.m3u8"}) {
            List<Message> got = new ArrayList<>();
            VideoPlayerController live = new VideoPlayerController(host, new PlayerView(host), recorder(got));
            live.loadUrl(PLAY + path + UNSIGNED);
            untilAdvancing(path + " error", () -> live.player.getPlayerError() != null
                    && got.get(got.size() - 1).arg1 == live.player.getPlayerError().errorCode);
            assertEquals(path, List.of(61696, 61698), whats(got).subList(0, 2));
            assertFalse(path, whats(got).contains(61697));
            assertTrue(path, TestSupport.server().requests().contains("GET " + path + UNSIGNED));
            live.release();
        }
        assertTrue(TestSupport.server().requests().stream().anyMatch(r -> r.startsWith("GET /live/cherry-news/")));
    }

    @Test
    public void playingStreamReportsStartTickSeekEndAndStopsOnRelease() throws IOException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> got = new ArrayList<>();
        VideoPlayerController player = new VideoPlayerController(host, new PlayerView(host), recorder(got));
        player.loadUrl(clip(4));
        TestSupport.waitUntil("ready", () -> whats(got).contains(61699));
        assertEquals(List.of(61696, 61698, 61697, 61699), whats(got).subList(0, 4));
        TestSupport.advance(2000);
        assertEquals(3, count(got, 61702));
        player.seekTo(500);
        TestSupport.waitUntil("seek done", () -> whats(got).contains(61701));
        TestSupport.advance(4000);
        TestSupport.waitUntil("ended", () -> whats(got).contains(61703));
        assertEquals(1, count(got, 61697));
        assertEquals(1, count(got, 61701));
        player.pause();
        assertEquals(Player.STATE_IDLE, player.player.getPlaybackState());
        player.release();
        assertNull(player.player);
        int ticks = count(got, 61702);
        TestSupport.advance(3000);
        assertEquals(ticks, count(got, 61702));
    }

    @Test
    public void withoutFfmpegTheDefaultRenderersPlayAndTheFfmpegFactoryPutsItsRendererFirst() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(FfmpegLibrary.isAvailable());
        VideoPlayerController player = new VideoPlayerController(host, new PlayerView(host), null);
        // only the default branch sets audio attributes
        assertEquals(C.AUDIO_CONTENT_TYPE_MUSIC, player.player.getAudioAttributes().contentType);
        player.release();
        ArrayList<Renderer> renderers = new ArrayList<>();
        new FfmpegRendererFactory(host).buildAudioRenderers(host, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER,
                MediaCodecSelector.DEFAULT, false, new DefaultAudioSink.Builder(host).build(), null, null, renderers);
        assertTrue(renderers.get(0) instanceof FfmpegAudioRenderer);
        assertTrue(renderers.stream().anyMatch(r -> r instanceof MediaCodecAudioRenderer));
    }

    @Test
    public void pipPlayerStartsMuted() throws IOException {
        MainActivity main = startMain();
        Channel pip = new Channel();
        pip.setName("Clip");
        pip.setPlayUrl(clip(4));
        main.pipChannel = pip;
        main.showPipWindow();
        VideoPlayerController controller = main.pipPlayerController;
        assertEquals(main.smallVideoView, controller.playerView);
        TestSupport.waitUntil("pip playing", () -> controller.player.getPlaybackState() == Player.STATE_READY);
        TestSupport.waitUntil("pip muted", () -> controller.player.getVolume() == 0f);
        assertEquals(View.GONE, main.pipLoading.getVisibility());
    }

    @Test
    public void replayLoadsProgrammeFromPlayDomainRetriesAndMovesOnToTheNext() throws IOException {
        EpgPlayActivity replay = startReplay(1);
        List<Event> events = replay.epgList;
        assertEquals("Cherry News", replay.programName.getText().toString());
        assertEquals("1", replay.programNo.getText().toString());
        assertEquals("P1", replay.currentEpgView.getText().toString());
        assertEquals("P2", replay.nextEpgView.getText().toString());
        String url = replayPath(events.get(1));
        TestSupport.waitUntil("replay request and logo", () -> TestSupport.server().requests().contains("GET " + url)
                && TestSupport.server().requests().contains("GET /com.dorravik.cherry/channel.png"));
        untilAdvancing("load error", () -> statuses.contains("Failed to load the programme"));
        // the retry reloads the programme's URL: here a playable clip
        replay.playUrl = clip(3);
        TestSupport.advance(1000);
        TestSupport.waitUntil("loaded", () -> statuses.contains("Loaded"));
        // one retry per failure, though the player reports it twice (load error, then player error)
        int error = statuses.lastIndexOf("Failed to load the programme");
        assertEquals(List.of("Loading…", "Loaded"), statuses.subList(error + 1, statuses.indexOf("Loaded") + 1));
        assertEquals("00:00:03", replay.totalDurationView.getText().toString());
        untilAdvancing("two seconds played", () -> "00:00:02".equals(replay.startTimeView.getText().toString()));
        assertTrue(replay.progressBar.getProgress() >= 6000);
        // at its end the next programme plays, and after the last one the screen closes
        TestSupport.advance(2000);
        String next = replayPath(events.get(2));
        TestSupport.waitUntil("next programme", () -> TestSupport.server().requests().contains("GET " + next));
        assertEquals(2, replay.epgPos);
        assertEquals("P2", replay.currentEpgView.getText().toString());
        assertEquals("", replay.nextEpgView.getText().toString());
        replay.handler.sendEmptyMessage(61703);
        TestSupport.advance(10);
        assertTrue(replay.isFinishing());
    }

    @Test
    public void replayKeysSeekPauseResumeAndLeaveOnTheSecondBack() throws IOException {
        EpgPlayActivity replay = startReplay(0);
        untilAdvancing("load error", () -> statuses.contains("Failed to load the programme"));
        replay.playUrl = clip(20);
        TestSupport.advance(1000);
        TestSupport.waitUntil("loaded", () -> statuses.contains("Loaded"));
        TestSupport.advance(1500);

        // RIGHT moves the bar with the elapsed-time label; its release seeks there
        replay.progressBar.setProgress(5000);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5050, replay.progressBar.getProgress());
        Canvas canvas = new Canvas();
        replay.progressBar.draw(canvas);
        assertEquals("00:00:10", shadowOf(canvas).getDrawnTextEvent(0).text);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestSupport.waitUntil("seek", () -> replay.playState == 3 && Math.abs(replay.player.player.getCurrentPosition() - 10100) < 200);
        replay.progressBar.setProgress(2500);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        TestSupport.waitUntil("seek back", () -> replay.playState == 3 && Math.abs(replay.player.player.getCurrentPosition() - 4900) < 200);

        // OK pauses with the play icon and resumes without it
        TestSupport.waitUntil("playing", () -> replay.player.player.isPlaying());
        press(replay, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(replay.player.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, replay.playIcon.getVisibility());
        press(replay, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(replay.player.player.getPlayWhenReady());
        TestSupport.advance(2000);
        assertEquals(View.GONE, replay.playIcon.getVisibility());

        // VOL shows the volume panel for 2 s; BACK hides the bar, then needs a second press within 2 s
        press(replay, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(replay.pendingFlag);
        assertNotNull(replay.voiceParams.token); // a panel of the activity's window
        press(replay, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, replay.infoBar.getVisibility());
        press(replay, KeyEvent.KEYCODE_BACK);
        assertEquals("Press BACK again to exit playback", ShadowToast.getTextOfLatestToast());
        TestSupport.advance(2100);
        assertFalse(replay.pendingFlag);
        press(replay, KeyEvent.KEYCODE_BACK);
        assertFalse(replay.isFinishing());
        press(replay, KeyEvent.KEYCODE_BACK);
        assertTrue(replay.isFinishing());
    }

    @Test
    public void timeshiftSeeksBackWithinTheLiveWindow() throws IOException {
        MainActivity main = startMain();
        VideoPlayerController controller = main.playerController;
        controller.loadUrl(clip(20));
        TestSupport.waitUntil("live playing", () -> controller.player.isPlaying());
        TestSupport.advance(500);
        long now = System.currentTimeMillis();
        main.programDuration = 100_000L;
        main.programStart = now - 100_000L;
        // 97 % of the programme: 3 s behind now, 3 s before the end of the 20 s window
        sendTimeshift(main, 9700);
        TestSupport.waitUntil("shifted", () -> Math.abs(controller.player.getCurrentPosition() - 17_000) < 500);
        // a target at or past now does nothing unless timeshifting, then goes back to live
        main.programStart = now;
        sendTimeshift(main, 5000);
        assertTrue(controller.player.getCurrentPosition() > 16_000);
        main.timeshiftActive = true;
        main.timeshiftBackground.setVisibility(View.VISIBLE);
        sendTimeshift(main, 5000);
        assertEquals(View.GONE, main.timeshiftBackground.getVisibility());
        TestSupport.waitUntil("back to live", () -> controller.player.getCurrentPosition() < 1000);
    }

    // ---- helpers ----

    private static Handler recorder(List<Message> got) {
        return new Handler(Looper.getMainLooper(), m -> {
            Message copy = new Message();
            copy.copyFrom(m);
            got.add(copy);
            return true;
        });
    }

    /** Waits while moving the clock on: the player notices a failed load on its periodic work. */
    private static void untilAdvancing(String what, BooleanSupplier done) {
        TestSupport.waitUntil(what, () -> {
            TestSupport.advance(20);
            return done.getAsBoolean();
        });
    }

    private static List<Integer> whats(List<Message> got) {
        List<Integer> whats = new ArrayList<>();
        for (Message m : got) {
            whats.add(m.what);
        }
        return whats;
    }

    private static int count(List<Message> got, int what) {
        return (int) got.stream().filter(m -> m.what == what).count();
    }

    /** A mono 8 kHz A-law WAV of the given length (a file URI). */
    private static String clip(int seconds) throws IOException {
        int bytes = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        File file = File.createTempFile("clip", ".wav");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file.toURI().toString();
    }

    private static MainActivity startMain() {
        TestSupport.loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("main screen", () -> MainActivity.canHandleKeys);
        return main;
    }

    private static void sendTimeshift(MainActivity main, int progress) {
        main.mainHandler2.sendMessage(main.mainHandler2.obtainMessage(84, progress));
        TestSupport.advance(10);
    }

    /** The replay as DispatchHandler kind 1 what 39 starts it: three past programmes of a channel. */
    private EpgPlayActivity startReplay(int position) {
        TestSupport.loggedIn();
        Channel channel = new Channel();
        channel.setChannel_id("cherry-news");
        channel.setName("Cherry News");
        channel.setNumber("1");
        channel.setIcon("channel.png");
        ArrayList<Event> events = new ArrayList<>();
        long hour = 3_600_000L;
        long start = System.currentTimeMillis() / hour * hour - 4 * hour;
        for (int i = 0; i < 3; i++) {
            Event event = new Event();
            event.setTitle("P" + i);
            event.setStart(start + i * hour);
            event.setEnd(start + (i + 1) * hour);
            events.add(event);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgPlayActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("channel_no", 0);
        intent.putExtra("epg_list", events);
        intent.putExtra("epg_pos", position);
        EpgPlayActivity replay = Robolectric.buildActivity(EpgPlayActivity.class, intent).setup().get();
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

    private static String replayPath(Event event) {
        return "/vod/live/cherry-news.m3u8" + UNSIGNED + "&start_time=" + event.getStart() + "&end_time=" + event.getEnd();
    }

    private static void press(Activity screen, int keyCode) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        TestSupport.advance(10);
    }
}
