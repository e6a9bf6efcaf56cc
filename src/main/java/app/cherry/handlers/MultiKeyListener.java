/*
 * Handles key events for several screens, with the case chosen by type and the target cast to the
 * class that case needs. Type 0 closes an ActivatorActivity on a back press. Types 1 and 2 turn
 * left and right presses into seeks in EpgPlayActivity and MainActivity. Types 3, 4 and 5, and any
 * other value, pass the event to the keyListener of a channel, category, EPG or EPG date adapter.
 * Seeking has two phases: key down cancels the pending seek message and shows the seek state, and
 * key up posts a fresh message carrying the progress bar value and then schedules the controls to
 * hide.
 */
package app.cherry.handlers;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;
import adapters.CategoryAdapter;
import adapters.EpgAdapter;
import adapters.EpgDateAdapter;
import adapters.ChannelAdapter;

import java.util.Date;

/**
 * Key listener selected by type; the target must match its case's cast.
 */
public final class MultiKeyListener implements View.OnKeyListener {
    /**
     * Selects the branch in onKey. Every value other than 0 to 5 takes the default branch, which
     * expects an EpgDateAdapter target.
     */
    public final int type;
    /**
     * Held as Object and cast on each key event. A target of the wrong class for its type
     * therefore fails with ClassCastException only when a key arrives.
     */
    public final Object target;

    public MultiKeyListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int progress;
        switch (this.type) {
            case 0:
                // Only the down event of the back key finishes the activity. Its matching up event
                // and all other keys are left to the view.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                ((ActivatorActivity) this.target).finish();
                return true;
            case 1:
                EpgPlayActivity epgPlayActivity = (EpgPlayActivity) this.target;
                // Seeking is disabled for a non-positive duration or while the play icon is
                // visible.
                if (epgPlayActivity.duration <= 0 || epgPlayActivity.playIcon.getVisibility() == View.VISIBLE) {
                    return false;
                }
                // Right and left take mirrored paths. They differ only in the icon shown and in
                // playState, which is 2 for right and 1 for left.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                    epgPlayActivity.showControls();
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Without a media item, the down event stops before changing any state.
                        // The up event below still hides the progress text and schedules hiding.
                        if (epgPlayActivity.player.mediaItem == null) {
                            return false;
                        }
                        // Removing any queued message 36 first keeps an earlier release's message
                        // from running during a new press.
                        epgPlayActivity.hideHandler.removeMessages(36);
                        epgPlayActivity.controlIcon.setImageResource(R.mipmap.play_fast);
                        epgPlayActivity.controlIcon.setVisibility(View.VISIBLE);
                        epgPlayActivity.progressBar.setTextVisiable(true);
                        epgPlayActivity.playState = 2;
                        // Every path in case 1 returns false, so the view still receives the key
                        // after this handling.
                        return false;
                    } else if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    } else {
                        if (epgPlayActivity.player.mediaItem != null) {
                            // The message carries the progress bar's value at the moment of
                            // release. Removing first keeps at most one message 36 queued, even
                            // after repeated releases.
                            progress = epgPlayActivity.progressBar.getProgress();
                            epgPlayActivity.hideHandler.removeMessages(36);
                            Message seekMessage = epgPlayActivity.hideHandler.obtainMessage(36);
                            seekMessage.obj = progress;
                            // A zero delay still queues the message on the handler's looper
                            // instead of running it inside this key callback.
                            epgPlayActivity.hideHandler.sendMessageDelayed(seekMessage, 0);
                        }
                        epgPlayActivity.progressBar.setTextVisiable(false);
                        // Either release schedules hiding of the controls.
                        epgPlayActivity.scheduleHide();
                        return false;
                    }
                } else {
                    epgPlayActivity.showControls();
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (epgPlayActivity.player.mediaItem == null) {
                            return false;
                        }
                        epgPlayActivity.hideHandler.removeMessages(36);
                        epgPlayActivity.controlIcon.setImageResource(R.mipmap.play_back);
                        epgPlayActivity.controlIcon.setVisibility(View.VISIBLE);
                        epgPlayActivity.progressBar.setTextVisiable(true);
                        epgPlayActivity.playState = 1;
                        return false;
                    } else if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    } else {
                        if (epgPlayActivity.player.mediaItem != null) {
                            progress = epgPlayActivity.progressBar.getProgress();
                            epgPlayActivity.hideHandler.removeMessages(36);
                            Message seekMessage = epgPlayActivity.hideHandler.obtainMessage(36);
                            seekMessage.obj = progress;
                            epgPlayActivity.hideHandler.sendMessageDelayed(seekMessage, 0);
                        }
                        epgPlayActivity.progressBar.setTextVisiable(false);
                        epgPlayActivity.scheduleHide();
                        return false;
                    }
                }
            case 2:
                MainActivity mainActivity = (MainActivity) this.target;
                // The timeshift is read from currentChannels at playingChannelIndex, so that index
                // must be in range or get throws.
                int timeshift = mainActivity.currentChannels.get(mainActivity.playingChannelIndex).getTimeshift();
                // Seeking here needs a non-negative timeshift, a positive programme duration and a
                // channel list that is GONE. Otherwise the key is left to the view.
                if (timeshift < 0 || mainActivity.programDuration <= 0 || mainActivity.channelListLayout.getVisibility() != View.GONE) {
                    return false;
                }
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                    mainActivity.showInfoBar();
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mainActivity.playerController.mediaItem == null) {
                            return false;
                        }
                        // Message 84 plays the part that message 36 plays for EpgPlayActivity: it
                        // is removed on press and reposted with the progress value on release.
                        mainActivity.messageHandler.removeMessages(84);
                        mainActivity.progressBar.setTextVisiable(true);
                        mainActivity.playMode = 2;
                        // Turns the bar position into a wall-clock time. The duration is scaled to
                        // seconds, multiplied by progress/10000, truncated to whole seconds,
                        // turned back into ms and added to programStart. For example, a duration
                        // of 3,600,000 and progress 5,000 give programStart + 1,800,000. If that
                        // time is not before now, the key is consumed; otherwise control falls
                        // through to the final return false.
                        if ((((long) ((mainActivity.programDuration / 1000.0f) * (mainActivity.progressBar.getProgress() / 10000.0f))) * 1000) + mainActivity.programStart >= new Date().getTime()) {
                            return true;
                        }
                    } else if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    } else {
                        if (mainActivity.playerController.mediaItem != null) {
                            progress = mainActivity.progressBar.getProgress();
                            mainActivity.messageHandler.removeMessages(84);
                            Message seekMessage = mainActivity.messageHandler.obtainMessage(84);
                            seekMessage.obj = progress;
                            mainActivity.messageHandler.sendMessageDelayed(seekMessage, 0);
                        }
                        mainActivity.progressBar.setTextVisiable(false);
                        // Unlike case 1, both up paths here fall through to the final return
                        // false.
                        mainActivity.scheduleHideInfoBar();
                    }
                } else {
                    mainActivity.showInfoBar();
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mainActivity.playerController.mediaItem == null) {
                            return false;
                        }
                        mainActivity.messageHandler.removeMessages(84);
                        mainActivity.progressBar.setTextVisiable(true);
                        mainActivity.playMode = 1;
                        // The same position is compared with now. A point more than 12,600,000 ms
                        // behind the current time shows a toast and consumes the key. For example,
                        // with programStart 4 hours ago, a duration of 3,600,000 and progress 0,
                        // the gap is 14,400,000, so the key is consumed.
                        if (new Date().getTime() - ((((long) ((mainActivity.programDuration / 1000.0f) * (mainActivity.progressBar.getProgress() / 10000.0f))) * 1000) + mainActivity.programStart) > 12600000) {
                            Toast.makeText(mainActivity, "Time shift reach max time 12600 seconds.", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        return false;
                    } else if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    } else {
                        if (mainActivity.playerController.mediaItem != null) {
                            progress = mainActivity.progressBar.getProgress();
                            mainActivity.messageHandler.removeMessages(84);
                            Message seekMessage = mainActivity.messageHandler.obtainMessage(84);
                            seekMessage.obj = progress;
                            mainActivity.messageHandler.sendMessageDelayed(seekMessage, 0);
                        }
                        mainActivity.progressBar.setTextVisiable(false);
                        mainActivity.scheduleHideInfoBar();
                    }
                }
                // Reached by the right-key down path when the target time is still in the past,
                // and by both up paths.
                return false;
            case 3:
                // Cases 3 and 4 and the default pass the event on only when the adapter has a
                // listener, and return false otherwise. Case 5 requires its EpgAdapter listener to
                // be set.
                View.OnKeyListener onKeyListener = ((ChannelAdapter) this.target).keyListener;
                if (onKeyListener != null) {
                    return onKeyListener.onKey(view, keyCode, keyEvent);
                }
                return false;
            case 4:
                View.OnKeyListener guardedListener = ((CategoryAdapter) this.target).keyListener;
                if (guardedListener != null) {
                    return guardedListener.onKey(view, keyCode, keyEvent);
                }
                return false;
            case 5:
                return ((EpgAdapter) this.target).keyListener.onKey(view, keyCode, keyEvent);
            default:
                View.OnKeyListener lateListener = ((EpgDateAdapter) this.target).keyListener;
                if (lateListener != null) {
                    return lateListener.onKey(view, keyCode, keyEvent);
                }
                return false;
        }
    }
}
