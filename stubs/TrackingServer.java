// Stands in for the app's tracking (event upload) server: prints each posted event on its own line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class TrackingServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8390;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", TrackingServer::handle);
        server.start();
        System.out.println("Tracking server listening on port " + port + ", POST /tba/events");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        boolean ok = "POST".equals(exchange.getRequestMethod())
                && "/tba/events".equals(exchange.getRequestURI().getPath());
        if (ok) printEvents(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] reply = (ok ? "ok" : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(ok ? 200 : 404, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Prints each top-level {...} of the body on its own line, or the raw body if it has none. */
    private static void printEvents(String body) {
        int depth = 0, start = 0, printed = 0;
        boolean inString = false, escaped = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (escaped) escaped = false;
                else if (c == '\\') escaped = true;
                else if (c == '"') inString = false;
            } else if (c == '"') inString = true;
            else if (c == '{' && depth++ == 0) start = i;
            else if (c == '}' && depth > 0 && --depth == 0) {
                System.out.println(body.substring(start, i + 1));
                printed++;
            }
        }
        if (printed == 0) System.out.println(body);
        System.out.flush();
    }
}
