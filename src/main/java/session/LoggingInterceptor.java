/*
 * Wraps one HttpLoggingInterceptor and reads type again on every request, so a change to the
 * public field takes effect from the next call.
 */
package session;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Interceptor that logs the exchanges of a client. type picks how much: 1 nothing, 2 request and
 * response lines, 3 also the headers, 4 also the bodies.
 */
public class LoggingInterceptor implements Interceptor {
    public int type;
    private final HttpLoggingInterceptor logger = new HttpLoggingInterceptor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpLoggingInterceptor.Level[] levels = HttpLoggingInterceptor.Level.values();
        // Level.values() is NONE, BASIC, HEADERS, BODY, so type 3 picks levels[2], HEADERS; 0, a
        // negative value or 5 falls back to NONE.
        logger.setLevel(type >= 1 && type <= levels.length ? levels[type - 1] : HttpLoggingInterceptor.Level.NONE);
        return logger.intercept(chain);
    }
}
