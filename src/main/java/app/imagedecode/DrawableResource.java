/*
 * A Glide Resource wrapper around a Drawable. kind 0 behaves as a plain drawable resource, and any
 * other kind as a GifDrawable resource. get hands out a fresh copy made from the drawable's
 * constant state when it has one, so each caller gets its own drawing state. Size, resource class
 * and recycling depend on kind, and the constructor rejects a null drawable.
 */
package app.imagedecode;

import decoding.SourceDecoder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;


import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.util.Preconditions;


import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;


public final class DrawableResource implements Resource, Initializable {
    /**
     * Any non-zero kind requires the drawable to be a GifDrawable, since getSize and recycle cast
     * it.
     */
    public final int kind;
    public final Drawable drawable;

    public DrawableResource(Drawable drawable, int kind) {
        this.kind = kind;
        Preconditions.checkNotNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    private final void noop() {
    }

    @Override // resource.Resource
    public final Object get() {
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            // A drawable without a ConstantState is returned as the same instance, shared by every
            // caller.
            drawable = constantState.newDrawable();
        }
        return drawable;
    }

    @Override // resource.Initializable
    public void initialize() {
        switch (this.kind) {
            case 1:
                ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                return;
            default:
                prepareToDraw();
                return;
        }
    }

    @Override // resource.Resource
    public final int getSize() {
        int intrinsicWidth;
        switch (this.kind) {
            case 0:
                Drawable drawable = this.drawable;
                // Estimates 4 bytes per pixel, so 100×50 gives 20000. Drawables without an
                // intrinsic size report -1, for example -1×50×4 = -200, and Math.max raises that,
                // or zero, to 1.
                intrinsicWidth = drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4;
                return Math.max(1, intrinsicWidth);
            default:
                return ((GifDrawable) this.drawable).getSize();
        }
    }

    @Override // resource.Resource
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
                return this.drawable.getClass();
            default:
                return GifDrawable.class;
        }
    }

    @Override // resource.Resource
    public final void recycle() {
        switch (this.kind) {
            case 0:
                // A plain drawable owns nothing to release here.
                break;
            default:
                GifDrawable animatedDrawable = (GifDrawable) this.drawable;
                // The animation is stopped before its frames are recycled.
                animatedDrawable.stop();
                animatedDrawable.recycle();
                return;
        }
    }

    public final void prepareToDraw() {
        Drawable drawable = this.drawable;
        // Only BitmapDrawable and GifDrawable have a bitmap to prepare; any other drawable is left
        // as it is.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
