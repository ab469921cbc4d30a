/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events inserted into Google Calendar through the calendar client (ChatListActivity1), kept
 * per signed-in account: the OAuth token the client sends stands for the account. Each event is
 * the Calendar API's event resource as the server answered it.
 */
public final class CalendarEvents {

    private final Map<String, List<JSONObject>> byAccount = new LinkedHashMap<>();
    private long nextId = 1;

    /** Stores the event under the account, with its new id; returns it. */
    public JSONObject insert(String account, JSONObject event) {
        event.put("id", "evt" + (nextId++));
        byAccount.computeIfAbsent(account, a -> new ArrayList<>()).add(event);
        return event;
    }

    public List<JSONObject> of(String account) {
        List<JSONObject> events = byAccount.get(account);
        return events == null ? new ArrayList<>() : events;
    }

    public JSONObject toJson() {
        JSONObject all = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : byAccount.entrySet()) {
            all.put(e.getKey(), new JSONArray(e.getValue()));
        }
        return all;
    }
}
