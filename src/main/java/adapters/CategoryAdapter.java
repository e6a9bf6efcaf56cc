/*
 * Binds a shared list of Category objects to rows. Each bind picks a display name: the entry for
 * localeTag in the category's language map, or getName() when that entry is missing. It adds
 * LOCK_MARK for locked categories, colours the row of the main activity's current group and wires
 * the row's focus, key and click handling. The adapter keeps no data of its own. Callers fill the
 * shared list and then notify the adapter, and every bind reads the current group index live from
 * the application's main activity.
 */
package adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Category rows of the channel panel (item_category). The row of mainActivity.currentGroupIndex is
 * drawn in the mark colour; a locked category (getLock() > 0) carries a lock mark before its name.
 * Row tag: Integer position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /** Text put before the name of a locked category. */
    public static final String LOCK_MARK = "\uD83D\uDD12 ";

    /** Shared with mainActivity.categories (never replaced). */
    public List<Category> categories = new ArrayList<>();
    /**
     * Key into Category.getLangs(); when null, the lookup is skipped and getName() is shown.
     */
    public String localeTag = "";
    public Context context;
    public View.OnClickListener clickListener;
    public View.OnFocusChangeListener focusListener;
    public View.OnKeyListener keyListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        /**
         * Captured once from the inflated layout so a recycled holder that was drawn in the mark
         * colour can be reset; without it the mark would carry over to other categories after
         * scrolling.
         */
        public final ColorStateList nameColors;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category_name);
            nameColors = name.getTextColors();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        // An absent and an empty translation both fall back to getName(); e.g. langs {"es":
        // "Noticias"} with localeTag "en" shows getName().
        String name = null;
        if (category.getLangs() != null && localeTag != null) {
            name = category.getLangs().get(localeTag);
        }
        if (TextUtils.isEmpty(name)) {
            name = category.getName();
        }
        // Only a lock value above 0 counts as locked; 0 and negative values show the plain name.
        holder.name.setText(category.getLock() > 0 ? LOCK_MARK + name : name);

        MainActivity mainActivity = StartApplication.getInstance().mainActivity;
        // Before the main screen exists mainActivity is null and no row is marked; the group index
        // is compared with the adapter position, so it must index this same categories list.
        if (mainActivity != null && position == mainActivity.currentGroupIndex) {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.mark));
        } else {
            holder.name.setTextColor(holder.nameColors);
        }

        // Listeners read the position as it was at bind time, so moved items need a rebind for
        // their tag to stay right.
        holder.itemView.setTag(position);
        holder.itemView.setOnFocusChangeListener(focusListener);
        // Key handling goes through MultiKeyListener kind 4 with this adapter as target, created
        // anew on each bind.
        holder.itemView.setOnKeyListener(new MultiKeyListener(4, this));
        // A recycled holder bound while clickListener is null keeps the click listener it had
        // before.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return categories == null ? 0 : categories.size();
    }
}
