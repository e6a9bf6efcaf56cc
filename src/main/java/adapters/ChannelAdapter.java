/*
 * Binds the shared channel list to rows with four parts. The number gets a favourite badge, the
 * name is localized and coloured when its channel_id equals playingChannelId, and the last part is
 * the title on air now. getCurrentTitle finds that title by looking up epgMap by the channel's epg
 * id, then by today's yyyyMMdd key, and lets MainActivity.findCurrentEventIndex pick the event. It
 * is public, so code outside a bind can ask the same question. The owner sets the fields before
 * binding, and a new playingChannelId or epgMap only shows once the affected rows are rebound.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cherry.handlers.MultiKeyListener;
import com.dorravik.cherry.R;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Channel rows of the channel panel (item_channel): number (favourite badge when state == 1), name
 * in the device language when the channel has one (the playing channel in the mark colour) and the
 * programme on air now. Row tag: Integer position.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    /** Shared with mainActivity.currentChannels (cleared and refilled, never replaced). */
    public List<Channel> channels = new ArrayList<>();
    /** mainActivity.epgByChannel: epg id → yyyyMMdd → events. */
    public Map<String, ? extends Map<String, List<Event>>> epgMap;
    /** The list this adapter is shown in; DispatchHandler kind 8 finds rows through it. */
    public RecyclerView recyclerView;
    /** DispatchHandler kind 8: arg1 = row, obj = title of the programme on air. */
    public Handler handler;
    /**
     * Compared by equals with each Channel.getChannel_id(); null marks no row.
     */
    public String playingChannelId;
    public int selectedPosition = -1;
    public String localeTag = "";
    public Context context;
    /**
     * Makes the epgMap day key in the default time zone at bind time, so rows bound after midnight
     * look up the new day.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    public View.OnClickListener clickListener;
    public View.OnFocusChangeListener focusListener;
    public View.OnKeyListener keyListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView number;
        public final TextView name;
        public final TextView epg;
        /**
         * Kept so a recycled holder that showed the playing channel can return to the layout's own
         * colours.
         */
        public final ColorStateList nameColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.chn_no);
            name = itemView.findViewById(R.id.chn_name);
            epg = itemView.findViewById(R.id.chn_epg);
            nameColors = name.getTextColors();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.number.setText(channel.getNumber());
        // Only state 1 shows the badge; every other state sets the transparent colour so a
        // recycled row drops an old badge.
        holder.number.setBackgroundResource(channel.getState() == 1 ? R.mipmap.favorito : R.color.transparent);

        String name = null;
        if (channel.getLangs() != null && localeTag != null) {
            name = channel.getLangs().get(localeTag);
        }
        // Same fallback as the categories: a missing or empty translation for localeTag shows
        // getName().
        holder.name.setText(TextUtils.isEmpty(name) ? channel.getName() : name);
        // A channel with a null channel_id is never marked, even when playingChannelId is null
        // too.
        if (channel.getChannel_id() != null && channel.getChannel_id().equals(playingChannelId)) {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.mark));
        } else {
            holder.name.setTextColor(holder.nameColors);
        }

        String title = getCurrentTitle(channel);
        // The EPG line is cleared and GONE when there is no title, so rows without a programme are
        // shorter and a recycled row shows no old title.
        if (TextUtils.isEmpty(title)) {
            holder.epg.setText("");
            holder.epg.setVisibility(View.GONE);
        } else {
            holder.epg.setText(title);
            holder.epg.setVisibility(View.VISIBLE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        // Key handling goes through MultiKeyListener kind 3 with this adapter as target.
        holder.itemView.setOnKeyListener(new MultiKeyListener(3, this));
    }

    /** Title of the channel's programme on air now, from today's EPG in epgMap, or null. */
    public String getCurrentTitle(Channel channel) {
        // Returns null when no EPG is loaded yet or the channel has no epg id.
        if (epgMap == null || channel.getEpg_id() == null) {
            return null;
        }
        Map<String, List<Event>> days = epgMap.get(channel.getEpg_id());
        if (days == null) {
            return null;
        }
        // Today's key is computed on each call; only a non-negative index from
        // findCurrentEventIndex is used to read the list.
        List<Event> events = days.get(dayFormat.format(new Date()));
        int index = MainActivity.findCurrentEventIndex(events);
        return index < 0 ? null : events.get(index).getTitle();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return channels == null ? 0 : channels.size();
    }
}
