/*
 * Text view for download speed. Both constructors record a received-byte baseline from
 * TrafficStats and post refreshTask at once. onRefresh reads the speed through readNetSpeed, which
 * moves the baseline forward, and sends it to refreshHandler in arg1 of a message.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import app.cherry.handlers.MultiRunnable;

import app.cherry.handlers.DispatchHandler;

import java.text.DecimalFormat;

public class NetSpeedTextView extends TextView {
    /**
     * The pattern ".0" keeps one decimal place and forces no integer digit: 12.34 gives "12.3" and
     * 0.5 gives ".5".
     */
    public final DecimalFormat speedFormat = new DecimalFormat(".0");
    public final DispatchHandler refreshHandler;
    public final MultiRunnable refreshTask;
    public final int refreshInterval;
    public long lastRxBytes;

    public NetSpeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshInterval = 500;
        refreshHandler = new DispatchHandler(3, this);
        lastRxBytes = TrafficStats.getTotalRxBytes();
        refreshTask = new MultiRunnable(27, this);
        refreshHandler.post(refreshTask);
    }

    /**
     * Static access to the private getNetSpeed; each call also resets the byte baseline.
     */
    public static int readNetSpeed(NetSpeedTextView view) {
        return view.getNetSpeed();
    }

    public NetSpeedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshInterval = 500;
        refreshHandler = new DispatchHandler(3, this);
        lastRxBytes = TrafficStats.getTotalRxBytes();
        refreshTask = new MultiRunnable(27, this);
        refreshHandler.post(refreshTask);
    }

    // Bytes received since the last call, scaled by the refresh interval.
    private int getNetSpeed() {
        long currentBytes = TrafficStats.getTotalRxBytes() - this.lastRxBytes;
        this.lastRxBytes = TrafficStats.getTotalRxBytes();
        // The division truncates before the multiply: 25,300 bytes gives 25,300 / 500 = 50, then
        // 50 × 1000 = 50,000, and any count under 500 bytes gives 0.
        return (int) (currentBytes / refreshInterval) * 1000;
    }

    public void onRefresh() {
        // DispatchHandler kind 3 shows arg1 and posts refreshTask again.
        Message m = refreshHandler.obtainMessage();
        m.arg1 = readNetSpeed(this);
        refreshHandler.sendMessage(m);
    }
}
