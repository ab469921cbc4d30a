/*
 * Drives the account settings screens under Robolectric against the test server, and checks each
 * outcome both on screen and through the server's test endpoints. Each test starts a new simulated
 * process with login permissions granted. It then logs a freshly registered user in through
 * LoggedIn.fromLauncher before opening the screen under test. Server work is asynchronous, so
 * checks wait with TestHost.idleUntil for up to Screens.SERVER_WAIT_MS and then read /_test/state,
 * /_test/pushes or LoginTest.serverUser. The delete and logout tests share two helpers:
 * runLogoutJob waits for the logout job, runs it and traps the process exit, and
 * assertLoggedOutToLogin checks the wipe and the route back to the login screen.
 */
package com.app.selmeren.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.ProcessExit;
import com.app.selmeren.TestHost;
import com.app.selmeren.albums.Device;
import com.app.selmeren.activities.BlockedUsersActivity;
import com.app.selmeren.activities.CHANGE_NUMBER.ChangeNumberInfo;
import com.app.selmeren.activities.CHANGE_NUMBER.UpdateNumber;
import com.app.selmeren.activities.DeleteAccount;
import com.app.selmeren.activities.LoginActivity;
import com.app.selmeren.activities.LogoutFromAllDeviceActivity;
import com.app.selmeren.activities.NumberEnter;
import com.app.selmeren.activities.PrivacyActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.background.PerformLogoutJobService;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.login.LoginTest;
import com.app.selmeren.login.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The account screens of the settings, logged in from the launcher against our server:
 * privacy choices, the devices list and its logouts, blocked users, changing the number (the old
 * number must be the user's), deleting the account and logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs in a new simulated process, and permissions are granted here because
        // every test logs in through the phone-number flow.
        TestHost.newProcess();
        LoginTest.grantLoginPermissions();
    }

    /**
     * Returns the "data" object of the server's whole test state, which callers then walk into by
     * key, such as "presence" or "blocks".
     */
    private static JSONObject state() throws Exception {
        return TestHost.testGet("/_test/state").getJSONObject("data");
    }

    /**
     * Starts the screen with a plain explicit intent that carries no extras; screens that need
     * extras are opened with Screens.open directly.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Screens.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Picks a choice in the privacy dialog that tapping {@code row} opens. */
    private static void choose(PrivacyActivity privacy, int row, int choice) {
        // Tapping the row opens the choice dialog, and picking a radio button is expected to close
        // it once the main looper idles.
        Screens.tap(privacy.findViewById(row));
        Dialog dialog = Screens.shownDialog();
        Screens.tap(((RadioButton) dialog.findViewById(choice)));
        Screens.idle();
        // Checking that the dialog has closed confirms the pick was handled before the caller taps
        // the next row and looks for the next shown dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyChoicesReachTheServerAndHoldAfterARestart() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Tara");
        PrivacyActivity privacy = open(PrivacyActivity.class);
        // Before any choice, the last-seen label shows the default "Everyone".
        assertEquals("Everyone", ((TextView) privacy.findViewById(R.id.tvlastSeenPrivacyActivity)).getText().toString());

        choose(privacy, R.id.linLastSeenPrivacyActivity, R.id.rdNobody);
        choose(privacy, R.id.linProfilePhotoPrivacyActivity, R.id.rdContacts);
        choose(privacy, R.id.linAboutPrivacyActivity, R.id.rdNobody);
        // Waits on two server values at once because the choices are sent separately: last seen
        // set to Nobody is held as "1" in presence, and About set to Nobody as 1 in the profile.
        TestHost.idleUntil(() -> {
            try {
                return state().getJSONObject("presence").getJSONObject(String.valueOf(me.userId))
                        .getString("lastSeenVisibility").equals("1")
                        && LoginTest.serverUser(me.mobile).getJSONObject("profile").optInt("profileStatusVisibility", -1) == 1;
            } catch (Exception e) {
                // Any exception, such as a missing presence entry for this user, counts as "not
                // yet", so the wait keeps polling until the timeout.
                return false;
            }
        }, Screens.SERVER_WAIT_MS);
        // The profile-photo choice of Contacts is held as "2". It is read only after the wait
        // above, so it is expected to have arrived by the time the other two values did.
        assertEquals("2", LoginTest.serverUser(me.mobile).getJSONObject("profile").getString("profilePhotoVisibility"));

        // A new process and a reopened screen show the labels as loaded again, not as left in
        // memory by the dialogs.
        TestHost.newProcess();
        PrivacyActivity again = open(PrivacyActivity.class);
        assertEquals("Nobody", ((TextView) again.findViewById(R.id.tvlastSeenPrivacyActivity)).getText().toString());
        assertEquals("MyContacts", ((TextView) again.findViewById(R.id.tvProfilePhotoPrivacyActivity)).getText().toString());
        assertEquals("Nobody", ((TextView) again.findViewById(R.id.tvAboutPrivacyActivity)).getText().toString());
    }

    /** The rows the devices list shows: each row's model name. */
    private static String[] deviceRows(LogoutFromAllDeviceActivity screen) {
        RecyclerView list = screen.findViewById(R.id.deviceRecyclerview);
        // The array is sized from the list's current row count, so a row that is added while the
        // loop runs is not included.
        String[] rows = new String[Device.count(list)];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) Device.row(list, i).findViewById(R.id.devicelist)).getText().toString();
        }
        return rows;
    }

    /**
     * Counts every push the server has logged for the token; tests compare these counts before and
     * after each logout.
     */
    private static int pushCount(String token) throws Exception {
        return TestHost.testGet("/_test/pushes?token=" + token).getJSONArray("data").length();
    }

    @Test
    public void devicesAreListedAndLoggedOutOneByOneOrAllWithAPushToEach() throws Exception {
        // The registration elsewhere leaves the user a second device, whose token is
        // token-other-<mobile> and whose model name is device-other-<mobile>. The call below adds
        // a third record, the tablet.
        LoggedIn me = LoggedIn.fromLauncher("Dev");
        // A second device of the user: the tablet.
        TestHost.call("/snais/user/updateGCM", new JSONObject().put("userID", me.userId).put("gcm", "token-tablet-" + me.mobile)
                .put("deviceID", "tablet-" + me.mobile));
        String phone = "token-other-" + me.mobile;
        String tablet = "token-tablet-" + me.mobile;

        LogoutFromAllDeviceActivity screen = open(LogoutFromAllDeviceActivity.class);
        // Waits for both the other device and the tablet to be listed. The phone is expected as
        // the first row.
        TestHost.idleUntil(() -> deviceRows(screen).length == 2, Screens.SERVER_WAIT_MS);
        assertEquals("device-other-" + me.mobile, deviceRows(screen)[0]);

        RecyclerView list = screen.findViewById(R.id.deviceRecyclerview);
        // Logs out the first row, the other device, and confirms in the dialog that follows.
        Screens.tap(Device.row(list, 0).findViewById(R.id.txtLogout));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The count, not the rows: a row still being read may go with the server's answer.
        TestHost.idleUntil(() -> Device.count(list) == 1, Screens.SERVER_WAIT_MS);
        // The tablet's row shows its device ID, because no model name was sent when it was added.
        assertEquals("tablet-" + me.mobile, deviceRows(screen)[0]);
        JSONArray toPhone = TestHost.testGet("/_test/pushes?token=" + phone).getJSONArray("data");
        // A single-device logout pushes logoutFromAll to that device only; the tablet's count is
        // still zero.
        assertEquals("logoutFromAll", toPhone.getJSONObject(toPhone.length() - 1).getString("notificationType"));
        assertEquals(0, pushCount(tablet));

        // Logging out of all devices empties the list. The empty message appears, the button
        // hides, and the tablet gets its first and only push.
        Screens.tap(screen.findViewById(R.id.logout_from_all));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestHost.idleUntil(() -> screen.findViewById(R.id.tvLogoutFromAllDevicesEmptyMsg).getVisibility() == View.VISIBLE, Screens.SERVER_WAIT_MS);
        assertEquals(View.GONE, screen.findViewById(R.id.logout_from_all).getVisibility());
        assertEquals(1, pushCount(tablet));
        // The server keeps no device records for the user afterwards.
        assertEquals(0, LoginTest.serverUser(me.mobile).getJSONObject("devices").length());
    }

    @Test
    public void aBlockedUserIsListedAndUnblockedFromTheList() throws Exception {
        String otherMobile = LoginTest.newNumber();
        // The other user's ID is needed as blockedToUserID and for the check on the server's
        // blocks afterwards.
        long other = LoginTest.registerElsewhere(otherMobile, "Spammy", "spammy." + otherMobile + "@example.com");
        LoggedIn me = LoggedIn.fromLauncher("Uma");
        // Blocked from the chat screen (its block item posts this).
        TestHost.call("/snais/user/block", new JSONObject().put("blockedFromUserID", String.valueOf(me.userId))
                .put("blockedToUserID", String.valueOf(other)));

        // The IS_ADMIN extra is given as false for the user's own blocked list.
        BlockedUsersActivity blocked = Screens.open(BlockedUsersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlockedUsersActivity.class).putExtra(Constants.IS_ADMIN, false));
        RecyclerView list = blocked.findViewById(R.id.recyclerBlockedUsers);
        // The adapter may still be null until the server's answer arrives, so the wait checks for
        // null before counting.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, Screens.SERVER_WAIT_MS);
        View row = Device.row(list, 0);
        assertEquals("Spammy", ((TextView) row.findViewById(R.id.txtUserName)).getText().toString());

        // Tapping the row opens a list of options; item 0 is expected to unblock.
        Screens.tap(row.findViewById(R.id.rootLayout));
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) Screens.shownDialog();
        Screens.tapItem(options.getListView(), 0);
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 0, Screens.SERVER_WAIT_MS);
        // Passes whether the server dropped the user's blocks entry entirely or only removed the
        // other user from it.
        assertFalse(state().getJSONObject("blocks").optJSONObject(String.valueOf(me.userId)) != null
                && state().getJSONObject("blocks").getJSONObject(String.valueOf(me.userId)).has(String.valueOf(other)));
    }

    @Test
    public void theNumberIsChangedOnlyFromTheUsersOwnNumberAndAfterTheNewOneIsVerified() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Neel");
        ChangeNumberInfo info = open(ChangeNumberInfo.class);
        Screens.tapMenuItem(info, R.id.item_next_text);
        UpdateNumber update = Screens.follow(info, UpdateNumber.class);
        // A fresh number, so the server has no user for it before the change.
        String newMobile = LoginTest.newNumber();
        ((EditText) update.findViewById(R.id.etOldCountryCode)).setText("91");
        ((EditText) update.findViewById(R.id.etOldNumber)).setText(LoginTest.newNumber());
        ((EditText) update.findViewById(R.id.etNewCountryCode)).setText("91");
        ((EditText) update.findViewById(R.id.etNewNumber)).setText(newMobile);
        Screens.tapMenuItem(update, R.id.item_next_text);
        // The refusal is the invalid-number message, and no screen is started, so nothing has gone
        // to the server.
        assertTrue(Screens.texts(Screens.shownDialog()).contains(update.getString(R.string.enterVaildMobileNumber)));
        assertNull("another number is not the user's: nothing asked of the server", Screens.nextStarted(update));
        // Dismisses the message so that the next attempt begins with no dialog shown.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) update.findViewById(R.id.etOldNumber)).setText(me.mobile);
        // With the user's own number as the old one, the flow moves on to number entry, prefilled
        // with the new number.
        Screens.tapMenuItem(update, R.id.item_next_text);
        NumberEnter numberEnter = Screens.awaitAndFollow(update, NumberEnter.class);
        assertEquals(newMobile, ((EditText) numberEnter.findViewById(R.id.etMobileNumber)).getText().toString());
        Screens.tap(numberEnter.findViewById(R.id.btnGetOtp));
        // OTP verification takes the new number with its country code, for example "+91" followed
        // by the 10-digit number.
        LoginTest.verifyWithOtp(numberEnter, update, "+91" + newMobile);
        // "Change +91 old to +91 new?"
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits for the confirmation dialog that the change went through on the server.
        Screens.awaitDialogWith("Success");

        // The old number no longer finds a user, and the new number finds the same userID. Locally
        // the number is stored with a space after the code, as "+91 <number>".
        assertNull(LoginTest.serverUser(me.mobile));
        assertEquals(me.userId, LoginTest.serverUser(newMobile).getJSONObject("profile").getLong("userID"));
        assertEquals("+91 " + newMobile, LoggedIn.userPreferences().getString("pref_user_mobile", ""));
    }

    /** Whether the app has handed the logout work (PerformLogoutJobService) to the JobScheduler. */
    private static boolean logoutEnqueued() {
        // Scans every job pending in the JobScheduler shadow and matches it by the service's class
        // name, so a job with any ID counts.
        for (android.app.job.JobInfo job : ((android.app.job.JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(PerformLogoutJobService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the work the app enqueued, as the system would, the logout among it; the logout ends
     * the process (caught here) after starting the launcher.
     */
    private static void runLogoutJob() throws Exception {
        // Waiting for the job to be enqueued first means runJobs has the logout to run, instead of
        // returning with nothing done.
        TestHost.idleUntil(AccountTest::logoutEnqueued, Screens.SERVER_WAIT_MS);
        // The job ends the process, so it runs inside ProcessExit.trap. The inner wait lasts until
        // that exit has been recorded, so the caller sees the state after the logout.
        ProcessExit.trap(() -> {
            TestHost.runJobs(RuntimeEnvironment.getApplication());
            TestHost.idleUntil(ProcessExit::happened, Screens.SERVER_WAIT_MS);
        });
    }

    /** After the logout: no local data, and the launcher the job started routes to the login screen. */
    private static void assertLoggedOutToLogin() throws Exception {
        // The default true makes this pass only when the logout wrote false explicitly; a
        // preferences file with the key removed would fail.
        assertFalse(LoggedIn.userPreferences().getBoolean("pref_is_logged_in", true));
        assertEquals(-1, LoggedIn.userPreferences().getLong("pref_user_id", -1));
        // The database file itself must be gone from disk, not only emptied.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHandler.DATABASE_NAME).exists());
        // The job's last act is to start the launcher; this takes that intent, which must name
        // SplashActivity.
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // The splash runs in a new process, as after a real restart, and with no login state it
        // goes on to LoginActivity.
        TestHost.newProcess();
        SplashActivity splash = Screens.open(SplashActivity.class, launcher);
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServerAndWipesTheDevice() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Gone");
        // Gets the shared database handler before the delete begins.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        DeleteAccount delete = open(DeleteAccount.class);
        Screens.tap(delete.findViewById(R.id.btnDeleteACcount));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the account hands the same logout job to the scheduler, and by then the server
        // has already dropped the user.
        TestHost.idleUntil(AccountTest::logoutEnqueued, Screens.SERVER_WAIT_MS);
        assertNull("the server forgot the user", LoginTest.serverUser(me.mobile));
        JSONArray toOtherDevice = TestHost.testGet("/_test/pushes?token=token-other-" + me.mobile).getJSONArray("data");
        // The other device's first push is userDeleted.
        assertEquals("userDeleted", toOtherDevice.getJSONObject(0).getString("notificationType"));

        // The device wipe is checked the same way as for an ordinary logout.
        runLogoutJob();
        assertLoggedOutToLogin();
    }

    @Test
    public void theLogoutRowSignsTheDeviceOutAndWipesIt() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Leela");
        // From the settings root, the account row leads to the account preference screen, whose
        // logout row is tapped next.
        SettingsActivity settings = LoggedIn.openSettings();
        LoggedIn.tapRow(LoggedIn.shownSettings(settings), R.string.pref_set_account);
        PreferenceFragment account = LoggedIn.shownSettings(settings);
        LoggedIn.tapRow(account, R.string.pref_logout);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        runLogoutJob();
        assertLoggedOutToLogin();
        // Unlike deletion, logging out leaves the user on the server.
        assertTrue("the account itself stays", LoginTest.serverUser(me.mobile) != null);
    }
}
