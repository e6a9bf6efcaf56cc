/*
 * Static text readers for responses. The Response overload decides between OkHttp's own
 * body.string() and manual gzip unpacking by the Content-Encoding header. The String overload
 * returns its argument unchanged.
 */
package util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

/**
 * Reads a response body as text. Where the app sets Accept-Encoding itself, OkHttp leaves a
 * gzip body packed, so a body marked Content-Encoding: gzip is unpacked here.
 */
public final class BodyReader {

    private BodyReader() {
    }

    public static String readString(Response response) throws IOException {
        ResponseBody body = response.body();
        // The literal is the receiver, so a missing header (null) takes the plain path instead of
        // throwing.
        if (!"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return body.string();
        }
        MediaType type = body.contentType();
        // The charset comes from the Content-Type parameter, and UTF-8 is used when there is no
        // type or no charset parameter.
        Charset charset = type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        // Closing the buffered source also closes the gzip source and the body's source beneath
        // it.
        try (BufferedSource source = Okio.buffer(new GzipSource(body.source()))) {
            return source.readString(charset);
        }
    }

    public static String readString(String text) {
        return text;
    }
}
