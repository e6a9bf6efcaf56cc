// Stand-in of RecyclerView's prefetch task record, which the library keeps package-private: the
// fields that SortComparator kind 5 orders by.
package lists;

import androidx.recyclerview.widget.RecyclerView;

public final class PrefetchTask {
    public RecyclerView view;
    public boolean immediate;
    public int viewVelocity;
    public int distanceToItem;
}
