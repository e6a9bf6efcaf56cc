/*
 * Text view that shows the time of day with the fixed pattern "kk:mm", refreshed once per second.
 * onAttachedToWindow creates the handler and the task and runs the task once. onTick formats the
 * current time and posts tickTask at the next whole second unless detached is set. Detaching ends
 * the cycle by setting the flag and removing queued callbacks, and it unregisters the settings
 * observer that the constructor registered.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.cherry.handlers.MultiRunnable;

import ui.dialogs.DigitalClockObserver;

import java.util.Calendar;

public class DigitalClockEx extends RobotoRegularFontTextView {
    public Calendar               calendar;
    public String                 timeFormat;
    public MultiRunnable tickTask;
    public Handler                tickHandler;
    public boolean                detached = false;
    public DigitalClockObserver settingsObserver;

    public DigitalClockEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The calendar keeps the zone it gets here; unlike the date and week clocks, onTick never
        // sets a zone on it.
        if (calendar == null) calendar = Calendar.getInstance();
        settingsObserver = new DigitalClockObserver(this);
        this.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        this.updateFormat();
    }

    public final void updateFormat() {
        boolean is24 = get24HourMode();
        this.timeFormat = "kk:mm";
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(this.getContext());
    }

    @Override
    public final void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        this.tickHandler = new Handler();
        this.tickTask = new MultiRunnable(24, this);
        tickTask.run();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Both steps end the cycle: the flag stops onTick from posting again, and removing
        // callbacks drops the tick that is already queued.
        detached = true;
        tickHandler.removeCallbacksAndMessages(null);
        // The observer is set to null after it is unregistered, so a second detach skips the
        // unregister call.
        if(settingsObserver != null) {
            this.getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DigitalClockEx.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DigitalClockEx.class.getName());
    }

    public void onTick() {
        if (detached) return;
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(timeFormat, calendar));
        invalidate();
        // The next tick falls on the next whole second.
        long now = SystemClock.uptimeMillis();
        tickHandler.postAtTime(tickTask, now + (1000 - now % 1000));
    }
}
