/*
 * One class plays two roles. A model instance holds handler and call fields filled from outside,
 * and callback instances keep that model and answer OkHttp's Callback. Replies arrive on OkHttp's
 * thread. Both outcomes are wrapped in an ActionRunnable and posted to the model's Handler, so
 * they are handled on that Handler's thread. The model's handler must already be an
 * android.os.Handler when a callback fires, or the cast fails.
 */
package loader;

import android.os.Handler;

import java.io.IOException;

import app.api.ResponseHandler;
import app.cherry.handlers.ActionRunnable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The update check's request state and its callback. The model instance (kept as the handler's
 * target) holds the main-thread Handler and the running Call; the callback instance holds the
 * ResponseHandler and posts the outcome to the model's Handler (ActionRunnable kind 9 = error,
 * 10 = answer text).
 */
public final class DetailLoader implements Callback {
    /**
     * Object-typed: on the model it is the Handler used for posting, and on a callback it is the
     * ResponseHandler.
     */
    public Object handler;
    public Object call;
    private DetailLoader model;

    public DetailLoader(int kind, boolean flag) {
    }

    public DetailLoader(DetailLoader model, ResponseHandler responseHandler, int kind) {
        this.model = model;
        this.handler = responseHandler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((Handler) model.handler).post(new ActionRunnable(this, e, 9));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The whole body is read into a String here, off the posting Handler's thread, so only
        // finished text is posted.
        String text = response.body().string();
        ((Handler) model.handler).post(new ActionRunnable(this, text, 10));
    }
}
