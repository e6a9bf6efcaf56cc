// Stand-in of a library's ordered list entry, which the library keeps private: the order that
// SortComparator kind 8 sorts by.
package items;

public final class SortableItem {
    public int order;
}
