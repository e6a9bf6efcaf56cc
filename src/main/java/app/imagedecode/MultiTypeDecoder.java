package app.imagedecode;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import loading.DecodeOptions;
import loading.ResourceDecoder;

import resource.Resource;

import simpleresource.ResourceWrapper;

public final class MultiTypeDecoder implements ResourceDecoder {
    public final int kind;

    public MultiTypeDecoder(int kind) {
        this.kind = kind;
    }

    @Override // loading.ResourceDecoder
    public final Resource decode(Object source, int width, int height, DecodeOptions decodeOptions) {
        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) source;
                if (drawable == null) {
                    return null;
                }
                return new DrawableResource(drawable, 0);
            case 1:
                return new ResourceWrapper((File) source);
            default:
                return new ResourceWrapper(3, (Bitmap) source);
        }
    }

    @Override // loading.ResourceDecoder
    public final boolean handles(Object source, DecodeOptions decodeOptions) {
        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) source;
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
