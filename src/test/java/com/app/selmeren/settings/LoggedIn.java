package com.app.selmeren.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.LoginActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SettingsActivity;
import com.app.selmeren.login.LoginTest;
import com.app.selmeren.login.Screens;

import org.robolectric.RuntimeEnvironment;

/**
 * A user logged in from the launcher, as the settings tests start: registered on another device,
 * then logged in here by phone and OTP, past the restore step ("Not now"), on the main screen;
 * and the way from there into the settings screens.
 */
final class LoggedIn {

    final String mobile;
    final long userId;
    final String email;

    private LoggedIn(String mobile, long userId, String email) {
        this.mobile = mobile;
        this.userId = userId;
        this.email = email;
    }

    /** Registers a new user elsewhere and logs in with the number from this device's launcher. */
    static LoggedIn fromLauncher(String name) throws Exception {
        String mobile = LoginTest.newNumber();
        String email = name.toLowerCase() + "." + mobile + "@example.com";
        long userId = LoginTest.registerElsewhere(mobile, name, email);
        LoginActivity login = LoginTest.loginByPhone(mobile);
        ChatBackupPage restore = Screens.awaitAndFollow(login, ChatBackupPage.class);
        // The restore step asks for Google Drive first: "Not now" goes on to the main screen.
        Screens.tap(Screens.shownDialog().findViewById(R.id.btnNotNowToGoogleDrive));
        boolean main = false;
        for (android.content.Intent started = Screens.nextStarted(restore); started != null && !main; started = Screens.nextStarted(restore)) {
            main = started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("the main screen opens", main);
        return new LoggedIn(mobile, userId, email);
    }

    static SharedPreferences userPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_details", Context.MODE_PRIVATE);
    }

    /** The settings screen, as the main screen's drawer opens it. */
    static SettingsActivity openSettings() {
        return Screens.open(SettingsActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** The preference screen that the settings activity shows now. */
    static PreferenceFragment shownSettings(Activity settings) {
        Screens.idle();
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the row of the preference screen whose key is the string {@code keyRes}. */
    static void tapRow(PreferenceFragment fragment, int keyRes) {
        Screens.idle();
        String key = fragment.getString(keyRes);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                Screens.tapItem(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + key + " on " + fragment.getClass().getSimpleName());
    }
}
