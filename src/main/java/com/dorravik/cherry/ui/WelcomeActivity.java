/*
 * Startup screen. onCreate registers a connectivity receiver, sets up a domain list and a
 * ResponseHandler, and fills an ActiveParam with the package, version, device id, MAC, OS, product
 * and serial values. It then shows a loading dialog, starts loadRunnable on a new thread and posts
 * a second WelcomeActionRunnable to run 3000 ms later on the main thread. onDestroy undoes this:
 * it dismisses the dialogs, unregisters the receiver and drops the pending handler callbacks.
 */
package com.dorravik.cherry.ui;

import views.WelcomeView;

import util.DeviceIdProvider;

import android.app.Dialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.cherry.handlers.WelcomeActionRunnable;
import app.cherry.handlers.NetworkReceiver;
import app.cherry.handlers.WelcomeCallback;

import util.AndroidVersionNames;
import util.AppHelpers;
import com.dorravik.cherry.R;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.mvp.bean.ActiveParam;

import ui.dialogs.ErrorDialog;
import ui.dialogs.LiveLoadingDialog;
import ui.dialogs.NetworkDialog;


import app.api.ResponseHandler;

public class WelcomeActivity extends BaseActivity implements WelcomeView {
    /** Leftover constant that the handlers read into unused locals. */
    public static final int INITIAL_FLAGS = 0;

    public DomainMananger domainManager;
    public ResponseHandler requestManager;
    public ActiveParam activeParam;
    public int retryCount = 0;
    public NetworkDialog pendingTask = null;
    public ErrorDialog exitDialog = null;
    /**
     * Built while the activity is constructed on the main thread, so its delayed posts run on the
     * main thread; onDestroy clears all of them.
     */
    public final Handler handler = new Handler();
    public final WelcomeActionRunnable loadRunnable = new WelcomeActionRunnable(this, 1);
    public NetworkReceiver networkReceiver = new NetworkReceiver(0, this);
    public LiveLoadingDialog loadingDialog;

    public final WelcomeCallback resumeTask = new WelcomeCallback(this, 0);
    public final WelcomeCallback finishTask = new WelcomeCallback(this, 1);

    /**
     * Dismisses only a dialog that exists and is showing, so it can be called before the dialog is
     * created or after it was already closed.
     */
    public final void dismissLoadingDialog() {
        Dialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis();
        setContentView(R.layout.activity_welcome);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy, which runs there before networkReceiver is
        // set to null.
        registerReceiver(networkReceiver, intentFilter);
        // networkReceiver shows this screen's network dialog, so the base receiver is not
        // registered here (it would show a second one).
        connectivityReceiver = null;
        domainManager = new DomainMananger();
        domainManager.addUrl("streamhost.example:6666");
        // An existing requestManager is kept.
        if (requestManager == null) {
            this.requestManager = new ResponseHandler(5, this);
        }

        activeParam = new ActiveParam();
        String packageName = this.getApplicationContext().getPackageName();
        String versionName;
        // An empty package name skips the PackageManager lookup and leaves versionName as an empty
        // string; a failed lookup is rethrown unchecked, which ends onCreate with an exception.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = this.getPackageManager();
                versionName = packageManager.getPackageInfo(packageName, 1).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else {
            versionName = "";
        }

        activeParam.setApk(this.getApplicationContext().getPackageName());
        activeParam.setApk_ver(versionName);
        String device = DeviceIdProvider.getDeviceId(this);
        activeParam.setDevice_id(device);
        activeParam.setMac_lan(AppHelpers.lanMac());
        activeParam.setMac_wifi(AppHelpers.wifiMac());
        activeParam.setOs(AndroidVersionNames.of(Build.VERSION.SDK_INT));
        activeParam.setTerm(Build.PRODUCT);
        String serial = Build.SERIAL;
        // When the build reports the serial as "unknown", the value from AppHelpers.serialNumber() is sent instead.
        if (serial.equals("unknown")) {
            serial = AppHelpers.serialNumber();
        }
        activeParam.setSn(serial);
        // An existing dialog is reused, and show is called only when it is not already showing.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LiveLoadingDialog(this);
        }
        Dialog dialog = this.loadingDialog;
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // The dialog is already visible when this work starts; loadRunnable runs off the main
        // thread, while the runnable built with 2 below runs on the main thread after 3000 ms.
        new Thread(this.loadRunnable).start();
        handler.postDelayed(new WelcomeActionRunnable(this, 2), 3000L);
    }

    @Override
    public final void onDestroy() {
        dismissLoadingDialog();
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
        // Drops the delayed runnable posted in onCreate if it has not run yet, along with anything
        // else still queued on this handler.
        handler.removeCallbacksAndMessages(null);
        this.loadingDialog = null;
        // The exit dialog is dismissed and cleared only when it is showing; a dialog that exists
        // but is hidden stays referenced.
        Dialog dialog = exitDialog;
        if (dialog != null && dialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        super.onDestroy();
    }
}
