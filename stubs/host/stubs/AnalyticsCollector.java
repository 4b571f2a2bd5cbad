// Stand-in for the analytics collector that the app's tracker (analytics2.Tracker) sends its hits
// to: a local HTTP server on 127.0.0.1:18082 (the app's analytics_base_url setting) that answers
// each GET of the tracking pixel and keeps the request URI it received.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsCollector {
    public static final int PORT = 18082;
    /** Request URIs of the hits received, oldest first. */
    public static final List<URI> hits = new CopyOnWriteArrayList<>();

    public static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", exchange -> {
                hits.add(exchange.getRequestURI());
                System.out.println("[collector] " + exchange.getRequestURI());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The decoded parameter values of a hit, in the order they were sent. */
    public static List<String> values(URI hit) {
        List<String> values = new ArrayList<>();
        if (hit.getRawQuery() != null) {
            for (String pair : hit.getRawQuery().split("&")) {
                values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
