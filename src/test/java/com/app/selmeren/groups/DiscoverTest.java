/*
 * Checks discovery as a second user: users and groups are made on the test server through Home,
 * one user is signed in, MainActivity is launched and the search screen opened from its search
 * link. Lists are read by scrolling through each RecyclerView row and collecting the texts of
 * views with a given id; groupEntry climbs from a name to the block that holds its buttons, and
 * these helpers are also used by GroupMembersTest. Results arrive from the server later, so the
 * tests wait with Home.await until the expected texts or states show. Scenarios cover trending,
 * search and joining public groups, scanning a private group's QR code to request membership, and
 * finding public profiles.
 */
package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.GroupSearchActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.NewUserProfileActivity;
import com.app.selmeren.albums.Device;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;
import com.app.selmeren.media.MediaChat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Finding public groups and profiles (GroupSearchActivity), joining groups, and a group's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class DiscoverTest {

    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    @After
    public void closeScreens() {
        Home.closeAll();
    }

    /** The texts of the views with that id in the list's rows, in order, each row scrolled to. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A list that is not shown gives no texts at all; the row count is read again on each
        // pass.
        for (int i = 0; list.isShown() && i < Device.count(list); i++) {
            collect(ChatTestSupport.row(list, i), id, texts);
        }
        return texts;
    }

    /** The row of the list that shows the text, scrolled to on the screen; null when none does. */
    static View rowWith(RecyclerView list, String text) {
        // The first row that holds the text wins, and a hidden list has none.
        for (int i = 0; list.isShown() && i < Device.count(list); i++) {
            View row = ChatTestSupport.row(list, i);
            if (Screens.findText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Only shown TextViews with the id and some text are kept, so hidden or blank labels are
        // skipped; parents are visited before their children, so texts come in layout order.
        if (view.getId() == id && view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The block or row under the list that shows the group's name. */
    static View groupEntry(RecyclerView list, String name) {
        View row = rowWith(list, name);
        View found = row == null ? null : Screens.findText(row, name);
        if (found == null) {
            // The message lists the group names that were found, to show what the list held
            // instead.
            throw new AssertionError("no group " + name + " in " + texts(list, R.id.txtGroupName));
        }
        View entry = found;
        // Climbs from the name until the parent is the RecyclerView itself (the entry is then a
        // whole row) or a view with id layoutGroups (the entry is then a block inside that
        // container).
        while (!(entry.getParent() instanceof RecyclerView) && ((View) entry.getParent()).getId() != R.id.layoutGroups) {
            entry = (View) entry.getParent();
        }
        return entry;
    }

    static GroupSearchActivity openSearch(MainActivity main) {
        Screens.tap(main.findViewById(R.id.txtSearchgroup));
        GroupSearchActivity search = Home.follow(main, GroupSearchActivity.class);
        Home.idle(300);
        return search;
    }

    @Test
    public void aPublicGroupIsFoundInTrendingAndBySearchAndJoined() throws Exception {
        JSONObject asha = Home.newUser("Asha Kites");
        JSONObject bala = Home.newUser("Bala Kites");
        // The last argument makes the group private, which is why Kite Secrets must not be listed
        // below.
        long kites = Home.groupBy(asha, "Kite Flyers", false);
        Home.groupBy(asha, "Kite Secrets", true);
        Home.signIn(bala);
        MainActivity main = Home.launch();

        GroupSearchActivity search = openSearch(main);
        RecyclerView groups = search.findViewById(R.id.recyclerViewSearch);
        // Waits for the first rows before any text is read.
        Home.await(() -> Device.count(groups) > 0);
        List<String> listed = texts(groups, R.id.txtGroupName);
        assertTrue(listed.toString(), listed.contains("Kite Flyers"));
        assertFalse(listed.contains("Kite Secrets"));
        // The section titles are gathered with the same helper, and both Trending and New must be
        // among them.
        assertTrue(texts(groups, R.id.txtSectionTitle).containsAll(Arrays.asList("Trending", "New")));

        Screens.tap(groupEntry(groups, "Kite Flyers").findViewById(R.id.btnSubscribe));
        // Joining is seen first in the local database, then checked on the server and as the local
        // relation's ordinal.
        Home.await(() -> Home.db().getGroupFromGroupId(kites) != null);
        assertEquals("SUBSCRIBER", GroupScreens.role(bala, kites));
        assertEquals(Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal(), Home.db().getGroupFromGroupId(kites).getMyGroupRelation());

        ((EditText) search.findViewById(R.id.searchViewNew)).setText("flyers");
        Screens.tap(search.findViewById(R.id.startSearch));
        // The lower-case query "flyers" must leave exactly the one matching group in the list.
        Home.await(() -> texts(groups, R.id.txtGroupName).equals(Arrays.asList("Kite Flyers")));
        View row = groupEntry(groups, "Kite Flyers");
        // The entry may itself be the rootLayout or hold it inside.
        Screens.tap(row.getId() == R.id.rootLayout ? row : row.findViewById(R.id.rootLayout));
        Intent details = Screens.nextStarted(search);
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(kites, details.getLongExtra(Constants.GROUP_ID, 0));

        // Bala now shows among the members in Asha's details of the group.
        GroupScreens.handTo(asha);
        Home.launch();
        // The member line reads "name: role".
        assertTrue(GroupScreens.members(GroupScreens.openDetails(kites)).contains("Bala Kites: Subscriber"));
    }

    @Test
    public void aPrivateGroupsQrCodeScannedOnAnotherPhoneOpensItAndJoiningWaitsForTheAdmin() throws Exception {
        JSONObject asha = Home.newUser("Asha Qr");
        JSONObject chen = Home.newUser("Chen Qr");
        long quiet = Home.groupBy(asha, "Quiet Circle", true);
        String qrUrl = GroupScreens.serverGroup(quiet).getString("qrCodeURL");
        Home.takePushes(asha);
        Home.signIn(chen);
        MainActivity main = Home.launch();

        // The camera sees Asha's QR code (the picture the server made for the group).
        String path = new URL(qrUrl).getPath();
        java.awt.image.BufferedImage picture;
        try (InputStream in = new URL(TestHost.server() + path).openStream()) {
            picture = ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
        }
        int side = picture.getWidth();
        // The picture is read as a square of the width's side; getRGB gives ARGB pixels row after
        // row with scan width side, the layout RGBLuminanceSource takes.
        int[] pixels = picture.getRGB(0, 0, side, side, null, 0, side);
        String seen = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)))).getText();

        Home.tapInFloatingMenu(main, R.id.goForScanning);
        Intent scan = Screens.nextStarted(main);
        // The scan screen's answer is handed back as RESULT_OK with the decoded text and the
        // QR_CODE format, so MainActivity goes on as after a real scan.
        org.robolectric.Shadows.shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", seen).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        GroupDetailsActivity details = Home.follow(main, GroupDetailsActivity.class);
        // The subscribe button shows once the group's details have loaded.
        Home.await(() -> details.findViewById(R.id.btnSubscribeGroup).getVisibility() == View.VISIBLE);
        assertEquals("Quiet Circle", ((androidx.appcompat.widget.Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());

        // A private group: the request waits for an admin (who answers it in Activities).
        Screens.tap(details.findViewById(R.id.btnSubscribeGroup));
        // After the tap the button is disabled and reads the subscription_requested text.
        Home.await(() -> !details.findViewById(R.id.btnSubscribeGroup).isEnabled());
        assertEquals(details.getString(R.string.subscription_requested),
                ((TextView) details.findViewById(R.id.btnSubscribeGroup)).getText().toString());
        // The role string is compared exactly as it is spelled here.
        assertEquals("PENDING_SUBSCIBER", GroupScreens.role(chen, quiet));
        assertTrue(details.findViewById(R.id.btnOpenGroupChat).getVisibility() != View.VISIBLE);
        // Asha's earlier pushes were taken and dropped after the group was made, so just the
        // request's push must be here.
        List<JSONObject> toAsha = Home.takePushes(asha);
        assertEquals(1, toAsha.size());
        assertEquals("subscriberRequest", toAsha.get(0).getString("notificationType"));
        // Asking again is refused while the request waits.
        assertEquals("fail", TestHost.call("/snais/group/subscribe", new JSONObject().put("userID", chen.getLong("userID"))
                .put("groupID", quiet)).getString("status"));
    }

    @Test
    public void publicProfilesAreFoundAndShowTheirPublicGroups() throws Exception {
        JSONObject asha = Home.newUser("Asha Potter");
        JSONObject bala = Home.newUser("Bala Viewer");
        JSONObject chen = Home.newUser("Chen Hidden");
        // Asha's profile is made public with bio, place and gender; Chen's is set to not public.
        Home.as("/snais/user/editNewProfile", new JSONObject().put("userID", asha.getLong("userID")).put("isPublic", true)
                .put("bio", "Ceramics").put("place", "Pune").put("gender", "female"));
        Home.as("/snais/user/editNewProfile", new JSONObject().put("userID", chen.getLong("userID")).put("isPublic", false));
        Home.groupBy(asha, "Pottery Friends", false);
        Home.groupBy(asha, "Asha Family", true);
        Home.signIn(bala);
        MainActivity main = Home.launch();

        GroupSearchActivity search = openSearch(main);
        View profilesTab = profilesTab(search);
        RecyclerView profiles = profilesTab.findViewById(R.id.recyclerViewSearch);
        ((EditText) profilesTab.findViewById(R.id.searchViewNew)).setText("potter");
        Screens.tap(profilesTab.findViewById(R.id.startSearch));
        Home.await(() -> texts(profiles, R.id.txtUserName).equals(Arrays.asList("Asha Potter")));
        ((EditText) profilesTab.findViewById(R.id.searchViewNew)).setText("hidden");
        Screens.tap(profilesTab.findViewById(R.id.startSearch));
        // "hidden" matches only Chen, whose profile is not public, so the list must end up empty.
        Home.await(() -> texts(profiles, R.id.txtUserName).isEmpty());

        ((EditText) profilesTab.findViewById(R.id.searchViewNew)).setText("asha");
        Screens.tap(profilesTab.findViewById(R.id.startSearch));
        Home.await(() -> texts(profiles, R.id.txtUserName).equals(Arrays.asList("Asha Potter")));
        // The first row's view button opens Asha's profile.
        Screens.tap(ChatTestSupport.row(profiles, 0).findViewById(R.id.btnView));
        NewUserProfileActivity profile = Home.follow(search, NewUserProfileActivity.class);
        RecyclerView publicGroups = profile.findViewById(R.id.recyclerViewGroupsList);
        // Only the public one of Asha's two groups is listed.
        Home.await(() -> texts(publicGroups, R.id.txtGroupName).equals(Arrays.asList("Pottery Friends")));
        // A group without a picture shows the server's default one (blue grey), not the placeholder.
        MediaChat.assertShows(0xFF607D8B, ChatTestSupport.row(publicGroups, 0).findViewById(R.id.imgGroupImage));
        assertEquals("Asha Potter", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        assertEquals("Pune", ((TextView) profile.findViewById(R.id.userCity)).getText().toString());
    }

    /** The search screen's public profiles page, opened at once. */
    private static View profilesTab(GroupSearchActivity search) {
        ViewPager pager = search.findViewById(R.id.viewPager);
        // The profiles page at once: under Screens.drawFrames the pager's slide never moves (it stays at page 0).
        pager.setCurrentItem(1, false);
        Home.idle(300);
        // Page 1 is used when the pager's second child exists and holds the gender filter;
        // otherwise the first child is taken, since the children's order need not match the page
        // order.
        return pager.getChildAt(1) != null && pager.getChildAt(1).findViewById(R.id.filterGender) != null
                ? pager.getChildAt(1) : pager.getChildAt(0);
    }

    @Test
    public void theProfilesPageKeepsItsListWhenTheNextPageIsEmpty() throws Exception {
        JSONObject asha = Home.newUser("Kiran Listed");
        JSONObject bala = Home.newUser("Bala Browser");
        Home.as("/snais/user/editNewProfile", new JSONObject().put("userID", asha.getLong("userID")).put("isPublic", true));
        Home.signIn(bala);
        GroupSearchActivity search = openSearch(Home.launch());
        View profilesTab = profilesTab(search);
        RecyclerView profiles = profilesTab.findViewById(R.id.recyclerViewSearch);
        Home.await(() -> texts(profiles, R.id.txtUserName).contains("Kiran Listed"));
        // The list at its end asks for the next page, which is empty (fewer than ten profiles).
        Home.idle(2000);
        assertTrue(texts(profiles, R.id.txtUserName).contains("Kiran Listed"));
        assertFalse(profilesTab.findViewById(R.id.txtNoSearchResult).isShown());
    }
}
