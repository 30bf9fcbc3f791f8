// Stand-in for the desktop sync service (Settings "Envoyer" / "Recevoir"): keeps the last JSON document
// POSTed for each bearer token and returns it on GET. Started on 127.0.0.1 by the launcher and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class SyncServer extends StubServer {
    private final Map<String, String> documents = new ConcurrentHashMap<>();

    @Override
    protected void handle(HttpExchange ex, String method, String path) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String key = auth == null ? "" : auth;
        if ("POST".equals(method)) {
            String doc = text(ex);
            new JSONObject(doc); // must be JSON
            documents.put(key, doc);
            send(ex, 200, "{\"ok\":true}");
        } else if ("GET".equals(method)) {
            String doc = documents.get(key);
            if (doc == null) send(ex, 404, "{\"error\":\"Aucune donnée\"}");
            else send(ex, 200, doc);
        } else {
            send(ex, 405, "{\"error\":\"method\"}");
        }
    }
}
