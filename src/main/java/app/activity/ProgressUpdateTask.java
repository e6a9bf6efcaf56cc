/*
 * Runnable posted by AppBroadcastReceiver to show int download progress. It reaches the activity
 * through its owning receiver and creates the progress dialog on first use.
 */
package app.activity;

import com.dorravik.cherry.base.BaseActivity;

public final class ProgressUpdateTask implements Runnable {

    public final AppBroadcastReceiver owner;

    public final int count;
    public final int length;

    public ProgressUpdateTask(final AppBroadcastReceiver owner, final int count, final int length) {
        this.owner = owner;
        this.count = count;
        this.length = length;
    }

    @Override
    public void run() {
        // Only the first update creates the dialog, and later ones just update it.
        if (this.owner.activity.progressDialog == null) {
            BaseActivity.showProgressDialog(this.owner.activity);
        }
        this.owner.activity.progressDialog.updateProgress(count, length);
    }
}
