/*
 * Walks the two-step verification screens and the fingerprint lock with a logged-in user. PINs are
 * typed step by step into fields that appear in turn, and each result is checked on the server
 * through LoginTest.serverUser: the pin, the twoStepEmail and the profile flag. The fingerprint
 * test uses Robolectric's ShadowFingerprintManager, reached through sensor(), to fail or pass
 * authentication. This happens first on the confirmation screen, then on the splash screen after a
 * new process, where no activity may start until a finger is accepted.
 */
package com.app.selmeren.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.FINGERPRINT_LOCK.FingerprintEnableActivity;
import com.app.selmeren.activities.FINGERPRINT_LOCK.FingerprintSettingsActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.activities.TwoStepEnableVerficationActivity;
import com.app.selmeren.activities.TwoStepVerification.ChangeTwoStepVerificationPinActivity;
import com.app.selmeren.login.LoginTest;
import com.app.selmeren.login.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Security settings: two-step verification enabled (a PIN and its confirmation must agree)
 * and its PIN changed (the old PIN must be right), both held by the server; the fingerprint lock
 * enabled with a recognised finger, then asked for at the next start, where a wrong finger is
 * refused and the right one lets the user in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class SecurityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts in a new process with login permissions, because each one logs in by
        // phone first.
        TestHost.newProcess();
        LoginTest.grantLoginPermissions();
    }

    private static void type(Activity screen, int field, String text) {
        // Idles first, so that a field shown only after the previous tap is in place before it is
        // looked up.
        Screens.idle();
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void twoStepIsEnabledWithAConfirmedPinAndChangedWithTheOldOne() throws Exception {
        LoggedIn me = LoggedIn.fromLauncher("Sana");
        TwoStepEnableVerficationActivity twoStep = Screens.open(TwoStepEnableVerficationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TwoStepEnableVerficationActivity.class));
        Screens.idle();
        // The enabled layout stays hidden until two-step verification is on.
        assertEquals(View.GONE, twoStep.findViewById(R.id.layoutTwoStepEnabled).getVisibility());

        type(twoStep, R.id.etPinEnterPinTwoStepFragment, "112233");
        Screens.tap(twoStep.findViewById(R.id.btnNextEnterPinTwoStepFragment));
        // 112234 differs from 112233 only in the last digit, which is enough to disable Next and
        // show the error.
        type(twoStep, R.id.etConformPinConformPinTwoStepFragment, "112234");
        Button confirmNext = twoStep.findViewById(R.id.btnNextConformPinTwoStepFragment);
        assertFalse("a confirmation that differs can't go on", confirmNext.isEnabled());
        assertEquals(View.VISIBLE, twoStep.findViewById(R.id.tvErrorConformPinTwoStepFragment).getVisibility());
        // Retyping the matching PIN enables Next again, without any other action.
        type(twoStep, R.id.etConformPinConformPinTwoStepFragment, "112233");
        assertTrue(confirmNext.isEnabled());
        Screens.tap(confirmNext);
        type(twoStep, R.id.etEmailEmailTwoStepFragment, me.email);
        Screens.tap(twoStep.findViewById(R.id.btnNextEmailTwoStepFragment));

        // Enabling reopens the same activity class, now showing the enabled layout.
        TwoStepEnableVerficationActivity enabled = Screens.awaitAndFollow(twoStep, TwoStepEnableVerficationActivity.class);
        assertEquals(View.VISIBLE, enabled.findViewById(R.id.layoutTwoStepEnabled).getVisibility());
        JSONObject onServer = LoginTest.serverUser(me.mobile);
        assertTrue(onServer.getJSONObject("profile").getBoolean("is2StepVerificationEnabled"));
        // The server keeps the PIN and the email given in the steps above.
        assertEquals("112233", onServer.getString("pin"));
        assertEquals(me.email, onServer.getString("twoStepEmail"));

        Screens.tap(enabled.findViewById(R.id.btnChangePinTwoStep));
        ChangeTwoStepVerificationPinActivity change = Screens.follow(enabled, ChangeTwoStepVerificationPinActivity.class);
        // 999999 is not the current PIN. The refusal is the PIN message becoming visible, while
        // the new-PIN field never appears.
        type(change, R.id.etPinChangEnterPinTwoStepFragment, "999999");
        Screens.tap(change.findViewById(R.id.btnNextChangEnterPinTwoStepFragment));
        TestHost.idleUntil(() -> change.findViewById(R.id.tvPINChangEnterPinTwoStepFragment).getVisibility() == View.VISIBLE,
                Screens.SERVER_WAIT_MS);
        assertNull("a wrong old PIN goes no further", change.findViewById(R.id.etPinChangeNewPinTwoStepFragment));
        type(change, R.id.etPinChangEnterPinTwoStepFragment, "112233");
        Screens.tap(change.findViewById(R.id.btnNextChangEnterPinTwoStepFragment));
        // With the right old PIN, the new-PIN field shows up once the server has answered.
        TestHost.idleUntil(() -> change.findViewById(R.id.etPinChangeNewPinTwoStepFragment) != null, Screens.SERVER_WAIT_MS);
        type(change, R.id.etPinChangeNewPinTwoStepFragment, "445566");
        Screens.tap(change.findViewById(R.id.btnNextChangeNewPinTwoStepFragment));
        type(change, R.id.etPinChangeConfirmPinTwoStepFragment, "445566");
        Screens.tap(change.findViewById(R.id.btnNextChangeConfirmPinTwoStepFragment));
        Screens.awaitAndFollow(change, TwoStepEnableVerficationActivity.class);
        // The server holds the new PIN after the change.
        assertEquals("445566", LoginTest.serverUser(me.mobile).getString("pin"));
    }

    private static ShadowFingerprintManager sensor() {
        // Gets the shadow of the fingerprint service, through which the test enrols fingers and
        // decides how each attempt turns out.
        return (ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    @Test
    public void theFingerprintLockAsksAtStartRefusesAWrongFingerAndLetsTheRightOneIn() throws Exception {
        LoggedIn.fromLauncher("Finn");
        // The permission and one enrolled fingerprint are needed before the lock can be turned on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor().setDefaultFingerprints(1);

        FingerprintEnableActivity enable = Screens.open(FingerprintEnableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FingerprintEnableActivity.class));
        Switch lock = enable.findViewById(R.id.switchFingerprintEnableActivity);
        assertFalse(lock.isChecked());
        // Tapping the switch leads to a confirmation screen, not straight to an enabled lock.
        Screens.tap(lock);
        FingerprintSettingsActivity confirm = Screens.follow(enable, FingerprintSettingsActivity.class);
        // A failed attempt shows the error text and starts no screen.
        sensor().authenticationFails();
        assertEquals("Fingerprint Authentication failed.", ((TextView) confirm.findViewById(R.id.errorText)).getText().toString());
        assertNull("a wrong finger does not turn the lock on", Screens.nextStarted(confirm));
        sensor().authenticationSucceeds();
        // A successful attempt returns to the enable screen, where the switch is now checked.
        FingerprintEnableActivity enabled = Screens.follow(confirm, FingerprintEnableActivity.class);
        assertTrue(((Switch) enabled.findViewById(R.id.switchFingerprintEnableActivity)).isChecked());

        // The next start of the app.
        TestHost.newProcess();
        // On the next start, the splash screen asks for a finger before anything else.
        SplashActivity splash = Screens.launch(SplashActivity.class);
        TextView message = splash.findViewById(R.id.errorText);
        assertEquals(splash.getString(R.string.fingerprint_touch_to_unlock), message.getText().toString());
        // While locked, no activity starts, and a failed attempt changes only the message.
        assertNull("locked: nothing opens yet", Screens.nextStarted(splash));
        sensor().authenticationFails();
        assertEquals("Fingerprint Authentication failed.", message.getText().toString());
        assertNull(Screens.nextStarted(splash));
        sensor().authenticationSucceeds();
        // Success starts MainActivity and finishes the splash screen.
        Intent main = Screens.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The lock's on state is kept in MySharedPref under "finger".
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).getBoolean("finger", false));
    }
}
