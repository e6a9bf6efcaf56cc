/*
 * Reacts to one outcome of the SelectActivity activation flow, chosen by the mode fixed when the
 * task is built. run either posts the activity's updateCheckTask to its mainHandler or changes the
 * activity's views and dialogs, so it has to run where views may be touched. The toast helper is
 * static and only reads the context it is given.
 */
package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.ui.SelectActivity;

import ui.dialogs.ErrorDialog;

/**
 * Reports the outcome of the SelectActivity activation flow. Mode 0 posts updateCheckTask, 1 shows a
 * toast, and 2 handles an already used trial. Mode 3 and any other mode show an error dialog with
 * a fixed code.
 */
public final class ActivationTask implements Runnable {

    /**
     * Selects the branch in run; it is final, so one task object always performs the same action.
     */
    public final int mode;
    public final SelectActivity activity;


    public ActivationTask(SelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.mainHandler.post(activity.updateCheckTask);
                break;
            case 1:
                showBottomToast(activity, activity.getString(R.string.activate_login));
                break;
            case 2:
                // Focus moves to the plan view because the trial view it may have held is now
                // gone.
                SelectActivity.dismissDialog(activity);
                showBottomToast(activity, activity.getString(R.string.had_trial));
                activity.trialPeriodView.setVisibility(View.GONE);
                activity.activePlanView.requestFocus();
                break;
            case 3:
                SelectActivity.dismissDialog(activity);
                // The dialog text is the activate_fail string, a colon and a fixed code: 20000 for
                // mode 3, which SelectClickListener sends when there is no current domain, and
                // 20007 for every mode not listed.
                new ErrorDialog(activity, activity.getString(R.string.activate_fail) + ":" + "20000").show();
                break;
            default:
                SelectActivity.dismissDialog(activity);
                new ErrorDialog(activity, activity.getString(R.string.activate_fail) + ":" + "20007").show();
                break;
        }
    }

    // Shows the custom toast layout near the bottom of the screen
    private static void showBottomToast(Context context, String message) {
        // The application context is used for inflation and for the toast, so neither is bound to
        // the activity passed in.
        Context applicationContext = context.getApplicationContext();
        new Handler();
        // The toast_view layout has to contain a TextView with id toast_msg, or the setText call
        // below fails.
        View view = ((LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_view, null);
        ((TextView) view.findViewById(R.id.toast_msg)).setText(message);
        Log.i("ToastUtil", "Toast start...");
        Toast toast = new Toast(applicationContext);
        Log.i("ToastUtil", "Toast create...");
        // The toast is anchored to the bottom with no x offset and a y offset of 40 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        Log.i("ToastUtil", "Toast show...");
    }

}
