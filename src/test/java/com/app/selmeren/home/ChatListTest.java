/*
 * Robolectric tests of the home screen's chat list, run against the test server. Each test first
 * builds server state through Home's calls made as other users' devices: users, groups,
 * subscriptions and chats. It then signs one user in on this device, launches to MainActivity and
 * checks the rows Home reads off the list, the device database, the shared preferences or the
 * server's state. Home's static state carries from one test to the next, so setUp rebuilds it
 * before every test and the @After method closes every screen the test opened.
 */
package com.app.selmeren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.albums.Device;
import com.app.selmeren.fragments.GroupsListFragment;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.ExternalShareActivity;
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.login.Screens;
import com.app.selmeren.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The chat list: the user's chats from the server, search, the row actions and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ChatListTest {

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so the app's process-wide flags, lists
        // and database handle are put back to a new process's values before anything launches.
        Home.newProcess();
    }

    @After
    public void noUpdatePending() throws Exception {
        // Screens close first so their pending server requests finish before the release is reset.
        Home.closeAll();
        // Puts the server's app release back to version 0 and not compulsory, so the
        // compulsory-update test's 999 release cannot raise an update dialog in a later test.
        TestHost.testPost("/_test/appRelease", new JSONObject().put("androidVersion", 0).put("isAndroidCompulsory", false));
    }

    @Test
    public void theListShowsTheUsersChatsFromTheServerAndSearchFindsThemLocallyThenOnTheServer() throws Exception {
        JSONObject asha = Home.newUser("Asha List");
        JSONObject bala = Home.newUser("Bala List");
        JSONObject chen = Home.newUser("Chen List");
        // More chats than the list's first page (100), so that the list is not all on the phone.
        moreGroupsThanAPage(chen, asha, "Street %03d");
        // The groups and chats below come after the 101 street groups, so they are newer than all
        // of them.
        long hikers = Home.groupBy(bala, "Hikers Club", false);
        Home.subscribe(asha, hikers);
        long chess = Home.groupBy(chen, "Chess Night", false);
        Home.subscribe(asha, chess);
        Home.groupChat(bala, hikers, "Sunday at eight");
        Home.chat(chen, asha, "Your move");
        Home.chat(chen, asha, "Still there?");
        Home.chat(bala, asha, "Boots?");

        Home.signIn(asha);
        MainActivity main = Home.launch();

        // The expected order is the reverse of the steps above: Bala's chat came last, Chen's two
        // before it, then the Hikers chat, then Chess Night's creation, then the newest street
        // group.
        assertEquals(Arrays.asList("Bala List", "Chen List", "Hikers Club", "Chess Night", "Street 101"),
                Home.chatNames(main).subList(0, 5));
        // After launch only page 1 of Asha's chats has been fetched, because 105 chats exceed one
        // page of 100.
        assertEquals(1, Home.prefs().getInt("groups_page_number", 0));
        // Chen wrote two chats and Bala one, which gives the badges "2" and "1".
        assertEquals("2", Home.unreadBadge(Home.chatRow(main, "Chen List")));
        assertEquals("1", Home.unreadBadge(Home.chatRow(main, "Bala List")));

        // Chen adds Asha to a group her phone has not heard of yet.
        long walkers = Home.groupBy(chen, "Hill Walkers", false);
        // Asha is subscribed only on the server and no push is delivered, so this group is absent
        // from the phone and only a server search can find it.
        Home.as("/snais/group/bulkSubscribe", new JSONObject().put("userIDs", new JSONArray().put(asha.getLong("userID")))
                .put("admin", new JSONObject().put("userID", chen.getLong("userID")).put("groupID", walkers)));

        // Reading the list scrolled it to its end: the next page loads first.
        Home.await(() -> !GroupsListFragment.isPageLoadingInProgress);
        // The search is opened through the toolbar's menu item, and setQuery's true submits the
        // text as the keyboard's search key would.
        android.view.MenuItem searchItem = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        search.setIconified(false);
        search.setQuery("hik", true);
        Screens.idle();
        // "hik" matches only one chat name stored on the phone.
        assertEquals(Arrays.asList("Hikers Club"), Home.chatNames(main));

        search.setQuery("walk", true);
        Screens.idle();
        // No local chat matches "walk", which leaves the list empty and offers the search-more
        // button.
        assertTrue(Home.chatNames(main).isEmpty());
        Screens.tap(main.findViewById(R.id.btnSearchMore));
        // The server answer arrives asynchronously, so the test polls until the new group shows.
        Home.await(() -> Home.chatNames(main).contains("Hill Walkers"));
        assertEquals(Arrays.asList("Hill Walkers"), Home.chatNames(main));
    }

    /** 101 groups (one more than the list's first page) that {@code admin} makes and adds {@code member} to. */
    private static void moreGroupsThanAPage(JSONObject admin, JSONObject member, String nameFormat) throws Exception {
        // With "%03d" the names run from "Street 001" to "Street 101", one more than the page size
        // of 100.
        for (int i = 1; i <= 101; i++) {
            long group = Home.groupBy(admin, String.format(nameFormat, i), false);
            Home.as("/snais/group/bulkSubscribe", new JSONObject().put("userIDs", new JSONArray().put(member.getLong("userID")))
                    .put("admin", new JSONObject().put("userID", admin.getLong("userID")).put("groupID", group)));
        }
    }

    @Test
    public void theListsEndReachedOfflineLoadsTheNextPageOnceOnline() throws Exception {
        JSONObject asha = Home.newUser("Asha Pages");
        JSONObject chen = Home.newUser("Chen Pages");
        moreGroupsThanAPage(chen, asha, "Lane %03d");
        Home.signIn(asha);
        MainActivity main = Home.launch();
        assertEquals(1, Home.prefs().getInt("groups_page_number", 0));

        // The current network info is kept so that going back online restores the same object.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        // Scrolls through the list to its end while there is no active network.
        Home.chatNames(main);
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
        // Back online, reading the list reaches its end again, and the wait passes only once page
        // 2 has been fetched.
        Home.chatNames(main);
        Home.await(() -> Home.prefs().getInt("groups_page_number", 0) == 2);
    }

    @Test
    public void aGroupNumberedAsAUserLeavesThatUsersUnreadCountToTheUser() throws Exception {
        JSONObject asha = Home.newUser("Asha Number");
        JSONObject chen = Home.newUser("Chen Number");
        JSONObject bala = Home.newUser("Bala Number");
        long club = Home.groupBy(chen, "Number Club", false);
        // Groups and users are numbered apart: make a group that has Bala's number.
        while (club != bala.getLong("userID")) {
            if (club < bala.getLong("userID")) {
                club = Home.groupBy(chen, "Number Club", false);
            } else {
                bala = Home.newUser("Bala Number");
            }
        }
        // Asha is in the club and has a one-to-one chat with Bala, so the same number stands for a
        // group row and a user row on her phone.
        Home.subscribe(asha, club);
        Home.groupChat(chen, club, "Club news");
        Home.chat(bala, asha, "Hi Asha");

        Home.signIn(asha);
        MainActivity main = Home.launch();
        // Bala's row must count only Bala's one chat, not the club's chat that carries the same
        // number.
        assertEquals("1", Home.unreadBadge(Home.chatRow(main, "Bala Number")));
    }

    @Test
    public void closingTheSearchBringsBackEveryChatWithThoseThatCameMeanwhile() throws Exception {
        JSONObject asha = Home.newUser("Asha Search");
        JSONObject bala = Home.newUser("Bala Search");
        JSONObject chen = Home.newUser("Chen Search");
        long hikers = Home.groupBy(bala, "Search Hikers", false);
        Home.subscribe(asha, hikers);
        Home.chat(bala, asha, "Boots?");
        Home.signIn(asha);
        MainActivity main = Home.launch();

        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Tapping the search icon opens the field, unlike the first test, which expands the menu
        // item directly.
        Screens.tap(search.findViewById(androidx.appcompat.R.id.search_button));
        search.setQuery("hik", true);
        Screens.idle();
        assertEquals(Arrays.asList("Search Hikers"), Home.chatNames(main));
        // The close button clears the text (every chat shows again), Chen writes, and the close button closes the search.
        Screens.tap(search.findViewById(androidx.appcompat.R.id.search_close_btn));
        assertEquals(Arrays.asList("Bala Search", "About Selmeren", "Search Hikers"), Home.chatNames(main));
        Home.chat(chen, asha, "Hello from Chen");
        // Chen's chat reaches the phone as a push while the search is still open.
        Home.deliverAll(asha);
        // The text is now empty, so this second tap collapses the search, and the list it restores
        // includes Chen's new chat at the top.
        Screens.tap(search.findViewById(androidx.appcompat.R.id.search_close_btn));
        assertTrue(search.isIconified());
        assertEquals(Arrays.asList("Chen Search", "Bala Search", "About Selmeren", "Search Hikers"), Home.chatNames(main));
    }

    @Test
    public void chatsStartedByAShareOrABroadcastJoinTheOpenList() throws Exception {
        JSONObject asha = Home.newUser("Asha Started");
        JSONObject bala = Home.newUser("Bala Started");
        JSONObject chen = Home.newUser("Chen Started");
        JSONObject dina = Home.newUser("Dina Started");
        Home.signIn(asha);
        // Puts Bala, Chen and Dina in the phone's contacts so that they appear as share
        // recipients.
        ChatTestSupport.haveContacts(Home.app(), bala, chen, dina);
        MainActivity main = Home.launch();
        // Before any chat, the list holds only the "About Selmeren" row.
        assertEquals(Arrays.asList("About Selmeren"), Home.chatNames(main));

        // Text shared from another app to Bala.
        ExternalShareActivity share = Home.open(ExternalShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this").setClass(main, ExternalShareActivity.class));
        RecyclerView recipients = share.findViewById(R.id.recyclerViewMembers);
        // The recipient list fills asynchronously, so the rows are read only after its adapter has
        // items.
        Home.await(() -> recipients.getAdapter() != null && recipients.getAdapter().getItemCount() > 0);
        // Selects Bala alone by tapping the row whose name matches.
        for (int i = 0; i < Device.count(recipients); i++) {
            View row = ChatTestSupport.row(recipients, i);
            TextView name = row.findViewById(R.id.txtUserName);
            if (name != null && "Bala Started".contentEquals(name.getText())) {
                Screens.tap(row.findViewById(R.id.rootLayout));
            }
        }
        Screens.tap(share.findViewById(R.id.btnSendChat));
        // Sending asks for confirmation, which is accepted here.
        ChatTestSupport.confirm();
        // The main screen stays open throughout, so the new chat must join its list without a
        // relaunch.
        Home.await(() -> Home.chatNames(main).contains("Bala Started"));

        // A broadcast list of Chen and Dina, made on Asha's other phone, sends from its chat screen.
        JSONObject list = Home.as("/snais/broadcast/create", new JSONObject().put("fromUserID", asha.getLong("userID"))
                .put("toUserIDs", new JSONArray().put(chen.getLong("userID")).put(dina.getLong("userID")))).getJSONObject("data");
        ChatListActivity1.startActivityForBroadcast(main, list.getLong("broadcastID"), list.getString("broadcastListName"), "",
                list.getString("toUserIDs"), "Chen Started, Dina Started", true);
        ChatTestSupport.typeAndSend(Home.follow(main, ChatListActivity1.class), "Hello both");
        // Work the app scheduled runs only when the test asks, so it is run before waiting for the
        // two new rows.
        TestHost.runJobs(Home.app());
        Home.await(() -> Home.chatNames(main).containsAll(Arrays.asList("Chen Started", "Dina Started")));
    }

    @Test
    public void muteLockClearAndDeleteActOnAChat() throws Exception {
        JSONObject asha = Home.newUser("Asha Rows");
        JSONObject bala = Home.newUser("Bala Rows");
        long hikers = Home.groupBy(bala, "Row Hikers", false);
        Home.subscribe(asha, hikers);
        Home.groupChat(bala, hikers, "Trail is open");
        Home.chat(bala, asha, "Lunch?");
        Home.signIn(asha);
        MainActivity main = Home.launch();
        // On the device a one-to-one chat is keyed by the other user's id negated, as the mute,
        // lock and database checks below use it.
        long balaRow = -bala.getLong("userID");

        Home.longPress(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        // For an unlocked, unmuted one-to-one chat the row menu offers these four actions in this
        // order.
        assertEquals(Arrays.asList("Lock chat", "Clear messages", "Mute chat", "Delete chat"), Home.options());
        Home.pickOption("Mute chat");
        assertTrue(CommonUtils.checkIfGroupMute(Home.prefs(), balaRow));
        assertEquals(View.VISIBLE, Home.chatRow(main, "Bala Rows").findViewById(R.id.imgMuteGroup).getVisibility());

        // Lock: the password screen's Save button sets the password as the keyboard's Done does.
        Home.longPress(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        Home.pickOption("Lock chat");
        Intent lock = Screens.nextStarted(main);
        assertEquals(GroupPasswordActivity.class.getName(), lock.getComponent().getClassName());
        GroupPasswordActivity password = Home.open(GroupPasswordActivity.class, lock);
        ((EditText) password.findViewById(R.id.edtTxtGroupPassword)).setText("4321");
        Screens.tap(password.findViewById(R.id.btnSave));
        // A password that is accepted finishes the password screen.
        assertTrue(password.isFinishing());
        // The lock is recorded only after the home screen receives the password screen's result,
        // so the checks come after this step.
        Screens.returnResult(password, main, lock);
        assertTrue(Home.db().getGroupIsPasswordProtected(balaRow));
        assertEquals("4321", Home.prefs().getString("pref_group_password", ""));
        Home.longPress(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        // A locked chat offers only unlock and, since it is muted, unmute; clearing and deleting
        // are not offered.
        assertEquals(Arrays.asList("Unlock chat", "Unmute chat"), Home.options());
        // Closes the menu so the next long press's dialog is the one pickOption reads.
        ShadowDialog.getLatestDialog().dismiss();

        // A locked chat opens only with the password.
        Screens.tap(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        Intent verify = Screens.nextStarted(main);
        assertEquals(GroupPasswordActivity.class.getName(), verify.getComponent().getClassName());
        GroupPasswordActivity check = Home.open(GroupPasswordActivity.class, verify);
        ((EditText) check.findViewById(R.id.edtTxtGroupPassword)).setText("0000");
        Screens.tap(check.findViewById(R.id.btnSave));
        // A wrong password keeps the screen open and shows an error dialog instead of finishing.
        assertFalse(check.isFinishing());
        assertNotNull(Screens.shownDialog());

        Screens.shownDialog().dismiss();
        // With no accepted password no result comes back, so the check screen is finished by hand.
        check.finish();

        // Unlock with the password.
        Home.longPress(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        Home.pickOption("Unlock chat");
        Intent unlockIntent = Screens.nextStarted(main);
        GroupPasswordActivity unlock = Home.open(GroupPasswordActivity.class, unlockIntent);
        ((EditText) unlock.findViewById(R.id.edtTxtGroupPassword)).setText("4321");
        Screens.tap(unlock.findViewById(R.id.btnSave));
        // The unlock takes effect once the result reaches the home screen.
        Screens.returnResult(unlock, main, unlockIntent);
        assertFalse(Home.db().getGroupIsPasswordProtected(balaRow));

        // Clear the group's messages: gone here and, for Asha, on the server; the chat stays listed.
        Home.longPress(Home.chatRow(main, "Row Hikers").findViewById(R.id.rootLayout));
        Home.pickOption("Clear messages");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Clearing is asynchronous, so the test waits for the group's last chat to leave the local
        // database.
        Home.await(() -> Home.db().getLatestChatForGroup(hikers) == null);
        // The server does not remove the chat; it adds Asha's id to the chat's deletedFor list.
        assertTrue(chatFor(hikers, "Trail is open").getJSONArray("deletedFor").toString().contains(asha.getString("userID")));
        assertNotNull(Home.chatRow(main, "Row Hikers"));

        // Delete the one-to-one chat: the row goes, and the server keeps it out of the list until Bala writes again.
        Home.longPress(Home.chatRow(main, "Bala Rows").findViewById(R.id.rootLayout));
        Home.pickOption("Delete chat");
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Home.await(() -> Home.chatRow(main, "Bala Rows") == null);
        // Deleting removes the chat's local group record, not only its row.
        assertNull(Home.db().getGroupFromGroupId(balaRow));
        JSONObject page = Home.as("/snais/group/getGroupsByUserIDNewNew", new JSONObject()
                .put("userID", asha.getLong("userID")).put("pageNumber", 1).put("size", 100));
        // The server's first page for Asha now holds no users, so the deleted chat stays hidden on
        // another fetch.
        assertEquals(0, page.getJSONArray("users").length());
        Home.chat(bala, asha, "Are you cross?");
        page = Home.as("/snais/group/getGroupsByUserIDNewNew", new JSONObject()
                .put("userID", asha.getLong("userID")).put("pageNumber", 1).put("size", 100));
        // A new chat from Bala puts Bala back in the list, with that single chat.
        assertEquals(1, page.getJSONArray("users").length());
        assertEquals(1, page.getJSONArray("userChats").length());
    }

    @Test
    public void aCompulsoryUpdateIsAskedForAgainEachTimeTheListShows() throws Exception {
        JSONObject asha = Home.newUser("Asha Update");
        // A release numbered far above the app's with the compulsory flag set, so the launch must
        // ask for an update.
        TestHost.testPost("/_test/appRelease", new JSONObject().put("androidVersion", 999)
                .put("androidReleaseNote", "New chat list").put("isAndroidCompulsory", true));
        Home.signIn(asha);
        Home.launch();
        Home.await(() -> updateDialog() != null);
        updateDialog().dismiss();

        // Pausing and resuming the home screen stands for leaving and returning, and the dialog
        // must appear again after the earlier one was dismissed.
        Home.mainController().pause().resume();
        Screens.idle();
        assertNotNull(updateDialog());
    }

    /** The update dialog while it shows (the list's progress dialog may have come and gone after it). */
    private static android.app.Dialog updateDialog() {
        // Every shown dialog is searched rather than the latest one, because a progress dialog may
        // have been shown after the update dialog.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screens.texts(dialog).toString().contains("New chat list")) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void pullingTheListDownStartsItsRefresh() throws Exception {
        JSONObject asha = Home.newUser("Asha Pull");
        JSONObject bala = Home.newUser("Bala Pull");
        Home.chat(bala, asha, "Pull me");
        Home.signIn(asha);
        MainActivity main = Home.launch();
        // Lets the launch's delayed work finish, so the adapter recorded next is the settled one.
        Home.idle(500);
        Object shown = Home.chatList(main).getAdapter();

        Home.pullDown(Home.chatList(main));
        // The spinner shows; once it has sprung into place, the list is read again from the phone.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout spinner = main.findViewById(R.id.swipeRefreshChats);
        // Passes if the refresh spinner is still showing or the list has already been given a new
        // adapter by a finished refresh.
        assertTrue(spinner.isRefreshing() || shown != Home.chatList(main).getAdapter());
        // After the refresh the list still shows Bala's chat above the "About Selmeren" row.
        assertEquals(Arrays.asList("Bala Pull", "About Selmeren"), Home.chatNames(main));
    }

    /** The server's record of a chat, found by its text. */
    static JSONObject chatFor(long groupId, String text) throws Exception {
        JSONArray list = Home.serverState().getJSONObject("chats").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject chat = list.getJSONObject(i);
            // Matches by substring because chatText holds the text wrapped in JSON: a chat sent as
            // "Trail is open" is stored as {"text":"Trail is open"}.
            if (chat.getString("chatText").contains(text)) {
                return chat;
            }
        }
        // Fails the test when no server chat contains the text.
        throw new AssertionError("no chat " + text);
    }
}
