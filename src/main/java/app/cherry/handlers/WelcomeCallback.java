/*
 * Runs one of two dialog button actions for WelcomeActivity, chosen by type. Type 0 dismisses the
 * pending network dialog and finishes the activity. Any other type opens the system Settings
 * screen, then dismisses the dialog and drops it.
 */
package app.cherry.handlers;

import android.content.Intent;

import com.dorravik.cherry.ui.WelcomeActivity;
import ui.dialogs.ButtonAction;

public final class WelcomeCallback implements ButtonAction {
    public final int type;

    public final WelcomeActivity activity;

    public WelcomeCallback(WelcomeActivity welcomeActivity, int type) {
        this.type = type;
        this.activity = welcomeActivity;
    }


    @Override // ui.dialogs.ButtonAction
    public final void onCallback() {
        switch (this.type) {
            case 0:
                WelcomeActivity welcomeActivity = this.activity;
                // The activity finishes only when a dialog exists; with pendingTask null, the
                // callback does nothing.
                if (welcomeActivity.pendingTask == null) {
                    return;
                }
                welcomeActivity.pendingTask.dismiss();
                welcomeActivity.finish();
                return;
            default:
                WelcomeActivity welcomeActivity2 = this.activity;
                Intent intent = new Intent();
                // Settings is started by explicit package and class name before the dialog check,
                // so it opens even when there is no dialog.
                intent.setClassName("com.android.settings", "com.android.settings.Settings");
                welcomeActivity2.startActivity(intent);
                if (welcomeActivity2.pendingTask == null) {
                    return;
                }
                welcomeActivity2.pendingTask.dismiss();
                // With pendingTask cleared, the next lost-connection broadcast in NetworkReceiver
                // builds a new NetworkDialog instead of reusing this one.
                welcomeActivity2.pendingTask = null;
                return;
        }
    }
}
