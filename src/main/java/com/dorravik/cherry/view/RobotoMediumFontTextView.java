/*
 * Text view drawn in Roboto-Medium loaded from the app's assets, with fake bold also set on its
 * paint. The two-argument constructor passes a style attribute of 0.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumFontTextView extends TextView {
    public RobotoMediumFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoMediumFontTextView(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        this.getPaint().setFakeBoldText(true);
        this.setTypeface(typeface);
    }
}
