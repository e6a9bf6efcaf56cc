package app.cherry.handlers;

import android.os.Looper;

import com.dorravik.cherry.ui.MainActivity;

import java.util.TimerTask;

public final class ChannelRotateTask extends TimerTask {

    public final MainActivityTask owner;

    public ChannelRotateTask(MainActivityTask owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        // The Timer calls this on its own thread; playChannel and showInfoBar touch views, so the
        // work is handed to the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            owner.activity.runOnUiThread(this);
            return;
        }
        // Advances one channel and wraps past the last one; with 3 channels, index 2 goes to 0.
        ++owner.activity.currentChannelIndex;
        if (owner.activity.currentChannelIndex > owner.activity.currentChannels.size() - 1)
            owner.activity.currentChannelIndex = 0;
        owner.activity.playChannel(owner.activity.currentChannelIndex);
        owner.activity.showInfoBar();
    }


}
