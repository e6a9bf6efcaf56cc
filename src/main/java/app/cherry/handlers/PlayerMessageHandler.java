/*
 * Handles player status messages for MainActivity as a Handler.Callback, with the mode choosing
 * the player. Mode 0 serves the picture-in-picture player, and any other mode serves the main
 * player. Both branches reload mediaUrl on 61700 and clear loading on 61699 and 61705; only the
 * main branch also clears loading on 61703 and advances the timeshift progress bar on 61702. Every
 * exception is swallowed and false is always returned, so the Handler's own handleMessage runs
 * afterwards.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.os.Message;


import com.dorravik.cherry.ui.MainActivity;

public final class PlayerMessageHandler implements Handler.Callback {

    public final int mode;
    public final MainActivity activity;


    public PlayerMessageHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final boolean handleMessage(Message msg) {
        switch (mode) {
            case 0:
                try {
                    switch (msg.what) {
                        case 61697:
                            // 61697 mutes the picture-in-picture player by setting its volume to
                            // 0.
                            if (activity.pipPlayerController.player != null) {
                                activity.pipPlayerController.player.setVolume(0f);
                            }
                            break;
                        case 61698:
                            activity.showPipLoading();
                            break;
                        case 61699:
                            activity.hidePipLoading();
                            break;
                        case 61700:
                            if (activity.pipPlayerController != null) {
                                if (activity.pipPlayerController.mediaUrl != null)
                                    activity.pipPlayerController.loadUrl(activity.pipPlayerController.mediaUrl);
                            }
                            break;
                        case 61703:
                            break;
                        case 61705:
                            activity.hidePipLoading();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                break;
            default:
                try {
                    switch (msg.what) {
                        case 61698:
                            MainActivity.showLoadingDialog(activity);
                            break;
                        case 61699:
                            activity.dismissLoadingDialog();
                            activity.progressBar.setTextVisiable(false);
                            // 61699 sets playMode to 3, which is the value the 61702 progress
                            // update requires.
                            activity.playMode = 3;
                            break;
                        case 61700:
                            if (activity.playerController != null) {
                                if (activity.playerController.mediaUrl != null)
                                    activity.playerController.loadUrl(activity.playerController.mediaUrl);
                            }
                            break;
                        case 61702:
                            if (activity.playerController != null && activity.playerController.player != null) {
                                // timeshiftOffset grows by 1000 on every 61702 while a player
                                // exists, even when the bar is not redrawn.
                                activity.timeshiftOffset += 1000;
                                if (activity.timeshiftActive && activity.playMode == 3) {
                                    // When programDuration is zero, the bar is set to 0 instead of
                                    // being divided by it.
                                    if(activity.programDuration == 0){
                                        activity.progressBar.setProgress(0);
                                        break;
                                    }
                                    // The progress is the offset's share of programDuration,
                                    // mapped onto progressScale and cast to int. With
                                    // floating-point fields, a scale of 1000, a duration of
                                    // 3,600,000 and an offset of 1,800,000 give 500.
                                    int progress = (int) (activity.progressScale
                                            / activity.programDuration
                                            * activity.timeshiftOffset);
                                    activity.progressBar.setProgress(progress);
                                }

                            }
                            break;
                        case 61703:
                            activity.dismissLoadingDialog();
                            break;
                        case 61705:
                            activity.dismissLoadingDialog();
                            // 61705 comes from the first rendered frame, so the info bar is also
                            // scheduled to hide.
                            activity.scheduleHideInfoBar();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                break;
        }
        return false;
    }

}
