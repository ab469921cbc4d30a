/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One chat message: one-to-one (the app's selmeren.models.Chat: chatID, fromUserID, toUserID) or
 * in a group (GroupChat: groupChatID, userID, groupID). {@link #chatText} is the app's ChatData
 * JSON, kept as the text the app sent. Each recipient has its own status, in the app's
 * Constants.CHAT_STATUS order; a status only moves forward.
 */
public final class ChatRecord {

    /** Constants.CHAT_STATUS, in the app's order. */
    public enum Status { PENDING, SENT, DELIVERED, READ }

    public final long id;
    /** The group, or 0 for a one-to-one chat. */
    public final long groupId;
    public final long fromUserId;
    /** The other user of a one-to-one chat, or 0 in a group. */
    public final long toUserId;
    public final String chatText;
    public final long createTime;
    /** The sender's token for the message (ChatListItems.chatToken), which the app finds it by. */
    public final long token;
    /** The chat this one replies to (0 or null: none). */
    public Long inReplyOf;
    /** Set on a scheduled chat: the id the sender's app filed the scheduled message under. */
    public Long inContinuationOf;
    /** Sent to a broadcast list: the list's id (0: not a broadcast). */
    public long broadcastId;
    /** The sender's name and picture when it was sent. */
    public String senderName = "";
    public String senderPic = "";
    /** Each recipient's status, in the order they were addressed. */
    public final Map<Long, Status> recipients = new LinkedHashMap<>();
    /** Users who deleted the chat for themselves only. */
    public final Set<Long> deletedFor = new LinkedHashSet<>();
    /** Deleted by its sender for everyone. */
    public boolean deletedForAll;
    /** Users who reported the chat as spam. */
    public final Set<Long> spamReportedBy = new LinkedHashSet<>();

    ChatRecord(long id, long groupId, long fromUserId, long toUserId, String chatText, long createTime, long token) {
        this.id = id;
        this.groupId = groupId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.chatText = chatText;
        this.createTime = createTime;
        this.token = token;
    }

    public boolean isGroupChat() {
        return groupId != 0;
    }

    /** Whether the user is the sender or one of the recipients. */
    public boolean involves(long userId) {
        return fromUserId == userId || recipients.containsKey(userId);
    }

    /** Whether the user still sees it: not deleted for everyone nor by the user. */
    public boolean visibleTo(long userId) {
        return involves(userId) && !deletedForAll && !deletedFor.contains(userId);
    }

    public Status statusFor(long recipientId) {
        Status status = recipients.get(recipientId);
        return status == null ? Status.PENDING : status;
    }

    /**
     * The status the sender sees: the lowest over all recipients (delivered once every recipient
     * has it, read once every one has read it).
     */
    public Status status() {
        Status lowest = Status.READ;
        for (Status status : recipients.values()) {
            if (status.ordinal() < lowest.ordinal()) {
                lowest = status;
            }
        }
        return recipients.isEmpty() ? Status.SENT : lowest;
    }

    /**
     * Moves a recipient's status forward to {@code status}; an earlier status is kept.
     *
     * @return true when it changed
     */
    public boolean advance(long recipientId, Status status) {
        Status now = recipients.get(recipientId);
        if (now == null || now.ordinal() >= status.ordinal()) {
            return false;
        }
        recipients.put(recipientId, status);
        return true;
    }

    /**
     * The chat in the keys the app reads: a one-to-one chat as selmeren.models.Chat (chatID,
     * fromUserID, toUserID, name and pic of the sender...), a group chat as GroupChat
     * (groupChatID, userID, groupID, name...). inReplyOf and inContinuationOf only when set.
     */
    public JSONObject toAppJson() {
        JSONObject json = new JSONObject();
        if (isGroupChat()) {
            json.put("groupChatID", id).put("userID", fromUserId).put("groupID", groupId);
        } else {
            Status status = statusFor(toUserId);
            json.put("chatID", id).put("fromUserID", fromUserId).put("toUserID", toUserId)
                    .put("isDelivered", status.ordinal() >= Status.DELIVERED.ordinal())
                    .put("isRead", status == Status.READ)
                    .put("isBroadcast", broadcastId != 0);
        }
        json.put("name", senderName).put("pic", senderPic)
                .put("chatText", chatText)
                .put("chatCreateTime", createTime)
                .put("token", token)
                .put("isDeleted", deletedForAll);
        if (inReplyOf != null) {
            json.put("inReplyOf", inReplyOf);
        }
        if (inContinuationOf != null) {
            json.put("inContinuationOf", inContinuationOf);
        }
        return json;
    }

    /** Everything, for the admin dump. */
    public JSONObject toJson() {
        JSONObject statuses = new JSONObject();
        for (Map.Entry<Long, Status> e : recipients.entrySet()) {
            statuses.put(String.valueOf(e.getKey()), e.getValue().name());
        }
        return toAppJson()
                .put("id", id)
                .put("status", status().name())
                .put("recipients", statuses)
                .put("broadcastID", broadcastId)
                .put("deletedFor", new JSONArray(deletedFor))
                .put("deletedForAll", deletedForAll)
                .put("spamReportedBy", new JSONArray(spamReportedBy));
    }
}
