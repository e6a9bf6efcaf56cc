/*
 * Routes queued messages to one UI object per handler: the kind given at construction picks the
 * branch in handleMessage, and msg.what picks the action inside that branch. Actions read arg1,
 * arg2 or obj from the message, then change fields on the target or call its methods. In the
 * MainActivity branch, epgByChannel is keyed by EPG id and then by a dayFormat day string. Some
 * actions there queue further messages (8, 57, 36) on the activity's messageHandler, so those
 * steps run later and in queue order. For kind 9, sendMessageAtTime writes the caller's uid and
 * pid into the message's Bundle before queuing it.
 */
package app.cherry.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorravik.cherry.R;
import com.dorravik.cherry.bean.DateEvent;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.bean.SubscribeItem;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.EpgPlayActivity;
import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.view.NetSpeedTextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import adapters.ChannelAdapter;
import ui.dialogs.DownloadProgressDialog;
import util.AppHelpers;

/**
 * The meaning of each message depends on kind, and kind fixes the type of target. 0 means
 * EpgPlayActivity, 1 MainActivity, 2 DownloadProgressDialog, 3 NetSpeedTextView, 4 a WeakReference
 * to a dialog and 8 ChannelAdapter. Any other kind means
 * MediaBrowserServiceCompat. Casts are unchecked, so a wrong pairing fails with ClassCastException
 * when a message is handled.
 */
public final class DispatchHandler extends Handler {

    /**
     * Fixed for the handler's lifetime; both overrides switch on it. Kinds with no branch in
     * handleMessage, 9 among them, handle nothing.
     */
    public final int kind;
    /**
     * Public and mutable. It stays null under the single-argument constructor until a caller
     * assigns it, and every handleMessage branch casts it without a check.
     */
    public Object target;

    /**
     * Binds to the given looper, so messages are handled on that looper's thread whatever thread
     * built the handler.
     */
    public DispatchHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses Handler's no-argument constructor, which binds to the calling thread's Looper and
     * throws if that thread has none.
     */
    public DispatchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Same looper rule as above; target is left null here.
     */
    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    /** Runs the task at once when called on this handler's thread, otherwise posts it. */
    public void runOrPost(Runnable runnable) {
        // Comparing threads decides between a direct run and a queued one. A direct run happens
        // before any messages already in the queue, while post places the task behind them.
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        switch (kind) {
            case 9: {
                // getData creates an empty Bundle when the message has none, so the puts below
                // always have somewhere to go.
                Bundle data = msg.getData();
                // Sets the loader the Bundle later uses to rebuild media-library Parcelable values
                // when it is read on the handling side.
                data.setClassLoader(MediaBrowserCompat.class.getClassLoader());
                // The uid is overwritten on every send, so it always reflects the thread that sent
                // this message.
                data.putInt("data_calling_uid", Binder.getCallingUid());
                int pid = Binder.getCallingPid();
                // A positive pid replaces any stored value. Otherwise a pid already in the Bundle
                // is kept, and only an absent one becomes -1.
                if (pid > 0) {
                    data.putInt("data_calling_pid", pid);
                } else if (!data.containsKey("data_calling_pid")) {
                    data.putInt("data_calling_pid", -1);
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
            default:
                return super.sendMessageAtTime(msg, uptimeMillis);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        switch (kind) {
            // arg1 is an adapter position and obj is the EPG text for that row.
            case 8: {
                int position = msg.arg1;
                String epgText = msg.obj.toString();
                // findViewHolderForAdapterPosition returns null for a row that is not laid out,
                // such as one scrolled off screen. The text is then dropped, not kept for later.
                RecyclerView.ViewHolder holder = ((ChannelAdapter) target).recyclerView.findViewHolderForAdapterPosition(position);
                if (holder == null) {
                    return;
                }
                // The view is made visible as well as filled, so a row whose EPG line was hidden
                // shows once text arrives.
                TextView epg = (TextView) holder.itemView.findViewById(R.id.chn_epg);
                if (epg != null) {
                    epg.setText(epgText);
                    epg.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 0: {
                EpgPlayActivity playActivity = (EpgPlayActivity) target;
                switch (what) {
                    case 3:
                        // This action only clears exitPending. Sending what 3 with a delay
                        // therefore limits how long the flag stays set.
                        playActivity.exitPending = false;
                        break;
                    case 34:
                        // panelAdded keeps addView from running twice for the same view;
                        // WindowManager throws when a view that is already added is added again.
                        if (!playActivity.panelAdded) {
                            if (playActivity.windowManager != null && playActivity.voiceView != null
                                    && playActivity.voiceParams != null) {
                                // 窗口还未添加
                                playActivity.windowManager.addView(playActivity.voiceView, playActivity.voiceParams);
                                playActivity.panelAdded = true;
                            }
                        }
                        break;
                    case 35:
                        // removeView runs only while panelAdded is set, because WindowManager
                        // throws when asked to remove a view it does not hold.
                        if (playActivity.panelAdded) {
                            if (playActivity.windowManager != null && playActivity.voiceView != null
                                    && playActivity.voiceParams != null) {
                                playActivity.windowManager.removeView(playActivity.voiceView);
                                // 界面已经不显示
                                playActivity.panelAdded = false;
                            }
                        }
                        break;
                    case 36:
                        if (playActivity.player != null) {
                            // obj carries an Integer position on the maxProgress scale. With
                            // duration 3,600,000, maxProgress 100 and percentage 25: 3,600,000 /
                            // 100 = 36,000, times 25 gives a seek to 900,000.
                            float percentage = ((Integer) msg.obj).intValue();
                            playActivity.player.seekTo((long) (playActivity.duration / playActivity.maxProgress * percentage));
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1:
                switch (what) {
                    // Actions for the main screen; each one casts target to MainActivity again.
                    case 2:
                        ((MainActivity) target).refreshChannelPanel();
                        break;
                    case 3:
                        ((MainActivity) target).exitPending = false;
                        break;
                    case 4:
                        ((MainActivity) target).hideChannelList();
                        break;
                    case 5:
                    case 6:
                        ((MainActivity) target).reloadData();
                        break;
                    case 8: {
                        // Without a channel list there is nothing to look up, and no retry is
                        // queued.
                        if (((MainActivity) target).currentChannels == null) {
                            break;
                        }
                        if (((MainActivity) target).currentChannelIndex >= 0
                                && ((MainActivity) target).currentChannelIndex < ((MainActivity) target).currentChannels.size()) {
                            String id = ((MainActivity) target).currentChannels.get(((MainActivity) target).currentChannelIndex).getEpg_id();
                            // Checks that today's schedule for the current channel is cached and
                            // not empty. Otherwise it retries in 1000 ms, so this polls once a
                            // second until data arrives; removeMessages first keeps only one retry
                            // queued.
                            if (((MainActivity) target).epgByChannel.get(id) != null
                                    && ((MainActivity) target).epgByChannel.get(id).get(((MainActivity) target).dayFormat.format(new Date())) != null
                                    && ((MainActivity) target).epgByChannel.get(id).get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                                ((MainActivity) target).updateEpgInfo();
                            } else {
                                ((MainActivity) target).messageHandler.removeMessages(8);
                                ((MainActivity) target).messageHandler.sendEmptyMessageDelayed(8, 1000L);
                            }
                        }
                        break;
                    }
                    // Clears both programme lines and programStart before starting the what-8 poll
                    // again for the new channel.
                    case 9:
                        ((MainActivity) target).currentEpgText.setText("");
                        ((MainActivity) target).nextEpgText.setText("");
                        ((MainActivity) target).programStart = 0L;
                        ((MainActivity) target).messageHandler.sendEmptyMessage(8); // showInfoBar may have removed it
                        break;
                    case 22:
                        ((MainActivity) target).refreshList();
                        break;
                    case 24:
                        ((MainActivity) target).refreshChannelPanel();
                        break;
                    case 16:
                        ((MainActivity) target).hideInfoBar(true);
                        break;
                    case 17:
                        ((MainActivity) target).programNoLayout.setVisibility(View.GONE);
                        break;
                    case 18:
                    case 32:
                        ((MainActivity) target).hideChannelList();
                        break;
                    // Sends what 8 with no delay, so the schedule check runs at the next turn of
                    // the queue.
                    case 33:
                        ((MainActivity) target).messageHandler.sendEmptyMessage(8);
                        break;
                    case 35: {
                        // Nulling volumeDialog after dismiss makes later checks treat the dialog
                        // as gone.
                        if (((MainActivity) target).volumeDialog != null && ((MainActivity) target).volumeDialog.isShowing()) {
                            ((MainActivity) target).volumeDialog.dismiss();
                            ((MainActivity) target).volumeDialog = null;
                        }
                    }
                    break;
                    case 37: {
                        // Cancels any what-36 messages still queued on messageHandler; messages
                        // already handled are not affected.
                        Handler handler = ((MainActivity) target).messageHandler;
                        if (handler != null) {
                            handler.removeMessages(36);
                        }
                    }
                    break;
                    case 38: {
                        // obj is a channel id. The loop stops at the first match in allChannels,
                        // and -1 means none was found or the id was null or empty.
                        String channelId = (String) msg.obj;
                        int channelPosition = -1;
                        if (channelId != null && !channelId.isEmpty()) {
                            int size = ((MainActivity) target).allChannels.size();
                            for (int i = 0; i < size; i++) {
                                if (((MainActivity) target).allChannels.get(i).getChannel_id().equals(channelId)) {
                                    channelPosition = i;
                                    break;
                                }
                            }
                        }
                        // Outside the channel dialog, a match reloads currentChannels from the
                        // first category's list and plays it. The allChannels index is used as a
                        // position in that list, so both must share the same order. refreshList
                        // runs even when nothing matched.
                        if (!((MainActivity) target).channelDialogShown) {
                            if (channelPosition > -1) {
                                ((MainActivity) target).currentChannels.clear();
                                ((MainActivity) target).currentChannels.addAll(((MainActivity) target).channelsByCategory.get(((MainActivity) target).categoryNames.get(0)));
                                ((MainActivity) target).currentChannelIndex = channelPosition;
                                ((MainActivity) target).currentGroupIndex = 0;
                                ((MainActivity) target).playChannel(channelPosition);
                            }
                            ((MainActivity) target).refreshList();
                        } else {
                            // While the channel dialog is shown, playback goes to the
                            // picture-in-picture player, and the chosen index and lastGroupIndex
                            // are stored as the previous selection.
                            if (channelPosition > -1) {
                                ((MainActivity) target).currentChannels.clear();
                                ((MainActivity) target).currentChannels.addAll(((MainActivity) target).channelsByCategory.get(((MainActivity) target).categoryNames.get(0)));

                                ((MainActivity) target).previousChannelIndex = channelPosition;
                                ((MainActivity) target).previousGroupIndex = ((MainActivity) target).lastGroupIndex;
                                ((MainActivity) target).playPipChannel(((MainActivity) target).currentChannels.get(channelPosition));
                            }
                        }
                    }
                    break;
                    case 39: {
                        // arg1 indexes currentChannels, arg2 is the position in the EPG list held
                        // in obj.
                        int channelNo = msg.arg1;
                        int epgPos = msg.arg2;
                        List epgList = (List) msg.obj;
                        if (channelNo >= 0 && channelNo < ((MainActivity) target).currentChannels.size()) {
                            Channel channel = ((MainActivity) target).currentChannels.get(channelNo);
                            if (epgList != null && epgPos < epgList.size()) {
                                // The cast to Serializable means the list in obj must implement
                                // it, as ArrayList does, or this throws ClassCastException.
                                Intent intent = new Intent();
                                intent.putExtra("channel", channel);
                                intent.putExtra("channel_no", channelNo);
                                intent.putExtra("epg_list", (Serializable) epgList);
                                intent.putExtra("epg_pos", epgPos);
                                // currentChannelIndex doubles as the request code, so
                                // onActivityResult only receives a result when that index is 0 or
                                // more.
                                intent.setClass((MainActivity) target, EpgPlayActivity.class);
                                ((MainActivity) target).startActivityForResult(intent, ((MainActivity) target).currentChannelIndex);
                            }
                        }
                        ((MainActivity) target).refreshList();
                    }
                    break;
                    case 40: {
                        ChannelFragment fragment = ((MainActivity) target).channelFragment;
                        if (fragment != null) {
                            AppHelpers.focusRow(null, fragment.categoryList, fragment.categoryList, ((MainActivity) target).categories.size() - 1);
                        }
                    }
                    break;
                    // Both message codes only schedule the channel list to hide.
                    case 41:
                    case 66:
                        ((MainActivity) target).scheduleHideChannelList();
                        break;
                    case 50: {
                        SubscribeItem item = (SubscribeItem) msg.obj;
                        // Locking on the activity orders this add only against other code that
                        // also locks the activity, such as the removal in what 51.
                        synchronized (((MainActivity) target)) {
                            ((MainActivity) target).subscriptions.add(item);
                        }
                    }
                    break;
                    case 51: {
                        // Removes only the first subscription whose EPG id equals obj. Duplicates
                        // stay, and nothing changes when no entry matches.
                        String epgId = (String) msg.obj;
                        synchronized (((MainActivity) target)) {
                            for (int i = 0; i < ((MainActivity) target).subscriptions.size(); i++) {
                                if (((MainActivity) target).subscriptions.get(i).getEpg_id().equals(epgId)) {
                                    ((MainActivity) target).subscriptions.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    // Recognised but does nothing.
                    case 52:
                        break;
                    case 54: {
                        // Matches on category id. The channel list keyed by that id and the
                        // category entry are removed together only when the id is found, so an
                        // unknown id leaves both unchanged.
                        Category category = (Category) msg.obj;
                        int index = -1;
                        for (int i = 0; i < ((MainActivity) target).categories.size(); i++) {
                            if (category.getCategory_id().equals(((MainActivity) target).categories.get(i).getCategory_id())) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            ((MainActivity) target).channelsByCategory.remove(category.getCategory_id());
                            ((MainActivity) target).categories.remove(index);
                        }
                    }
                    break;
                    case 56: {
                        // obj holds one channel's schedule split into days.
                        List<DateEvent> epgs = (ArrayList<DateEvent>) msg.obj;
                        if (epgs != null && epgs.size() > 0) {
                            // 接受到所有的节目单
                            String curPlayDate = ((MainActivity) target).dayFormat.format(new Date());
                            boolean canHitCurrent = false;
                            // The first entry's EPG id is used for every day in the list, so all
                            // entries must belong to one channel.
                            String epgId = epgs.get(0).getEpg_id();
                            // The per-channel day map is created on first use as a
                            // ConcurrentHashMap.
                            if (((MainActivity) target).epgByChannel.get(epgId) == null) {
                                ((MainActivity) target).epgByChannel.put(epgId, new ConcurrentHashMap<>());
                            }
                            Map<String, List<Event>> map = ((MainActivity) target).epgByChannel.get(epgId);
                            for (int i = 0; i < epgs.size(); i++) {
                                String date = epgs.get(i).getDate();
                                // A response for one day also files the programme running past
                                // its midnight under the next day, so a day's cached programmes
                                // are kept unless the response has one with the same start (the
                                // database, too, keeps one row per start)
                                List<Event> known = map.get(date);
                                List<Event> events = epgs.get(i).getEvents();
                                // Merging happens only when both lists exist. The response's list
                                // is changed in place, so it must be modifiable. Example: cached
                                // starts 100, 200, 300 and response starts 200, 300, 400 give 100,
                                // 200, 300, 400.
                                if (known != null && events != null) {
                                    Set<Long> starts = new HashSet<>();
                                    for (Event event : events) {
                                        starts.add(event.getStart());
                                    }
                                    for (Event event : known) {
                                        if (!starts.contains(event.getStart())) {
                                            events.add(event);
                                        }
                                    }
                                    // Programmes kept from the cache are appended at the end, so
                                    // sorting by start restores ascending order.
                                    Collections.sort(events, (x, y) -> Long.compare(x.getStart(), y.getStart()));
                                }
                                map.put(date, epgs.get(i).getEvents());
                                // Only a day equal to today's dayFormat key lets the info bar
                                // refresh below.
                                if (date.equals(curPlayDate)) {
                                    canHitCurrent = true;
                                }
                            }
                            // Queues what 57 instead of calling it directly, so the info bar
                            // update runs after this message finishes.
                            if (canHitCurrent) {
                                Message message = ((MainActivity) target).messageHandler.obtainMessage();
                                message.what = 57;
                                message.obj = epgId;
                                ((MainActivity) target).messageHandler.sendMessage(message);
                            }
                        }
                    }
                    break;
                    case 57: {
                        String epgId = (String) msg.obj;
                        Event epgModel = null;
                        Event epgModelNext = null;
                        if (((MainActivity) target).epgByChannel.get(epgId) != null
                                && ((MainActivity) target).epgByChannel.get(epgId).get(((MainActivity) target).dayFormat.format(new Date())) != null
                                && ((MainActivity) target).epgByChannel.get(epgId).get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                            // When no programme is current the index is -1, so epgModel is null
                            // and nothing is shown, even though the next lookup would pick index
                            // 0.
                            List<Event> events = ((MainActivity) target).epgByChannel.get(epgId).get(((MainActivity) target).dayFormat.format(new Date()));
                            int epgModelIndex = MainActivity.findCurrentEventIndex(events);
                            epgModel = (epgModelIndex >= 0 ? events.get(epgModelIndex) : null);
                            epgModelNext = (epgModelIndex + 1 < events.size() ? events.get(epgModelIndex + 1) : null);
                        }
                        // The info bar changes only when the playing channel's EPG id matches obj.
                        // When there is no next programme, the next line keeps its old text.
                        if (epgModel != null) {
                            // 同一频道
                            if (((MainActivity) target).playingChannelIndex < ((MainActivity) target).currentChannels.size()) {
                                if (((MainActivity) target).currentChannels.get(((MainActivity) target).playingChannelIndex).getEpg_id().equals(epgId)) {
                                    ((MainActivity) target).updateEpgInfo();
                                    // 节目名称
                                    ((MainActivity) target).currentEpgText.setText(epgModel.getTitle());
                                    if (epgModelNext != null) {
                                        ((MainActivity) target).nextEpgText.setText(epgModelNext.getTitle());
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case 67: {
                        // Like what 38, but it keys the first category by id, sets
                        // playingChannelIndex, and resets both group indices to 0.
                        String channelId = (String) msg.obj;
                        if (channelId == null) {
                            break;
                        }
                        int size = ((MainActivity) target).allChannels.size();
                        int index = -1;
                        for (int i = 0; i < size; i++) {
                            if (((MainActivity) target).allChannels.get(i).getChannel_id().equals(channelId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            List<Channel> list = ((MainActivity) target).channelsByCategory.get(((MainActivity) target).categories.get(0).getCategory_id());
                            // If the first category has no list, currentChannels is left
                            // unchanged, but playChannel still runs with the allChannels index.
                            if (list != null) {
                                ((MainActivity) target).currentChannels.clear();
                                ((MainActivity) target).currentChannels.addAll(list);
                                ((MainActivity) target).playingChannelIndex = index;
                                ((MainActivity) target).currentGroupIndex = 0;
                                ((MainActivity) target).lastGroupIndex = 0;
                                ChannelFragment fragment = ((MainActivity) target).channelFragment;
                                if (fragment != null && fragment.mainActivity != null) {
                                    if (fragment.categoryAdapter != null) {
                                        fragment.categoryAdapter.notifyDataSetChanged();
                                    }
                                    MainActivity owner = fragment.mainActivity;
                                    // When owner is this activity, currentGroupIndex was just set
                                    // to 0, so this check only requires categories to be
                                    // non-empty.
                                    if (owner.currentGroupIndex < owner.categories.size()) {
                                        fragment.categoryName.setText(owner.categories.get(owner.currentGroupIndex).getName());
                                        fragment.channelNumbers.setText(Integer.toString(fragment.mainActivity.currentChannels.size()));
                                    }
                                }
                            }
                            ((MainActivity) target).playChannel(index);
                        }
                        ((MainActivity) target).refreshList();
                    }
                    break;
                    case 68: {
                        // arg1 indexes currentChannels. The split between main and
                        // picture-in-picture playback matches what 38.
                        int channelIndex = msg.arg1;
                        if (!((MainActivity) target).channelDialogShown) {
                            ((MainActivity) target).currentChannelIndex = channelIndex;
                            ((MainActivity) target).refreshList();
                            ((MainActivity) target).playChannel(channelIndex);
                        } else {
                            ((MainActivity) target).previousChannelIndex = channelIndex;
                            ((MainActivity) target).previousGroupIndex = ((MainActivity) target).lastGroupIndex;
                            ((MainActivity) target).playPipChannel(((MainActivity) target).currentChannels.get(channelIndex));
                        }
                    }
                    break;
                    case 84: {
                        if (((MainActivity) target).playerController == null) {
                            break;
                        }
                        int progress = (Integer) msg.obj;
                        // progress uses a 0–10000 scale, and the offset is cut to whole seconds.
                        // Example: programDuration 3,600,000 and progress 5000 give 3600 × 0.5 =
                        // 1800 s, so timeshiftOffset is 1,800,000 and targetTime is programStart +
                        // 1,800,000.
                        long targetTime = (((MainActivity) target).timeshiftOffset =
                                (long) (((MainActivity) target).programDuration / 1000.0F * (progress / 10000.0F)) * 1000L)
                                + ((MainActivity) target).programStart;
                        long now = new Date().getTime();
                        long position;
                        // position gets a distance behind the current time, not an absolute time. With
                        // now − targetTime = 5,000,000 it gets 5,000,000, and a target at or after
                        // now goes back to live (the default position). seekTo takes a position from
                        // the start of the live window, so position is taken off its duration.
                        if (targetTime < now) {
                            // A gap of 20,000,000 is cut to 12,600,000. The seek then uses max(0,
                            // duration − position), so a position larger than the player's
                            // duration lands at 0.
                            long behind = now - targetTime;
                            // seek back at most 12600000 ms (3.5 hours)
                            position = (int) (behind > 12600000L ? 12600000L : behind);
                        } else {
                            // A live target while timeshift is inactive does nothing; when
                            // timeshift is active, it hides the timeshift background and returns
                            // to live.
                            if (!((MainActivity) target).timeshiftActive) {
                                break;
                            }
                            View hint = ((MainActivity) target).timeshiftBackground;
                            if (hint != null) {
                                hint.setVisibility(View.GONE);
                            }
                            ((MainActivity) target).playerController.player.seekToDefaultPosition();
                            break;
                        }
                        ((MainActivity) target).playerController.seekTo(Math.max(0L, ((MainActivity) target).playerController.player.getDuration() - position));
                    }
                    break;
                    case 86: {
                        // Locking the map excludes only code that locks the same map. The cast
                        // needs epgByChannel to be an AbstractMap, which HashMap and
                        // ConcurrentHashMap both are.
                        synchronized (((MainActivity) target).epgByChannel) {
                            for (String epgId : ((AbstractMap<String, Map<String, List<Event>>>) ((MainActivity) target).epgByChannel).keySet()) {
                                Map<String, List<Event>> map = ((MainActivity) target).epgByChannel.get(epgId);
                                if (map == null) {
                                    continue;
                                }
                                Event epgModel = null;
                                Event epgModelNext = null;
                                if (map.get(((MainActivity) target).dayFormat.format(new Date())) != null
                                        && map.get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                                    List<Event> events = map.get(((MainActivity) target).dayFormat.format(new Date()));
                                    int index = MainActivity.findCurrentEventIndex(events);
                                    epgModel = (index >= 0 ? events.get(index) : null);
                                    epgModelNext = (index + 1 < events.size() ? events.get(index + 1) : null);
                                }
                                // Every channel with a current programme gets its row title
                                // updated in the channel list; the info bar changes only for the
                                // playing channel.
                                if (epgModel != null) {
                                    // for channel list
                                    ChannelFragment fragment = ((MainActivity) target).channelFragment;
                                    if (fragment != null) {
                                        fragment.updateChannelTitle(epgId, epgModel);
                                    }

                                    // 同一频道
                                    if (((MainActivity) target).playingChannelIndex < ((MainActivity) target).currentChannels.size()) {
                                        if (((MainActivity) target).currentChannels.get(((MainActivity) target).playingChannelIndex).getEpg_id().equals(epgId)) {
                                            ((MainActivity) target).updateEpgInfo();
                                            // 节目名称
                                            ((MainActivity) target).currentEpgText.setText(epgModel.getTitle());
                                            if (epgModelNext != null) {
                                                ((MainActivity) target).nextEpgText.setText(epgModelNext.getTitle());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (what) {
                    // Paints progress only when both views exist. A finished download, with
                    // current equal to total, leaves the bar as it is, and what 6 closes the
                    // dialog.
                    case 5:
                        if (((DownloadProgressDialog) target).progress != null) {
                            // 如果bar或者tv为空，或者进度没有变化，跳过
                            if (((DownloadProgressDialog) target).progressBar == null || ((DownloadProgressDialog) target).percentText == null) {
                                break;
                            }
                            if (((DownloadProgressDialog) target).progress.current != ((DownloadProgressDialog) target).progress.total) {
                                // setMax is called only when total differs from the bar's current
                                // maximum.
                                if (((DownloadProgressDialog) target).progressBar.getMax() != ((DownloadProgressDialog) target).progress.total) {
                                    ((DownloadProgressDialog) target).progressBar.setMax(((DownloadProgressDialog) target).progress.total);
                                }
                                ((DownloadProgressDialog) target).progressBar.setProgress(((DownloadProgressDialog) target).progress.current);
                                ((DownloadProgressDialog) target).percentText.setText(((DownloadProgressDialog) target).progress.percent + "%");
                            }
                        }
                        break;
                    case 6:
                        ((DownloadProgressDialog) target).dismiss();
                        break;
                    default:
                        break;
                }
                break;
            case 3: {
                // arg1 is divided by 1024 into speed. 3,145,728 gives 3072, which is over 1024, so
                // 3.0 goes to speedFormat and is shown with " M/s". 512,000 gives 500 and "500
                // K/s"; exactly 1024 still shows K/s.
                int speed = msg.arg1 / 1024;
                NetSpeedTextView speedView = (NetSpeedTextView) target;
                speedView.setText(speed > 1024
                        ? String.valueOf(speedView.speedFormat.format(speed / 1024.0F)).concat(" M/s")
                        : speed + " K/s");
                // Each handled message schedules refreshTask again, so the display keeps updating
                // every refreshInterval.
                speedView.refreshHandler.postDelayed(speedView.refreshTask, speedView.refreshInterval);
                break;
            }
            case 4:
                switch (msg.what) {
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    // The three dialog button codes go to the listener in obj. get() yields null
                    // once the dialog has been collected, and the listener is then called with
                    // null.
                    case DialogInterface.BUTTON_POSITIVE:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(((WeakReference<? extends DialogInterface>) target).get(), msg.what);
                        break;

                    // what 1 dismisses the dialog passed in obj, not the one held by the weak
                    // reference.
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
