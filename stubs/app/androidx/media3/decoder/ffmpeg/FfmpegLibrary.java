// Stand-in of Media3's FFmpeg extension (not served by any registry here): its native decoder
// can't be had on this host, so the library never reports itself available.
package androidx.media3.decoder.ffmpeg;

public final class FfmpegLibrary {
    private FfmpegLibrary() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
