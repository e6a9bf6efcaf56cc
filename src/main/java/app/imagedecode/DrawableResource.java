package app.imagedecode;

import decoding.SourceDecoder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.m_2;

import gif.AnimatedDrawable;
import gif.FrameState;
import gif.FrameTarget;

import util.Preconditions;

import gifdecoder.FrameDecoder;

import resource.Initializable;
import resource.Resource;

import pool.ArrayPool;
import pool.BitmapPool;

public final class DrawableResource implements Resource, Initializable {
    public final int kind;
    public final Drawable drawable;

    public DrawableResource(Drawable drawable, int kind) {
        this.kind = kind;
        Preconditions.c("Argument must not be null", drawable);
        this.drawable = drawable;
    }

    private final void noop() {
    }

    @Override // resource.Resource
    public final Object get() {
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState != null) {
            drawable = constantState.newDrawable();
        }
        return drawable;
    }

    @Override // resource.Initializable
    public void initialize() {
        switch (this.kind) {
            case 1:
                ((FrameState) ((AnimatedDrawable) this.drawable).state.loader).firstFrame.prepareToDraw();
                return;
            default:
                f();
                return;
        }
    }

    @Override // resource.Resource
    public final int getSize() {
        int intrinsicWidth;
        switch (this.kind) {
            case 0:
                Drawable drawable = this.drawable;
                intrinsicWidth = drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4;
                return Math.max(1, intrinsicWidth);
            default:
                FrameState frameState = (FrameState) ((AnimatedDrawable) this.drawable).state.loader;
                FrameDecoder frameDecoder = frameState.decoder;
                return frameDecoder.rawData.limit() + frameDecoder.mainPixels.length + (frameDecoder.mainScratch.length * 4) + frameState.firstFrameSize;
        }
    }

    @Override // resource.Resource
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
                return this.drawable.getClass();
            default:
                return AnimatedDrawable.class;
        }
    }

    @Override // resource.Resource
    public final void recycle() {
        switch (this.kind) {
            case 0:
                break;
            default:
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.drawable;
                animatedDrawable.stop();
                animatedDrawable.recycled = true;
                FrameState frameState = (FrameState) animatedDrawable.state.loader;
                frameState.callbacks.clear();
                Bitmap firstFrame = frameState.firstFrame;
                if (firstFrame != null) {
                    frameState.bitmapPool.put(firstFrame);
                    frameState.firstFrame = null;
                }
                frameState.running = false;
                FrameTarget frameTarget = frameState.current;
                m_2 requestManager = frameState.requestManager;
                if (frameTarget != null) {
                    requestManager.l(frameTarget);
                    frameState.current = null;
                }
                FrameTarget frameTarget2 = frameState.next;
                if (frameTarget2 != null) {
                    requestManager.l(frameTarget2);
                    frameState.next = null;
                }
                FrameTarget frameTarget3 = frameState.pending;
                if (frameTarget3 != null) {
                    requestManager.l(frameTarget3);
                    frameState.pending = null;
                }
                FrameDecoder frameDecoder = frameState.decoder;
                frameDecoder.header = null;
                byte[] mainPixels = frameDecoder.mainPixels;
                SourceDecoder sourceDecoder = frameDecoder.bitmapProvider;
                if (mainPixels != null) {
                    ArrayPool pixelPool = (ArrayPool) sourceDecoder.second;
                    if (pixelPool != null) {
                        pixelPool.put(mainPixels);
                    }
                }
                int[] mainScratch = frameDecoder.mainScratch;
                if (mainScratch != null) {
                    ArrayPool scratchPool = (ArrayPool) sourceDecoder.second;
                    if (scratchPool != null) {
                        scratchPool.put(mainScratch);
                    }
                }
                Bitmap previousImage = frameDecoder.previousImage;
                if (previousImage != null) {
                    ((BitmapPool) sourceDecoder.first).put(previousImage);
                }
                frameDecoder.previousImage = null;
                frameDecoder.rawData = null;
                frameDecoder.firstFrameTransparent = null;
                byte[] block = frameDecoder.block;
                if (block != null) {
                    ArrayPool blockPool = (ArrayPool) sourceDecoder.second;
                    if (blockPool != null) {
                        blockPool.put(block);
                    }
                }
                frameState.cleared = true;
                return;
        }
    }

    public final void f() {
        Drawable drawable = this.drawable;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof AnimatedDrawable) {
            ((FrameState) ((AnimatedDrawable) drawable).state.loader).firstFrame.prepareToDraw();
        }
    }
}
