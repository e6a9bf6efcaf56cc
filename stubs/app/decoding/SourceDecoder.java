// Stand-in of Glide's animated-image decoder internals, which Glide keeps private: the members
// the first commit's decoder copies use.
package decoding;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;

import java.io.IOException;

import app.imagedecode.DrawableResource;

/**
 * Holds the image header parsers and the array pool of an animated image decoder, and decodes an
 * ImageDecoder source to a drawable resource of the requested size.
 */
public class SourceDecoder {
    public Object headerParsers;
    public Object arrayPool;

    public SourceDecoder(Object headerParsers, Object arrayPool) {
        this.headerParsers = headerParsers;
        this.arrayPool = arrayPool;
    }

    public static Resource decodeSource(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(source, new DefaultOnHeaderDecodedListener(width, height, options));
        return new DrawableResource(drawable, 0);
    }
}
