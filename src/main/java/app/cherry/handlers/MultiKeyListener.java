package app.cherry.handlers;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;
import adapters.CategoryAdapter;
import adapters.EpgAdapter;
import adapters.EpgDateAdapter;
import adapters.ChannelAdapter;

import java.util.Date;

/**
 * Key listener selected by type; the target must match its case's cast. Key codes 4, 21 and 22 are
 * BACK, DPAD_LEFT and DPAD_RIGHT; actions 0 and 1 are DOWN and UP.
 */
public final class MultiKeyListener implements View.OnKeyListener {
    public final int type;
    public final Object target;

    public MultiKeyListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int progress;
        switch (this.type) {
            case 0:
                // Only BACK key-down finishes the activity; its key-up and all other keys pass
                // through.
                if (keyEvent.getAction() != 0 || i != 4) {
                    return false;
                }
                ((ActivatorActivity) this.target).finish();
                return true;
            case 1:
                EpgPlayActivity epgPlayActivity = (EpgPlayActivity) this.target;
                // Seeking is disabled for a non-positive duration or while the play icon is
                // visible (0 is View.VISIBLE).
                if (epgPlayActivity.duration <= 0 || epgPlayActivity.playIcon.getVisibility() == 0) {
                    return false;
                }
                if (i != 21) {
                    if (i != 22) {
                        return false;
                    }
                    epgPlayActivity.showControls();
                    // Key-down cancels any pending message 36, so a held key only moves the bar
                    // and the seek is sent on release. Returning false keeps default key handling
                    // running.
                    if (keyEvent.getAction() == 0) {
                        if (epgPlayActivity.player.mediaItem == null) {
                            return false;
                        }
                        epgPlayActivity.hideHandler.removeMessages(36);
                        epgPlayActivity.controlIcon.setImageResource(R.mipmap.play_fast);
                        epgPlayActivity.controlIcon.setVisibility(View.VISIBLE);
                        epgPlayActivity.progressBar.setTextVisiable(true);
                        // playState 2 goes with the play_fast icon; the left branch sets 1 with
                        // play_back.
                        epgPlayActivity.playState = 2;
                        return false;
                    } else if (keyEvent.getAction() != 1) {
                        return false;
                    } else {
                        // On key-up the bar's current progress is posted as message 36 with zero
                        // delay, replacing any pending one.
                        if (epgPlayActivity.player.mediaItem != null) {
                            progress = epgPlayActivity.progressBar.getProgress();
                            epgPlayActivity.hideHandler.removeMessages(36);
                            Message obtainMessage = epgPlayActivity.hideHandler.obtainMessage(36);
                            obtainMessage.obj = progress;
                            epgPlayActivity.hideHandler.sendMessageDelayed(obtainMessage, 0);
                        }
                        epgPlayActivity.progressBar.setTextVisiable(false);
                        // Either release schedules hiding of the controls.
                        epgPlayActivity.scheduleHide();
                        return false;
                    }
                } else {
                    epgPlayActivity.showControls();
                    if (keyEvent.getAction() == 0) {
                        if (epgPlayActivity.player.mediaItem == null) {
                            return false;
                        }
                        epgPlayActivity.hideHandler.removeMessages(36);
                        epgPlayActivity.controlIcon.setImageResource(R.mipmap.play_back);
                        epgPlayActivity.controlIcon.setVisibility(View.VISIBLE);
                        epgPlayActivity.progressBar.setTextVisiable(true);
                        epgPlayActivity.playState = 1;
                        return false;
                    } else if (keyEvent.getAction() != 1) {
                        return false;
                    } else {
                        if (epgPlayActivity.player.mediaItem != null) {
                            progress = epgPlayActivity.progressBar.getProgress();
                            epgPlayActivity.hideHandler.removeMessages(36);
                            Message obtainMessage2 = epgPlayActivity.hideHandler.obtainMessage(36);
                            obtainMessage2.obj = progress;
                            epgPlayActivity.hideHandler.sendMessageDelayed(obtainMessage2, 0);
                        }
                        epgPlayActivity.progressBar.setTextVisiable(false);
                        epgPlayActivity.scheduleHide();
                        return false;
                    }
                }
            case 2:
                boolean z = MainActivity.canHandleKeys;
                MainActivity mainActivity = (MainActivity) this.target;
                ((Channel) mainActivity.currentChannels.get(mainActivity.playingChannelIndex)).getName();
                ((Channel) mainActivity.currentChannels.get(mainActivity.playingChannelIndex)).getTimeshift();
                // Requires playingChannelIndex to index currentChannels. A negative timeshift, a
                // non-positive program length or a visible channel list disables seeking.
                int timeshift = ((Channel) mainActivity.currentChannels.get(mainActivity.playingChannelIndex)).getTimeshift();
                if (timeshift < 0 || mainActivity.programDuration <= 0 || mainActivity.channelListLayout.getVisibility() != View.GONE) {
                    return false;
                }
                if (i != 21) {
                    if (i != 22) {
                        return false;
                    }
                    mainActivity.showInfoBar();
                    if (keyEvent.getAction() == 0) {
                        if (mainActivity.playerController.mediaItem == null) {
                            return false;
                        }
                        mainActivity.mainHandler2.removeMessages(84);
                        mainActivity.progressBar.setTextVisiable(true);
                        mainActivity.playMode = 2;
                        // Target = programStart + programDuration × progress/10000, truncated to
                        // whole seconds. For example, 3,600,000 ms at progress 2500 gives
                        // programStart + 900,000 ms. The key is consumed once the target reaches
                        // now.
                        if ((((long) ((mainActivity.programDuration / 1000.0f) * (mainActivity.progressBar.getProgress() / 10000.0f))) * 1000) + mainActivity.programStart >= new Date().getTime()) {
                            return true;
                        }
                    } else if (keyEvent.getAction() != 1) {
                        return false;
                    } else {
                        if (mainActivity.playerController.mediaItem != null) {
                            progress = mainActivity.progressBar.getProgress();
                            mainActivity.mainHandler2.removeMessages(84);
                            Message obtainMessage3 = mainActivity.mainHandler2.obtainMessage(84);
                            obtainMessage3.obj = progress;
                            mainActivity.mainHandler2.sendMessageDelayed(obtainMessage3, 0);
                        }
                        mainActivity.progressBar.setTextVisiable(false);
                        mainActivity.scheduleHideInfoBar();
                    }
                } else {
                    mainActivity.showInfoBar();
                    if (keyEvent.getAction() == 0) {
                        if (mainActivity.playerController.mediaItem == null) {
                            return false;
                        }
                        mainActivity.mainHandler2.removeMessages(84);
                        mainActivity.progressBar.setTextVisiable(true);
                        mainActivity.playMode = 1;
                        // Rewind is consumed with a toast once the target lies more than
                        // 12,600,000 ms (3.5 h) before now; otherwise the key passes on.
                        if (new Date().getTime() - ((((long) ((mainActivity.programDuration / 1000.0f) * (mainActivity.progressBar.getProgress() / 10000.0f))) * 1000) + mainActivity.programStart) > 12600000) {
                            Toast.makeText(mainActivity, "Time shift reach max time 12600 seconds.", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        return false;
                    } else if (keyEvent.getAction() != 1) {
                        return false;
                    } else {
                        if (mainActivity.playerController.mediaItem != null) {
                            progress = mainActivity.progressBar.getProgress();
                            mainActivity.mainHandler2.removeMessages(84);
                            Message obtainMessage4 = mainActivity.mainHandler2.obtainMessage(84);
                            obtainMessage4.obj = progress;
                            mainActivity.mainHandler2.sendMessageDelayed(obtainMessage4, 0);
                        }
                        mainActivity.progressBar.setTextVisiable(false);
                        mainActivity.scheduleHideInfoBar();
                    }
                }
                // A right key-down that stays before now, and every release, end here unconsumed.
                return false;
            case 3:
                // Types 3, 4 and the default forward to a listener that may be null, and report
                // unconsumed when it is absent.
                View.OnKeyListener onKeyListener = ((ChannelAdapter) this.target).keyListener;
                if (onKeyListener != null) {
                    return onKeyListener.onKey(view, i, keyEvent);
                }
                return false;
            case 4:
                View.OnKeyListener guardedListener = ((CategoryAdapter) this.target).keyListener;
                if (guardedListener != null) {
                    return guardedListener.onKey(view, i, keyEvent);
                }
                return false;
            case 5:
                // Type 5 requires its listener to be set; a null one throws here.
                return ((EpgAdapter) this.target).keyListener.onKey(view, i, keyEvent);
            default:
                View.OnKeyListener lateListener = ((EpgDateAdapter) this.target).keyListener;
                if (lateListener != null) {
                    return lateListener.onKey(view, i, keyEvent);
                }
                return false;
        }
    }
}
