/*
 * Shows text in the Roboto Thin face loaded from the app's assets. Both constructors take an
 * AttributeSet, which suits inflation from layout XML.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link android.widget.TextView} that uses the Roboto font family.
 */

public class RobotoThinFontTextView extends TextView {

    public RobotoThinFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoThinFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf");
        // Fake bold is set on the paint, so the thin face draws heavier than the font file alone.
        getPaint().setFakeBoldText(true);
        setTypeface(typeface);
    }
}
