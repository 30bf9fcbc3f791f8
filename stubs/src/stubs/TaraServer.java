// Stand-in for the Tara Money QR renewal service (billing): checkout opens a pending payment and status
// answers "pending" (unpaid). Only a test's own call to markPaid(productId) turns one into "paid". It grants
// no admin renewals. Started on 127.0.0.1 by the launcher and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class TaraServer extends StubServer {
    private final Map<String, String> status = new ConcurrentHashMap<>();

    /** For tests only: the payment of this reference is confirmed. */
    public void markPaid(String productId) {
        status.put(productId, "paid");
    }

    @Override
    protected void handle(HttpExchange ex, String method, String path) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            send(ex, 401, "{\"error\":\"Jeton manquant\"}");
            return;
        }
        if ("POST".equals(method) && path.equals("/api/baobab/qr/renew/checkout")) {
            JSONObject req = new JSONObject(text(ex));
            String productId = "tara-" + UUID.randomUUID();
            status.put(productId, "pending");
            JSONObject links = new JSONObject()
                    .put("web", "https://taramoney.com/pay/" + productId)
                    .put("whatsapp", "https://wa.me/237600000000?text=" + productId)
                    .put("dikalo", "https://dklo.co/?share=" + productId)
                    .put("sms", "sms:?body=" + productId);
            send(ex, 200, new JSONObject()
                    .put("message", "Paiement de 1000 XAF en attente pour " + req.optString("qrId"))
                    .put("url", "https://taramoney.com/pay/" + productId)
                    .put("productId", productId)
                    .put("admin", false)
                    .put("links", links).toString());
        } else if ("GET".equals(method) && path.startsWith("/api/baobab/qr/renew/status/")) {
            String id = path.substring("/api/baobab/qr/renew/status/".length());
            String s = status.get(id);
            if (s == null) {
                send(ex, 404, "{\"error\":\"Référence inconnue\"}");
                return;
            }
            JSONObject out = new JSONObject().put("status", s)
                    .put("message", "paid".equals(s) ? "Paiement reçu" : "Paiement en attente");
            if ("paid".equals(s)) {
                out.put("qr", new JSONObject().put("expiresAt", System.currentTimeMillis() + 365L * 86_400_000L));
            }
            send(ex, 200, out.toString());
        } else {
            send(ex, 404, "{\"error\":\"unknown route\"}");
        }
    }
}
