/*
 * A Glide ResourceDecoder that passes already-decoded values through as resources, with kind
 * choosing the type: 0 wraps a Drawable in DrawableResource, 1 a File in FileResource, and any
 * other value a Bitmap through UnitBitmapDecoder. handles accepts every source of the matching
 * type, leaving type checking to the casts.
 */
package app.imagedecode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.file.FileResource;
import com.bumptech.glide.load.resource.bitmap.UnitBitmapDecoder;

public final class MultiTypeDecoder implements ResourceDecoder {
    public final int kind;

    public MultiTypeDecoder(int kind) {
        this.kind = kind;
    }

    @Override // loading.ResourceDecoder
    public final Resource decode(Object source, int width, int height, Options decodeOptions) {
        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) source;
                // A null drawable gives a null resource, since the DrawableResource constructor
                // rejects null.
                if (drawable == null) {
                    return null;
                }
                // Kind 0 here makes the wrapper use the plain drawable rules for size, class and
                // recycling.
                return new DrawableResource(drawable, 0);
            case 1:
                return new FileResource((File) source);
            default:
                return new UnitBitmapDecoder().decode((Bitmap) source, width, height, decodeOptions);
        }
    }

    @Override // loading.ResourceDecoder
    public final boolean handles(Object source, Options decodeOptions) {
        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) source;
                // Always true; a source of another type throws ClassCastException at the cast
                // above first.
                return true;
            case 1:
                File file = (File) source;
                return true;
            default:
                Bitmap bitmap = (Bitmap) source;
                return true;
        }
    }
}
