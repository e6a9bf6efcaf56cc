/*
 * Base screen that ties each activity into the app-wide APK update flow and cleans up after it.
 * While resumed, it registers its two broadcast receivers and becomes the listener of
 * StartApplication's downloadTask; onPause and onDestroy undo both. Download callbacks follow a
 * fixed path: onProgress posts updates to the UI thread, onApkReady removes the progress window
 * and starts the installer, and onApkError schedules updateCheckTask.
 */
package com.dorravik.cherry.base;

import views.BaseView;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.api.ResponseHandler;

import app.activity.AppBroadcastReceiver;
import app.activity.DialogActionListener;
import app.activity.ProgressUpdateLongTask;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.mvp.bean.ApkInfoItem;

import ui.dialogs.ButtonAction;
import ui.dialogs.DownloadProgress;
import ui.dialogs.DownloadProgressDialog;
import ui.dialogs.NetworkDialog;

import download.DownloadListener;
import download.UpdateDownloader;

import app.cherry.handlers.DispatchHandler;

import okhttp3.Call;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;

import loader.DetailLoader;

import tasks.UpdateCheckTask;


public abstract class BaseActivity extends AppCompatActivity implements BaseView, DownloadListener {
    public static final int initialState;
    public NetworkDialog networkDialog = null;
    /**
     * Its target is cast to DetailLoader in onDestroy, which clears that loader's pending messages
     * and network call; the field is nulled afterwards.
     */
    public ResponseHandler updateChecker = new ResponseHandler(this);

    public int versionCode = 0;
    public DownloadProgressDialog progressDialog = null;

    /**
     * Posted on mainHandler by onApkError; onPause and onDestroy clear mainHandler, which drops
     * any post still pending.
     */
    public final UpdateCheckTask updateCheckTask = new UpdateCheckTask(10, this);
    public final Handler mainHandler = new Handler();

    /**
     * onResume registers this one for the three tve.download actions and connectivityReceiver for
     * connectivity changes; onPause unregisters both.
     */
    public AppBroadcastReceiver downloadReceiver = new AppBroadcastReceiver(this, initialState);
    public AppBroadcastReceiver connectivityReceiver = new AppBroadcastReceiver(this, 1);

    public final DialogActionListener timeoutTask = new DialogActionListener(this, 0);
    public ButtonAction retryTask = new DialogActionListener(this, 1);

    static {
        initialState = 0;
    }

    /**
     * Builds the floating progress window and stores it in activity.progressDialog, where
     * dismissProgressDialog and onDestroy find it. Dialog.show is called directly, so the caller
     * must be on the UI thread.
     */
    public static void showProgressDialog(final BaseActivity activity) {
        DownloadProgressDialog dlg = new DownloadProgressDialog(activity, R.style.Exitdialog);
        dlg.handler = new DispatchHandler(2, dlg);
        dlg.percentFormat = NumberFormat.getInstance();
        // Percent text keeps at most one decimal digit, e.g. 12.34 is formatted as "12.3", using
        // the default locale's separator.
        dlg.percentFormat.setMaximumFractionDigits(1);
        dlg.progress = new DownloadProgress();
        dlg.progress.percent = "0";
        dlg.contentView = ((LayoutInflater) StartApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.float_progress, null);
        dlg.percentText = (TextView) dlg.contentView.findViewById(R.id.float_p);
        dlg.progressBar = (ProgressBar) dlg.contentView.findViewById(R.id.float_progressbar);

        dlg.setContentView(dlg.contentView);
        // Not focusable, so key and focus events keep going to the activity behind the window.
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
        // Size and offsets are in pixels: 240 by 80 at the top, shifted 560 across and 50 down.
        layoutParams.width = 240;
        layoutParams.height = 80;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.x = 560;
        layoutParams.y = 50;
        dlg.getWindow().setAttributes(layoutParams);
        dlg.getWindow().setGravity(Gravity.TOP);

        activity.progressDialog = dlg;

        // Neither an outside touch nor Back closes it, so it stays until the code dismisses it.
        dlg.setCanceledOnTouchOutside(false);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    public final void onApkReady(ApkInfoItem apkInfo) {
        // The download is done: its progress window goes, after the progress updates already
        // posted to the UI thread.
        runOnUiThread(this::dismissProgressDialog);
        installApk(apkInfo.getFile());
    }

    /** Takes the download's progress window away (DispatchHandler kind 2, what 6). */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.handler != null) {
            progressDialog.handler.sendEmptyMessage(6);
        }
    }

    /**
     * Does nothing when the file is missing; otherwise it hands the APK to the system installer
     * through an ACTION_VIEW intent.
     */
    public final void installApk(String file) {
        File apkfile = new File(file);
        if (!apkfile.exists()) {
            return;
        }
        com.dorravik.cherry.db.VodDao.chmodPath(apkfile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces every flag, so on this path the intent carries only the read grant
            // and the installer starts in this activity's task.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            String path;
            try {
                // If the canonical path cannot be resolved, installation stops with
                // IllegalArgumentException before any URI is built.
                path = apkfile.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + apkfile);
            }

            // 按 FileProvider 配置的根目录生成 content:// 地址
            uri = FileProvider.getUriForFile(this, "com.dorravik.cherry.provider", apkfile);
            // getUriForFile above throws IllegalArgumentException unless the authority matches a
            // declared FileProvider and the file lies under one of its configured roots.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 获取连接服务
        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays 0 if the package lookup throws NameNotFoundException, so versionCode is 0 in that
        // case.
        int version = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = version;
    }

    @Override
    public void onDestroy() {
        // Only a dialog that is still showing is dismissed and has its views and formatter
        // dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.percentFormat = null;
            progressDialog.progress = null;

            progressDialog.contentView = null;
            progressDialog.percentText = null;
            progressDialog.progressBar = null;
        }
        // A null target skips this step; otherwise the loader's queued messages are removed and
        // its OkHttp call is cancelled unless it is already cancelled.
        DetailLoader loader = (DetailLoader) updateChecker.target;
        if (loader != null) {
            //清理线程
            ((Handler) loader.handler).removeCallbacksAndMessages(null);
            Call call = (Call) loader.call;
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        // The listener is cleared under the task's own lock, the same lock onResume takes to set
        // it, so the downloader holds no reference to this activity.
        UpdateDownloader task = StartApplication.getInstance().downloadTask;
        if (task != null) {
            synchronized (task) {
                task.listener = null;
            }
        }
        updateChecker = null;
        networkDialog = null;
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each receiver is unregistered once per registration in onResume, so a pause does not
        // unregister it twice; a second unregister throws IllegalArgumentException.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        // This also drops a pending updateCheckTask posted by onApkError, so that retry is lost
        // while the activity is paused.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter connectivityFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        // Whichever activity resumed last becomes the download listener, so progress and
        // completion callbacks reach the visible screen.
        UpdateDownloader task = StartApplication.getInstance().downloadTask;
        if (task != null) {
            synchronized (task) {
                task.listener = this;
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("tve.download.compelet");
        filter.addAction("tve.download.failed");
        filter.addAction("tve.download.downloading");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // App-private actions: from Android 14 such a receiver must say it is not exported.
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    @Override
    public final void onApkError(ApkInfoItem apkInfo) {
        // Waits 300000 ms, which is 5 minutes, before updateCheckTask runs.
        mainHandler.postDelayed(updateCheckTask, 300000);
    }

    @Override
    public final void onProgress(long total, long loaded) {
        // Progress may arrive off the UI thread, so the update is posted there as a
        // ProgressUpdateLongTask carrying total and loaded.
        runOnUiThread(new ProgressUpdateLongTask(this, total, loaded));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, all of Glide's memory cache is cleared; every level, this one
        // included, is then passed on to Glide's own trimMemory.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            //界面隐藏时清除缓存
            com.bumptech.glide.Glide.get(this).clearMemory();
        }
        com.bumptech.glide.Glide.get(this).trimMemory(level);
    }
}
