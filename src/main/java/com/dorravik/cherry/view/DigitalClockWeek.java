/*
 * Plain text view that shows the abbreviated day of the week with the pattern "E", refreshed once
 * per second. Attaching to a window creates tickHandler and tickTask and runs the task once.
 * onTick formats the current time in timeZone and posts tickTask at the next whole second. Once
 * detached is set, it returns without posting again. A settings content observer is registered
 * when the view is constructed and unregistered when it is detached.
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
import android.widget.TextView;

import app.cherry.handlers.MultiRunnable;

import ui.dialogs.DigitalClockObserver;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint({"AppCompatCustomView"})
public class DigitalClockWeek extends TextView {
    public Calendar                               calendar;
    public String                                 weekFormat;
    public MultiRunnable tickTask;
    public Handler                                tickHandler;
    public TimeZone                               timeZone;
    public boolean                                detached;
    public final DigitalClockObserver settingsObserver;

    /**
     * date display : week
     */
    public DigitalClockWeek(Context context, AttributeSet attrs) {
        super(context, attrs);
        detached = false;
        timeZone = null;
        if (calendar == null) calendar = Calendar.getInstance();
        settingsObserver = new DigitalClockObserver(this);
        // The device default zone stays in use until setTimeZone is given a non-null zone.
        this.timeZone = TimeZone.getDefault();
        this.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        this.updateFormat();
    }

    // A null argument is ignored; a new zone shows at the next tick, because onTick applies
    // timeZone to the calendar every time.
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) this.timeZone = timeZone;
    }

    public final void updateFormat() {
        boolean is24 = get24HourMode();
        this.weekFormat = "E";
    }

    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(this.getContext());
    }

    @Override
    public final void onAttachedToWindow() {
        // Cleared so that ticking resumes when the view is attached again.
        detached = false;
        super.onAttachedToWindow();
        this.tickHandler = new Handler();
        this.tickTask = new MultiRunnable(25, this);
        tickTask.run();
    }

    // Unregisters the observer and sets detached; the next onTick sees the flag and returns
    // without posting again.
    @Override
    public final void onDetachedFromWindow() {
        this.getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DigitalClockWeek.class.getName());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DigitalClockWeek.class.getName());
    }

    public void onTick() {
        if (detached) return;
        // The zone is set before the time, so the weekday is the one in timeZone, not in the zone
        // the calendar was created with.
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        setText(DateFormat.format(weekFormat, calendar));
        invalidate();
        // The next tick falls on the next whole second.
        long now = SystemClock.uptimeMillis();
        tickHandler.postAtTime(tickTask, now + (1000 - now % 1000));
    }
}
