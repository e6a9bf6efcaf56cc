/*
 * Runs one deferred action on target, chosen by mode, with argument as a category position, a date
 * row or a failure code. Mode 0 can repost itself until the channel list exists. Mode 1 refreshes
 * the date and EPG adapters before it scrolls them. Any other mode hands argument to a font
 * request callback.
 */
package app.cherry.handlers;

import android.os.Handler;

import com.dorravik.cherry.app.StartApplication;

import fontload.CallbackHolder;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import util.AppHelpers;

/**
 * Modes 0 and 1 expect a ChannelFragment target, any other mode a CallbackHolder. Argument goes to
 * selectCategory, to AppHelpers.scrollToRow with the date list, or to dispatch.
 */
public final class DeferredActionRunnable implements Runnable {

    public final int mode;
    public final Object target;
    public final int argument;

    public DeferredActionRunnable(int value, int runnableMode, Object targetObject) {
        mode = runnableMode;
        target = targetObject;
        argument = value;
    }

    @Override
    public final void run() {
        int currentMode = mode;
        int value = argument;
        switch (currentMode) {
            case 0:
                ChannelFragment channelFragment = (ChannelFragment) target;
                if (channelFragment.channelList != null) {
                    channelFragment.selectCategory(value);
                    return;
                }
                // Until channelList exists, the selection is retried by posting this object,
                // wrapped in a MultiRunnable with mode 8, 150 ms later on the application handler.
                // If that handler is null the selection is dropped.
                StartApplication instance = StartApplication.getInstance();
                Handler handler = instance.handler;
                if (handler != null) {
                    handler.postDelayed(
                        new MultiRunnable(8, this), 150L);
                    return;
                }
                return;
            case 1:
                ChannelFragment epgFragment = (ChannelFragment) target;
                // Both adapters are notified before the scrolls, so the scrolls use the refreshed
                // rows. The EPG list scrolls to the adapter's current position, not to argument.
                epgFragment.dateAdapter.notifyDataSetChanged();
                epgFragment.epgAdapter.notifyDataSetChanged();
                AppHelpers.scrollToRow(epgFragment.epgDateList, value);
                AppHelpers.scrollToRow(epgFragment.epgList, epgFragment.epgAdapter.getCurrentPosition());
                return;
            default:
                CallbackHolder callbackHolder = (CallbackHolder) target;
                // The holder's callback is cast here, so a holder that carries another type throws
                // ClassCastException. A null callback makes this mode do nothing.
                FontRequestCallback fontCallback = (FontRequestCallback) callbackHolder.callback;
                if (fontCallback != null) {
                    fontCallback.onTypefaceRequestFailed(value);
                    return;
                }
                return;
        }
    }
}
