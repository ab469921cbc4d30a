/*
 * Checks how a chat's status moves on the server and on the sender's device, through the helpers
 * of ChatTestSupport. Users are created on the server, useDevice swaps in each user's own database
 * and preferences, the pushes the server kept are handed to the app's messaging service, and the
 * chat screen is driven under Robolectric. sentInTheFirstChat brings A's first chat to SENT before
 * any receipt is tried, so each later status change starts from a known state. The recording job
 * scheduler shadow holds scheduled jobs until TestHost.runJobs runs them.
 */
package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FirebaseJobDispatcherUtils;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Trigger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** The rules of a chat's status: pending, sent, delivered, read, in that order and never back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ChatStatusTest {

    /**
     * The one application context every test and helper works on; the devices differ only by the
     * files useDevice swaps into it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets currentUser back to -1, so the first useDevice of a test signs in fresh and does
        // not put aside files left by an earlier test.
        reset();
    }

    /** On A's device, the chat with B opened first and the text typed there, sent to the server. */
    private ActivityController<ChatListActivity1> sentInTheFirstChat(JSONObject a, JSONObject b, String text) throws Exception {
        useDevice(context, a);
        // A one-to-one conversation is keyed by the other user's id negated, so -id(b) is the chat
        // with B; localChats uses the same key.
        ActivityController<ChatListActivity1> chat = openChat(context, -id(b), "Bala", b.getString("pic"));
        typeAndSend(chat.get(), text);
        // Runs the jobs the send queued, which post the chat to the server.
        TestHost.runJobs(context);
        // Copied out first because id throws a checked exception, which the wait's lambda cannot.
        long bId = id(b);
        // Waits up to 10000 ms for the server's answer to mark the only local chat as SENT.
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        return chat;
    }

    @Test
    public void aLateDeliveryReceiptDoesNotTakeAReadChatBack() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        ActivityController<ChatListActivity1> chat = sentInTheFirstChat(a, b, "status check");
        // The chat id the server gave, read from the local row the send filled in.
        long chatId = localChats(-id(b)).get(0).getChatId();

        // B's devices say read first, then (late) received: the server keeps READ and tells A once.
        JSONObject read = TestHost.call("/snais/chat/wasRead", new JSONObject().put("chatIDs", new JSONArray().put(chatId)));
        // wasRead answers with the ids as array text, so one id gives "[id]".
        assertEquals("[" + chatId + "]", read.getJSONObject("data").getString("chatID"));
        TestHost.call("/snais/chat/received", new JSONObject().put("chatID", chatId));
        assertEquals("READ", serverChat("status check").getString("status"));
        JSONArray pushes = takePushes(a);
        // Exactly one push, so the late received call told A nothing more.
        assertEquals(1, pushes.length());
        assertEquals("chatRead", pushes.getJSONObject(0).getString("notificationType"));

        // On A's device the read receipt, then a stale delivery receipt: the chat stays read.
        deliver(pushes.getJSONObject(0));
        assertEquals(Constants.CHAT_STATUS.CHAT_READ.ordinal(), localChats(-id(b)).get(0).getChatStatus());
        // A stale receipt built by hand in the server's push shape; deliver passes every value on
        // as a string.
        deliver(new JSONObject().put("notificationType", "chatReceived").put("chatID", String.valueOf(chatId))
                .put("toUserID", String.valueOf(id(b))).put("fromUserID", String.valueOf(id(a))));
        assertEquals(Constants.CHAT_STATUS.CHAT_READ.ordinal(), localChats(-id(b)).get(0).getChatStatus());
        // The row's icon also stays on read, not only the stored status.
        assertEquals(R.drawable.ic_status_read, statusIconOf(chat.get(), 0));
    }

    @Test
    public void theFirstChatWithAContactShowsItsDeliveryWhileOpen() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        ActivityController<ChatListActivity1> chat = sentInTheFirstChat(a, b, "first words");
        long bId = id(b);

        // B's phone reports it received; the receipt reaches A while the chat is still open.
        TestHost.call("/snais/chat/received", new JSONObject().put("chatID", localChats(-bId).get(0).getChatId()));
        // deliverPushes also idles the main looper, so the open screen has redrawn before the
        // checks.
        assertEquals("chatReceived", deliverPushes(a).getJSONObject(0).getString("notificationType"));
        assertEquals(Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal(), localChats(-bId).get(0).getChatStatus());
        assertEquals(R.drawable.ic_status_delivered, statusIconOf(chat.get(), 0));
    }

    @Test
    public void theDispatcherJobAlsoReportsDeliveryAndClearsThePendingReceipt() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        // Posted as A's other device would, so only B's device is in use here.
        JSONObject sent = sendAs(a, b, "via the dispatcher");
        long chatId = sent.getLong("chatID");

        useDevice(context, b);
        deliverPushes(b);   // files the chat and keeps its delivery receipt pending
        SharedPreferences prefs = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        assertTrue(CommonUtils.getChatIdsFromPendingDeliveredAcknowledgeBuffer(prefs).contains(chatId));

        // The receipt goes out through the jobschedulers job, as the dispatcher runs it.
        Bundle extras = new Bundle();
        extras.putLong(Constants.CHAT_ID, chatId);
        FirebaseJobDispatcher dispatcher = FirebaseJobDispatcherUtils.getInstance(context);
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(com.app.selmeren.jobschedulers.ChatDeliveredJobService.class)
                .setTag(String.valueOf(chatId)).setTrigger(Trigger.NOW).setExtras(extras).build());
        // serverChat throws checked exceptions, so any failure is turned into an AssertionError
        // inside the wait.
        TestHost.idleUntil(() -> {
            try {
                return "DELIVERED".equals(serverChat("via the dispatcher").getString("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        // The pending receipt is removed only after the server has accepted it, so this is a
        // second wait.
        TestHost.idleUntil(() -> !CommonUtils.getChatIdsFromPendingDeliveredAcknowledgeBuffer(prefs).contains(chatId), 10000);
        // The server passes the delivery on to A as a chatReceived push.
        assertEquals("chatReceived", takePushes(a).getJSONObject(0).getString("notificationType"));
    }

    @Test
    public void aReceiptForAnUnknownChatIsRefused() throws Exception {
        JSONObject answer = TestHost.call("/snais/chat/received", new JSONObject().put("chatID", 99_999_999L));
        assertEquals("fail", answer.getString("status"));
        // A refused call carries no data part, only its status.
        assertFalse(answer.has("data"));
    }
}
