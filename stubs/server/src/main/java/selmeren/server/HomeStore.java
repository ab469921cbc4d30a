/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the home screen needs beside users, groups and chats: each user's address book as last
 * synced (the app's UserContacts: name, phone1...), the one-to-one conversations a user deleted
 * from the chat list (up to which chat id), and the SMS the server would send (invites and chats
 * to people without the app), which it writes to its log in place of an SMS gateway.
 */
public final class HomeStore {

    /** User id to the contacts the user's device sent, as sent. */
    private final Map<Long, List<JSONObject>> contacts = new LinkedHashMap<>();
    /** User id to (other user id to the newest chat id when the conversation was deleted). */
    private final Map<Long, Map<Long, Long>> deletedConversations = new LinkedHashMap<>();
    private final List<JSONObject> sms = new ArrayList<>();

    /** Replaces the user's address book. */
    public void setContacts(long userId, List<JSONObject> list) {
        contacts.put(userId, new ArrayList<>(list));
    }

    public List<JSONObject> contactsOf(long userId) {
        List<JSONObject> list = contacts.get(userId);
        return list == null ? new ArrayList<>() : list;
    }

    /** The users whose address book holds the phone number (any spacing). */
    public List<Long> usersWithContact(String phone) {
        String key = Users.phoneKey(phone);
        List<Long> owners = new ArrayList<>();
        for (Map.Entry<Long, List<JSONObject>> e : contacts.entrySet()) {
            for (JSONObject contact : e.getValue()) {
                if (!key.isEmpty() && key.equals(Users.phoneKey(contact.optString("phone1")))) {
                    owners.add(e.getKey());
                    break;
                }
            }
        }
        return owners;
    }

    /** The user deleted the conversation with {@code otherUserId}, whose newest chat is {@code upToChatId}. */
    public void deleteConversation(long userId, long otherUserId, long upToChatId) {
        deletedConversations.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(otherUserId, upToChatId);
    }

    /** The newest chat id of the conversation when the user deleted it, or -1 when never deleted. */
    public long deletedUpTo(long userId, long otherUserId) {
        Map<Long, Long> deleted = deletedConversations.get(userId);
        Long upTo = deleted == null ? null : deleted.get(otherUserId);
        return upTo == null ? -1 : upTo;
    }

    /** Records (and logs) an SMS the server would send. */
    public void sms(String phone, String text) {
        sms.add(new JSONObject().put("phone", phone).put("text", text));
        Log.info("SMS to " + phone + ": " + text);
    }

    public JSONObject toJson() {
        JSONObject books = new JSONObject();
        for (Map.Entry<Long, List<JSONObject>> e : contacts.entrySet()) {
            books.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
        }
        JSONObject deleted = new JSONObject();
        for (Map.Entry<Long, Map<Long, Long>> e : deletedConversations.entrySet()) {
            deleted.put(String.valueOf(e.getKey()), new JSONObject(e.getValue()));
        }
        return new JSONObject().put("contacts", books).put("deletedConversations", deleted).put("sms", new JSONArray(sms));
    }
}
