/*
 * Drives a channel panel made of a category list, the channel list of the chosen category, a
 * password lock and an EPG panel with dated programme lists for one channel. Most state lives in
 * MainActivity: categories, channelsByCategory, currentChannels, the group and channel indices,
 * and epgByChannel. The adapters hold references to shared lists: categoryAdapter to
 * MainActivity.categories and channelAdapter to currentChannels when those exist, dateAdapter to
 * dateKeys, and epgAdapter to epgEvents. Methods therefore refill those lists in place and then
 * notify the adapter. onCreateView builds the views and adapters once, then calls
 * selectCategoryWhenReady, which waits for channelList before selectCategory fills the list;
 * bindChannelEpg runs updateEpgData before it reads the current event.
 */
package app.cherry.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CategoryAdapter;
import adapters.EpgAdapter;
import adapters.EpgDateAdapter;
import adapters.ChannelAdapter;
import app.activity.RestorableFragment;
import util.AppHelpers;
import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.db.VodDao;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.MainActivity;
import com.dorravik.cherry.view.CenterLayoutManager;
import com.dorravik.cherry.view.MyLinearLayoutManager;
import epg.EventTimeFormatter;
import ui.dialogs.SpacingItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelFragment extends RestorableFragment {
    public static final int START_INDEX = 0;

    public Context context;
    public TextView categoryName, channelNumbers, epgTime, epgChannelName, epgDesc, epgMonth, epgNoData;
    public ConstraintLayout epgLayout, channelListLayout, epgDateLayout, arrowLayout;
    public RecyclerView categoryList, channelList, epgDateList, epgList;
    public View lastCategoryRow;
    public EditText passwordInput;
    public TextView passwordSubmit;
    public ConstraintLayout passwordLayout;
    public LinearLayout categoryContainer;
    public CategoryAdapter categoryAdapter;
    public ChannelAdapter channelAdapter;
    public EpgDateAdapter dateAdapter;
    public EpgAdapter epgAdapter;

    public MainActivity mainActivity;
    /**
     * When set, lastChannelRow is the row focusChannels focuses instead of channel row 0;
     * selectedView is cleared together with focusedView whenever updateEpgData rebuilds the EPG.
     */
    public View lastChannelRow, selectedView;
    public View focusedView = null;
    /**
     * Same list object as dateAdapter.dates, set in onCreateView; updateEpgData clears it and
     * refills it with the EPG map's keys in sorted order, and those keys are looked up with
     * yyyyMMdd strings.
     */
    public final ArrayList<String> dateKeys = new ArrayList<>();
    /**
     * Same list object as epgAdapter.events; it holds only the events of the one date
     * updateEpgData chose, sorted with SortComparator(1).
     */
    public final ArrayList<Event> epgEvents = new ArrayList<>();
    public final VodDao vodDao = VodDao.newInstances();

    public final EpgFocusListener categoryListener = new EpgFocusListener(this, 2);
    public final EpgFocusListener channelListener = new EpgFocusListener(this, 3);

    /**
     * dayFormat yields the yyyyMMdd string that the event list starts on, and monthFormat gives
     * the short month name for the EPG header; both use the default locale.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

    /**
     * Posts what=66 to the application handler when one exists, then shows the category container.
     * Only a GONE container is changed, so an INVISIBLE one stays hidden and a null container is
     * skipped.
     */
    public final void showCategoryPanel() {
        final Handler handler = StartApplication.getInstance().handler;
        if (handler != null) handler.sendEmptyMessage(66);
        if (categoryContainer != null && categoryContainer.getVisibility() == View.GONE) {
            categoryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the EPG panel for one channel and returns true when the chosen date has events. The
     * map comes from epgByChannel under the channel's epg_id, and a playback value above 0 sets
     * epgAdapter.playbackEnabled through updateEpgData. The arrow hint is hidden only when the
     * panel was GONE. With events, the header shows the start-end of the event at
     * getCurrentPosition(), the channel name, and the Description string followed by the event's
     * text. Otherwise the date strip and list are hidden behind the no-data view.
     */
    public final boolean bindChannelEpg(Channel channel) {
        if (epgLayout.getVisibility() == View.GONE) {
            arrowLayout.setVisibility(View.GONE);
            epgLayout.setVisibility(View.VISIBLE);
        }

        updateEpgData(mainActivity.epgByChannel.get(channel.getEpg_id()), channel.getPlayback() > 0);

        if (epgEvents.size() > 0) {
            epgNoData.setVisibility(View.GONE);
            epgDateLayout.setVisibility(View.VISIBLE);
            epgList.setVisibility(View.VISIBLE);

            // getCurrentPosition() must index into epgEvents; a position outside it throws
            // IndexOutOfBoundsException here.
            Event event = epgEvents.get(epgAdapter.getCurrentPosition());

            epgTime.setText(EventTimeFormatter.formatStart(event) + "-" + EventTimeFormatter.formatEnd(event));
            epgChannelName.setText(channel.getName());
            epgDesc.setText(context.getResources().getString(R.string.Description) + event.getDesc());
            return true;
        }

        epgDateLayout.setVisibility(View.GONE);
        epgNoData.setVisibility(View.VISIBLE);
        epgList.setVisibility(View.GONE);
        return false;
    }

    /**
     * Makes the group at lastGroupIndex current and fills the channel list from it; index is only
     * the channel row to focus, and it is passed unchecked to focusRow. currentChannelIndex is
     * reset to the playing channel's index. The channels come from channelsByCategory under the
     * group's category_id. When the group has no channels, focus goes to the current group's row
     * in the shown category panel instead.
     */
    public final void selectCategory(int index) {
        // At start the view is made before the categories have loaded: a saved group beyond the two
        // local ones has nothing to show yet (loadCurrentGroup settles the group later).
        if (mainActivity.lastGroupIndex >= mainActivity.categories.size()) return;
        // 隐藏密码锁界面，恢复频道列表区域
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            passwordLayout.setVisibility(View.GONE);
            if (channelListLayout.getVisibility() == View.GONE) {
                channelListLayout.setVisibility(View.VISIBLE);
            }
        }

        // 1. 同步状态与分类适配器选中态
        mainActivity.currentGroupIndex = mainActivity.lastGroupIndex; // 当前分类索引
        mainActivity.currentChannelIndex = mainActivity.playingChannelIndex; // 当前频道索引
        categoryAdapter.notifyDataSetChanged(); // 强制刷新分类列表，同步选中态到UI

        // 2. 刷新频道列表（复用列表，避免新建）
        if (!mainActivity.currentChannels.isEmpty()) {
            // Cleared in place instead of replaced because channelAdapter.channels is this same
            // list; assigning a new list would leave the adapter on the old rows.
            mainActivity.currentChannels.clear();
        }
        // A category with no entry in channelsByCategory leaves currentChannels empty, and an
        // empty list later sends focus to the category list.
        List<Channel> channels = mainActivity.channelsByCategory.get(mainActivity.categories.get(mainActivity.lastGroupIndex).getCategory_id());
        if (channels != null) {
            mainActivity.currentChannels.addAll(channels);
        }
        channelAdapter.notifyDataSetChanged(); // 强制刷新频道列表，加载新数据

        // 3. 更新状态显示（分类名/频道数）
        if (mainActivity != null && mainActivity.lastGroupIndex < mainActivity.categories.size()) {
            categoryName.setText(mainActivity.categories.get(mainActivity.lastGroupIndex).getName());
            channelNumbers.setText(Integer.toString(mainActivity.currentChannels.size()));
        }

        // 4. 显示箭头区域，聚焦频道列表，隐藏 EPG 面板
        arrowLayout.setVisibility(View.VISIBLE);

        focusChannels();

        epgLayout.setVisibility(View.GONE);

        categoryName.setText(mainActivity.categories.get(mainActivity.lastGroupIndex).getName());
        channelNumbers.setText(Integer.toString(mainActivity.currentChannels.size()));

        if (mainActivity.currentChannels.size() > 0) {
            // 有频道：隐藏分类面板，聚焦频道列表
            if (categoryContainer.getVisibility() == View.VISIBLE) categoryContainer.setVisibility(View.GONE);
            AppHelpers.focusRow(null, channelListLayout, channelList, index);
        } else {
            // 无频道：显示分类面板，聚焦分类列表
            showCategoryPanel();
            AppHelpers.focusRow(null, categoryList, categoryList, mainActivity.currentGroupIndex);
        }
    }

    /**
     * Pushes a new title to every row whose EPG id matches. Nothing happens if there is no
     * adapter, the title is empty, or no row matches.
     */
    public final void updateChannelTitle(String channelId, Event request) {
        ChannelAdapter adapter = channelAdapter;
        if (adapter == null) return;

        String title = request.getTitle();
        if (TextUtils.isEmpty(title)) return;

        List<Channel> originalValues = adapter.channels;
        if (originalValues == null || originalValues.size() < 0) return;

        try {
            Message message = Message.obtain();
            int indexPtr = -1;

            // Each row that shares this EPG id gets its own message.
            for (int i = 0; i < originalValues.size(); i++) {
                // A row with a null epg_id throws here; the catch below then ends the loop, so
                // later rows receive no message.
                if (originalValues.get(i) != null && originalValues.get(i).getEpg_id().equals(channelId)) {
                    // arg1 carries the row position and obj the title. The message is queued on
                    // the adapter's DispatchHandler, built in onCreateView, instead of being
                    // applied inside this loop. Example: rows 3 and 7 sharing channelId produce
                    // two messages, one with arg1 3 and one with arg1 7.
                    adapter.handler.obtainMessage(0, i, 0, title).sendToTarget();
                }
            }
            if (indexPtr != -1 && indexPtr < originalValues.size()) {
                message.arg1 = indexPtr;
                message.obj = title;
                adapter.handler.sendMessage(message);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds dateKeys and epgEvents from one channel's EPG map (date key to events) and picks
     * the day to show: today's key when the map has it, otherwise the earliest key. It clears
     * focusedView and selectedView, stores autoScroll as epgAdapter.playbackEnabled and sets the
     * month label from the current date. It then toggles the no-data view, refreshes both
     * adapters, and scrolls to the chosen date and the current event. With a null map,
     * selectedDate keeps its previous value, which may still be the null set in onCreateView.
     */
    public final void updateEpgData(Map<String, List<Event>> epg, boolean autoScroll) {
        epgEvents.clear();
        dateKeys.clear();
        focusedView = selectedView = null;

        if (epg != null) {
            Date date = new Date();
            epgMonth.setText(monthFormat.format(date));
            dateAdapter.today = dateAdapter.selectedDate = dateAdapter.dayFormat.format(new Date());

            // Keys are compared as strings; for fixed-width yyyyMMdd keys that order is also date
            // order, so index 0 is the earliest day.
            for (String key : epg.keySet()) dateKeys.add(key);
            Collections.sort(dateKeys);
            epgAdapter.playbackEnabled = autoScroll;
            epgEvents.clear();

            // If today has no entry, the earliest date (dateKeys is sorted) is used instead.
            List<Event> eventList = epg.get(dateAdapter.selectedDate);
            if (eventList == null) {
                Set<Map.Entry<String, List<Event>>> es = epg.entrySet();
                Iterator<Map.Entry<String, List<Event>>> it = es.iterator();
                // The iterator only tests that the map is not empty. With no keys, dateKeys.get(0)
                // would throw, so this block is skipped, eventList stays null and the no-data view
                // is shown.
                if (it.hasNext()) {
                    Map.Entry<String, List<Event>> entry = it.next();
                    eventList = epg.get(dateKeys.get(0));
                    dateAdapter.selectedDate = dateKeys.get(0);
                }
            }

            if (eventList != null) {
                epgNoData.setVisibility(View.GONE);
                epgList.setVisibility(View.VISIBLE);
                // Sorts the list held by the passed map in place, not a copy, so the map keeps the
                // sorted order afterwards.
                Collections.sort(eventList, new SortComparator(1));
                epgEvents.addAll(eventList);
                epgDateLayout.setVisibility(View.VISIBLE);
            } else {
                epgDateLayout.setVisibility(View.GONE);
                epgNoData.setVisibility(View.VISIBLE);
                epgList.setVisibility(View.GONE);
            }
        } else {
            epgDateLayout.setVisibility(View.GONE);
            epgNoData.setVisibility(View.VISIBLE);
            epgList.setVisibility(View.GONE);
        }

        // The event rows and getCurrentPosition() follow the date chosen above.
        epgAdapter.displayedDay = dateAdapter.selectedDate;
        // RecyclerView throws IllegalStateException if adapters are notified while it computes a
        // layout, so the work is posted as a DeferredActionRunnable that holds the chosen date's
        // position.
        if (epgList.isComputingLayout()) {
            int scrollPos = 0;
            for (int i = 0; i < dateAdapter.dates.size(); i++) {
                if (dateAdapter.selectedDate.equals(dateAdapter.dates.get(i))) {
                    scrollPos = i;
                    break;
                }
            }
            epgList.post(new DeferredActionRunnable(scrollPos, 1, this));
        } else {
            dateAdapter.notifyDataSetChanged();
            epgAdapter.notifyDataSetChanged();
            // Finds selectedDate in dateAdapter.dates and gives 0 when it is absent: dates [a, b,
            // c] with b selected gives 1. Because dates is dateKeys, the list is empty after a
            // null map, so a null selectedDate is never compared.
            int scrollPos = 0;
            for (int i = 0; i < dateAdapter.dates.size(); i++) {
                if (dateAdapter.selectedDate.equals(dateAdapter.dates.get(i))) {
                    scrollPos = i;
                    break;
                }
            }
            AppHelpers.scrollToRow(epgDateList, scrollPos);
            // Scrolls the event list to the adapter's current event for displayedDay.
            AppHelpers.scrollToRow(epgList, epgAdapter.getCurrentPosition());
        }
    }

    /**
     * Runs selectCategory(index) once the fragment's views exist. mainActivity falls back to the
     * application's reference, and nothing happens if that is null too. While channelList is still
     * null, a DeferredActionRunnable carrying the index is posted on the application handler 150
     * ms later; without a handler the request is dropped.
     */
    public final void selectCategoryWhenReady(int index) {
        if (mainActivity == null) {
            mainActivity = StartApplication.getInstance().mainActivity;
            if (mainActivity == null) return;
        }

        if (channelList == null) {
            final Handler handler = StartApplication.getInstance().handler;
            if (handler != null) handler.postDelayed(new DeferredActionRunnable(index, 0, this), 150);
            return;
        }

        if (channelList != null) {
            selectCategory(index);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        context = inflater.getContext();
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_channel, container, false);
            categoryContainer = contentView.findViewById(R.id.channel_category_re);
            // Drawable alpha runs from 0 to 255, so 229 leaves the background about 90% opaque.
            categoryContainer.getBackground().setAlpha(229);
            channelListLayout = contentView.findViewById(R.id.channel_list_re);
            channelListLayout.setOnFocusChangeListener(new FocusListener(0));
            categoryList = contentView.findViewById(R.id.channel_category_list);
            channelList = contentView.findViewById(R.id.channel_list);
            categoryName = contentView.findViewById(R.id.channel_category_name);
            channelNumbers = contentView.findViewById(R.id.channel_numbers);
            arrowLayout = contentView.findViewById(R.id.channel_arrow_re);
            epgLayout = contentView.findViewById(R.id.channel_epg_re);
            epgMonth = contentView.findViewById(R.id.epg_date_item_month);
            epgDateLayout = contentView.findViewById(R.id.epg_date_list_re);
            epgDateList = contentView.findViewById(R.id.epg_date_list);
            epgTime = contentView.findViewById(R.id.epg_desc_epg_time);
            epgChannelName = contentView.findViewById(R.id.epg_desc_epg_channel_name);
            epgList = contentView.findViewById(R.id.epg_epg_list);
            epgNoData = contentView.findViewById(R.id.epg_epg_no_data);
            epgDesc = contentView.findViewById(R.id.epg_desc_desc);
            channelListLayout.setOnKeyListener(new KeyConsumer(0));
            passwordLayout = contentView.findViewById(R.id.channel_password_re);
            passwordInput = contentView.findViewById(R.id.channel_password_lock_password_input);
            passwordSubmit = contentView.findViewById(R.id.channel_password_lock_submit);
            passwordSubmit.setOnClickListener(new ClickHandler(this, 0));
            passwordInput.setOnKeyListener(new KeyConsumer(1));
            passwordInput.setOnEditorActionListener(new EditorActionListener());
            final MyLinearLayoutManager layoutManager1 = new MyLinearLayoutManager(context);
            categoryList.setLayoutManager(layoutManager1);
            categoryList.addItemDecoration(new SpacingItemDecoration(4));
            final MyLinearLayoutManager layoutManager2 = new MyLinearLayoutManager(context);
            channelList.addItemDecoration(new SpacingItemDecoration(1));
            channelList.setLayoutManager(layoutManager2);
            final CenterLayoutManager layoutManager3 = new CenterLayoutManager(context);
            epgDateList.setLayoutManager(layoutManager3);

            // 日期列表适配器
            dateAdapter = new EpgDateAdapter();
            dateAdapter.selectListener = null;
            dateAdapter.longClickListener = null;
            dateAdapter.clickListener = null;
            dateAdapter.focusListener = null;
            dateAdapter.weekFormat = new SimpleDateFormat("E");
            dateAdapter.dayFormat = new SimpleDateFormat("yyyyMMdd");
            dateAdapter.dateFormat = new SimpleDateFormat("dd");
            dateAdapter.keyListener = null;
            dateAdapter.today = dateAdapter.dayFormat.format(new Date());
            // selectedDate stays null until updateEpgData chooses a date for a channel.
            dateAdapter.selectedDate = null;
            dateAdapter.context = getActivity();
            if (dateKeys != null) {
                dateAdapter.dates = dateKeys;
            }
            dateAdapter.focusListener = new EpgFocusListener(this, 0);
            dateAdapter.clickListener = new NoOpClickListener();
            dateAdapter.keyListener = new EpgKeyListener(this, 0);
            epgDateList.setAdapter(dateAdapter);

            final CenterLayoutManager layoutManager4 = new CenterLayoutManager(context);
            epgList.setLayoutManager(layoutManager4);

            // 节目列表适配器
            String today = dayFormat.format(new Date());
            epgAdapter = new EpgAdapter();
            epgAdapter.clickListener = null;
            epgAdapter.focusListener = null;
            epgAdapter.keyListener = null;
            epgAdapter.playbackEnabled = false;
            epgAdapter.context = getActivity();
            epgAdapter.events = epgEvents;
            // Until a channel is bound, the event list is keyed to today's yyyyMMdd string.
            epgAdapter.displayedDay = today;
            epgAdapter.focusListener = new EpgFocusListener(this, 1);
            epgAdapter.keyListener = new EpgKeyListener(this, 1);
            epgAdapter.clickListener = new ClickHandler(this, 1);
            epgList.setAdapter(epgAdapter);
            // This falls back to the application's reference when onCreate has not set mainActivity.
            if (mainActivity == null) {
                mainActivity = StartApplication.getInstance().mainActivity;
            }
            if (mainActivity != null) {
                // 分类列表适配器
                categoryAdapter = new CategoryAdapter();
                categoryAdapter.clickListener = null;
                categoryAdapter.focusListener = null;
                categoryAdapter.keyListener = null;
                categoryAdapter.localeTag = "";
                categoryAdapter.context = context;
                if (mainActivity.categories != null) {
                    categoryAdapter.categories = mainActivity.categories;
                } else {
                    categoryAdapter.categories = new ArrayList<>();
                }
                categoryAdapter.localeTag = mainActivity.localeTag;
                categoryAdapter.focusListener = categoryListener;
                categoryAdapter.keyListener = new EpgKeyListener(this, 2);
                categoryList.setAdapter(categoryAdapter);

                // The channel adapter exists only with a category list, which may still be loading.
                // updateChannelTitle checks for a null adapter for this reason.
                if (mainActivity.categories != null) {
                    String selectedChannelId = "";
                    final int channelSize = mainActivity.currentChannels.size();
                    final int playingChannelIndex = mainActivity.playingChannelIndex;
                    // playingChannelId stays empty when the playing index is not below the list
                    // size, for example with 5 channels and index 5.
                    if (channelSize > playingChannelIndex) {
                        selectedChannelId = mainActivity.currentChannels.get(playingChannelIndex).getChannel_id();
                    }

                    // 频道列表适配器
                    channelAdapter = new ChannelAdapter();
                    channelAdapter.selectedPosition = -1;
                    channelAdapter.playingChannelId = null;
                    channelAdapter.clickListener = null;
                    channelAdapter.focusListener = null;
                    channelAdapter.keyListener = null;
                    channelAdapter.dayFormat = new SimpleDateFormat("yyyyMMdd");
                    channelAdapter.localeTag = "";
                    // This is the handler that receives the per-row title messages from
                    // updateChannelTitle.
                    channelAdapter.handler = new DispatchHandler(8, channelAdapter);
                    channelAdapter.context = context;
                    if (mainActivity.currentChannels != null) {
                        channelAdapter.channels = mainActivity.currentChannels;
                    } else {
                        channelAdapter.channels = new ArrayList<>();
                    }
                    // Same map object as mainActivity.epgByChannel, not a copy.
                    channelAdapter.epgMap = mainActivity.epgByChannel;
                    channelAdapter.recyclerView = channelList;
                    channelAdapter.playingChannelId = selectedChannelId;
                    channelAdapter.localeTag = mainActivity.localeTag;
                    channelAdapter.focusListener = channelListener;
                    channelAdapter.clickListener = new ClickHandler(this, 2);
                    channelAdapter.keyListener = new EpgKeyListener(this, 3);
                    channelList.setAdapter(channelAdapter);
                    // The header is filled only for a group inside the category list; a negative
                    // lastGroupIndex still sets the channel count but no name.
                    if (mainActivity.lastGroupIndex < mainActivity.categories.size()) {
                        if (mainActivity.lastGroupIndex >= 0) {
                            categoryName.setText(mainActivity.categories.get(mainActivity.lastGroupIndex).getName());
                        }
                        channelNumbers.setText(Integer.toString(mainActivity.currentChannels.size()));
                    }
                }
            }
            if (mainActivity == null) return contentView;
            // The playing channel's index becomes the row to focus, while selectCategory takes the
            // group itself from lastGroupIndex.
            selectCategoryWhenReady(mainActivity.playingChannelIndex);
        }
        return contentView;
    }



    /**
     * Focuses lastChannelRow when it is set, and otherwise the view of channelList's row 0.
     * When that yields null, focus is left unchanged.
     */
    public final void focusChannels() {
        arrowLayout.setVisibility(View.VISIBLE);
        if (epgLayout.getVisibility() == View.VISIBLE) epgLayout.setVisibility(View.GONE);

        View row = lastChannelRow;
        if (row == null) {
            final RecyclerView.ViewHolder viewHolder = channelList.findViewHolderForAdapterPosition(0);
            if (viewHolder == null) return;

            row = viewHolder.itemView;
        }
        row.requestFocus();
    }

    /** Hides the EPG panel and shows the arrow hint (the first half of focusChannels). */
    public final void hideEpg() {
        arrowLayout.setVisibility(View.VISIBLE);
        if (epgLayout.getVisibility() == View.VISIBLE) epgLayout.setVisibility(View.GONE);
    }

    /** Shows the category panel and focuses the row of mainActivity.currentGroupIndex. */
    public final void focusCategoryList() {
        showCategoryPanel();
        AppHelpers.focusRow(null, channelListLayout, categoryList, mainActivity.currentGroupIndex);
    }

    /** Shows the EPG panel for a channel (see bindChannelEpg). */
    public final boolean showEpg(Channel channel) {
        return bindChannelEpg(channel);
    }

    /** Opens the panel on a channel row (see selectCategoryWhenReady). */
    public final void selectChannel(int index) {
        selectCategoryWhenReady(index);
    }

    /**
     * Removes the password lock when it is showing and restores the channel list area; a hidden
     * lock leaves everything unchanged. With channels, focus moves to channel row 0 only if
     * setFocus is true. With no channels, the current category row is focused whatever setFocus
     * is, and lastCategoryRow is passed to focusRow.
     */
    public final void hidePasswordLock(boolean setFocus) {
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            if (channelListLayout.getVisibility() == View.GONE)
                channelListLayout.setVisibility(View.VISIBLE);
            if (mainActivity.currentChannels.size() > 0) {
                if (setFocus) channelListLayout.requestFocus();
                if (setFocus) AppHelpers.focusRow(null, channelListLayout, channelList, 0);
            } else {
                AppHelpers.focusRow(lastCategoryRow, channelListLayout, categoryList, mainActivity.currentGroupIndex);
            }
            passwordLayout.setVisibility(View.GONE);
        }
    }
}
