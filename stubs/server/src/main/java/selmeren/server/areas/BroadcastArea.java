/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.BroadcastLists;
import selmeren.server.ChatRecord;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Broadcast lists (CreateBrocastGroup, ShowBroadcastGroups, BroadcastInfoActivity) and chats sent
 * to them (ChatSendJobService). A list has at least two members; a chat sent to it becomes one
 * one-to-one chat from the owner to each member (isBroadcast), pushed to each as a newChat.
 * A list is (see {@link BroadcastLists.BroadcastList#toAppJson()}) {"broadcastID","fromUserID",
 * "broadcastListName","broadcastCreateTime","toUserIDs": "[ids]","isListdeleted"}.
 * <pre>
 * /snais/broadcast/create     {"fromUserID","toUserIDs":["12","34"]}          -> data: list
 * /snais/broadcast/editList   {"broadcastID","addUser":[..],"removeUser":[..]}
 *     -> data: list, "Receivers": [{"toUserIDs": "12"}, ...] (the members after the change)
 * /snais/broadcast/editName   {"broadcastID","broadcastListName"}             -> data: list
 * /snais/broadcast/deleteList {"broadcastIDs":[..]}                           -> success
 * /snais/broadcast/getBroadcastList {"fromUserID"}                            -> data: [lists]
 * /snais/broadcast/sendBroadcastChat {"broadcastID","token","chatText"}
 *     -> data: {"broadcastChatID","broadcastID","chatText","token","chatCreateTime"},
 *        "chatDetails": [{"status":"success","data": the one-to-one chat with the member's
 *        name and pic}] (the owner's app files each under its chat with that member)
 * </pre>
 */
public final class BroadcastArea implements Area {

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/broadcast/create", this::create);
        router.post("/snais/broadcast/editList", this::editMembers);
        router.post("/snais/broadcast/editName", this::rename);
        router.post("/snais/broadcast/deleteList", this::delete);
        router.post("/snais/broadcast/getBroadcastList", this::listsOf);
        router.post("/snais/broadcast/sendBroadcastChat", this::send);
    }

    private JSONObject create(ApiRequest request) {
        UserRecord owner = state.users.byId(request.number("fromUserID", -1));
        if (owner == null) {
            return Reply.fail("User not found");
        }
        JSONArray ids = request.body().optJSONArray("toUserIDs");
        Set<Long> members = new LinkedHashSet<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            UserRecord member = state.users.byId(ids.optLong(i, -1));
            if (member == null) {
                return Reply.fail("User not found");
            }
            if (member.id != owner.id) {
                members.add(member.id);
            }
        }
        if (members.size() < 2) {
            return Reply.fail("Please select at least 2 contacts");
        }
        BroadcastLists.BroadcastList list = state.broadcasts.create(owner.id, new ArrayList<>(members));
        list.name = memberNames(list);
        return Reply.success(list.toAppJson());
    }

    /** The members' names, comma separated: the name of a list its owner has not named. */
    private String memberNames(BroadcastLists.BroadcastList list) {
        List<String> names = new ArrayList<>();
        for (Long member : list.members) {
            UserRecord user = state.users.byId(member);
            names.add(user == null ? String.valueOf(member) : user.profile.optString("name", ""));
        }
        return String.join(", ", names);
    }

    private BroadcastLists.BroadcastList live(ApiRequest request) {
        BroadcastLists.BroadcastList list = state.broadcasts.byId(request.number("broadcastID", -1));
        return list == null || list.deleted ? null : list;
    }

    private JSONObject editMembers(ApiRequest request) {
        BroadcastLists.BroadcastList list = live(request);
        if (list == null) {
            return Reply.fail("Broadcast list not found");
        }
        JSONArray add = request.body().optJSONArray("addUser");
        JSONArray remove = request.body().optJSONArray("removeUser");
        Set<Long> members = new LinkedHashSet<>(list.members);
        for (int i = 0; remove != null && i < remove.length(); i++) {
            members.remove(remove.optLong(i, -1));
        }
        for (int i = 0; add != null && i < add.length(); i++) {
            UserRecord user = state.users.byId(add.optLong(i, -1));
            if (user == null) {
                return Reply.fail("User not found");
            }
            if (user.id != list.ownerId) {
                members.add(user.id);
            }
        }
        if (members.size() < 2) {
            return Reply.fail("Please select at least 2 contacts");
        }
        list.members.retainAll(members);
        list.members.addAll(members);
        if (!list.nameEdited) {
            list.name = memberNames(list);
        }
        JSONArray receivers = new JSONArray();
        for (Long member : list.members) {
            receivers.put(new JSONObject().put("toUserIDs", String.valueOf(member)));
        }
        return Reply.success(list.toAppJson()).put("Receivers", receivers);
    }

    private JSONObject rename(ApiRequest request) {
        BroadcastLists.BroadcastList list = live(request);
        String name = request.text("broadcastListName");
        if (list == null) {
            return Reply.fail("Broadcast list not found");
        }
        if (name == null) {
            return Reply.fail("Please enter a name");
        }
        list.name = name;
        list.nameEdited = true;
        return Reply.success(list.toAppJson());
    }

    private JSONObject delete(ApiRequest request) {
        JSONArray ids = request.body().optJSONArray("broadcastIDs");
        if (ids == null || ids.length() == 0) {
            return Reply.fail("No broadcast list");
        }
        for (int i = 0; i < ids.length(); i++) {
            BroadcastLists.BroadcastList list = state.broadcasts.byId(ids.optLong(i, -1));
            if (list == null || list.deleted) {
                return Reply.fail("Broadcast list not found");
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            state.broadcasts.byId(ids.getLong(i)).deleted = true;
        }
        return Reply.success();
    }

    private JSONObject listsOf(ApiRequest request) {
        UserRecord owner = state.users.byId(request.number("fromUserID", -1));
        if (owner == null) {
            return Reply.fail("User not found");
        }
        JSONArray lists = new JSONArray();
        for (BroadcastLists.BroadcastList list : state.broadcasts.ofOwner(owner.id)) {
            if (!list.deleted) {
                lists.put(list.toAppJson());
            }
        }
        return Reply.success(lists);
    }

    private JSONObject send(ApiRequest request) {
        long token = request.number("token", 0);
        BroadcastLists.BroadcastList list = live(request);
        if (list == null) {
            return ChatArea.fail("Broadcast list not found", token);
        }
        String chatText = request.text("chatText");
        if (chatText == null) {
            return ChatArea.fail("Empty chat", token);
        }
        UserRecord owner = state.users.byId(list.ownerId);
        long now = System.currentTimeMillis();
        long broadcastChatId = state.broadcasts.nextChatId();
        List<Long> sent = new ArrayList<>();
        JSONArray details = new JSONArray();
        for (Long memberId : list.members) {
            UserRecord member = state.users.byId(memberId);
            if (member == null || state.blocks.isBlocked(member.id, owner.id) || state.blocks.isBlocked(owner.id, member.id)) {
                continue;
            }
            ChatRecord chat = ChatArea.sendOneToOne(state, owner, member, chatText, now, token);
            chat.broadcastId = list.id;
            ChatArea.pushNewChat(state, member, chat);
            sent.add(chat.id);
            details.put(new JSONObject().put("status", "success").put("data", chat.toAppJson()
                    .put("name", member.profile.optString("name", ""))
                    .put("pic", member.profile.optString("pic", ""))));
        }
        list.chats.put(broadcastChatId, sent);
        JSONObject data = new JSONObject().put("broadcastChatID", broadcastChatId).put("broadcastID", list.id)
                .put("chatText", chatText).put("token", token).put("chatCreateTime", now).put("fromUserID", owner.id);
        return Reply.success(data).put("chatDetails", details);
    }
}
