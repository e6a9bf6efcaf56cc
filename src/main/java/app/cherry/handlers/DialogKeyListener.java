/*
 * Keeps MainActivity's channel dialog open while keys are pressed and lets Back close it. Each
 * key-down restarts a 10 second hideDialogTask on messageHandler. Back cancels that task, clears
 * channelDialogShown and dismisses channelDialog.
 */
package app.cherry.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dorravik.cherry.ui.MainActivity;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final MainActivity activity;


    public DialogKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.messageHandler.removeCallbacks(activity.hideDialogTask);
            activity.messageHandler.postDelayed(activity.hideDialogTask, 10000);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    activity.messageHandler.removeCallbacks(activity.hideDialogTask);
                    activity.channelDialogShown = false;
                    activity.channelDialog.dismiss();
                    return true;
            }
        }
        // Key-up events and keys other than Back return false, so the dialog goes on to handle
        // them itself.
        return false;
    }

}
