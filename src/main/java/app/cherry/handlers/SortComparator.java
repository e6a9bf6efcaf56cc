package app.cherry.handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Category;
import com.dorravik.cherry.mvp.beanResult.Channel;

import items.SortableItem;
import lists.PrefetchTask;
import tasks.PrioritizedTask;
import androidx.core.view.ViewCompat;

import java.util.Comparator;
import java.util.WeakHashMap;

/**
 * Orderings selected by type. Both arguments must be the class that case casts to.
 */
public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int i) {
        this.type = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        boolean z;
        boolean z2;
        int i = 0;
        switch (this.type) {
            case 0:
                Event event = (Event) obj;
                Event event2 = (Event) obj2;
                // Ascending by start time; explicit comparisons avoid the overflow of subtracting
                // long values.
                return event.getStart() > event2.getStart() ? 1 : event.getStart() == event2.getStart() ? 0 : -1;
            case 1:
                Event event3 = (Event) obj;
                Event event4 = (Event) obj2;
                return event3.getStart() > event4.getStart() ? 1 : event3.getStart() == event4.getStart() ? 0 : -1;
            case 2:
                Category category = (Category) obj;
                Category category2 = (Category) obj2;
                return category.getIndex() > category2.getIndex() ? 1 : category.getIndex() == category2.getIndex() ? 0 : -1;
            case 3:
                Channel channel = (Channel) obj;
                Channel channel2 = (Channel) obj2;
                // A missing or non-numeric number sorts after every numbered channel.
                if (channel.getNumber() == null || channel.getNumber().isEmpty() || channel2.getNumber() == null || channel2.getNumber().isEmpty()) {
                    return Integer.compare(parseNumber(channel.getNumber()), parseNumber(channel2.getNumber()));
                }
                int intValue = parseNumber(channel.getNumber());
                int intValue2 = parseNumber(channel2.getNumber());
                if (intValue > intValue2) {
                    return 1;
                }
                return intValue == intValue2 ? 0 : -1;
            case 4:
                Channel channel3 = (Channel) obj;
                Channel channel4 = (Channel) obj2;
                return channel3.getIndex() > channel4.getIndex() ? 1 : channel3.getIndex() == channel4.getIndex() ? 0 : -1;
            case 5:
                PrefetchTask task = (PrefetchTask) obj;
                PrefetchTask otherTask = (PrefetchTask) obj2;
                RecyclerView recyclerView = task.view;
                if (recyclerView == null) {
                    z = true;
                } else {
                    z = false;
                }
                RecyclerView recyclerView2 = otherTask.view;
                if (recyclerView2 == null) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                // Tasks with a view come first, then immediate ones, then higher view velocity, then
                // shorter distance to the item.
                if (z != z2) {
                    if (recyclerView != null) {
                        return -1;
                    }
                    return 1;
                }
                boolean z3 = task.immediate;
                if (z3 != otherTask.immediate) {
                    if (z3) {
                        return -1;
                    }
                    return 1;
                }
                int i2 = otherTask.viewVelocity - task.viewVelocity;
                if (i2 != 0) {
                    return i2;
                }
                int i3 = task.distanceToItem - otherTask.distanceToItem;
                if (i3 != 0) {
                    i = i3;
                }
                return i;
            case 6:
                Runnable runnable = (Runnable) obj;
                Runnable runnable2 = (Runnable) obj2;
                if (runnable instanceof PrioritizedTask && runnable2 instanceof PrioritizedTask) {
                    PrioritizedTask prioritizedTask = (PrioritizedTask) runnable;
                    PrioritizedTask prioritizedTask2 = (PrioritizedTask) runnable2;
                    // Lower priority ordinal comes first, and ties put the smaller sequence first.
                    // The long difference is cast to int, so it holds only while sequences differ
                    // by less than 2^31.
                    i = prioritizedTask.priority.ordinal() - prioritizedTask2.priority.ordinal();
                    if (i == 0) {
                        return (int) (prioritizedTask.sequence - prioritizedTask2.sequence);
                    }
                    return i;
                }
                // Anything that is not a PrioritizedTask compares equal.
                return 0;
            case 7:
                Runnable runnable3 = (Runnable) obj;
                Runnable runnable4 = (Runnable) obj2;
                if (runnable3 instanceof PrioritizedTask && runnable4 instanceof PrioritizedTask) {
                    PrioritizedTask prioritizedTask3 = (PrioritizedTask) runnable3;
                    PrioritizedTask prioritizedTask4 = (PrioritizedTask) runnable4;
                    i = prioritizedTask3.priority.ordinal() - prioritizedTask4.priority.ordinal();
                    if (i == 0) {
                        // Same priority rule, but ties put the larger sequence first.
                        return (int) (prioritizedTask4.sequence - prioritizedTask3.sequence);
                    }
                    return i;
                }
                return 0;
            case 8:
                SortableItem sortableItem = (SortableItem) obj;
                SortableItem sortableItem2 = (SortableItem) obj2;
                // Ascending by order.
                return sortableItem.order - sortableItem2.order;
            default:
                View view = (View) obj;
                View view2 = (View) obj2;
                // Views sort by depth, deepest first; equal depths compare as 0.
                float depth = ViewCompat.getZ(view);
                float otherDepth = ViewCompat.getZ(view2);
                if (depth > otherDepth) {
                    return -1;
                }
                return depth < otherDepth ? 1 : 0;
        }
    }

    /** A channel number as an int; missing or non-numeric numbers give Integer.MAX_VALUE. */
    private static int parseNumber(String number) {
        if (number == null || number.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
