/*
 * Shared test helpers: a server obtained from StandInServer.start, an app in the logged-in state,
 * and request-log slices. waitUntil pumps the main looper between short sleeps, so callbacks from
 * background threads that post to the main thread run. advance moves only the simulated clock.
 */
package com.dorravik.cherry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.DomainMananger;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** What the tests share: the stand-in backend, a logged-in app, and waiting for other threads. */
public final class TestSupport {
    /** EPG/service and play domains the stand-in answers on (names from stubs/hosts). */
    public static final String SERVICE_DOMAIN = "epg.example:6666";
    public static final String PLAY_DOMAIN = "play.example:6666";
    public static final String TOKEN = "test-token";

    private TestSupport() {
    }

    public static StandInServer server() {
        try {
            // The IOException is rethrown unchecked, so callers need not declare it.
            return StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the app up as a successful login does: token and domains at the stand-in. */
    public static StartApplication loggedIn() {
        server();
        StartApplication app = StartApplication.getInstance();
        app.tag = TOKEN;
        // Each manager gets a one-element list holding the matching constant.
        app.mainDomainManager = new DomainMananger(Collections.singletonList(SERVICE_DOMAIN));
        app.backupDomainManager = new DomainMananger(Collections.singletonList(PLAY_DOMAIN));
        return app;
    }

    /** The requests the stand-in has had since it had the given number. */
    public static List<String> since(int from) {
        List<String> all = server().requests();
        // Returns a view over the log; from must not exceed the current size. With 5 requests,
        // since(3) gives the last two.
        return all.subList(from, all.size());
    }

    /**
     * Runs the main looper until the condition holds, letting other threads (OkHttp, the player)
     * work in between; fails after the timeout.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A wall-clock deadline, because OkHttp threads run in real time.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs posted main-thread work, then sleeps 20 ms so other threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the wait fails.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock forward, running what falls due. */
    public static void advance(long millis) {
        // Only the simulated clock moves; background threads get no extra real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
