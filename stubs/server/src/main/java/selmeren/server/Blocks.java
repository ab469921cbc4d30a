/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Who blocked whom, each block with its own id (the app's BlockedUsersList.blockedID): a blocked
 * user's one-to-one chats to the blocker are refused.
 */
public final class Blocks {

    /** Blocker to (blocked user to block id), in the order they were blocked. */
    private final Map<Long, Map<Long, Long>> byBlocker = new LinkedHashMap<>();
    private long nextId = 301;

    /** @return false when it was blocked already */
    public boolean block(long blockerId, long blockedId) {
        Map<Long, Long> blocked = byBlocker.computeIfAbsent(blockerId, id -> new LinkedHashMap<>());
        if (blocked.containsKey(blockedId)) {
            return false;
        }
        blocked.put(blockedId, nextId++);
        return true;
    }

    /** @return false when it was not blocked */
    public boolean unblock(long blockerId, long blockedId) {
        Map<Long, Long> blocked = byBlocker.get(blockerId);
        return blocked != null && blocked.remove(blockedId) != null;
    }

    public boolean isBlocked(long blockerId, long blockedId) {
        Map<Long, Long> blocked = byBlocker.get(blockerId);
        return blocked != null && blocked.containsKey(blockedId);
    }

    /** The users the blocker blocked, each to the block's id, in the order they were blocked. */
    public Map<Long, Long> blockedBy(long blockerId) {
        Map<Long, Long> blocked = byBlocker.get(blockerId);
        return blocked == null ? new LinkedHashMap<>() : new LinkedHashMap<>(blocked);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<Long, Map<Long, Long>> e : byBlocker.entrySet()) {
            json.put(String.valueOf(e.getKey()), new JSONObject(e.getValue()));
        }
        return json;
    }
}
