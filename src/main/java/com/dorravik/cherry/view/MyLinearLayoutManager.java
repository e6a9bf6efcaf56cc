package com.dorravik.cherry.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class MyLinearLayoutManager extends LinearLayoutManager {
    /** Vertical, like all four lists of the channel panel. */
    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    // Scrolls to the next item when it is off screen; keeps focus at the list ends.
    @Override
    public final View onInterceptFocusSearch(View focused, int focusDirection) {
        int itemCount;
        RecyclerView.Adapter adapter = focused.getParent() instanceof RecyclerView ? ((RecyclerView) focused.getParent()).getAdapter() : null;
        if (adapter != null) {
            itemCount = adapter.getItemCount();
        } else {
            itemCount = 0;
        }

        int focusPosition = getPosition(focused);
        int nextFocusPosition = focusPosition;
        // lastPosition and firstPosition come from the current children and are -1 when there are
        // none.
        int lastPosition = findLastVisibleItemPosition();
        int firstPosition = findFirstVisibleItemPosition();
        // Only arrows along the orientation change the target. Other arrows leave it equal to
        // focusPosition.
        switch (getOrientation()) {
            case HORIZONTAL: {
                if (focusDirection == View.FOCUS_LEFT) {
                    nextFocusPosition = focusPosition - 1;
                } else if (focusDirection == View.FOCUS_RIGHT) {
                    nextFocusPosition = focusPosition + 1;
                }
            }
            break;
            case VERTICAL: {
                if (focusDirection == View.FOCUS_UP) {
                    nextFocusPosition = focusPosition - 1;
                } else if (focusDirection == View.FOCUS_DOWN) {
                    nextFocusPosition = focusPosition + 1;
                }
            }
            break;
            default:
                break;
        }
        // Any in-range target returns null. scrollToPosition is called first only when the target
        // lies outside the visible range: with 3 to 7 visible, down from 7 targets 8, so
        // scrollToPosition(8) runs.
        if (nextFocusPosition >= 0 && nextFocusPosition < itemCount) {
            if (nextFocusPosition > lastPosition) {
                scrollToPosition(nextFocusPosition);
                return null;
            } else if (nextFocusPosition < firstPosition) {
                scrollToPosition(nextFocusPosition);
                return null;
            }
            return null;
        }
        // An out-of-range target keeps focus on the current view at either end of the list.
        return focused;
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the parent is printed and swallowed, so this call
        // never throws it.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
