/*
 * Extends SeekBar with a time label that follows the thumb, and makes media next/previous keys
 * seek like arrow keys. onDraw reads progress as a fraction of 10000, scales duration by it, adds
 * start and formats the result as HH:mm:ss above the track. setDuration and setMax set the key
 * step as a fraction of max, and the key handlers double that step while a media key is held if
 * keyboardEnabled is set.
 */
package com.dorravik.cherry.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("AppCompatCustomView")
public class TimeSeekBar extends SeekBar {

    /**
     * Final, but assigned only after super() returns, so it reads false while the SeekBar
     * constructor runs and any setPadding call made then is dropped.
     */
    public final boolean paddingEnabled;
    public Paint textPaint;
    public String timeText;
    public boolean textVisible = false;
    public boolean keyboardEnabled = false;
    public long duration = 1;
    public long start = 0;

    public float bitmapWidth;
    public float bitmapHeight;
    public int paddingLeft;
    public int paddingTop;
    public float textWidth;

    /**
     * Paint text size in pixels, not scaled points.
     */
    public int textSize = 9;

    /**
     * Multiplier on the base step while a media key is held; onKeyUp puts it back to 2.
     */
    public int keyStepScale = 2;
    public int keyProgressIncrement = 1;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");


    public TimeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingEnabled = true;
        init();
    }

    public TimeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paddingEnabled = true;
        init();
    }

    public final void init() {
        // Padding is read once here, so later padding changes do not move the label.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();

        bitmapWidth = 3;
        bitmapHeight = 3;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
    }

    private int getBitmapHeight() {
        return (int) Math.ceil(bitmapHeight);
    }

    private int getBitmapWidth() {
        return (int) Math.ceil(bitmapWidth);
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (textVisible) {
                // Progress 2500 gives scale 0.25; with duration 120000 and start 0, 120 s times
                // 0.25 truncates to 30 whole seconds, so videoTime is 30000.
                float scale = getProgress() / 10000f;
                long videoTime = (long) (duration / 1000f * scale) * 1000 + start;
                Date date = new Date(videoTime);
                timeText = timeFormat.format(date);
                textWidth = textPaint.measureText(timeText);
                Rect bounds = getProgressDrawable().getBounds();
                String drawnText = timeText;
                // Centres the label on the thumb inside the drawable bounds: width 400 at progress
                // 5000 of max 10000 gives 200 + 1.5 minus half the text width. A max of 0 throws
                // here and is caught below.
                float textX = (bounds.width() * getProgress()
                        / getMax() + getBitmapWidth() / 2f - textWidth / 2f);
                textX += paddingLeft;
                float textY = 0;
                textY += paddingTop;
                // The baseline is paddingTop + 1.5 minus the text height, which puts the label
                // above the track in the top padding.
                textY += getBitmapHeight() / 2f - getTextHeight();
                canvas.drawText(drawnText, textX, textY, textPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height of the time text plus a margin of 2.
     */
    private float getTextHeight() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.descent - fontMetrics.top;
        return (float) Math.ceil(fontHeight) + 2;
    }

    public void setDuration(long durationMs) {
        // A non-positive value keeps the old duration, and the local is set to 1, so the step
        // falls to max/50.
        if (durationMs > 0) {
            duration = durationMs;
        } else {
            durationMs = 1;
        }
        // A duration of 30 minutes or more uses max/500, 10 minutes or more uses max/100, and
        // anything shorter uses max/50; max 10000 with 20 minutes gives 100.
        if (durationMs >= 3600000 || durationMs >= 1800000) {
            keyProgressIncrement = getMax() / 500;
        } else if (durationMs >= 600000) {
            keyProgressIncrement = getMax() / 100;
        } else {
            keyProgressIncrement = getMax() / 50;
        }
    }

    public int getTextsize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        if (paddingEnabled) {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        // Resets the key step to max/500, replacing any step setDuration chose earlier.
        keyProgressIncrement = max / 500;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)) {
            if (keyboardEnabled) {
                // A held key sets the step to twice the stored base, so base 20 becomes 40;
                // repeats stay at 40 because keyProgressIncrement itself is not changed.
                setKeyProgressIncrement(keyStepScale * keyProgressIncrement);
            }
            // Remapped to DPAD keys so AbsSeekBar's arrow-key handling moves the progress.
            keyCode = keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)) {
            if (keyboardEnabled) {
                keyStepScale = 2;
                setKeyProgressIncrement(keyProgressIncrement);
            }
            keyCode = keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    public void setTextVisiable(boolean visible) {
        // Only stores the flag; the label appears or disappears on the next redraw.
        this.textVisible = visible;
    }

    public void setEnable(boolean enabled) {
        this.keyboardEnabled = enabled;
    }

    public void setStart(long startMs) {
        this.start = startMs;
    }

    public void setPause(boolean b) {
    }
}
