/*
 * Drives the settings screens under Robolectric and checks where each row leads, then checks that
 * the general notification switch decides which pushes become system notifications. setUp
 * registers an activity that answers http and https VIEW intents, so the rows that open web pages
 * have an activity to resolve to. The first test walks from the top list into the account,
 * security and preference sub-lists, pressing back between them. The steps must stay in that
 * order, because each sub-list is left before the next one is opened from the top list. The second
 * test hands pushes straight to MyFirebaseMessagingService and counts the notifications the shadow
 * NotificationManager holds after each switch change.
 */
package com.app.selmeren.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.BlockedUsersActivity;
import com.app.selmeren.activities.CHANGE_NUMBER.ChangeNumberInfo;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.DeleteAccount;
import com.app.selmeren.activities.FINGERPRINT_LOCK.FingerprintEnableActivity;
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.activities.LogoutFromAllDeviceActivity;
import com.app.selmeren.activities.ManageNotificationActivity;
import com.app.selmeren.activities.PrivacyActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.activities.TwoStepEnableVerficationActivity;
import com.app.selmeren.activities.WebViewActivity;
import com.app.selmeren.firebase.MyFirebaseMessagingService;
import com.app.selmeren.fragments.ManageNotificationsFragment;
import com.app.selmeren.fragments.SettingsAccountFragment;
import com.app.selmeren.fragments.SettingsPreferenceFragment;
import com.app.selmeren.fragments.SettingsSecurityFragment;
import com.app.selmeren.login.LoginTest;
import com.app.selmeren.login.Screens;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings: every row of the settings screens opens its screen, and the notification
 * switches of ManageNotificationActivity decide which pushes MyFirebaseMessagingService shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        LoginTest.grantLoginPermissions();
        // The device has a browser, which the FAQ and terms rows look for.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // Both schemes are added so a URL of either kind resolves. CATEGORY_DEFAULT is needed
        // because startActivity matches an implicit intent only against filters that declare it.
        web.addDataScheme("http");
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The component must exist in the shadow package manager before a filter can be attached
        // to it, so it is added first. Attaching a filter to an unknown component throws, which is
        // why setUp declares Exception.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** Taps the row and opens the screen it starts, which must be {@code expected}. */
    private static Activity opens(Activity host, PreferenceFragment screen, int row, Class<? extends Activity> expected) {
        // Used only for rows that start a plain activity. The password row, which starts its
        // screen for a result, and the logout row, which shows a dialog, are checked inline
        // instead.
        LoggedIn.tapRow(screen, row);
        return Screens.follow(host, expected);
    }

    @Test
    public void everySettingsRowOpensItsScreen() throws Exception {
        LoggedIn.fromLauncher("Kiran");
        SettingsActivity settings = LoggedIn.openSettings();
        PreferenceFragment list = LoggedIn.shownSettings(settings);

        // The FAQ row passes its page address in the webUrl extra. Only the prefix is checked, so
        // any http or https address passes.
        Activity faq = opens(settings, list, R.string.pref_set_faq, WebViewActivity.class);
        assertTrue(faq.getIntent().getStringExtra("webUrl").startsWith("http"));
        opens(settings, list, R.string.pref_set_terms_condition, WebViewActivity.class);

        // The account row swaps the list shown inside the same SettingsActivity instead of
        // starting an activity, so the shown fragment is read again from settings.
        LoggedIn.tapRow(list, R.string.pref_set_account);
        PreferenceFragment account = LoggedIn.shownSettings(settings);
        assertTrue(account instanceof SettingsAccountFragment);
        opens(settings, account, R.string.pref_logout_from_all_device, LogoutFromAllDeviceActivity.class);
        opens(settings, account, R.string.pref_blocked_users, BlockedUsersActivity.class);
        opens(settings, account, R.string.pref_delete_account, DeleteAccount.class);
        opens(settings, account, R.string.pref_change_number, ChangeNumberInfo.class);
        opens(settings, account, R.string.pref_privacy_users, PrivacyActivity.class);
        opens(settings, account, R.string.pref_two_step_varification, TwoStepEnableVerficationActivity.class);
        Activity backup = opens(settings, account, R.string.googleDriveSettingsTitle, ChatBackupPage.class);
        assertEquals("driveBackupActivity", backup.getIntent().getStringExtra("isBackupOrRestoreActivity"));
        // Logging out goes through a confirmation dialog. The negative button declines it, so the
        // walk can go on from the account list.
        LoggedIn.tapRow(account, R.string.pref_logout);
        assertNotNull("logging out asks first", Screens.shownDialog());
        Screens.clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);

        // Back returns to the top list, so the security row can be tapped there.
        settings.onBackPressed();
        LoggedIn.tapRow(LoggedIn.shownSettings(settings), R.string.pref_set_security);
        PreferenceFragment security = LoggedIn.shownSettings(settings);
        assertTrue(security instanceof SettingsSecurityFragment);
        LoggedIn.tapRow(security, R.string.pref_set_password);
        // The password row starts its screen for a result, so the check reads the shadow's next
        // started-for-result intent rather than going through opens().
        assertEquals(GroupPasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        opens(settings, security, R.string.fingerprint_lock, FingerprintEnableActivity.class);

        settings.onBackPressed();
        LoggedIn.tapRow(LoggedIn.shownSettings(settings), R.string.pref_set_preference);
        PreferenceFragment preferences = LoggedIn.shownSettings(settings);
        assertTrue(preferences instanceof SettingsPreferenceFragment);
        opens(settings, preferences, R.string.pref_activity_notifications, ManageNotificationActivity.class);

        // The first back leaves the preferences sub-list and shows the top SettingsFragment again.
        // A second back then finishes the activity, so the sub-lists sit above the top list.
        settings.onBackPressed();
        assertTrue(LoggedIn.shownSettings(settings) instanceof com.app.selmeren.fragments.SettingsFragment);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    /** Hands MyFirebaseMessagingService a push, as Google's service would. */
    private static void push(String type, String message) {
        // notificationType carries the kind of push. generalPromotion is the kind the general
        // switch is shown below to control.
        Map<String, String> data = new HashMap<>();
        data.put("notificationType", type);
        data.put("message", message);
        data.put("name", "Selmeren");
        // A new service instance is built for each push, and onMessageReceived is called on it
        // directly. Screens.idle() then runs any posted work before notifications are counted.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("selmeren@fcm.googleapis.com").setData(data).build());
        Screens.idle();
    }

    private static int shownNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts every notification the shadow NotificationManager holds, so the count builds up
        // across the pushes of one test.
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void theNotificationSwitchesDecideWhichPushesAreShown() throws Exception {
        LoggedIn.fromLauncher("Nila");
        ManageNotificationActivity screen = Screens.open(ManageNotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageNotificationActivity.class));
        screen.getFragmentManager().executePendingTransactions();
        // The switches fragment is read from the activity's frame after pending transactions have
        // run, because before that it may not be attached yet.
        PreferenceFragment switches = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.frameManageNotificationActivity);
        assertTrue(switches instanceof ManageNotificationsFragment);
        SwitchPreference general = (SwitchPreference) switches.findPreference(screen.getString(R.string.pref_general_notifications));
        // Every switch starts checked. The stored value is later read with a default of true, so a
        // key that was never written also counts as on.
        assertTrue("every kind is on at first", general.isChecked());

        // The main screen is not in front (it would take the push into its list instead).
        com.app.selmeren.constants.Constants.MAIN_ACTIVITY_STATUS = false;
        // With the switch on, this first push is shown, which makes the count 1.
        push("generalPromotion", "Offer one");
        assertEquals(1, shownNotifications());

        // Tapping the row turns the switch off and writes false under the same key in the default
        // shared preferences. The next assertion checks the stored value, not only the widget.
        LoggedIn.tapRow(switches, R.string.pref_general_notifications);
        assertFalse(general.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen)
                .getBoolean(screen.getString(R.string.pref_general_notifications), true));
        // The count stays 1: Offer two is not shown, and Offer one's notification is still there.
        push("generalPromotion", "Offer two");
        assertEquals("switched off: not shown", 1, shownNotifications());
        LoggedIn.tapRow(switches, R.string.pref_general_notifications);
        // With the switch on again, Offer three is shown, so the total is 2 (Offer one and Offer
        // three).
        push("generalPromotion", "Offer three");
        assertEquals("switched on again: shown", 2, shownNotifications());
    }
}
