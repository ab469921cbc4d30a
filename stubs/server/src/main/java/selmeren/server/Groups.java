/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The groups, by id, with look-ups by unique name and by member. */
public final class Groups {

    private final Map<Long, GroupRecord> byId = new LinkedHashMap<>();
    private long nextId = 501;
    /** The group that every account is a subscriber of from its making (the drawer's "About Selmeren"). */
    public GroupRecord forEveryone;

    /** A new group with the details the app sent; its creator is its first admin. */
    public GroupRecord create(JSONObject sent, long creatorId) {
        while (byId.containsKey(nextId)) {
            nextId++;
        }
        return create(nextId++, sent, creatorId);
    }

    /** The same under a fixed id: a group that the app names by its id. */
    public GroupRecord create(long id, JSONObject sent, long creatorId) {
        GroupRecord group = new GroupRecord(id, new JSONObject(sent.toString()));
        group.details.put("creatorUserID", creatorId);
        group.roles.put(creatorId, GroupRecord.Role.ADMIN);
        byId.put(group.id, group);
        return group;
    }

    public GroupRecord byId(long id) {
        return byId.get(id);
    }

    public GroupRecord byUniqueName(String uniqueName) {
        for (GroupRecord group : byId.values()) {
            if (group.details.optString("uniqueName", "").equalsIgnoreCase(uniqueName)) {
                return group;
            }
        }
        return null;
    }

    /** The groups the user belongs to in any role but NONE, in creation order. */
    public List<GroupRecord> ofUser(long userId) {
        List<GroupRecord> list = new ArrayList<>();
        for (GroupRecord group : byId.values()) {
            if (group.roles.containsKey(userId)) {
                list.add(group);
            }
        }
        return list;
    }

    public List<GroupRecord> all() {
        return new ArrayList<>(byId.values());
    }

    public void remove(long id) {
        byId.remove(id);
    }

    public JSONObject toJson() {
        JSONObject all = new JSONObject();
        for (GroupRecord group : byId.values()) {
            JSONObject roles = new JSONObject();
            for (Map.Entry<Long, GroupRecord.Role> e : group.roles.entrySet()) {
                roles.put(String.valueOf(e.getKey()), e.getValue().name());
            }
            all.put(String.valueOf(group.id), new JSONObject().put("details", group.details).put("roles", roles));
        }
        return all;
    }
}
