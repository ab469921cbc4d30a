/*
 * Tests the chat screen's actions on A's one-to-one chat with B, driven through ChatTestSupport
 * helpers and checked against the test server reached by TestHost. setUp has B send A two texts
 * through the server, then switches the device to A, delivers A's pushes and runs the scheduled
 * jobs, so rows 0 and 1 of the screen are "first from Bala" and "second from Bala". Some tests
 * switch the device to B afterwards and take or deliver B's pushes, to check what the other side
 * sees. Waits use TestHost.idleUntil with a time limit, because sending and deleting finish
 * through jobs and server calls and not on the same step.
 */
package com.app.selmeren.chat;

import static com.app.selmeren.chat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.StarredMessagesActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.constants.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/**
 * The chat screen's actions on a one-to-one chat in which B (from B's device, through the server)
 * wrote A two texts and A's device has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ChatActionsTest {

    /**
     * The application context, shared by the preferences, the database, the clipboard and every
     * screen built in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private JSONObject a;
    private JSONObject b;
    private JSONObject first;
    private JSONObject second;

    @Before
    public void setUp() throws Exception {
        reset();
        a = newUser("Asha");
        b = newUser("Bala");
        // Both texts come from B through the server, and their server records are kept, so tests
        // can compare their chatIDs with replies and deletions.
        first = sendAs(b, a, "first from Bala");
        second = sendAs(b, a, "second from Bala");
        useDevice(context, a);
        // A's pushes are delivered and the jobs run before any screen opens, so the two texts are
        // already stored on the device.
        deliverPushes(a);
        TestHost.runJobs(context);
    }

    private ActivityController<ChatListActivity1> openChatWithB() throws Exception {
        // The chat is keyed by B's id negated, the key used for one-to-one chats throughout these
        // tests.
        return openChat(context, -id(b), "Bala", b.getString("pic"));
    }

    /** Sends a text from the screen and waits until the server has it. */
    private JSONObject sendFromScreen(ChatListActivity1 screen, String text) throws Exception {
        // A text counts as sent only once the server has it and the local copy with the same text
        // is marked CHAT_SENT. The chat is read under the id the screen was opened with. The
        // server's record of the text is returned.
        typeAndSend(screen, text);
        TestHost.runJobs(context);
        TestHost.idleUntil(() -> {
            try {
                return serverChat(text) != null && localChats(screen.getIntent().getLongExtra(Constants.GROUP_ID, 0)).stream()
                        .anyMatch(c -> c.getChatStatus() == Constants.CHAT_STATUS.CHAT_SENT.ordinal() && text.equals(c.getChatData().getText()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        return serverChat(text);
    }

    @Test
    public void replyFromTheSelectionQuotesTheChatHereAndOnTheServer() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        // Long-pressing row 1 selects "second from Bala", and the reply card then quotes that
        // text.
        longPressRow(screen, 1);
        pressAction(screen, R.id.actionReply);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardBottomReplyView).getVisibility());
        assertEquals("second from Bala", shown(screen.findViewById(R.id.cardBottomReplyView).findViewById(R.id.chatBody)));

        JSONObject reply = sendFromScreen(screen, "Yes, see you");
        // The reply sent from the screen carries the quoted chat's server id in inReplyOf, and the
        // new row 2 shows the reply view.
        assertEquals(second.getLong("chatID"), reply.getLong("inReplyOf"));
        assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.chatReplyView).getVisibility());

        useDevice(context, b);
        JSONArray pushes = takePushes(b);
        // B's newChat push carries the same inReplyOf, so B's device can quote the chat too.
        assertEquals(second.getLong("chatID"), new JSONObject(ofType(pushes, "newChat").getJSONObject(0).getString("data")).getLong("inReplyOf"));
    }

    @Test
    public void copyPutsTheSelectedTextsOnTheClipboard() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        longPressRow(screen, 0);
        tapRow(screen, 1);
        pressAction(screen, R.id.actionCopy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both selected texts are copied in row order, separated by one blank line.
        assertEquals("first from Bala\n\nsecond from Bala", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void starredChatIsListedInStarredMessages() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        longPressRow(screen, 1);
        pressAction(screen, R.id.actionStar);
        // Only the starred row shows the star, and the starred messages screen lists that single
        // chat.
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.chatStarred).getVisibility());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.chatStarred).getVisibility());

        StarredMessagesActivity starred = Robolectric.buildActivity(StarredMessagesActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = starred.findViewById(R.id.recyclerViewStarredMessages);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView text = row(list, 0).findViewById(R.id.txtChatMessage);
        assertEquals("second from Bala", shown(text));
    }

    @Test
    public void deleteForEveryoneRemovesTheChatOnTheOtherDeviceToo() throws Exception {
        ActivityController<ChatListActivity1> controller = openChatWithB();
        ChatListActivity1 screen = controller.get();
        // A's own text becomes row 2, so it is the one selected and deleted for everyone.
        JSONObject oops = sendFromScreen(screen, "oops wrong chat");
        longPressRow(screen, 2);
        pressAction(screen, R.id.actionDelete);
        // For A's own chat the second choice is "Delete for everyone"; the screen drops to two
        // rows, the server flags the chat deletedForAll, and A's device keeps the two texts from
        // B.
        pickItem(1);   // "Delete for everyone"
        TestHost.idleUntil(() -> rowCount(screen) == 2, 10000);
        assertTrue(serverChat("oops wrong chat").getBoolean("deletedForAll"));
        assertEquals(2, localChats(-id(b)).size());
        controller.pause().stop().destroy();

        useDevice(context, b);
        JSONArray pushes = takePushes(b);
        // B's device must get the text from its newChat push before the deleteChat push can remove
        // it, so the count goes from 1 to 0.
        deliver(ofType(pushes, "newChat").getJSONObject(0));
        assertEquals(1, localChats(-id(a)).size());
        JSONObject delete = ofType(pushes, "deleteChat").getJSONObject(0);
        // The deleteChat push gives the deleted ids as a JSON array string, one id here.
        assertEquals("[" + oops.getLong("chatID") + "]", delete.getString("chatID"));
        deliver(delete);
        assertEquals(0, localChats(-id(a)).size());
    }

    @Test
    public void deleteForMeKeepsTheChatForTheOtherUser() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        longPressRow(screen, 0);
        pressAction(screen, R.id.actionDelete);
        // A received chat offers only "Delete"; it is hidden for A alone, since the server lists
        // only A in deletedFor and still returns both texts to B.
        pickItem(0);   // the only choice for a received chat: "Delete"
        TestHost.idleUntil(() -> rowCount(screen) == 1, 10000);
        JSONObject onServer = serverChat("first from Bala");
        assertFalse(onServer.getBoolean("deletedForAll"));
        assertEquals("[" + id(a) + "]", onServer.getJSONArray("deletedFor").toString());
        JSONArray forB = TestHost.call("/snais/chat/getConversation", new JSONObject().put("userID", id(b))
                .put("otherUserID", id(a)).put("lastChatID", 0)).getJSONArray("data");
        assertEquals(2, forB.length());
    }

    @Test
    public void clearChatEmptiesItHereAndOnTheServerForThisUserOnly() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        // Clearing asks for a confirmation; afterwards A's screen, A's device and A's copy of the
        // conversation on the server are empty, while B still gets both texts.
        pressAction(screen, R.id.actionClearMessage);
        confirm();
        TestHost.idleUntil(() -> rowCount(screen) == 0, 10000);
        assertEquals(0, localChats(-id(b)).size());
        JSONObject forA = new JSONObject().put("userID", id(a)).put("otherUserID", id(b)).put("lastChatID", 0);
        assertEquals(0, TestHost.call("/snais/chat/getConversation", forA).getJSONArray("data").length());
        JSONObject forB = new JSONObject().put("userID", id(b)).put("otherUserID", id(a)).put("lastChatID", 0);
        assertEquals(2, TestHost.call("/snais/chat/getConversation", forB).getJSONArray("data").length());
    }

    @Test
    public void searchStepsThroughMatchesAndSaysWhenThereIsNone() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        android.view.MenuItem search = toolbar.getMenu().findItem(R.id.searchChats);
        assertTrue(search.isVisible());
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) search.getActionView();
        searchView.setIconified(false);
        // Upper-case "BALA" finds texts containing "Bala", and the next and previous arrows
        // appear; a query with no match hides them and shows the no-result toast.
        searchView.setQuery("BALA", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.actionDownward).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.actionUpward).isVisible());

        searchView.setQuery("nothing like this", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.actionDownward).isVisible());
        assertEquals(context.getString(R.string.no_result_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheSearchByTheArrowOrBackGivesBackTheMessageField() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        tap(toolbar.findViewById(androidx.appcompat.R.id.search_button));
        assertFalse(screen.findViewById(R.id.edtTxtChatMessage).isShown());
        // The first ImageButton in the toolbar is tapped as the arrow that closes the search; the
        // message field shows again and a text can be sent.
        tap(com.app.selmeren.login.Screens.findFirst(toolbar, android.widget.ImageButton.class));
        assertTrue(screen.findViewById(R.id.edtTxtChatMessage).isShown());
        typeAndSend(screen, "after the arrow");

        tap(toolbar.findViewById(androidx.appcompat.R.id.search_button));
        // Back is sent as a key press and release; it closes the search and leaves the screen
        // open, so a text can still be sent afterwards.
        for (int action : new int[]{android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            screen.getWindow().getDecorView().dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        typeAndSend(screen, "after Back");
    }

    @Test
    public void selectionModeOffersOnlyTheSelectionActionsAndTheChatsMenuNone() throws Exception {
        java.util.List<Integer> selection = java.util.Arrays.asList(R.id.actionStar, R.id.actionSpam, R.id.actionForward,
                R.id.actionReply, R.id.actionCopy, R.id.actionDelete, R.id.actionShare);
        ChatListActivity1 screen = openChatWithB().get();
        // Without a selection the toolbar shows the chat's own items, such as clearing it, and
        // none of the selection actions.
        assertTrue(shownActions(screen).contains(R.id.actionClearMessage));
        assertTrue(java.util.Collections.disjoint(selection, shownActions(screen)));
        longPressRow(screen, 1);
        assertTrue(shownActions(screen).contains(R.id.actionForward));
        assertTrue(selection.containsAll(shownActions(screen)));
        // Tapping the only selected row unselects it, which ends selection mode and restores the
        // chat's menu.
        tapRow(screen, 1);   // nothing selected: selection ends
        assertTrue(shownActions(screen).contains(R.id.actionClearMessage));
        assertTrue(java.util.Collections.disjoint(selection, shownActions(screen)));
    }

    /** The ids of the actions that the toolbar offers (on the bar or in its overflow). */
    private static java.util.List<Integer> shownActions(ChatListActivity1 screen) {
        // Reads the toolbar's menu and keeps each item that is visible, in menu order.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                shown.add(menu.getItem(i).getItemId());
            }
        }
        return shown;
    }

    @Test
    public void afterABlocksBTheChatsOfBAreRefusedUntilUnblocked() throws Exception {
        ActivityController<ChatListActivity1> controller = openChatWithB();
        comeBack(controller);
        ChatListActivity1 screen = controller.get();
        // The item shows once the other user's details came.
        TestHost.idleUntil(() -> ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).isVisible(), 10000);
        assertEquals(context.getString(R.string.block_user),
                ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).getTitle().toString());
        pressAction(screen, R.id.actionBlockUser);
        confirm();
        // After confirming, the title turns to "unblock", and the server's blocks record holds B
        // under A's id.
        TestHost.idleUntil(() -> context.getString(R.string.unblock_user).equals(
                ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).getTitle().toString()), 10000);
        assertTrue(TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("blocks")
                .getJSONObject(String.valueOf(id(a))).has(String.valueOf(id(b))));
        controller.pause().stop().destroy();

        // B's app sends: the server refuses it, the chat stays pending on B's device and A gets nothing.
        useDevice(context, b);
        // A's pushes are emptied first, so the later check sees only what B's blocked text would
        // have caused.
        takePushes(a);
        ActivityController<ChatListActivity1> atB = openChat(context, -id(a), "Asha", a.getString("pic"));
        // A one-element array lets the anonymous receiver store the failure message it receives.
        final String[] failure = new String[1];
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                failure[0] = intent.getStringExtra(Constants.CHAT_FAILED_MESSAGE);
            }
        }, new android.content.IntentFilter(Constants.CHAT_SENT_FAILED));
        typeAndSend(atB.get(), "are you there?");
        TestHost.runJobs(context);
        TestHost.idleUntil(() -> failure[0] != null, 10000);
        assertEquals("You can't send messages to this user", failure[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, serverChat("are you there?"));
        // B's refused text stays as the last chat on B's device, still pending; the server holds
        // no copy and A gets no push.
        assertEquals(Constants.CHAT_STATUS.CHAT_PENDING.ordinal(), localChats(-id(a)).get(localChats(-id(a)).size() - 1).getChatStatus());
        assertEquals(0, takePushes(a).length());
        atB.pause().stop().destroy();

        // A unblocks from the same menu: B's next chat goes through.
        useDevice(context, a);
        // Back on A's device, the same menu item now reads "unblock"; confirming turns it back to
        // "block".
        controller = openChatWithB();
        comeBack(controller);
        ChatListActivity1 again = controller.get();
        TestHost.idleUntil(() -> context.getString(R.string.unblock_user).equals(
                ((androidx.appcompat.widget.Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).getTitle().toString()), 10000);
        pressAction(again, R.id.actionBlockUser);
        confirm();
        TestHost.idleUntil(() -> context.getString(R.string.block_user).equals(
                ((androidx.appcompat.widget.Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).getTitle().toString()), 10000);
        // B sending A a text through the server checks that B can send again now that A has
        // unblocked him.
        sendAs(b, a, "back again");
    }

    @Test
    public void toolbarOpensTheOtherUsersProfile() throws Exception {
        ChatListActivity1 screen = openChatWithB().get();
        tap(screen.findViewById(R.id.toolbar));
        // Tapping the toolbar starts the profile screen with B's id as its USER_ID extra.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id(b), started.getLongExtra(Constants.USER_ID, 0));
    }

    @Test
    public void lastSeenShowsWhetherTheOtherUserIsOnline() throws Exception {
        // The server is told B opened the app, so the screen's subtitle should read "Online" once
        // it has asked the server for B's status.
        TestHost.call("/snais/status/userAppOpened", new JSONObject().put("userID", id(b)));
        ActivityController<ChatListActivity1> controller = openChatWithB();
        comeBack(controller);
        TextView subtitle = controller.get().findViewById(R.id.toolbarSubTitle);
        TestHost.idleUntil(() -> "Online".equals(subtitle.getText().toString()), 10000);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }
}
