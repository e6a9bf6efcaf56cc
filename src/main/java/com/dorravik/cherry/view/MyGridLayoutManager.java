package com.dorravik.cherry.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.e_2;
import androidx.recyclerview.widget.i_2;
import androidx.recyclerview.widget.j_2;

import layout.LayoutState;

import java.util.Objects;

public class MyGridLayoutManager extends GridLayoutManager {
    protected MyGridLayoutManager() {
        super(null, null, 0, 0);
    }

    // Moves focus by one cell or one row; stays on the focused view at the edges.
    @Override
    public final View S(View focused, int focusDirection) {
        Objects.toString(focused);
        // Vertical moves step by E positions. With E 4 and count 8, down from 5 gives 9, which is
        // past the end, so focus goes to the last item, 7.
        int size = E;
        RecyclerView recyclerView = this.b;
        e_2 adapter = null;
        if (recyclerView != null) {
            adapter = recyclerView.getAdapter();
        }
        int count = 0;

        if (adapter != null) {
            count = adapter.a();
        }
        int focusPos = i_2.C(focused);
        switch (focusDirection) {
            case View.FOCUS_DOWN:
                focusPos = focusPos + size;
                if (focusPos >= count) {
                    return p(count - 1);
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
        View v = p(focusPos);
        Objects.toString(v);
        return v;
    }

    @Override
    public final View N(View focused, int focusDirection, j_2 recycler, LayoutState state) {
        if (focusDirection == View.FOCUS_DOWN) {
            // Down moves E positions ahead if p returns a view there. Otherwise focus stays on the
            // current view.
            int nextPos = i_2.C(focused) + E;
            return p(nextPos) != null ? p(nextPos) : focused;
        }
        return super.N(focused, focusDirection, recycler, state);
    }
}
