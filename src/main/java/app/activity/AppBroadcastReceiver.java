/*
 * Relays broadcasts into a BaseActivity: actionType 0 handles download progress, completion and
 * failure, while any other value watches connectivity changes. Progress is handed to
 * ProgressUpdateTask on the UI thread, completion passes the APK path to installApk, and failure
 * reschedules the activity's update check. For connectivity it shares the activity's networkDialog
 * field with DialogActionListener. It builds the dialog lazily, shows it when no usable network
 * exists and dismisses it once one returns.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorravik.cherry.base.BaseActivity;

import ui.dialogs.NetworkDialog;

public final class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Chooses the branch in onReceive: 0 means download events, and every other value means
     * connectivity changes.
     */
    public final int actionType;
    public final BaseActivity activity;

    public AppBroadcastReceiver(final BaseActivity activity, final int actionType) {
        super();

        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        switch (actionType) {
            case 0: {
                if (intent.getAction().equals("tve.download.compelet")) {
                    final String apkPath = (String) intent.getSerializableExtra("apk");
                    activity.installApk(apkPath);
                } else if (intent.getAction().equals("tve.download.failed")) {
                    // On failure the update check is posted again after 5 * 60 * 1000 = 300000 ms,
                    // which is five minutes.
                    activity.mainHandler.postDelayed(activity.updateCheckTask, 5 * 60 * 1000);
                } else if (intent.getAction().equals("tve.download.downloading")) {
                    final int count = intent.getIntExtra("count", 0);
                    // The default length is 1, not 0, so a broadcast without extras reports 0 of 1
                    // rather than a zero total.
                    final int length = intent.getIntExtra("length", 1);
                    // The dialog update goes through runOnUiThread, so it runs on the activity's
                    // UI thread.
                    activity.runOnUiThread(new ProgressUpdateTask(this, count, length));
                }
                break;
            }
            default:
                try {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        Context applicationContext = this.activity.getApplicationContext();
                        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.
                            CONNECTIVITY_SERVICE);
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if (info != null && info.isAvailable()) {
                            if (activity.networkDialog != null) {
                                if (activity.networkDialog.isShowing()) {
                                    activity.networkDialog.dismiss();
                                }
                            }
                        } else {
                            // The dialog is built once and then reused, and its two button actions
                            // are wired to retryTask and timeoutTask before it is first shown.
                            if (activity.networkDialog == null) {
                                activity.networkDialog = new NetworkDialog(activity);
                                activity.networkDialog.settingState = activity.retryTask;
                                activity.networkDialog.exitState = activity.timeoutTask;
                            }
                            activity.networkDialog.show();
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }
}
