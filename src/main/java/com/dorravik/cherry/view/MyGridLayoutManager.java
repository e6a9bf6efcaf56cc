package com.dorravik.cherry.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class MyGridLayoutManager extends GridLayoutManager {
    protected MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    // Moves focus by one cell or one row; stays on the focused view at the edges.
    @Override
    public final View onInterceptFocusSearch(View focused, int focusDirection) {
        // Vertical moves step by one row. With 4 spans and count 8, down from 5 gives 9, which is
        // past the end, so focus goes to the last item, 7.
        int size = getSpanCount();
        RecyclerView recyclerView = focused.getParent() instanceof RecyclerView ? (RecyclerView) focused.getParent() : null;
        RecyclerView.Adapter adapter = null;
        if (recyclerView != null) {
            adapter = recyclerView.getAdapter();
        }
        int count = 0;

        if (adapter != null) {
            count = adapter.getItemCount();
        }
        int focusPos = getPosition(focused);
        switch (focusDirection) {
            case View.FOCUS_DOWN:
                focusPos = focusPos + size;
                if (focusPos >= count) {
                    return findViewByPosition(count - 1);
                }
                break;
            case View.FOCUS_LEFT:
                focusPos = focusPos - 1;
                break;
            case View.FOCUS_RIGHT:
                focusPos = focusPos + 1;
                break;
            case View.FOCUS_UP:
                focusPos = focusPos - size;
                break;
            default:
                break;
        }

        // Left from 0, or up from the first row, goes negative and focus stays put.
        if (focusPos < 0) {
            return focused;
        }
        // Right past the last item keeps the current view.
        if (focusPos >= count) {
            return focused;
        }
        View v = findViewByPosition(focusPos);
        return v;
    }

    @Override
    public final View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (focusDirection == View.FOCUS_DOWN) {
            // Down moves a row ahead if that view is laid out. Otherwise focus stays on the
            // current view.
            int nextPos = getPosition(focused) + getSpanCount();
            return findViewByPosition(nextPos) != null ? findViewByPosition(nextPos) : focused;
        }
        return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
    }
}
