/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.ChatRecord;
import selmeren.server.GroupRecord;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Text chats, one-to-one and in groups (ChatSendJobService). The app sends its ChatData as the
 * JSON text "chatText" and its own "token" for the message; the answer carries the stored chat in
 * the app's model keys (see {@link ChatRecord#toAppJson()}). A refused chat answers
 * {"status":"fail","reason","token"}, the token naming the app's pending message.
 * <pre>
 * /snais/chat/create      {"token","fromUserID","toUserID","chatCreateTime","chatText","inReplyOf"}
 *     -> data: {"chatID","fromUserID","toUserID","chatText","chatCreateTime","token","name","pic",...}
 *     the recipient gets the push {"notificationType":"newChat","data": that chat}
 * /snais/groupChat/create {"token","userID","name","groupID","chatCreateTime","chatText","inReplyOf"}
 *     -> data: {"groupChatID","userID","groupID","chatText","chatCreateTime","token","name",...}
 *     every other member gets {"notificationType":"newGroupChat","data": that chat + "group"}
 * /snais/chat/received    {"chatID"} (a Chat)   the recipient has it: DELIVERED -> data: {"chatID"}
 *     the sender gets {"notificationType":"chatReceived","chatID","toUserID": recipient,"fromUserID"}
 * /snais/chat/wasRead     {"chatIDs":[...]}     READ -> data: {"chatID": "[ids marked]"}
 *     each sender gets {"notificationType":"chatRead","chatID":"[ids]","toUserID": reader,"fromUserID"}
 * /snais/chat/getConversation {"userID","otherUserID","lastChatID"}  -> data: [chats]
 * /snais/groupChat/getRecent  {"userID","groupID","lastGroupChatID"} -> data: [group chats]
 *     the newest PAGE chats the user still sees, older than the last id (0: from the newest)
 * /snais/chat/deleteMessages [{"fromUserID","toUserID","chatID"}]: only fromUserID: for the
 *     sender; only toUserID: for the recipient; both: for everyone (the sender only), and the
 *     recipient gets {"notificationType":"deleteChat","chatID":"[ids]","userID": sender}
 * /snais/groupChat/deleteGroupMessages [{"groupChatID","userID","deleteAll"}]: deleteAll (the
 *     sender only) for every member, who get {"notificationType":"groupChatDelete",
 *     "data":"{\"groupID\":..,\"name\":..}","userID","chatID":"[ids]"}; else for the user
 * /snais/chat/clearChats {"fromUserID","toUserIDs":[..]}, /snais/groupChat/deleteGroupConversation
 *     {"userID","groupIDs":[..]}: every chat of the conversation deleted for the user
 * /snais/chat/forwardChat {"fromUserID","toUserIDs":[..],"groupIDs":[..],"chatText":["chat data",..]}
 *     each text sent (with a new token) to each user and group, pushed as above
 *     -> "P2pChatDetails": [{"data": chat}], "GroupChatDetails": [{"data": group chat}]
 * /snais/groupChat/reportSpam {"groupChatID","fromUser":{"userID","name","pic"}}: recorded; the
 *     group's admins get {"notificationType":"groupChatSpam","name","message","pic","data"}
 * </pre>
 */
public final class ChatArea implements Area {

    /** Chats per page of a conversation. */
    static final int PAGE = 25;

    private State state;
    /** The last token the server gave a chat it made (forwarded chats): each one is new. */
    private long lastToken;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/chat/create", this::createOneToOne);
        router.post("/snais/groupChat/create", this::createGroupChat);
        router.post("/snais/chat/received", this::received);
        router.post("/snais/chat/wasRead", this::wasRead);
        router.post("/snais/chat/getConversation", this::oneToOneConversation);
        router.post("/snais/groupChat/getRecent", this::groupConversation);
        router.post("/snais/chat/deleteMessages", this::deleteOneToOne);
        router.post("/snais/groupChat/deleteGroupMessages", this::deleteGroupChats);
        router.post("/snais/chat/clearChats", this::clearOneToOne);
        router.post("/snais/groupChat/deleteGroupConversation", this::clearGroups);
        router.post("/snais/groupChat/reportSpam", this::reportSpam);
        router.post("/snais/chat/forwardChat", this::forward);
    }

    private JSONObject createOneToOne(ApiRequest request) {
        long token = request.number("token", 0);
        UserRecord from = state.users.byId(request.number("fromUserID", -1));
        UserRecord to = state.users.byId(request.number("toUserID", -1));
        if (from == null || to == null) {
            return fail("User not found", token);
        }
        if (request.text("chatText") == null) {
            return fail("Empty chat", token);
        }
        if (state.blocks.isBlocked(to.id, from.id)) {
            return fail("You can't send messages to this user", token);
        }
        if (state.blocks.isBlocked(from.id, to.id)) {
            return fail("Unblock this user to send a message", token);
        }
        ChatRecord chat = sendOneToOne(from, to, request.text("chatText"), request.number("chatCreateTime", System.currentTimeMillis()), token);
        long inReplyOf = request.number("inReplyOf", 0);
        if (inReplyOf != 0) {
            chat.inReplyOf = inReplyOf;
        }
        pushNewChat(to, chat);
        return Reply.success(chat.toAppJson());
    }

    /**
     * Stores a one-to-one chat with the sender's name and picture (which the recipient's app
     * shows when the sender is not among its contacts); the caller pushes it.
     */
    static ChatRecord sendOneToOne(State state, UserRecord from, UserRecord to, String chatText, long createTime, long token) {
        ChatRecord chat = state.chats.createOneToOne(from.id, to.id, chatText, createTime, token);
        chat.senderName = from.profile.optString("name", "");
        chat.senderPic = from.profile.optString("pic", "");
        return chat;
    }

    private ChatRecord sendOneToOne(UserRecord from, UserRecord to, String chatText, long createTime, long token) {
        return sendOneToOne(state, from, to, chatText, createTime, token);
    }

    /** Records the newChat push (MyFirebaseMessagingService: "data" is the chat) for the user. */
    static void pushNewChat(State state, UserRecord user, ChatRecord chat) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("notificationType", "newChat");
        data.put("data", chat.toAppJson().toString());
        state.pushToUser(user, data);
    }

    private void pushNewChat(UserRecord user, ChatRecord chat) {
        pushNewChat(state, user, chat);
    }

    private JSONObject createGroupChat(ApiRequest request) {
        long token = request.number("token", 0);
        UserRecord from = state.users.byId(request.number("userID", -1));
        if (from == null) {
            return fail("User not found", token);
        }
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return fail("Group not found", token);
        }
        if (!group.members().contains(from.id)) {
            return fail("You are not a member of this group", token);
        }
        if (request.text("chatText") == null) {
            return fail("Empty chat", token);
        }
        ChatRecord chat = state.chats.createGroupChat(group.id, from.id, group.members(), request.text("chatText"),
                request.number("chatCreateTime", System.currentTimeMillis()), token);
        chat.senderName = request.text("name") != null ? request.text("name") : from.profile.optString("name", "");
        chat.senderPic = from.profile.optString("pic", "");
        long inReplyOf = request.number("inReplyOf", 0);
        if (inReplyOf != 0) {
            chat.inReplyOf = inReplyOf;
        }
        pushGroupChat(state, group, chat);
        return Reply.success(chat.toAppJson());
    }

    /**
     * Records the newGroupChat push for every recipient of the chat: "data" is the chat with the
     * group's details under "group" (the keys MyFirebaseMessagingService reads to file a group it
     * doesn't have yet).
     */
    static void pushGroupChat(State state, GroupRecord group, ChatRecord chat) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("notificationType", "newGroupChat");
        data.put("data", chat.toAppJson().put("group", groupForPush(group)).toString());
        for (Long recipient : chat.recipients.keySet()) {
            UserRecord user = state.users.byId(recipient);
            if (user != null) {
                state.pushToUser(user, data);
            }
        }
    }

    /** The group's details with every key the app's push handler reads, a missing one defaulted. */
    static JSONObject groupForPush(GroupRecord group) {
        JSONObject details = group.details;
        return new JSONObject(details.toString())
                .put("groupID", group.id)
                .put("name", details.optString("name", ""))
                .put("pic", details.optString("pic", ""))
                .put("uniqueName", details.optString("uniqueName", ""))
                .put("description", details.optString("description", ""))
                .put("creatorUserID", group.creatorId())
                .put("totalMembers", group.members().size())
                .put("groupUpdateTime", details.optInt("groupUpdateTime", 0))
                .put("approval", details.optBoolean("approval", true))
                .put("privateGroup", group.isPrivate())
                .put("activity", details.optInt("activity", 0));
    }

    private JSONObject received(ApiRequest request) {
        ChatRecord chat = state.chats.byId(request.number("chatID", -1));
        if (chat == null || chat.isGroupChat()) {
            return Reply.fail("Chat not found");
        }
        if (chat.advance(chat.toUserId, ChatRecord.Status.DELIVERED)) {
            UserRecord sender = state.users.byId(chat.fromUserId);
            if (sender != null) {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("notificationType", "chatReceived");
                data.put("chatID", String.valueOf(chat.id));
                data.put("toUserID", String.valueOf(chat.toUserId));
                data.put("fromUserID", String.valueOf(chat.fromUserId));
                state.pushToUser(sender, data);
            }
        }
        return Reply.success(new JSONObject().put("chatID", chat.id));
    }

    private JSONObject wasRead(ApiRequest request) {
        JSONArray ids = request.body().optJSONArray("chatIDs");
        if (ids == null) {
            return Reply.fail("No chats");
        }
        JSONArray marked = new JSONArray();
        // sender -> reader -> ids newly read, for one push per pair
        Map<Long, Map<Long, JSONArray>> bySender = new LinkedHashMap<>();
        for (int i = 0; i < ids.length(); i++) {
            ChatRecord chat = state.chats.byId(ids.optLong(i, -1));
            if (chat == null || chat.isGroupChat()) {
                continue;
            }
            marked.put(chat.id);
            if (chat.advance(chat.toUserId, ChatRecord.Status.READ)) {
                bySender.computeIfAbsent(chat.fromUserId, k -> new LinkedHashMap<>())
                        .computeIfAbsent(chat.toUserId, k -> new JSONArray()).put(chat.id);
            }
        }
        for (Map.Entry<Long, Map<Long, JSONArray>> e : bySender.entrySet()) {
            UserRecord sender = state.users.byId(e.getKey());
            if (sender == null) {
                continue;
            }
            for (Map.Entry<Long, JSONArray> r : e.getValue().entrySet()) {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("notificationType", "chatRead");
                data.put("chatID", r.getValue().toString());
                data.put("toUserID", String.valueOf(r.getKey()));
                data.put("fromUserID", String.valueOf(e.getKey()));
                state.pushToUser(sender, data);
            }
        }
        return Reply.success(new JSONObject().put("chatID", marked.toString()));
    }

    private JSONObject oneToOneConversation(ApiRequest request) {
        long userId = request.number("userID", -1);
        List<ChatRecord> visible = new ArrayList<>();
        for (ChatRecord chat : state.chats.between(userId, request.number("otherUserID", -1))) {
            if (chat.visibleTo(userId)) {
                visible.add(chat);
            }
        }
        return Reply.success(page(visible, request.number("lastChatID", 0)));
    }

    private JSONObject groupConversation(ApiRequest request) {
        long userId = request.number("userID", -1);
        GroupRecord group = state.groups.byId(request.number("groupID", -1));
        if (group == null) {
            return Reply.fail("Group not found");
        }
        if (group.roleOf(userId) == GroupRecord.Role.NONE) {
            return Reply.fail("You are not a member of this group");
        }
        List<ChatRecord> visible = new ArrayList<>();
        for (ChatRecord chat : state.chats.ofGroup(group.id)) {
            if (!chat.deletedForAll && !chat.deletedFor.contains(userId)) {
                visible.add(chat);
            }
        }
        return Reply.success(page(visible, request.number("lastGroupChatID", 0)));
    }

    /** The newest PAGE of {@code chats} (oldest first) with ids below {@code beforeId} (0: all), oldest first. */
    static JSONArray page(List<ChatRecord> chats, long beforeId) {
        List<ChatRecord> older = new ArrayList<>();
        for (ChatRecord chat : chats) {
            if (beforeId <= 0 || chat.id < beforeId) {
                older.add(chat);
            }
        }
        JSONArray page = new JSONArray();
        for (ChatRecord chat : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            page.put(chat.toAppJson());
        }
        return page;
    }

    private JSONObject deleteOneToOne(ApiRequest request) {
        List<JSONObject> items = request.items();
        // The checks come first: one refused chat refuses the whole request.
        for (JSONObject item : items) {
            ChatRecord chat = state.chats.byId(item.optLong("chatID", -1));
            long from = item.optLong("fromUserID", 0);
            long to = item.optLong("toUserID", 0);
            if (chat == null || chat.isGroupChat()) {
                return Reply.fail("Message not found");
            }
            if ((from != 0 && from != chat.fromUserId) || (to != 0 && to != chat.toUserId) || (from == 0 && to == 0)) {
                return Reply.fail("This message can't be deleted");
            }
        }
        // recipient -> sender -> ids deleted for everyone
        Map<Long, Map<Long, JSONArray>> forEveryone = new LinkedHashMap<>();
        for (JSONObject item : items) {
            ChatRecord chat = state.chats.byId(item.getLong("chatID"));
            long from = item.optLong("fromUserID", 0);
            long to = item.optLong("toUserID", 0);
            if (from != 0 && to != 0) {
                if (!chat.deletedForAll) {
                    chat.deletedForAll = true;
                    forEveryone.computeIfAbsent(chat.toUserId, k -> new LinkedHashMap<>())
                            .computeIfAbsent(chat.fromUserId, k -> new JSONArray()).put(chat.id);
                }
            } else {
                chat.deletedFor.add(from != 0 ? from : to);
            }
        }
        for (Map.Entry<Long, Map<Long, JSONArray>> e : forEveryone.entrySet()) {
            UserRecord recipient = state.users.byId(e.getKey());
            if (recipient == null) {
                continue;
            }
            for (Map.Entry<Long, JSONArray> s : e.getValue().entrySet()) {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("notificationType", "deleteChat");
                data.put("chatID", s.getValue().toString());
                data.put("userID", String.valueOf(s.getKey()));
                state.pushToUser(recipient, data);
            }
        }
        return Reply.success();
    }

    private JSONObject deleteGroupChats(ApiRequest request) {
        List<JSONObject> items = request.items();
        for (JSONObject item : items) {
            ChatRecord chat = state.chats.byId(item.optLong("groupChatID", -1));
            if (chat == null || !chat.isGroupChat()) {
                return Reply.fail("Message not found");
            }
            if (item.optBoolean("deleteAll", false) && chat.fromUserId != item.optLong("userID", -1)) {
                return Reply.fail("Only the sender can delete a message for everyone");
            }
        }
        // group -> deleting user -> ids deleted for everyone
        Map<Long, Map<Long, JSONArray>> forEveryone = new LinkedHashMap<>();
        for (JSONObject item : items) {
            ChatRecord chat = state.chats.byId(item.getLong("groupChatID"));
            long userId = item.optLong("userID", -1);
            if (item.optBoolean("deleteAll", false)) {
                if (!chat.deletedForAll) {
                    chat.deletedForAll = true;
                    forEveryone.computeIfAbsent(chat.groupId, k -> new LinkedHashMap<>())
                            .computeIfAbsent(userId, k -> new JSONArray()).put(chat.id);
                }
            } else {
                chat.deletedFor.add(userId);
            }
        }
        for (Map.Entry<Long, Map<Long, JSONArray>> e : forEveryone.entrySet()) {
            GroupRecord group = state.groups.byId(e.getKey());
            if (group == null) {
                continue;
            }
            // The app reads the group id between the first ':' and the first ',' of "data".
            String groupData = "{\"groupID\":" + group.id + ",\"name\":"
                    + JSONObject.quote(group.details.optString("name", "")) + "}";
            for (Map.Entry<Long, JSONArray> d : e.getValue().entrySet()) {
                Map<String, String> data = new LinkedHashMap<>();
                data.put("notificationType", "groupChatDelete");
                data.put("data", groupData);
                data.put("userID", String.valueOf(d.getKey()));
                data.put("chatID", d.getValue().toString());
                for (Long member : group.members()) {
                    UserRecord user = state.users.byId(member);
                    if (user != null && member.longValue() != d.getKey()) {
                        state.pushToUser(user, data);
                    }
                }
            }
        }
        return Reply.success();
    }

    private JSONObject clearOneToOne(ApiRequest request) {
        long userId = request.number("fromUserID", -1);
        JSONArray others = request.body().optJSONArray("toUserIDs");
        if (state.users.byId(userId) == null || others == null) {
            return Reply.fail("User not found");
        }
        int cleared = 0;
        for (int i = 0; i < others.length(); i++) {
            for (ChatRecord chat : state.chats.between(userId, others.optLong(i, -1))) {
                if (chat.deletedFor.add(userId)) {
                    cleared++;
                }
            }
        }
        return Reply.success(cleared);
    }

    private JSONObject clearGroups(ApiRequest request) {
        long userId = request.number("userID", -1);
        JSONArray groups = request.body().optJSONArray("groupIDs");
        if (state.users.byId(userId) == null || groups == null) {
            return Reply.fail("User not found");
        }
        int cleared = 0;
        for (int i = 0; i < groups.length(); i++) {
            for (ChatRecord chat : state.chats.ofGroup(groups.optLong(i, -1))) {
                if (chat.deletedFor.add(userId)) {
                    cleared++;
                }
            }
        }
        return Reply.success(cleared);
    }

    private JSONObject reportSpam(ApiRequest request) {
        ChatRecord chat = state.chats.byId(request.number("groupChatID", -1));
        JSONObject reporter = request.body().optJSONObject("fromUser");
        UserRecord user = reporter == null ? null : state.users.byId(reporter.optLong("userID", -1));
        if (chat == null || !chat.isGroupChat()) {
            return Reply.fail("Message not found");
        }
        if (user == null) {
            return Reply.fail("User not found");
        }
        GroupRecord group = state.groups.byId(chat.groupId);
        if (chat.spamReportedBy.add(user.id) && group != null) {
            Map<String, String> data = new LinkedHashMap<>();
            data.put("notificationType", "groupChatSpam");
            data.put("name", user.profile.optString("name", ""));
            data.put("message", user.profile.optString("name", "") + " reported a message in "
                    + group.details.optString("name", "") + " as spam");
            data.put("pic", user.profile.optString("pic", ""));
            data.put("data", chat.toAppJson().toString());
            for (Long admin : group.membersWith(GroupRecord.Role.ADMIN)) {
                UserRecord adminUser = state.users.byId(admin);
                if (adminUser != null) {
                    state.pushToUser(adminUser, data);
                }
            }
        }
        return Reply.success(new JSONObject().put("groupChatID", chat.id).put("reports", chat.spamReportedBy.size()));
    }

    private JSONObject forward(ApiRequest request) {
        UserRecord from = state.users.byId(request.number("fromUserID", -1));
        JSONArray users = request.body().optJSONArray("toUserIDs");
        JSONArray groups = request.body().optJSONArray("groupIDs");
        JSONArray texts = request.body().optJSONArray("chatText");
        if (from == null) {
            return Reply.fail("User not found");
        }
        if (texts == null || texts.length() == 0) {
            return Reply.fail("Nothing to forward");
        }
        List<UserRecord> toUsers = new ArrayList<>();
        for (int i = 0; users != null && i < users.length(); i++) {
            UserRecord to = state.users.byId(users.optLong(i, -1));
            if (to == null) {
                return Reply.fail("User not found");
            }
            if (!state.blocks.isBlocked(to.id, from.id) && !state.blocks.isBlocked(from.id, to.id)) {
                toUsers.add(to);
            }
        }
        List<GroupRecord> toGroups = new ArrayList<>();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            GroupRecord group = state.groups.byId(groups.optLong(i, -1));
            if (group == null) {
                return Reply.fail("Group not found");
            }
            if (!group.members().contains(from.id)) {
                return Reply.fail("You are not a member of " + group.details.optString("name", "this group"));
            }
            toGroups.add(group);
        }
        JSONArray p2p = new JSONArray();
        JSONArray inGroups = new JSONArray();
        long now = System.currentTimeMillis();
        for (int t = 0; t < texts.length(); t++) {
            String text = texts.getString(t);
            for (UserRecord to : toUsers) {
                ChatRecord chat = sendOneToOne(from, to, text, now, newToken());
                pushNewChat(to, chat);
                p2p.put(new JSONObject().put("data", chat.toAppJson()));
            }
            for (GroupRecord group : toGroups) {
                ChatRecord chat = state.chats.createGroupChat(group.id, from.id, group.members(), text, now, newToken());
                chat.senderName = from.profile.optString("name", "");
                chat.senderPic = from.profile.optString("pic", "");
                pushGroupChat(state, group, chat);
                inGroups.put(new JSONObject().put("data", chat.toAppJson()));
            }
        }
        return Reply.success().put("P2pChatDetails", p2p).put("GroupChatDetails", inGroups);
    }

    /** A token no chat the server made had: the time, or one more than the last. */
    private long newToken() {
        lastToken = Math.max(System.currentTimeMillis(), lastToken + 1);
        return lastToken;
    }

    static JSONObject fail(String reason, long token) {
        return Reply.fail(reason).put("token", token);
    }
}
