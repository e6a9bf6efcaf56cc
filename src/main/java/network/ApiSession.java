/*
 * Mutable holder whose two public fields stay null until a sender assigns them.
 */
package network;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The client a ResponseHandler sends with and its last call, kept so the call can be cancelled.
 */
public final class ApiSession {
    public OkHttpClient client;
    public Call call;
}
