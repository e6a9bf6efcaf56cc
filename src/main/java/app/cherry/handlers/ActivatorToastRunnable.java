/*
 * Runs one of several ActivatorActivity UI reactions chosen by kind: two error dialogs with fixed
 * codes, a domain switch, posting the update check, and four toasts with different messages. Each
 * toast kind first dismisses the activity's dialog, then inflates toast_view, writes the message
 * into toast_msg and shows it as a custom-view Toast built from the application context. The
 * dialog and toast kinds touch views, so this runnable must run on the UI thread.
 */
package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.ui.ActivatorActivity;

import ui.dialogs.ErrorDialog;

public final class ActivatorToastRunnable implements Runnable {
    public final ActivatorActivity activity;
    /**
     * Selects the case in run; 0–6 have their own cases, and every other value shows the code_used
     * toast.
     */
    public final int kind;

    public ActivatorToastRunnable(ActivatorActivity activatorActivity, int kind) {
        this.kind = kind;
        this.activity = activatorActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivatorActivity activatorActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int defaultFlag = ActivatorActivity.DEFAULT_FLAG;
                activatorActivity.dismissDialog();
                // Appends the fixed code 20000 after a colon, the same format ActionRunnable kind
                // 0 uses for a code sent by the server.
                new ErrorDialog(activatorActivity, activatorActivity.getString(R.string.activate_fail) + ":20000").show();
                return;
            }
            case 1: {
                int defaultFlag = ActivatorActivity.DEFAULT_FLAG;
                activatorActivity.dismissDialog();
                // The same dialog as kind 0, but with the fixed code 20007.
                new ErrorDialog(activatorActivity, activatorActivity.getString(R.string.activate_fail) + ":20007").show();
                return;
            }
            case 2:
                // Only asks the domain manager to set its current domain; there is no UI work and
                // no dialog to dismiss.
                activatorActivity.domainManager.setCurrentDomain();
                return;
            case 3:
                // Posts updateCheckTask instead of calling it, so the check runs on a later pass
                // of the main handler's looper even when this runnable is already on the main
                // thread.
                activatorActivity.mainHandler.post(activatorActivity.updateCheckTask);
                return;
            case 4: {
                // An answer arrived: the loading dialog of submitCode goes away.
                activatorActivity.dismissDialog();
                Context applicationContext = activatorActivity.getApplicationContext();
                String message = activatorActivity.getString(R.string.activate_login);
                new Handler();
                // Inflates with a null parent, so the layout_ attributes on the root of toast_view
                // are not applied; only the view's contents matter.
                View view = ((LayoutInflater) applicationContext.getSystemService("layout_inflater")).inflate(R.layout.toast_view, null);
                ((TextView) view.findViewById(R.id.toast_msg)).setText(message);
                Log.i("ToastUtil", "Toast start...");
                // setView replaces the default toast layout with the inflated view, which is
                // placed with gravity flag 80 and a 40-pixel vertical offset.
                Toast toast = new Toast(applicationContext);
                Log.i("ToastUtil", "Toast create...");
                toast.setGravity(80, 0, 40);
                toast.setDuration(1);
                toast.setView(view);
                toast.show();
                Log.i("ToastUtil", "Toast show...");
                return;
            }
            case 5: {
                // An answer arrived: the loading dialog of submitCode goes away.
                activatorActivity.dismissDialog();
                Context applicationContext = activatorActivity.getApplicationContext();
                // Same toast path as kind 4, but with the invalid_code message.
                String message = activatorActivity.getString(R.string.invalid_code);
                new Handler();
                View view = ((LayoutInflater) applicationContext.getSystemService("layout_inflater")).inflate(R.layout.toast_view, null);
                ((TextView) view.findViewById(R.id.toast_msg)).setText(message);
                Log.i("ToastUtil", "Toast start...");
                Toast toast = new Toast(applicationContext);
                Log.i("ToastUtil", "Toast create...");
                toast.setGravity(80, 0, 40);
                toast.setDuration(1);
                toast.setView(view);
                toast.show();
                Log.i("ToastUtil", "Toast show...");
                return;
            }
            case 6: {
                // An answer arrived: the loading dialog of submitCode goes away.
                activatorActivity.dismissDialog();
                Context applicationContext = activatorActivity.getApplicationContext();
                // Appends the fixed English text ",pls try again" to the localized activate_fail
                // string.
                String message = activatorActivity.getString(R.string.activate_fail) + ",pls try again";
                new Handler();
                View view = ((LayoutInflater) applicationContext.getSystemService("layout_inflater")).inflate(R.layout.toast_view, null);
                ((TextView) view.findViewById(R.id.toast_msg)).setText(message);
                Log.i("ToastUtil", "Toast start...");
                Toast toast = new Toast(applicationContext);
                Log.i("ToastUtil", "Toast create...");
                toast.setGravity(80, 0, 40);
                toast.setDuration(1);
                toast.setView(view);
                toast.show();
                Log.i("ToastUtil", "Toast show...");
                return;
            }
            default: {
                // An answer arrived: the loading dialog of submitCode goes away.
                activatorActivity.dismissDialog();
                Context applicationContext = activatorActivity.getApplicationContext();
                // Fallback for any kind above 6: the code_used message, shown the same way as the
                // other toasts.
                String message = activatorActivity.getString(R.string.code_used);
                new Handler();
                View view = ((LayoutInflater) applicationContext.getSystemService("layout_inflater")).inflate(R.layout.toast_view, null);
                ((TextView) view.findViewById(R.id.toast_msg)).setText(message);
                Log.i("ToastUtil", "Toast start...");
                Toast toast = new Toast(applicationContext);
                Log.i("ToastUtil", "Toast create...");
                toast.setGravity(80, 0, 40);
                toast.setDuration(1);
                toast.setView(view);
                toast.show();
                Log.i("ToastUtil", "Toast show...");
                return;
            }
        }
    }
}
