/*
 * Checks group text chats end to end: sending from the chat screen, delivery to another member by
 * push, and paging older chats from the server when the device holds few. Its static helpers are
 * shared with GroupActionsTest. newGroup makes a public group on the server and subscribes a
 * second user, and keepGroupOnDevice stores that group on the creator's device as the app would
 * after creating it. Tests switch the one device between users with useDevice and await background
 * results with TestHost.idleUntil.
 */
package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** Text chats in a group: sent from the chat screen, received by push, and paged from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class GroupChatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    /** A public group made by {@code admin} on the server, with {@code member} subscribed. */
    static JSONObject newGroup(JSONObject admin, JSONObject member, String name) throws Exception {
        // uniqueName drops the name's spaces and appends nanoTime, so groups with the same name
        // get distinct unique names across tests.
        JSONObject group = TestHost.call("/snais/group/create", new JSONObject().put("name", name)
                .put("description", "A group").put("uniqueName", name.replace(" ", "") + System.nanoTime())
                .put("creatorUserID", id(admin)).put("privateGroup", false)).getJSONObject("data");
        // The member is subscribed in a separate call; the group is public, as privateGroup is
        // false.
        JSONObject joined = TestHost.call("/snais/group/subscribe",
                new JSONObject().put("userID", id(member)).put("groupID", group.getLong("groupID")));
        assertEquals(joined.toString(), "success", joined.getString("status"));
        // Returns the create answer's data, such as groupID and uniqueName, not the subscribe
        // answer.
        return group;
    }

    /** The group as the creator's app keeps it after creating it. */
    static void keepGroupOnDevice(Context context, JSONObject group, JSONObject me) throws Exception {
        // The server's group JSON maps straight onto GroupListItems with Gson; the admin relation
        // and latest message time are then set as the creator's app would set them.
        GroupListItems item = GsonUtils.getInstance().fromJson(group.toString(), GroupListItems.class);
        item.setMyGroupRelation(Constants.USER_GROUP_RELATION.ADMIN.ordinal());
        item.setLatestMessageTime(System.currentTimeMillis());
        // Stored under the creator's user id.
        DatabaseHandler.getInstance(context).createGroup(item, id(me));
    }

    @Test
    public void textSentInAGroupReachesTheOtherMemberWithTheSendersName() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = newGroup(a, b, "Hikers");
        long groupId = group.getLong("groupID");

        useDevice(context, a);
        keepGroupOnDevice(context, group, a);
        ActivityController<ChatListActivity1> screen = openChat(context, groupId, "Hikers", group.optString("pic"));
        typeAndSend(screen.get(), "Meet at nine");
        TestHost.runJobs(context);
        // The send runs as a job, and the local status reaches CHAT_SENT only after the server has
        // accepted it.
        TestHost.idleUntil(() -> localChats(groupId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        JSONObject onServer = serverChat("Meet at nine");
        assertEquals(groupId, onServer.getLong("groupID"));
        assertEquals(id(a), onServer.getLong("userID"));
        // The local row takes the server's groupChatID as its chat id.
        assertEquals(onServer.getLong("groupChatID"), localChats(groupId).get(0).getChatId());
        screen.pause().stop().destroy();

        useDevice(context, b);
        JSONArray pushes = deliverPushes(b);
        assertEquals(1, ofType(pushes, "newGroupChat").length());
        // B's device never had the group stored, so delivering the newGroupChat push must have
        // filed it under its id with its name.
        GroupListItems filed = DatabaseHandler.getInstance(context).getGroupFromGroupId(groupId);
        assertEquals("Hikers", filed.getGroupName());
        screen = openChat(context, groupId, "Hikers", group.optString("pic"));
        assertEquals("Meet at nine", textOf(screen.get(), 0));
        // Group rows show the sender's name in txtChatByName.
        assertEquals("Asha", ((TextView) row(screen.get(), 0).findViewById(R.id.txtChatByName)).getText().toString());
    }

    @Test
    public void olderChatsArePagedFromTheServerWhenTheDeviceHasFew() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = newGroup(a, b, "Readers");
        long groupId = group.getLong("groupID");
        // A's other device sends 30 chats; B's device only got the push of the last one.
        for (int i = 1; i <= 30; i++) {
            ChatData data = new ChatData();
            data.setText("page text " + i);
            // Fixed tokens and create times one second apart keep the 30 chats in a known order,
            // text 1 oldest.
            JSONObject sent = TestHost.call("/snais/groupChat/create", new JSONObject().put("token", 5000 + i)
                    .put("userID", id(a)).put("name", "Asha").put("groupID", groupId)
                    .put("chatCreateTime", 1_700_000_000_000L + i * 1000L).put("chatText", ChatData.toJson(data)));
            assertEquals("success", sent.getString("status"));
        }
        useDevice(context, b);
        JSONArray pushes = takePushes(b);
        // Only the last push, text 30, is delivered, so the device starts with one stored chat.
        deliver(pushes.getJSONObject(pushes.length() - 1));
        assertEquals(1, localChats(groupId).size());

        ActivityController<ChatListActivity1> screen = openChat(context, groupId, "Readers", "");
        // The first page (25 before the last one) comes from the server into the database and the list.
        TestHost.idleUntil(() -> rowCount(screen.get()) == 26, 10000);
        // Trace: stored text 30 plus 25 older ones from the server, texts 5 to 29, gives 26 rows;
        // texts 1 to 4 stay on the server.
        assertEquals("page text 5", textOf(screen.get(), 0));
        assertEquals("page text 30", textOf(screen.get(), 25));
        // The paged chats are written to the database, not only to the list.
        assertEquals(26, localChats(groupId).size());
    }
}
