/*
 * Draws a circular progress indicator: a full background ring, then either an arc or a filled
 * wedge whose sweep is progress over max of 360 degrees. Stroke width, max and style come from
 * layout attributes, while both colors start from fixed color resources. setProgress clamps its
 * value and posts a redraw, so it can be called off the UI thread; the other setters only store
 * values for the next draw.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorravik.cherry.R;


public class RoundProgressBar extends View {
    /**
     * Reused by every onDraw call; its style, width and color are set again before each shape.
     */
    public final Paint paint = new Paint();

    public int cricleColor;
    public int cricleProgressColor;

    public float roundWidth;

    public int max;
    public int progress;

    /**
     * 0 draws a stroked arc and 1 a filled wedge from the centre; fixed at construction.
     */
    public final int progressStyle;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // The colors ignore the attributes, so the color setters are the only way to change them.
        cricleColor = getResources().getColor(R.color.pbbg);
        cricleProgressColor = getResources().getColor(R.color.pb2);
        // Defaults apply when the layout omits an attribute: a 24px ring width and a max of 15.
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 24f);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 15);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        mTypedArray.recycle();
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int centre = getWidth() / 2;
        // The ring is inset by half its stroke so it stays inside the view: width 200 with
        // roundWidth 24 gives centre 100 and radius 88, an outer edge at 100. Height is not used,
        // so a taller view leaves the ring at the top.
        final int radius = (int) (centre - roundWidth / 2);

        final Paint paint = this.paint;
        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
        paint.setAntiAlias(true);

        /*
         * Draw progress bar
		 */

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);
        final RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        // Arcs start at angle 0 (three o'clock) and sweep clockwise. Integer maths: progress 5 of
        // max 15 gives 1800 / 15 = 120 degrees. A max of 0, which setMax accepts, would make this
        // division throw. Styles other than 0 and 1 draw only the background ring.
        if (max == 0) return;
        switch (progressStyle) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint); // 根据进度画圆弧
                break;
            case 1:
                // useCenter true joins both arc ends to the centre, giving a pie slice; nothing is
                // drawn at zero progress.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
                break;
        }

    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    /**
     * Zero is allowed and makes onDraw stop after the background ring; the stored progress is not
     * reclamped and no redraw is posted.
     */
    public synchronized void setMax(int max) {
        if (max < 0)
            throw new IllegalArgumentException("max not less than 0");
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            // Values above max are clamped: progress 20 with max 15 stores 15.
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }


    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

}
