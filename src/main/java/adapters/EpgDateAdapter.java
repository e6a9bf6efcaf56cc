/*
 * Shows the sorted yyyyMMdd date keys as a strip of rows, each with weekday and day of month, with
 * today in bold and selectedDate in the mark colour. While binding it also tracks focusedItemView,
 * the row view now showing selectedDate, so the owner can move focus to it. A recycled view
 * rebound to another date is cleared from that field. today and selectedDate are compared with the
 * keys as strings, so they must use the same yyyyMMdd form.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cherry.handlers.MultiKeyListener;
import com.dorravik.cherry.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EPG date rows (item_epg_date): weekday and day of month of each yyyyMMdd key. The selected date
 * is drawn in the mark colour, today in bold. Row tag: the date key String.
 */
public class EpgDateAdapter extends RecyclerView.Adapter<EpgDateAdapter.ViewHolder> {
    /** Shared with ChannelFragment.dateKeys (yyyyMMdd, sorted). */
    public List<String> dates = new ArrayList<>();
    /**
     * Compared by equals with each key; null makes no row bold.
     */
    public String today;
    public String selectedDate;
    public SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Pattern "E" gives the short weekday name in the default locale.
     */
    public SimpleDateFormat weekFormat = new SimpleDateFormat("E");
    /**
     * Two-digit day of month, e.g. 07.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
    public Context context;
    /** The bound row whose key equals selectedDate, or null. */
    public View focusedItemView;
    public View.OnClickListener clickListener;
    public View.OnFocusChangeListener focusListener;
    public View.OnKeyListener keyListener;
    /** Not used by the rows; ChannelFragment leaves both null. */
    public View.OnClickListener selectListener;
    public View.OnLongClickListener longClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView week;
        public final TextView day;
        public final ColorStateList weekColors;
        public final ColorStateList dayColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            week = itemView.findViewById(R.id.epg_date_week);
            day = itemView.findViewById(R.id.epg_date_day);
            weekColors = week.getTextColors();
            dayColors = day.getTextColors();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epg_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String key = dates.get(position);
        Date date = null;
        try {
            // A key that fails to parse leaves date null: the weekday is blank and the raw key is
            // shown as the day.
            date = dayFormat.parse(key);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.week.setText(date != null ? weekFormat.format(date) : "");
        holder.day.setText(date != null ? dateFormat.format(date) : key);

        // The typeface is set on every bind because a recycled holder may have been today's bold
        // row.
        Typeface typeface = key.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        holder.week.setTypeface(typeface);
        holder.day.setTypeface(typeface);
        if (key.equals(selectedDate)) {
            int mark = ContextCompat.getColor(holder.itemView.getContext(), R.color.mark);
            holder.week.setTextColor(mark);
            holder.day.setTextColor(mark);
            // Points at this holder's view, which RecyclerView may later rebind to another key;
            // the else branch then drops it.
            focusedItemView = holder.itemView;
        } else {
            holder.week.setTextColor(holder.weekColors);
            holder.day.setTextColor(holder.dayColors);
            // Cleared only when this very view held it, so binding other rows keeps the selected
            // row's reference.
            if (focusedItemView == holder.itemView) {
                focusedItemView = null;
            }
        }

        holder.itemView.setTag(key);
        holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnClickListener(clickListener);
        // Key handling goes through MultiKeyListener kind 6 with this adapter as target.
        holder.itemView.setOnKeyListener(new MultiKeyListener(6, this));
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }
}
