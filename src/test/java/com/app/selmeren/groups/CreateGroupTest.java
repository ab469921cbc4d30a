/*
 * Runs one scenario as a freshly made, signed-in user: the add-group link on MainActivity opens
 * AddGroupActivity, whose create button first refuses an empty name and then makes a public group
 * and, from a second screen, a private one of the same name. Each successful create starts
 * ChatListActivity1 with the new group's id in Constants.GROUP_ID; that id is used to read the
 * group back from the server through GroupScreens and from the local database through Home.db().
 * Home.newProcess runs before the test and Home.closeAll after it.
 */
package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AddGroupActivity;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;
import com.app.selmeren.model.GroupListItems;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Creating a group from the chat list, public or private, and going on to its chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class CreateGroupTest {

    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    @After
    public void closeScreens() {
        Home.closeAll();
    }

    @Test
    public void aGroupMadeFromTheChatListIsKeptOnTheServerAndItsChatOpens() throws Exception {
        JSONObject asha = Home.newUser("Asha Creates");
        Home.signIn(asha);
        MainActivity main = Home.launch();

        Screens.tap(main.findViewById(R.id.txtAddnewgroup));
        AddGroupActivity add = Home.follow(main, AddGroupActivity.class);
        // No name, no group.
        Screens.tap(add.findViewById(R.id.btnCreateGroup));
        // With an empty name the tap leaves an error on the name field and keeps the screen open.
        assertNotNull(((EditText) add.findViewById(R.id.edtTxtGroupName)).getError());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.edtTxtGroupName)).setText("Sunday Cyclists");
        ((EditText) add.findViewById(R.id.edtTxtGroupDesc)).setText("Rides around the lake");
        ((RadioButton) add.findViewById(R.id.radioBtnPublic)).setChecked(true);
        Screens.tap(add.findViewById(R.id.btnCreateGroup));
        // awaitStarted gives the intent that the add screen started once the server has answered.
        Intent chat = Home.awaitStarted(add);
        assertEquals(ChatListActivity1.class.getName(), chat.getComponent().getClassName());
        assertTrue(add.isFinishing());
        assertTrue(AddGroupActivity.scrollToTop);

        // getLongExtra gives 0 if the extra is missing.
        long groupId = chat.getLongExtra(Constants.GROUP_ID, 0);
        JSONObject server = GroupScreens.serverGroup(groupId);
        assertEquals("Sunday Cyclists", server.getString("name"));
        assertEquals("Rides around the lake", server.getString("description"));
        assertFalse(server.getBoolean("privateGroup"));
        // The unique name is the group name lower-cased with the space dropped: "Sunday Cyclists"
        // becomes "sundaycyclists", and the QR picture's URL ends in that name plus "_qr.png".
        assertEquals("sundaycyclists", server.getString("uniqueName"));
        assertTrue(server.getString("qrCodeURL").endsWith("sundaycyclists_qr.png"));
        assertEquals("ADMIN", GroupScreens.role(asha, groupId));

        GroupListItems local = Home.db().getGroupFromGroupId(groupId);
        assertEquals("Sunday Cyclists", local.getGroupName());
        // The local relation is stored as the enum's ordinal.
        assertEquals(Constants.USER_GROUP_RELATION.ADMIN.ordinal(), local.getMyGroupRelation());

        // A private group, and a second group of the same name gets its own unique name.
        main = Home.launch();
        // This time the add screen is opened straight from an intent, not through the link.
        AddGroupActivity again = Home.open(AddGroupActivity.class, new Intent(main, AddGroupActivity.class));
        ((EditText) again.findViewById(R.id.edtTxtGroupName)).setText("Sunday Cyclists");
        ((RadioButton) again.findViewById(R.id.radioBtnPrivate)).setChecked(true);
        Screens.tap(again.findViewById(R.id.btnCreateGroup));
        long second = Home.awaitStarted(again).getLongExtra(Constants.GROUP_ID, 0);
        assertTrue(GroupScreens.serverGroup(second).getBoolean("privateGroup"));
        // The same name a second time gets the suffix 2: "sundaycyclists2".
        assertEquals("sundaycyclists2", GroupScreens.serverGroup(second).getString("uniqueName"));
        assertTrue(Home.db().getGroupFromGroupId(second).isGroupIsPrivate());
        // No dialog may be left on screen after either create.
        assertNull(Screens.shownDialog());
    }
}
