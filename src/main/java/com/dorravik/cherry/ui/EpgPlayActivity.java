/*
 * Plays one programme from a channel's EPG as a catch-up stream and drives its on-screen controls
 * from remote-control keys. onCreate reads the channel, the event list and the start index from
 * the intent, binds the views and calls playEpg. playEpg builds an m3u8 URL from the backup domain
 * manager's current domain and the event's start and end, then hands it to VideoPlayerController.
 * Key presses pause or resume, change volume and mute, show the info bar (scheduleHide posts its
 * hiding ten seconds later) and handle a two-press back exit that returns epgPos as the result
 * code. onStop and onResume share pausedByStop, so only playback that onStop paused is resumed.
 */
package com.dorravik.cherry.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import app.cherry.handlers.DispatchHandler;
import app.cherry.handlers.EpgPlayRunnable;
import app.cherry.handlers.MessageCallback;
import app.cherry.handlers.MultiKeyListener;
import app.cherry.handlers.VideoPlayerController;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media.AudioManagerCompat;
import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.view.NumberSeekBar;
import com.dorravik.cherry.view.RoundProgressBar;

import ui.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Locale;

import utils.AppGlobal;

public class EpgPlayActivity extends BaseActivity {

    /**
     * Same 0..10000 scale that onCreate gives progressBar with setMax.
     */
    public final float maxProgress = 10000.0F;
    public ImageView voiceIcon;
    public RoundProgressBar voiceProgress;
    public WindowManager.LayoutParams voiceParams;
    public PlayerView videoView;
    public ConstraintLayout infoBar;
    public RelativeLayout speedLayout;
    public TextView statusText;
    public ImageView muteIcon;
    /**
     * onDestroy removes voiceView from windowManager only while this is true, so it must be true
     * exactly while the panel is attached.
     */
    public boolean panelAdded = false;
    public int currentVolume;
    //play state
    public int playState = 3;
    public TextView currentEpgView;
    public TextView nextEpgView;
    //quit
    public boolean exitPending = false;
    public VideoPlayerController player;
    public NumberSeekBar progressBar;
    //play url
    public String playUrl = "";
    public TextView startTimeView;
    public TextView programNo;
    public TextView programName;
    public ImageView programIcon;
    public View voiceView = null;
    /**
     * Raw list of Event objects from the "epg_list" extra; every read casts its elements to Event,
     * and it may be null if the extra is absent.
     */
    public ArrayList epgList = new ArrayList<>();
    /**
     * Index of the event being played; it is returned as the result code both on exit and in
     * onDestroy.
     */
    public int epgPos = 0;
    public ImageView playIcon;
    public WindowManager windowManager = null;
    public ImageView controlIcon;
    public TextView totalDurationView;
    /**
     * Starts at 1 so that the duration > 0 test in onKeyDown lets play/pause work before any other
     * value is stored.
     */
    public long duration = 1L;
    public LoadingDialog loadingDialog;
    public AudioManager audioManager = null;
    /**
     * Carries the hide timer, the exit message and the volume-overlay messages; onDestroy clears
     * it.
     */
    public final DispatchHandler hideHandler = new DispatchHandler(0, this);
    public final EpgPlayRunnable hideRunnable = new EpgPlayRunnable(this, 0);
    /**
     * Given to VideoPlayerController in onCreate, so the player's messages reach MessageCallback;
     * onDestroy clears it as well.
     */
    public final Handler handler = new Handler(new MessageCallback(0, this));
    public Channel channel;
    // set when onStop pauses playback, so that onResume resumes only what onStop paused
    public boolean pausedByStop = false;

    /**
     * Format time for display
     */
    public static String formatTime(long time) {
        // The input is taken as whole seconds, and hours do not wrap. For example, 3725 gives
        // 3725/3600 = 1, 62 % 60 = 2 and 3725 % 60 = 5, which prints "01:02:05".
        int secondTotal = (int) time;
        return String.format(Locale.US,
                "%02d:%02d:%02d",
                secondTotal / 60 / 60,
                secondTotal / 60 % 60,
                secondTotal % 60);
    }

    /**
     * Drops messages with code 0 from hideHandler, then posts hideRunnable 10 s later;
     * showControls and the play/pause key call this on each press, so the countdown restarts.
     */
    public final void scheduleHide()
    {
        final DispatchHandler handler = this.hideHandler;
        handler.removeMessages(0);
        handler.postDelayed(hideRunnable, 10000);
    }

    /**
     * Does nothing when the loading dialog was never created or is not showing.
     */
    public final void dismissDialog()
    {
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing())
            this.loadingDialog.dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_play);
        // Views are bound before VideoPlayerController is built, because it needs videoView.
        // playEpg runs last because it uses both the player and the labels.
        channel = (Channel) getIntent().getSerializableExtra("channel");
        epgList = (ArrayList) getIntent().getSerializableExtra("epg_list");
        epgPos = getIntent().getIntExtra("epg_pos", 0);
        infoBar = findViewById(R.id.epg_play_info_bar);
        infoBar.getBackground().setAlpha(200);//0透明 255不透明
        videoView = findViewById(R.id.epg_play_video_view);
        muteIcon = findViewById(R.id.epg_play_mute_voice);
        playIcon = findViewById(R.id.epg_play_icon);
        controlIcon = findViewById(R.id.iv_play_control);
        speedLayout = findViewById(R.id.epg_play_speed);
        statusText = findViewById(R.id.status_info);
        programIcon = findViewById(R.id.epg_play_program_icon);
        programNo = findViewById(R.id.epg_play_program_no);
        programName = findViewById(R.id.epg_play_program_name);
        totalDurationView = findViewById(R.id.epg_play_total_duration);
        startTimeView = findViewById(R.id.program_start_time);
        progressBar = findViewById(R.id.program_progress);
        currentEpgView = findViewById(R.id.current_epg_content);
        nextEpgView = findViewById(R.id.next_epg_content);
        // The controller renders into videoView and reports through handler.
        player = new VideoPlayerController(this, videoView, handler);
        progressBar.setTextSize(20);
        progressBar.setTextColor(Color.WHITE);
        // On a 0..10000 scale, a key step of 50 moves the bar 0.5% per press.
        progressBar.setMax(10000);
        progressBar.setKeyProgressIncrement(50);
        progressBar.setTextVisiable(false);

        // The icon URL is built from a random main domain on port 8099, the package name and the
        // icon path; it is skipped if any of these is missing.
        if (channel != null) {
            programName.setText(channel.getName());
            programNo.setText(channel.getNumber());
            if (channel.getIcon() != null && !channel.getIcon().isEmpty()) {
                DomainMananger domainManager = StartApplication.getInstance().getMainDomainManager();
                if (domainManager != null) {
                    DomainInfo domainInfo = domainManager.getRandomDomain();
                    if (domainInfo != null) {
                        AppGlobal.loadImage("http://" + domainInfo.domain + ":8099/" + getApplicationContext().getPackageName() + "/" + channel.getIcon(), programIcon, this);
                    }
                }
            }
        }
        // Shows the titles before playback starts; the next title is set only when a following
        // event exists.
        if (epgList != null && epgList.size() > epgPos) {
            currentEpgView.setText(((Event) epgList.get(epgPos)).getTitle());
            if ((epgPos + 1) < epgList.size())
                nextEpgView.setText(((Event) epgList.get(epgPos + 1)).getTitle());
        }
        this.startTimeView.setText(formatTime(0L));
        // progressBar holds focus so that its MultiKeyListener receives the keys; hideControls and
        // showControls give the focus back to it.
        this.progressBar.setOnKeyListener(new MultiKeyListener(1,this));
        this.progressBar.requestFocus();
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This local shadows the field; it is only used to show the mute icon when the stream
        // starts at volume 0.
        int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume <= 0) {
            this.muteIcon.setVisibility(View.VISIBLE);
        }
        playEpg(epgPos);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // FLAG_SHOW_UI is not passed, so the system volume slider stays hidden and
            // showVolumeOverlay draws the app's own. The key is consumed even when the volume is
            // fixed.
            case KeyEvent.KEYCODE_VOLUME_DOWN /* 25 */:
                if (!AudioManagerCompat.isVolumeFixed(this.audioManager)) {
                    this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeOverlay();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP /* 24 */:
                if (!AudioManagerCompat.isVolumeFixed(this.audioManager)) {
                    this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    showVolumeOverlay();
                }
                return true;
            // The controls always show, but the toggle needs a live player, playState 3 and
            // duration > 0. Pausing fades in the play icon and marks the bar paused; resuming
            // clears the icon after a delay.
            case KeyEvent.KEYCODE_DPAD_CENTER /* 23 */:
            case KeyEvent.KEYCODE_ENTER /* 66 */:
                showControls();
                VideoPlayerController player = this.player;
                if (player != null && player.player != null && this.playState == 3 && this.duration > 0) {
                    if (player.player.isPlaying()) {
                        controlIcon.setVisibility(View.GONE);
                        showPlayIcon(R.mipmap.play_icon, true);
                        progressBar.setPause(true);
                        ExoPlayer mediaPlayer = this.player.player;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.setPlayWhenReady(false);
                        }
                        scheduleHide();
                    } else {
                        ExoPlayer mediaPlayer = this.player.player;
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            mediaPlayer.setPlayWhenReady(true);
                        }
                        showPlayIcon(R.color.transparent, false);
                        scheduleHide();
                        progressBar.setPause(false);
                    }
                }
                break;
            // The mute icon's visibility is the toggle state, so the icon and the stream mute must
            // stay in step.
            case KeyEvent.KEYCODE_VOLUME_MUTE /* 164 */:
            case KeyEvent.KEYCODE_MUTE /* 91 */:
                if (this.muteIcon.getVisibility() == View.GONE) {
                    this.muteIcon.setVisibility(View.VISIBLE);
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else {
                    this.muteIcon.setVisibility(View.GONE);
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                return true;
            case KeyEvent.KEYCODE_MENU /* 82 */:
                return true;
            // Shows the bar only if it is hidden, then still passes the key on to super.
            case KeyEvent.KEYCODE_DPAD_LEFT /* 21 */:
            case KeyEvent.KEYCODE_DPAD_RIGHT /* 22 */:
                if (this.infoBar.getVisibility() == View.GONE) {
                    showControls();
                }
                return super.onKeyDown(keyCode, event);
            // A visible bar is hidden first. Otherwise the first press only shows a toast and
            // posts message 3 after two seconds, and a press while exitPending is set closes the
            // screen without a transition.
            case KeyEvent.KEYCODE_BACK /* 4 */:
                if (this.infoBar.getVisibility() == View.VISIBLE) {
                    hideControls();
                    return true;
                }
                if (!this.exitPending) {
                    this.exitPending = true;
                    Toast.makeText(StartApplication.getInstance(), getString(R.string.press_again_to_exits_playback), Toast.LENGTH_LONG).show();
                    this.hideHandler.sendEmptyMessageDelayed(3, 2000L);
                    return true;
                }
                dismissDialog();
                setResult(epgPos);
                finish();
                overridePendingTransition(0, 0);
                break;
            // Up and down always show the controls, which also restarts the hide timer, and the
            // key then goes on to super.
            case KeyEvent.KEYCODE_DPAD_UP /* 19 */:
            case KeyEvent.KEYCODE_DPAD_DOWN /* 20 */:
                showControls();

                return super.onKeyDown(keyCode, event);
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        VideoPlayerController player = this.player;
        if (player != null && player.player != null && this.pausedByStop) {
            player.player.setPlayWhenReady(true);
            this.pausedByStop = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        VideoPlayerController player = this.player;
        if (player != null && player.player != null && player.player.isPlaying()) {
            player.player.setPlayWhenReady(false);
            this.pausedByStop = true;
        }
    }

    @Override
    public final void onDestroy() {
        dismissDialog();
        if (this.player != null) {
            this.player.pause();
            this.player.release();
            this.player = null;
        }
        if (this.panelAdded && this.windowManager != null && this.voiceView != null) {
            this.windowManager.removeViewImmediate(this.voiceView);
            this.panelAdded = false;
        }
        DispatchHandler hideHandler = this.hideHandler;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        setResult(epgPos);
        super.onDestroy();
    }

    /**
     * Hide controls
     */
    public final void hideControls() {
        // Focus returns to progressBar so that later keys still reach its listener.
        if (this.infoBar.getVisibility() == View.VISIBLE) {
            this.infoBar.setVisibility(View.GONE);
        }
        if (this.speedLayout.getVisibility() == View.VISIBLE) {
            this.speedLayout.setVisibility(View.GONE);
        }
        this.progressBar.requestFocus();
    }

    /**
     * With animate, the icon becomes visible and fades its alpha to 1 over 500 ms; without it,
     * EpgPlayRunnable(this, 1) is posted one second later instead.
     */
    public final void showPlayIcon(int resourceId, boolean animate) {
        this.playIcon.clearAnimation();
        this.playIcon.setBackgroundResource(resourceId);
        this.playIcon.setAnimation(null);
        if (animate) {
            this.playIcon.setVisibility(View.VISIBLE);
            this.playIcon.animate().alpha(1.0f).setDuration(500L).start();
        } else {
            this.playIcon.postDelayed(new EpgPlayRunnable(this, 1), 1000L);
        }
    }

    /**
     * The dialog is created on the first call and reused after that; show is skipped while it is
     * already showing.
     */
    public final void showDialog()
    {
        if (this.loadingDialog == null)
            this.loadingDialog = new LoadingDialog(this);
        Dialog dialog = this.loadingDialog;
        if (dialog != null && !dialog.isShowing())
            this.loadingDialog.show();
    }

    /**
     * Show controls
     */
    public final void showControls() {
        // Makes both the info bar and the speed layout visible, then starts the ten-second hide
        // timer.
        if (this.infoBar.getVisibility() == View.GONE) {
            this.infoBar.setVisibility(View.VISIBLE);
        }
        this.progressBar.requestFocus();
        if (this.speedLayout.getVisibility() == View.GONE) {
            this.speedLayout.setVisibility(View.VISIBLE);
        }
        scheduleHide();
    }

    /**
     * Sets the text from a string resource and makes it visible; nothing here hides it again.
     */
    public final void showStatus(int stringResId) {
        this.statusText.setText(stringResId);
        this.statusText.setVisibility(View.VISIBLE);
    }


    /**
     * The first call builds the panel parameters and inflates the layout; later calls only look
     * the views up again. Both paths read the music volume onto a 0..15 ring, where volume 7 fills
     * 7/15, and pick the mute or voice icon.
     */
    public final void showVolumeOverlay() {
        if (this.voiceView == null) {
            Context context = this;
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // An application panel that is not focusable, so keys stay with the activity; it is
            // 193×192 px, centred at the top and 10 px down.
            this.voiceParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            this.voiceParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.voiceParams.width = 193;
            this.voiceParams.height = 192;
            this.voiceParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            this.voiceParams.format = PixelFormat.RGBA_8888;
            this.voiceParams.y = 10;
            this.voiceView = ((LayoutInflater) StartApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice, null);
            this.voiceIcon = this.voiceView.findViewById(R.id.iv_voice);
            this.voiceProgress = this.voiceView.findViewById(R.id.pb_voice);
            this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.voiceProgress.setMax(15);
            this.voiceProgress.setProgress(this.currentVolume);
            if (this.currentVolume <= 0) {
                this.voiceIcon.setImageResource(R.mipmap.mute_iocn);
                this.muteIcon.setVisibility(View.VISIBLE);
            } else {
                this.muteIcon.setVisibility(View.GONE);
                this.voiceIcon.setImageResource(R.mipmap.voice_icon);
            }
        } else {
            this.voiceIcon = voiceView.findViewById(R.id.iv_voice);
            this.voiceProgress = voiceView.findViewById(R.id.pb_voice);
            this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.voiceProgress.setMax(15);
            this.voiceProgress.setProgress(this.currentVolume);
            if (this.currentVolume <= 0) {
                this.muteIcon.setVisibility(View.VISIBLE);
                this.voiceIcon.setImageResource(R.mipmap.mute_iocn);
            } else {
                this.muteIcon.setVisibility(View.GONE);
                this.voiceIcon.setImageResource(R.mipmap.voice_icon);
            }
        }
        // Pending message 35 is removed before message 34 is sent and 35 is re-posted 2 s later,
        // so rapid presses keep pushing 35 back.
        if (this.currentVolume >= 0) {
            this.hideHandler.removeMessages(35);
            this.hideHandler.sendEmptyMessage(34);
            this.hideHandler.sendEmptyMessageDelayed(35, 2000L);
        }
    }

    /**
     * Play from EPG list
     *
     * @param index Index of EPG item
     */
    public final void playEpg(int index) {
        // The current stream is paused before anything else. If the index is out of range or the
        // list is empty, nothing else changes.
        if (this.player.player != null) {
            player.pause();
        }
        //hide play icon
        showPlayIcon(R.color.transparent, false);
        if (epgList != null && epgList.size() > 0 && index < epgList.size() && index >= 0) {
            this.epgPos = index;
            DomainInfo domainInfo = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
            if (domainInfo != null && channel != null) {
                // The query carries the package name and the selected event's start and end. With
                // no current domain or no channel, nothing is loaded, but the labels below still
                // update.
                playUrl = "http://" + domainInfo.domain + ":" + domainInfo.port + "/vod/live/" + channel.getChannel_id() + ".m3u8?source=mms-codec&domain=" + getApplicationContext().getPackageName() + "&start_time=" + ((Event) epgList.get(index)).getStart() + "&end_time=" + ((Event) epgList.get(index)).getEnd();
                player.loadUrl(playUrl);
            }
            // The total-duration label resets to 00:00:00 for the new event; at the last index the
            // next-title label is cleared.
            totalDurationView.setText(formatTime(0L));
            currentEpgView.setText(((Event) epgList.get(index)).getTitle());
            if ((index + 1) < epgList.size())
                nextEpgView.setText(((Event) epgList.get(index + 1)).getTitle());
            else
                nextEpgView.setText("");
        }
    }
}
