/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.ChatRecord;
import selmeren.server.ChatRecord.Status;
import selmeren.server.GroupRecord;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;
import selmeren.server.Users;

/**
 * The home screen (MainActivity and its tabs): the chat list, its search and its actions, the
 * address book sync, the data sync and the recent chats of the background jobs.
 * <p>
 * A user's conversations are the groups the user belongs to (GroupRecord.members()) and the
 * users the user has chats with, newest activity first; a one-to-one conversation the user deleted
 * comes back with the next chat. Chats are the chat store's (ChatRecord.toAppJson keys).
 * <pre>
 * /snais/group/getGroupsByUserIDNewNew {userID, pageNumber (from 1), size, lastUpdatedTime}
 *     -> {groups: [group + myRole], users: [User], groupChats, userChats, userChatsUnreadCounts:
 *         [{userID, unreadCount}], groupIDs: [{uniqueName}], updatedGroup: [group]}; an empty page ends the list
 * /snais/group/searchGroupsByText {userID, searchText}  -> the same keys, the conversations whose name has the text
 * /snais/chat/markAllMsgAsRead {fromUserID, toUserID}   -> chatIDs: [{chatID}] not yet read by toUserID
 * /snais/chat/deleteUserConversation {fromUserID, toUserIDs}  the conversations leave fromUserID's list
 * /snais/chat/sync  Sync {userID, firstLogin, toBeSentChatIDsReceived, toBeSentChatIDsRead,
 *     toBeSentPendingChats, toBeSentPendingGroupChats, toCheckChatIDsUpdatedStatus, lastChatID,
 *     lastGroupChatID} -> data: the ids taken, the chats stored, chatsWithStatusUpdate and the
 *     chats the device lacks (toGetUnseenChats, toGetUnseenGroupChats), which become delivered
 * /snais/groupChat/getRecentFromAllGroups [{userID, reLogin}] -> data: {gc, unseen | conversation}
 * /snais/user/getContacts Contacts {userID, userContacts: [{name, phone1...}], newRegistration}
 *     -> data: [{userID, name, pic, phone}] of the contacts who use the app (phone as sent)
 * /snais/user/bulkSMSInvite Contacts {userID, phoneNumbers}, /snais/nonSelmerenChat/create
 *     {fromUser, toUser: {phone, name, pic}} -> data: {toUser}: SMS (in the log) to people without the app
 * /snais/user/isNewGCM [{userID}] -> data: {newGCM: "true" when the server has a device token}
 * /snais/birthDayRemainder {userID}  the users who have this user as a contact get birthdayRemainder
 * </pre>
 */
public final class HomeArea implements Area {

    /** Chats of each conversation sent with the chat list, and with recent chats. */
    static final int RECENT = 20;

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/group/getGroupsByUserIDNewNew", this::chatListPage);
        router.post("/snais/group/searchGroupsByText", this::searchChatList);
        router.post("/snais/chat/markAllMsgAsRead", this::unreadFrom);
        router.post("/snais/chat/deleteUserConversation", this::deleteConversations);
        router.post("/snais/chat/sync", this::sync);
        router.post("/snais/groupChat/getRecentFromAllGroups", this::recentChats);
        router.post("/snais/user/getContacts", this::syncContacts);
        router.post("/snais/user/bulkSMSInvite", this::smsInvite);
        router.post("/snais/nonSelmerenChat/create", this::chatBySms);
        router.post("/snais/user/isNewGCM", this::hasDeviceToken);
        router.post("/snais/birthDayRemainder", this::birthday);
    }

    //region Conversations

    /** A row of the chat list: a group, or another user. */
    private static final class Conversation {
        final GroupRecord group;
        final UserRecord other;
        final long activity;

        Conversation(GroupRecord group, UserRecord other, long activity) {
            this.group = group;
            this.other = other;
            this.activity = activity;
        }

        long id() {
            return group != null ? group.id : -other.id;
        }
    }

    /** The group's chats the user still sees, oldest first. */
    private List<ChatRecord> groupChatsFor(GroupRecord group, long userId) {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord chat : state.chats.ofGroup(group.id)) {
            if (!chat.deletedForAll && !chat.deletedFor.contains(userId)) {
                list.add(chat);
            }
        }
        return list;
    }

    /** The one-to-one chats with {@code otherId} the user still sees, oldest first. */
    private List<ChatRecord> chatsWith(long userId, long otherId) {
        List<ChatRecord> list = new ArrayList<>();
        for (ChatRecord chat : state.chats.between(userId, otherId)) {
            if (chat.visibleTo(userId)) {
                list.add(chat);
            }
        }
        return list;
    }

    private List<Conversation> conversations(long userId) {
        List<Conversation> list = new ArrayList<>();
        for (GroupRecord group : state.groups.ofUser(userId)) {
            if (group.members().contains(userId)) {
                List<ChatRecord> chats = groupChatsFor(group, userId);
                long activity = chats.isEmpty() ? group.details.optLong("groupCreateTime", 0)
                        : chats.get(chats.size() - 1).createTime;
                list.add(new Conversation(group, null, activity));
            }
        }
        Set<Long> others = new LinkedHashSet<>();
        for (ChatRecord chat : state.chats.ofUser(userId)) {
            if (!chat.isGroupChat()) {
                others.add(chat.fromUserId == userId ? chat.toUserId : chat.fromUserId);
            }
        }
        // A cleared conversation stays in the list; a deleted one comes back with a newer chat.
        for (Long otherId : others) {
            UserRecord other = state.users.byId(otherId);
            List<ChatRecord> chats = state.chats.between(userId, otherId);
            ChatRecord last = chats.get(chats.size() - 1);
            if (other != null && last.id > state.home.deletedUpTo(userId, otherId)) {
                list.add(new Conversation(null, other, last.createTime));
            }
        }
        list.sort(Comparator.comparingLong((Conversation c) -> -c.activity).thenComparingLong(Conversation::id));
        return list;
    }

    private static String roleName(GroupRecord.Role role) {
        switch (role) {
            case ADMIN:
                return "Admin";
            case EDITOR:
                return "Editor";
            default:
                return "Subscriber";
        }
    }

    /** The chat-list answer for these conversations (GroupsListFragment.restoreGroupList). */
    private JSONObject listAnswer(long userId, List<Conversation> rows, long updatedSince) {
        JSONArray groups = new JSONArray();
        JSONArray groupIds = new JSONArray();
        JSONArray users = new JSONArray();
        JSONArray groupChats = new JSONArray();
        JSONArray userChats = new JSONArray();
        JSONArray unreadCounts = new JSONArray();
        for (Conversation row : rows) {
            if (row.group != null) {
                groups.put(GroupsArea.appJson(row.group, userId).put("myRole", roleName(row.group.roleOf(userId))));
                groupIds.put(new JSONObject().put("uniqueName", row.group.details.optString("uniqueName", "")));
                for (ChatRecord chat : newest(groupChatsFor(row.group, userId))) {
                    groupChats.put(chat.toAppJson());
                }
            } else {
                users.put(row.other.profile);
                int unread = 0;
                for (ChatRecord chat : chatsWith(userId, row.other.id)) {
                    if (chat.toUserId == userId && chat.statusFor(userId) != Status.READ) {
                        unread++;
                    }
                }
                for (ChatRecord chat : newest(chatsWith(userId, row.other.id))) {
                    userChats.put(chat.toAppJson());
                }
                unreadCounts.put(new JSONObject().put("userID", row.other.id).put("unreadCount", unread));
            }
        }
        JSONArray updated = new JSONArray();
        for (GroupRecord group : state.groups.ofUser(userId)) {
            if (group.members().contains(userId) && group.details.optLong("groupUpdateTime", 0) > updatedSince) {
                updated.put(GroupsArea.appJson(group, userId));
            }
        }
        return Reply.success()
                .put("groups", groups)
                .put("groupIDs", groupIds)
                .put("users", users)
                .put("groupChats", groupChats)
                .put("userChats", userChats)
                .put("userChatsUnreadCounts", unreadCounts)
                .put("updatedGroup", updated);
    }

    private static List<ChatRecord> newest(List<ChatRecord> chats) {
        return chats.subList(Math.max(0, chats.size() - RECENT), chats.size());
    }

    private JSONObject chatListPage(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        long page = Math.max(1, request.number("pageNumber", 1));
        long size = Math.max(1, request.number("size", 100));
        List<Conversation> all = conversations(user.id);
        int from = (int) Math.min(all.size(), (page - 1) * size);
        int to = (int) Math.min(all.size(), from + size);
        return listAnswer(user.id, all.subList(from, to), request.number("lastUpdatedTime", 0));
    }

    private JSONObject searchChatList(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        String text = request.text("searchText");
        if (user == null || text == null) {
            return Reply.fail(user == null ? "User not found" : "Please enter something to search for");
        }
        String wanted = text.toLowerCase(Locale.ROOT);
        List<Conversation> found = new ArrayList<>();
        for (Conversation row : conversations(user.id)) {
            String name = row.group != null ? row.group.details.optString("name") : row.other.profile.optString("name");
            if (GroupsArea.contains(name, wanted)) {
                found.add(row);
            }
        }
        return listAnswer(user.id, found, Long.MAX_VALUE);
    }

    private JSONObject unreadFrom(ApiRequest request) {
        long fromId = request.number("fromUserID", -1);
        long toId = request.number("toUserID", -1);
        if (state.users.byId(fromId) == null || state.users.byId(toId) == null) {
            return Reply.fail("User not found");
        }
        JSONArray ids = new JSONArray();
        for (ChatRecord chat : chatsWith(toId, fromId)) {
            if (chat.fromUserId == fromId && chat.statusFor(toId) != Status.READ) {
                ids.put(new JSONObject().put("chatID", chat.id));
            }
        }
        return Reply.success().put("chatIDs", ids);
    }

    private JSONObject deleteConversations(ApiRequest request) {
        long userId = request.number("fromUserID", -1);
        JSONArray others = request.body().optJSONArray("toUserIDs");
        if (state.users.byId(userId) == null || others == null) {
            return Reply.fail("User not found");
        }
        for (int i = 0; i < others.length(); i++) {
            long otherId = others.optLong(i, -1);
            long newest = 0;
            for (ChatRecord chat : state.chats.between(userId, otherId)) {
                chat.deletedFor.add(userId);
                newest = Math.max(newest, chat.id);
            }
            state.home.deleteConversation(userId, otherId, newest);
        }
        return Reply.success();
    }

    //endregion

    //region Sync

    private JSONObject sync(ApiRequest request) {
        JSONObject body = request.body();
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        JSONObject data = new JSONObject();

        JSONArray received = new JSONArray();
        JSONArray delivered = body.optJSONArray("toBeSentChatIDsReceived");
        for (int i = 0; delivered != null && i < delivered.length(); i++) {
            ChatRecord chat = state.chats.byId(delivered.optLong(i, -1));
            if (chat != null) {
                received.put(chat.id);
                markDelivered(chat, user.id);
            }
        }
        data.put("toBeSentChatIDsReceived", received);

        JSONArray read = new JSONArray();
        Map<Long, JSONArray> readBySender = new LinkedHashMap<>();
        JSONArray seen = body.optJSONArray("toBeSentChatIDsRead");
        for (int i = 0; seen != null && i < seen.length(); i++) {
            ChatRecord chat = state.chats.byId(seen.optLong(i, -1));
            if (chat != null) {
                read.put(chat.id);
                if (!chat.isGroupChat() && chat.advance(user.id, Status.READ)) {
                    readBySender.computeIfAbsent(chat.fromUserId, k -> new JSONArray()).put(chat.id);
                }
            }
        }
        for (Map.Entry<Long, JSONArray> e : readBySender.entrySet()) {
            UserRecord sender = state.users.byId(e.getKey());
            if (sender != null) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("notificationType", "chatRead");
                push.put("chatID", e.getValue().toString());
                push.put("toUserID", String.valueOf(user.id));
                push.put("fromUserID", String.valueOf(sender.id));
                state.pushToUser(sender, push);
            }
        }
        data.put("toBeSentChatIDsRead", read);

        data.put("toBeSentPendingChats", sendPendingChats(user, body.optJSONArray("toBeSentPendingChats")));
        data.put("toBeSentPendingGroupChats", sendPendingGroupChats(user, body.optJSONArray("toBeSentPendingGroupChats")));

        JSONArray statuses = new JSONArray();
        JSONArray toCheck = body.optJSONArray("toCheckChatIDsUpdatedStatus");
        for (int i = 0; toCheck != null && i < toCheck.length(); i++) {
            ChatRecord chat = state.chats.byId(toCheck.optLong(i, -1));
            if (chat != null && !chat.isGroupChat() && chat.fromUserId == user.id) {
                statuses.put(chat.toAppJson());
            }
        }
        data.put("chatsWithStatusUpdate", statuses);

        boolean firstLogin = body.optBoolean("firstLogin", false);
        data.put("toGetUnseenChats", unseenChats(user.id, body.optLong("lastChatID", 0), firstLogin));
        data.put("toGetUnseenGroupChats", unseenGroupChats(user.id, body.optLong("lastGroupChatID", 0), firstLogin));
        data.put("firstLogin", firstLogin);
        return Reply.success(data);
    }

    /** The recipient has the chat: delivered, and its sender is told (chatReceived). */
    private void markDelivered(ChatRecord chat, long recipientId) {
        if (chat.advance(recipientId, Status.DELIVERED) && !chat.isGroupChat()) {
            UserRecord sender = state.users.byId(chat.fromUserId);
            if (sender != null) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("notificationType", "chatReceived");
                push.put("chatID", String.valueOf(chat.id));
                push.put("toUserID", String.valueOf(recipientId));
                push.put("fromUserID", String.valueOf(chat.fromUserId));
                state.pushToUser(sender, push);
            }
        }
    }

    /**
     * One-to-one chats the device lacks: those newer than its newest and those still waiting to
     * reach it (all it may see on a first login); they are delivered now.
     */
    private JSONArray unseenChats(long userId, long lastChatId, boolean firstLogin) {
        JSONArray list = new JSONArray();
        for (ChatRecord chat : state.chats.ofUser(userId)) {
            if (chat.isGroupChat() || !chat.visibleTo(userId)) {
                continue;
            }
            boolean mine = chat.fromUserId == userId;
            boolean waiting = !mine && chat.statusFor(userId) == Status.SENT;
            if (firstLogin || chat.id > lastChatId || waiting) {
                if (!mine) {
                    markDelivered(chat, userId);
                }
                list.put(chat.toAppJson());
            }
        }
        return list;
    }

    private JSONArray unseenGroupChats(long userId, long lastGroupChatId, boolean firstLogin) {
        JSONArray list = new JSONArray();
        for (GroupRecord group : state.groups.ofUser(userId)) {
            if (!group.members().contains(userId)) {
                continue;
            }
            for (ChatRecord chat : groupChatsFor(group, userId)) {
                boolean mine = chat.fromUserId == userId;
                boolean waiting = !mine && chat.statusFor(userId) == Status.SENT;
                if ((firstLogin || chat.id > lastGroupChatId || waiting) && !mine) {
                    chat.advance(userId, Status.DELIVERED);
                    list.put(chat.toAppJson());
                }
            }
        }
        return list;
    }

    /** Chats the device could not send before (selmeren.models.Chat), stored once by their token. */
    private JSONArray sendPendingChats(UserRecord user, JSONArray pending) {
        JSONArray stored = new JSONArray();
        for (int i = 0; pending != null && i < pending.length(); i++) {
            JSONObject item = pending.optJSONObject(i);
            UserRecord to = item == null ? null : state.users.byId(item.optLong("toUserID", -1));
            if (to == null || item.optLong("fromUserID", -1) != user.id || item.optString("chatText", "").isEmpty()
                    || state.blocks.isBlocked(to.id, user.id) || state.blocks.isBlocked(user.id, to.id)) {
                continue;
            }
            long token = item.optLong("token", 0);
            ChatRecord chat = state.chats.bySenderToken(user.id, token, 0, to.id);
            if (chat == null) {
                chat = ChatArea.sendOneToOne(state, user, to, item.getString("chatText"),
                        item.optLong("chatCreateTime", System.currentTimeMillis()), token);
                ChatArea.pushNewChat(state, to, chat);
            }
            stored.put(chat.toAppJson());
        }
        return stored;
    }

    private JSONArray sendPendingGroupChats(UserRecord user, JSONArray pending) {
        JSONArray stored = new JSONArray();
        for (int i = 0; pending != null && i < pending.length(); i++) {
            JSONObject item = pending.optJSONObject(i);
            GroupRecord group = item == null ? null : state.groups.byId(item.optLong("groupID", -1));
            if (group == null || item.optLong("userID", -1) != user.id || !group.members().contains(user.id)
                    || item.optString("chatText", "").isEmpty()) {
                continue;
            }
            long token = item.optLong("token", 0);
            ChatRecord chat = state.chats.bySenderToken(user.id, token, group.id, 0);
            if (chat == null) {
                chat = state.chats.createGroupChat(group.id, user.id, group.members(), item.getString("chatText"),
                        item.optLong("chatCreateTime", System.currentTimeMillis()), token);
                chat.senderName = item.optString("name", user.profile.optString("name", ""));
                chat.senderPic = user.profile.optString("pic", "");
                ChatArea.pushGroupChat(state, group, chat);
            }
            stored.put(chat.toAppJson());
        }
        return stored;
    }

    /**
     * The newest chats of the user's groups, and the one-to-one chats not yet read (all recent
     * ones of each conversation when the user signs in again).
     */
    private JSONObject recentChats(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        boolean reLogin = request.flag("reLogin");
        JSONArray groupChats = new JSONArray();
        JSONArray chats = new JSONArray();
        for (Conversation row : conversations(user.id)) {
            if (row.group != null) {
                for (ChatRecord chat : newest(groupChatsFor(row.group, user.id))) {
                    groupChats.put(chat.toAppJson());
                }
            } else {
                for (ChatRecord chat : newest(chatsWith(user.id, row.other.id))) {
                    if (reLogin || (chat.toUserId == user.id && chat.statusFor(user.id) != Status.READ)) {
                        chats.put(chat.toAppJson());
                    }
                }
            }
        }
        return Reply.success(new JSONObject().put("gc", groupChats).put(reLogin ? "conversation" : "unseen", chats));
    }

    //endregion

    //region Contacts

    private JSONObject syncContacts(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        JSONArray sent = request.body().optJSONArray("userContacts");
        if (user == null) {
            return Reply.fail("User not found");
        }
        List<JSONObject> book = new ArrayList<>();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (sent.optJSONObject(i) != null) {
                book.add(sent.getJSONObject(i));
            }
        }
        state.home.setContacts(user.id, book);
        JSONArray appUsers = new JSONArray();
        for (JSONObject contact : book) {
            UserRecord known = state.users.byPhone(contact.optString("phone1"));
            if (known != null && known.id != user.id) {
                appUsers.put(new JSONObject()
                        .put("userID", known.id)
                        .put("name", known.profile.optString("name", ""))
                        .put("pic", known.profile.optString("pic", ""))
                        .put("phone", contact.optString("phone1")));
            }
        }
        if (request.flag("newRegistration")) {
            Map<String, String> push = notification("newContactJoinedThisApp", user,
                    user.profile.optString("name", "") + " joined Selmeren", GroupsArea.memberJson(user));
            for (Long ownerId : state.home.usersWithContact(user.phone())) {
                UserRecord owner = state.users.byId(ownerId);
                if (owner != null && owner.id != user.id) {
                    state.pushToUser(owner, push);
                }
            }
        }
        return Reply.success(appUsers);
    }

    private JSONObject smsInvite(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        JSONArray phones = request.body().optJSONArray("phoneNumbers");
        if (user == null || phones == null || phones.length() == 0) {
            return Reply.fail(user == null ? "User not found" : "Please select the people to invite");
        }
        int sent = 0;
        for (int i = 0; i < phones.length(); i++) {
            String phone = phones.optString(i, "");
            if (!Users.phoneKey(phone).isEmpty() && state.users.byPhone(phone) == null) {
                state.home.sms(Users.phoneKey(phone), user.profile.optString("name", "A friend")
                        + " invites you to Selmeren");
                sent++;
            }
        }
        return Reply.success(new JSONObject().put("sent", sent));
    }

    /**
     * A chat with someone who has no account: the number gets an account (which its owner takes
     * over by signing in with it) and an SMS saying who wrote.
     */
    private JSONObject chatBySms(ApiRequest request) {
        JSONObject fromUser = request.body().optJSONObject("fromUser");
        JSONObject toUser = request.body().optJSONObject("toUser");
        UserRecord from = fromUser == null ? null : state.users.byId(fromUser.optLong("userID", -1));
        String phone = toUser == null ? "" : toUser.optString("phone", "");
        if (from == null || Users.phoneKey(phone).isEmpty()) {
            return Reply.fail(from == null ? "User not found" : "This contact has no phone number");
        }
        UserRecord to = state.users.byPhone(phone);
        if (to == null) {
            JSONObject profile = new JSONObject()
                    .put("name", toUser.optString("name", phone))
                    .put("pic", toUser.optString("pic", ""))
                    .put("verified", false);
            to = state.newAccount(profile, phone);
        }
        if (request.flag("toSendSms")) {
            state.home.sms(Users.phoneKey(phone), from.profile.optString("name", "A friend")
                    + " sent you a message on Selmeren");
        }
        return Reply.success(new JSONObject().put("toUser", to.profile.toString()));
    }

    //endregion

    private JSONObject hasDeviceToken(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        return Reply.success(new JSONObject().put("newGCM", String.valueOf(!user.devices.isEmpty())));
    }

    private JSONObject birthday(ApiRequest request) {
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        String name = user.profile.optString("name", "");
        Map<String, String> push = notification("birthdayRemainder", user, "Today is " + name + "'s birthday",
                GroupsArea.memberJson(user));
        int told = 0;
        for (Long ownerId : state.home.usersWithContact(user.phone())) {
            UserRecord owner = state.users.byId(ownerId);
            if (owner != null && owner.id != user.id) {
                state.pushToUser(owner, push);
                told++;
            }
        }
        return Reply.success(new JSONObject().put("told", told));
    }

    private static Map<String, String> notification(String type, UserRecord from, String message, JSONObject data) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("notificationType", type);
        push.put("name", from.profile.optString("name", ""));
        push.put("message", message);
        push.put("pic", from.profile.optString("pic", ""));
        push.put("data", data.toString());
        return push;
    }
}
