package com.dorravik.cherry.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds no behaviour. Both constructors only pass through to LinearLayoutManager.
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CenterLayoutManager(Context context) { super(context); }

    /**
     * A list that has not been laid out yet (the EPG lists right after the panel is shown) has no
     * row a smooth scroll could start from, and it would stop at once: the row is then brought in
     * by the next layout instead.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (getChildCount() == 0) {
            scrollToPosition(position);
            return;
        }
        super.smoothScrollToPosition(recyclerView, state, position);
    }
}
