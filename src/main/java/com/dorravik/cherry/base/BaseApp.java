/*
 * Application base that starts xUtils with debug off through initLibraries in onCreate; subclasses
 * may override initLibraries.
 */
package com.dorravik.cherry.base;

import android.app.Application;

import org.xutils.x;

public abstract class BaseApp extends Application {

    public void initLibraries() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLibraries();
    }
}
