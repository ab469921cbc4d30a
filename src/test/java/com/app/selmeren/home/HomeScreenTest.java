/*
 * Robolectric tests that drive the home screen for a signed-in account. Each test creates users
 * with Home.newUser, signs one in, launches MainActivity, and then acts through the drawer, tabs,
 * floating menu, lifecycle or a local broadcast. Results are checked in three places: in views, in
 * intents taken in order from Screens.nextStarted, or in server state read through TestHost calls.
 * Where the result arrives asynchronously, the test polls with Home.await. The class config puts
 * TestHost's recording job scheduler shadow in place, so queued jobs run only when a test calls
 * TestHost.runJobs.
 */
package com.app.selmeren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.activities.StarredMessagesActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.fragments.ActivitiesFragment;
import com.app.selmeren.fragments.ContactsListFragment;
import com.app.selmeren.fragments.GamesTabFragment;
import com.app.selmeren.fragments.GroupsListFragment;
import com.app.selmeren.login.Screens;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen reached from the launcher: its tabs, drawer, floating menu and start-up checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class HomeScreenTest {

    /**
     * Runs before every test, so each one starts from a fresh Home.newProcess() call.
     */
    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    /**
     * Runs after every test, including failing ones, so screens a test opened do not carry into
     * the next.
     */
    @After
    public void closeScreens() {
        Home.closeAll();
    }

    @Test
    public void homeShowsFourTabsTheDrawerAndTheFloatingMenu() throws Exception {
        JSONObject asha = Home.newUser("Asha Tabs");
        Home.signIn(asha);
        MainActivity main = Home.launch();

        // Tab titles are read in adapter order, so the assertion below also fixes their
        // left-to-right order.
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Activities", "Chats", "Games", "Contacts"), titles);
        // The starting tab is compared with the activity's own constant rather than a literal
        // index, so it follows any change to that constant.
        assertEquals(MainActivity.GROUPS_TAB_ID, tabs.getSelectedTabPosition());
        ViewPager pager = main.findViewById(R.id.viewpager);
        List<Class<?>> pages = new ArrayList<>();
        // Fragments are collected as classes and checked with containsAll, so their order and any
        // extra fragments in the manager do not fail the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            pages.add(fragment.getClass());
        }
        assertTrue(pages.containsAll(Arrays.asList(ActivitiesFragment.class, GroupsListFragment.class,
                GamesTabFragment.class, ContactsListFragment.class)));
        assertEquals(4, pager.getAdapter().getCount());

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        Menu items = drawer.getMenu();
        List<String> drawerTitles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            drawerTitles.add(items.getItem(i).getTitle().toString());
        }
        // The list's toString is the failure message, showing which drawer titles were actually
        // present; extra items are allowed.
        assertTrue(drawerTitles.toString(), drawerTitles.containsAll(Arrays.asList("Profile", "Reward program", "Settings",
                "Share", "Tutorial", "Support chat", "Premium", "Games", "Change number", "Rate us", "MI")));
        // The drawer header's first view must show the display name passed to newUser.
        assertEquals("Asha Tabs", ((android.widget.TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText().toString());

        // Each tap is followed by exactly one nextStarted call, so every intent is consumed in the
        // order its screen was started.
        Home.tapInDrawer(main, R.id.itemSettings);
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        Home.tapInDrawer(main, R.id.itemProfile);
        Intent profile = Screens.nextStarted(main);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default of -1 makes a missing USER_ID extra fail against the real user ID instead of
        // matching by accident.
        assertEquals(asha.getLong("userID"), profile.getLongExtra(com.app.selmeren.constants.Constants.USER_ID, -1));
        // The Games item starts no screen; it switches tabs, so the test idles and then reads the
        // selected tab position.
        Home.tapInDrawer(main, R.id.itemGame);
        Screens.idle();
        assertEquals(MainActivity.GAMES_TAB_ID, tabs.getSelectedTabPosition());
        // Selects the starting tab again before the floating-menu taps, leaving the pager where it
        // was at launch.
        tabs.getTabAt(MainActivity.GROUPS_TAB_ID).select();
        Screens.idle();

        Home.tapInFloatingMenu(main, R.id.starredMessages);
        assertEquals(StarredMessagesActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        Home.tapInFloatingMenu(main, R.id.fabSettings);
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        Home.tapInFloatingMenu(main, R.id.createBroadcastGroup);
        assertEquals(com.app.selmeren.activities.BROADCAST_GROUP.ShowBroadcastGroups.class.getName(),
                Screens.nextStarted(main).getComponent().getClassName());
        Home.tapInFloatingMenu(main, R.id.goForScanning);
        Intent scan = Screens.nextStarted(main);
        // Checked for null first, so a missing scan intent fails here rather than with a
        // NullPointerException on getAction.
        assertNotNull(scan);
        // The scanner is reached through an action string, not a component class, so only the
        // action is compared.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    }

    @Test
    public void aboutSelmerenOpensFromTheDrawerForOneWhoLeftIt() throws Exception {
        JSONObject asha = Home.newUser("Asha Left");
        // Asha leaves group 3463 on the server before signing in, and the next check confirms the
        // local database has no row for it.
        Home.as("/snais/group/unSubscribe", new JSONObject().put("userID", asha.getLong("userID")).put("groupID", 3463));
        Home.signIn(asha);
        MainActivity main = Home.launch();
        assertEquals(null, Home.db().getGroupFromGroupId(3463));

        // Even with the group absent locally, the drawer item must still open the About screen and
        // keep it open.
        Home.tapInDrawer(main, R.id.itemSelmerenFeature);
        ChatListActivity1 about = Home.follow(main, ChatListActivity1.class);
        assertEquals("About Selmeren", ((android.widget.TextView) about.findViewById(R.id.toolbarTitle)).getText().toString());
        assertFalse(about.isFinishing());
    }

    /** Back on the home screen after leaving it, the chat list takes each update once. */
    @Test
    public void theChatListTakesAnUpdateOnceAfterTheHomeScreenComesBack() throws Exception {
        Home.signIn(Home.newUser("Asha Back"));
        MainActivity main = Home.launch();
        // Drives the activity through a full leave-and-return cycle before the broadcast is sent.
        Home.mainController().pause().stop().restart().resume();
        Screens.idle();
        // Clears earlier toasts, so the count below covers only the broadcast sent next.
        org.robolectric.shadows.ShadowToast.reset();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("profilePhotoVisibility"));
        Screens.idle();
        // Exactly one toast; a count of two would mean the broadcast was handled twice after the
        // screen came back.
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void theDrawerOpensAboutSelmerenAndTheSupportChat() throws Exception {
        JSONObject asha = Home.newUser("Asha Drawer");
        Home.signIn(asha);
        MainActivity main = Home.launch();

        Home.tapInDrawer(main, R.id.itemSelmerenFeature);
        ChatListActivity1 about = Home.follow(main, ChatListActivity1.class);
        assertEquals("About Selmeren", ((android.widget.TextView) about.findViewById(R.id.toolbarTitle)).getText().toString());
        assertFalse(about.isFinishing());
        // Each new account is one of the group's subscribers: its messages came with the home's first page,
        // and a new one reaches the phone.
        assertTrue(ChatTestSupport.textOf(about, 0).startsWith("Welcome to Selmeren"));
        Home.groupChat(Home.newUser("Ravi Drawer"), 3463, "Albums now take videos too");
        Home.deliverAll(asha);
        // The new group message is expected to land as the third row, at index 2, with the welcome
        // text still at index 0.
        Home.await(() -> ChatTestSupport.rowCount(about) == 3);
        assertEquals("Albums now take videos too", ChatTestSupport.textOf(about, 2));

        Home.tapInDrawer(main, R.id.itemChatSupport);
        Intent started = Home.awaitStarted(main);
        ChatListActivity1 support = Home.open(ChatListActivity1.class, started);
        // The support user the server names (a test may have named another one before).
        assertEquals(TestHost.call("/snais/getSupport", new JSONObject()).getJSONObject("data").getString("name"),
                started.getStringExtra("group_name"));
        ChatTestSupport.typeAndSend(support, "My backup is stuck");
        // The sent message reaches the server only after the recorded jobs run, so they are run
        // before polling.
        TestHost.runJobs(main);
        Home.await(() -> {
            try {
                JSONObject chat = ChatTestSupport.serverChat("My backup is stuck");
                // The server stores the support chat with toUserID equal to the negated group_id
                // extra. Exceptions return false, so transient errors keep the poll going.
                return chat != null && chat.getLong("toUserID") == -started.getLongExtra("group_id", 0);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aDeviceTokenTheServerLacksIsSentAtStart() throws Exception {
        JSONObject asha = Home.newUser("Asha Token");
        // The server lost the device's token (e.g. it signed in elsewhere first).
        TestHost.call("/snais/user/singleDeviceLogout", new JSONObject().put("userID", asha.getLong("userID"))
                .put("gcm", asha.getString("gcm")));
        Home.signIn(asha);
        // The token Firebase gave this phone, kept at sign-in.
        Home.prefs().edit().putString("pref_user_fcm", asha.getString("gcm")).commit();
        Home.launch();
        // Polls until the server lists at least one device for Asha. Errors become AssertionError
        // here, so a broken state call fails fast instead of polling on.
        Home.await(() -> {
            try {
                return serverDevices(asha).length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(serverDevices(asha).toString().contains(asha.getString("gcm")));
    }

    @Test
    public void onTheirBirthdayTheUsersContactsAreRemindedOnce() throws Exception {
        JSONObject bala = Home.newUser("Bala Friend");
        JSONObject asha = Home.newUser("Asha Birthday");
        // Bala has Asha's number in the address book his phone synced.
        Home.as("/snais/user/getContacts", new JSONObject().put("userID", bala.getLong("userID"))
                .put("userContacts", new org.json.JSONArray().put(new JSONObject().put("name", "Asha").put("phone1", asha.getString("phone")))));
        // Drains Bala's pending pushes, so the later takePushes counts only what Asha's launch
        // caused.
        Home.takePushes(bala);
        // Born on this day (the phone keeps the date of birth from the profile).
        Home.signIn(asha);
        // Storing the current time as the birth date makes today her birthday for the start-up
        // check.
        Home.prefs().edit().putLong("pref_user_birth_date", System.currentTimeMillis()).commit();
        Home.launch();
        // The start-up sync sets this preference to true; waiting for it means the birthday check
        // has had its chance to run.
        Home.await(() -> Home.prefs().getBoolean("pref_server_cache_sync_time", false));
        java.util.List<JSONObject> toBala = Home.takePushes(bala);
        assertEquals(1, toBala.size());
        assertEquals("birthdayRemainder", toBala.get(0).getString("notificationType"));
        assertEquals("Today is Asha Birthday's birthday", toBala.get(0).getString("message"));

        // Started again the same day: no second reminder.
        Home.launch();
        // A fixed wait, because the expected result is an absence and there is nothing to poll
        // for.
        Home.idle(500);
        assertTrue(Home.takePushes(bala).isEmpty());
    }

    @Test
    public void theServersAdsAreDownloadedIntoTheAdsFolderAtStart() throws Exception {
        // Arbitrary bytes; only their length and exact content are checked after the download.
        byte[] banner = {7, 1, 2, 3, 4, 5};
        TestHost.putOnS3("sampledata", "ads/spring.png", banner, "image/png");
        TestHost.testPost("/_test/ads", new JSONObject().put("adsID", 7).put("adsDuration", 5).put("type", "banner")
                .put("adsURL", "https://s3.ap-south-1.amazonaws.com/sampledata/ads/spring.png"));
        Home.signIn(Home.newUser("Asha Ads"));
        // Ads are fetched once the chat list has had a page from the server.
        Home.prefs().edit().putInt("groups_page_number", 1).commit();
        Home.launch();
        // The file name is built from the ad's fields: adsID 7, adsDuration 5 and type banner give
        // "7_5_banner", plus the extension from the URL.
        java.io.File ad = new java.io.File(com.app.selmeren.utils.CommonUtils.getInternalStorageDirectory(), "Ads/7_5_banner.png");
        // Waits until the file length matches the 6 source bytes, then compares the bytes exactly.
        Home.await(() -> ad.length() == banner.length);
        org.junit.Assert.assertArrayEquals(banner, java.nio.file.Files.readAllBytes(ad.toPath()));
    }

    private static JSONObject serverDevices(JSONObject user) throws Exception {
        org.json.JSONArray list = TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("users").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getJSONObject("profile").getLong("userID") == user.getLong("userID")) {
                return list.getJSONObject(i).getJSONObject("devices");
            }
        }
        throw new AssertionError("no such user");
    }
}
