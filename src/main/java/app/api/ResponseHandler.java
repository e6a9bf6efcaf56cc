/*
 * Sends the app's HTTP requests (update lookup, activation, login, category and channel lists) and
 * turns each reply or failure into actions on the screen that asked for it. Both handleResult and
 * handleError branch on kind: 0 is the update check on a BaseActivity, 1 is channels and 2 is
 * categories on MainActivity, 3 is activation on an ActiveCallback, 4 is EPG statistics on
 * MainActivity, and any other value is login on WelcomeActivity. Each branch casts view to the
 * type for its kind, so a kind paired with the wrong view fails with ClassCastException. The
 * channel and category requests reuse an ApiSession stored in target.
 */
package app.api;


import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.cherry.handlers.ActionRunnable;
import app.cherry.handlers.MainActivityTask;
import app.cherry.handlers.SortComparator;
import app.cherry.handlers.WelcomeActionRunnable;

import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.bean.ActiveParam;
import com.dorravik.cherry.mvp.bean.ActiveResult;
import com.dorravik.cherry.mvp.bean.ApkInfoItem;
import com.dorravik.cherry.mvp.bean.LoginResult;
import com.dorravik.cherry.mvp.bean.ServicesRequest;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.mvp.beanResult.EpgStatResult;
import com.dorravik.cherry.mvp.beanResult.GetChannelsResult;
import com.dorravik.cherry.mvp.beanResult.GetColumnsResult;
import com.dorravik.cherry.ui.InputPasswordActivity;
import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.ui.SelectActivity;
import com.dorravik.cherry.ui.SettingPasswordActivity;
import com.dorravik.cherry.ui.WelcomeActivity;

import okhttp3.Request;

import okhttp3.OkHttpClient;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import loader.DetailLoader;

import net.HttpUtil;

import network.ApiSession;
import network.ResponseCallback;

import org.xutils.ex.HttpException;


import okhttp3.MediaType;

import task.TaskBase;

import download.UpdateDownloader;

import util.UrlUtil;

import views.ActiveCallback;
import views.BaseView;
import views.EpgView;
import views.MainColumnsView;
import views.MainView;
import views.WelcomeView;

import okhttp3.Call;

// Sends the app's requests and hands their results or failures to the view; kind selects which one.
public final class ResponseHandler extends TaskBase {
    /**
     * Untyped helper for the request methods. The BaseView constructor puts a DetailLoader here,
     * which requestAppDetail casts back. requestCategories and requestChannels cast it to
     * ApiSession, so code using the (kind, view) constructor must assign an ApiSession before
     * calling them.
     */
    public Object target;
    /**
     * Fixed for the life of the instance. Values 0 to 4 select their own branches, and every other
     * value falls into the login handling in the default branches.
     */
    public final int kind;

    /**
     * General constructor; it leaves target null.
     */
    public ResponseHandler(int kind, Object view) {
        // The view that every handler branch casts is the object handed to TaskBase here.
        super(1, view);
        this.kind = kind;
    }

    /**
     * Update-check constructor: it fixes kind 0 and creates the DetailLoader that requestAppDetail
     * enqueues through.
     */
    public ResponseHandler(BaseView baseView) {
        super(1, baseView);
        this.kind = 0;
        DetailLoader loader = new DetailLoader(14, false);
        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none, so this constructor must run on a thread with a Looper, such as the main
        // thread.
        loader.handler = new Handler();
        this.target = loader;
    }

    /**
     * Activation constructor: kind 3 with the callback as view. target stays null, so reportActive
     * is the request method that suits it.
     */
    public ResponseHandler(final ActiveCallback callback) {
        super(1, callback);
        this.kind = 3;
    }

    /**
     * Every branch prints the stack trace and then recovers in its own way: it reschedules,
     * retries, clears state or moves to another domain.
     */
    public final void handleError(final Throwable error) {
        switch (this.kind) {
            case 0: {
                error.printStackTrace();

                if (!(error instanceof TimeoutException) && !(error instanceof ConnectException)) {
                    final boolean socketTimeout = error instanceof SocketTimeoutException;
                }
                // A failed update check shows nothing to the user. It only posts updateCheckTask
                // again after 300000 ms, which is five minutes, so checks keep repeating at that
                // interval while they fail.
                final BaseActivity activity = (BaseActivity) (BaseView) view;
                activity.mainHandler.postDelayed(activity.updateCheckTask, 300000L);

                final boolean httpError = error instanceof HttpException;
                return;
            }

            case 1: {
                error.printStackTrace();

                MainActivity activity = (MainActivity) (MainView) view;
                error.toString();
                // The retry counter lives on the activity. If it starts at 0, failures seen at
                // counts 0, 1 and 2 each post MainActivityTask 9 one second later, and the fourth
                // failure takes the else branch.
                if (activity.channelsRetryCount < 3) {
                    activity.messageHandler.postDelayed(new MainActivityTask(activity, 9), 1000L);
                    ++activity.channelsRetryCount;
                } else {
                    // Once retries run out, the loading dialog is dismissed on the UI thread and
                    // keys are unlocked, so the screen becomes usable even without a channel list.
                    activity.runOnUiThread(activity::dismissLoadingDialog);
                    MainActivity.canHandleKeys = true;
                }

                // EPG statistics are requested whether or not a retry was scheduled, just as the
                // success path does.
                activity.requestEpgStatistics();

                final boolean httpError = error instanceof HttpException;
                return;
            }

            case 2: {
                error.printStackTrace();

                MainActivity activity = (MainActivity) (MainColumnsView) view;
                error.toString();
                // Same three-retry pattern with MainActivityTask 10. There is no else branch, so
                // after the third retry further category failures change nothing.
                if (activity.categoriesRetryCount < 3) {
                    activity.messageHandler.postDelayed(new MainActivityTask(activity, 10), 1000L);
                    ++activity.categoriesRetryCount;
                }
                System.currentTimeMillis();
                return;
            }

            case 3: {
                error.printStackTrace();

                ActiveCallback callback = (ActiveCallback) view;
                error.toString();

                // The failure goes straight to the callback; no retry happens here.
                callback.onActiveFailed();
                return;
            }

            case 4: {
                error.printStackTrace();

                MainActivity activity = (MainActivity) (EpgView) view;
                error.toString();
                // Clearing epgStatResult before buildEpgRequests makes the requests get built with
                // no statistics, instead of with a stale result from an earlier call.
                activity.epgStatResult = null;
                activity.buildEpgRequests();
                return;
            }

            default: {
                error.printStackTrace();

                WelcomeActivity activity = (WelcomeActivity) (WelcomeView) view;
                error.toString();
                // retry the current domain once before moving on to the next one
                if (++activity.retryCount < 2) {
                    // retryCount is incremented before the test. From 0, the first failure gives
                    // 1, which is below 2, so the same domain is tried again; the second gives 2,
                    // which falls through to the next domain.
                    DomainInfo currentDomain = activity.domainManager.getCurrentDomain();
                    if (currentDomain == null) {
                        // With no current domain the method returns without retrying and without
                        // telling the user.
                        return;
                    }
                    activity.requestManager.login(activity.activeParam,
                            "http://" + currentDomain.domain + ":" + currentDomain.port + "/aaa/login");
                } else {
                    // The counter is reset so the next domain also gets two attempts.
                    activity.retryCount = 0;

                    DomainInfo nextDomain = activity.domainManager.getNextDomain1();
                    if (nextDomain == null) {
                        // When getNextDomain1 has no more domains, retrying ends and
                        // WelcomeActionRunnable action 0 runs on the UI thread.
                        activity.runOnUiThread(new WelcomeActionRunnable(activity, 0));
                        return;
                    }
                    activity.requestManager.login(activity.activeParam,
                            "http://" + nextDomain.domain + ":" + nextDomain.port + "/aaa/login");
                }
                return;
            }
        }
    }

    /**
     * Receives the parsed reply for the instance's kind. result may be null, and each branch
     * either checks for null or passes the value on unchanged.
     */
    public final void handleResult(final Object result) {
        switch (this.kind) {
            case 0: {
                final ApkInfoItem apkInfo = (ApkInfoItem) result;
                // A null update reply is treated like a failure: the check is rescheduled five
                // minutes later.
                if (apkInfo == null) {
                    final BaseActivity activity = (BaseActivity) (BaseView) view;
                    activity.mainHandler.postDelayed(activity.updateCheckTask, 300000L);
                    return;
                }
                final BaseActivity activity = (BaseActivity) (BaseView) view;

                apkInfo.getVersioncode();
                // The server's version code is a string parsed with Integer.valueOf, so a
                // non-numeric value throws NumberFormatException. A download starts only when the
                // server code is strictly greater and an APK path is present; for example,
                // installed 12 against "13" downloads, while "12" does nothing and schedules no
                // further check.
                if (activity.versionCode < Integer.valueOf(apkInfo.getVersioncode()) && apkInfo.getApk_path() != null) {
                    final Context applicationContext = activity.getApplicationContext();

                    final String message = activity.getString(R.string.force_update);
                    new Handler();

                    // The message toast uses the custom toast_view layout, is placed 40 px above
                    // the bottom and shows for the long duration.
                    final View toastView = ((LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_view, null);
                    ((TextView) toastView.findViewById(R.id.toast_msg)).setText(message);
                    Log.i("ToastUtil", "Toast start...");
                    final Toast toast = new Toast(applicationContext);
                    Log.i("ToastUtil", "Toast create...");
                    toast.setGravity(Gravity.BOTTOM, 0, 40);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(toastView);
                    toast.show();
                    Log.i("ToastUtil", "Toast show...");
                    final String apkPath = apkInfo.getApk_path();
                    final File downloadDir = new File(activity.getFilesDir() + "/download");
                    // The download folder is files/download under the app's files directory. When
                    // it is absent, or the path is a file, mkdirs is called and VodDao.chmodPath
                    // is applied to it.
                    if (!downloadDir.exists() || downloadDir.isFile()) {
                        downloadDir.mkdirs();
                        VodDao.chmodPath(downloadDir.getAbsolutePath());
                    }
                    final ApkInfoItem downloadTask = new ApkInfoItem();
                    downloadTask.setPackageName(activity.getPackageName());
                    downloadTask.setApk_path(apkPath);
                    // The target file is named after the package, for example
                    // files/download/<package>.apk.
                    downloadTask.setFile(downloadDir.getAbsolutePath() + "/" + downloadTask.getPackageName() + ".apk");
                    final File apkFile = new File(downloadTask.getFile());
                    downloadTask.getFile();

                    // probe whether the download folder is writable, else fall back to the files folder
                    if (!apkFile.exists()) {
                        try {
                            // Creating and then deleting an empty file tests the location. Any
                            // exception switches the target to <package>.apk directly in the files
                            // directory.
                            apkFile.createNewFile();
                            VodDao.chmodPath(downloadTask.getFile());
                            apkFile.delete();
                        } catch (Exception ex) {
                            String filesDir = activity.getFilesDir().toString();
                            downloadTask.setFile(new File(filesDir).getAbsolutePath() + "/" + downloadTask.getPackageName() + ".apk");
                        }
                    } else if (apkFile.exists()) {
                        // A leftover APK from an earlier run is deleted so the download starts
                        // from an empty file.
                        apkFile.delete();
                    }
                    final Context downloadContext = activity.getApplicationContext();
                    final UpdateDownloader downloader = new UpdateDownloader();
                    // The downloader's fields are set directly before start. The activity becomes
                    // its listener, and the instance is kept in StartApplication.downloadTask so
                    // it can be reached from outside this method.
                    downloader.apkInfo = null;
                    downloader.cancelled = false;
                    downloader.context = downloadContext;
                    downloader.apkInfo = downloadTask;
                    downloader.listener = activity;
                    StartApplication.getInstance().downloadTask = downloader;
                    downloader.start();
                }
                return;
            }

            case 1: {
                final GetChannelsResult getChannelsResult = (GetChannelsResult) result;
                final MainActivity activity = (MainActivity) (MainView) view;

                // Only a non-null reply with a non-empty list replaces the channel data. Otherwise
                // the current lists stay as they are, and EPG statistics are still requested
                // below.
                if (getChannelsResult != null) {
                    if (getChannelsResult.getData() != null && getChannelsResult.getData().size() > 0) {
                        final List<Channel> data = getChannelsResult.getData();
                        // The server's version is saved under the "channel" preference key; commit
                        // writes synchronously.
                        activity.channelsVersion = getChannelsResult.getVer();
                        data.size();
                        StartApplication.getInstance();
                        StartApplication.preferences.edit().putInt("channel", activity.channelsVersion).commit();
                        final List<Channel> allChannels = activity.allChannels;
                        // allChannels is cleared and refilled in place, so every holder of this
                        // same list object sees the new contents.
                        allChannels.clear();
                        // The raw list is persisted through VodDao before it is sorted.
                        activity.vodDao.addAllChannels(data);
                        final int size = data.size();
                        for (int i = 0; i < size; ++i) {
                            if (data.get(i).getName() != null && data.get(i).getName().length() > 0) {
                                data.get(i).getName();
                                String fullName = (new String[]{"", ""})[0];
                                data.get(i).setFull_name(fullName);
                            }
                        }
                        allChannels.addAll(data);
                        // The sorted allChannels list itself, not a copy, is stored under the
                        // first entry of categoryNames, so later changes to allChannels show up
                        // there as well.
                        Collections.sort(allChannels, new SortComparator(4));
                        activity.channelsByCategory.put(activity.categoryNames.get(0), allChannels);

                        // canHandleKeys being false marks the first load. In that case the visible
                        // list is filled, grouped and loaded, the dialog is dismissed,
                        // MainActivityTask 8 runs and keys are unlocked. Later refreshes only
                        // update allChannels and the map.
                        if (!MainActivity.canHandleKeys) {
                            activity.currentChannels.addAll(allChannels);
                            activity.groupChannelsByCategory();
                            activity.loadCurrentGroup();
                            activity.runOnUiThread(activity::dismissLoadingDialog);
                            activity.runOnUiThread(new MainActivityTask(activity, 8));
                            MainActivity.canHandleKeys = true;
                        }
                    }
                }

                // Every channel reply, empty or not, leads to the EPG statistics request, which
                // chains into kind 4.
                activity.requestEpgStatistics();
                return;
            }

            case 2: {
                final GetColumnsResult columnsResult = (GetColumnsResult) result;
                final MainActivity activity = (MainActivity) (MainColumnsView) view;

                // Only a non-empty category list replaces anything, so a null or empty reply keeps
                // both the database and the in-memory categories.
                if (columnsResult != null && columnsResult.getData() != null && columnsResult.getData().size() > 0) {
                    columnsResult.getData().size();
                    final VodDao vodDao = activity.vodDao;
                    // Delete-then-add makes the database hold exactly the server's categories.
                    vodDao.deleteCategoryAll();
                    vodDao.addAllCategorys(columnsResult.getData());
                    activity.categories.clear();
                    final String allName = activity.getString(R.string.all_channel);
                    final String label;
                    // Two local entries are inserted ahead of the server's categories, so index 0
                    // is the all-channels category and index 1 is favourites.
                    final Category allCategory = new Category(allName, "", 0, label = activity.getString(R.string.all_channel));
                    allCategory.setLocal(true);
                    activity.categories.add(allCategory);
                    final String favoriteName = activity.getString(R.string.Favorite);
                    final String label2;
                    final Category favoriteCategory = new Category(favoriteName, "", 0, label2 = activity.getString(R.string.Favorite));
                    favoriteCategory.setLocal(true);
                    activity.categories.add(favoriteCategory);
                    activity.categories.addAll(columnsResult.getData());
                    // Channels are regrouped after the category list changes, so the grouping
                    // matches the new categories.
                    activity.groupChannelsByCategory();
                    activity.categoriesVersion = columnsResult.getVer();
                    activity.categories.size();
                    StartApplication.getInstance();
                    // The categories version is saved under the "category" preference key.
                    StartApplication.preferences.edit().putInt("category", activity.categoriesVersion).commit();
                }
                return;
            }

            case 3: {
                final ActiveResult activeResult = (ActiveResult) result;
                ((ActiveCallback) view).onActiveResult(activeResult);
                return;
            }

            case 4: {
                EpgStatResult epgStatResult = (EpgStatResult) result;
                final MainActivity activity = (MainActivity) (EpgView) view;

                // Stored before buildEpgRequests so that the request building reads the fresh
                // statistics.
                activity.epgStatResult = epgStatResult;
                activity.buildEpgRequests();
                return;
            }

            default: {
                LoginResult loginResult = (LoginResult) result;
                WelcomeActivity activity = (WelcomeActivity) (WelcomeView) view;

                // Only a non-null reply with code 0 counts as a successful login; every other
                // outcome goes to the failure handling after this block.
                if (loginResult != null && loginResult.getCode() == 0) {
                    loginResult.getToken();
                    loginResult.getExpireAt();
                    loginResult.getAuthEndTime();
                    loginResult.getAuthBy();
                    // The token stored in StartApplication.tag is what requestCategories and
                    // requestChannels later send in their token header.
                    StartApplication.getInstance().tag = loginResult.getToken();
                    StartApplication.getInstance();
                    loginResult.getExpireAt();

                    StartApplication.getInstance();
                    // The authorization end, the authBy value and the authorization start are each
                    // committed to preferences under their own keys.
                    StartApplication.preferences.edit().putInt("authEnd", loginResult.getAuthEndTime()).commit();
                    StartApplication.getInstance();
                    StartApplication.preferences.edit().putString("authBy", loginResult.getAuthBy()).commit();
                    StartApplication.getInstance();
                    StartApplication.preferences.edit().putInt("authStart", loginResult.getAuthCreateAt()).commit();

                    int index = 0;
                    // Each domain manager is replaced only when the reply carries a non-empty
                    // list. A missing or empty list keeps the manager already held by
                    // StartApplication.
                    if (loginResult.getPlay_domains() != null && loginResult.getPlay_domains().size() > 0) {
                        for (int playIndex = 0; playIndex < loginResult.getPlay_domains().size(); playIndex++) {
                            loginResult.getPlay_domains().get(playIndex);
                        }

                        List<String> playDomains = loginResult.getPlay_domains();
                        DomainMananger playManager = new DomainMananger(playDomains);
                        StartApplication.getInstance().backupDomainManager = playManager;
                    }

                    if (loginResult.getEpg_domains() != null && loginResult.getEpg_domains().size() > 0) {
                        for (; index < loginResult.getEpg_domains().size(); index++) {
                            loginResult.getEpg_domains().get(index);
                        }

                        List<String> epgDomains = loginResult.getEpg_domains();
                        DomainMananger epgManager = new DomainMananger(epgDomains);
                        StartApplication.getInstance().mainDomainManager = epgManager;
                    }

                    // WelcomeActionRunnable action 3 is run on the UI thread before navigation.
                    activity.runOnUiThread(new WelcomeActionRunnable(activity, 3));

                    StartApplication.getInstance();
                    String password = StartApplication.preferences.getString("password", "");
                    // With a default of "", a missing password key reads as empty. Both an empty
                    // and a null value lead to SettingPasswordActivity, and any stored password
                    // leads to InputPasswordActivity.
                    Intent nextScreen = password != null ? TextUtils.isEmpty(password) ? new Intent(activity, SettingPasswordActivity.class)
                            : new Intent(activity, InputPasswordActivity.class) : new Intent(activity, SettingPasswordActivity.class);

                    activity.startActivity(nextScreen);
                    // The welcome screen finishes so it is not left behind the next screen.
                    activity.finish();
                    return;
                }

                // Outcomes on failure: a null reply runs action 5; codes 20001 and 20005 open
                // SelectActivity and finish the welcome screen; code 20002 runs action 4; any
                // other code runs ActionRunnable action 2 with the reply.
                activity.dismissLoadingDialog();
                if (loginResult == null) {
                    activity.runOnUiThread(new WelcomeActionRunnable(activity, 5));
                } else if (loginResult.getCode() != 20001 && loginResult.getCode() != 20005) {
                    if (loginResult.getCode() == 20002) {
                        activity.runOnUiThread(new WelcomeActionRunnable(activity, 4));
                    } else {
                        activity.runOnUiThread(new ActionRunnable(activity, loginResult, 2));
                    }
                } else {
                    activity.startActivity(new Intent(activity, SelectActivity.class));
                    activity.finish();
                }
                return;
            }
        }
    }

    /**
     * Works only on instances made by the BaseView constructor; with a null target, loader is null
     * and the assignment to loader.call throws NullPointerException.
     */
    public void requestAppDetail() {
        DetailLoader loader = (DetailLoader) this.target;

        Request.Builder requestBuilder = new Request.Builder();
        // The installed package name is sent as the query parameter.
        requestBuilder.url("http://update.example/app/detail/get?package=" + StartApplication.getInstance().getPackageName());
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // A new client is built on every call, with StartApplication's sessionFour as its
        // interceptor.
        clientBuilder.addInterceptor(StartApplication.getInstance().sessionFour);
        OkHttpClient client = clientBuilder.build();

        Call call = client.newCall(request);

        // The call is kept on the loader, and a new DetailLoader built from the loader, this
        // handler and 13 receives the response.
        loader.call = call;
        call.enqueue(new DetailLoader(loader, this, 13));
    }

    /**
     * The ActiveParam is serialized to JSON with Gson, encrypted with HttpUtil.encrypt and posted
     * with the JSON media type.
     */
    public void reportActive(final ActiveParam param, String url) {
        Request request;
        try {
            MediaType mediaType = HttpUtil.parseMediaType("application/json; charset=utf-8");
            String json = new Gson().toJson(param, ActiveParam.class);
            String encrypted;
            try {
                encrypted = HttpUtil.encrypt(json);
            } catch (Exception ex) {
                // An encryption failure is rethrown as RuntimeException. The catch below handles
                // only IllegalArgumentException, so this exception reaches the caller instead of
                // handleError.
                throw new RuntimeException(ex);
            }
            RequestBody body = RequestBody.create(mediaType, encrypted);

            String host = UrlUtil.getHost(url);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Cache-Control", "no-cache");
            // The Host header is set explicitly from the host part of the URL.
            requestBuilder.addHeader("Host", host);
            requestBuilder.url(url);
            requestBuilder.method("POST", body);
            request = requestBuilder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // A URL that Request.Builder rejects throws IllegalArgumentException. That is routed
            // to handleError on the calling thread, so the view takes the same path as for a
            // network failure.
            this.handleError(e);
            return;
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(StartApplication.getInstance().sessionOne);
        // Connect, read and write each time out after 5 seconds, and a timeout surfaces as a
        // failure of the call.
        clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5L, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        // The reply is handled by a ResponseCallback built with this handler and 2.
        client.newCall(request).enqueue(new ResponseCallback(this, 2));
    }

    /**
     * Builds the same encrypted POST as reportActive, but with ResponseCallback 4. Its
     * IllegalArgumentException path runs handleError, which for the login kind moves through the
     * retry and domain logic.
     */
    public void login(final ActiveParam param, String url) {
        Request request;
        try {
            MediaType mediaType = HttpUtil.parseMediaType("application/json; charset=utf-8");
            String json = new Gson().toJson(param, ActiveParam.class);
            String encrypted;
            try {
                encrypted = HttpUtil.encrypt(json);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            RequestBody body = RequestBody.create(mediaType, encrypted);

            String host = UrlUtil.getHost(url);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Cache-Control", "no-cache");
            requestBuilder.addHeader("Host", host);
            requestBuilder.url(url);
            requestBuilder.method("POST", body);
            request = requestBuilder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.handleError(e);
            return;
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(StartApplication.getInstance().sessionOne);
        clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(5L, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        client.newCall(request).enqueue(new ResponseCallback(this, 4));
    }

    /**
     * Asks for the category list. The body is plain JSON of a ServicesRequest with action
     * "categories", the domain and the version, and it is not encrypted.
     */
    public void requestCategories(int version, String url, String domain) {
        ServicesRequest servicesRequest = new ServicesRequest();
        servicesRequest.setAction("categories");
        servicesRequest.setDomain(domain);
        servicesRequest.setVersion(version);

        // target must already hold an ApiSession; its client is shared with requestChannels.
        ApiSession session = (ApiSession) target;

        Request request;
        try {
            RequestBody body = RequestBody.create(HttpUtil.parseMediaType("application/json; charset=utf-8"), new Gson().toJson(servicesRequest));

            String host = UrlUtil.getHost(url);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Cache-Control", "no-cache");
            // The token header carries the value that a successful login stored in
            // StartApplication.tag.
            requestBuilder.addHeader("token", StartApplication.getInstance().tag);
            requestBuilder.addHeader("Host", host);
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            requestBuilder.url(url);
            requestBuilder.method("POST", body);
            request = requestBuilder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.handleError(e);
            System.currentTimeMillis();
            return;
        }
        OkHttpClient client = session.client;

        // The new call is kept in session.call, replacing whatever call was stored there before,
        // including one made by requestChannels.
        session.call = client.newCall(request);
        // The reply is handled by a ResponseCallback built with this handler and 1.
        session.call.enqueue(new ResponseCallback(this, 1));

        System.currentTimeMillis();
    }

    /**
     * Works like requestCategories with the action "channels", and its reply is handled by a
     * ResponseCallback built with 0.
     */
    public void requestChannels(int version, String url, String domain) {
        ServicesRequest servicesRequest = new ServicesRequest();
        servicesRequest.setAction("channels");
        servicesRequest.setDomain(domain);
        servicesRequest.setVersion(version);

        ApiSession session = (ApiSession) target;

        Request request;
        try {
            RequestBody body = RequestBody.create(HttpUtil.parseMediaType("application/json; charset=utf-8"), new Gson().toJson(servicesRequest));

            String host = UrlUtil.getHost(url);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.addHeader("Cache-Control", "no-cache");
            requestBuilder.addHeader("token", StartApplication.getInstance().tag);
            requestBuilder.addHeader("Host", host);
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            requestBuilder.url(url);
            requestBuilder.method("POST", body);
            request = requestBuilder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.handleError(e);
            return;
        }

        OkHttpClient client = session.client;

        // session.call always holds the newest of the channel and category calls.
        session.call = client.newCall(request);
        session.call.enqueue(new ResponseCallback(this, 0));
    }
}
