/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One group. {@link #details} is the group JSON the app reads (model.Groups / GroupListItems
 * keys: name, pic, description, uniqueName, creatorUserID, privateGroup, ...) plus the server's
 * groupID; {@link #roles} holds each member's relation to the group, with the app's
 * Constants.USER_GROUP_RELATION ordinals.
 */
public final class GroupRecord {

    /** Constants.USER_GROUP_RELATION, in the app's order (the ordinal is what goes over the wire). */
    public enum Role { SUBSCRIBER, PENDING_EDITOR, EDITOR, ADMIN, PENDING_SUBSCIBER, NONE }

    public final long id;
    public final JSONObject details;
    /** Member user id to role, in the order they joined. */
    public final Map<Long, Role> roles = new LinkedHashMap<>();

    GroupRecord(long id, JSONObject details) {
        this.id = id;
        this.details = details;
        details.put("groupID", id);
    }

    public long creatorId() {
        return details.optLong("creatorUserID", 0);
    }

    public boolean isPrivate() {
        return details.optBoolean("privateGroup", false);
    }

    public Role roleOf(long userId) {
        Role role = roles.get(userId);
        return role == null ? Role.NONE : role;
    }

    /** Members with one of the roles, in joining order. */
    public List<Long> membersWith(Role... wanted) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Role> e : roles.entrySet()) {
            for (Role r : wanted) {
                if (e.getValue() == r) {
                    ids.add(e.getKey());
                }
            }
        }
        return ids;
    }

    /** Everyone who receives the group's chats: subscribers, editors and admins. */
    public List<Long> members() {
        return membersWith(Role.SUBSCRIBER, Role.PENDING_EDITOR, Role.EDITOR, Role.ADMIN);
    }
}
