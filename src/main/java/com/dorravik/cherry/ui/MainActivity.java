/*
 * Runs the full-screen live TV screen. It loads categories, channels and programme guide data on
 * worker threads, groups the channels by category, and plays one channel in the main player and
 * optionally a second one in a picture-in-picture (PIP) window. Remote-control keys drive
 * everything through onKeyDown and onKeyUp: up and down move a cursor that is played when the key
 * is released, digits build a channel number, left enters timeshift, and MENU opens the PIP menu.
 * The main player gets a freshly signed URL on every switch, while the PIP player gets an unsigned
 * form, and both store their form on the shared Channel object. Timed work runs as numbered
 * messages and MainActivityTask runnables on messageHandler, which onPause empties and onDestroy
 * sets to null.
 */
package com.dorravik.cherry.ui;

import views.EpgView;
import views.MainColumnsView;
import views.MainView;

import utils.SpUtils;
import util.AppHelpers;
import util.UrlUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.media.AudioManagerCompat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.media3.exoplayer.ExoPlayer;

import okhttp3.RequestBody;

import app.cherry.handlers.ChannelFragment;
import app.cherry.handlers.DialogKeyListener;
import app.cherry.handlers.DispatchHandler;
import app.cherry.handlers.FocusEdgeRunnable;
import app.cherry.handlers.FocusListener;
import app.cherry.handlers.MainActivityTask;
import app.cherry.handlers.MultiKeyListener;
import app.cherry.handlers.MultiClickListener;
import app.cherry.handlers.PlayerMessageHandler;
import app.cherry.handlers.VideoPlayerController;

import com.google.gson.Gson;
import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.bean.SubscribeItem;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.bean.EpgStatRequest;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.mvp.beanResult.EpgStatResult;
import com.dorravik.cherry.task.EpgQuery;
import com.dorravik.cherry.task.EpgRequest;
import com.dorravik.cherry.task.EpgRequestManager;
import com.dorravik.cherry.view.RoundProgressBar;
import com.dorravik.cherry.view.TimeSeekBar;

import okhttp3.Request;

import ui.dialogs.LoadingDialog;
import ui.dialogs.VolumeDialog;


import okhttp3.logging.HttpLoggingInterceptor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.HttpUtil;

import adapters.ChannelAdapter;

import okhttp3.OkHttpClient;


import utils.AppGlobal;

import okhttp3.Call;

import network.ApiSession;
import network.ResponseCallback;

import app.api.ResponseHandler;

public class MainActivity extends BaseActivity implements MainColumnsView, MainView, EpgView {
    /**
     * Gate read at the top of onKeyDown: while it is false, every key except BACK is ignored and
     * reported as unhandled. This class only reads it, never assigns it.
     */
    public static boolean canHandleKeys;
    public LinearLayout timeshiftBackground;
    public PlayerView videoView;
    public TextView speedText;
    /**
     * Holds the single ChannelFragment created in onCreate; entry 0 is the fragment committed into
     * the menu container.
     */
    public ArrayList fragments;
    public LinearLayout programNoLayout;
    public TextView programNoText;
    public TextView programNameText;
    public PlayerView smallVideoView;
    public ConstraintLayout infoBar;
    public ImageView programImage;
    public ConstraintLayout pipWindow;
    public TextView barProgramNo;
    public TextView pipChannelName;
    public TextView barProgramName;
    public ImageView pipLoading;
    public TimeSeekBar progressBar;
    public TextView currentEpgText;
    public TextView nextEpgText;
    public ImageView barTimeshiftIcon;
    public ConstraintLayout channelListLayout;
    /**
     * Group index to category key, used to look up channelsByCategory. onCreate seeds it with the
     * localized All and Favorite labels, and syncCategoryNames replaces it with the category ids
     * of categories, in the same order.
     */
    public ArrayList<String> categoryNames;
    public String localeTag;
    public EpgRequestManager epgRequestManager;
    public ResponseHandler epgStatHelper;
    public AudioManager audioManager;
    public ImageView muteIcon;
    public int currentVolume;
    /**
     * Guide cache keyed by epg id, then by day in yyyyMMdd form (the dateFormat pattern), giving
     * that day's events. updateEpgInfo and the timeshift check in onKeyDown only read today's
     * list.
     */
    public ConcurrentHashMap<String, Map<String, List<Event>>> epgByChannel = new ConcurrentHashMap<>();
    /**
     * Category key to channel list. The lists under the first two keys are the allChannels and
     * favoriteChannels objects themselves, not copies, so clearing the map's lists (as onDestroy
     * does) empties those two as well.
     */
    public HashMap<String, List<Channel>> channelsByCategory = new HashMap<>();
    public final ArrayList<Channel> allChannels = new ArrayList<>();
    /**
     * The group being browsed. loadGroupChannels clears it and copies a group into it, so it is a
     * list separate from its source, and every channel index in this class points into it.
     */
    public ArrayList<Channel> currentChannels = new ArrayList<>();
    public final ArrayList<Channel> favoriteChannels = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();
    public LoadingDialog loadingDialog = null;
    /**
     * Digits typed so far, built as value * 10 + digit. commitNumberTask runs 1.5 s after the last
     * digit.
     */
    public Integer channelNumberInput = 0;
    public String pendingChannelInput = null;
    public boolean numberInputActive = false;
    public ResponseHandler categoriesRequest = null;
    public ResponseHandler channelsRequest = null;
    public final ResponseHandler domainRequestHelper = new ResponseHandler(this);
    public boolean exitPending = false;
    /**
     * Day-key format shared with the inner keys of epgByChannel; updateEpgInfo formats the current
     * date with it to find today's events.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public VolumeDialog volumeDialog = null;
    /**
     * Group of the playing channel, saved under LastGroup. playChannel syncs it to
     * currentGroupIndex, and the favourite branch of onKeyDown compares currentGroupIndex with 1
     * (the Favorite group).
     */
    public int lastGroupIndex = -1;
    public int currentGroupIndex = -1;
    /**
     * Group restored from preferences in onCreate. loadCurrentGroup tries it first and falls back
     * to group 0.
     */
    public int savedGroupIndex = -1;
    /**
     * Cursor moved by up and down without playing anything. onKeyUp later plays it, and
     * playingChannelIndex then records what is actually on screen.
     */
    public int currentChannelIndex = 0;
    public int playingChannelIndex = 0;
    public String lastChannelName = "";
    /**
     * Signed URL last handed to the main player, persisted as LASTProgrameCode by saveLastState.
     */
    public String currentPlayUrl = "";
    public VideoPlayerController playerController = null;
    public boolean timeshiftActive = false;
    /**
     * 3 makes updateEpgInfo move the seek bar with the live programme. Entering timeshift with
     * DPAD_LEFT sets 2, which stops that update so the bar stays where the user moves it.
     */
    public int playMode = 3;
    /**
     * Milliseconds from the start of the running programme to now. It is recomputed only while
     * timeshift is off.
     */
    public long timeshiftOffset = 0L;
    /**
     * Start of the programme shown in the info bar. playChannel resets it to 0, so the next
     * updateEpgInfo sees the running event as new and refills the bar.
     */
    public long programStart = 0L;
    /**
     * Length of that programme in milliseconds. It divides the progress scale and, minus
     * timeshiftOffset, gives the delay before the next guide update.
     */
    public long programDuration = 1L;
    /**
     * Matches progressBar.setMax(10000) in onCreate, so the progress is in ten-thousandths of the
     * programme.
     */
    public final float progressScale = 10000.0f;
    /**
     * Nine localized labels for reporting a playback problem, filled in onCreate.
     */
    public final ArrayList problemOptions = new ArrayList();
    public ChannelFragment channelFragment = null;
    public final ArrayList channelPanelList = new ArrayList();
    public final VodDao vodDao = VodDao.newInstances();
    public VideoPlayerController pipPlayerController = null;
    public int previousGroupIndex = -1;
    public int previousChannelIndex = -1;
    /**
     * True while the PIP menu is open, or was open when the channel list took over from it.
     * hideChannelList then reopens the menu; only the pip_close button clears it.
     */
    public boolean channelDialogShown = false;
    public LoadingDialog channelDialog = null;
    public Channel pipChannel = null;
    /**
     * Unsigned URL the PIP player was last given. playPipChannel does nothing for a channel whose
     * stored URL equals it.
     */
    public String pipPlayUrl = null;
    public int categoriesVersion = 0;
    public int channelsVersion = 0;
    public int categoriesRetryCount = 0;
    public int channelsRetryCount = 0;
    public EpgStatResult epgStatResult = null;
    /**
     * Per epg id, then per day, the etag already held. When set, buildEpgRequests compares against
     * it instead of querying the database.
     */
    public Map<String, Map<String, String>> epgMatchedEtags = null;
    /**
     * Both player handlers use PlayerMessageHandler, told apart by 0 for the PIP player and 1 for
     * the main player; each is passed to its VideoPlayerController.
     */
    public final Handler pipHandler = new Handler(new PlayerMessageHandler(this, 0));
    public final Handler playerHandler = new Handler(new PlayerMessageHandler(this, 1));
    public DispatchHandler messageHandler = new DispatchHandler(1, this);
    /**
     * Runnables posted 10 s ahead by scheduleHideChannelList, scheduleHideInfoBar and the PIP menu
     * code. Each post first removes the pending copy, so a new key press restarts the countdown
     * instead of stacking another one.
     */
    public final MainActivityTask hideChannelListTask = new MainActivityTask(this, 12);
    public final MainActivityTask hideInfoBarTask = new MainActivityTask(this, 13);
    public final MainActivityTask hideDialogTask = new MainActivityTask(this, 14);
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * A separate handler, so onPause, which only empties messageHandler, never drops a pending
     * commitNumberTask.
     */
    public final Handler numberHandler = new Handler();
    public final MainActivityTask commitNumberTask = new MainActivityTask(this, 6);
    // Unsigned form of currentPlayUrl (Channel.getPlayUrl()), for the "same stream" tests
    public String currentUnsignedUrl = "";
    public final List<SubscribeItem> subscriptions = new ArrayList<>();

    public static void restoreLastChannel(MainActivity activity) {
        // The lists are filled on worker threads while the channel panel refills currentChannels
        // here on the UI thread; the saved group is loaded once more so it is whole when played
        activity.currentChannels.clear();
        // Copying allChannels first makes currentChannels non-empty, so loadCurrentGroup loads the
        // saved group instead of only posting task 7. loadGroupChannels then clears the list and
        // refills it with that group.
        activity.currentChannels.addAll(activity.allChannels);
        activity.loadCurrentGroup();
        SharedPreferences namePrefs = SpUtils.sp;
        String name = "";
        if (namePrefs != null) {
            name = namePrefs.getString("LastChannelName", "");
        }
        SharedPreferences indexPrefs = SpUtils.sp;
        int index;
        if (indexPrefs == null) {
            index = 0;
        } else {
            index = indexPrefs.getInt("LastChannel", 0);
        }
        activity.lastChannelName = name;
        // A saved index outside the reloaded group falls back to 0. For example, a saved 40 in a
        // group of 30 channels plays the first channel.
        if (index >= 0 && index < activity.currentChannels.size()) {
            activity.currentChannelIndex = index;
        } else {
            activity.currentChannelIndex = 0;
        }
        // Message 4 is removed before it is sent, so only one copy is ever queued. playChannel
        // repeats the same pair right away.
        activity.messageHandler.removeMessages(4);
        activity.messageHandler.sendEmptyMessage(4);
        activity.playChannel(activity.currentChannelIndex);
    }

    public static void showInvalidNumberTip(MainActivity activity) {
        Toast toast = Toast.makeText(activity, R.string.tip_invalid_pro_number, Toast.LENGTH_SHORT);
        // Centered on screen and shifted 100 px down from the middle.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }

    public static void showLoadingDialog(MainActivity activity) {
        try {
            Dialog dialog = activity.loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // a failed dismiss is ignored, the dialog is replaced anyway
        } finally {
            // The finally clears the field even when dismiss throws, so a half-closed dialog is
            // never reused.
            activity.loadingDialog = null;
        }
        activity.loadingDialog = new LoadingDialog(activity);
        activity.loadingDialog.setCanceledOnTouchOutside(true);
        activity.loadingDialog.setCancelable(true);
        activity.loadingDialog.show();
        // 8 is View.GONE and 0 is View.VISIBLE, the raw visibility values used throughout this
        // class.
        if (activity.speedText.getVisibility() == 8) {
            activity.speedText.setVisibility(0);
        }
    }

    // Index of the event that is running now, or -1
    public static int findCurrentEventIndex(List list) {
        // Both comparisons are strict, so an event that starts or ends at exactly this millisecond
        // does not count, and a gap between events gives -1. With overlapping events the first
        // match in list order wins.
        long time = new Date().getTime();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (time > ((Event) list.get(i)).getStart() && time < ((Event) list.get(i)).getEnd()) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final void requestEpgStatistics() {
        // Created once with kind 4 and reused by every later call, including the midnight
        // reloadData.
        if (this.epgStatHelper == null) {
            ResponseHandler responseHandler = new ResponseHandler(4, this);
            this.epgStatHelper = responseHandler;
        }
        DomainMananger manager = StartApplication.getInstance().getMainDomainManager();
        DomainInfo nextDomain = null;
        if (manager != null) {
            nextDomain = manager.getNextDomain();
        }
        // With no domain available the request is skipped without any error reaching the handler.
        if (nextDomain == null) {
            return;
        }
        String url = "http://" + nextDomain.domain + ":" + nextDomain.port + "/epg/statistics";
        EpgStatRequest request = new EpgStatRequest();
        // The request body carries an empty epg id list.
        request.setEpgids(new ArrayList<>());
        ResponseHandler helper = this.epgStatHelper;
        Request httpRequest;
        // Building the request can throw IllegalArgumentException, for example on a URL that
        // OkHttp cannot parse. The error then goes to the handler and no call is made.
        try {
            RequestBody body = RequestBody.create(HttpUtil.parseMediaType("application/json; charset=utf-8"),
                    new Gson().toJson(request));
            String host = UrlUtil.getHost(url);
            Request.Builder builder = new Request.Builder();
            builder.addHeader("Cache-Control", "no-cache");
            builder.addHeader("Host", host);
            builder.addHeader("Accept-Encoding", "gzip");
            builder.url(url);
            builder.method("POST", body);
            httpRequest = builder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            helper.handleError(e);
            return;
        }
        // A new client is built on every call, with the application's epgSession interceptor and 5
        // s connect, read and write timeouts.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(StartApplication.getInstance().epgSession);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(5L, timeUnit);
        clientBuilder.readTimeout(5L, timeUnit);
        clientBuilder.writeTimeout(5L, timeUnit);
        OkHttpClient client = clientBuilder.build();
        // enqueue returns at once. The answer reaches the handler through ResponseCallback kind 3
        // on an OkHttp thread, not the UI thread.
        client.newCall(httpRequest).enqueue(new ResponseCallback(helper, 3));
    }

    public final int findChannelIndexByNumber(Integer number) {
        // Searches only the browsed group and returns the first channel whose number equals the
        // typed value. Typing 12 while Favorite is shown finds channel 12 only if it is a
        // favourite; otherwise it returns -1.
        for (int i = 0; i < currentChannels.size(); i++) {
            if (Integer.valueOf(currentChannels.get(i).getNumber()).intValue() == number.intValue()) {
                return i;
            }
        }
        return -1;
    }

    public final void buildEpgRequests() {
        // Does nothing while no channels are loaded. Otherwise it replaces epgRequestManager with
        // a fresh one fed the requests built below.
        ArrayList list = allChannels;
        if (list.size() > 0) {
            epgRequestManager = new EpgRequestManager();
            // Days from a week back to a week ahead
            Calendar startCalendar = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so these are seven days back and seven days ahead of now.
            startCalendar.add(5, -7);
            Date start = startCalendar.getTime();
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.add(5, 7);
            Date end = endCalendar.getTime();
            ArrayList<String> dates = new ArrayList<>();
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();
            Calendar cursor = Calendar.getInstance();
            cursor.setTime(date);
            // This loop adds today to today+6. After seven steps the cursor has reached or passed
            // end, because date was taken a moment after end's calendar, so before(end) fails.
            for (; date.before(end); date = cursor.getTime()) {
                dates.add(format.format(date));
                cursor.add(5, 1);
            }
            Date now = new Date();
            cursor.setTime(start);
            // This loop adds day-7 up to today, because start+7 days is the calendar's own
            // creation time, which is not after now. That is eight entries.
            for (; !start.after(now); start = cursor.getTime()) {
                dates.add(format.format(start));
                cursor.add(5, 1);
            }
            // Drops the second copy of today added by the past-days loop, leaving 14 days:
            // today..today+6, then day-7..day-1.
            dates.remove(dates.size() - 1);
            EpgStatResult statResult = this.epgStatResult;
            VodDao dao = vodDao;
            ArrayList<EpgRequest> requests;
            // With statistics, only days the server lists an etag for are candidates, and only
            // those whose held etag is missing or different are queried.
            if (statResult != null && statResult.getData() != null) {
                requests = new ArrayList<>();
                HashSet seen = new HashSet<>();
                Map<String, Map<String, String>> data = this.epgStatResult.getData();
                for (int i = 0; i < list.size(); i++) {
                    String epgId = ((Channel) list.get(i)).getEpg_id();
                    // Each epg id is handled once, even when several channels share it. Channels
                    // with no epg id, or with an id absent from the statistics, get no request.
                    if (epgId != null && !epgId.isEmpty() && !seen.contains(epgId) && data.get(epgId) != null) {
                        EpgRequest request = new EpgRequest();
                        request.setEpg_id(epgId);
                        seen.add(epgId);
                        ArrayList<EpgQuery> queries = new ArrayList<>();
                        Map<String, String> serverEtags = data.get(epgId);
                        Map matchedEtags = this.epgMatchedEtags;
                        Map localEtags;
                        // epgMatchedEtags takes precedence. Only when it is null is the database
                        // consulted day by day.
                        if (matchedEtags != null) {
                            localEtags = (Map) matchedEtags.get(epgId);
                        } else {
                            localEtags = null;
                        }
                        if (serverEtags != null) {
                            for (int j = 0; j < dates.size(); j++) {
                                String serverEtag = serverEtags.get(dates.get(j));
                                if (serverEtag != null) {
                                    String day = dates.get(j);
                                    String etag;
                                    boolean changed;
                                    if (localEtags != null) {
                                        etag = (String) localEtags.get(day);
                                        changed = etag == null || !serverEtag.equals(etag);
                                    } else {
                                        EpgDate epgDate = dao.queryEpgDate(epgId, day);
                                        // A missing day gets a database row with an empty etag.
                                        // The next run then finds a row instead of creating one,
                                        // and this run sends the empty etag.
                                        if (epgDate == null) {
                                            EpgDate newEpgDate = new EpgDate();
                                            newEpgDate.setEpg_id(epgId);
                                            newEpgDate.setDate(dates.get(j));
                                            newEpgDate.setEtag("");
                                            dao.updateEpgDate(newEpgDate);
                                            etag = "";
                                            changed = true;
                                        } else {
                                            etag = epgDate.getEtag();
                                            changed = etag == null || !serverEtag.equals(etag);
                                        }
                                    }
                                    // For example, a server etag "a" and a held etag "a" skip the
                                    // day, while a held "b" or no etag at all adds a query
                                    // carrying the held value.
                                    if (changed) {
                                        EpgQuery query = new EpgQuery();
                                        query.setDate(dates.get(j));
                                        query.setEtag(etag);
                                        queries.add(query);
                                    }
                                }
                            }
                            // An epg id whose days are all unchanged produces no request at all.
                            if (queries.size() > 0) {
                                request.setInfos(queries);
                                requests.add(request);
                            }
                        }
                    }
                }
            } else {
                // Without statistics, every one of the 14 days is queried for each distinct epg
                // id, with the stored etag or an empty one.
                requests = new ArrayList<>();
                HashSet seen = new HashSet<>();
                for (int i = 0; i < list.size(); i++) {
                    String epgId = ((Channel) list.get(i)).getEpg_id();
                    if (((Channel) list.get(i)).getEpg_id() != null && !((Channel) list.get(i)).getEpg_id().isEmpty()
                            && !seen.contains(((Channel) list.get(i)).getEpg_id())) {
                        EpgRequest request = new EpgRequest();
                        request.setEpg_id(epgId);
                        seen.add(epgId);
                        ArrayList<EpgQuery> queries = new ArrayList<>();
                        for (int j = 0; j < dates.size(); j++) {
                            EpgQuery query = new EpgQuery();
                            query.setDate(dates.get(j));
                            EpgDate epgDate = dao.queryEpgDate(epgId, dates.get(j));
                            if (epgDate != null) {
                                query.setEtag(epgDate.getEtag());
                            } else {
                                EpgDate newEpgDate = new EpgDate();
                                newEpgDate.setEpg_id(epgId);
                                newEpgDate.setDate(dates.get(j));
                                newEpgDate.setEtag("");
                                dao.updateEpgDate(newEpgDate);
                                query.setEtag("");
                            }
                            queries.add(query);
                        }
                        if (queries.size() > 0) {
                            request.setInfos(queries);
                            requests.add(request);
                        }
                    }
                }
            }
            // init may receive an empty list, for example when the statistics report nothing new.
            epgRequestManager.init(requests);
        }
    }

    // Run by the database load and by the category and channel answers, on their own threads: one
    // at a time, or two rebuilds interleave and list a group's channels twice
    public final synchronized void groupChannelsByCategory() {
        ArrayList list = allChannels;
        int size = list.size();
        // The map is rebuilt from scratch, with the first two keys pointing back at the shared all
        // and favourite lists. categoryNames must already hold at least two entries here.
        channelsByCategory.clear();
        channelsByCategory.put(categoryNames.get(0), list);
        channelsByCategory.put(categoryNames.get(1), favoriteChannels);
        // Each channel is checked against every category's channel id list, so a channel listed by
        // three categories is appended to three lists. A category's list is created on its first
        // member.
        for (int i = 0; i < size; i++) {
            if (categories.size() > 0) {
                int categoryCount = categories.size();
                for (int j = 0; j < categoryCount; j++) {
                    if (categories.get(j).getChannels() != null
                            && categories.get(j).getChannels().contains(((Channel) list.get(i)).getChannel_id())) {
                        if (channelsByCategory.get(categories.get(j).getCategory_id()) == null) {
                            channelsByCategory.put(categories.get(j).getCategory_id(), new ArrayList<>());
                        }
                        ((List) channelsByCategory.get(categories.get(j).getCategory_id())).add((Channel) list.get(i));
                    }
                }
            }
        }
    }

    public final void loadCurrentGroup() {
        ArrayList list = currentChannels;
        // With nothing to browse, it only posts task 7 on the UI thread and leaves the group
        // indexes as they were.
        if (list == null || list.isEmpty()) {
            try {
                runOnUiThread(new MainActivityTask(this, 7));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            syncCategoryNames();
            categoryNames.size();
            int savedGroup = this.savedGroupIndex;
            // The saved group is used when it is in range and loads at least one channel; the
            // assignment inside the call already records it as lastGroupIndex. For example, a
            // saved group 5 with four categories, or an empty saved group, falls back to group 0.
            if (savedGroup < 0 || savedGroup >= categoryNames.size()
                    || loadGroupChannels(lastGroupIndex = this.savedGroupIndex) == 0) {
                lastGroupIndex = 0;
                loadGroupChannels(0);
            }
            currentGroupIndex = lastGroupIndex;
        }
        ArrayList names = categoryNames;
        // Message 24 redraws the panel, and removing it first keeps a single copy queued.
        if (names != null && names.size() > 0 && currentGroupIndex >= 0) {
            Handler handler = this.messageHandler;
            if (handler != null) {
                handler.removeMessages(24);
                this.messageHandler.sendEmptyMessage(24);
            }
        }
    }

    public final void saveLastState() {
        // A negative group is stored as 0, and the same holds for the channel index below.
        if (this.lastGroupIndex <= 0) {
            this.lastGroupIndex = 0;
        }
        if (this.playingChannelIndex < 0) {
            this.playingChannelIndex = 0;
        }
        int group = this.lastGroupIndex;
        SharedPreferences groupPrefs = SpUtils.sp;
        if (groupPrefs != null) {
            // Four separate commit calls, each writing to disk on the calling thread before
            // returning. The keys are read back by onCreate (LastGroup) and restoreLastChannel
            // (LastChannel, LastChannelName).
            groupPrefs.edit().putInt("LastGroup", group).commit();
        }
        int channel = this.playingChannelIndex;
        SharedPreferences channelPrefs = SpUtils.sp;
        if (channelPrefs != null) {
            channelPrefs.edit().putInt("LastChannel", channel).commit();
        }
        String name = this.lastChannelName;
        SharedPreferences namePrefs = SpUtils.sp;
        if (namePrefs != null) {
            namePrefs.edit().putString("LastChannelName", name).commit();
        }
        String playUrl = this.currentPlayUrl;
        SharedPreferences urlPrefs = SpUtils.sp;
        if (urlPrefs != null) {
            urlPrefs.edit().putString("LASTProgrameCode", playUrl).commit();
        }
    }

    public final void updateEpgInfo() {
        ArrayList list = currentChannels;
        if (list != null) {
            int index = this.playingChannelIndex;
            if (index >= 0 && index < list.size()) {
                // A channel with no epg id is looked up under an empty key, which normally finds
                // no guide.
                String epgId = Objects.toString(currentChannels.get(this.playingChannelIndex).getEpg_id(), "");
                if (epgByChannel.get(epgId) != null) {
                    Map epgByDay = (Map) epgByChannel.get(epgId);
                    DateFormat format = this.dateFormat;
                    if (epgByDay.get(format.format(new Date())) != null
                            && ((List) ((Map) epgByChannel.get(epgId)).get(format.format(new Date()))).size() > 0) {
                        List events = (List) ((Map) epgByChannel.get(epgId)).get(format.format(new Date()));
                        int current = findCurrentEventIndex(events);
                        // With no event running now, both guide texts are cleared and nothing else
                        // changes, including the seek bar.
                        if (current >= 0) {
                            Event event = (Event) events.get(current);
                            // Bar, titles and duration are refilled only when a different
                            // programme has started; repeated calls within one programme only move
                            // the progress.
                            if (event.getStart() != programStart) {
                                long duration = event.getEnd() - event.getStart();
                                // Only timeshift channels get a usable seek bar. playChannel
                                // disabled it when switching.
                                if (currentChannels.get(this.playingChannelIndex).getTimeshift() > 0) {
                                    progressBar.setEnable(true);
                                }
                                programDuration = duration;
                                long start = programStart = event.getStart();
                                progressBar.setStart(start);
                                progressBar.setDuration(programDuration);
                                currentEpgText.setText(event.getTitle());
                                int next = current + 1;
                                // The last event of the day has no successor, so the
                                // next-programme text keeps whatever it showed before.
                                if (next < events.size()) {
                                    nextEpgText.setText(((Event) events.get(next)).getTitle());
                                }
                            }
                            if (playMode == 3) {
                                if (!timeshiftActive) {
                                    // During timeshift the offset keeps the position the user
                                    // chose instead of following the clock.
                                    timeshiftOffset = new Date().getTime() - event.getStart();
                                }
                                long total = programDuration;
                                if (total != 0L) {
                                    long offset = timeshiftOffset;
                                    // Float math on the 10000 scale: a 1 h programme (3,600,000
                                    // ms) watched 15 min in (900,000 ms) gives 10000 / 3600000 *
                                    // 900000 = 2500, a quarter of the bar.
                                    progressBar.setProgress((int) (progressScale / total * offset));
                                } else {
                                    progressBar.setProgress(0);
                                }
                            }
                            this.messageHandler.removeMessages(8);
                            // Re-arms message 8 for when the programme ends: in the example above,
                            // 3,600,000 - 900,000 ms, so 45 minutes later.
                            this.messageHandler.sendEmptyMessageDelayed(8, programDuration - timeshiftOffset);
                        } else {
                            currentEpgText.setText("");
                            nextEpgText.setText("");
                        }
                    }
                }
            }
        }
    }

    public final void showVolumeOverlay() {
        if (volumeDialog == null) {
            audioManager.getStreamVolume(3);
            // Stream 3 is AudioManager.STREAM_MUSIC, the same stream the volume keys adjust in
            // onKeyDown.
            currentVolume = audioManager.getStreamVolume(3);
            VolumeDialog dialog = new VolumeDialog(this, R.style.Exitdialog);
            dialog.contentView = null;
            dialog.contentView = ((LayoutInflater) StartApplication.getInstance().getSystemService("layout_inflater"))
                    .inflate(R.layout.voice, null);
            dialog.volumeIcon = (ImageView) dialog.contentView.findViewById(R.id.iv_voice);
            dialog.volumeBar = (RoundProgressBar) dialog.contentView.findViewById(R.id.pb_voice);
            dialog.setContentView(dialog.contentView);
            // Flag 8 is FLAG_NOT_FOCUSABLE, so the overlay never takes key focus and further
            // volume presses still reach this activity.
            dialog.getWindow().setFlags(8, 8);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // A fixed 95 x 94 px window. Gravity 49 is TOP | CENTER_HORIZONTAL, placed 13 px below
            // the top edge.
            attributes.width = 95;
            attributes.height = 94;
            attributes.gravity = 49;
            attributes.format = 1;
            attributes.y = 13;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setGravity(49);
            volumeDialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            volumeDialog.setCancelable(false);
            volumeDialog.show();
            volumeDialog.setVolume(currentVolume);
            // The mute icon mirrors the volume: visible at 0, hidden above it. The MUTE key in
            // onKeyDown uses that same icon as its on/off state.
            if (currentVolume > 0) {
                muteIcon.setVisibility(8);
            } else {
                muteIcon.setVisibility(0);
            }
        } else {
            audioManager.getStreamVolume(3);
            int volume = currentVolume = audioManager.getStreamVolume(3);
            volumeDialog.setVolume(volume);
            if (currentVolume > 0) {
                muteIcon.setVisibility(8);
            } else {
                muteIcon.setVisibility(0);
            }
        }
        // Message 35 is re-armed 2 s ahead on every call, so only the last press in a burst lets
        // it fire.
        if (currentVolume >= 0) {
            messageHandler.removeMessages(35);
            messageHandler.sendEmptyMessageDelayed(35, 2000L);
        }
    }

    // Builds the signed stream URL of the channel and starts playing it
    public final void playChannel(int index) {
        // The info bar is shown even when the channel turns out to be the one already playing.
        this.messageHandler.removeMessages(4);
        this.messageHandler.sendEmptyMessage(4);
        showInfoBar();
        ArrayList list = currentChannels;
        // An index at or beyond the group size does nothing at all.
        if (list != null && list.size() > index) {
            currentChannels.get(index).getPlayUrl();
            String playingUrl = this.currentUnsignedUrl;
            // Compares the channel's stored URL with the unsigned form last played. A match means
            // the same stream is already on, so no state is saved and nothing is reloaded.
            if (playingUrl != null && playingUrl.equals(currentChannels.get(index).getPlayUrl())) {
                return;
            }
            ExoPlayer player = playerController.player;
            if (player != null && player.isPlaying()) {
                playerController.pause();
            }
            // Records the new channel and group first, so saveLastState persists them before the
            // slower URL building below.
            this.playingChannelIndex = index;
            int group = this.currentGroupIndex;
            if (group != lastGroupIndex) {
                lastGroupIndex = group;
            }
            saveLastState();
            updateChannelInfo(index);
            ChannelFragment fragment = channelFragment;
            if (fragment != null) {
                String channelId = currentChannels.get(this.playingChannelIndex).getChannel_id();
                ChannelAdapter adapter = fragment.channelAdapter;
                if (adapter != null) {
                    // The adapter compares rows against this id to mark the playing channel.
                    adapter.playingChannelId = channelId;
                }
            }
            // The picture-in-picture player stores its unsigned "?source=mms-codec" form on the
            // channel; the main player builds its own form and signs it below
            String storedUrl = currentChannels.get(index).getPlayUrl();
            if (storedUrl != null && storedUrl.contains("?source=mms-codec")) {
                currentChannels.get(index).setPlayUrl(null);
            }
            if (currentChannels.get(index).getPlayUrl() == null
                    || currentChannels.get(index).getPlayUrl().isEmpty()) {
                StringBuilder builder;
                String suffix;
                String playUrl;
                // HLS channels get the .m3u8m suffix here, while playPipChannel uses .m3u8.
                if (currentChannels.get(index).getUrl().equals("http-hls")) {
                    DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                    if (currentDomain != null) {
                        builder = new StringBuilder("http://");
                        builder.append(currentDomain.domain);
                        builder.append(":");
                        builder.append(currentDomain.port);
                        builder.append("/live/");
                        builder.append(currentChannels.get(index).getChannel_id());
                        suffix = ".m3u8m";
                        playUrl = builder.append(suffix).toString();
                        currentChannels.get(index).setPlayUrl(playUrl);
                    }
                } else if (currentChannels.get(index).getUrl().equals("rtmp")) {
                    // rtmp URLs use a fixed host and no domain lookup. Because they do not start
                    // with http, playPipChannel later reuses them unchanged.
                    playUrl = "rtmp://stream.example/live/" + currentChannels.get(index).getChannel_id();
                    currentChannels.get(index).setPlayUrl(playUrl);
                } else if (currentChannels.get(index).getUrl().equals("http-flv")) {
                    DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                    if (currentDomain != null) {
                        builder = new StringBuilder("http://");
                        builder.append(currentDomain.domain);
                        builder.append(":");
                        builder.append(currentDomain.port);
                        builder.append("/live/");
                        builder.append(currentChannels.get(index).getChannel_id());
                        suffix = ".flv";
                        playUrl = builder.append(suffix).toString();
                        currentChannels.get(index).setPlayUrl(playUrl);
                    }
                } else if (currentChannels.get(index).getUrl().equals("http-ts")) {
                    DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                    if (currentDomain != null) {
                        builder = new StringBuilder("http://");
                        builder.append(currentDomain.domain);
                        builder.append(":");
                        builder.append(currentDomain.port);
                        builder.append("/live/");
                        builder.append(currentChannels.get(index).getChannel_id());
                        suffix = ".ts";
                        playUrl = builder.append(suffix).toString();
                        currentChannels.get(index).setPlayUrl(playUrl);
                    }
                }
            }
            // The stored unsigned URL stays on the channel; the query is added only to this
            // builder's copy.
            StringBuilder urlBuilder = new StringBuilder().append(currentChannels.get(index).getPlayUrl()).append("?");
            String channelId = currentChannels.get(index).getChannel_id();
            String packageName = getApplicationContext().getPackageName();
            // Unix seconds 60 s ahead: with the clock at 1000 s, expire is 1060.
            long expire = System.currentTimeMillis() / 1000L + 60L;
            StringBuilder nonceBuilder = new StringBuilder();
            Random random = new SecureRandom();
            // Eight characters drawn with SecureRandom from the fixed alphabet string, so each
            // switch gets a fresh nonce.
            for (int i = 0; i < 8; i++) {
                nonceBuilder.append("1234567890abcdefgihjklmnopqrstuvwsyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                        .charAt(random.nextInt(63) % 62));
            }
            String nonce = nonceBuilder.toString();
            String authToken = StartApplication.getInstance().tag;
            // Base64 of the application's tag (a constant replaces an empty tag). Flag 0 is
            // Base64.DEFAULT, which inserts line breaks, and the replaceAll strips them before the
            // value goes into a URL.
            String token = Base64.encodeToString((authToken.isEmpty() ? "11111111111111111111" : authToken).getBytes(), 0)
                    .replaceAll("[\\s*\t\n\r]", "");
            // Token, package name, channel id, expire and nonce are joined with underscores and a
            // constant suffix. The same values are sent in clear in the query below.
            String signSource = token + "_" + packageName + "_" + channelId + "_" + expire + "_" + nonce
                    + "_YOUR_SIGN_SECRET";
            String sign;
            if (!TextUtils.isEmpty(signSource)) {
                try {
                    // MD5 always yields 16 bytes, rendered as 32 lowercase hex characters.
                    byte[] digest = MessageDigest.getInstance("MD5").digest(signSource.getBytes());
                    int length = digest.length;
                    sign = "";
                    for (int i = 0; i < length; i++) {
                        String hex = Integer.toHexString(digest[i] & 0xff);
                        // Pads single-digit bytes: 0x0a becomes "0a", not "a", which keeps every
                        // byte two characters wide.
                        if (hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        sign = sign + hex;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    sign = "";
                }
            } else {
                sign = "";
            }
            // The 32 hex characters are uppercased and Base64'd (44 characters), giving a URL like
            // <playUrl>?sign=...&expire=1060&domain=<package>&nonce=...&token=... .
            String signedUrl = urlBuilder.append("sign="
                    + Base64.encodeToString(sign.toUpperCase().getBytes(), 0).replaceAll("[\\s*\t\n\r]", "") + "&expire="
                    + expire + "&domain=" + packageName + "&nonce=" + nonce + "&token=" + token).toString();
            if (playerController.player != null) {
                String pipUrl = pipPlayUrl;
                if (pipUrl != null && pipUrl.equals(this.currentUnsignedUrl)) {
                    playerController.pause();
                }
            }
            dismissLoadingDialog();
            // Any loading dialog is dismissed before the new stream starts.
            playerController.loadUrl(signedUrl);
            Handler handler = this.messageHandler;
            if (handler != null) {
                handler.removeMessages(22);
                this.messageHandler.sendEmptyMessage(22);
            }
            // Both forms are kept: the signed one is persisted by saveLastState, and the unsigned
            // one is what the next same-stream test compares against.
            this.currentPlayUrl = signedUrl;
            this.currentUnsignedUrl = currentChannels.get(index).getPlayUrl();
            Handler handler2 = this.messageHandler;
            if (handler2 != null) {
                handler2.removeMessages(32);
                this.messageHandler.sendEmptyMessage(32);
            }
            // Zeroing programStart forces updateEpgInfo to refill the bar for the new channel. The
            // bar stays disabled until it sees a timeshift channel.
            progressBar.setProgress(0);
            this.programStart = 0L;
            progressBar.setEnable(false);
            this.messageHandler.sendEmptyMessage(9);
            this.messageHandler.removeMessages(8);
            this.messageHandler.sendEmptyMessage(8);
            // Restarts the 10 s countdown that hides the info bar.
            scheduleHideInfoBar();
        }
    }

    public final void playPipChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        String pipUrl = pipPlayUrl;
        // The PIP player already has this exact URL, so it is not reloaded or restarted.
        if (pipUrl != null && pipUrl.equals(channel.getPlayUrl())) {
            return;
        }
        // The PIP view is made visible even when the pip window container is hidden; showPipWindow
        // shows both.
        if (smallVideoView.getVisibility() == 8) {
            smallVideoView.setVisibility(0);
        }
        channel.getPlayUrl();
        channel.getName();
        ExoPlayer player = pipPlayerController.player;
        if (player != null && player.isPlaying()) {
            pipPlayerController.pause();
        }
        // The main player stores its http form (no query, signed when played) on the channel;
        // the picture-in-picture player builds its own unsigned form
        if (channel.getPlayUrl() != null && channel.getPlayUrl().startsWith("http") && !channel.getPlayUrl().contains("?")) {
            channel.setPlayUrl(null);
        }
        // Rebuilt forms all carry ?source=mms-codec and domain=<package>, so playChannel
        // recognises and clears them. Other url types, rtmp included, keep whatever URL is stored.
        if (channel.getPlayUrl() == null || channel.getPlayUrl().isEmpty()) {
            StringBuilder builder;
            if (channel.getUrl().equals("http-hls")) {
                DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                if (currentDomain != null) {
                    builder = new StringBuilder("http://");
                    builder.append(currentDomain.domain);
                    builder.append(":");
                    builder.append(currentDomain.port);
                    builder.append("/live/");
                    builder.append(channel.getChannel_id());
                    builder.append(".m3u8?source=mms-codec&domain=");
                    channel.setPlayUrl(builder.append(getApplicationContext().getPackageName()).toString());
                }
            } else if (channel.getUrl().equals("http-flv")) {
                DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                if (currentDomain != null) {
                    builder = new StringBuilder("http://");
                    builder.append(currentDomain.domain);
                    builder.append(":");
                    builder.append(currentDomain.port);
                    builder.append("/live/");
                    builder.append(channel.getChannel_id());
                    builder.append(".flv?source=mms-codec&domain=");
                    channel.setPlayUrl(builder.append(getApplicationContext().getPackageName()).toString());
                }
            } else if (channel.getUrl().equals("http-ts")) {
                DomainInfo currentDomain = StartApplication.getInstance().getBackupDomainManager().getCurrentDomain();
                if (currentDomain != null) {
                    builder = new StringBuilder("http://");
                    builder.append(currentDomain.domain);
                    builder.append(":");
                    builder.append(currentDomain.port);
                    builder.append("/live/");
                    builder.append(channel.getChannel_id());
                    builder.append(".ts?source=mms-codec&domain=");
                    channel.setPlayUrl(builder.append(getApplicationContext().getPackageName()).toString());
                }
            }
        }
        channel.getPlayUrl();
        channel.getName();
        // The spinner starts before loading; hidePipLoading stops it.
        showPipLoading();
        pipChannel = channel;
        pipChannelName.setText(channel.getName());
        // Recorded before loadUrl, so a repeated call with the same channel returns early even
        // while the stream is still buffering.
        String playUrl = pipPlayUrl = channel.getPlayUrl();
        pipPlayerController.loadUrl(playUrl);
    }

    // Group indexes name entries of categories (sorted, and rebuilt by the category response, as
    // the channel panel reads it); categoryNames holds the same ids in the same order
    public final void syncCategoryNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            names.add(categories.get(i).getCategory_id());
        }
        // A new list object is built on each call, so any reference taken earlier keeps the old
        // names.
        this.categoryNames = names;
    }

    // Fills the current channel list from the group and returns its size
    public final int loadGroupChannels(int group) {
        syncCategoryNames();
        ArrayList list = currentChannels;
        if (list != null) {
            // The list is cleared before the group is checked, so a failed load leaves it empty.
            list.clear();
        }
        HashMap map = channelsByCategory;
        if (map != null && map.size() > 0) {
            ArrayList names = categoryNames;
            // An out-of-range or unknown group returns 0. For example, group 3 while only All and
            // Favorite exist returns 0 with currentChannels empty.
            if (names != null && group < names.size() && categoryNames.get(group) != null
                    && channelsByCategory.get(categoryNames.get(group)) != null) {
                currentChannels.addAll((Collection) channelsByCategory.get(categoryNames.get(group)));
                try {
                    // Task 7 is posted to the UI thread because this method is also reached from
                    // worker threads through loadCurrentGroup.
                    runOnUiThread(new MainActivityTask(this, 7));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return currentChannels.size();
            }
        }
        return 0;
    }

    public final void scheduleHideChannelList() {
        Handler handler = this.messageHandler;
        MainActivityTask task = this.hideChannelListTask;
        handler.removeCallbacks(task);
        this.messageHandler.postDelayed(task, 10000);
    }

    public final void scheduleHideInfoBar() {
        Handler handler = this.messageHandler;
        MainActivityTask task = this.hideInfoBarTask;
        handler.removeCallbacks(task);
        this.messageHandler.postDelayed(task, 10000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Other code reads SpUtils.sp directly, so it is created here when still missing, under
        // the CONFIGSP preferences file.
        if (SpUtils.sp == null) {
            SpUtils.sp = getSharedPreferences("CONFIGSP", Context.MODE_PRIVATE);
        }
        try {
            String language = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(language)) {
                language.endsWith("zh");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale locale = getResources().getConfiguration().locale;
        // Language and country joined with a hyphen, for example en-US.
        this.localeTag = locale.getLanguage() + "-" + locale.getCountry();
        StartApplication.getInstance();
        // Stored category and channel versions are kept in fields for later requests.
        this.categoriesVersion = StartApplication.preferences.getInt("category", 0);
        StartApplication.getInstance();
        this.channelsVersion = StartApplication.preferences.getInt("channel", 0);
        StartApplication.getInstance();
        String string = StartApplication.preferences.getString("authBy", "");
        if (string != null && !string.isEmpty()) {
            string.equals("trial");
        }
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.root);
        this.videoView = (PlayerView) findViewById(R.id.video);
        this.speedText = (TextView) findViewById(R.id.speed);
        this.programNoLayout = (LinearLayout) findViewById(R.id.program_no_re);
        this.programNoText = (TextView) findViewById(R.id.program_no);
        this.programNameText = (TextView) findViewById(R.id.program_name);
        this.timeshiftBackground = (LinearLayout) findViewById(R.id.main_timeshift_bg);
        ConstraintLayout infoBarLayout = (ConstraintLayout) findViewById(R.id.info_bar);
        this.infoBar = infoBarLayout;
        infoBarLayout.getBackground().setAlpha(200);
        this.progressBar = (TimeSeekBar) findViewById(R.id.progress_bar);
        this.programImage = (ImageView) findViewById(R.id.program_image);
        this.barProgramNo = (TextView) findViewById(R.id.bar_program_no);
        this.barProgramName = (TextView) findViewById(R.id.bar_program_name);
        this.barTimeshiftIcon = (ImageView) findViewById(R.id.bar_program_shift);
        this.currentEpgText = (TextView) findViewById(R.id.current_epg_content);
        this.nextEpgText = (TextView) findViewById(R.id.next_epg_content);
        TableLayout tableLayout = (TableLayout) findViewById(R.id.hud_view);
        this.muteIcon = (ImageView) findViewById(R.id.iv_mute_voice);
        this.pipWindow = (ConstraintLayout) findViewById(R.id.main_pip_win);
        this.pipChannelName = (TextView) findViewById(R.id.main_pip_channel_name);
        this.pipLoading = (ImageView) findViewById(R.id.main_pip_loading);
        this.smallVideoView = (PlayerView) findViewById(R.id.small_video);
        this.progressBar.setTextSize(20);
        this.progressBar.setTextColor(-1);
        this.progressBar.setTextVisiable(false);
        this.progressBar.setOnFocusChangeListener(new FocusListener(1));
        this.progressBar.setMax(10000);
        this.progressBar.setKeyProgressIncrement(50);
        this.progressBar.setTextVisiable(false);
        this.progressBar.setOnKeyListener(new MultiKeyListener(2, this));
        this.channelListLayout = (ConstraintLayout) findViewById(R.id.channel_re);
        this.playerController = new VideoPlayerController(this, this.videoView, this.playerHandler);
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.audioManager = manager;
        // Shows the mute icon at startup when the music stream is already silent.
        if (manager.getStreamVolume(3) <= 0) {
            this.muteIcon.setVisibility(0);
        }
        Calendar calendar = Calendar.getInstance();
        // Guide rows older than seven days are removed, matching the earliest day buildEpgRequests
        // asks for.
        calendar.add(5, -7);
        long time = calendar.getTime().getTime();
        this.vodDao.deleteOldEpg(time);
        // Publishes this activity and its handler on the application object, which is how
        // onKeyDown later reaches message 40 through the application's handler.
        StartApplication.getInstance().handler = this.messageHandler;
        StartApplication.getInstance().mainActivity = this;
        // Tasks 0 and 1 run on their own threads while the rest of onCreate continues.
        new Thread(new MainActivityTask(this, 0)).start();
        new Thread(new MainActivityTask(this, 1)).start();
        SharedPreferences sharedPreferences = SpUtils.sp;
        int lastGroup;
        if (sharedPreferences == null) {
            lastGroup = 0;
        } else {
            lastGroup = sharedPreferences.getInt("LastGroup", 0);
        }
        // The saved group seeds both savedGroupIndex and lastGroupIndex, so a group that fails to
        // load still falls back through loadCurrentGroup.
        this.savedGroupIndex = lastGroup;
        this.lastGroupIndex = lastGroup;
        this.categories = new ArrayList();
        this.categoryNames = new ArrayList<>();
        this.categoryNames.add(getString(R.string.all_channel));
        this.categoryNames.add(getString(R.string.Favorite));
        // Two local categories come first, so group 0 is All and group 1 is Favorite, and their
        // map entries point at the shared lists.
        Category allCategory = new Category(getString(R.string.all_channel), "", 0, getString(R.string.all_channel));
        allCategory.setLocal(true);
        this.categories.add(allCategory);
        this.channelsByCategory.put(this.categoryNames.get(0), this.allChannels);
        Category favoriteCategory = new Category(getString(R.string.Favorite), "", 0, getString(R.string.Favorite));
        favoriteCategory.setLocal(true);
        this.categories.add(favoriteCategory);
        this.channelsByCategory.put(this.categoryNames.get(1), this.favoriteChannels);
        // The categories client uses the application's sessionOne interceptor and 2 s timeouts.
        // Its call is held in the ApiSession, so onDestroy can cancel it.
        if (this.categoriesRequest == null) {
            ResponseHandler responseHandler = new ResponseHandler(2, this);
            ApiSession apiSession = new ApiSession();
            apiSession.client = null;
            apiSession.call = null;
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(StartApplication.getInstance().sessionOne);
            TimeUnit timeUnit = TimeUnit.SECONDS;
            httpClientBuilder.connectTimeout(2L, timeUnit);
            httpClientBuilder.readTimeout(2L, timeUnit);
            httpClientBuilder.writeTimeout(2L, timeUnit);
            apiSession.client = httpClientBuilder.build();
            responseHandler.target = apiSession;
            this.categoriesRequest = responseHandler;
        }
        ResponseHandler responseHandler2 = new ResponseHandler(1, this);
        ApiSession apiSession2 = new ApiSession();
        apiSession2.client = null;
        apiSession2.call = null;
        // Level BODY logs whole request and response bodies of the channels call.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClientBuilder2 = new OkHttpClient.Builder();
        httpClientBuilder2.addInterceptor(interceptor);
        TimeUnit timeUnit2 = TimeUnit.SECONDS;
        httpClientBuilder2.connectTimeout(2L, timeUnit2);
        httpClientBuilder2.readTimeout(2L, timeUnit2);
        httpClientBuilder2.writeTimeout(2L, timeUnit2);
        apiSession2.client = httpClientBuilder2.build();
        responseHandler2.target = apiSession2;
        this.channelsRequest = responseHandler2;
        // Task 2 is started only after both request handlers have been assigned.
        new Thread(new MainActivityTask(this, 2)).start();
        ArrayList options = this.problemOptions;
        options.add(getResources().getString(R.string.problem_no_signal));
        options.add(getResources().getString(R.string.problem_not_changing));
        options.add(getResources().getString(R.string.problem_black_screen));
        options.add(getResources().getString(R.string.problem_green_screen));
        options.add(getResources().getString(R.string.problem_coded_channel));
        options.add(getResources().getString(R.string.problem_frozen));
        options.add(getResources().getString(R.string.problem_playback));
        options.add(getResources().getString(R.string.problem_out_of_sync));
        options.add(getResources().getString(R.string.problem_wrong_broadcast));
        this.fragments = new ArrayList();
        int savedGroup = this.savedGroupIndex;
        Log.i("n", "ChannelFragment newInstance ");
        ChannelFragment fragment = new ChannelFragment();
        Bundle arguments = new Bundle();
        // The fragment receives the saved group under the "last" key.
        arguments.putInt("last", savedGroup);
        fragment.setArguments(arguments);
        this.channelFragment = fragment;
        this.fragments.add(fragment);
        Fragment firstFragment = (Fragment) this.fragments.get(0);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.menu_content_id, firstFragment);
        transaction.commit();
        // Task 4 runs one second later on the UI thread.
        this.messageHandler.postDelayed(new MainActivityTask(this, 4), 1000L);
    }

    @Override
    public final void onDestroy() {
        // currentChannels, channelsByCategory, epgByChannel and categories are set to null, so
        // code running after this must not touch them.
        ArrayList list = this.currentChannels;
        if (list != null) {
            list.clear();
            this.currentChannels = null;
        }
        // Clears every group list. Because the first two are allChannels and favoriteChannels,
        // those are emptied too.
        for (String key : this.channelsByCategory.keySet()) {
            ((List) this.channelsByCategory.get(key)).clear();
        }
        HashMap map = this.channelsByCategory;
        if (map != null) {
            map.clear();
            this.channelsByCategory = null;
        }
        // Each day's event list is emptied before the map itself is cleared.
        for (Iterator iterator = this.epgByChannel.keySet().iterator(); iterator.hasNext();) {
            String channelKey = (String) iterator.next();
            Map days = (Map) this.epgByChannel.get(channelKey);
            if (days != null) {
                for (String day : (Set<String>) days.keySet()) {
                    List events = (List) days.get(day);
                    if (events != null) {
                        events.clear();
                    }
                }
            }
        }
        ConcurrentHashMap epgMap = this.epgByChannel;
        if (epgMap != null) {
            epgMap.clear();
            this.epgByChannel = null;
        }
        ArrayList categoryList = this.categories;
        if (categoryList != null) {
            categoryList.clear();
            this.categories = null;
        }
        dismissLoadingDialog();
        // In-flight category and channel calls are cancelled through the Call stored in each
        // handler's ApiSession.
        ResponseHandler categoriesHandler = this.categoriesRequest;
        if (categoriesHandler != null) {
            ApiSession categoriesSession = (ApiSession) categoriesHandler.target;
            if (categoriesSession != null) {
                Call categoriesCall = categoriesSession.call;
                if (categoriesCall != null) {
                    categoriesCall.cancel();
                }
            }
        }
        ResponseHandler channelsHandler = this.channelsRequest;
        if (channelsHandler != null) {
            ApiSession channelsSession = (ApiSession) channelsHandler.target;
            if (channelsSession != null) {
                Call channelsCall = channelsSession.call;
                if (channelsCall != null) {
                    channelsCall.cancel();
                }
            }
        }
        Dialog dialog = this.volumeDialog;
        if (dialog != null && dialog.isShowing()) {
            this.volumeDialog.dismiss();
        }
        this.volumeDialog = null;
        // Task 5 runs on its own thread.
        new Thread(new MainActivityTask(this, 5)).start();
        Handler handler = this.messageHandler;
        if (handler != null) {
            // messageHandler becomes null here. Callers that may still run afterwards must check
            // it, as the null checks in playChannel's later steps do.
            handler.removeCallbacksAndMessages(null);
            this.messageHandler = null;
        }
        super.onDestroy();
        System.exit(-1);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        View currentFocus = getCurrentFocus();
        Objects.toString(currentFocus);
        // The gate is checked first: with keys disabled only BACK gets through, and every other
        // key returns false.
        boolean keysEnabled = MainActivity.canHandleKeys;
        int favoriteIndex = 0;
        if (!keysEnabled && keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // While the channel list is shown, every key except BACK restarts its 10 s hide timer and
        // is handled as list navigation.
        if (this.channelListLayout.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_BACK) {
            scheduleHideChannelList();
            ChannelFragment fragment = this.channelFragment;
            if (fragment != null && currentFocus != null) {
                int focusId = currentFocus.getId();
                Channel channel = null;
                if (keyCode != KeyEvent.KEYCODE_MENU) {
                    View target;
                    RecyclerView.ViewHolder holder;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (focusId == R.id.category_item) {
                                // Up on the first category row sends message 40 to the
                                // application's handler, when one is set.
                                if (((Integer) currentFocus.getTag()).intValue() == 0) {
                                    Handler handler = StartApplication.getInstance().handler;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(40);
                                        return true;
                                    }
                                }
                                break;
                            }
                            if (focusId == R.id.channel_item) {
                                // Up on the first channel row wraps to the last one. The view tag
                                // holds the row's adapter position.
                                if (((Integer) currentFocus.getTag()).intValue() == 0
                                        && fragment.mainActivity.currentChannels.size() > 0) {
                                    fragment.channelListLayout.requestFocus();
                                    fragment.channelList.scrollToPosition(fragment.mainActivity.currentChannels.size() - 1);
                                    holder = fragment.channelList.findViewHolderForAdapterPosition(fragment.mainActivity.currentChannels.size() - 1);
                                    if (holder != null) {
                                        holder.itemView.requestFocus();
                                        return true;
                                    }
                                    // The last row may not be laid out yet right after scrolling,
                                    // so FocusEdgeRunnable tries to focus it 500 ms later.
                                    fragment.channelList.postDelayed(new FocusEdgeRunnable(fragment, 0), 500L);
                                }
                                break;
                            }
                            if (focusId == R.id.channel_list_re || focusId == R.id.channel_password_lock_password_input) {
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (focusId == R.id.channel_item) {
                                // Down on the last channel row wraps to the first, with the same
                                // delayed fallback as the upward wrap.
                                if (((Integer) currentFocus.getTag()).intValue() == fragment.mainActivity.currentChannels.size() - 1) {
                                    fragment.channelListLayout.requestFocus();
                                    fragment.channelList.scrollToPosition(0);
                                    holder = fragment.channelList.findViewHolderForAdapterPosition(0);
                                    if (holder != null) {
                                        target = holder.itemView;
                                        target.requestFocus();
                                        return true;
                                    }
                                    fragment.channelList.postDelayed(new FocusEdgeRunnable(fragment, 1), 500L);
                                }
                            } else {
                                if (focusId == R.id.channel_list_re || focusId == R.id.channel_password_lock_submit) {
                                    return true;
                                }
                                if (focusId == R.id.channel_password_lock_password_input) {
                                    target = fragment.passwordSubmit;
                                    target.requestFocus();
                                    return true;
                                }
                            }
                            // A view tagged with tab_tag sends focus to row 0 of the category
                            // list.
                            if (currentFocus.getTag(R.id.tab_tag) != null) {
                                RecyclerView categoryList = fragment.categoryList;
                                AppHelpers.focusRow(null, categoryList, categoryList, 0);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Left from the date column closes the guide and returns to the
                            // channel row that opened it.
                            if (focusId == R.id.epg_date_item_bg) {
                                fragment.hideEpg();
                                target = fragment.lastChannelRow;
                                if (target != null) {
                                    target.requestFocus();
                                    return true;
                                }
                                return true;
                            }
                            if (focusId == R.id.channel_item) {
                                fragment.hideEpg();
                                fragment.focusCategoryList();
                                return true;
                            }
                            if (focusId == R.id.category_item) {
                                return true;
                            }
                            // Left from a guide entry goes to the selected date, or else to the
                            // first date row.
                            if (focusId == R.id.epg_content_item_bg) {
                                target = fragment.selectedView;
                                if (target != null) {
                                    target.requestFocus();
                                    return true;
                                }
                                holder = fragment.epgDateList.findViewHolderForAdapterPosition(0);
                                if (holder != null) {
                                    target = holder.itemView;
                                    target.requestFocus();
                                    return true;
                                }
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (focusId == R.id.channel_item) {
                                int position = (Integer) currentFocus.getTag();
                                // Right on a channel opens its guide when the guide is hidden;
                                // otherwise focus moves into the guide entries.
                                if (fragment.epgLayout.getVisibility() == 8) {
                                    MainActivity activity = fragment.mainActivity;
                                    if (activity != null && position < activity.currentChannels.size()) {
                                        fragment.showEpg(fragment.mainActivity.currentChannels.get(position));
                                        return true;
                                    }
                                    break;
                                }
                                target = fragment.focusedView;
                                if (target != null) {
                                    target.requestFocus();
                                    return true;
                                }
                                holder = fragment.epgList.findViewHolderForAdapterPosition(0);
                                if (holder != null) {
                                    target = holder.itemView;
                                    target.requestFocus();
                                    return true;
                                }
                                return true;
                            }
                            if (focusId == R.id.epg_content_item_bg) {
                                return true;
                            }
                            if (focusId == R.id.category_item) {
                                // Right on a category reaches the password field only when the
                                // password panel is visible.
                                if (fragment.passwordLayout.getVisibility() == 0) {
                                    target = fragment.passwordInput;
                                    target.requestFocus();
                                    return true;
                                }
                                break;
                            }
                            // Right from the menu list focuses the category row of lastGroupIndex.
                            if (focusId == R.id.menu_list_item) {
                                AppHelpers.focusRow(fragment.lastCategoryRow, fragment.channelListLayout,
                                        fragment.categoryList, fragment.mainActivity.lastGroupIndex);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                } else if (focusId == R.id.channel_item && fragment.mainActivity != null) {
                    int position = (Integer) currentFocus.getTag();
                    if (position >= 0 && position < fragment.mainActivity.currentChannels.size()) {
                        channel = fragment.mainActivity.currentChannels.get(position);
                    }
                    if (channel != null) {
                        int state = channel.getState();
                        VodDao dao = fragment.vodDao;
                        TextView numberView;
                        if (state == 1) {
                            channel.setState(0);
                            dao.updateChannel(channel);
                            ArrayList favorites = fragment.mainActivity.favoriteChannels;
                            String channelId = channel.getChannel_id();
                            if (favorites != null && favorites.size() > 0) {
                                // Removes the first favourite with the same channel id, so a
                                // matching object that is not the same instance is still removed.
                                for (; favoriteIndex < favorites.size(); favoriteIndex++) {
                                    if (favorites.get(favoriteIndex) != null
                                            && channelId.equals(((Channel) favorites.get(favoriteIndex)).getChannel_id())) {
                                        favorites.remove(favoriteIndex);
                                        break;
                                    }
                                }
                            }
                            MainActivity activity = fragment.mainActivity;
                            // While Favorite (group 1) is browsed, currentChannels is a copy, so
                            // it has to be updated and redrawn separately from favoriteChannels.
                            if (activity.currentGroupIndex == 1) {
                                activity.currentChannels.remove(position);
                                fragment.channelAdapter.notifyDataSetChanged();
                            }
                            numberView = (TextView) currentFocus.findViewById(R.id.chn_no);
                            if (numberView != null) {
                                // The favourite mark on the row's number is swapped in place,
                                // without redrawing the whole list.
                                numberView.setBackgroundResource(R.color.transparent);
                            }
                        } else {
                            channel.setState(1);
                            dao.updateChannel(channel);
                            fragment.mainActivity.favoriteChannels.add(channel);
                            MainActivity activity = fragment.mainActivity;
                            if (activity.currentGroupIndex == 1) {
                                activity.currentChannels.add(channel);
                                fragment.channelAdapter.notifyDataSetChanged();
                            }
                            numberView = (TextView) currentFocus.findViewById(R.id.chn_no);
                            if (numberView != null) {
                                numberView.setBackgroundResource(R.mipmap.favorito);
                            }
                        }
                    }
                }
            }
            // List navigation that was not consumed above goes on to the default handling.
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Enter or center opens the channel list when it is hidden, first hiding the info bar
            // without focusing the seek bar.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (this.channelListLayout.getVisibility() == 8) {
                    if (this.infoBar.getVisibility() == 0) {
                        hideInfoBar(false);
                    }
                    showChannelList();
                    scheduleHideChannelList();
                    return true;
                }
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // A held MENU key repeats, and the repeats are ignored.
                if (keyEvent.getRepeatCount() > 0) {
                    return false;
                }
                // The PIP menu dialog is created once and reused; its buttons go through
                // MultiClickListener kind 4.
                if (this.channelDialog == null) {
                    MultiClickListener clickListener = new MultiClickListener(4, this);
                    LoadingDialog dialog = new LoadingDialog(this, R.style.Exitdialog);
                    dialog.clickListener = clickListener;
                    this.channelDialog = dialog;
                }
                this.channelDialog.setOnKeyListener(new DialogKeyListener(this));
                // Opening the menu also opens the PIP window, and channelDialogShown marks that
                // the menu is in use.
                if (!this.channelDialog.isShowing()) {
                    this.channelDialog.show();
                    showPipWindow();
                    this.channelDialogShown = true;
                }
                Handler handler = this.messageHandler;
                MainActivityTask task = this.hideDialogTask;
                handler.removeCallbacks(task);
                this.messageHandler.postDelayed(task, 10000);
                return true;
            }
            // The mute icon's visibility is the toggle state, so muting through the volume keys
            // and unmuting here stay in step with it.
            if (keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                if (this.muteIcon.getVisibility() == 8) {
                    this.muteIcon.setVisibility(0);
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                } else {
                    this.muteIcon.setVisibility(8);
                    this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // For example, pressing 1 then 2 gives 0 * 10 + 1 = 1, then 1 * 10 + 2 = 12.
                    // Each digit restarts the 1.5 s commit delay.
                    this.channelNumberInput = Integer.valueOf((this.channelNumberInput.intValue() * 10) + (keyCode - KeyEvent.KEYCODE_0));
                    this.numberHandler.removeCallbacks(this.commitNumberTask);
                    this.numberHandler.postDelayed(this.commitNumberTask, 1500L);
                    this.numberInputActive = true;
                    Integer number = this.channelNumberInput;
                    ArrayList channels = this.currentChannels;
                    if (channels != null && channels.size() > 0) {
                        // Shows the typed number and, if a channel has that number, its name.
                        // Message 17 is re-armed 3 s ahead.
                        int channelIndex = findChannelIndexByNumber(this.channelNumberInput);
                        this.messageHandler.removeMessages(17);
                        this.messageHandler.sendEmptyMessageDelayed(17, 3000L);
                        this.programNoText.setText("" + number);
                        if (channelIndex >= 0 && channelIndex < this.currentChannels.size()) {
                            this.programNameText.setText(this.currentChannels.get(channelIndex).getName());
                        }
                        this.programNoLayout.setVisibility(0);
                    }
                    break;
                // Up only moves the cursor to the next channel and shows the info bar. The switch
                // happens in onKeyUp, so a held key can skip several channels before one plays.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (this.channelListLayout.getVisibility() == 8) {
                        ArrayList upList = this.currentChannels;
                        if (upList != null) {
                            int next = this.currentChannelIndex + 1;
                            this.currentChannelIndex = next;
                            // With 30 channels, index 29 + 1 = 30 wraps to 0.
                            if (next > upList.size() - 1 || this.currentChannelIndex < 0) {
                                this.currentChannelIndex = 0;
                            }
                            this.currentChannels.size();
                            showInfoBar();
                            return false;
                        }
                    } else {
                        scheduleHideChannelList();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (this.channelListLayout.getVisibility() == 8) {
                        ArrayList downList = this.currentChannels;
                        if (downList != null) {
                            // Down moves back: index 0 wraps to the last one (29 of 30), and an
                            // empty list ends at 0.
                            int previous = this.currentChannelIndex - 1;
                            this.currentChannelIndex = previous;
                            if (previous < 0) {
                                int last = downList.size() - 1;
                                this.currentChannelIndex = last;
                                if (last < 0) {
                                    this.currentChannelIndex = 0;
                                }
                            } else if (previous > downList.size() - 1) {
                                this.currentChannelIndex = 0;
                            }
                            this.currentChannels.size();
                            showInfoBar();
                            return false;
                        }
                    } else {
                        scheduleHideChannelList();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (this.channelListLayout.getVisibility() != 0) {
                        ArrayList leftList = this.currentChannels;
                        // Timeshift needs live mode, a timeshift or playback channel, and a guide
                        // event running now, because the seek bar is measured against that event.
                        if (leftList != null && this.playMode == 3
                                && this.playingChannelIndex < leftList.size()
                                && (((Channel) leftList.get(this.playingChannelIndex)).getTimeshift() > 0
                                || this.currentChannels.get(this.playingChannelIndex).getPlayback() > 0)) {
                            ArrayList channelList = this.currentChannels;
                            if (channelList != null) {
                                int index = this.playingChannelIndex;
                                if (index >= 0 && index < channelList.size()) {
                                    String epgId = Objects.toString(this.currentChannels.get(this.playingChannelIndex).getEpg_id(), "");
                                    if (this.epgByChannel.get(epgId) != null) {
                                        Map epgByDay = (Map) this.epgByChannel.get(epgId);
                                        DateFormat format = this.dateFormat;
                                        if (epgByDay.get(format.format(new Date())) != null
                                                && ((List) ((Map) this.epgByChannel.get(epgId)).get(format.format(new Date()))).size() > 0
                                                && findCurrentEventIndex((List) ((Map) this.epgByChannel.get(epgId)).get(format.format(new Date()))) >= 0) {
                                            // Mode 2 stops updateEpgInfo from moving the bar.
                                            // timeshiftActive makes showInfoBar give the bar
                                            // focus, so left and right then seek.
                                            this.playMode = 2;
                                            View background = this.timeshiftBackground;
                                            if (background != null) {
                                                background.setVisibility(0);
                                            }
                                            this.progressBar.setTextVisiable(true);
                                            this.timeshiftActive = true;
                                            showInfoBar();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    showInfoBar();
                    break;
                // Volume keys are always consumed, even on devices with fixed volume, where
                // nothing changes and no overlay appears.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (!AudioManagerCompat.isVolumeFixed(this.audioManager)) {
                        this.audioManager.adjustStreamVolume(3, 1, 8);
                        showVolumeOverlay();
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (!AudioManagerCompat.isVolumeFixed(this.audioManager)) {
                        this.audioManager.adjustStreamVolume(3, -1, 8);
                        showVolumeOverlay();
                    }
                    return true;
                case KeyEvent.KEYCODE_POWER:
                    finish();
                    break;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, keyEvent);
        }
        // BACK closes the info bar first, handing focus to the seek bar during timeshift.
        if (this.infoBar.getVisibility() == 0) {
            hideInfoBar(true);
        } else {
            if (this.channelListLayout.getVisibility() != 0) {
                // A second BACK while the exit prompt is pending either returns from timeshift to
                // the live position, or stops both players, saves state and finishes.
                if (this.exitPending) {
                    if (this.timeshiftActive) {
                        // seekToDefaultPosition jumps to the window's default position, which for
                        // a live stream is the live edge.
                        this.playerController.player.seekToDefaultPosition();
                        this.timeshiftActive = false;
                        View background = this.timeshiftBackground;
                        if (background != null) {
                            background.setVisibility(8);
                        }
                        this.exitPending = false;
                    } else {
                        dismissLoadingDialog();
                        VideoPlayerController controller = this.playerController;
                        if (controller != null) {
                            controller.pause();
                            this.playerController.release();
                        }
                        VideoPlayerController pipController = this.pipPlayerController;
                        if (pipController != null) {
                            pipController.pause();
                            this.pipPlayerController.release();
                        }
                        saveLastState();
                        dismissLoadingDialog();
                        finish();
                    }
                    return true;
                }
                // The first BACK sets exitPending and shows the matching toast. Message 3 is sent
                // 2 s later.
                boolean inTimeshift = this.timeshiftActive;
                this.exitPending = true;
                if (!inTimeshift) {
                    Toast.makeText(StartApplication.getInstance(), getString(R.string.press_again_to_exits), Toast.LENGTH_LONG).show();
                    this.messageHandler.sendEmptyMessageDelayed(3, 2000L);
                    return true;
                }
                Toast.makeText(StartApplication.getInstance(), getString(R.string.press_again_to_exits_timeshift), Toast.LENGTH_LONG).show();
                this.messageHandler.sendEmptyMessageDelayed(3, 2000L);
                return true;
            }
            // With the channel list shown, BACK closes it, which may reopen the PIP menu.
            hideChannelList();
        }
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Message 2 redraws the channel panel.
        this.messageHandler.sendEmptyMessage(2);
        VideoPlayerController controller = this.playerController;
        if (controller != null) {
            String mediaUrl = controller.mediaUrl;
            if (mediaUrl != null) {
                // Reloads the main player's last URL, since onStop paused it.
                controller.loadUrl(mediaUrl);
            }
        }
        // Refresh shortly after the next midnight
        Date date = new Date();
        // Seconds since local midnight: 10:00:00 gives 36000, so the delay is 86405 - 36000 =
        // 50405 s, firing 5 s after midnight. At 23:59:50 the delay is 15 s.
        long secondsOfDay = date.getSeconds() + (date.getMinutes() * 60) + (date.getHours() * 60 * 60);
        this.messageHandler.removeMessages(5);
        this.messageHandler.sendEmptyMessageDelayed(5, (86405L - (secondsOfDay % 86400L)) * 1000L);
    }

    @Override
    public final void onStop() {
        // Both players are paused while the screen is not visible; onResume reloads only the main
        // one.
        super.onStop();
        VideoPlayerController controller = this.playerController;
        if (controller != null) {
            ExoPlayer player = controller.player;
            if (player != null && player.isPlaying()) {
                this.playerController.pause();
            }
        }
        VideoPlayerController pipController = this.pipPlayerController;
        if (pipController != null) {
            ExoPlayer player = pipController.player;
            if (player != null && player.isPlaying()) {
                this.pipPlayerController.pause();
            }
        }
    }

    public final void dismissLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            // cancel, not dismiss, so a cancel listener on the dialog also runs.
            dialog.cancel();
            this.loadingDialog = null;
        }
        if (speedText.getVisibility() == 0) {
            speedText.setVisibility(8);
        }
    }

    public final void hideChannelList() {
        if (channelListLayout.getVisibility() == 0) {
            channelListLayout.setVisibility(8);
        }
        // If the PIP menu was in use when the list opened, it comes back with its own 10 s hide
        // timer and the PIP window.
        if (channelDialogShown) {
            Dialog dialog = channelDialog;
            if (dialog != null && !dialog.isShowing()) {
                channelDialog.show();
                showPipWindow();
                channelDialogShown = true;
                Handler handler = this.messageHandler;
                MainActivityTask task = this.hideDialogTask;
                handler.removeCallbacks(task);
                this.messageHandler.postDelayed(task, 10000);
            }
        }
    }

    public final void hideInfoBar(boolean focusSeekBar) {
        if (infoBar.getVisibility() == 0) {
            infoBar.setVisibility(8);
        }
        if (programNoLayout.getVisibility() == 0) {
            programNoLayout.setVisibility(8);
        }
        if (speedText.getVisibility() == 0) {
            speedText.setVisibility(8);
        }
        // true keeps focus on the seek bar during timeshift; false takes the bar out of focus so
        // D-pad keys go elsewhere.
        if (focusSeekBar) {
            if (timeshiftActive) {
                progressBar.setFocusable(true);
                progressBar.requestFocus();
            }
        } else {
            progressBar.setFocusable(false);
            progressBar.clearFocus();
        }
    }

    public final void hidePipLoading() {
        if (pipLoading.getVisibility() == 0) {
            // Clears the rotation that showPipLoading started.
            pipLoading.setVisibility(8);
            pipLoading.clearAnimation();
        }
    }

    public final void updateChannelInfo(int index) {
        // An index outside the group leaves the bar and the number overlay unchanged.
        if (index >= 0 && index < currentChannels.size()) {
            Channel channel = currentChannels.get(index);
            if (channel.getIcon() != null && !channel.getIcon().isEmpty()) {
                DomainMananger manager = StartApplication.getInstance().getMainDomainManager();
                if (manager != null) {
                    DomainInfo randomDomain = manager.getRandomDomain();
                    if (randomDomain != null) {
                        // The icon comes from a random main domain on port 8099, under a path
                        // named after the package.
                        String iconUrl = "http://" + randomDomain.domain + ":8099/"
                                + getApplicationContext().getPackageName() + "/" + channel.getIcon();
                        ImageView view = programImage;
                        AppGlobal.loadImage(iconUrl, view, this);
                    }
                }
            }
            programNameText.setText(channel.getName());
            programNoText.setText(channel.getNumber());
            barProgramNo.setText(channel.getNumber());
            barProgramName.setText(channel.getName());
            // The timeshift icon shows only for channels with a positive timeshift value.
            if (channel.getTimeshift() > 0) {
                barTimeshiftIcon.setVisibility(0);
            } else {
                barTimeshiftIcon.setVisibility(8);
            }
            Handler handler = this.messageHandler;
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
        }
    }

    public final void showChannelList() {
        // The seek bar loses focus so D-pad keys go to the list, and the fragment selects the
        // playing channel.
        progressBar.setFocusable(false);
        progressBar.clearFocus();
        if (channelListLayout.getVisibility() == 8) {
            channelListLayout.setVisibility(0);
        }
        if (infoBar.getVisibility() == 0) {
            infoBar.setVisibility(8);
        }
        ChannelFragment fragment = channelFragment;
        if (fragment != null) {
            fragment.selectChannel(playingChannelIndex);
        }
    }

    public final void showInfoBar() {
        // Nothing is shown while the channel list is open. updateEpgInfo fills the bar before it
        // becomes visible.
        if (channelListLayout.getVisibility() != 0) {
            this.messageHandler.sendEmptyMessage(8);
            updateEpgInfo();
            if (infoBar.getVisibility() == 8) {
                infoBar.setVisibility(0);
            }
            if (programNoLayout.getVisibility() == 8) {
                programNoLayout.setVisibility(0);
            }
            if (speedText.getVisibility() == 8) {
                speedText.setVisibility(0);
            }
            Handler handler = this.messageHandler;
            MainActivityTask task = this.hideInfoBarTask;
            handler.removeCallbacks(task);
            this.messageHandler.postDelayed(task, 10000);
            // During timeshift the seek bar takes focus each time the bar is shown.
            if (timeshiftActive) {
                progressBar.setFocusable(true);
                progressBar.requestFocus();
            }
        }
    }

    public final void showPipLoading() {
        // The animation starts only on the hidden-to-visible change, so repeated calls do not
        // restart it.
        if (pipLoading.getVisibility() == 8) {
            pipLoading.setVisibility(0);
            pipLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_rotate));
        }
    }

    public final void showPipWindow() {
        if (pipWindow.getVisibility() == 8) {
            pipWindow.setVisibility(0);
        }
        if (smallVideoView.getVisibility() == 8) {
            smallVideoView.setVisibility(0);
        }
        // A PIP player is created lazily and recreated after pip_close has released and cleared
        // it.
        if (pipPlayerController == null) {
            pipPlayerController = new VideoPlayerController(this, smallVideoView, pipHandler);
        }
        Channel channel = pipChannel;
        // Resumes the remembered PIP channel. playPipChannel returns early when the URL is
        // unchanged.
        if (channel != null) {
            playPipChannel(channel);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Only up and down release trigger a switch; the presses in onKeyDown just moved the
        // cursor.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            return super.onKeyUp(keyCode, keyEvent);
        }
        // While the list is shown the release is consumed without playing anything.
        if (this.channelListLayout.getVisibility() == 8) {
            ArrayList list = this.currentChannels;
            if (list != null && list.size() > 0) {
                this.messageHandler.sendEmptyMessage(9);
                this.messageHandler.removeMessages(4);
                this.messageHandler.sendEmptyMessage(4);
                playChannel(this.currentChannelIndex);
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Drops every pending message and runnable, including the hide timers, message 3 and the
        // midnight message 5. onResume re-arms only messages 2 and 5.
        this.messageHandler.removeCallbacksAndMessages(null);
    }

    // Buttons of the PIP menu (MENU key): close the PIP, swap it with the main channel, or pick
    // the PIP channel in the channel list (while channelDialogShown is set a pick goes to the PIP,
    // and hideChannelList opens the menu again)
    public final void onPipMenuClick(View v) {
        int id = v.getId();
        if (id == R.id.pip_close) {
            this.messageHandler.removeCallbacks(this.hideDialogTask);
            VideoPlayerController pipController = this.pipPlayerController;
            if (pipController != null) {
                pipController.pause();
                // Releasing and clearing the controller makes showPipWindow build a new player
                // next time.
                pipController.release();
                this.pipPlayerController = null;
            }
            hidePipLoading();
            smallVideoView.setVisibility(View.GONE);
            pipWindow.setVisibility(View.GONE);
            this.pipChannel = null;
            this.pipPlayUrl = null;
            // Clearing channelDialogShown stops hideChannelList from reopening the menu.
            this.channelDialogShown = false;
            this.channelDialog.dismiss();
        } else if (id == R.id.pip_switch) {
            Channel channel = this.pipChannel;
            if (channel == null || currentChannels == null) {
                return;
            }
            Channel previous = null;
            if (playingChannelIndex >= 0 && playingChannelIndex < currentChannels.size()) {
                previous = currentChannels.get(playingChannelIndex);
            }
            // The main player searches the browsed group. A PIP channel outside it switches to All
            // (group 0), which holds every channel.
            int index = indexOfChannel(channel);
            if (index < 0) {
                // not in the browsed group: every channel is in "All"
                currentGroupIndex = 0;
                loadGroupChannels(0);
                index = indexOfChannel(channel);
            }
            if (index < 0) {
                return;
            }
            // The old group and channel are kept before playChannel overwrites lastGroupIndex and
            // playingChannelIndex.
            this.previousGroupIndex = lastGroupIndex;
            this.previousChannelIndex = playingChannelIndex;
            this.currentChannelIndex = index;
            playChannel(index);
            // The former main channel moves to the PIP. For example, with A playing in Sports and
            // B in the PIP, B becomes the main channel (in All if needed) and A plays small.
            if (previous != null && this.pipPlayerController != null) {
                playPipChannel(previous);
            }
            this.messageHandler.removeCallbacks(this.hideDialogTask);
            this.messageHandler.postDelayed(this.hideDialogTask, 10000);
        } else if (id == R.id.pip_add) {
            // Opens the channel list for picking. channelDialogShown stays set, so closing the
            // list brings the menu back.
            this.messageHandler.removeCallbacks(this.hideDialogTask);
            this.channelDialog.dismiss();
            showChannelList();
            scheduleHideChannelList();
        }
    }

    // Position of the channel (by channel id) in currentChannels, or -1
    public final int indexOfChannel(Channel channel) {
        for (int i = 0; i < currentChannels.size(); i++) {
            // Compared by channel id, so two channel objects with the same id, or both with a null
            // id, match.
            if (Objects.equals(currentChannels.get(i).getChannel_id(), channel.getChannel_id())) {
                return i;
            }
        }
        return -1;
    }

    // Redraws the category and channel lists of the panel (msg 2 from onResume, msg 24 after a
    // group load)
    public final void refreshChannelPanel() {
        ChannelFragment fragment = this.channelFragment;
        if (fragment != null) {
            if (fragment.categoryAdapter != null) {
                fragment.categoryAdapter.notifyDataSetChanged();
            }
            if (fragment.channelAdapter != null) {
                fragment.channelAdapter.notifyDataSetChanged();
            }
        }
    }

    // Redraws the channel rows, so the playing mark follows playChannel
    public final void refreshList() {
        ChannelFragment fragment = this.channelFragment;
        if (fragment != null && fragment.channelAdapter != null) {
            fragment.channelAdapter.notifyDataSetChanged();
        }
    }

    // Midnight refresh (msg 5): fetch the new day's EPG, update the info bar, and arm the next one
    // as onResume does
    public final void reloadData() {
        // The statistics request is asynchronous, so updateEpgInfo here still reads the guide
        // already cached in epgByChannel.
        requestEpgStatistics();
        updateEpgInfo();
        Date date = new Date();
        long secondsOfDay = date.getSeconds() + (date.getMinutes() * 60) + (date.getHours() * 60 * 60);
        this.messageHandler.removeMessages(5);
        this.messageHandler.sendEmptyMessageDelayed(5, (86405L - (secondsOfDay % 86400L)) * 1000L);
    }
}
