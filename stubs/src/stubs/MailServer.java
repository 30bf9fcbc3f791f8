// Stand-in for the mail API: answers the app's GraphQL operations (GetMe, GetEmailStats, GetEmails,
// GetEmailDraft, MarkAsRead) from a mailbox it holds, and refreshes tokens at /api/auth/refresh. Its
// sign-in part is a plain stand-in: signIn() hands out a token pair for the mailbox owner. Started on
// 127.0.0.1 by the launcher and the tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MailServer extends StubServer {
    private final String owner;
    private final List<JSONObject> inbox = new ArrayList<>();
    private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    /** A query naming this operation answers 503, as when that part of the service is down. */
    public volatile String unavailable;

    public MailServer(String owner) {
        this.owner = owner;
    }

    /** Delivers a message to the inbox and returns its id. */
    public String deliver(String from, String subject, String body) throws Exception {
        return deliver(from, subject, body, false);
    }

    /** Delivers a message already read (or not) and returns its id. */
    public synchronized String deliver(String from, String subject, String body, boolean read) throws Exception {
        String id = UUID.randomUUID().toString();
        inbox.add(new JSONObject().put("id", id).put("from", from).put("to", owner).put("subject", subject)
                .put("bodyText", body).put("summary", body.length() > 80 ? body.substring(0, 80) : body)
                .put("receivedAt", java.time.Instant.now().toString()).put("isRead", read)
                .put("attachments", new JSONArray()));
        return id;
    }

    /** Sign-in stand-in: returns {accessToken, refreshToken} for the owner. */
    public JSONObject signIn() throws Exception {
        return new JSONObject().put("accessToken", newToken(accessTokens)).put("refreshToken", newToken(refreshTokens));
    }

    /** Makes every access token handed out so far expire, as after a timeout. */
    public void expireAccessTokens() {
        accessTokens.clear();
    }

    private static String newToken(Map<String, Boolean> into) {
        String token = "tok." + UUID.randomUUID() + "." + UUID.randomUUID();
        into.put(token, true);
        return token;
    }

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws Exception {
        if ("POST".equals(method) && path.equals("/api/auth/refresh")) {
            String refresh = new JSONObject(text(ex)).optString("refreshToken");
            if (!refreshTokens.containsKey(refresh)) {
                send(ex, 401, "{\"error\":\"invalid refresh token\"}");
                return;
            }
            send(ex, 200, new JSONObject().put("accessToken", newToken(accessTokens)).toString());
            return;
        }
        if (!"POST".equals(method) || !path.equals("/graphql")) {
            send(ex, 404, "{\"error\":\"unknown route\"}");
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!accessTokens.containsKey(auth.replaceFirst("^Bearer ", ""))) {
            send(ex, 401, "{\"errors\":[{\"message\":\"Unauthorized\"}],\"data\":null}");
            return;
        }
        JSONObject req = new JSONObject(text(ex));
        String query = req.optString("query");
        if (unavailable != null && query.contains(unavailable)) {
            send(ex, 503, "{\"error\":\"unavailable\"}");
            return;
        }
        JSONObject vars = req.optJSONObject("variables");
        JSONObject data = new JSONObject();
        if (query.contains("GetMe")) {
            data.put("me", new JSONObject().put("id", owner).put("email", owner));
        } else if (query.contains("GetEmailStats")) {
            int unread = 0;
            for (JSONObject m : inbox) if (!m.optBoolean("isRead")) unread++;
            data.put("emailStats", new JSONObject().put("total", inbox.size()).put("unread", unread)
                    .put("inbox", inbox.size()).put("inboxUnread", unread).put("starred", 0));
        } else if (query.contains("GetEmails")) {
            int limit = vars == null ? 24 : vars.optInt("limit", 24);
            int offset = vars == null ? 0 : vars.optInt("offset", 0);
            JSONArray out = new JSONArray();
            for (int i = offset; i < inbox.size() && out.length() < limit; i++) out.put(inbox.get(i));
            data.put("emails", out);
        } else if (query.contains("GetEmailDraft")) {
            data.put("email", find(vars == null ? "" : vars.optString("id")));
        } else if (query.contains("MarkAsRead")) {
            JSONObject m = find(vars == null ? "" : vars.optString("emailId"));
            if (m != null) m.put("isRead", true);
            data.put("markAsRead", m == null ? JSONObject.NULL : new JSONObject().put("id", m.get("id")).put("isRead", true));
        } else {
            send(ex, 200, "{\"errors\":[{\"message\":\"Unknown operation\"}],\"data\":null}");
            return;
        }
        send(ex, 200, new JSONObject().put("data", data).toString());
    }

    private JSONObject find(String id) {
        for (JSONObject m : inbox) if (m.optString("id").equals(id)) return m;
        return null;
    }
}
