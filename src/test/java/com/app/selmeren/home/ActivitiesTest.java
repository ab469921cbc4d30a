/*
 * Tests the home screen's Activities tab and the NewNotificationActivity timeline. Pushes queued
 * by the test server are delivered to the signed-in admin and shown as feed rows; approving,
 * rejecting, deleting or clearing a row changes both the server's roles and the local notification
 * store. Each test drains or delivers pushes through Home, acts on feed rows by their text, then
 * checks the server through role and the database through Home.db. Direct endpoint calls check
 * that the server refuses answers to requests already settled and answers from users who are not
 * admins.
 */
package com.app.selmeren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;


import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.NewNotificationActivity;
import com.app.selmeren.login.Screens;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The Activities tab (the notification feed) and the requests answered from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ActivitiesTest {

    /**
     * A new process per test keeps notifications and roles from one test out of the next.
     */
    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    /**
     * Runs even after a failed assertion, so the next test starts with no screens open.
     */
    @After
    public void closeScreens() {
        Home.closeAll();
    }

    /**
     * Unlike GroupScreens.role, a missing group throws here instead of giving "NONE"; only a
     * missing member gives "NONE".
     */
    static String role(JSONObject user, long groupId) throws Exception {
        return Home.serverState().getJSONObject("groups").getJSONObject(String.valueOf(groupId))
                .getJSONObject("roles").optString(user.getString("userID"), "NONE");
    }

    @Test
    public void aSubscriberRequestShowsInActivitiesAndApprovingItReachesTheServer() throws Exception {
        JSONObject asha = Home.newUser("Asha Feed");
        JSONObject chen = Home.newUser("Chen Feed");
        // With the flag true, a subscription waits for approval, as the pending role below shows.
        long readers = Home.groupBy(asha, "Quiet Readers", true);
        // Drains the creator's earlier pushes so deliverAll below returns only the one the request
        // causes.
        Home.takePushes(asha);
        Home.signIn(asha);
        MainActivity main = Home.launch();

        Home.subscribe(chen, readers);
        assertEquals("PENDING_SUBSCIBER", role(chen, readers));
        // deliverAll returns the types of the delivered pushes in order.
        assertEquals(Arrays.asList("subscriberRequest"), Home.deliverAll(asha));
        TextView badge = ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView().findViewById(R.id.notificationBadge);
        // The first tab's badge shows 1 for the single request delivered.
        assertEquals("1", badge.getText().toString());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Lets the selected tab load its feed before it is read.
        Screens.idle();
        assertEquals(Arrays.asList("Chen Feed asks to join Quiet Readers"), Home.feed(main));
        // Drains the requester's pushes so the first one taken after approval is caused by it.
        Home.takePushes(chen);
        Screens.tap(Home.feedRow(main, "Chen Feed asks to join Quiet Readers").findViewById(R.id.btnApprove));
        Home.await(() -> Home.feed(main).isEmpty());
        assertEquals("SUBSCRIBER", role(chen, readers));
        // Approving removes the notification from the local store as well as from the feed.
        assertTrue(Home.db().getAllNotifications().isEmpty());
        // Chen's phone hears that the group is now Chen's.
        List<JSONObject> toChen = Home.takePushes(chen);
        assertEquals("subscriberAdded", toChen.get(0).getString("notificationType"));
        assertEquals(readers, new JSONObject(toChen.get(0).getString("data")).getLong("groupID"));
    }

    @Test
    public void editorRequestsAreApprovedOrRejectedAndOtherActivitiesDeleted() throws Exception {
        JSONObject asha = Home.newUser("Asha Editors");
        JSONObject bala = Home.newUser("Bala Editors");
        JSONObject chen = Home.newUser("Chen Editors");
        long news = Home.groupBy(asha, "Village News", false);
        // Drains the creator's earlier pushes so the list below holds only those caused here.
        Home.takePushes(asha);
        Home.subscribe(bala, news);
        Home.subscribe(chen, news);
        Home.as("/snais/group/requestToBeEditor", new JSONObject().put("userID", bala.getLong("userID")).put("groupID", news));
        Home.as("/snais/group/requestToBeEditor", new JSONObject().put("userID", chen.getLong("userID")).put("groupID", news));
        Home.signIn(asha);
        MainActivity main = Home.launch();
        // The group was made with false, so both subscriptions take effect at once and each pushes
        // subscriberAdded before the two editor requests.
        assertEquals(Arrays.asList("subscriberAdded", "subscriberAdded", "editorRequest", "editorRequest"), Home.deliverAll(asha));
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(0).select();
        Screens.idle();
        assertEquals(4, Home.feed(main).size());

        // Approving removes its row, taking the feed from 4 to 3.
        Screens.tap(Home.feedRow(main, "Bala Editors asks to be an editor of Village News").findViewById(R.id.btnApprove));
        Home.await(() -> Home.feed(main).size() == 3);
        assertEquals("EDITOR", role(bala, news));
        // Rejecting also removes its row (3 to 2) and leaves the member a subscriber.
        Screens.tap(Home.feedRow(main, "Chen Editors asks to be an editor of Village News").findViewById(R.id.btnReject));
        Home.await(() -> Home.feed(main).size() == 2);
        assertEquals("SUBSCRIBER", role(chen, news));

        // A plain activity is removed by long press and the delete option, from both the feed and
        // the local store, leaving one row.
        Home.longPress(Home.feedRow(main, "Chen Editors subscribed to Village News").findViewById(R.id.rootLayout));
        Home.pickOption(main.getString(R.string.delete_clear));
        assertEquals(Arrays.asList("Bala Editors subscribed to Village News"), Home.feed(main));
        assertEquals(1, Home.db().getAllNotifications().size());

        // A request answered elsewhere is refused with the server's reason.
        JSONObject again = TestHost.call("/snais/group/approveEditor", new JSONObject().put("userID", chen.getLong("userID"))
                .put("groupID", news).put("admin", new JSONObject().put("userID", asha.getLong("userID"))));
        // The request was rejected above, so approving it now is refused.
        assertEquals("fail", again.getString("status"));
        // Only an admin answers requests.
        Home.as("/snais/group/requestToBeEditor", new JSONObject().put("userID", chen.getLong("userID")).put("groupID", news));
        JSONObject byEditor = TestHost.call("/snais/group/approveEditor", new JSONObject().put("userID", chen.getLong("userID"))
                .put("groupID", news).put("admin", new JSONObject().put("userID", bala.getLong("userID"))));
        assertEquals("fail", byEditor.getString("status"));
        // The refused approval leaves the request pending.
        assertEquals("PENDING_EDITOR", role(chen, news));
    }

    @Test
    public void theTimelineSearchesAndClearsTheActivities() throws Exception {
        JSONObject asha = Home.newUser("Asha Timeline");
        JSONObject bala = Home.newUser("Bala Timeline");
        long garden = Home.groupBy(asha, "Garden Swap", false);
        long choir = Home.groupBy(asha, "Choir Practice", false);
        Home.subscribe(bala, garden);
        Home.subscribe(bala, choir);
        Home.signIn(asha);
        // Delivers every queued push except groupCreated, leaving the two subscription activities.
        Home.takePushes(asha).forEach(push -> {
            try {
                if (!"groupCreated".equals(push.getString("notificationType"))) {
                    Home.deliver(push);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Opening the timeline marks its activities read, so the unread count is 0 while two rows
        // show.
        NewNotificationActivity timeline = Screens.launch(NewNotificationActivity.class);
        assertEquals(2, Home.feed(timeline).size());
        assertEquals(0, Home.db().getUnreadNotificationsCount());
        // The lower-case query still matches "Choir Practice", leaving one row.
        timeline.filterActivitiesList("choir");
        assertEquals(Arrays.asList("Bala Timeline subscribed to Choir Practice"), Home.feed(timeline));

        // Clearing asks for confirmation, and after idling both the feed and the local store are
        // empty.
        Screens.tapMenuItem(timeline, R.id.actionClearActivity);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Screens.idle();
        assertTrue(Home.feed(timeline).isEmpty());
        assertTrue(Home.db().getAllNotifications().isEmpty());
        // Asserts that the empty view is visible once nothing is left.
        assertFalse(timeline.findViewById(R.id.txtEmptyView).getVisibility() != View.VISIBLE);
    }
}
