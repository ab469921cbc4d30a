/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scheduled chats (the app's model.ScheduleChat) waiting for their time: each with its id (from
 * the chats' sequence), sender, recipients ({"id","type":"user"|"group"}), chat text, token and
 * time, and whether it was sent.
 */
public final class Schedules {

    private final Map<Long, JSONObject> byId = new LinkedHashMap<>();

    public JSONObject add(long id, long fromUserId, JSONArray to, String chatText, long time, long token) {
        JSONObject scheduled = new JSONObject().put("id", id).put("fromUserID", fromUserId).put("to", to)
                .put("chatText", chatText).put("chatScheduleTime", time).put("token", token).put("sent", false);
        byId.put(id, scheduled);
        return scheduled;
    }

    /** The ones not yet sent whose time has come, oldest first; they are marked sent. */
    public List<JSONObject> takeDue(long now) {
        List<JSONObject> due = new ArrayList<>();
        for (JSONObject scheduled : byId.values()) {
            if (!scheduled.getBoolean("sent") && scheduled.getLong("chatScheduleTime") <= now) {
                scheduled.put("sent", true);
                due.add(scheduled);
            }
        }
        return due;
    }

    public JSONArray toJson() {
        return new JSONArray(byId.values());
    }
}
