/*
 * Shows text in the Roboto Regular face loaded from the app's assets. Both constructors need an
 * AttributeSet, so the view is meant to be inflated from layouts.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A {@link android.widget.TextView} that uses the Roboto font family.
 */

public class RobotoRegularFontTextView extends TextView {

    public RobotoRegularFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoRegularFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        // Synthetic bold thickens the drawn strokes on top of the loaded face.
        getPaint().setFakeBoldText(true);
        setTypeface(typeface);
    }
}
