/*
 * Checks what an admin does from a group's details screen and from the invite list: contacts with
 * the app are added as subscribers, a contact is named editor, contacts without the app are sent
 * an SMS, and the group's QR code is shown, uploaded as a screenshot and shared. Address book
 * entries are added through AddressBook with the phones of users made on the test server, and
 * results are read back from the server through GroupScreens, Home.serverState and
 * Home.deliverAll. Screens that are started are opened from their intents with Home.open, so their
 * results can be handed back to the details screen. Jobs the screens schedule are recorded by the
 * shadow scheduler and run with TestHost.runJobs.
 */
package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.AssignNewRoleActivity;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.InvitePeopleListActivity;
import com.app.selmeren.activities.ViewAndShareQrCodeActivity;
import com.app.selmeren.home.AddressBook;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** An admin bringing people into the group from the details screen, and the group's QR code shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class GroupMembersTest {

    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    @After
    public void closeScreens() {
        Home.closeAll();
    }

    /** The row of a list showing that name, scrolled to. */
    static View row(RecyclerView list, String name) {
        // Uses DiscoverTest's row search; a miss fails with the user names the list shows.
        View row = DiscoverTest.rowWith(list, name);
        if (row == null) {
            throw new AssertionError("no " + name + " in " + DiscoverTest.texts(list, R.id.txtUserName));
        }
        return row;
    }

    @Test
    public void theAdminAddsContactsAsSubscribersAndGivesAContactARole() throws Exception {
        JSONObject asha = Home.newUser("Asha Adds");
        JSONObject bala = Home.newUser("Bala Added");
        JSONObject chen = Home.newUser("Chen Named");
        long band = Home.groupBy(asha, "Street Band", false);
        Home.signIn(asha);
        // Contacts carry the phones the server gave these users, so they are matched to accounts.
        AddressBook.add("Bala", bala.getString("phone"));
        AddressBook.add("Chen", chen.getString("phone"));
        Home.launch();

        GroupDetailsActivity details = GroupScreens.openDetails(band);
        GroupScreens.menu(details, R.id.menuAddSubscribers);
        Intent addIntent = Screens.nextStarted(details);
        // Opened from the intent the details screen started, so its result can be handed back to
        // details below.
        InvitePeopleListActivity add = Home.open(InvitePeopleListActivity.class, addIntent);
        // Runs the jobs the invite screen scheduled, which the shadow scheduler only records.
        TestHost.runJobs(add);
        RecyclerView people = add.findViewById(R.id.recyclerViewContactsList);
        Home.await(() -> DiscoverTest.texts(people, R.id.txtUserName).contains("Bala"));
        Screens.tap(row(people, "Bala").findViewById(R.id.rootLayout));
        Screens.tap(add.findViewById(R.id.btnSendInvite));
        Home.awaitFinished(add);
        assertEquals("SUBSCRIBER", GroupScreens.role(bala, band));
        // Hands the invite screen's result back to details for the intent it started, before its
        // members list is awaited.
        Screens.returnResult(add, details, addIntent);
        Home.await(() -> GroupScreens.members(details).contains("Bala: Subscriber"));

        // Chen, not in the group yet, is named its editor from the admin's contacts.
        GroupScreens.menu(details, R.id.menuAssignNewRole);
        Intent assignIntent = Screens.nextStarted(details);
        AssignNewRoleActivity assign = Home.open(AssignNewRoleActivity.class, assignIntent);
        RecyclerView contacts = assign.findViewById(R.id.recyclerViewUserList);
        Screens.tap(row(contacts, "Chen").findViewById(R.id.rootLayout));
        // Picks the make_editor option that the tap offers.
        Home.pickOption(assign.getString(R.string.make_editor));
        // role throws checked exceptions, which the await condition cannot, so they are wrapped in
        // an AssertionError.
        Home.await(() -> {
            try {
                return "EDITOR".equals(GroupScreens.role(chen, band));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Chen's pushes are delivered in order; quotes are stripped so the JSON list compares as
        // plain text.
        assertEquals("[subscriberAdded, editorAdded]", Home.deliverAll(chen).toString().replace("\"", ""));
    }

    @Test
    public void contactsWithoutTheAppAreInvitedBySms() throws Exception {
        JSONObject asha = Home.newUser("Asha Invites");
        JSONObject bala = Home.newUser("Bala Has App");
        Home.signIn(asha);
        AddressBook.add("Bala", bala.getString("phone"));
        // Dina's number is given with a space, and the server's record below holds it without.
        AddressBook.add("Dina Offline", "+91 9640000029");
        com.app.selmeren.activities.MainActivity main = Home.launch();

        InvitePeopleListActivity.startActivity(main);
        InvitePeopleListActivity invite = Home.follow(main, InvitePeopleListActivity.class);
        RecyclerView people = invite.findViewById(R.id.recyclerViewContactsList);
        Home.await(() -> DiscoverTest.texts(people, R.id.txtUserName).contains("Dina Offline"));
        // Only people without the app are offered.
        assertEquals(java.util.Arrays.asList("Dina Offline"), DiscoverTest.texts(people, R.id.txtUserName));
        Screens.tap(row(people, "Dina Offline").findViewById(R.id.rootLayout));
        Screens.tap(invite.findViewById(R.id.btnSendInvite));
        Home.awaitFinished(invite);
        org.json.JSONArray sms = Home.serverState().getJSONObject("home").getJSONArray("sms");
        // The newest SMS is the last entry of the server's sms list.
        JSONObject last = sms.getJSONObject(sms.length() - 1);
        assertEquals("+919640000029", last.getString("phone"));
        assertEquals("Asha Invites invites you to Selmeren", last.getString("text"));
    }

    @Test
    public void theGroupsQrCodeIsShownUploadedAndShared() throws Exception {
        JSONObject asha = Home.newUser("Asha Shares");
        long fair = Home.groupBy(asha, "Book Fair", false);
        Home.signIn(asha);
        // The app has run before (its second start makes its media folders).
        Home.launch();
        // The second launch, after which the media folders exist.
        Home.launch();

        GroupDetailsActivity details = GroupScreens.openDetails(fair);
        GroupScreens.menu(details, R.id.menuGroupQrCode);
        ViewAndShareQrCodeActivity qr = Home.follow(details, ViewAndShareQrCodeActivity.class);
        assertTrue(Screens.texts(qr).contains("Join \"Book Fair\""));
        // The server's QR picture (Picasso loads it) takes the placeholder's place.
        ImageView code = qr.findViewById(R.id.imgQRCode);
        // The QR view holds a BitmapDrawable once the server's picture has loaded in place of the
        // placeholder.
        Home.await(() -> code.getDrawable() instanceof BitmapDrawable);
        Home.idle(500); // Picasso fades the picture in.
        Screens.tap(qr.findViewById(R.id.btnShareQRCode));
        // Each poll runs the screen's pending jobs, so the screenshot upload can finish, until the
        // group's screenshot URL is no longer empty.
        Home.await(() -> {
            try {
                TestHost.runJobs(qr);
                return !GroupScreens.serverGroup(fair).getString("screenShotqrCodeURL").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String shot = GroupScreens.serverGroup(fair).getString("screenShotqrCodeURL");
        // The file name is the group's name, space kept, followed by "ScreenShot_normal.jpg".
        assertTrue(shot, shot.endsWith("Book FairScreenShot_normal.jpg"));
        // Asked for as a picture loader asks, with the space escaped.
        byte[] uploaded = com.app.selmeren.albums.Device.fetch(shot.replace(" ", "%20"));
        // The picture is the screen's part that holds the QR code.
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(uploaded));
        // The uploaded picture must be taller than the QR view alone, as a part of the screen
        // around it.
        assertTrue(picture.getWidth() + "x" + picture.getHeight(), picture.getHeight() > code.getHeight());
        assertTrue(Home.serverState().getJSONArray("objects").toString().contains("Book FairScreenShot_normal.jpg"));
        // A one-slot array lets the await lambda store the intent it finds.
        Intent[] share = new Intent[1];
        Home.await(() -> {
            // Each poll drains the started intents and keeps the last ACTION_SEND one seen.
            for (Intent next = Screens.nextStarted(qr); next != null; next = Screens.nextStarted(qr)) {
                if (Intent.ACTION_SEND.equals(next.getAction())) {
                    share[0] = next;
                }
            }
            return share[0] != null;
        });
        assertEquals("image/*", share[0].getType());
    }
}
