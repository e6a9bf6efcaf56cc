/*
 * Activation screen. onCreate fills an ActiveParam with the package, version, device id, LAN and
 * Wi-Fi MACs, OS name, manufacturer and serial, creates a ResponseHandler with this activity as
 * its callback, wires two views to SelectClickListener and posts ActivationTask(this, 0) after 5
 * s. Replies arrive at onActiveResult or onActiveFailed. A failure retries via domainManager,
 * first on further IPs and after three tries on the next domain. The callbacks do their UI work
 * through runOnUiThread.
 */
package com.dorravik.cherry.ui;

import views.ActiveCallback;

import util.DeviceIdProvider;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import app.api.ResponseHandler;

import app.cherry.handlers.ActionRunnable;
import app.cherry.handlers.ActivationTask;
import app.cherry.handlers.SelectClickListener;

import util.AndroidVersionNames;
import util.AppHelpers;
import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.mvp.bean.ActiveParam;
import com.dorravik.cherry.mvp.bean.ActiveResult;

import ui.dialogs.LiveLoadingDialog;

public class SelectActivity extends BaseActivity implements ActiveCallback {

    public static final int defaultResult = 0;
    public final Handler handler = new Handler();
    public LiveLoadingDialog liveLoadingDialog;
    public TextView trialPeriodView;
    public TextView activePlanView;
    public DomainMananger domainManager;
    /**
     * Counts failed attempts since the last domain switch; it resets to 0 on each switch.
     */
    public int retryCount = 0;
    public ActiveParam activeParam;

    public ResponseHandler activeRequester;


    /**
     * Static helper that dismisses the loading dialog only when it exists and is showing.
     */
    public static void dismissDialog(SelectActivity activity) {
        Dialog dialog = activity.liveLoadingDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.liveLoadingDialog.dismiss();
        }
    }

    @Override
    public final void onActiveFailed() {
        String url;
        retryCount++;
        if (retryCount < 3) {
            DomainInfo nextIP = this.domainManager.getNextIP();
            if (nextIP == null) {
                return;
            }
            url = "http://" + nextIP.domain + ":" + nextIP.port + "/aaa/active";
        } else {
            this.retryCount = 0;
            DomainInfo nextDomain1 = domainManager.getNextDomain1();
            if (nextDomain1 == null) {
                runOnUiThread(new ActivationTask(this, 4));
                return;
            }
            url = "http://" + nextDomain1.domain + ":" + nextDomain1.port + "/aaa/active";
        }
        // Every retry re-sends the same activeParam built in onCreate to the chosen /aaa/active
        // URL.
        this.activeRequester.reportActive(this.activeParam, url);
    }

    @Override
    public final void onActiveResult(ActiveResult reuslt) {
        if (reuslt != null && reuslt.getCode() == 0) {
            StartApplication.getInstance();
            StartApplication.preferences.edit().putBoolean("active", true).commit();
            runOnUiThread(new ActivationTask(this, 1));
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else if (reuslt != null) {
            if (reuslt.getCode() == 10008 || reuslt.getCode() == 10009) {
                runOnUiThread(new ActivationTask(this, 2));
            } else {
                runOnUiThread(new ActionRunnable(this, reuslt, 1));
            }
        } else {
            runOnUiThread(new ActivationTask(this, 3));
        }
    }

    @Override
    public final void onDestroy() {
        // Removes the delayed ActivationTask posted in onCreate, so it cannot run after
        // destruction.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // A fresh manager is created for each screen, seeded with a single host:port entry.
        this.domainManager = new DomainMananger();
        this.domainManager.addUrl("activation.example:6666");
        this.activeParam = new ActiveParam();
        String appName = "";
        String packageName = getApplicationContext().getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // A failed lookup is rethrown unchecked, which ends onCreate.
                appName = getPackageManager().getPackageInfo(packageName, 1).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        this.activeParam.setApk(getApplicationContext().getPackageName());
        this.activeParam.setApk_ver(appName);
        this.activeParam.setDevice_id(DeviceIdProvider.getDeviceId(this));
        this.activeParam.setMac_lan(AppHelpers.lanMac());
        this.activeParam.setMac_wifi(AppHelpers.wifiMac());
        this.activeParam.setOs(AndroidVersionNames.of(Build.VERSION.SDK_INT));
        this.activeParam.setTerm(Build.MANUFACTURER);
        String serialNumber = Build.SERIAL;
        // When the platform reports "unknown", the serial falls back to AppHelpers.serialNumber().
        if (serialNumber.equals("unknown")) {
            serialNumber = AppHelpers.serialNumber();
        }
        this.activeParam.setSn(serialNumber);
        if (this.activeRequester == null) {
            this.activeRequester = new ResponseHandler((ActiveCallback) this);
        }

        this.trialPeriodView = findViewById(R.id.trial_period);
        this.activePlanView = findViewById(R.id.active_plan);
        this.trialPeriodView.requestFocus();
        this.activePlanView.setOnClickListener(new SelectClickListener(this, 0));
        this.trialPeriodView.setOnClickListener(new SelectClickListener(this, 1));

        // ActivationTask(this, 0) runs 5000 ms after creation unless onDestroy removes it first.
        this.handler.postDelayed(new ActivationTask(this, 0), 5000);
    }
}
