/*
 * Runnable that carries a long count and total to the activity's progress dialog, creating the
 * dialog through showProgressDialog on first use.
 */
package app.activity;

import com.dorravik.cherry.base.BaseActivity;

public final class ProgressUpdateLongTask implements Runnable {

    public final BaseActivity activity;

    public final long count;
    public final long length;

    public ProgressUpdateLongTask(final BaseActivity activity, final long count, final long length) {
        this.activity = activity;
        this.count = count;
        this.length = length;
    }

    @Override
    public void run() {
        // The next line relies on showProgressDialog having assigned progressDialog.
        if (this.activity.progressDialog == null) {
            BaseActivity.showProgressDialog(this.activity);
        }
        this.activity.progressDialog.updateProgress(count, length);
    }
}
