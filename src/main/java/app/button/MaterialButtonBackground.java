/*
 * Builds the layered background for a MaterialButton. A rounded fill tinted with backgroundTint
 * sits under a transparent rounded stroke layer, and both are inset by the four inset fields. A
 * matching rounded mask is created as well, and all of it is returned with the ripple colour as a
 * RippleState. Callers set the corner, inset, stroke and colour fields before calling
 * createRippleDrawable, and can later call updateTint to reapply the tint to the retained fill.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.material.button.MaterialButton;

import androidx.core.graphics.drawable.DrawableCompat;
import ui.colors.SelectorColors;

public final class MaterialButtonBackground {
    public final MaterialButton button;
    public GradientDrawable fillDrawable;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint paint = new Paint(1);
    public int cornerRadius;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public ColorStateList backgroundTint;
    public ColorStateList rippleColor;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public boolean needsUpdate = false;
    public PorterDuff.Mode backgroundTintMode;

    public GradientDrawable rippleMaskDrawable;
    public GradientDrawable strokeDrawable;

    public MaterialButtonBackground(MaterialButton button) {
        new Rect();
        new RectF();
        this.button = button;
    }

    public final RippleState createRippleDrawable() {
        fillDrawable = new GradientDrawable();
        // The 1e-5f offset keeps the radius strictly positive, so a cornerRadius of 0 becomes
        // 0.00001 rather than exactly zero.
        fillDrawable.setCornerRadius(cornerRadius + 1e-5f);
        // -1 is 0xFFFFFFFF, opaque white, so the tint list set in updateTint decides the visible
        // fill colour.
        fillDrawable.setColor(-1);
        updateTint();
        strokeDrawable = new GradientDrawable();
        strokeDrawable.setCornerRadius(cornerRadius + 1e-5f);
        // Colour 0 is fully transparent, so this layer draws only its stroke outline.
        strokeDrawable.setColor(0);
        strokeDrawable.setStroke(strokeWidth, strokeColor);

        // The layer order draws the stroke on top of the fill.
        LayerDrawable rippleBackground = new LayerDrawable(new Drawable[]{fillDrawable, strokeDrawable});
        InsetDrawable rippleDrawable = new InsetDrawable(rippleBackground, insetLeft, insetTop, insetRight, insetBottom);

        rippleMaskDrawable = new GradientDrawable();
        rippleMaskDrawable.setCornerRadius(cornerRadius + 1e-5f);
        rippleMaskDrawable.setColor(-1);

        ColorStateList rippleColor = SelectorColors.buildSelectorColors(this.rippleColor);
        return new RippleState(rippleColor, rippleDrawable, rippleMaskDrawable);
    }

    public final void updateTint() {
        // Before createRippleDrawable runs there is no fill drawable, so this does nothing, and a
        // null tint mode leaves the drawable's current mode in place.
        if (fillDrawable != null) {
            DrawableCompat.setTintList(fillDrawable, backgroundTint);
            if (backgroundTintMode != null) {
                DrawableCompat.setTintMode(fillDrawable, backgroundTintMode);
            }
        }
    }
}
