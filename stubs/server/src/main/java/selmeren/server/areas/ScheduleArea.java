/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.ChatRecord;
import selmeren.server.GroupRecord;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Scheduled chats (ScheduleChatSendJobService). The app sends a ScheduleChat: "toUserID" is the
 * JSON text of [{"id","type":"user"|"group"}]. The server keeps it under a new id and answers at
 * once; when its time comes (checked every half second) it sends one chat per recipient with
 * inContinuationOf = that id, as ChatArea would, and pushes it:
 * <ul>
 * <li>to a user: the recipient gets a plain newChat; the sender's devices get the newChat with
 * inContinuationOf (its app then files the chat under the real id) and a
 * {"notificationType":"ScheduledDelivered","message"} notice;</li>
 * <li>to a group: every member, the sender too, gets the newGroupChat with inContinuationOf.</li>
 * </ul>
 * <pre>
 * /snais/scheduleChat/create {"token","fromUserID","toUserID","chatScheduleTime","chatText"}
 *     -> data: user: {"chatID": id,"fromUserID","toUserID": as sent,"chatText","token","chatScheduleTime"}
 *              group: {"groupChatID": id,"userID","groupID","chatText","token","chatScheduleTime"}
 * </pre>
 */
public final class ScheduleArea implements Area {

    private State state;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        router.post("/snais/scheduleChat/create", this::create);
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "scheduled-chats");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(this::sendDue, 500, 500, TimeUnit.MILLISECONDS);
    }

    private JSONObject create(ApiRequest request) {
        long token = request.number("token", 0);
        UserRecord from = state.users.byId(request.number("fromUserID", -1));
        if (from == null) {
            return ChatArea.fail("User not found", token);
        }
        String chatText = request.text("chatText");
        long time = request.number("chatScheduleTime", 0);
        if (chatText == null) {
            return ChatArea.fail("Empty chat", token);
        }
        if (time <= 0) {
            return ChatArea.fail("No schedule time", token);
        }
        JSONArray to;
        try {
            to = new JSONArray(request.text("toUserID"));
        } catch (RuntimeException e) {
            return ChatArea.fail("Illegal arguments for to, cc, bcc", token);
        }
        if (to.length() == 0) {
            return ChatArea.fail("No recipient", token);
        }
        for (int i = 0; i < to.length(); i++) {
            JSONObject recipient = to.optJSONObject(i);
            String type = recipient == null ? "" : recipient.optString("type", "");
            long id = recipient == null ? -1 : recipient.optLong("id", -1);
            if (type.equalsIgnoreCase("user") ? state.users.byId(id) == null
                    : !type.equalsIgnoreCase("group") || state.groups.byId(id) == null) {
                return ChatArea.fail("Recipient not found", token);
            }
            if (type.equalsIgnoreCase("group") && !state.groups.byId(id).members().contains(from.id)) {
                return ChatArea.fail("You are not a member of this group", token);
            }
        }
        long id = state.chats.reserveId();
        state.schedules.add(id, from.id, to, chatText, time, token);
        JSONObject first = to.getJSONObject(0);
        JSONObject data = new JSONObject().put("chatText", chatText).put("token", token).put("chatScheduleTime", time);
        if (first.getString("type").equalsIgnoreCase("group")) {
            data.put("groupChatID", id).put("userID", from.id).put("groupID", first.getLong("id"));
        } else {
            data.put("chatID", id).put("fromUserID", from.id).put("toUserID", to.toString());
        }
        return Reply.success(data);
    }

    /** Sends every scheduled chat whose time has come (on the timer's thread, under the state's lock). */
    private void sendDue() {
        try {
            synchronized (state) {
                for (JSONObject scheduled : state.schedules.takeDue(System.currentTimeMillis())) {
                    send(scheduled);
                }
            }
        } catch (RuntimeException e) {
            Log.info("Scheduled chats: " + e);
        }
    }

    private void send(JSONObject scheduled) {
        UserRecord from = state.users.byId(scheduled.getLong("fromUserID"));
        JSONArray to = scheduled.getJSONArray("to");
        long scheduleId = scheduled.getLong("id");
        long time = scheduled.getLong("chatScheduleTime");
        for (int i = 0; i < to.length(); i++) {
            JSONObject recipient = to.getJSONObject(i);
            if (recipient.getString("type").equalsIgnoreCase("user")) {
                UserRecord user = state.users.byId(recipient.getLong("id"));
                if (user == null || state.blocks.isBlocked(user.id, from.id) || state.blocks.isBlocked(from.id, user.id)) {
                    continue;
                }
                ChatRecord chat = ChatArea.sendOneToOne(state, from, user, scheduled.getString("chatText"), time,
                        scheduled.getLong("token"));
                Log.info("Scheduled chat " + scheduleId + " sent as chat " + chat.id);
                ChatArea.pushNewChat(state, user, chat);
                chat.inContinuationOf = scheduleId;
                ChatArea.pushNewChat(state, from, chat);
                Map<String, String> notice = new LinkedHashMap<>();
                notice.put("notificationType", "ScheduledDelivered");
                notice.put("message", "Your scheduled message to " + user.profile.optString("name", "") + " was sent");
                state.pushToUser(from, notice);
            } else {
                GroupRecord group = state.groups.byId(recipient.getLong("id"));
                if (group == null || !group.members().contains(from.id)) {
                    continue;
                }
                ChatRecord chat = state.chats.createGroupChat(group.id, from.id, group.members(),
                        scheduled.getString("chatText"), time, scheduled.getLong("token"));
                chat.senderName = from.profile.optString("name", "");
                chat.senderPic = from.profile.optString("pic", "");
                chat.inContinuationOf = scheduleId;
                Log.info("Scheduled chat " + scheduleId + " sent as group chat " + chat.id);
                ChatArea.pushGroupChat(state, group, chat);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("notificationType", "newGroupChat");
                data.put("data", chat.toAppJson().put("group", ChatArea.groupForPush(group)).toString());
                state.pushToUser(from, data);
            }
        }
    }
}
