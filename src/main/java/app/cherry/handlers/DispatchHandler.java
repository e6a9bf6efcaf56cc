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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import m5.e0_2;
import m5.g0_2;

import ui.channels.OptionalKeyHolder;
import ui.dialogs.DownloadProgressDialog;

/**
 * The meaning of each message depends on kind, and kind fixes the type of target. 0 means
 * EpgPlayActivity, 1 MainActivity, 2 DownloadProgressDialog, 3 NetSpeedTextView, 4 a WeakReference
 * to a dialog, 5 f1.d_2, 6 f1.h_2, 7 j1.e_2 and 8 OptionalKeyHolder. Any other kind means
 * MediaBrowserServiceCompat. Casts are unchecked, so a wrong pairing fails with ClassCastException
 * when a message is handled.
 */
public final class DispatchHandler extends Handler {

    public final int kind;
    public Object target;

    /**
     * Messages are handled on the thread of the given looper.
     */
    public DispatchHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Binds to the calling thread's looper, and throws if that thread has none.
     */
    public DispatchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * target starts null. Only the default branch handles that, by dropping all pending work;
     * other kinds need target set before their first message.
     */
    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    /** Runs the task at once when called on this handler's thread, otherwise posts it. */
    public void runOrPost(Runnable runnable) {
        // On the handler's own thread the task runs at once, ahead of anything already queued;
        // from any other thread it waits its turn in the queue.
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Every send and post variant of Handler ends in sendMessageAtTime, so for kind 9 the
        // caller identity is stamped on each message however it was sent.
        switch (kind) {
            case 9: {
                Bundle data = msg.getData();
                // The class loader is set so media compat parcelables in the bundle can be read
                // back later.
                data.setClassLoader(MediaBrowserCompat.class.getClassLoader());
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                data.putInt("data_calling_uid", Binder.getCallingUid());
                int pid = Binder.getCallingPid();
                // A non-positive pid is not stored. A pid already in the bundle is kept, and -1 is
                // written only when none is present.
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
            case 5: {
                Pair response = (Pair) msg.obj;
                Object sourceId = response.first;
                Object result = response.second;
                if (what == 1) {
                    // provisioning response
                    f1.d_2 task = (f1.d_2) target;
                    // The source is compared by reference, not equals. A response is used only if
                    // its source is the very object still held in task.y, and only while p is 2 or
                    // k() holds.
                    if (sourceId != task.y || (task.p != 2 && !task.k())) {
                        // Ignore events from old source
                        return;
                    }
                    // Clearing task.y before handling the result means a second delivery for the
                    // same source fails the check above and is dropped.
                    task.y = null;
                    a1.l_2 provisioning = task.c;
                    // The second argument to e0 is false when the result itself is an error and
                    // true when applying the result threw.
                    if (result instanceof Exception) {
                        provisioning.e0((Exception) result, false);
                        return;
                    }
                    try {
                        task.b.f((byte[]) result);
                    } catch (Exception e) {
                        provisioning.e0(e, true);
                        return;
                    }
                    // Success
                    provisioning.k = null;
                    // The set is copied and emptied before any dependant is restarted. Anything
                    // added to provisioning.j while the copies run lands in the emptied set, not
                    // in the one being walked. Only entries for which n() holds get j(true).
                    HashSet handlers = (HashSet) provisioning.j;
                    g0_2 copy = g0_2.i(handlers);
                    handlers.clear();
                    e0_2 iterator = copy.listIterator(0);
                    while (iterator.hasNext()) {
                        f1.d_2 dep = (f1.d_2) iterator.next();
                        if (dep.n()) {
                            dep.j(true);
                        }
                    }
                } else if (what == 2) {
                    // key response
                    f1.d_2 task = (f1.d_2) target;
                    // Unlike the branch above, only k() admits the response here; p is not
                    // consulted.
                    if (sourceId != task.x || !task.k()) {
                        // Ignore events from old source
                        return;
                    }
                    task.x = null;
                    // NoSuchMethodError is an Error, not an Exception, so it is matched here and
                    // caught separately below.
                    if (result instanceof Exception || result instanceof NoSuchMethodError) {
                        task.m((Throwable) result, false);
                        return;
                    }
                    try {
                        byte[] licenseResponse = (byte[]) result;
                        // In mode 3 the response is applied with task.w and listeners are told. p
                        // stays as it is and no c1.r_2 event is raised.
                        if (task.e == 3) {
                            task.b.E(task.w, licenseResponse);
                            y0.d_2 listeners = task.i;
                            Set snapshot;
                            // Only the read of listeners.l is done under the listeners.j lock; the
                            // handlers are called outside it.
                            synchronized (listeners.j) {
                                snapshot = listeners.l;
                            }
                            for (f1.m_2 handler : (Set<f1.m_2>) snapshot) {
                                handler.b();
                            }
                            return;
                        }
                        byte[] keySetId = task.b.E(task.v, licenseResponse);
                        int mode = task.e;
                        // task.w is replaced only in mode 2, or in mode 0 when w is already set,
                        // and only by a non-empty result. A null or empty keySetId keeps the
                        // previous w.
                        if ((mode == 2 || (mode == 0 && task.w != null))
                                && keySetId != null && keySetId.length != 0) {
                            task.w = keySetId;
                        }
                        // p becomes 4 only after E returned; if E throws, p is left unchanged and
                        // m gets true.
                        task.p = 4;
                        task.i(new c1.r_2(21));
                    } catch (Exception e) {
                        task.m(e, true);
                    } catch (NoSuchMethodError e) {
                        task.m(e, true);
                    }
                }
                return;
            }
            case 6: {
                // A null payload is ignored. Each task is visited in order and r() runs on every
                // task up to and including the first one whose v matches the array by content; the
                // loop stops at that match.
                byte[] array = (byte[]) msg.obj;
                if (array == null) {
                    return;
                }
                for (f1.d_2 task : (ArrayList<f1.d_2>) ((f1.h_2) target).u) {
                    task.r();
                    if (!Arrays.equals(task.v, array)) {
                        continue;
                    }
                    // j(false) runs only for what 2 on a matching task in mode 0 with p at 4.
                    if (what == 2 && task.e == 0 && task.p == 4) {
                        task.j(false);
                    }
                    break;
                }
                return;
            }
            case 7: {
                // codec.m keeps only the first failure, because compareAndSet(null, …) ignores
                // later ones. Errors are recorded there instead of being thrown on this thread.
                j1.e_2 codec = (j1.e_2) target;
                j1.d_2 encryptedInputBuffer = null;
                switch (what) {
                    case 1: {
                        encryptedInputBuffer = (j1.d_2) msg.obj;
                        int index = encryptedInputBuffer.a;
                        int offset = encryptedInputBuffer.b;
                        int size = encryptedInputBuffer.c;
                        long presentationTimeUs = encryptedInputBuffer.e;
                        int flags = encryptedInputBuffer.f;
                        try {
                            codec.j.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
                        } catch (RuntimeException e) {
                            codec.m.compareAndSet(null, e);
                        }
                        break;
                    }
                    case 2: {
                        encryptedInputBuffer = (j1.d_2) msg.obj;
                        int index = encryptedInputBuffer.a;
                        int offset = encryptedInputBuffer.b;
                        MediaCodec.CryptoInfo cryptoInfo = encryptedInputBuffer.d;
                        long presentationTimeUs = encryptedInputBuffer.e;
                        int flags = encryptedInputBuffer.f;
                        try {
                            // Secure queueing is serialized across all instances through the
                            // static lock j1.e_2.q; plain queueing at what 1 takes no lock.
                            synchronized (j1.e_2.q) {
                                codec.j.queueSecureInputBuffer(index, offset, cryptoInfo, presentationTimeUs, flags);
                            }
                        } catch (RuntimeException e) {
                            codec.m.compareAndSet(null, e);
                        }
                        break;
                    }
                    case 3:
                        codec.n.b();
                        break;
                    case 4: {
                        Bundle parameters = (Bundle) msg.obj;
                        try {
                            codec.j.setParameters(parameters);
                        } catch (RuntimeException e) {
                            codec.m.compareAndSet(null, e);
                        }
                        break;
                    }
                    default:
                        // An unknown what is recorded as an IllegalStateException whose message is
                        // the what value.
                        codec.m.compareAndSet(null, new IllegalStateException(String.valueOf(msg.what)));
                        break;
                }
                // The buffer object is passed to j1.e_2.d only for what 1 and 2, after queueing,
                // and also when queueing failed.
                if (encryptedInputBuffer != null) {
                    j1.e_2.d(encryptedInputBuffer);
                }
                return;
            }
            case 8: {
                int position = msg.arg1;
                String epg_txt = msg.obj.toString();
                // A row with no holder at this position is skipped, and the text is not kept for
                // later. msg.obj must be non-null because toString is called on it.
                androidx.recyclerview.widget.k_2 holder = ((OptionalKeyHolder) target).channelList.F(position);
                if (holder == null) {
                    return;
                }
                TextView epg = (TextView) holder.a.findViewById(R.id.chn_epg);
                if (epg != null) {
                    epg.setText(epg_txt);
                    epg.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 0: {
                EpgPlayActivity playActivity = (EpgPlayActivity) target;
                switch (what) {
                    case 3:
                        playActivity.switchHidden = false;
                        break;
                    case 34:
                        // panelAdded keeps addView and removeView paired, since the window manager
                        // rejects adding a view twice or removing one that is not attached.
                        if (!playActivity.panelAdded) {
                            if (playActivity.windowManager != null && playActivity.panelView != null
                                    && playActivity.panelParams != null) {
                                // 窗口还未添加
                                playActivity.windowManager.addView(playActivity.panelView, playActivity.panelParams);
                                playActivity.panelAdded = true;
                            }
                        }
                        break;
                    case 35:
                        if (playActivity.panelAdded) {
                            if (playActivity.windowManager != null && playActivity.panelView != null
                                    && playActivity.panelParams != null) {
                                playActivity.windowManager.removeView(playActivity.panelView);
                                // 界面已经不显示
                                playActivity.panelAdded = false;
                            }
                        }
                        break;
                    case 36:
                        if (playActivity.player != null) {
                            // The seek target is duration / progressMax × value. With duration
                            // 3,600,000, progressMax 1000 and value 250, it seeks to 3600 × 250 =
                            // 900,000.
                            float percentage = ((Integer) msg.obj).intValue();
                            playActivity.player.w0((int) (playActivity.duration / playActivity.progressMax * percentage));
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1:
                switch (what) {
                    case 2:
                        ((MainActivity) target).channelMenu.refresh();
                        break;
                    case 3:
                        ((MainActivity) target).menuLocked = false;
                        break;
                    case 4:
                        ((MainActivity) target).hideMenu();
                        break;
                    case 6:
                        ((MainActivity) target).reloadData();
                        break;
                    case 8: {
                        // The EPG bar appears only once today's list for the selected channel is
                        // non-empty. Until then this message re-sends itself every 1000 ms, and
                        // removing first keeps at most one retry pending. An out-of-range
                        // selectedIndex ends the polling.
                        if (((MainActivity) target).channels == null) {
                            break;
                        }
                        if (((MainActivity) target).selectedIndex >= 0
                                && ((MainActivity) target).selectedIndex < ((MainActivity) target).channels.size()) {
                            String id = ((MainActivity) target).channels.get(((MainActivity) target).selectedIndex).getChannel_id();
                            if (((MainActivity) target).epgCache.get(id) != null
                                    && ((MainActivity) target).epgCache.get(id).get(((MainActivity) target).dayFormat.format(new Date())) != null
                                    && ((MainActivity) target).epgCache.get(id).get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                                ((MainActivity) target).showEpgBar();
                            } else {
                                ((MainActivity) target).handler.removeMessages(8);
                                ((MainActivity) target).handler.sendEmptyMessageDelayed(8, 1000L);
                            }
                        }
                        break;
                    }
                    case 9:
                        ((MainActivity) target).currentEpgText.setText("");
                        ((MainActivity) target).nextEpgText.setText("");
                        break;
                    case 16:
                        ((MainActivity) target).resetViews(true);
                        break;
                    case 17:
                        ((MainActivity) target).topBar.setVisibility(View.GONE);
                        break;
                    case 18:
                    case 32:
                        ((MainActivity) target).hideMenu();
                        break;
                    case 33:
                        ((MainActivity) target).handler.sendEmptyMessage(8);
                        break;
                    case 35: {
                        if (((MainActivity) target).dateDialog != null && ((MainActivity) target).dateDialog.isShowing()) {
                            ((MainActivity) target).dateDialog.dismiss();
                            ((MainActivity) target).dateDialog = null;
                        }
                    }
                    break;
                    case 37: {
                        Handler handler = ((MainActivity) target).handler;
                        if (handler != null) {
                            handler.removeMessages(36);
                        }
                    }
                    break;
                    case 38: {
                        String new_channel_pwd_id = (String) msg.obj;
                        int new_channel_pwd_id_pos = -1;
                        // A null or empty id, or one not found, leaves the position at -1, and no
                        // channel switch happens.
                        if (new_channel_pwd_id != null && !new_channel_pwd_id.isEmpty()) {
                            int size = ((MainActivity) target).allChannels.size();
                            for (int i = 0; i < size; i++) {
                                if (((MainActivity) target).allChannels.get(i).getChannel_id().equals(new_channel_pwd_id)) {
                                    new_channel_pwd_id_pos = i;
                                    break;
                                }
                            }
                        }
                        if (!((MainActivity) target).switchLocked) {
                            // The position found in allChannels is used directly as an index into
                            // channels once channels is refilled from the first category.
                            if (new_channel_pwd_id_pos > -1) {
                                ((MainActivity) target).channels.clear();
                                ((MainActivity) target).channels.addAll(((MainActivity) target).categoryChannels.get(((MainActivity) target).categoryIds.get(0)));
                                ((MainActivity) target).selectedIndex = new_channel_pwd_id_pos;
                                ((MainActivity) target).categoryIndex = 0;
                                ((MainActivity) target).playChannel(new_channel_pwd_id_pos);
                            }
                            ((MainActivity) target).refreshList();
                        } else {
                            // While switching is locked, the channel is only prepared and recorded
                            // as pending rather than played, and the list is not refreshed.
                            if (new_channel_pwd_id_pos > -1) {
                                ((MainActivity) target).channels.clear();
                                ((MainActivity) target).channels.addAll(((MainActivity) target).categoryChannels.get(((MainActivity) target).categoryIds.get(0)));

                                ((MainActivity) target).pendingIndex = new_channel_pwd_id_pos;
                                ((MainActivity) target).pendingCategoryIndex = ((MainActivity) target).playingCategoryIndex;
                                ((MainActivity) target).prepareChannel(((MainActivity) target).channels.get(new_channel_pwd_id_pos));
                            }
                        }
                    }
                    break;
                    case 39: {
                        int channelNo = msg.arg1;
                        int epgPos = msg.arg2;
                        List epgList = (List) msg.obj;
                        // The player activity starts only when both arg1 and arg2 index into their
                        // lists. The request code is selectedIndex, and the list is refreshed
                        // either way.
                        if (channelNo >= 0 && channelNo < ((MainActivity) target).channels.size()) {
                            Channel channel = ((MainActivity) target).channels.get(channelNo);
                            if (epgList != null && epgPos < epgList.size()) {
                                Intent intent = new Intent();
                                intent.putExtra("channel", channel);
                                intent.putExtra("channel_no", channelNo);
                                intent.putExtra("epg_list", (Serializable) epgList);
                                intent.putExtra("epg_pos", epgPos);
                                intent.setClass((MainActivity) target, EpgPlayActivity.class);
                                ((MainActivity) target).startActivityForResult(intent, ((MainActivity) target).selectedIndex);
                            }
                        }
                        ((MainActivity) target).refreshList();
                    }
                    break;
                    case 41:
                        ((MainActivity) target).showPasswordDialog();
                        break;
                    case 50: {
                        SubscribeItem item = (SubscribeItem) msg.obj;
                        // Changes to subscriptions are synchronized on the activity instance, so
                        // other readers must lock the same object.
                        synchronized (((MainActivity) target)) {
                            ((MainActivity) target).subscriptions.add(item);
                        }
                    }
                    break;
                    case 51: {
                        String epgId = (String) msg.obj;
                        synchronized (((MainActivity) target)) {
                            // Only the first entry with this epg id is removed.
                            for (int i = 0; i < ((MainActivity) target).subscriptions.size(); i++) {
                                if (((MainActivity) target).subscriptions.get(i).getEpg_id().equals(epgId)) {
                                    ((MainActivity) target).subscriptions.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    case 52:
                        break;
                    case 54: {
                        Category category = (Category) msg.obj;
                        int index = -1;
                        for (int i = 0; i < ((MainActivity) target).categories.size(); i++) {
                            if (category.getCategory_id().equals(((MainActivity) target).categories.get(i).getCategory_id())) {
                                index = i;
                                break;
                            }
                        }
                        // An unknown category changes nothing; a known one loses both its channel
                        // list and its entry in categories.
                        if (index != -1) {
                            ((MainActivity) target).categoryChannels.remove(category.getCategory_id());
                            ((MainActivity) target).categories.remove(index);
                        }
                    }
                    break;
                    case 56: {
                        List<DateEvent> epgs = (ArrayList<DateEvent>) msg.obj;
                        if (epgs != null && epgs.size() > 0) {
                            // 接受到所有的节目单
                            String curPlayDate = ((MainActivity) target).dayFormat.format(new Date());
                            boolean canHitCurrent = false;
                            // Every entry is filed under the first entry's epg id, and a date
                            // already in the cache is overwritten.
                            String epgId = epgs.get(0).getEpg_id();
                            if (((MainActivity) target).epgCache.get(epgId) == null) {
                                ((MainActivity) target).epgCache.put(epgId, new ConcurrentHashMap<>());
                            }
                            Map<String, List<Event>> map = ((MainActivity) target).epgCache.get(epgId);
                            for (int i = 0; i < epgs.size(); i++) {
                                String date = epgs.get(i).getDate();
                                map.put(date, epgs.get(i).getEvents());
                                if (date.equals(curPlayDate)) {
                                    canHitCurrent = true;
                                }
                            }
                            // The current-program refresh at what 57 is requested only when the
                            // batch includes today's date.
                            if (canHitCurrent) {
                                Message mmsg = ((MainActivity) target).handler.obtainMessage();
                                mmsg.what = 57;
                                mmsg.obj = epgId;
                                ((MainActivity) target).handler.sendMessage(mmsg);
                            }
                        }
                    }
                    break;
                    case 57: {
                        String channel_id = (String) msg.obj;
                        Event epgModel = null;
                        Event epgModelNext = null;
                        if (((MainActivity) target).epgCache.get(channel_id) != null
                                && ((MainActivity) target).epgCache.get(channel_id).get(((MainActivity) target).dayFormat.format(new Date())) != null
                                && ((MainActivity) target).epgCache.get(channel_id).get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                            List<Event> events = ((MainActivity) target).epgCache.get(channel_id).get(((MainActivity) target).dayFormat.format(new Date()));
                            int epgModelIndex = MainActivity.findCurrentEvent(events);
                            // An index below 0 means no current event; the next event is read only
                            // when it exists.
                            epgModel = (epgModelIndex >= 0 ? events.get(epgModelIndex) : null);
                            epgModelNext = (epgModelIndex + 1 < events.size() ? events.get(epgModelIndex + 1) : null);
                        }
                        if (epgModel != null) {
                            // 同一频道
                            if (((MainActivity) target).playingIndex < ((MainActivity) target).channels.size()) {
                                if (((MainActivity) target).channels.get(((MainActivity) target).playingIndex).getChannel_id().equals(channel_id)) {
                                    ((MainActivity) target).showEpgBar();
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
                        // Playback moves to the first category, and the position found in
                        // allChannels becomes playingIndex there.
                        if (index != -1) {
                            List<Channel> list = ((MainActivity) target).categoryChannels.get(((MainActivity) target).categories.get(0).getCategory_id());
                            if (list != null) {
                                ((MainActivity) target).channels.clear();
                                ((MainActivity) target).channels.addAll(list);
                                ((MainActivity) target).playingIndex = index;
                                ((MainActivity) target).categoryIndex = 0;
                                ((MainActivity) target).playingCategoryIndex = 0;
                                ChannelFragment fragment = ((MainActivity) target).channelFragment;
                                if (fragment != null && fragment.activity != null) {
                                    if (fragment.categoryAdapter != null) {
                                        fragment.categoryAdapter.c();
                                    }
                                    MainActivity owner = fragment.activity;
                                    if (owner.categoryIndex < owner.categories.size()) {
                                        fragment.categoryTitle.setText(owner.categories.get(owner.categoryIndex).getName());
                                        fragment.channelCount.setText(Integer.toString(fragment.activity.channels.size()));
                                    }
                                }
                            }
                            ((MainActivity) target).playChannel(index);
                        }
                        ((MainActivity) target).refreshList();
                    }
                    break;
                    case 68: {
                        int channel_now = msg.arg1;
                        // While switching is locked, the requested position is stored as pending
                        // and only prepared, not played.
                        if (!((MainActivity) target).switchLocked) {
                            ((MainActivity) target).selectedIndex = channel_now;
                            ((MainActivity) target).refreshList();
                            ((MainActivity) target).playChannel(channel_now);
                        } else {
                            ((MainActivity) target).pendingIndex = channel_now;
                            ((MainActivity) target).pendingCategoryIndex = ((MainActivity) target).playingCategoryIndex;
                            ((MainActivity) target).playingCategoryIndex = ((MainActivity) target).playingIndex;
                            ((MainActivity) target).prepareChannel(((MainActivity) target).channels.get(channel_now));
                        }
                    }
                    break;
                    case 84: {
                        if (((MainActivity) target).timeShiftPlayer == null) {
                            break;
                        }
                        int progress = (Integer) msg.obj;
                        // The slider value runs on a 0 to 10000 scale and the offset is cut to
                        // whole seconds before scaling back to ms. With timeShiftRange 7,200,000
                        // and progress 2500, the offset is 7200 × 0.25 = 1800 s, stored as
                        // 1,800,000, and targetTime becomes timeShiftStart + 1,800,000.
                        // timeShiftOffset is assigned even when the branch below later breaks out.
                        long targetTime = (((MainActivity) target).timeShiftOffset =
                                (long) (((MainActivity) target).timeShiftRange / 1000.0F * (progress / 10000.0F)) * 1000L)
                                + ((MainActivity) target).timeShiftStart;
                        long now = new Date().getTime();
                        long position;
                        // w0 gets a distance behind the current time, not an absolute time. With
                        // now − targetTime = 5,000,000 it gets 5,000,000, and a target at or after
                        // now maps to 0.
                        if (targetTime < now) {
                            long behind = now - targetTime;
                            // seek back at most 12600000 ms (3.5 hours)
                            position = (int) (behind > 12600000L ? 12600000L : behind);
                        } else {
                            // A target at or past now is acted on only while already time
                            // shifting; otherwise the message does nothing.
                            if (!((MainActivity) target).timeShifting) {
                                break;
                            }
                            View hint = ((MainActivity) target).timeShiftHint;
                            if (hint != null) {
                                hint.setVisibility(View.GONE);
                            }
                            position = 0L;
                        }
                        ((MainActivity) target).timeShiftPlayer.w0(position);
                    }
                    break;
                    case 86: {
                        // Each cached channel with a current event updates its list row. The bar
                        // and titles are updated only for the playing channel.
                        synchronized (((MainActivity) target).epgCache) {
                            for (String channel_id : ((AbstractMap<String, Map<String, List<Event>>>) ((MainActivity) target).epgCache).keySet()) {
                                Map<String, List<Event>> map = ((MainActivity) target).epgCache.get(channel_id);
                                if (map == null) {
                                    continue;
                                }
                                Event epgModel = null;
                                Event epgModelNext = null;
                                if (map.get(((MainActivity) target).dayFormat.format(new Date())) != null
                                        && map.get(((MainActivity) target).dayFormat.format(new Date())).size() > 0) {
                                    List<Event> events = map.get(((MainActivity) target).dayFormat.format(new Date()));
                                    int index = MainActivity.findCurrentEvent(events);
                                    epgModel = (index >= 0 ? events.get(index) : null);
                                    epgModelNext = (index + 1 < events.size() ? events.get(index + 1) : null);
                                }
                                if (epgModel != null) {
                                    // for channel list
                                    ChannelFragment fragment = ((MainActivity) target).channelFragment;
                                    if (fragment != null) {
                                        fragment.updateEpg(channel_id, epgModel);
                                    }

                                    // 同一频道
                                    if (((MainActivity) target).playingIndex < ((MainActivity) target).channels.size()) {
                                        if (((MainActivity) target).channels.get(((MainActivity) target).playingIndex).getChannel_id().equals(channel_id)) {
                                            ((MainActivity) target).showEpgBar();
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
                    case 88:
                        android.support.v4.media.a_2.w(msg.obj);
                        throw null;
                    default:
                        break;
                }
                break;
            case 2:
                switch (what) {
                    case 5:
                        if (((DownloadProgressDialog) target).progress != null) {
                            // 如果bar或者tv为空，或者进度没有变化，跳过
                            if (((DownloadProgressDialog) target).progressBar == null || ((DownloadProgressDialog) target).percentText == null) {
                                break;
                            }
                            // Nothing is drawn once current equals total, so the finished state
                            // comes from the dismissal at what 6. The maximum is reset only when
                            // total changes.
                            if (((DownloadProgressDialog) target).progress.current != ((DownloadProgressDialog) target).progress.total) {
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
                // arg1 is in bytes per second and the integer division drops the remainder. 1,500
                // gives "1 K/s", and 3,145,728 gives 3072 K, which is above 1024 and shows 3072 /
                // 1024.0 = 3.0 through speedFormat as "M/s". Exactly 1024 K still shows as "1024
                // K/s".
                int speed = msg.arg1 / 1024;
                NetSpeedTextView speedView = (NetSpeedTextView) target;
                speedView.setText(speed > 1024
                        ? String.valueOf(speedView.speedFormat.format(speed / 1024.0F)).concat(" M/s")
                        : speed + " K/s");
                // Each update schedules the next refreshTask, so the display keeps ticking only
                // while these messages keep arriving.
                speedView.refreshHandler.postDelayed(speedView.refreshTask, speedView.refreshInterval);
                break;
            }
            case 4:
                switch (msg.what) {
                    // The dialog button constants are negative, so they cannot clash with what 1,
                    // the dismissal request. If the dialog has been collected, get() yields null
                    // and the listener receives null.
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_POSITIVE:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(((WeakReference<? extends DialogInterface>) target).get(), msg.what);
                        break;

                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                    default:
                        break;
                }
                break;
            default: {
                // requests from media browser clients
                MediaBrowserServiceCompat service = (MediaBrowserServiceCompat) target;
                // A null token removes every pending callback and message, so nothing queued
                // reaches the missing service.
                if (service == null) {
                    removeCallbacksAndMessages(null);
                    return;
                }
                Bundle data = msg.getData();
                n3.d_2 serviceBinder = service.k;
                switch (what) {
                    case 1: {
                        // pid and uid come from the values that sendMessageAtTime stamped for kind
                        // 9, not from the sender's own bundle.
                        Bundle rootHints = data.getBundle("data_root_hints");
                        MediaSessionCompat.ensureClassLoader(rootHints);
                        String packageName = data.getString("data_package_name");
                        int pid = data.getInt("data_calling_pid");
                        int uid = data.getInt("data_calling_uid");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        MediaBrowserServiceCompat owner = (MediaBrowserServiceCompat) serviceBinder.k;
                        boolean packageMatches = false;
                        if (packageName != null) {
                            for (String candidate : owner.getPackageManager().getPackagesForUid(uid)) {
                                if (candidate.equals(packageName)) {
                                    packageMatches = true;
                                    break;
                                }
                            }
                        }
                        // A null package name, or one not among the uid's packages, throws on the
                        // handler thread, and the request is not queued.
                        if (!packageMatches) {
                            throw new IllegalArgumentException("Package/uid mismatch: uid=" + uid + " package="
                                    + packageName);
                        }
                        owner.o.e(new t0.k_2(pid, uid, rootHints, packageName, serviceBinder, callbacks));
                        break;
                    }
                    case 2: {
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new t0.l_2(serviceBinder, callbacks, 0));
                        break;
                    }
                    case 3: {
                        Bundle options = data.getBundle("data_options");
                        MediaSessionCompat.ensureClassLoader(options);
                        String mediaId = data.getString("data_media_item_id");
                        IBinder callbackToken = v.d_2.a(data, "data_callback_token");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new t0.m_2(serviceBinder, callbacks, mediaId, callbackToken, options));
                        break;
                    }
                    case 4: {
                        String mediaId = data.getString("data_media_item_id");
                        IBinder callbackToken = v.d_2.a(data, "data_callback_token");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new j.f_2(serviceBinder, callbacks, mediaId, callbackToken, 1));
                        break;
                    }
                    case 5: {
                        String mediaId = data.getString("data_media_item_id");
                        ResultReceiver receiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        // What 5, 8 and 9 need a non-empty id, query or action and a receiver;
                        // otherwise the request is dropped with no reply.
                        if (!TextUtils.isEmpty(mediaId) && receiver != null) {
                            ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new t0.n_2(serviceBinder, callbacks, mediaId, receiver));
                        }
                        break;
                    }
                    case 6: {
                        Bundle rootHints = data.getBundle("data_root_hints");
                        MediaSessionCompat.ensureClassLoader(rootHints);
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        String packageName = data.getString("data_package_name");
                        int pid = data.getInt("data_calling_pid");
                        int uid = data.getInt("data_calling_uid");
                        ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new t0.o_2(uid, pid, rootHints, packageName, serviceBinder, callbacks));
                        break;
                    }
                    case 7: {
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        ((MediaBrowserServiceCompat) serviceBinder.k).o.e(new t0.l_2(serviceBinder, callbacks, 1));
                        break;
                    }
                    case 8: {
                        Bundle searchExtras = data.getBundle("data_search_extras");
                        MediaSessionCompat.ensureClassLoader(searchExtras);
                        String query = data.getString("data_search_query");
                        ResultReceiver receiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        if (!TextUtils.isEmpty(query) && receiver != null) {
                            ((MediaBrowserServiceCompat) serviceBinder.k).o
                                    .e(new t0.n_2(serviceBinder, callbacks, query, searchExtras, receiver));
                        }
                        break;
                    }
                    case 9: {
                        Bundle actionExtras = data.getBundle("data_custom_action_extras");
                        MediaSessionCompat.ensureClassLoader(actionExtras);
                        String action = data.getString("data_custom_action");
                        ResultReceiver receiver = (ResultReceiver) data.getParcelable("data_result_receiver");
                        t0.q_2 callbacks = new t0.q_2(msg.replyTo);
                        if (!TextUtils.isEmpty(action) && receiver != null) {
                            ((MediaBrowserServiceCompat) serviceBinder.k).o
                                    .e(new t0.m_2(serviceBinder, callbacks, action, actionExtras, receiver));
                        }
                        break;
                    }
                    default:
                        // arg1 is reported as the client version.
                        Log.w("MBServiceCompat",
                                "Unhandled message: " + msg
                                        + "\n  Service version: 2\n  Client version: " + msg.arg1);
                        break;
                }
                break;
            }
        }
    }
}
