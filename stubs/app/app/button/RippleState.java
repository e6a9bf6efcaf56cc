// Stand-in of Material's ripple background drawable, which the library keeps package-private:
// the constructor MaterialButtonBackground calls.
package app.button;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * The button background: a ripple over the inset fill and stroke layers, clipped by the mask.
 */
public class RippleState extends RippleDrawable {
    public RippleState(ColorStateList color, InsetDrawable content, GradientDrawable mask) {
        super(color, content, mask);
    }
}
