/*
 * A Glide ResourceDecoder that accepts only animated WebP, and animated AVIF on API 31 and later,
 * and decodes them with the platform ImageDecoder through SourceDecoder.decodeSource. kind picks
 * the input form: 0 is a ByteBuffer, any other value an InputStream. handles sniffs the header
 * with the host's parsers, and Glide calls decode only for sources that passed handles.
 */
package app.imagedecode;

import decoding.SourceDecoder;

import android.graphics.ImageDecoder;
import android.os.Build;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class AnimatedImageDecoder implements ResourceDecoder {
    /**
     * 0 means ByteBuffer input and any other value means InputStream input; both decode and
     * handles cast by this.
     */
    public final int kind;
    public final SourceDecoder host;

    public AnimatedImageDecoder(SourceDecoder sourceDecoder, int kind) {
        this.kind = kind;
        this.host = sourceDecoder;
    }

    @Override // loading.ResourceDecoder
    public final Resource decode(Object source, int width, int height, Options decodeOptions) throws IOException {
        switch (this.kind) {
            case 0:
                ImageDecoder.Source bufferSource = ImageDecoder.createSource((ByteBuffer) source);
                this.host.getClass();
                return SourceDecoder.decodeSource(bufferSource, width, height, decodeOptions);
            default:
                // ImageDecoder has no InputStream source, so the whole stream is first read into a
                // ByteBuffer in memory.
                ImageDecoder.Source streamSource = ImageDecoder.createSource(ByteBufferUtil.fromStream((InputStream) source));
                this.host.getClass();
                return SourceDecoder.decodeSource(streamSource, width, height, decodeOptions);
        }
    }

    @Override // loading.ResourceDecoder
    public final boolean handles(Object source, Options decodeOptions) throws IOException {
        boolean animated;
        switch (this.kind) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) source;
                // The type comes from the host's header parsers reading the start of the buffer.
                ImageHeaderParser.ImageType bufferType = com.bumptech.glide.load.ImageHeaderParserUtils.getType((List) this.host.headerParsers, byteBuffer);
                // AVIF is accepted only when SDK_INT is 31 or more. Below that, an animated AVIF
                // returns false and is left to other decoders, as are static images.
                if (bufferType == ImageHeaderParser.ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && bufferType == ImageHeaderParser.ImageType.ANIMATED_AVIF)) {
                    animated = true;
                } else {
                    animated = false;
                }
                return animated;
            default:
                InputStream inputStream = (InputStream) source;
                SourceDecoder sourceDecoder = this.host;
                // The stream variant also hands the host's ArrayPool to the header read, which the
                // buffer variant does not need.
                ImageHeaderParser.ImageType streamType = com.bumptech.glide.load.ImageHeaderParserUtils.getType((List) sourceDecoder.headerParsers, inputStream, (ArrayPool) sourceDecoder.arrayPool);
                if (streamType == ImageHeaderParser.ImageType.ANIMATED_WEBP || (Build.VERSION.SDK_INT >= 31 && streamType == ImageHeaderParser.ImageType.ANIMATED_AVIF)) {
                    animated = true;
                } else {
                    animated = false;
                }
                return animated;
        }
    }
}
