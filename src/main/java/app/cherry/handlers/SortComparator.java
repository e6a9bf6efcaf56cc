/*
 * Compares objects for sorting, with the type chosen at construction deciding both the element
 * class and the order. Events sort ascending by start time, categories by index, and channels by
 * number or by index. Prefetch tasks sort by a chain of tie-breakers, prioritized runnables by
 * priority then sequence, and sortable items by order. Any other type orders views by descending
 * elevation. Each case casts its arguments, so a comparator must only be used on elements of the
 * class its type expects.
 */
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

public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        boolean hasNoView;
        boolean otherHasNoView;
        int result = 0;
        switch (this.type) {
            case 0:
                Event event = (Event) first;
                Event event2 = (Event) second;
                // Cases 0 and 1 give the same order: events ascend by start time, and equal starts
                // compare as 0.
                return event.getStart() > event2.getStart() ? 1 : event.getStart() == event2.getStart() ? 0 : -1;
            case 1:
                Event event3 = (Event) first;
                Event event4 = (Event) second;
                return event3.getStart() > event4.getStart() ? 1 : event3.getStart() == event4.getStart() ? 0 : -1;
            case 2:
                Category category = (Category) first;
                Category category2 = (Category) second;
                // Categories ascend by index, and equal indexes compare as 0.
                return category.getIndex() > category2.getIndex() ? 1 : category.getIndex() == category2.getIndex() ? 0 : -1;
            case 3:
                Channel channel = (Channel) first;
                Channel channel2 = (Channel) second;
                // A missing or non-numeric number sorts after every numbered channel.
                if (channel.getNumber() == null || channel.getNumber().isEmpty() || channel2.getNumber() == null || channel2.getNumber().isEmpty()) {
                    // When either number is missing, both go through parseNumber. For example,
                    // "12" against an empty number compares 12 with Integer.MAX_VALUE and gives
                    // -1, and two missing numbers compare equal.
                    return Integer.compare(parseNumber(channel.getNumber()), parseNumber(channel2.getNumber()));
                }
                // Even with both numbers present, a non-numeric one such as "A1" parses to
                // Integer.MAX_VALUE, so two non-numeric numbers tie.
                int number = parseNumber(channel.getNumber());
                int otherNumber = parseNumber(channel2.getNumber());
                if (number > otherNumber) {
                    return 1;
                }
                return number == otherNumber ? 0 : -1;
            case 4:
                Channel channel3 = (Channel) first;
                Channel channel4 = (Channel) second;
                // Channels ascend by index, and equal indexes compare as 0.
                return channel3.getIndex() > channel4.getIndex() ? 1 : channel3.getIndex() == channel4.getIndex() ? 0 : -1;
            case 5:
                PrefetchTask task = (PrefetchTask) first;
                PrefetchTask otherTask = (PrefetchTask) second;
                RecyclerView recyclerView = task.view;
                if (recyclerView == null) {
                    hasNoView = true;
                } else {
                    hasNoView = false;
                }
                RecyclerView otherRecyclerView = otherTask.view;
                if (otherRecyclerView == null) {
                    otherHasNoView = true;
                } else {
                    otherHasNoView = false;
                }
                // Tasks with a view come first, then immediate ones, then higher view velocity, then
                // shorter distance to the item.
                if (hasNoView != otherHasNoView) {
                    if (recyclerView != null) {
                        return -1;
                    }
                    return 1;
                }
                boolean immediate = task.immediate;
                if (immediate != otherTask.immediate) {
                    if (immediate) {
                        return -1;
                    }
                    return 1;
                }
                // Subtracts this task's velocity from the other's. For example, velocities 5 for
                // task and 3 for otherTask give -2, so task goes first. Equal velocities fall
                // through to the distance check.
                int velocityDiff = otherTask.viewVelocity - task.viewVelocity;
                if (velocityDiff != 0) {
                    return velocityDiff;
                }
                int distanceDiff = task.distanceToItem - otherTask.distanceToItem;
                if (distanceDiff != 0) {
                    result = distanceDiff;
                }
                // Stays 0 when the view presence, immediate flag, velocity and distance all tie.
                return result;
            case 6:
                Runnable runnable = (Runnable) first;
                Runnable runnable2 = (Runnable) second;
                if (runnable instanceof PrioritizedTask && runnable2 instanceof PrioritizedTask) {
                    PrioritizedTask prioritizedTask = (PrioritizedTask) runnable;
                    PrioritizedTask prioritizedTask2 = (PrioritizedTask) runnable2;
                    // Priorities ascend by enum ordinal, so the constant declared earlier sorts
                    // first. Equal priorities are ordered by ascending sequence.
                    result = prioritizedTask.priority.ordinal() - prioritizedTask2.priority.ordinal();
                    if (result == 0) {
                        return (int) (prioritizedTask.sequence - prioritizedTask2.sequence);
                    }
                    return result;
                }
                // If either runnable is not a PrioritizedTask, the pair compares equal.
                return 0;
            case 7:
                Runnable runnable3 = (Runnable) first;
                Runnable runnable4 = (Runnable) second;
                if (runnable3 instanceof PrioritizedTask && runnable4 instanceof PrioritizedTask) {
                    PrioritizedTask prioritizedTask3 = (PrioritizedTask) runnable3;
                    PrioritizedTask prioritizedTask4 = (PrioritizedTask) runnable4;
                    result = prioritizedTask3.priority.ordinal() - prioritizedTask4.priority.ordinal();
                    if (result == 0) {
                        // Same as case 6 except that ties compare sequence in reverse, so the
                        // larger sequence sorts first.
                        return (int) (prioritizedTask4.sequence - prioritizedTask3.sequence);
                    }
                    return result;
                }
                return 0;
            case 8:
                SortableItem sortableItem = (SortableItem) first;
                SortableItem sortableItem2 = (SortableItem) second;
                // Sortable items ascend by order, compared by subtraction.
                return sortableItem.order - sortableItem2.order;
            default:
                View view = (View) first;
                View otherView = (View) second;
                // Views are ordered by ViewCompat.getZ, highest first, and equal z values compare
                // as 0.
                float depth = ViewCompat.getZ(view);
                float otherDepth = ViewCompat.getZ(otherView);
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
            // A value outside the int range, such as "99999999999", also throws
            // NumberFormatException and maps to Integer.MAX_VALUE.
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
