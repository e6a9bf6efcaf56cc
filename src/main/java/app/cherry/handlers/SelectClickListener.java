/*
 * Handles clicks on SelectActivity by mode. Mode 0 resets retryCount and replaces the screen with
 * ActivatorActivity. Any other mode stores the trial flag, shows the loading dialog and reports
 * activation to the current domain's /aaa/active address. When there is no current domain,
 * ActivationTask mode 3 is posted instead.
 */
package app.cherry.handlers;

import android.content.Intent;
import android.view.View;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.SelectActivity;

import ui.dialogs.LiveLoadingDialog;

public final class SelectClickListener implements View.OnClickListener {


    public final SelectActivity activity;
    public final int mode;

    public SelectClickListener(SelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.retryCount = 0;
                activity.startActivity(new Intent(activity, ActivatorActivity.class));
                // finish() removes SelectActivity, so Back from ActivatorActivity does not return
                // here.
                activity.finish();
                break;

            default:
                // commit() writes the trial flag synchronously, before the request is sent.
                StartApplication.getInstance().preferences.edit().putBoolean("trial", true).commit();
                if (activity.liveLoadingDialog == null)
                    activity.liveLoadingDialog = new LiveLoadingDialog(activity);
                // The isShowing check keeps a repeated click from showing the dialog again.
                if (activity.liveLoadingDialog != null && !activity.liveLoadingDialog.isShowing()) {
                    activity.liveLoadingDialog.show();
                }

                // retryCount starts from 0 for each new activation attempt.
                activity.retryCount = 0;
                DomainInfo data = activity.domainManager.getCurrentDomain();
                // Without a current domain no request is sent. The mode 3 error is posted to the
                // UI thread instead.
                if (data != null) {
                    String domainUrl = "http://" + data.domain + ":" + data.port + "/aaa/active";
                    activity.activeParam.setCode("111111111111");
                    activity.activeRequester.reportActive(activity.activeParam, domainUrl);
                } else {
                    activity.runOnUiThread(new ActivationTask(activity, 3));
                }
                break;
        }
    }

}
