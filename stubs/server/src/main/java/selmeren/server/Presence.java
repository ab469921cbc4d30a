/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each user's online status and last seen (the app's model.LastSeen): ONLINE while the app is
 * open, else OFFLINE with the time it was closed; and who may see it (lastSeenVisibility: "0"
 * everyone, "1" nobody, "2" my contacts, as PrivacyActivity sends it).
 */
public final class Presence {

    private final Map<Long, JSONObject> byUser = new LinkedHashMap<>();

    private JSONObject of(long userId) {
        return byUser.computeIfAbsent(userId, id -> new JSONObject()
                .put("userid", id).put("status", "OFFLINE").put("lastSeenTime", 0L).put("lastSeenVisibility", "0"));
    }

    public void opened(long userId) {
        of(userId).put("status", "ONLINE").put("lastSeenTime", System.currentTimeMillis());
    }

    public void closed(long userId) {
        of(userId).put("status", "OFFLINE").put("lastSeenTime", System.currentTimeMillis());
    }

    public void setVisibility(long userId, String visibility) {
        of(userId).put("lastSeenVisibility", visibility);
    }

    /** The user's LastSeen JSON (a copy). */
    public JSONObject lastSeen(long userId) {
        return new JSONObject(of(userId).toString());
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, JSONObject> e : byUser.entrySet()) {
            json.put(String.valueOf(e.getKey()), e.getValue());
        }
        return json;
    }
}
