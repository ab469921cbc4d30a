/*
 * Drives the chat screen under Robolectric against a server reached through TestHost, checking
 * group actions end to end. Each test creates users and a group on the server with
 * GroupChatTest.newGroup. It then switches the one device to a user with useDevice, opens
 * ChatListActivity1 on a group or a one-to-one chat, and acts on a row or a view. Afterwards it
 * checks both the server's record and the pushes queued for the other users. Jobs go through the
 * TestHost.RecordingJobScheduler shadow and run only when a test calls TestHost.runJobs, and
 * asynchronous results are awaited with TestHost.idleUntil under a timeout in milliseconds.
 */
package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The chat screen's actions that concern groups: spam, delete for everyone, details, group links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class GroupActionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs the shared reset before each test, since every test builds its own users, groups
        // and device from scratch.
        reset();
    }

    /** A group chat sent by {@code from} from another device. */
    private static JSONObject sendInGroup(JSONObject from, long groupId, String text) throws Exception {
        ChatData data = new ChatData();
        data.setText(text);
        // A fresh nanoTime token per call keeps each send distinct, and chatText carries the
        // ChatData serialised to JSON, the same form the tests read back from the server.
        JSONObject answer = TestHost.call("/snais/groupChat/create", new JSONObject().put("token", System.nanoTime())
                .put("userID", id(from)).put("name", from.getString("name")).put("groupID", groupId)
                .put("chatCreateTime", System.currentTimeMillis()).put("chatText", ChatData.toJson(data)));
        // The whole server answer is the failure message, so a rejected send shows the server's
        // reason.
        assertEquals(answer.toString(), "success", answer.getString("status"));
        // The returned data holds the server's ids, such as groupChatID, which the spam test
        // compares against the report.
        return answer.getJSONObject("data");
    }

    @Test
    public void spamReportReachesTheGroupsAdmins() throws Exception {
        JSONObject admin = newUser("Bala");
        JSONObject member = newUser("Asha");
        // Bala creates the group and so is its admin; Asha is the subscribed member who reports
        // the chat.
        JSONObject group = GroupChatTest.newGroup(admin, member, "Market");
        long groupId = group.getLong("groupID");
        // Sent straight through the server, so the member's device learns of it only through the
        // pushes delivered below.
        JSONObject spam = sendInGroup(admin, groupId, "buy cheap watches");

        useDevice(context, member);
        deliverPushes(member);
        ChatListActivity1 screen = openChat(context, groupId, "Market", "").get();
        // The spam chat is the only chat in the group, so it is row 0.
        longPressRow(screen, 0);
        pressAction(screen, R.id.actionSpam);
        confirm();
        // The report reaches the server in the background, so the test waits up to 10 s until
        // exactly one reporter is listed.
        TestHost.idleUntil(() -> {
            try {
                return serverChat("buy cheap watches").getJSONArray("spamReportedBy").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        assertEquals(id(member), serverChat("buy cheap watches").getJSONArray("spamReportedBy").getLong(0));
        // The admin gets a groupChatSpam push naming the reporter; its data field is JSON held as
        // a string and must be parsed again to reach groupChatID.
        JSONObject report = ofType(takePushes(admin), "groupChatSpam").getJSONObject(0);
        assertEquals("Asha", report.getString("name"));
        assertEquals(spam.getLong("groupChatID"), new JSONObject(report.getString("data")).getLong("groupChatID"));
    }

    @Test
    public void groupChatDeletedForEveryoneLeavesTheOtherMembersDevice() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = GroupChatTest.newGroup(a, b, "Hikers");
        long groupId = group.getLong("groupID");
        useDevice(context, a);
        // Stores the group as its creator's app would, so the chat screen finds it on A's device.
        GroupChatTest.keepGroupOnDevice(context, group, a);
        ActivityController<ChatListActivity1> screen = openChat(context, groupId, "Hikers", "");
        typeAndSend(screen.get(), "wrong group, sorry");
        TestHost.runJobs(context);
        // The send runs as a job, and the test deletes only after the local row reaches CHAT_SENT,
        // once the server holds the chat.
        TestHost.idleUntil(() -> localChats(groupId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        longPressRow(screen.get(), 0);
        pressAction(screen.get(), R.id.actionDelete);
        pickItem(1);   // "Delete for everyone"
        // The row leaves A's screen, while the server keeps the chat and marks it deletedForAll.
        TestHost.idleUntil(() -> rowCount(screen.get()) == 0, 10000);
        assertTrue(serverChat("wrong group, sorry").getBoolean("deletedForAll"));
        screen.pause().stop().destroy();

        useDevice(context, b);
        JSONArray pushes = takePushes(b);
        // The new-chat push is delivered first, so the delete push finds a stored chat and the
        // count visibly drops from 1 to 0.
        deliver(ofType(pushes, "newGroupChat").getJSONObject(0));
        assertEquals(1, localChats(groupId).size());
        deliver(ofType(pushes, "groupChatDelete").getJSONObject(0));
        assertEquals(0, localChats(groupId).size());
    }

    @Test
    public void toolbarOpensTheGroupsDetails() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject group = GroupChatTest.newGroup(a, b, "Hikers");
        useDevice(context, a);
        GroupChatTest.keepGroupOnDevice(context, group, a);
        ChatListActivity1 screen = openChat(context, group.getLong("groupID"), "Hikers", "").get();
        tap(screen.findViewById(R.id.toolbar));
        // Robolectric records the started intent instead of launching it; the group id extra falls
        // back to 0 if missing, which would fail the check.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(group.getLong("groupID"), started.getLongExtra(Constants.GROUP_ID, 0));
    }

    @Test
    public void groupLinkInAChatOpensThatGroupsDetails() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        JSONObject other = newUser("Chitra");
        // Chitra's group, which A is not in, so A can reach it only through the link.
        JSONObject group = GroupChatTest.newGroup(other, b, "Cyclists");
        String uniqueName = group.getString("uniqueName");
        // The link ends in the group's unique name, the value the details screen must receive.
        sendAs(b, a, "Join us https://web.messenger.example/groups/" + uniqueName);

        useDevice(context, a);
        deliverPushes(a);
        // A one-to-one chat is opened under the negated user id of the other person.
        ChatListActivity1 screen = openChat(context, -id(b), "Bala", b.getString("pic")).get();
        TextView text = row(screen, 0).findViewById(R.id.txtChatMessage);
        // The message text must carry exactly one URLSpan, the group link.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);   // what a tap on the link does
        // Work posted to the main looper runs first, then any jobs the tap queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestHost.runJobs(context);
        TestHost.idleUntil(() -> {
            // peek leaves the intent queued, so the later getNextStartedActivity returns the same
            // one.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && GroupDetailsActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(uniqueName, started.getStringExtra("redirective_url"));
        // The group's details are also stored offline and can be read back with 0 and the unique
        // name.
        assertNotNull(DatabaseHandler.getInstance(context).getOfflineGroupDetails(0, uniqueName));
    }
}
