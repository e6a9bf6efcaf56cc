/*
 * Extends Media3's default renderer factory so that audio can also be decoded by the FFmpeg
 * extension's renderer.
 */
package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;

import androidx.media3.common.audio.AudioProcessor;

import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public final class FfmpegRendererFactory extends DefaultRenderersFactory {
    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> outRenderersList) {
        // The FFmpeg renderer gets its own DefaultAudioSink with an empty processor chain rather
        // than the audioSink argument, and it is given no event handler or listener.
        final AudioProcessor[] ap = new AudioProcessor[0];
        final DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
        builder.setAudioProcessors(ap);
        final AudioSink ffmpegAudioSink = builder.build();

        // Added before super appends the default audio renderers, so the FFmpeg renderer sits
        // ahead of them in the list.
        outRenderersList.add(new FfmpegAudioRenderer(null, null, ffmpegAudioSink));

        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, outRenderersList);
    }

    public FfmpegRendererFactory(Context context) {
        super(context);
    }
}
