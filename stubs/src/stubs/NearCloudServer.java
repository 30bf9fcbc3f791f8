// Stand-in for the Near Cloud back end (/v1/*): stores what it is sent (messages, media, groups, presence,
// stories, profiles, typing, receipts, reactions) in memory and answers from it. Started on 127.0.0.1 by
// the launcher and the tests; the app reaches it through its nearApiUrl setting.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NearCloudServer extends StubServer {
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, JSONObject> groups = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final List<JSONObject> stories = new ArrayList<>();
    private final Map<String, Long> typing = new HashMap<>();
    private final List<JSONObject> receipts = new ArrayList<>();
    private final List<JSONObject> reactions = new ArrayList<>();

    @Override
    protected synchronized void handle(HttpExchange ex, String method, String path) throws Exception {
        Map<String, String> q = query(ex);
        long now = System.currentTimeMillis();
        String route = method + " " + path.replaceFirst("^(/v1/(media|profiles))/.+$", "$1/*");
        switch (route) {
            case "POST /v1/media": {
                String id = UUID.randomUUID().toString();
                media.put(id, body(ex));
                send(ex, 200, new JSONObject().put("id", id).toString());
                return;
            }
            case "GET /v1/media/*": {
                byte[] bytes = media.get(last(path));
                if (bytes == null) send(ex, 404, "{\"error\":\"not found\"}");
                else send(ex, 200, bytes);
                return;
            }
            case "POST /v1/messages": {
                JSONObject m = new JSONObject(text(ex));
                if (!m.has("createdAt")) m.put("createdAt", now);
                messages.add(m);
                send(ex, 200, "{\"ok\":true}");
                return;
            }
            case "GET /v1/messages": {
                String user = q.getOrDefault("userId", "");
                String peer = q.getOrDefault("peerId", "");
                JSONArray out = new JSONArray();
                for (JSONObject m : messages) {
                    String from = m.optString("fromId"), to = m.optString("toId"), group = m.optString("groupId");
                    boolean mine = !group.isEmpty() ? isMember(group, user) : user.equals(to) || user.equals(from);
                    boolean withPeer = peer.isEmpty() || peer.equals(from) || peer.equals(to)
                            || peer.equals(group) || peer.equals("group:" + group);
                    if (mine && withPeer) out.put(withState(m));
                }
                send(ex, 200, out.toString());
                return;
            }
            case "PUT /v1/presence": {
                JSONObject p = new JSONObject(text(ex));
                lastSeen.put(p.optString("userId"), now);
                send(ex, 200, "{\"ok\":true}");
                return;
            }
            case "GET /v1/presence": {
                JSONObject out = new JSONObject();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    Long seen = lastSeen.get(id);
                    if (!id.isEmpty() && seen != null) {
                        out.put(id, new JSONObject().put("online", now - seen < 120_000).put("lastSeen", seen));
                    }
                }
                send(ex, 200, out.toString());
                return;
            }
            case "POST /v1/groups": {
                JSONObject g = new JSONObject(text(ex));
                g.put("id", UUID.randomUUID().toString()).put("createdAt", now);
                groups.put(g.getString("id"), g);
                send(ex, 200, new JSONObject().put("group", g).toString());
                return;
            }
            case "GET /v1/groups": {
                JSONArray out = new JSONArray();
                for (JSONObject g : groups.values()) {
                    if (isMember(g.getString("id"), q.getOrDefault("userId", ""))) out.put(g);
                }
                send(ex, 200, out.toString());
                return;
            }
            case "PUT /v1/profiles": {
                JSONObject p = new JSONObject(text(ex));
                p.remove("deviceToken");
                profiles.put(p.optString("userId"), p);
                send(ex, 200, "{\"ok\":true}");
                return;
            }
            case "GET /v1/profiles/*": {
                JSONObject p = profiles.get(last(path));
                if (p == null) send(ex, 404, "{\"error\":\"not found\"}");
                else send(ex, 200, p.toString());
                return;
            }
            case "POST /v1/stories": {
                JSONObject s = new JSONObject(text(ex));
                s.put("id", UUID.randomUUID().toString()).put("createdAt", now).put("expiresAt", now + 86_400_000L);
                stories.add(s);
                send(ex, 200, s.toString());
                return;
            }
            case "GET /v1/stories": {
                List<String> users = List.of(q.getOrDefault("userIds", "").split(","));
                JSONArray out = new JSONArray();
                for (JSONObject s : stories) {
                    if (users.contains(s.optString("userId")) && s.optLong("expiresAt") > now) out.put(s);
                }
                send(ex, 200, out.toString());
                return;
            }
            case "PUT /v1/typing": {
                JSONObject t = new JSONObject(text(ex));
                String key = t.optString("fromId") + ">" + t.optString("toId");
                if (t.optBoolean("typing")) typing.put(key, now);
                else typing.remove(key);
                send(ex, 200, "{\"ok\":true}");
                return;
            }
            case "GET /v1/typing": {
                // The app asks with its own id as fromId and the peer it chats with as toId:
                // the answer is whether that peer is typing to it.
                Long at = typing.get(q.getOrDefault("toId", "") + ">" + q.getOrDefault("fromId", ""));
                send(ex, 200, new JSONObject().put("typing", at != null && now - at < 8_000).toString());
                return;
            }
            case "POST /v1/receipts":
                receipts.add(new JSONObject(text(ex)));
                send(ex, 200, "{\"ok\":true}");
                return;
            case "POST /v1/reactions":
                reactions.add(new JSONObject(text(ex)));
                send(ex, 200, "{\"ok\":true}");
                return;
            default:
                send(ex, 404, "{\"error\":\"unknown route\"}");
        }
    }

    /** What was stored under a collection name, for the tests that check what the app sent. */
    public synchronized List<JSONObject> stored(String collection) {
        switch (collection) {
            case "messages": return new ArrayList<>(messages);
            case "stories": return new ArrayList<>(stories);
            case "receipts": return new ArrayList<>(receipts);
            case "reactions": return new ArrayList<>(reactions);
            case "groups": return new ArrayList<>(groups.values());
            case "profiles": return new ArrayList<>(profiles.values());
            default: throw new IllegalArgumentException(collection);
        }
    }

    /** A message as pulled: with the reactions and read receipts sent for it since. */
    private JSONObject withState(JSONObject m) throws Exception {
        JSONObject out = new JSONObject(m.toString());
        JSONArray readBy = new JSONArray(), reacted = new JSONArray();
        for (JSONObject r : receipts) {
            JSONArray ids = r.optJSONArray("messageIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (m.optString("id").equals(ids.optString(i))) readBy.put(r.optString("userId"));
            }
        }
        for (JSONObject r : reactions) {
            if (m.optString("id").equals(r.optString("messageId"))) {
                reacted.put(new JSONObject().put("userId", r.optString("userId")).put("emoji", r.optString("emoji")));
            }
        }
        return out.put("readBy", readBy).put("reactions", reacted);
    }

    private boolean isMember(String groupId, String user) {
        JSONObject g = groups.get(groupId);
        if (g == null) return false;
        JSONArray ids = g.optJSONArray("memberIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (user.equals(ids.optString(i))) return true;
        }
        return false;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

}
