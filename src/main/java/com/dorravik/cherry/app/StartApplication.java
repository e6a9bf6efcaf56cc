/*
 * Application class that keeps one reachable instance plus process-wide state: two
 * LoggingInterceptor sessions, two lazily built DomainMananger objects, a SharedPreferences file
 * with one shared editor, and the current UpdateDownloader. onCreate fills these in after BaseApp
 * starts xUtils. BaseActivity attaches itself to downloadTask as its listener, and onTerminate
 * marks that task cancelled.
 */
package com.dorravik.cherry.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorravik.cherry.base.BaseApp;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.ui.MainActivity;

import session.LoggingInterceptor;

import me.jessyan.autosize.AutoSizeConfig;

import org.xutils.x;

import download.UpdateDownloader;

public class StartApplication extends BaseApp {

    public static StartApplication instance;

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor prefsEditor;

    public LoggingInterceptor sessionOne, sessionFour;
    public LoggingInterceptor epgSession;
    public DomainMananger mainDomainManager;
    public DomainMananger backupDomainManager;
    public Handler handler = null;
    public MainActivity mainActivity = null;
    public UpdateDownloader downloadTask = null;
    public String tag = "";

    /**
     * Throws IllegalArgumentException until onCreate has stored the instance, which happens only
     * after super.onCreate returns.
     */
    public static StartApplication getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("StartApplication is null..");
        return instance;
    }

    @Override
    public final void initLibraries() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    /**
     * Created on first call and reused afterwards; the backup manager below is a separate object
     * with its own cursors.
     */
    public final DomainMananger getMainDomainManager() {
        if (mainDomainManager == null) {
            mainDomainManager = new DomainMananger();
        }
        return mainDomainManager;
    }

    public final DomainMananger getBackupDomainManager() {
        if (backupDomainManager == null) {
            backupDomainManager = new DomainMananger();
        }
        return backupDomainManager;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        initLibraries();

        sessionOne = new LoggingInterceptor();
        sessionOne.type = 1;
        sessionFour = new LoggingInterceptor();
        sessionFour.type = 4;
        // epgSession is the same object as sessionOne, not a third interceptor, so changes made
        // through one are seen through the other.
        epgSession = sessionOne;

        preferences = getSharedPreferences("newdtv_config", MODE_PRIVATE);
        // One editor is kept for the whole process; edits from any caller stay pending in it until
        // some caller commits or applies them.
        prefsEditor = preferences.edit();
        AutoSizeConfig.getInstance().setLog(false);
        AutoSizeConfig.getInstance().setCustomFragment(true)
                .setExcludeFontScale(true);
    }

    //结束进程
    @Override
    public final void onTerminate() {
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onTerminate();
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
