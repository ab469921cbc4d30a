/*
 * Robolectric tests of the home screen's Contacts tab. A test signs a user in, which installs an
 * empty address book, then adds people to it, launches, selects the Contacts tab and waits for
 * rows. contacts lists each row's name and marks app users with " (app)", and contactRow finds the
 * row to tap. The tests then check the contact rows and the screens the row options start, the
 * server's stored contacts, users and SMS log, and the pushes kept for other users.
 */
package com.app.selmeren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.albums.Device;
import com.app.selmeren.chat.ChatTestSupport;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.login.Screens;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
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

/** The Contacts tab: the address book synced with the server, app users chatted with, others invited. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class ContactsTest {

    @Before
    public void setUp() throws Exception {
        Home.newProcess();
    }

    @After
    public void closeScreens() {
        Home.closeAll();
    }

    static List<String> contacts(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewContactsList);
        List<String> names = new ArrayList<>();
        // A hidden list counts as empty, so a wait on its size holds only once the rows are
        // showing.
        if (list.getVisibility() != View.VISIBLE) {
            return names;
        }
        for (int i = 0; i < Device.count(list); i++) {
            View row = ChatTestSupport.row(list, i);
            TextView name = row.findViewById(R.id.txtUserName);
            // A visible chat button on the row is how an app user is told apart from someone who
            // can only be invited.
            boolean appUser = row.findViewById(R.id.btnChat).getVisibility() == View.VISIBLE;
            names.add(name.getText() + (appUser ? " (app)" : ""));
        }
        return names;
    }

    static View contactRow(android.app.Activity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewContactsList);
        for (int i = 0; i < Device.count(list); i++) {
            View row = ChatTestSupport.row(list, i);
            TextView text = row.findViewById(R.id.txtUserName);
            if (name.contentEquals(text.getText())) {
                return row;
            }
        }
        // The failure message lists the rows that were present.
        throw new AssertionError("no contact " + name + " in " + contacts(screen));
    }

    @Test
    public void theAddressBookIsSyncedAndItsAppUsersAreChattedWithOrTheOthersInvited() throws Exception {
        JSONObject asha = Home.newUser("Asha Contacts");
        JSONObject bala = Home.newUser("Bala Contacts");
        Home.signIn(asha);
        // Bala's number as people write it at home; Dina is not on the app.
        String balaDigits = bala.getString("phone").replaceAll("[^0-9]", "").substring(2);
        // Written as "012345 67890", a local form with a leading 0 and a space, so the app must
        // match it to Bala's stored number.
        AddressBook.add("Bala from work", "0" + balaDigits.substring(0, 5) + " " + balaDigits.substring(5));
        AddressBook.add("Dina Neighbour", "+91 95000 00009");
        MainActivity main = Home.launch();

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.CONTACTS_TAB_ID).select();
        Home.await(() -> contacts(main).size() == 2);
        // The address book returns rows sorted by name; only Bala is marked as an app user.
        assertEquals(Arrays.asList("Bala from work (app)", "Dina Neighbour"), contacts(main));
        JSONArray book = Home.serverState().getJSONObject("home").getJSONObject("contacts").getJSONArray(asha.getString("userID"));
        assertEquals(2, book.length());
        // After the sync the local user record carries the name from the address book, not the one
        // Bala registered with.
        assertEquals("Bala from work", Home.db().getUserById(bala.getLong("userID")).getName());

        // An app user: chat with them.
        Screens.tap(contactRow(main, "Bala from work").findViewById(R.id.linearDetail));
        Home.pickOption(main.getString(R.string.chat));
        Intent chat = Screens.nextStarted(main);
        assertEquals(ChatListActivity1.class.getName(), chat.getComponent().getClassName());
        // The chat opens on Bala's negated user id, the one-to-one key used on the device.
        assertEquals(-bala.getLong("userID"), chat.getLongExtra("group_id", 0));

        // Someone without the app: invited by SMS, or written to by SMS through the server.
        ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.Compose");
        // A messaging app that handles sms: view intents is registered, so the invite has an
        // activity to go to.
        IntentFilter smsTo = new IntentFilter(Intent.ACTION_VIEW);
        smsTo.addDataScheme("sms");
        smsTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(messages, smsTo);
        Screens.tap(contactRow(main, "Dina Neighbour").findViewById(R.id.linearDetail));
        Home.pickOption(main.getString(R.string.invite_via) + " " + main.getString(R.string.sms));
        // The invite addresses the contact's number with its spaces removed.
        assertEquals("sms:+919500000009", Screens.nextStarted(main).getDataString());
        Screens.tap(contactRow(main, "Dina Neighbour").findViewById(R.id.linearDetail));
        Home.pickOption(main.getString(R.string.non_selmeren));
        // This option needs a server answer before a screen starts, so the test polls for it.
        Intent sms = Home.awaitStarted(main);
        assertEquals(ChatListActivity1.class.getName(), sms.getComponent().getClassName());
        JSONObject dina = null;
        JSONArray users = Home.serverState().getJSONObject("users").getJSONArray("list");
        for (int i = 0; i < users.length(); i++) {
            // Server phones are compared with spaces removed, finding the user the server made for
            // Dina.
            if ("+91 95000 00009".replace(" ", "").equals(users.getJSONObject(i).getJSONObject("profile").getString("phone").replace(" ", ""))) {
                dina = users.getJSONObject(i).getJSONObject("profile");
            }
        }
        assertEquals("Dina Neighbour", dina.getString("name"));
        assertEquals(-dina.getLong("userID"), sms.getLongExtra("group_id", 0));
        JSONArray texts = Home.serverState().getJSONObject("home").getJSONArray("sms");
        // The newest entry in the server's SMS log is the one this send produced.
        assertEquals("Asha Contacts sent you a message on Selmeren", texts.getJSONObject(texts.length() - 1).getString("text"));

        // The search on this tab (the toolbar's: the floating button is hidden here) finds contacts by name.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        Screens.tap(search.findViewById(androidx.appcompat.R.id.search_button));
        // Submit is false: the list filters as the text changes, with no search key pressed.
        search.setQuery("bala", false);
        assertEquals(Arrays.asList("Bala from work (app)"), contacts(main));
    }

    @Test
    public void aNewUsersFirstSyncTellsThoseWhoHaveTheirNumber() throws Exception {
        JSONObject bala = Home.newUser("Bala Joined");
        JSONObject asha = Home.newUser("Asha Joined");
        // Bala's phone synced its address book, Asha's number in it, before Asha joined.
        Home.as("/snais/user/getContacts", new JSONObject().put("userID", bala.getLong("userID"))
                .put("userContacts", new JSONArray().put(new JSONObject().put("name", "Asha").put("phone1", asha.getString("phone")))));
        // Clears Bala's kept pushes so that those taken later come only from Asha's first sync.
        Home.takePushes(bala);
        Home.signIn(asha);
        // Marks Asha as a new user, which makes her first sync tell those who have her number.
        Home.prefs().edit().putBoolean(Constants.IS_NEW_USER_STR, true).commit();
        AddressBook.add("Bala", bala.getString("phone"));
        MainActivity main = Home.launch();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(MainActivity.CONTACTS_TAB_ID).select();
        Home.await(() -> contacts(main).size() == 1);

        List<JSONObject> toBala = Home.takePushes(bala);
        // Exactly one push reaches Bala, of type newContactJoinedThisApp, and its data string
        // holds Asha's user id.
        assertEquals(1, toBala.size());
        assertEquals("newContactJoinedThisApp", toBala.get(0).getString("notificationType"));
        assertEquals(asha.getLong("userID"), new JSONObject(toBala.get(0).getString("data")).getLong("userID"));
        // The new-user flag is cleared after the first sync, so a later sync does not notify
        // again.
        assertTrue(!Home.prefs().getBoolean(Constants.IS_NEW_USER_STR, true));
    }
}
