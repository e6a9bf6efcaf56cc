// Stand-in of the app's backend for tests and local runs: the HTTP server on 127.0.0.1, ports 6666, 8099 and 80.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend as a small working server (see Backend for the answers). The app reaches it
 * by host names that stubs/hosts maps to 127.0.0.1. Threads are daemons: a run that forgets stop()
 * still ends.
 */
public final class StandInServer {
    private static final int[] PORTS = {6666, 8099, 80};
    /**
     * The request log lives in the system properties so that copies of this class from other
     * class loaders (Robolectric sandboxes) share it with the copy that serves.
     */
    private static final String LOG_KEY = "standin.requests";
    private static StandInServer running;

    private final List<HttpServer> servers = new ArrayList<>();
    private final List<String> log;
    private final ExecutorService executor;

    private StandInServer() throws IOException {
        log = sharedLog();
        Backend backend = new Backend(new File(System.getProperty("standin.data", "stubs/backend/data")));
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin");
            thread.setDaemon(true);
            return thread;
        });
        for (int port : PORTS) {
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                continue; // already served, by a copy from another class loader
            }
            server.createContext("/", exchange -> handle(exchange, backend));
            server.setExecutor(executor);
            startAsDaemon(server);
            servers.add(server);
        }
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    /** "METHOD /path?query" of every request so far, in order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers.clear();
            executor.shutdown();
            if (running == this) {
                running = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> sharedLog() {
        return (List<String>) System.getProperties().computeIfAbsent(LOG_KEY,
                key -> Collections.synchronizedList(new ArrayList<String>()));
    }

    /** HttpServer starts its dispatcher thread as a daemon when started from a daemon thread. */
    private static void startAsDaemon(HttpServer server) throws IOException {
        Thread starter = new Thread(server::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange, Backend backend) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String query = uri.getRawQuery();
            log.add(exchange.getRequestMethod() + " " + uri.getRawPath() + (query == null ? "" : "?" + query));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Backend.Reply reply;
            try {
                reply = backend.answer(exchange.getRequestMethod(), uri.getRawPath(), parseQuery(query), body);
            } catch (RuntimeException e) {
                reply = Backend.Reply.text(500, "server error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.length() == 0 ? -1 : reply.length());
            // a stream is written as the client reads it; a player that stops reading ends it here
            reply.body().transferTo(exchange.getResponseBody());
        } finally {
            exchange.close();
        }
    }

    /** Query parameters; a '+' stays a '+' (the app sends Base64 text unescaped). */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // keep the raw text
            }
            params.putIfAbsent(name, value);
        }
        return params;
    }
}
