/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pushes the server would send through FCM, kept per device token: each is the data map
 * that the app's MyFirebaseMessagingService reads (notificationType and the rest, all strings).
 * Handing them to the app is the test host's part.
 */
public final class PushStore {

    private final Map<String, List<Map<String, String>>> byToken = new LinkedHashMap<>();

    public synchronized void push(String token, Map<String, String> data) {
        if (token == null || token.isEmpty()) {
            return;
        }
        Log.info("Push to " + token + ": " + new JSONObject(data));
        byToken.computeIfAbsent(token, t -> new ArrayList<>()).add(new LinkedHashMap<>(data));
    }

    /** The pushes kept for {@code token}, oldest first; with {@code clear} they are removed. */
    public synchronized JSONArray forToken(String token, boolean clear) {
        List<Map<String, String>> pushes = clear ? byToken.remove(token) : byToken.get(token);
        JSONArray json = new JSONArray();
        if (pushes != null) {
            for (Map<String, String> push : pushes) {
                json.put(new JSONObject(push));
            }
        }
        return json;
    }

    public synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (String token : byToken.keySet()) {
            json.put(token, forToken(token, false));
        }
        return json;
    }
}
