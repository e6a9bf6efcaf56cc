/*
 * Text view that shows the current month and day with the pattern "MM/dd" and refreshes it once
 * per second. Attaching to a window creates tickHandler and tickTask and runs the task once.
 * onTick formats the time in timeZone and posts tickTask for the next whole second, but it stops
 * rescheduling once detached is set. A content observer on system settings is registered in the
 * constructor and unregistered on detach.
 */
package com.dorravik.cherry.view;

import android.annotation.SuppressLint;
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
import java.util.TimeZone;

@SuppressLint({"AppCompatCustomView"})
public class DigitalClockDate extends RobotoRegularFontTextView {
    public Calendar    calendar;
    public String      dateFormat;
    public MultiRunnable tickTask;
    public Handler     tickHandler;
    public TimeZone    timeZone;
    public boolean     detached;
    public final DigitalClockObserver settingsObserver;

    /**
     * date display : Month, day
     */
    public DigitalClockDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        detached = false;
        timeZone = null;
        if (calendar == null) calendar = Calendar.getInstance();
        settingsObserver = new DigitalClockObserver(this);
        // Starts as the device default zone; setTimeZone ignores null and keeps whatever zone is
        // already set.
        this.timeZone = TimeZone.getDefault();
        this.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        this.updateFormat();
    }

    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) this.timeZone = timeZone;
    }

    // Sets the pattern that onTick formats the calendar with.
    public final void updateFormat() {
        boolean is24 = get24HourMode();
        this.dateFormat = "MM/dd";// date
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(this.getContext());
    }

    @Override
    public final void onAttachedToWindow() {
        // Cleared so that onTick formats and reschedules again after the view is attached once
        // more.
        detached = false;
        super.onAttachedToWindow();
        this.tickHandler = new Handler();
        this.tickTask = new MultiRunnable(23, this);
        tickTask.run();
    }

    @Override
    public final void onDetachedFromWindow() {
        this.getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DigitalClockDate.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DigitalClockDate.class.getName());
    }

    public void onTick() {
        if (detached) return;
        // The zone is applied on every tick, so a setTimeZone call shows at the next second
        // without any other call.
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(dateFormat, calendar));
        invalidate();
        // The next tick falls on the next whole second.
        long now = SystemClock.uptimeMillis();
        tickHandler.postAtTime(tickTask, now + (1000 - now % 1000));
    }
}
