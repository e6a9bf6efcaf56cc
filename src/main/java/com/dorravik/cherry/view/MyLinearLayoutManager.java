package com.dorravik.cherry.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.e_2;
import androidx.recyclerview.widget.i_2;
import androidx.recyclerview.widget.j_2;

import layout.LayoutState;

public class MyLinearLayoutManager extends LinearLayoutManager {
    // Scrolls to the next item when it is off screen; keeps focus at the list ends.
    @Override
    public final View S(View focused, int focusDirection) {
        int mCount;
        e_2 adapter = this.b != null ? this.b.getAdapter() : null;
        if (adapter != null) {
            mCount = adapter.a();
        } else {
            mCount = 0;
        }

        int focusPosition = i_2.C(focused);
        int nextFocusPosition = focusPosition;
        int count = u();
        int endChild = count - 1;
        // lastPosition and firstPosition come from the current children and are -1 when there are
        // none.
        View tempView = F0(endChild, -1, false);
        int lastPosition = (tempView == null) ? -1 : i_2.C(tempView);
        count = 0;
        View firstView = F0(count, u(), false);
        int firstPosition = (firstView == null) ? -1 : i_2.C(firstView);
        // Only arrows along the orientation change the target. Other arrows leave it equal to
        // focusPosition.
        switch (o) {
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
        // Any in-range target returns null. k0 is called first only when the target lies outside
        // the visible range: with 3 to 7 visible, down from 7 targets 8, so k0(8) runs.
        if (nextFocusPosition >= 0 && nextFocusPosition < mCount) {
            if (nextFocusPosition > lastPosition) {
                k0(nextFocusPosition);
                return null;
            } else if (nextFocusPosition < firstPosition) {
                k0(nextFocusPosition);
                return null;
            }
            return null;
        }
        // An out-of-range target keeps focus on the current view at either end of the list.
        return focused;
    }

    @Override
    public final void Y(j_2 recycler, LayoutState state) {
        // An IndexOutOfBoundsException from the parent is printed and swallowed, so this call
        // never throws it.
        try {
            super.Y(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
