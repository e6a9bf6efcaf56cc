/*
 * Handles a NetworkDialog button press for a BaseActivity. With actionType 0 it closes the dialog
 * and finishes the activity, and with any other value it opens the system Settings screen and
 * closes the dialog.
 */
package app.activity;

import android.content.Intent;

import com.dorravik.cherry.base.BaseActivity;

import ui.dialogs.ButtonAction;

public final class DialogActionListener implements ButtonAction {

    public final int actionType;
    public final BaseActivity activity;

    public DialogActionListener(final BaseActivity activity, final int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onCallback() {
        switch (actionType) {
            case 0:
                if (activity.networkDialog != null) {
                    activity.networkDialog.dismiss();
                    // Clearing the shared field makes the connectivity receiver build a fresh
                    // dialog the next time the network drops.
                    activity.networkDialog = null;
                    activity.finish();
                }
                break;
            default:
                final Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.Settings");
                activity.startActivity(intent);
                if (activity.networkDialog != null) {
                    activity.networkDialog.dismiss();
                    activity.networkDialog = null;
                }
                break;
        }
    }
}
