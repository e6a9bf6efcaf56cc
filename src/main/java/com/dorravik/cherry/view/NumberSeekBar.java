/*
 * Extends SeekBar to paint the elapsed playback time just above the thumb while textVisible is
 * set. onDraw finds the host EpgPlayActivity by unwrapping the context chain and scales its
 * duration by progress/max. It formats the seconds with EpgPlayActivity.formatTime and centres the
 * text on the thumb's position along the progress drawable. The paint and the padding values are
 * set once in init, so later padding changes are not picked up.
 */
package com.dorravik.cherry.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dorravik.cherry.ui.EpgPlayActivity;

/**
 * Seek bar of the catch-up player. Like TimeSeekBar it draws a label above the thumb, but the label
 * is the elapsed playback time: progress / max of EpgPlayActivity.duration (ms), formatted by
 * EpgPlayActivity.formatTime.
 */
@SuppressLint("AppCompatCustomView")
public class NumberSeekBar extends SeekBar {

    public Paint textPaint;
    public boolean textVisible = false;
    public boolean paused = false;
    /**
     * Passed to Paint.setTextSize, which takes pixels, so 9 means 9 px.
     */
    public int textSize = 9;
    public int paddingLeft;
    public int paddingTop;

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Cached at construction; onDraw uses these copies rather than reading the padding again.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
    }

    /** The activity that hosts this bar, or null (e.g. in a layout preview). */
    private EpgPlayActivity findActivity() {
        Context context = getContext();
        // Peels ContextWrapper layers, such as a themed wrapper around the activity, until the
        // activity or a non-wrapper base is reached.
        while (context instanceof ContextWrapper) {
            if (context instanceof EpgPlayActivity) {
                return (EpgPlayActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when the label is hidden, and a max of 0 or less would leave no
        // fraction to scale by.
        if (!textVisible || getMax() <= 0) {
            return;
        }
        EpgPlayActivity activity = findActivity();
        // With no host activity the label shows zero elapsed time.
        long duration = activity != null ? activity.duration : 0L;
        // E.g. a duration of 3,600,000 ms with progress 250 of max 1000 gives 900,000 ms, and 900
        // s goes to formatTime.
        long elapsedMs = (long) (duration * ((double) getProgress() / getMax()));
        String text = EpgPlayActivity.formatTime(elapsedMs / 1000L);
        float textWidth = textPaint.measureText(text);
        Rect bounds = getProgressDrawable().getBounds();
        // Track width times the fraction, minus half the text width, plus the left padding; e.g.
        // width 400, progress 250/1000, text 40 wide, padding 10 gives 100 - 20 + 10 = 90.
        float textX = bounds.width() * (float) getProgress() / getMax() - textWidth / 2f + paddingLeft;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Puts the baseline the text's full height plus 2 px above the top padding edge, so the
        // bar needs at least that much top padding for the label to be visible.
        float textY = paddingTop - (float) Math.ceil(fontMetrics.descent - fontMetrics.top) - 2;
        canvas.drawText(text, textX, textY, textPaint);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The paint changes at once, but the new size only shows on the next redraw.
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextVisiable(boolean textVisible) {
        this.textVisible = textVisible;
        // Redraws so the label appears or disappears without waiting for a progress change.
        invalidate();
    }

    /** Kept like TimeSeekBar.setPause: the bar only records the state. */
    public void setPause(boolean paused) {
        this.paused = paused;
    }
}
