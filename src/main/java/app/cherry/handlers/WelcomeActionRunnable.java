/*
 * Runs one of several WelcomeActivity reactions chosen by kind: login-failure dialogs with fixed
 * codes, a login request to the current domain, posting the update check, an activate_login toast,
 * and an auth_expire dialog. The confirm button of that dialog leads on to ActivatorActivity.
 * Error dialogs are stored in exitDialog so that onAuthExpiredConfirm can dismiss them before
 * leaving. Kinds that show dialogs or toasts must run on the UI thread.
 */
package app.cherry.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

import ui.dialogs.ErrorDialog;

public final class WelcomeActionRunnable implements Runnable {
    public final WelcomeActivity activity;
    /**
     * Cases 0–4 are explicit; any other value shows the login-failure dialog with code 20000.
     */
    public final int kind;

    public WelcomeActionRunnable(WelcomeActivity welcomeActivity, int kind) {
        this.kind = kind;
        this.activity = welcomeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WelcomeActivity welcomeActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                welcomeActivity.dismissLoadingDialog();
                // Appends 20007 directly after login_fail with no separator, matching
                // ActionRunnable kind 2.
                welcomeActivity.exitDialog = new ErrorDialog(welcomeActivity, welcomeActivity.getString(R.string.login_fail) + "20007");
                welcomeActivity.exitDialog.show();
                return;
            }
            case 1: {
                // Resets the retry counter before a fresh login attempt starts.
                welcomeActivity.retryCount = 0;
                StartApplication.getInstance();
                StartApplication.preferences.getBoolean("active", false);
                welcomeActivity.getClass();
                DomainInfo currentDomain = welcomeActivity.domainManager.getCurrentDomain();
                // With no current domain there is no URL to build, so the request is skipped and
                // MultiRunnable kind 13 is queued on the UI thread instead.
                if (currentDomain == null) {
                    int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                    welcomeActivity.runOnUiThread(new MultiRunnable(13, this));
                    return;
                }
                int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                // A plain http URL built from the current domain's host and port plus the fixed
                // /aaa/login path.
                String loginUrl = "http://" + currentDomain.domain + ":" + currentDomain.port + "/aaa/login";
                // Sends activeParam to that URL through requestManager; this kind makes no UI
                // calls of its own.
                welcomeActivity.requestManager.login(welcomeActivity.activeParam, loginUrl);
                return;
            }
            case 2:
                // Posted rather than run inline, so the update check waits for the main looper's
                // next pass.
                welcomeActivity.mainHandler.post(welcomeActivity.updateCheckTask);
                return;
            case 3: {
                int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                welcomeActivity.dismissLoadingDialog();
                Context applicationContext = welcomeActivity.getApplicationContext();
                String message = welcomeActivity.getString(R.string.activate_login);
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
            case 4: {
                int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                welcomeActivity.dismissLoadingDialog();
                // No code is appended here. The dialog is kept in exitDialog so that
                // onAuthExpiredConfirm can close it.
                welcomeActivity.exitDialog = new ErrorDialog(welcomeActivity, welcomeActivity.getString(R.string.auth_expire));
                welcomeActivity.exitDialog.show();
                ErrorDialog exitDialog = welcomeActivity.exitDialog;
                // The listener gets this runnable so that its click can reach back into this
                // object.
                MultiClickListener confirmListener = new MultiClickListener(5, this);
                // The confirm button only exists on some dialog layouts
                View confirmButton = exitDialog.okButton;
                if (confirmButton != null) {
                    // The button is shown and given focus before it gets the listener, so key
                    // navigation lands on it at once.
                    confirmButton.setVisibility(0);
                    exitDialog.okButton.requestFocus();
                    exitDialog.okButton.setOnClickListener(confirmListener);
                }
                return;
            }
            default: {
                int initialFlags = WelcomeActivity.INITIAL_FLAGS;
                welcomeActivity.dismissLoadingDialog();
                // Same format as kind 0, but with the fixed code 20000.
                welcomeActivity.exitDialog = new ErrorDialog(welcomeActivity, welcomeActivity.getString(R.string.login_fail) + "20000");
                welcomeActivity.exitDialog.show();
                return;
            }
        }
    }

    /**
     * Confirm button of the auth_expire dialog (kind 4): the licence is renewed with an activation
     * code, so the activation screen replaces this one.
     */
    public final void onAuthExpiredConfirm() {
        WelcomeActivity welcomeActivity = this.activity;
        // exitDialog stays null until some error dialog has been shown. Dismissing it first keeps
        // its window from staying attached while the activity finishes.
        if (welcomeActivity.exitDialog != null) {
            welcomeActivity.exitDialog.dismiss();
        }
        // Finishing after the start leaves ActivatorActivity with no welcome screen beneath it in
        // the back stack.
        welcomeActivity.startActivity(new Intent(welcomeActivity, ActivatorActivity.class));
        welcomeActivity.finish();
    }
}
