/*
 * Reacts to focus changes on the rows of a channel/EPG panel, and keeps ChannelFragment and its
 * MainActivity in step with the focused row. Mode 0 handles date rows and loads the chosen day's
 * events. Mode 1 handles event rows and shows the event's time and description. Mode 2 handles
 * category rows: it swaps in that category's channels and shows a password layout for locked ones.
 * Other modes handle channel rows: they set the current channel index and refresh the EPG panel.
 * The focused-view fields recorded here are the ones EpgKeyListener later uses to move focus back
 * between lists.
 */
package app.cherry.handlers;

import android.view.View;

import com.dorravik.cherry.R;
import com.dorravik.cherry.bean.EpgPosItem;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.MainActivity;

import epg.EventTimeFormatter;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class EpgFocusListener implements View.OnFocusChangeListener {

    /**
     * 0 is for date rows, 1 for EPG event rows, 2 for category rows, and any other value for
     * channel rows. It is fixed when the listener is constructed.
     */
    public final int mode;
    public final ChannelFragment host;

    public EpgFocusListener(ChannelFragment fragment, int listenerMode) {
        mode = listenerMode;
        host = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int currentMode = mode;
        ChannelFragment fragment = host;
        switch (currentMode) {
            case 0:
                // This is set on focus loss as well, but a gain clears it again a few lines below.
                // So selectedView keeps the date row that focus last left, and EpgKeyListener's
                // left key from the event list returns there.
                fragment.selectedView = view;
                if (hasFocus) {
                    // The tag must be a day key string in dayFormat's pattern. The same string is
                    // used as the key into the per-channel event map.
                    String dayKey = (String) view.getTag();
                    Date parsedDate = null;
                    try {
                        parsedDate = fragment.dayFormat.parse(dayKey);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fragment.epgMonth.setText(fragment.monthFormat.format(parsedDate));
                    // Clearing focusedView means that the next focusRow into the EPG list gets
                    // null, not an event row from the previously shown day.
                    fragment.focusedView = null;
                    fragment.selectedView = null;
                    if (dayKey != null && !dayKey.isEmpty()) {
                        String previousDay = fragment.dateAdapter.selectedDate;
                        // Events are reloaded only when the focused day differs from a previously
                        // selected, non-null day. On the first focus, with selectedDate still
                        // null, the key is only recorded below.
                        if (previousDay != null && !previousDay.equals(dayKey)) {
                            // With the channel list emptied (favourites) there is no other day to show.
                            if (fragment.mainActivity.currentChannelIndex >= fragment.mainActivity.currentChannels.size()) break;
                            fragment.epgEvents.clear();
                            MainActivity mainActivity = fragment.mainActivity;
                            Channel channel = mainActivity.currentChannels.get(mainActivity.currentChannelIndex);
                            Map<String, List<Event>> epgMap = mainActivity.epgByChannel.get(channel.getEpg_id());
                            if (epgMap != null) {
                                List<Event> events = epgMap.get(dayKey);
                                if (events != null) {
                                    // The list from epgByChannel is sorted in place with
                                    // SortComparator mode 0 before it is copied into epgEvents.
                                    // The cached list therefore stays sorted for later reads.
                                    Collections.sort(events, new SortComparator(0));
                                    fragment.epgEvents.addAll(events);
                                }
                            }
                            // For example, a day with 3 events shows the list and hides the
                            // no-data view. A day missing from the map, or a channel with no map,
                            // leaves epgEvents empty and shows the no-data view.
                            if (fragment.epgEvents.size() > 0) {
                                if (fragment.epgList.getVisibility() == View.GONE) {
                                    fragment.epgList.setVisibility(View.VISIBLE);
                                }
                                if (fragment.epgNoData.getVisibility() == View.VISIBLE) {
                                    fragment.epgNoData.setVisibility(View.GONE);
                                }
                                // displayedDay is set before notifyDataSetChanged, so the rebound
                                // rows and getCurrentPosition refer to the new day.
                                fragment.epgAdapter.displayedDay = dayKey;
                                fragment.epgAdapter.notifyDataSetChanged();
                                fragment.epgList.scrollToPosition(fragment.epgAdapter.getCurrentPosition());
                            } else {
                                fragment.epgNoData.setVisibility(View.VISIBLE);
                                fragment.epgList.setVisibility(View.GONE);
                            }
                        }
                    }
                    // This line is reached for an empty or unchanged key and after a reload. The
                    // out-of-range channel-index break above skips it, so the old day stays
                    // selected.
                    fragment.dateAdapter.selectedDate = dayKey;
                }
                break;
            case 1:
                // This is kept after focus loss too, and is passed to focusRow by EpgKeyListener when the
                // right key moves into the EPG list.
                fragment.focusedView = view;
                if (hasFocus) {
                    // Event row tags are EpgPosItem. The bounds check skips a position that no
                    // longer fits epgEvents, for example after the day or channel changed.
                    EpgPosItem posItem = (EpgPosItem) view.getTag();
                    if (posItem.pos >= 0 && posItem.pos < fragment.epgEvents.size()) {
                        Event event = fragment.epgEvents.get(posItem.pos);
                        fragment.epgTime.setText(EventTimeFormatter.formatStart(event) + "-" + EventTimeFormatter.formatEnd(event));
                        fragment.epgDesc.setText(fragment.context.getResources().getString(R.string.Description) + event.getDesc());
                    }
                }
                break;
            case 2:
                // This is kept after focus loss too. It records the category row that was focused
                // last.
                fragment.lastCategoryRow = view;
                if (hasFocus) {
                    int categoryPosition = (int) view.getTag();
                    MainActivity mainActivity = fragment.mainActivity;
                    // Refocusing the current category does nothing. The null check covers a
                    // fragment that is not yet attached to its MainActivity.
                    if (mainActivity != null && categoryPosition != mainActivity.currentGroupIndex) {
                        Category category = mainActivity.categories.get(categoryPosition);
                        // A lock value above 0 hides the channel list behind the password layout
                        // and clears any typed password. Otherwise hidePasswordLock(false) runs.
                        if (category.getLock() > 0) {
                            fragment.channelListLayout.setVisibility(View.GONE);
                            fragment.passwordLayout.setVisibility(View.VISIBLE);
                            fragment.passwordInput.setText("");
                        } else {
                            fragment.hidePasswordLock(false);
                        }
                        // The channel index restarts at 0 and lastChannelRow is dropped, because
                        // the old row belongs to the previous category's list.
                        mainActivity.currentChannelIndex = 0;
                        fragment.lastChannelRow = null;
                        mainActivity.currentGroupIndex = categoryPosition;
                        if (categoryPosition >= 0 && categoryPosition < fragment.mainActivity.categories.size()) {
                            // currentChannels is the same list object, cleared and refilled from
                            // channelsByCategory by category_id. With no entry for that id it
                            // stays empty and the count shows "0".
                            fragment.mainActivity.currentChannels.clear();
                            fragment.categoryName.setText(fragment.mainActivity.categories.get(categoryPosition).getName());
                            List<Channel> channels = mainActivity.channelsByCategory.get(mainActivity.categories.get(categoryPosition).getCategory_id());
                            if (channels != null) {
                                fragment.mainActivity.currentChannels.addAll(channels);
                            }
                            fragment.channelAdapter.notifyDataSetChanged();
                            fragment.channelNumbers.setText(Integer.toString(fragment.mainActivity.currentChannels.size()));
                        }
                    }
                }
                break;
            default:
                if (hasFocus) {
                    int channelPosition = (int) view.getTag();
                    MainActivity mainActivity = fragment.mainActivity;
                    // Refocusing the current channel only shows the info bar, and returns before
                    // lastChannelRow is updated below.
                    if (channelPosition == mainActivity.currentChannelIndex) {
                        mainActivity.showInfoBar();
                        return;
                    }
                    // The index is updated even when the EPG panel is hidden, so it tracks the
                    // focused channel row. The EPG panel's contents are only refreshed when the
                    // check below passes.
                    mainActivity.currentChannelIndex = channelPosition;
                    // EPG data refreshes only while the panel is shown and
                    // the position is in range.
                    if (fragment.epgLayout.getVisibility() == View.VISIBLE && channelPosition >= 0 && channelPosition < fragment.mainActivity.currentChannels.size()) {
                        // updateEpgData gets that channel's day map, looked up by epg_id (possibly
                        // null), and the flag playback > 0.
                        fragment.updateEpgData(fragment.mainActivity.epgByChannel.get(fragment.mainActivity.currentChannels.get(channelPosition).getEpg_id()), fragment.mainActivity.currentChannels.get(channelPosition).getPlayback() > 0);
                        Channel channel = fragment.mainActivity.currentChannels.get(channelPosition);
                        List<Event> events = fragment.epgEvents;
                        if (events != null && events.size() > 0) {
                            // After a channel change the header shows the highlighted event.
                            Event event = fragment.epgEvents.get(fragment.epgAdapter.getCurrentPosition());
                            fragment.epgTime.setText(EventTimeFormatter.formatStart(event) + "-" + EventTimeFormatter.formatEnd(event));
                            fragment.epgChannelName.setText(channel.getName());
                            fragment.epgDesc.setText(fragment.context.getResources().getString(R.string.Description) + event.getDesc());
                        } else {
                            fragment.epgTime.setText("");
                            fragment.epgChannelName.setText("");
                            fragment.epgDesc.setText("" + fragment.context.getResources().getString(R.string.Description));
                            fragment.epgNoData.setVisibility(View.VISIBLE);
                            fragment.epgList.setVisibility(View.GONE);
                        }
                    }
                }
                // This runs on focus loss as well as gain, except when the current channel was
                // refocused. EpgKeyListener uses it to return left from the date list to this
                // channel row.
                fragment.lastChannelRow = view;
                break;
        }
    }
}
