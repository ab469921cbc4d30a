/*
 * Exercises chat backup and restore through the app's backup page, with Google sign-in shadowed by
 * GoogleAccount and Drive answered by the test server. chatLocally seeds a group holding one
 * message. driveFiles narrows the server's Drive files to one account, and fileNamed finds a file
 * by part of its name, so uploads are checked by name. The first test backs up, wipes the
 * database, the app folders and the preferences, logs in again and restores, then reads the chats
 * back in a new process. The second test sets a daily schedule, checks the alarm it leaves, and
 * fires the alarm's receiver by hand.
 */
package com.app.selmeren.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.GoogleAccount;
import com.app.selmeren.TestHost;
import com.app.selmeren.albums.Device;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.ChatBackup.SchedulledChatBackup;
import com.app.selmeren.activities.LoginActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.login.LoginTest;
import com.app.selmeren.login.Screens;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Chat backup: a manual backup uploads the chat database and its details file to the
 * user's Google Drive (answered by our server), a fresh login's restore step finds it and brings
 * the chats back, and a backup schedule sets the alarm whose receiver backs up again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestHost.RecordingJobScheduler.class, GoogleAccount.ShadowGoogleAuthUtil.class,
        GoogleAccount.ShadowGoogleSignInClient.class})
public class BackupTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts in a new process, with login permissions granted, because each one
        // logs in by phone first.
        TestHost.newProcess();
        LoginTest.grantLoginPermissions();
    }

    /** The Drive files our server keeps for the Google account. */
    private static JSONArray driveFiles(String email) throws Exception {
        // The server keeps Drive files for all accounts, so they are filtered by the account token
        // derived from the email. The result is a new array, empty when the account has none.
        JSONArray all = TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("drive").getJSONArray("files");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("account").equals(GoogleAccount.tokenOf(email))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    // Returns the full name of the first file whose name contains the part, or null when none
    // matches; the tests assert non-null.
    private static String fileNamed(JSONArray files, String part) throws Exception {
        for (int i = 0; i < files.length(); i++) {
            if (files.getJSONObject(i).getString("name").contains(part)) {
                return files.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    /** A group chat with one message in the local database, as chatting leaves it. */
    private static void chatLocally(long myUserId) {
        // Group 77 is created with its latest message time at 5000, matching the message added
        // below.
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        GroupListItems group = new GroupListItems();
        group.setGroupId(77);
        group.setGroupName("Family");
        group.setGroupUniqueName("family77");
        group.setGroupCreatorId(myUserId);
        group.setLatestMessageTime(5000);
        db.createGroup(group, myUserId);
        ChatData data = new ChatData();
        data.setText("see you at dinner");
        // Chat 9001 in group 77 is the message that the restore test later reads back.
        db.addNewChats(Collections.singletonList(
                new ChatListItems(9001, myUserId, "Me", 77, 0, 5000, data, 1, null, 77, false, "", 0, null)), false);
    }

    /** Signs in to Google as the account picker would, with {@code email}. */
    private static void pickGoogleAccount(ChatBackupPage page, String email) throws Exception {
        // The page is expected to start a sign-in screen. Its result is delivered as RESULT_OK
        // with the chosen account, and the looper is idled so that the page handles it.
        Intent signIn = Screens.awaitStarted(page);
        assertTrue(signIn.getComponent().getClassName(), signIn.getComponent().getClassName().contains("SignIn"));
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, GoogleAccount.signInResult(email));
        Screens.idle();
    }

    @Test
    public void aBackupLandsOnDriveAndAFreshLoginRestoresItsChats() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Bina");
        String google = "bina." + me.mobile + "@gmail.example";
        chatLocally(me.userId);

        // The extra isBackupOrRestoreActivity set to driveBackupActivity opens the page for
        // backing up; the restore below reaches the same class from the login flow instead.
        ChatBackupPage page = Screens.open(ChatBackupPage.class, new Intent(RuntimeEnvironment.getApplication(), ChatBackupPage.class)
                .putExtra("isBackupOrRestoreActivity", "driveBackupActivity"));
        Screens.tap(page.findViewById(R.id.btnStartChatBackup));
        pickGoogleAccount(page, google);
        TextView progress = page.findViewById(R.id.txtChatBackupProgressMessageText);
        // Uploading takes longer than a server round trip, so this waits 60000 ms rather than
        // Screens.SERVER_WAIT_MS.
        TestHost.idleUntil(() -> progress.getText().toString().startsWith("Back up completed"), 60000);
        assertEquals(google, ((TextView) page.findViewById(R.id.txtAccountEmail)).getText().toString());

        JSONArray files = driveFiles(google);
        // Backup files are named from the user ID; for user 42, these would be
        // 42_selmeren_database.db and 42_backDetailsFile.
        assertNotNull(fileNamed(files, me.userId + "_selmeren_database.db"));
        assertNotNull(fileNamed(files, me.userId + "_backDetailsFile"));

        // A new phone: no local data and no app folders, logged in again by phone.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).close();
        // The database is closed first, then the app's internal storage folder is deleted with all
        // its contents.
        com.google.common.io.MoreFiles.deleteRecursively(java.nio.file.Paths.get(CommonUtils.getInternalStorageDirectory()));
        TestHost.newProcess();
        // deleteDatabase returns true only when a database existed, so this confirms there was one
        // to remove.
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHandler.DATABASE_NAME));
        // Clears each preferences file the app uses, and commit writes the change at once, before
        // anything reads it.
        for (String prefs : new String[]{"user_details", "MySharedPref", "MySharedPrefPrivacy"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // The group being absent shows the wipe worked before the restore begins.
        assertNull(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getGroupFromGroupId(77));

        LoginActivity login = LoginTest.loginByPhone(me.mobile);
        ChatBackupPage restore = Screens.awaitAndFollow(login, ChatBackupPage.class);
        // The restore step's dialog offers Google Drive; continuing leads to the same sign-in as
        // the backup did.
        Screens.tap(Screens.shownDialog().findViewById(R.id.btnContinueToGoogleDrive));
        pickGoogleAccount(restore, google);
        TextView found = restore.findViewById(R.id.txtBackupFoundOrNot);
        // The page reports the backup as found only after the server has answered for this
        // account.
        TestHost.idleUntil(() -> found.getText().toString().startsWith("Back up found"), Screens.SERVER_WAIT_MS);
        assertTrue(((TextView) restore.findViewById(R.id.txtEmailForDriveAccount)).getText().toString().contains(google));
        Screens.tap(restore.findViewById(R.id.btnRestoreChatBackup));
        // Restoring ends by starting the main screen.
        Intent main = Screens.awaitStarted(restore);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Screens.idle();

        // Reading in a new process means the chats come from what the restore left on disk, not
        // from the running screens.
        TestHost.newProcess();
        GroupListItems family = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getGroupFromGroupId(77);
        assertEquals("Family", family.getGroupName());
        assertEquals("see you at dinner", DatabaseHandler.getInstance(RuntimeEnvironment.getApplication())
                .getChatFromChatId(9001, 77).getChatData().getText());
    }

    @Test
    public void aBackupScheduleSetsTheAlarmWhoseReceiverBacksUp() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Omar");
        String google = "omar." + me.mobile + "@gmail.example";
        // Seeds a chat so the scheduled backup has a database with data in it to upload.
        chatLocally(me.userId);
        // The user signed in to Google Drive on the backup screen before: the account is on the device.
        GoogleAccount.addToDevice(google);
        // With the account on the device and its email saved, the backup runs without the sign-in
        // screen the first test goes through.
        LoggedIn.userPreferences().edit().putString("emailIdUsedForGoogleDriveLogin", google).commit();

        ChatBackupPage page = Screens.open(ChatBackupPage.class, new Intent(RuntimeEnvironment.getApplication(), ChatBackupPage.class)
                .putExtra("isBackupOrRestoreActivity", "driveBackupActivity"));
        // The frequency row opens a dialog listing time slots, where row index 2 reads "Daily".
        Screens.tap(page.findViewById(R.id.layoutSetBackupFreq));
        android.app.Dialog dialog = Screens.shownDialog();
        RecyclerView slots = dialog.findViewById(R.id.recycler_view_schedule_backup_timing);
        Screens.tap(Screens.findText(Device.row(slots, 2), "Daily"));
        Screens.tap(dialog.findViewById(R.id.btnSetTimeForScheduleBackup));
        assertEquals("Daily", ((TextView) page.findViewById(R.id.txtSetBackupFreq)).getText().toString());
        // The choice is shown on the page and kept in user preferences.
        assertEquals("Daily", LoggedIn.userPreferences().getString("scheduleTimeForGoogleDriveBackup", ""));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every AlarmManager.INTERVAL_DAY, and its pending intent targets the
        // SchedulledChatBackup receiver.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SchedulledChatBackup.class.getName(), fired.getComponent().getClassName());

        // The alarm goes off.
        new SchedulledChatBackup().onReceive(RuntimeEnvironment.getApplication(), fired);
        // The details file is the one waited on; exceptions while reading the server state count
        // as "not yet".
        TestHost.idleUntil(() -> {
            try {
                return fileNamed(driveFiles(google), me.userId + "_backDetailsFile") != null;
            } catch (Exception e) {
                return false;
            }
        }, 60000);
        // The database file is checked only once the details file exists.
        assertNotNull(fileNamed(driveFiles(google), me.userId + "_selmeren_database.db"));
    }
}
