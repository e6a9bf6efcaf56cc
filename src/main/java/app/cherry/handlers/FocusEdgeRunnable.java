/*
 * Moves focus to the first or last row of the channel list. RecyclerView's
 * findViewHolderForAdapterPosition finds only rows that are currently laid out, so an off-screen
 * edge row gets no focus.
 */
package app.cherry.handlers;

/**
 * Mode 0 requests focus at the last channel position, any other mode at position 0. A null result
 * from findViewHolderForAdapterPosition leaves focus unchanged.
 */
public final class FocusEdgeRunnable implements Runnable {

    public final int mode;
    public final ChannelFragment host;

    public FocusEdgeRunnable(ChannelFragment fragment, int runnableMode) {
        mode = runnableMode;
        host = fragment;
    }

    @Override
    public final void run() {
        int currentMode = mode;
        ChannelFragment fragment = host;
        switch (currentMode) {
            case 0:
                // The last position is taken from currentChannels.size(), so the row looked up
                // follows the channel list's current contents.
                androidx.recyclerview.widget.RecyclerView.ViewHolder vh = fragment.channelList.findViewHolderForAdapterPosition(fragment.mainActivity.currentChannels.size() - 1);
                if (vh != null) {
                    vh.itemView.requestFocus();
                    return;
                }
                return;
            default:
                androidx.recyclerview.widget.RecyclerView.ViewHolder vh2 = fragment.channelList.findViewHolderForAdapterPosition(0);
                if (vh2 != null) {
                    vh2.itemView.requestFocus();
                    return;
                }
                return;
        }
    }
}
