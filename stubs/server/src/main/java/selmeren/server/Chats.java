/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chats, one-to-one and in groups, by id (one id sequence for both, so that an id names one
 * chat), with look-ups per pair of users and per group.
 */
public final class Chats {

    private final Map<Long, ChatRecord> byId = new LinkedHashMap<>();
    private long nextId = 7001;

    /** A new one-to-one chat from {@code fromUserId} to {@code toUserId}, SENT to the recipient. */
    public ChatRecord createOneToOne(long fromUserId, long toUserId, String chatText, long createTime, long token) {
        ChatRecord chat = new ChatRecord(nextId++, 0, fromUserId, toUserId, chatText, createTime, token);
        chat.recipients.put(toUserId, ChatRecord.Status.SENT);
        byId.put(chat.id, chat);
        return chat;
    }

    /** A new chat in a group, SENT to every member but the sender. */
    public ChatRecord createGroupChat(long groupId, long fromUserId, Collection<Long> members, String chatText,
                                      long createTime, long token) {
        ChatRecord chat = new ChatRecord(nextId++, groupId, fromUserId, 0, chatText, createTime, token);
        for (Long member : members) {
            if (member != fromUserId) {
                chat.recipients.put(member, ChatRecord.Status.SENT);
            }
        }
        byId.put(chat.id, chat);
        return chat;
    }

    /**
     * An id from the chats' sequence for something that becomes a chat later (a scheduled chat:
     * the sender's app files it under this id until it is sent).
     */
    public long reserveId() {
        return nextId++;
    }

    public ChatRecord byId(long id) {
        return byId.get(id);
    }

    /** The chat the sender sent under {@code token} to this group (0: one-to-one to {@code toUserId}). */
    public ChatRecord bySenderToken(long fromUserId, long token, long groupId, long toUserId) {
        for (ChatRecord chat : byId.values()) {
            if (chat.fromUserId == fromUserId && chat.token == token && chat.groupId == groupId
                    && chat.toUserId == toUserId) {
                return chat;
            }
        }
        return null;
    }

    /** The one-to-one chats between two users, oldest first. */
    public List<ChatRecord> between(long userA, long userB) {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord chat : byId.values()) {
            if (!chat.isGroupChat() && ((chat.fromUserId == userA && chat.toUserId == userB)
                    || (chat.fromUserId == userB && chat.toUserId == userA))) {
                list.add(chat);
            }
        }
        return list;
    }

    /** The chats of a group, oldest first. */
    public List<ChatRecord> ofGroup(long groupId) {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord chat : byId.values()) {
            if (chat.groupId == groupId) {
                list.add(chat);
            }
        }
        return list;
    }

    /** Every chat the user sent or received (one-to-one and group), oldest first. */
    public List<ChatRecord> ofUser(long userId) {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord chat : byId.values()) {
            if (chat.involves(userId)) {
                list.add(chat);
            }
        }
        return list;
    }

    public List<ChatRecord> all() {
        return new ArrayList<>(byId.values());
    }

    public JSONObject toJson() {
        JSONArray list = new JSONArray();
        for (ChatRecord chat : byId.values()) {
            list.put(chat.toJson());
        }
        return new JSONObject().put("list", list);
    }
}
