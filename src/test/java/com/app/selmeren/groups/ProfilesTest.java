/*
 * Checks the user profile screen under Robolectric. Another user's profile, opened from a
 * one-to-one chat row, lists groups they made with the flag false but not one made with true, and
 * lets the viewer block and unblock them. One's own profile, opened from the drawer, lists all of
 * one's groups and hides the block item. Profiles load through a scheduled job, so the recorded
 * jobs are run before the test waits on the groups list. Blocking is checked both in the server's
 * "blocks" record and in local preferences through CommonUtils.
 */
package com.app.selmeren.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.home.Home;
import com.app.selmeren.login.Screens;
import com.app.selmeren.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A user's profile (UserProfileActivity): one's own groups, another user's public groups, blocking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ProfilesTest {

    /**
     * A new process per test keeps users, chats and blocks from one test out of the next.
     */
    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    /**
     * Runs even after a failed assertion, so no profile screen is left open for the next test.
     */
    @After
    public void closeScreens() {
        Home.closeAll();
    }

    /** Opens the profile of the user a one-to-one chat of the home screen's list is with (its picture, then the profile button). */
    static UserProfileActivity openProfile(JSONObject user) throws Exception {
        MainActivity main = Home.mainController().get();
        // The loop body is empty: each call takes one already started intent, so it runs until
        // none remain and Home.follow below finds only the profile.
        while (Screens.nextStarted(main) != null) {
            // Screens the home screen started before are not this one.
        }
        Screens.tap(Home.chatRow(main, user.getString("name")).findViewById(R.id.imgUserPic));
        Screens.tap(Screens.shownDialog().findViewById(R.id.btnProfile));
        UserProfileActivity profile = Home.follow(main, UserProfileActivity.class);
        // Checks that the profile opened is for the chat partner's user id.
        assertEquals(user.getLong("userID"), profile.getIntent().getLongExtra(Constants.USER_ID, 0));
        // The profile comes through the details download job.
        TestHost.runJobs(profile);
        RecyclerView list = profile.findViewById(R.id.recyclerViewGroupsList);
        // The groups list fills only after the job's download, so the test waits for a first row.
        Home.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return profile;
    }

    @Test
    public void anotherUsersProfileShowsTheirPublicGroupsAndTheyCanBeBlocked() throws Exception {
        JSONObject asha = Home.newUser("Asha Profile");
        JSONObject bala = Home.newUser("Bala Profile");
        Home.groupBy(asha, "Pottery Friends", false);
        Home.groupBy(asha, "Asha Family", true);
        Home.chat(asha, bala, "Hello from the studio");
        Home.signIn(bala);
        Home.launch();

        UserProfileActivity profile = openProfile(asha);
        RecyclerView groups = profile.findViewById(R.id.recyclerViewGroupsList);
        // Only the group made with false appears besides "About Selmeren", in this order; the
        // group made with true does not.
        assertEquals(Arrays.asList("About Selmeren", "Pottery Friends"), DiscoverTest.texts(groups, R.id.txtGroupName));
        assertTrue(Screens.texts(profile).contains("Asha Profile"));

        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        MenuItem block = toolbar.getMenu().findItem(R.id.actionBlockUser);
        assertEquals(profile.getString(R.string.block_user), block.getTitle().toString());
        // Blocking asks for confirmation first, and the request completes asynchronously, hence
        // the polling wait on the server state below.
        Screens.tapMenuItem(profile, R.id.actionBlockUser);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Home.await(() -> {
            try {
                // Looks for the user id anywhere in the serialized blocks object, so it checks
                // only that the id is present.
                return Home.serverState().getJSONObject("blocks").toString().contains(asha.getString("userID"));
            } catch (Exception e) {
                // Rethrows checked JSON errors unchecked so they fail the test from inside the
                // wait.
                throw new AssertionError(e);
            }
        });
        // The block is also recorded locally in preferences.
        assertTrue(CommonUtils.checkIfUserBlocked(Home.prefs(), asha.getLong("userID")));
        // A blocked user's chats are refused by the server.
        assertEquals("fail", TestHost.call("/snais/chat/create", new JSONObject().put("fromUserID", asha.getLong("userID"))
                .put("toUserID", bala.getLong("userID")).put("token", 99).put("chatText", "{\"text\":\"hi\"}")).getString("status"));

        // Opened again, the profile offers to unblock, and unblocking reaches the server.
        profile.finish();
        UserProfileActivity again = openProfile(asha);
        Toolbar againBar = again.findViewById(R.id.toolbar);
        // The item's title turns to unblock only once the profile's block state has loaded, so the
        // test waits for it instead of reading it at once.
        Home.await(() -> again.getString(R.string.unblock_user).equals(String.valueOf(againBar.getMenu().findItem(R.id.actionBlockUser).getTitle())));
        Screens.tapMenuItem(again, R.id.actionBlockUser);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Home.await(() -> {
            try {
                return !Home.serverState().getJSONObject("blocks").toString().contains(asha.getString("userID"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Unblocking clears the local record too.
        assertFalse(CommonUtils.checkIfUserBlocked(Home.prefs(), asha.getLong("userID")));
    }

    @Test
    public void ownProfileFromTheDrawerListsAllOwnGroups() throws Exception {
        JSONObject asha = Home.newUser("Asha Own");
        Home.groupBy(asha, "Own Public", false);
        Home.groupBy(asha, "Own Private", true);
        Home.signIn(asha);
        MainActivity main = Home.launch();

        // The drawer starts the signed-in user's own profile, and the test opens it from the
        // captured Intent.
        Home.tapInDrawer(main, R.id.itemProfile);
        Intent own = Screens.nextStarted(main);
        UserProfileActivity profile = Home.open(UserProfileActivity.class, own);
        TestHost.runJobs(profile);
        RecyclerView list = profile.findViewById(R.id.recyclerViewGroupsList);
        // Waits for three rows, the two groups made here plus one more entry, before checking both
        // names are among them.
        Home.await(() -> DiscoverTest.texts(list, R.id.txtGroupName).size() == 3);
        assertTrue(DiscoverTest.texts(list, R.id.txtGroupName).containsAll(Arrays.asList("Own Public", "Own Private")));
        // One's own profile hides the block item.
        assertFalse(((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionBlockUser).isVisible());
    }
}
