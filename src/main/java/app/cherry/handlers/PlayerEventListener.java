package app.cherry.handlers;

import android.os.Handler;

import java.io.IOException;

/**
 * Passes player events to the controller's handler as the codes PlayerMessageHandler reads. A load
 * error sends 61700, which triggers a reload, and the first frame sends 61705. With a null handler
 * the events are only logged.
 */
public final class PlayerEventListener extends s1.a_2 {

    public final VideoPlayerController player;


    public PlayerEventListener(VideoPlayerController player) {
        this.player = player;
    }

    @Override
    public final void F(d1.a_2 eventTime, n1.w_2 mediaLoadData, IOException error) {
        Handler handler = player.handler;
        if (handler != null) {
            handler.sendEmptyMessage(61700);
        }
        String message = e(eventTime, "internalError", "loadError", error);
        y0.a_2.p(j, message);
    }

    @Override
    public final void U(d1.a_2 eventTime, Object output) {
        Handler handler = player.handler;
        if (handler != null) {
            handler.sendEmptyMessage(61705);
        }
        n(eventTime, "renderedFirstFrame", String.valueOf(output));
    }

}
