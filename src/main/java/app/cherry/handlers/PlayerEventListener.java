/*
 * Keeps media3 EventLogger's logging and also forwards two player events to the
 * VideoPlayerController's handler. A load error sends 61700 and the first rendered frame sends
 * 61705. PlayerMessageHandler's cases for these codes reload mediaUrl and hide the loading
 * indicators.
 */
package app.cherry.handlers;

import android.os.Handler;

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.util.EventLogger;

import java.io.IOException;

public final class PlayerEventListener extends EventLogger {

    public final VideoPlayerController player;


    public PlayerEventListener(VideoPlayerController player) {
        this.player = player;
    }

    @Override
    public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Handler handler = player.handler;
        // If the handler is null, only the superclass logging runs.
        if (handler != null) {
            handler.sendEmptyMessage(61700);
        }
        super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public final void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        Handler handler = player.handler;
        if (handler != null) {
            handler.sendEmptyMessage(61705);
        }
        super.onRenderedFirstFrame(eventTime, output, renderTimeMs);
    }

}
