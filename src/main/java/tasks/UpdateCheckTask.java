/*
 * Runnable that, each time it runs, asks the activity's current updateChecker for the app details.
 * Because it reads the field at run time, a delayed post that runs after the checker was cleared
 * does nothing.
 */
package tasks;

import com.dorravik.cherry.base.BaseActivity;

/**
 * The update check of a screen (kind 10, the only kind): asks the update server for the app's
 * details. Posted a few seconds after a screen starts and again 5 minutes after a failed check or
 * download.
 */
public final class UpdateCheckTask implements Runnable {
    public final int kind;
    public final BaseActivity activity;

    public UpdateCheckTask(int kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // updateChecker is cleared in onDestroy.
        if (activity.updateChecker != null) {
            activity.updateChecker.requestAppDetail();
        }
    }
}
