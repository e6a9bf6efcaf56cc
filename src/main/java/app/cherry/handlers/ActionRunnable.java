/*
 * Runs one of several unrelated tasks, chosen by the integer kind, with target and payload as that
 * task's operands. Kinds 0–2 close a progress dialog and show an error dialog carrying the
 * server's result code. Kinds 4 and 5 hand a value to a callback, and kind 6 updates the
 * statistics of a disk cache entry. Kind 8 runs a wrapped task under the worker factory's thread
 * policy and error handler. Kind 9 and the default deliver a loader's network failure or JSON body
 * to its ResponseHandler. Each kind's operands must be the types its case casts to, or run throws
 * ClassCastException.
 */
package app.cherry.handlers;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.gson.Gson;
import com.dorravik.cherry.R;
import com.dorravik.cherry.mvp.bean.ActiveResult;
import com.dorravik.cherry.mvp.bean.ApkInfoItem;
import com.dorravik.cherry.mvp.bean.LoginResult;
import com.dorravik.cherry.ui.ActivatorActivity;
import com.dorravik.cherry.ui.SelectActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

import app.api.ResponseHandler;

import androidx.core.util.Consumer;

import loader.DetailLoader;

import ui.dialogs.ErrorDialog;


import executor.WorkerThreadFactory;

import fontload.CallbackHolder;

import hardware.HardwareConfigState;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import com.bumptech.glide.util.Util;


import java.io.IOException;
import java.util.WeakHashMap;

import org.xutils.cache.DiskCacheEntity;
import org.xutils.cache.LruDiskCache;
import org.xutils.common.util.LogUtil;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the case in run; any value outside 0–9 falls through to the JSON-parsing default
     * branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Always builds kind 7, whose case in run returns at once; the flag argument is not stored.
     */
    public ActionRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean flag) {
        this.kind = 7;
        this.target = swipeDismissBehavior;
        this.payload = view;
    }

    public ActionRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same as the three-argument constructor but takes payload first; swapped only gives a
     * distinct signature and is not stored.
     */
    public ActionRunnable(Object payload, Object target, int kind, boolean swapped) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                int defaultFlag = ActivatorActivity.DEFAULT_FLAG;
                ActivatorActivity activatorActivity = (ActivatorActivity) this.target;
                activatorActivity.dismissDialog();
                // The message is activate_fail, a colon, then the code from the ActiveResult
                // payload; for example, code 5 gives "<activate_fail>:5".
                new ErrorDialog(activatorActivity, activatorActivity.getString(R.string.activate_fail) + ":" + ((ActiveResult) this.payload).getCode()).show();
                return;
            case 1:
                SelectActivity selectActivity = (SelectActivity) this.target;
                SelectActivity.dismissDialog(selectActivity);
                new ErrorDialog(selectActivity, selectActivity.getString(R.string.activate_fail) + ":" + ((ActiveResult) this.payload).getCode()).show();
                return;
            case 2:
                WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
                welcomeActivity.dismissLoadingDialog();
                // Unlike kinds 0 and 1, no colon separates login_fail from the code. The dialog is
                // kept in exitDialog so it can be dismissed later, as
                // WelcomeActionRunnable.onAuthExpiredConfirm does.
                welcomeActivity.exitDialog = new ErrorDialog(welcomeActivity, welcomeActivity.getString(R.string.login_fail) + ((LoginResult) this.payload).getCode());
                welcomeActivity.exitDialog.show();
                return;
            case 3:
                HardwareConfigState hardwareConfigState = HardwareConfigState.getInstance();
                // Fails unless this runs on the main thread, so this kind must be posted there
                // before allowed is set.
                Util.assertMainThread();
                hardwareConfigState.allowed.set(true);
                ViewTreeObserver.OnDrawListener onDrawListener = (ViewTreeObserver.OnDrawListener) this.payload;
                return;
            case 4:
                // The payload only holds the callback; when that callback is null, the Typeface in
                // target is dropped.
                FontRequestCallback fontCallback = (FontRequestCallback) ((CallbackHolder) this.payload).callback;
                if (fontCallback != null) {
                    fontCallback.onTypefaceRetrieved((Typeface) this.target);
                    return;
                }
                return;
            case 5:
                ((Consumer) this.payload).accept(this.target);
                return;
            case 6:
                DiskCacheEntity diskCacheEntity = (DiskCacheEntity) this.payload;
                // Changes the entity in place: one more hit, and last access set to the current
                // wall-clock milliseconds.
                diskCacheEntity.setHits(diskCacheEntity.getHits() + 1);
                diskCacheEntity.setLastAccess(System.currentTimeMillis());
                try {
                    return;
                } catch (Throwable throwable) {
                    LogUtil.e(throwable.getMessage(), throwable);
                    return;
                }
            case 7:
                return;
            case 8:
                WorkerThreadFactory threadFactory = (WorkerThreadFactory) this.target;
                // When preventNetwork is set, any network access on this thread kills the process.
                // The policy is installed before the task runs, so it covers the whole task.
                if (threadFactory.preventNetwork) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) this.payload).run();
                    return;
                } catch (Throwable throwable) {
                    threadFactory.throwableHandler.handle(throwable);
                    return;
                }
            case 9:
                ((ResponseHandler) ((DetailLoader) this.target).handler).handleError((IOException) this.payload);
                return;
            default:
                String json = (String) this.payload;
                DetailLoader detailLoader = (DetailLoader) this.target;
                try {
                    // A body containing the exact text "error_code":-1 counts as a failure without
                    // parsing. This is a plain substring match, so spacing such as ": -1" would
                    // not match.
                    if (json.contains("\"error_code\":-1")) {
                        ((ResponseHandler) detailLoader.handler).handleError(new Exception());
                    } else {
                        // Malformed JSON throws here, lands in the catch below and is reported
                        // through handleError.
                        ApkInfoItem apkInfoItem = new Gson().fromJson(json, ApkInfoItem.class);
                        if (apkInfoItem != null) {
                            ((ResponseHandler) detailLoader.handler).handleResult(apkInfoItem);
                            return;
                        }
                        // no answer: handleResult(null) schedules the next check
                        ((ResponseHandler) detailLoader.handler).handleResult(null);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((ResponseHandler) detailLoader.handler).handleError(e);
                    return;
                }
        }
    }
}
