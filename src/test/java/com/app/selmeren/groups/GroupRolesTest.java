/*
 * Drives a group's details screen under Robolectric against the in-process test server, checking
 * each role change both in the member list the screen shows and in the server's recorded roles.
 * Each test builds users and groups through Home helpers, signs one user in, launches the home
 * screen, then opens the details through GroupScreens, so every test depends on the fresh process
 * from setUp. Where a menu item starts another screen, the test reads the started Intent, opens
 * that activity, and passes its result back to the details screen. Server-only checks call
 * endpoints directly and expect a "fail" status with the role unchanged.
 */
package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddSuperAdminToGroup;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.RemoveAdminsFromGroup;
import com.app.selmeren.activities.ShowAllFormsActivity;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A group's details: its members by role, the roles an admin gives and takes, and leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class GroupRolesTest {

    /**
     * A new process per test keeps users, groups and server state from one test out of the next,
     * and every Home call below relies on it.
     */
    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    /**
     * Runs even after a failed assertion, so the next test's launch starts with no screens left
     * open.
     */
    @After
    public void closeScreens() {
        Home.closeAll();
    }

    @Test
    public void theAdminMakesASubscriberEditorThenAdminThenTakesTheRoleBack() throws Exception {
        JSONObject asha = Home.newUser("Asha Roles");
        JSONObject bala = Home.newUser("Bala Roles");
        JSONObject chen = Home.newUser("Chen Roles");
        // The last argument is false here, as in every test of this class, so subscribers join at
        // once without an approval step.
        long choir = Home.groupBy(asha, "Town Choir", false);
        Home.subscribe(bala, choir);
        Home.subscribe(chen, choir);
        Home.signIn(asha);
        Home.launch();

        // The viewer is listed as "You", and the list is compared in order, so a change in row
        // order fails this assertion even when every role is right.
        GroupDetailsActivity details = GroupScreens.openDetails(choir);
        assertEquals(Arrays.asList("You: Admin", "Bala Roles: Subscriber", "Chen Roles: Subscriber"), GroupScreens.members(details));

        // A long press on a member's row offers the admin's role options, and picking one sends
        // the change to the server.
        Home.longPress(GroupScreens.memberRow(details, "Bala Roles"));
        Home.pickOption(details.getString(R.string.make_editor));
        // Waits for the screen to show the new role before reading the server, since the list
        // refreshes only after the server answers.
        Home.await(() -> GroupScreens.members(details).contains("Bala Roles: Editor"));
        assertEquals("EDITOR", GroupScreens.role(bala, choir));

        Home.longPress(GroupScreens.memberRow(details, "Bala Roles"));
        Home.pickOption(details.getString(R.string.make_admin));
        Home.await(() -> GroupScreens.members(details).contains("Bala Roles: Admin"));
        assertEquals("ADMIN", GroupScreens.role(bala, choir));

        // Only the creator takes an admin's role away (RemoveAdminsFromGroup).
        GroupScreens.menu(details, R.id.menuRemoveAdmins);
        // The menu item starts another screen instead of acting in place, and the Intent is kept
        // so the result can be passed back as the answer to it.
        Intent removeIntent = Screens.nextStarted(details);
        RemoveAdminsFromGroup remove = Home.open(RemoveAdminsFromGroup.class, removeIntent);
        RecyclerView admins = remove.findViewById(R.id.recyclerViewShowAdmins);
        // Selects the first listed admin, which the assertions below expect to be the member
        // promoted above, then the remove item and the dialog's positive button confirm it.
        Screens.tap(ChatTestSupport.row(admins, 0));
        Screens.tapMenuItem(remove, R.id.item_remove_admin);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Home.awaitFinished(remove);
        // Delivers the finished screen's result to the details screen so it can reload its members
        // before the wait below.
        Screens.returnResult(remove, details, removeIntent);
        Home.await(() -> GroupScreens.members(details).contains("Bala Roles: Subscriber"));
        assertEquals("SUBSCRIBER", GroupScreens.role(bala, choir));

        // An admin also removes a subscriber from the group.
        Home.takePushes(chen);
        Home.longPress(GroupScreens.memberRow(details, "Chen Roles"));
        Home.pickOption(details.getString(R.string.remove_from_group));
        Home.await(() -> !GroupScreens.members(details).toString().contains("Chen Roles"));
        // "NONE" is what GroupScreens.role reports for a user with no entry in the group's roles.
        assertEquals("NONE", GroupScreens.role(chen, choir));
        // The removed member is also told by a push whose type is groupUnSubscribed.
        assertEquals("groupUnSubscribed", Home.takePushes(chen).get(0).getString("notificationType"));
    }

    @Test
    public void aMemberOpensTheGroupsFormsFromItsDetails() throws Exception {
        JSONObject asha = Home.newUser("Asha Forms");
        JSONObject bala = Home.newUser("Bala Forms");
        long trip = Home.groupBy(asha, "Trip Forms", false);
        Home.subscribe(bala, trip);
        // One paragraph question with an empty answer array; the whole array is sent as a string
        // inside formJson.
        JSONArray questions = new JSONArray().put(new JSONObject().put("question", "What do you bring?")
                .put("questionType", "paragraph").put("answer", new JSONArray()));
        // Ids and the expiry go as strings, and the expiry is one day ahead (86400000 ms = 24 × 60
        // × 60 × 1000), so the form is still open when the list loads.
        Home.as("/snais/form/createForm", new JSONObject().put("name", "Packing list").put("description", "").put("image", "")
                .put("userID", String.valueOf(asha.getLong("userID"))).put("groupID", String.valueOf(trip))
                .put("expiryDate", String.valueOf(System.currentTimeMillis() + 86400000L)).put("formJson", questions.toString()));
        Home.signIn(bala);
        Home.launch();

        GroupDetailsActivity details = GroupScreens.openDetails(trip);
        GroupScreens.menu(details, R.id.menuViewAllForms);
        ShowAllFormsActivity forms = Home.follow(details, ShowAllFormsActivity.class);
        RecyclerView list = forms.findViewById(R.id.recyclerForAllForms);
        // Waits for the row instead of asserting at once, because the forms list fills only after
        // the server answers.
        Home.await(() -> DiscoverTest.rowWith(list, "Packing list") != null);
    }

    @Test
    public void onlyAnAdminGivesRolesAndOnlyTheCreatorTakesAdminsAway() throws Exception {
        JSONObject asha = Home.newUser("Asha Rules");
        JSONObject bala = Home.newUser("Bala Rules");
        JSONObject chen = Home.newUser("Chen Rules");
        long club = Home.groupBy(asha, "Rules Club", false);
        Home.subscribe(bala, club);
        Home.subscribe(chen, club);
        // Signs in as a plain subscriber to see what a user without a role is offered.
        Home.signIn(bala);
        Home.launch();

        // A subscriber is offered no role changes, and the server refuses them from a subscriber.
        GroupDetailsActivity details = GroupScreens.openDetails(club);
        Home.longPress(GroupScreens.memberRow(details, "Chen Rules"));
        // A subscriber's long press offers only chat and profile, in that order.
        assertEquals(Arrays.asList(details.getString(R.string.chat), details.getString(R.string.profile)), Home.options());
        assertFalse(GroupScreens.offers(details, R.id.menuAssignNewRole));
        // The acting user goes in the nested "admin" object; a subscriber acting here gets a
        // "fail" status.
        JSONObject refused = TestHost.call("/snais/group/makeEditor", new JSONObject().put("userID", chen.getLong("userID"))
                .put("groupID", club).put("admin", new JSONObject().put("userID", bala.getLong("userID"))));
        assertEquals("fail", refused.getString("status"));
        assertEquals("SUBSCRIBER", GroupScreens.role(chen, club));

        // An admin who is not the creator cannot take another admin's role away.
        Home.as("/snais/group/makeAdmin", new JSONObject().put("userID", bala.getLong("userID")).put("groupID", club)
                .put("admin", new JSONObject().put("userID", asha.getLong("userID"))));
        Home.as("/snais/group/makeAdmin", new JSONObject().put("userID", chen.getLong("userID")).put("groupID", club)
                .put("admin", new JSONObject().put("userID", asha.getLong("userID"))));
        // The acting user goes in creatorUserID, and naming an admin who is not the creator is
        // refused.
        JSONObject notCreator = TestHost.call("/snais/group/removeAdminByCreator", new JSONObject().put("groupID", club)
                .put("creatorUserID", bala.getLong("userID")).put("userIDs", new org.json.JSONArray().put(chen.getLong("userID"))));
        assertEquals("fail", notCreator.getString("status"));
        assertEquals("ADMIN", GroupScreens.role(chen, club));
        // The creator leaves only after handing the group over.
        JSONObject leave = TestHost.call("/snais/group/unSubscribe", new JSONObject().put("userID", asha.getLong("userID")).put("groupID", club));
        assertEquals("fail", leave.getString("status"));
        assertEquals("ADMIN", GroupScreens.role(asha, club));
    }

    @Test
    public void theCreatorMakesAnotherAdminTheCreatorAndLeaves() throws Exception {
        JSONObject asha = Home.newUser("Asha Leaves");
        JSONObject bala = Home.newUser("Bala Stays");
        long garden = Home.groupBy(asha, "Leaving Garden", false);
        Home.subscribe(bala, garden);
        // The second member is made an admin first so that the hand-over list below has a row to
        // pick.
        Home.as("/snais/group/makeAdmin", new JSONObject().put("userID", bala.getLong("userID")).put("groupID", garden)
                .put("admin", new JSONObject().put("userID", asha.getLong("userID"))));
        Home.signIn(asha);
        com.app.selmeren.home.AddressBook.add("Bala Stays", bala.getString("phone"));
        Home.launch();

        GroupDetailsActivity details = GroupScreens.openDetails(garden);
        // For the creator, leaving opens the hand-over screen instead of leaving at once, as the
        // class check below asserts.
        GroupScreens.menu(details, R.id.menuLeaveGroup);
        Intent handOver = Screens.nextStarted(details);
        assertEquals(AddSuperAdminToGroup.class.getName(), handOver.getComponent().getClassName());
        AddSuperAdminToGroup choose = Home.open(AddSuperAdminToGroup.class, handOver);
        RecyclerView admins = choose.findViewById(R.id.recyclerViewShowEditors);
        // The hand-over list fills asynchronously, so the test waits for a first row before
        // tapping it.
        Home.await(() -> admins.getAdapter() != null && admins.getAdapter().getItemCount() > 0);
        Screens.tap(ChatTestSupport.row(admins, 0));
        Screens.tapMenuItem(choose, R.id.item_set_admin);
        Home.awaitFinished(choose);
        // By the time the hand-over screen finishes, the server already records the chosen member
        // as the group's creator.
        assertEquals(bala.getLong("userID"), GroupScreens.serverGroup(garden).getLong("creatorUserID"));

        // Passing the result back lets the details screen go on to leave the group and finish
        // itself.
        Screens.returnResult(choose, details, handOver);
        Home.awaitFinished(details);
        assertEquals("NONE", GroupScreens.role(asha, garden));
        assertEquals("ADMIN", GroupScreens.role(bala, garden));
        // Leaving also deletes the group from the local database.
        assertNull(Home.db().getGroupFromGroupId(garden));
        // The details screen's result Intent carries GROUP_UNSUBSCRIBED as its action.
        assertEquals(Constants.GROUP_UNSUBSCRIBED, org.robolectric.Shadows.shadowOf(details).getResultIntent().getAction());
        assertTrue(details.isFinishing());
    }
}
