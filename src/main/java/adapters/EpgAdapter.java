/*
 * Binds one day's sorted events to rows of start-end times and titles. Rows are marked in two
 * ways: the event whose interval holds the current time gets the mark colour, and ended events get
 * REPLAY_MARK when playbackEnabled is set. Every bind reads the clock anew, so marks only move
 * when rows are rebound. getCurrentPosition lets the owner scroll to the on-air row: it only
 * answers for a displayedDay equal to today. Each row carries an EpgPosItem tag, so click and
 * focus handlers know both the day and the position.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cherry.handlers.MultiKeyListener;
import com.dorravik.cherry.R;
import com.dorravik.cherry.bean.EpgPosItem;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.ui.MainActivity;
import epg.EventTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EPG event rows (item_epg) of the day displayedDay: "start-end" and title. The programme on air is
 * drawn in the mark colour; past programmes of a playback channel carry a replay mark. Row tag:
 * EpgPosItem{date = displayedDay, pos = position}.
 */
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.ViewHolder> {
    /** Text put before the title of a past programme that can be replayed. */
    public static final String REPLAY_MARK = "\u25B6 ";

    /** Shared with ChannelFragment.epgEvents (sorted by start). */
    public List<Event> events = new ArrayList<>();
    /** yyyyMMdd key of the day whose events are shown. */
    public String displayedDay;
    /**
     * When true, events whose end time has already passed get REPLAY_MARK.
     */
    public boolean playbackEnabled;
    public Context context;
    /**
     * Makes today's key in the default time zone; it is compared as a string with displayedDay.
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    public View.OnClickListener clickListener;
    public View.OnFocusChangeListener focusListener;
    /** Must be set before rows are bound (MultiKeyListener kind 5 calls it without a null check). */
    public View.OnKeyListener keyListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView title;
        public final ColorStateList timeColors;
        public final ColorStateList titleColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.epg_time);
            title = itemView.findViewById(R.id.epg_title);
            timeColors = time.getTextColors();
            titleColors = title.getTextColors();
        }
    }

    /**
     * Row of the programme on air now when displayedDay is today, else 0. Never -1, so callers
     * can use it as a list index when events is not empty.
     */
    public int getCurrentPosition() {
        // No day set, or any day other than today, starts at the top row.
        if (displayedDay == null || !displayedDay.equals(dayFormat.format(new Date()))) {
            return 0;
        }
        int index = MainActivity.findCurrentEventIndex(events);
        // A negative index from findCurrentEventIndex also maps to the first row.
        return index < 0 ? 0 : index;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event event = events.get(position);
        // One timestamp per bind, so the replay test and the on-air test agree with each other.
        long now = new Date().getTime();
        holder.time.setText(EventTimeFormatter.formatStart(event) + "-" + EventTimeFormatter.formatEnd(event));
        // The tests are strict: with start 1000 and end 2000, now 1000 is neither, 1500 is on air,
        // 2000 is neither and 2001 is replayable when playback is enabled.
        boolean replayable = playbackEnabled && now > event.getEnd();
        holder.title.setText(replayable ? REPLAY_MARK + event.getTitle() : event.getTitle());
        // Colours are set in both branches because holders are recycled; only the on-air event
        // gets the mark.
        if (now > event.getStart() && now < event.getEnd()) {
            int mark = ContextCompat.getColor(holder.itemView.getContext(), R.color.mark);
            holder.time.setTextColor(mark);
            holder.title.setTextColor(mark);
        } else {
            holder.time.setTextColor(holder.timeColors);
            holder.title.setTextColor(holder.titleColors);
        }

        // A new tag per bind holds displayedDay as it was when the row was bound.
        EpgPosItem item = new EpgPosItem();
        item.date = displayedDay;
        item.pos = position;
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        // Key handling goes through MultiKeyListener kind 5 with this adapter as target.
        holder.itemView.setOnKeyListener(new MultiKeyListener(5, this));
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }
}
