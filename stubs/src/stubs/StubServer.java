// Stand-in base for the outside HTTP services the app calls: a small server on 127.0.0.1 (any free port),
// started by the launcher and by the tests that need one. Not part of the app's own logic.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StubServer {
    private HttpServer server;

    /** Starts on a free loopback port and returns this server. */
    public synchronized StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            } catch (Exception e) {
                send(exchange, 500, "{\"error\":" + org.json.JSONObject.quote(String.valueOf(e)) + "}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    /** Stops outside the lock, so that a request still being handled can finish. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected abstract void handle(HttpExchange ex, String method, String path) throws Exception;

    protected static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    protected static String text(HttpExchange ex) throws IOException {
        return new String(body(ex), StandardCharsets.UTF_8);
    }

    protected static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    protected static void send(HttpExchange ex, int code, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, json.getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
