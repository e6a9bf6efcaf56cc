// Stand-in of Media3's FFmpeg audio renderer (not served by any registry here): without the
// native decoder it supports no format, so the player always picks another renderer.
package androidx.media3.decoder.ffmpeg;

import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.BaseRenderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

public final class FfmpegAudioRenderer extends BaseRenderer {
    /**
     * The handler, listener and sink are ignored here, whereas Media3's renderer passes them to
     * its decoder audio renderer base.
     */
    public FfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
            AudioSink audioSink) {
        super(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public String getName() {
        return "FfmpegAudioRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
