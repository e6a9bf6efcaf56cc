/*
 * Bridges an OkHttp Callback to a ResponseHandler. kind selects the Gson target class from
 * RESULT_TYPES and also decides the delivery thread. onResponse closes the response before
 * delivering, so handlers only receive parsed objects, and each call ends in exactly one
 * handleError or handleResult.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.api.ResponseHandler;

import com.google.gson.Gson;
import com.dorravik.cherry.mvp.bean.ActiveResult;
import com.dorravik.cherry.mvp.bean.LoginResult;
import com.dorravik.cherry.mvp.beanResult.EpgStatResult;
import com.dorravik.cherry.mvp.beanResult.GetChannelsResult;
import com.dorravik.cherry.mvp.beanResult.GetColumnsResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.BodyReader;

/**
 * Parses a JSON answer into the result class of its kind and hands it to the handler, on the
 * OkHttp thread; channels and categories refill the lists that the channel panel reads, so those
 * go to the main thread. A network error, a non-2xx status or a body that does not parse goes to
 * handleError; an empty body arrives as handleResult(null).
 */
public final class ResponseCallback implements Callback {
    /**
     * Indexed by kind, so the order of these entries is part of the contract with every caller
     * that passes a kind.
     */
    private static final Class<?>[] RESULT_TYPES = {
            GetChannelsResult.class, // 0
            GetColumnsResult.class,  // 1
            ActiveResult.class,      // 2
            EpgStatResult.class,     // 3
            LoginResult.class        // 4
    };

    public final ResponseHandler handler;
    public final int kind;

    public ResponseCallback(ResponseHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.handleError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object result;
        // try-with-resources closes the response on every path, including the non-2xx throw and a
        // failed parse.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            // A kind outside 0..4 throws ArrayIndexOutOfBoundsException here, inside the try, so
            // it reaches handleError in the same way as a parse failure.
            result = new Gson().fromJson(BodyReader.readString(r), RESULT_TYPES[kind]);
        } catch (Exception e) {
            handler.handleError(e);
            return;
        }
        // result is assigned once on the only path that reaches this point, which lets the posted
        // lambda capture it.
        if (kind <= 1) {
            new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
            return;
        }
        handler.handleResult(result);
    }
}
