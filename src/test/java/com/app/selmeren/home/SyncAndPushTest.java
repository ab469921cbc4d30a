/*
 * Drives the app in Robolectric against the test server through the Home helpers: each test
 * creates users and activity on the server, then checks what reaches the local database, the chat
 * list badges and the server's own state. The first test covers catching up by sync after time
 * away and then by push, the second sends one push of each kind through deliver or deliverAll and
 * checks where it lands, and the third enqueues the background job services directly. Scheduled
 * work only runs when a test calls TestHost.runJobs, whose result the tests compare against job
 * counts, so every step that expects a job's effect calls it first.
 */
package com.app.selmeren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.ProcessExit;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.background.GetDataFromDbJobService;
import com.app.selmeren.background.GetRecentChatsJobService;
import com.app.selmeren.background.GroupDetailsDownloadJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.jobschedulers.EveryFiveMinutesJobScheduler;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.utils.FirebaseJobDispatcherUtils;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.material.tabs.TabLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Chats and events reaching the device: the data sync, the pushes, and the background jobs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class SyncAndPushTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from Home.newProcess rather than from whatever the previous test left
        // behind.
        Home.newProcess();
    }

    @After
    public void closeScreens() {
        // Tests here launch MainActivity more than once, so every screen opened is closed before
        // the next test.
        Home.closeAll();
    }

    /**
     * Scans the chats list of the server's state snapshot for the chat with this id and returns
     * its delivery status.
     */
    private static String serverStatus(long chatId) throws Exception {
        org.json.JSONArray list = Home.serverState().getJSONObject("chats").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("id") == chatId) {
                return list.getJSONObject(i).getString("status");
            }
        }
        // A missing chat fails the test at the lookup instead of returning null into a later
        // assertion.
        throw new AssertionError("no chat " + chatId);
    }

    private static String chatsBadge(MainActivity main) {
        // Reads the badge from the custom view of the tab at GROUPS_TAB_ID.
        TextView badge = ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.GROUPS_TAB_ID)
                .getCustomView().findViewById(R.id.notificationBadge);
        // A badge that is hidden but still holds text reads as an empty string, so callers can
        // test with isEmpty.
        return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void aChatFromAnotherUserArrivesThroughSyncAndThroughPushWithAnUnreadCount() throws Exception {
        JSONObject asha = Home.newUser("Asha Sync");
        JSONObject bala = Home.newUser("Bala Sync");
        long club = Home.groupBy(bala, "Book Club", false);
        Home.subscribe(asha, club);
        Home.groupChat(bala, club, "Chapter one tonight");
        Home.signIn(asha);
        MainActivity main = Home.launch();
        // The first launch's jobs run and settle, and takePushes then drops the pushes queued so
        // far, so only what Bala sends next is pending.
        TestHost.runJobs(main);
        Home.idle(300);
        Home.takePushes(asha);

        // While the phone was away, Bala wrote to Asha and to the club, and added her to a new group.
        long direct = Home.chat(bala, asha, "Did you finish it?");
        Home.groupChat(bala, club, "Chapter two next week");
        long poets = Home.groupBy(bala, "Poets Corner", false);
        // Bala, as admin, adds Asha to the new group on the server, so the group exists there but
        // has no row on the phone when its chat arrives.
        Home.as("/snais/group/bulkSubscribe", new JSONObject().put("userIDs", new org.json.JSONArray().put(asha.getLong("userID")))
                .put("admin", new JSONObject().put("userID", bala.getLong("userID")).put("groupID", poets)));
        Home.groupChat(bala, poets, "Welcome, Asha");
        // These pushes are dropped, so the chats can reach the phone only through the sync.
        Home.takePushes(asha);

        // Asha opens the app again: the chat list asks for a sync.
        MainActivity again = Home.launch();
        // The relaunch must schedule at least one job, and the sync only happens once runJobs runs
        // it.
        assertTrue(TestHost.runJobs(again) > 0);
        Home.await(() -> Home.chatRow(again, "Bala Sync") != null);
        Home.idle(300);
        // A one-to-one chat is stored under the other user's id negated, so Bala's chat with Asha
        // is row -userID; a userID of 42 gives row -42.
        assertEquals("Did you finish it?", Home.db().getLatestChatForGroup(-bala.getLong("userID")).getChatData().getText());
        long balaRow = -bala.getLong("userID");
        Home.await(() -> Home.db().getUnreadCountByGroupId(balaRow) == 1);
        Home.await(() -> "1".equals(Home.unreadBadge(Home.chatRow(again, "Bala Sync"))));
        assertEquals("Chapter two next week", Home.db().getLatestChatForGroup(club).getChatData().getText());
        // The sync also reports back to the server, which now marks the direct chat DELIVERED.
        assertEquals("DELIVERED", serverStatus(direct));
        // The new group's details were fetched for its chat.
        Home.await(() -> Home.db().getGroupFromGroupId(poets) != null);
        assertEquals("Poets Corner", Home.db().getGroupFromGroupId(poets).getGroupName());
        // Its chat, which came before the group had a row, is kept and counted.
        Home.await(() -> Home.db().getLatestChatForGroup(poets) != null);
        assertEquals("Welcome, Asha", Home.db().getLatestChatForGroup(poets).getChatData().getText());
        assertEquals(1, Home.db().getUnreadCountByGroupId(poets));
        List<JSONObject> toBala = Home.takePushes(bala);
        // The last push Bala receives is the chatReceived notice that follows Asha's phone taking
        // the chats.
        assertEquals("chatReceived", toBala.get(toBala.size() - 1).getString("notificationType"));

        // Online again: the next chat comes as a push.
        Home.chat(bala, asha, "Hello?");
        // deliverAll returns the notificationType of each push it hands over, so exactly one
        // newChat push reached the phone.
        assertEquals(Home.deliverAll(asha).toString(), "[newChat]");
        Home.idle(300);
        assertEquals("Hello?", Home.db().getLatestChatForGroup(-bala.getLong("userID")).getChatData().getText());
        // The unread count of Bala's row goes from 1 to 2, and the tab badge shows a value.
        assertEquals("2", Home.unreadBadge(Home.chatRow(again, "Bala Sync")));
        assertFalse(chatsBadge(again).isEmpty());
        // A push seen twice is stored once.
        Home.chat(bala, asha, "Once");
        JSONObject once = Home.takePushes(asha).get(0);
        Home.deliver(once);
        Home.deliver(once);
        // The count goes from 2 to 3, not 4, so the second delivery of the same push is not stored
        // again.
        assertEquals(3, Home.db().getUnreadCountByGroupId(-bala.getLong("userID")));
    }

    @Test
    public void eachKindOfPushLandsWhereTheAppKeepsIt() throws Exception {
        JSONObject asha = Home.newUser("Asha Push");
        JSONObject bala = Home.newUser("Bala Push");
        long garden = Home.groupBy(bala, "Garden Club", false);
        Home.signIn(asha);
        MainActivity main = Home.launch();

        // A group chat of a group the phone does not have yet brings the group along.
        Home.subscribe(asha, garden);
        // The subscription's own pushes are dropped, so the group reaches the phone only through
        // the group chat's push.
        Home.takePushes(asha);
        Home.groupChat(bala, garden, "Seeds on Saturday");
        Home.deliverAll(asha);
        GroupListItems group = Home.db().getGroupFromGroupId(garden);
        assertNotNull(group);
        assertEquals("Garden Club", group.getGroupName());
        // The group row was created from that one push, with its chat counted as unread.
        assertEquals(1, Home.db().getUnreadCountByGroupId(garden));

        // Role changes add a line to the group's chat and change Asha's relation.
        Home.as("/snais/group/makeEditor", new JSONObject().put("userID", asha.getLong("userID")).put("groupID", garden)
                .put("admin", new JSONObject().put("userID", bala.getLong("userID"))));
        assertEquals("[editorAdded]", Home.deliverAll(asha).toString());
        // The relation is stored as the ordinal of USER_GROUP_RELATION.
        assertEquals(Constants.USER_GROUP_RELATION.EDITOR.ordinal(), Home.db().getGroupFromGroupId(garden).getMyGroupRelation());
        assertEquals("Asha Push is now an editor of Garden Club", Home.db().getLatestChatForGroup(garden).getChatData().getNotification());

        // A chat deleted by its sender for everyone leaves the phone too.
        long first = Home.chat(bala, asha, "Wrong chat");
        // This push is kept to be delivered again after logout.
        JSONObject wrong = Home.takePushes(asha).get(0);
        Home.deliver(wrong);
        assertNotNull(Home.db().getLatestChatForGroup(-bala.getLong("userID")));
        Home.as("/snais/chat/deleteMessages", new JSONObject().put("fromUserID", bala.getLong("userID"))
                .put("toUserID", asha.getLong("userID")).put("chatID", first));
        // Bala deletes the chat for everyone, and the resulting push removes it from Asha's phone.
        assertEquals("[deleteChat]", Home.deliverAll(asha).toString());
        assertNull(Home.db().getLatestChatForGroup(-bala.getLong("userID")));

        // Removed from a group: the group leaves the phone.
        Home.as("/snais/group/unSubscribe", new JSONObject().put("userID", asha.getLong("userID")).put("groupID", garden)
                .put("admin", new JSONObject().put("userID", bala.getLong("userID"))));
        assertEquals("[groupUnSubscribed]", Home.deliverAll(asha).toString());
        assertNull(Home.db().getGroupFromGroupId(garden));

        // Signed out from every device: the phone logs out.
        Home.as("/snais/logoutFromAllDevices", new JSONObject().put("userID", asha.getLong("userID")));
        assertEquals("[logoutFromAll]", Home.deliverAll(asha).toString());
        // The jobs the logout push scheduled run inside ProcessExit.trap, and the wait ends once
        // the app has asked for its process to exit.
        ProcessExit.trap(() -> {
            TestHost.runJobs(main);
            Home.await(ProcessExit::happened);
        });
        assertTrue(ProcessExit.happened());
        assertFalse(Home.prefs().getBoolean("pref_is_logged_in", false));
        // Once signed out, pushes are dropped: the deleted chat's push, come again, stays out.
        Home.deliver(wrong);
        assertNull(Home.db().getLatestChatForGroup(-bala.getLong("userID")));
    }

    @Test
    public void theBackgroundJobsFetchDetailsAndRecentChats() throws Exception {
        JSONObject asha = Home.newUser("Asha Jobs");
        JSONObject bala = Home.newUser("Bala Jobs");
        long band = Home.groupBy(bala, "Brass Band", false);
        Home.subscribe(asha, band);
        Home.signIn(asha);
        MainActivity main = Home.launch();
        TestHost.runJobs(main);

        // Group details, by id and by unique name, and a user's details, kept for offline use.
        GroupDetailsDownloadJobService.enqueueWork(main, new Intent().putExtra(Constants.GROUP_ID, band));
        GroupDetailsDownloadJobService.enqueueWork(main, new Intent().putExtra(Constants.GROUP_ID, -bala.getLong("userID")));
        List<String> heard = new ArrayList<>();
        // The receiver is registered before runJobs, because the GROUP_DETAILS_DOWNLOADED
        // broadcasts are sent only when the jobs run.
        LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new android.content.IntentFilter(Constants.GROUP_DETAILS_DOWNLOADED));
        // (with every chat on the screen, the list may also have asked for its next page)
        assertTrue(TestHost.runJobs(main) >= 2);
        // One broadcast is expected for each of the two enqueued downloads.
        Home.await(() -> heard.size() == 2);
        OfflineGroupData details = Home.db().getOfflineGroupDetails(band, null);
        assertTrue(details.getDetails().contains("\"admins\""));
        // The unique name as the server gave it, here "Brass Band" lowercased without its space.
        assertEquals("brassband", details.getGroupUniqueName());
        assertTrue(Home.db().getOfflineGroupDetails(-bala.getLong("userID"), null).getDetails().contains("Bala Jobs"));

        // Recent chats: the job fetches what happened meanwhile and tells the screens.
        Home.groupChat(bala, band, "Practice moved");
        Home.chat(bala, asha, "Bring the tuba");
        // These pushes are dropped, so the two chats reach the phone only through the recent-chats
        // job.
        Home.takePushes(asha);
        heard.clear();
        LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new android.content.IntentFilter("recentChatsFetched"));
        GetRecentChatsJobService.enqueueWork(main, new Intent().putExtra(Constants.IS_RE_LOGIN, false));
        // Exactly one job runs: the recent-chats work just enqueued.
        assertEquals(1, TestHost.runJobs(main));
        Home.await(() -> heard.contains("recentChatsFetched"));
        ChatListItems latest = Home.db().getLatestChatForGroup(band);
        assertEquals("Practice moved", latest.getChatData().getText());
        assertEquals("Bring the tuba", Home.db().getLatestChatForGroup(-bala.getLong("userID")).getChatData().getText());
        // The direct chat's row is named after the other user.
        assertEquals("Bala Jobs", Home.db().getGroupFromGroupId(-bala.getLong("userID")).getGroupName());

        // The groups kept on the phone, loaded for the screens.
        Constants.LIST_GROUPITEMS.clear();
        GetDataFromDbJobService.enqueueWork(main, new Intent());
        TestHost.runJobs(main);
        List<Long> ids = new ArrayList<>();
        for (GroupListItems item : Constants.LIST_GROUPITEMS) {
            ids.add(item.getGroupId());
        }
        // The id list is the failure message, so a failing run shows what was loaded.
        assertTrue(ids.toString(), ids.contains(band) && ids.contains(-bala.getLong("userID")));

        // The five-minute job, run by the job dispatcher, makes the home screen sync.
        heard.clear();
        // Both outcomes are listened for, so the test checks that the sync ran rather than that it
        // succeeded.
        LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new android.content.IntentFilter("invalidSync"));
        LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new android.content.IntentFilter("syncCompleted"));
        // The five-minute service is scheduled through the job dispatcher with Trigger.NOW, so it
        // is due at once.
        Job job = FirebaseJobDispatcherUtils.getInstance(main).newJobBuilder().setTag("every-five-minutes")
                .setService(EveryFiveMinutesJobScheduler.class).setTrigger(Trigger.NOW).build();
        FirebaseJobDispatcherUtils.getInstance(main).mustSchedule(job);
        Home.idle(300);
        // The dispatched job is the only one waiting, and running it must lead to one of the two
        // broadcasts.
        assertEquals(1, TestHost.runJobs(main));
        Home.await(() -> heard.contains("invalidSync") || heard.contains("syncCompleted"));
    }
}
