// Stand-in for the games portal: serves the pack files found under a folder (GET and HEAD, with ETag,
// Last-Modified and Content-Length), so that the offline-games download can crawl a pack. Started on
// 127.0.0.1 by the launcher and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class GamePortalServer extends StubServer {
    private final File root;

    public GamePortalServer(File root) {
        this.root = root;
    }

    @Override
    protected void handle(HttpExchange ex, String method, String path) throws Exception {
        File file = new File(root, path).getCanonicalFile();
        if (file.isDirectory()) file = new File(file, "index.html");
        if (!file.toPath().startsWith(root.getCanonicalFile().toPath()) || !file.isFile()) {
            send(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("ETag", "\"" + file.length() + "-" + file.lastModified() + "\"");
        ex.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
        String type = Files.probeContentType(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] bytes = Files.readAllBytes(file.toPath());
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        }
        send(ex, 200, bytes);
    }
}
