package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;

import androidx.media3.decoder.ffmpeg.c_2;

import audio.AudioOutput;
import audio.AudioOutputBuilder;
import dsp.Processor;
import effects.ProcessorChain;
import player.AudioEventListener;
import player.BaseRendererFactory;

import java.util.ArrayList;

/**
 * Adds its own audio renderer in front of the renderers the base factory appends.
 */
public final class FfmpegRendererFactory extends BaseRendererFactory {
    @Override
    public final void addAudioRenderers(Context context, int extensionRendererMode, AudioOutput audioSink, Handler eventHandler, AudioEventListener eventListener, ArrayList outRenderersList) {
        final Processor[] ap = new Processor[0];
        // The renderer gets a separate AudioOutput with an empty processor chain. The audioSink
        // passed in is left for the base renderers.
        final AudioOutputBuilder builder = new AudioOutputBuilder(0);
        builder.processorChain = new ProcessorChain(ap);
        final AudioOutput audioSink2 = builder.build();

        outRenderersList.add(new c_2(null, null, audioSink2));

        // Calling super after the add keeps the extra renderer ahead of the base ones in
        // outRenderersList.
        super.addAudioRenderers(context, extensionRendererMode, audioSink, eventHandler, eventListener, outRenderersList);
    }

    public FfmpegRendererFactory(Context context) {
        super(context);
    }
}
