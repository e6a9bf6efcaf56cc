/*
 * Runs one step of MainActivity's loading or playback handling, chosen by the mode given at
 * construction. Modes 0 to 3 read favourites, EPG events, categories and channels from vodDao into
 * the activity's shared collections. Mode 2 starts mode 3 on a new thread, and mode 3 moves itself
 * to the UI thread before it fills the lists that playback reads. Modes 9 and 10 resend the
 * channel and category requests to the next domain, and mode 6 commits a typed channel number. The
 * other modes hide views, restore the last channel or close the channel dialog.
 */
package app.cherry.handlers;

import android.os.Looper;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.EpgDate;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class MainActivityTask implements Runnable {

    public final int mode;
    public final MainActivity activity;


    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0:
                try {
                    // The list is cleared before it is refilled, so repeated runs do not duplicate
                    // favourites. A null or empty query result leaves it empty.
                    if (activity.favoriteChannels.size() > 0)
                        activity.favoriteChannels.clear();

                    List<Channel> favChannels = activity.vodDao.queryFavChBeans();
                    if (favChannels != null && favChannels.size() > 0)
                        activity.favoriteChannels.addAll(favChannels);
                } catch (Exception e) {
                    // A database failure is only printed, and the favourites list may then be left
                    // cleared.
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    List<Event> eventList = activity.vodDao.queryAllEpgs();
                    if (eventList != null) {
                        List<EpgDate> epgDateList = activity.vodDao.queryAllEpgDates();
                        int eventListSize = eventList.size();
                        Event eventTemp;
                        Map<String, List<Event>> eventsMap;
                        String startDateStr;
                        String endDateStr;
                        List<Event> eventsTemp;
                        // Each event is filed under its epg_id and under the day string of its
                        // start. An event whose last millisecond falls on another day is filed
                        // under that day as well.
                        for (int index = 0; index < eventListSize; index++) {
                            eventTemp = eventList.get(index);
                            if (activity.epgByChannel.get(eventTemp.getEpg_id()) == null)
                                activity.epgByChannel.put(eventTemp.getEpg_id(), new HashMap<String, List<Event>>());

                            eventsMap = activity.epgByChannel.get(eventTemp.getEpg_id());
                            startDateStr = activity.dayFormat.format(new Date(eventTemp.getStart()));
                            // Subtracting 1 ms keeps an event that ends exactly at midnight out of
                            // the next day. For a day-level dayFormat, an event from 23:00 to
                            // 00:00 gives an end string for 23:59:59.999, which matches the start
                            // day, so the event is stored once.
                            endDateStr = activity.dayFormat.format(new Date(eventTemp.getEnd() - 1));
                            if (eventsMap.get(startDateStr) == null)
                                eventsMap.put(startDateStr, new ArrayList<Event>());

                            eventsTemp = eventsMap.get(startDateStr);
                            eventsTemp.add(eventTemp);
                            // An event that spans more than two days is added only to its start
                            // and end days, not to the days in between.
                            if (!endDateStr.equals(startDateStr)) {
                                if (eventsMap.get(endDateStr) == null)
                                    eventsMap.put(endDateStr, new ArrayList<Event>());
                                eventsTemp = eventsMap.get(endDateStr);
                                eventsTemp.add(eventTemp);
                            }
                        }

                        if (epgDateList != null && epgDateList.size() > 0) {
                            // The etag map is replaced rather than merged, and only when the date
                            // list is non-empty. Otherwise the earlier map stays.
                            activity.epgMatchedEtags = new HashMap<>();
                            int epgDateListSize = epgDateList.size();
                            for (int i = 0; i < epgDateListSize; i++) {
                                if (activity.epgMatchedEtags.get(epgDateList.get(i).getEpg_id()) == null)
                                    activity.epgMatchedEtags.put(epgDateList.get(i).getEpg_id(), new HashMap<String, String>());

                                // The key path is epg_id, then date, then the etag. A repeated
                                // epg_id and date pair overwrites the earlier etag.
                                activity.epgMatchedEtags.get(epgDateList.get(i).getEpg_id()).put(epgDateList.get(i).getDate(), epgDateList.get(i).getEtag());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    List<Category> itemList = activity.vodDao.queryCategoryAll();
                    if (itemList != null && itemList.size() > 0) {
                        int itemListSize = itemList.size();
                        synchronized (activity.channelsByCategory) {
                            Category tempCategory;
                            for (int index = 0; index < itemListSize; index++) {
                                tempCategory = itemList.get(index);
                                // categoryNames keeps database order, while categories is sorted
                                // afterwards. Mode 3 uses element 0 of categoryNames as the key
                                // for the full channel list.
                                activity.categoryNames.add(tempCategory.getCategory_id());

                                // Add database item
                                activity.categories.add(tempCategory);
                            }
                        }
                        //排序
                        Collections.sort(activity.categories, new SortComparator(2));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The category request goes to the current domain whether or not the database had
                // categories. With no current domain, no request is sent.
                DomainInfo domainInfo = StartApplication.getInstance().getMainDomainManager().getCurrentDomain();
                String url = null;
                if (domainInfo != null) {
                    url = "http://" + domainInfo.domain + ":" + domainInfo.port + "/services/request";
                    activity.categoriesRequest.requestCategories(activity.categoriesVersion, url, activity.getApplicationContext().getPackageName());
                }

                // Mode 3 is started only after categoryNames has been filled from the database, so
                // the element 0 that mode 3 reads comes from that data.
                new Thread(new MainActivityTask(activity, 3)).start();
                break;
            case 3:
                // The lists filled here are shared with the UI thread (the channel panel refills
                // currentChannels, restoreLastChannel plays from it): mode 3 goes on there
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // Posting the same instance makes the UI thread run case 3 again, and there
                    // the looper check passes.
                    activity.runOnUiThread(this);
                    break;
                }
                try {
                    List<Channel> channelList = activity.vodDao.queryChannelAll();
                    if (channelList != null && channelList.size() > 0) {
                        // allChannels is replaced only when the database returns channels. An
                        // empty result keeps the previous list and skips the setup of the groups
                        // and playback below.
                        activity.allChannels.clear();
                        activity.allChannels.addAll(channelList);

                        Collections.sort(activity.allChannels, new SortComparator(3));
                        activity.groupChannelsByCategory();
                        // The first category name maps to the whole sorted list, so that group
                        // holds every channel.
                        activity.channelsByCategory.put(activity.categoryNames.get(0), activity.allChannels);
                        activity.currentChannels.addAll(activity.allChannels);
                        activity.loadCurrentGroup();

                        // Both runnables are queued behind the current UI message, so they run
                        // after this case returns.
                        activity.runOnUiThread(activity::dismissLoadingDialog);
                        activity.runOnUiThread(new MultiRunnable(10,this));

                        // canHandleKeys is set only on the path where the database returned
                        // channels.
                        MainActivity.canHandleKeys = true;
                    }
                    // The channel request to the current domain is sent even when the database had
                    // no channels.
                    DomainInfo channelDomain = StartApplication.getInstance().getMainDomainManager().getCurrentDomain();
                    String channelUrl = null;
                    if (channelDomain != null) {
                        channelUrl = "http://" + channelDomain.domain + ":" + channelDomain.port + "/services/request";
                        activity.channelsRequest.requestChannels(activity.channelsVersion, channelUrl, activity.getApplicationContext().getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // Mode 4 does what ActivationTask mode 0 does: it posts updateCheckTask to
                // mainHandler.
                activity.mainHandler.post(activity.updateCheckTask);
                break;
            // Modes 5 and 11 do nothing.
            case 5:
                break;
            case 6:

                // This runs only while number entry is active. Whatever the outcome, the typed
                // number and the flag are reset, and the pending commitNumberTask is removed even
                // when no entry was active.
                if (activity.numberInputActive && activity.currentChannels != null) {
                    // User has entered a number, so commit to playing the channel
                    int channelIndex = activity.findChannelIndexByNumber(activity.channelNumberInput);
                    // A number that matches no channel is kept as text in pendingChannelInput.
                    // 9988 schedules ChannelRotateTask after 2 seconds and then every 60 seconds,
                    // 9999 shows nothing, and any other number shows the invalid-number tip.
                    if (channelIndex == -1) {
                        activity.pendingChannelInput = "" + activity.channelNumberInput;
                        if (activity.pendingChannelInput.equals("9988")) {
                            // Timer(true) runs on a daemon thread, so the timer does not keep the
                            // process alive.
                            Timer timer = new Timer(true);
                            timer.schedule(new ChannelRotateTask(this), 2000, 60000);
                        }else if (!activity.pendingChannelInput.equals("9999")) {
                            MainActivity.showInvalidNumberTip(activity);
                        }
                    } else {
                        // Number 0 is rejected even if a channel was found for it. The index is
                        // also range-checked against currentChannels before the channel is played.
                        if (activity.channelNumberInput != 0 && channelIndex >= 0 && channelIndex < activity.currentChannels.size()) {
                            activity.currentChannelIndex = channelIndex;
                            activity.playChannel(channelIndex);
                            activity.showInfoBar();
                        } else {
                            MainActivity.showInvalidNumberTip(activity);
                        }
                    }

                    activity.channelNumberInput = 0;
                    activity.numberInputActive = false;
                }
                if (activity.numberHandler != null)
                    activity.numberHandler.removeCallbacks(activity.commitNumberTask);
                break;
            case 7:
                // The index is set before the message is queued, so whatever handles message 4 on
                // messageHandler sees index 0.
                activity.currentChannelIndex = 0;
                activity.messageHandler.sendEmptyMessage(4);
                break;
            case 8:
                MainActivity.restoreLastChannel(activity);
                break;
            case 9:
                // Mode 9 gets the next domain from the domain manager and resends the channel
                // request there. If there is no next domain, nothing is sent.
                DomainInfo nextChannelDomain = StartApplication.getInstance().getMainDomainManager().getNextDomain();
                if (nextChannelDomain != null) {
                    String nextChannelUrl = "http://" + nextChannelDomain.domain + ":" + nextChannelDomain.port + "/services/request";
                    activity.channelsRequest.requestChannels(activity.channelsVersion, nextChannelUrl, activity.getApplicationContext().getPackageName());
                }
                break;
            case 10:
                // Mode 10 does the same for categories and also sends nothing when there is no
                // next domain.
                DomainInfo nextCategoryDomain = StartApplication.getInstance().getMainDomainManager().getNextDomain();
                String nextCategoryUrl = null;
                if (nextCategoryDomain != null) {
                    nextCategoryUrl = "http://" + nextCategoryDomain.domain + ":" + nextCategoryDomain.port + "/services/request";
                    activity.categoriesRequest.requestCategories(activity.categoriesVersion, nextCategoryUrl, activity.getApplicationContext().getPackageName());
                }
                break;
            case 11:
                break;
            case 12:
                activity.hideChannelList();
                break;
            case 13:
                activity.hideInfoBar(true);
                break;
            default:
                // Any mode outside 0 to 13 closes the channel dialog with the same steps
                // DialogKeyListener takes for Back, cancelling the pending hideDialogTask first.
                activity.messageHandler.removeCallbacks(activity.hideDialogTask);
                activity.channelDialogShown = false;
                activity.channelDialog.dismiss();
                break;
        }
    }

}
