/*
 * Checks one-to-one chats end to end through the chat screen: sending and receipts, long text
 * split into parts, emoji, and paging older chats from the server, either on opening or on a pull
 * to refresh. A one-to-one chat is opened and read locally under the negated user id of the other
 * person, while the server's copy is found by its text with serverChat. Each test switches the one
 * device between users with useDevice, runs queued jobs with TestHost.runJobs and waits for
 * background results with TestHost.idleUntil. The history helper seeds a chat of known length in
 * which only the newest chats are stored on the device.
 */
package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.model.ChatListItems;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** One-to-one text chats between two users of one server, each on their own device in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class OneToOneChatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    /**
     * {@code from} sends {@code to} the chats "old text 1" to "old text {@code sent}"; the device,
     * now {@code to}'s, gets the pushes of the last {@code stored} of them.
     */
    private void history(JSONObject from, JSONObject to, int sent, int stored) throws Exception {
        for (int i = 1; i <= sent; i++) {
            sendAs(from, to, "old text " + i);
        }
        useDevice(context, to);
        JSONArray pushes = takePushes(to);
        // Pushes are queued oldest first, so starting at length minus stored delivers the newest
        // ones; with 30 sent and 1 stored, only old text 30 is delivered.
        for (int i = pushes.length() - stored; i < pushes.length(); i++) {
            deliver(pushes.getJSONObject(i));
        }
    }

    /**
     * Wraps serverChat so it can be used inside an idleUntil condition; any error fails the test
     * as an AssertionError.
     */
    private static String serverStatus(String text) {
        try {
            return serverChat(text).getString("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void textTypedByAReachesBAndComesBackDeliveredThenRead() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");

        // A types and sends: the chat shows pending, then sent once ChatSendJobService has run.
        useDevice(context, a);
        ActivityController<ChatListActivity1> chatWithB = openChat(context, -id(b), "Bala", b.getString("pic"));
        typeAndSend(chatWithB.get(), "Hello Bala");
        assertEquals("Hello Bala", textOf(chatWithB.get(), 0));
        // Before the send job runs, the row shows the pending icon.
        assertEquals(R.drawable.ic_status_pending, statusIconOf(chatWithB.get(), 0));
        TestHost.runJobs(context);
        long bId = id(b);
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal(), 10000);
        assertEquals(R.drawable.ic_status_sent, statusIconOf(chatWithB.get(), 0));
        JSONObject onServer = serverChat("Hello Bala");
        assertEquals(id(a), onServer.getLong("fromUserID"));
        assertEquals(id(b), onServer.getLong("toUserID"));
        assertEquals("SENT", onServer.getString("status"));
        // The local row takes the server's chatID as its chat id once sent.
        assertEquals(onServer.getLong("chatID"), localChats(-id(b)).get(0).getChatId());
        chatWithB.pause().stop().destroy();

        // B's device gets the push, files the chat under A and tells the server it has it.
        useDevice(context, b);
        JSONArray pushes = deliverPushes(b);
        assertEquals(1, ofType(pushes, "newChat").length());
        // Delivering the push stores the chat under A's negated id; the job run next reports
        // receipt, which the server records as DELIVERED.
        assertEquals("Hello Bala", localChats(-id(a)).get(0).getChatData().getText());
        TestHost.runJobs(context);
        TestHost.idleUntil(() -> "DELIVERED".equals(serverStatus("Hello Bala")), 10000);

        // B opens the chat: it shows the text and reports it read.
        ActivityController<ChatListActivity1> chatWithA = openChat(context, -id(a), "Asha", a.getString("pic"));
        assertEquals("Hello Bala", textOf(chatWithA.get(), 0));
        // Only opening the chat on B's device moves the server status on to READ.
        TestHost.idleUntil(() -> "READ".equals(serverStatus("Hello Bala")), 10000);
        chatWithA.pause().stop().destroy();

        // Back on A's device the receipts arrive by push: delivered, then read.
        useDevice(context, a);
        chatWithB = openChat(context, -id(b), "Bala", b.getString("pic"));
        // Until the receipts are delivered, A's row still shows sent.
        assertEquals(R.drawable.ic_status_sent, statusIconOf(chatWithB.get(), 0));
        JSONArray receipts = takePushes(a);
        // Receipts are queued in the order they happened: received, then read.
        assertEquals("chatReceived", receipts.getJSONObject(0).getString("notificationType"));
        assertEquals("chatRead", receipts.getJSONObject(1).getString("notificationType"));
        // Each receipt push moves the local status and the icon one step, from sent to delivered
        // and then to read.
        deliver(receipts.getJSONObject(0));
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal(), 5000);
        assertEquals(R.drawable.ic_status_delivered, statusIconOf(chatWithB.get(), 0));
        deliver(receipts.getJSONObject(1));
        TestHost.idleUntil(() -> localChats(-bId).get(0).getChatStatus() == Constants.CHAT_STATUS.CHAT_READ.ordinal(), 5000);
        assertEquals(R.drawable.ic_status_read, statusIconOf(chatWithB.get(), 0));
    }

    @Test
    public void longTextGoesOutInNumberedPartsThatAllArrive() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        StringBuilder text = new StringBuilder();
        // Tokens "word<n> " are appended until the text holds at least 2500 characters, then it is
        // cut to exactly 2500.
        while (text.length() < 2500) {
            text.append("word").append(text.length()).append(' ');
        }
        String longText = text.substring(0, 2500);

        useDevice(context, a);
        ActivityController<ChatListActivity1> chat = openChat(context, -id(b), "Bala", b.getString("pic"));
        typeAndSend(chat.get(), longText);
        TestHost.runJobs(context);
        long bId = id(b);
        // Each part is a chat of its own, so the test waits until every one is CHAT_SENT.
        TestHost.idleUntil(() -> localChats(-bId).stream().allMatch(c -> c.getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal()), 10000);
        // The parts go out at once, so the server may number them in any order: they are ordered by their mark.
        java.util.Comparator<ChatListItems> byMark = java.util.Comparator.comparing(c -> c.getChatData().getText().substring(c.getChatData().getText().lastIndexOf(" ... (")));
        List<ChatListItems> parts = new java.util.ArrayList<>(localChats(-id(b)));
        // With single-digit part numbers, string order of the marks is part order.
        parts.sort(byMark);
        // A text of 2500 characters goes out as 3 parts.
        assertEquals(3, parts.size());
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String part = parts.get(i).getChatData().getText();
            assertTrue(part, part.endsWith(" ... (" + (i + 1) + " of 3)"));
            // Every mark " ... (n of 3)" is 13 characters long, so cutting that length strips any
            // part's mark, and the joined pieces must equal the typed text exactly.
            joined.append(part, 0, part.length() - " ... (1 of 3)".length());
        }
        assertEquals(longText, joined.toString());
        chat.pause().stop().destroy();

        useDevice(context, b);
        deliverPushes(b);
        List<ChatListItems> atB = new java.util.ArrayList<>(localChats(-id(a)));
        atB.sort(byMark);
        assertEquals(3, atB.size());
        for (int i = 0; i < 3; i++) {
            // B's copies, sorted the same way, match A's parts one for one.
            assertEquals(parts.get(i).getChatData().getText(), atB.get(i).getChatData().getText());
        }
    }

    @Test
    public void emojiTextArrivesAsTyped() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        useDevice(context, a);
        ActivityController<ChatListActivity1> chat = openChat(context, -id(b), "Bala", b.getString("pic"));
        // The emoji keyboard's button (its popup waits for the soft keyboard, which the host has none of).
        tap(chat.get().findViewById(R.id.btnEmojiEnableDisable));
        // Two emoji, each a surrogate pair.
        typeAndSend(chat.get(), "Party \uD83C\uDF89 tonight \uD83D\uDE00");
        TestHost.runJobs(context);
        TestHost.idleUntil(() -> {
            try {
                // serverChat finds the chat by part of its text.
                return serverChat("tonight") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        // The server's chatText is JSON whose text field must hold the emoji unchanged.
        assertEquals("Party \uD83C\uDF89 tonight \uD83D\uDE00", new JSONObject(serverChat("tonight").getString("chatText")).getString("text"));
        chat.pause().stop().destroy();

        useDevice(context, b);
        deliverPushes(b);
        ChatListActivity1 atB = openChat(context, -id(a), "Asha", a.getString("pic")).get();
        assertEquals("Party \uD83C\uDF89 tonight \uD83D\uDE00", textOf(atB, 0));
    }

    @Test
    public void anEmojiJoinedFromSeveralShowsOnOneLine() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        // A woman and a laptop, joined by a zero-width joiner into one emoji.
        sendAs(b, a, "At work \uD83D\uDC69\u200D\uD83D\uDCBB");
        useDevice(context, a);
        deliverPushes(a);
        ChatListActivity1 screen = openChat(context, -id(b), "Bala", b.getString("pic")).get();
        // The joined emoji must arrive with its joiner intact.
        assertEquals("At work \uD83D\uDC69\u200D\uD83D\uDCBB", textOf(screen, 0));
    }

    @Test
    public void olderChatsOfAOneToOneChatArePagedFromTheServer() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        // B sends 30, and only the newest, old text 30, is stored on A's device.
        history(b, a, 30, 1);
        assertEquals(1, localChats(-id(b)).size());

        ChatListActivity1 screen = openChat(context, -id(b), "Bala", b.getString("pic")).get();
        // Same paging as for groups: text 30 plus 25 from the server, texts 5 to 29, gives 26
        // rows.
        TestHost.idleUntil(() -> rowCount(screen) == 26, 10000);
        assertEquals("old text 5", textOf(screen, 0));
        assertEquals("old text 30", textOf(screen, 25));
    }

    /** A pull reads the next stored page and one server page older than it, not the whole history. */
    @Test
    public void aPullToRefreshBringsOnePageOfOlderChats() throws Exception {
        JSONObject a = newUser("Asha");
        JSONObject b = newUser("Bala");
        // The screen reads 200 stored chats at a time: 201 are stored, 30 older ones are only on the server.
        history(b, a, 231, 201);
        ChatListActivity1 screen = openChat(context, -id(b), "Bala", b.getString("pic")).get();
        // Only the newest 200 stored chats are shown at first, texts 32 to 231; text 31 stays in
        // the database.
        assertEquals(200, rowCount(screen));

        // SwipeRefreshLayout keeps its listener in the private field mListener; it is read by
        // reflection and onRefresh is called as a pull would call it.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeContainer))).onRefresh();
        // Trace: 200 rows plus stored text 31 plus a server page of 25, texts 6 to 30, gives 226.
        TestHost.idleUntil(() -> rowCount(screen) >= 226, 10000);
        // Idling a further second and then asserting exactly 226 shows that no second page follows
        // the first.
        com.app.selmeren.albums.Device.idle(1000);
        assertEquals(226, rowCount(screen));
        // Texts 1 to 5 remain on the server only.
        assertEquals("old text 6", textOf(screen, 0));
    }
}
