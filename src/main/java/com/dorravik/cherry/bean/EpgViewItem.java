/*
 * Holder for one panel's views and state: root layout, RecyclerView with its EpgAdapter, a no-data
 * text, the Event list, the chan_pos and position values, and the focused view.
 */
package com.dorravik.cherry.bean;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import adapters.EpgAdapter;

public class EpgViewItem implements Serializable {
    public RelativeLayout mRootView;
    public RecyclerView mEpgRecyclerView;
    public TextView mEpgNoDataText;
    public EpgAdapter mEpgAdapter;
    public int chan_pos;
    public List<Event> mEpgList;
    public int position;
    public View mFocusView;
}
