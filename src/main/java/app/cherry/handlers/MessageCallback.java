/*
 * Adapts Handler messages to one of three targets chosen by kind: an EpgPlayActivity, a
 * FrameLoader or a SnackbarManager. For the activity, each what value drives one step of a
 * programme replay: status text, the loading dialog, the duration label and progress bar, a retry
 * after a load error, and moving on to the next programme or closing when the list ends. The
 * duration and playState values written here are read by later messages, so playState must reach 3
 * before progress ticks change anything. Returning false lets the Handler's own handleMessage also
 * see the message, and every player case returns false.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.ui.EpgPlayActivity;

import gif.FrameLoader;
import gif.FrameTarget;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import work.SnackbarManager;

import java.util.List;
import java.util.Objects;

public final class MessageCallback implements Handler.Callback {
    public final int kind; // 0: EpgPlayActivity player events, 1: FrameLoader, other: SnackbarManager
    /**
     * Cast to the type that matches kind in handleMessage; a mismatched pair throws
     * ClassCastException.
     */
    public final Object target;

    public MessageCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (this.kind) {
            case 0: {
                int what = msg.what;
                EpgPlayActivity activity = (EpgPlayActivity) this.target;
                switch (what) {
                    case 61696: {
                        activity.showStatus(R.string.film_loading);
                        return false;
                    }
                    case 61697: {
                        activity.progressBar.setEnabled(true);
                        activity.showStatus(R.string.film_load_ok);
                        VideoPlayerController playerWrapper = activity.player;
                        if (playerWrapper != null) {
                            ExoPlayer player = playerWrapper.player;
                            if (player != null) {
                                // 播放器未给出时长时，用节目起止时间计算
                                if ((activity.duration = player.getDuration()) <= 0L && activity.epgPos < activity.epgList.size()) {
                                    // ExoPlayer reports an unknown duration as C.TIME_UNSET, a
                                    // negative value, which the test above catches. Example: an
                                    // event from 10000 to 70000 gives 60000, and the label shows
                                    // formatTime(60).
                                    activity.duration = ((Event) activity.epgList.get(activity.epgPos)).getEnd() - ((Event) activity.epgList.get(activity.epgPos)).getStart();
                                }
                                long totalDuration = activity.duration;
                                if (totalDuration > 0L) {
                                    activity.totalDurationView.setText(EpgPlayActivity.formatTime(totalDuration / 1000L));
                                    // Multiplying by 0L makes the starting progress 0; duration is
                                    // positive here, so the division is defined.
                                    activity.progressBar.setProgress((int) (activity.maxProgress / activity.duration * 0L));
                                    activity.scheduleHide();
                                    // break, not return, reaches the line that sets playState to
                                    // 3, which the progress case requires.
                                    break;
                                }
                                Toast.makeText(activity, "The total playing time is 0\uff01", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        return false;
                    }
                    case 61698: {
                        activity.showDialog();
                        return false;
                    }
                    case 61699: {
                        activity.dismissDialog();
                        return false;
                    }
                    case 61700:
                        // An arg1 of -38 skips both the error status and the retry. Any other
                        // value shows the error and posts a MultiRunnable with this callback on
                        // mainHandler one second later.
                        if (msg.arg1 != -38) {
                            activity.showStatus(R.string.film_load_error);
                            activity.mainHandler.postDelayed(new MultiRunnable(9, this), 1000L);
                        }
                        return false;
                    case 61701: {
                        activity.playIcon.setVisibility(View.GONE);
                        activity.scheduleHide();
                        break;
                    }
                    // Progress tick that acts only while playState is 3 and the player is playing.
                    // The bar gets maxProgress / duration * position: with maxProgress 1000,
                    // duration 100 and position 50, that is 10 * 50 = 500.
                    case 61702: {
                        VideoPlayerController playerWrapper = activity.player;
                        if (playerWrapper != null && activity.playState == 3) {
                            ExoPlayer player = playerWrapper.player;
                            if (player != null && player.isPlaying()) {
                                long position = activity.player.player.getCurrentPosition();
                                if (position > 0L) {
                                    activity.startTimeView.setText(EpgPlayActivity.formatTime(position / 1000L));
                                }
                                if (activity.player.player.isPlaying()) {
                                    activity.showStatus(R.string.blank);
                                    activity.dismissDialog();
                                }
                                long totalDuration = activity.duration;
                                // A zero duration sets the bar to 0 instead of dividing by zero.
                                if (totalDuration == 0L) {
                                    activity.progressBar.setProgress(0);
                                } else {
                                    activity.progressBar.setProgress((int) (activity.maxProgress / totalDuration * position));
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                    case 61703: {
                        List events = activity.epgList;
                        // 还有下一个节目则继续播放，否则退出
                        if (events != null && events.size() > 1 && activity.epgPos < activity.epgList.size() - 1) {
                            int index = activity.epgPos;
                            if (index >= 0) {
                                int nextIndex = index + 1;
                                activity.player.pause();
                                VideoPlayerController playerWrapper = activity.player;
                                if (playerWrapper != null && playerWrapper.player != null) {
                                    activity.playEpg(nextIndex);
                                }
                                return false;
                            }
                        }
                        // Passing 0, 0 to overridePendingTransition closes the screen without an
                        // exit animation.
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        return false;
                    }
                    case 61704: {
                        return false;
                    }
                    default:
                        return false;
                }
                // Reached only through the break in the loaded case with a positive duration and
                // in the playing case.
                activity.playState = 3;
                return false;
            }
            // what 1 delivers a ready frame and returns true; what 2 clears the target's pending
            // request but returns false, as does every other value.
            case 1: {
                int what = msg.what;
                FrameLoader loader = (FrameLoader) this.target;
                if (what == 1) {
                    loader.onFrameReady((FrameTarget) msg.obj);
                } else {
                    if (what == 2) {
                        FrameTarget frameTarget = (FrameTarget) msg.obj;
                        loader.requests.clear(frameTarget);
                    }
                    handled = false;
                }
                return handled;
            }
            default: {
                // Only what=0 is handled for the snackbar manager. Every other value returns false.
                if (msg.what != 0) {
                    return false;
                }
                SnackbarManager snackbarManager = (SnackbarManager) this.target;
                // A message without obj throws NullPointerException here.
                Objects.requireNonNull(msg.obj);
                synchronized (snackbarManager.lock) {
                    return true;
                }
            }
        }
    }

    /**
     * Retries the replay after a load error: reloads the programme's URL. The player reports a
     * failed load twice (PlayerEventListener's load error, then the player error), so only a player
     * that has stopped on the error (idle) is reloaded: one retry per failure, and a load the player
     * still retries itself is left to it.
     */
    public void reloadAfterError() {
        EpgPlayActivity activity = (EpgPlayActivity) this.target;
        if (activity.player != null && activity.player.player != null
                && activity.player.player.getPlaybackState() == Player.STATE_IDLE) {
            activity.player.loadUrl(activity.playUrl);
        }
    }
}
