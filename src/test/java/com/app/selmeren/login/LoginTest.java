/*
 * Walks the login screens in Robolectric against the test server. Public static helpers open the
 * login from SplashActivity, request an OTP and verify it with the code read from the server's
 * log, register a user as another device would, and fill the profile; the tests chain these and
 * then check the next screen, the server's record and the "user_details" preferences. The Screens
 * helpers follow each Intent a screen starts and hand results back by hand, as the system would,
 * so a step has to find its screen started before acting on it. setUp starts a new process and
 * grants the login permissions before each test.
 */
package com.app.selmeren.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatBackup.ChatBackupPage;
import com.app.selmeren.activities.EditProfileActivity;
import com.app.selmeren.activities.LoginActivity;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.NumberEnter;
import com.app.selmeren.activities.OTPEnter;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.activities.TwoStepVerification.ChangePinActivity;
import com.app.selmeren.activities.TwoStepVerification.ResetEmailActivity;
import com.app.selmeren.activities.VerifyTwoStepActivity;
import com.app.selmeren.constants.Constants;
import com.goodiebag.pinview.Pinview;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.hbb20.CountryCodePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Start and log in, run from the launcher against our server: a new +91 user gets through
 * the OTP from the server's log to a saved profile and MainActivity; a known user with two-step
 * verification is asked for the PIN (a wrong one refused) and can reset a forgotten PIN by email;
 * an empty or short number and a wrong OTP get the code's own messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.RecordingJobScheduler.class)
public class LoginTest {

    /**
     * The application of the current process, set again in setUp because each test starts a new
     * process.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.newProcess();
        app = RuntimeEnvironment.getApplication();
        grantLoginPermissions();
    }

    /** What the user grants when the login screen asks. */
    public static void grantLoginPermissions() {
        // Grants all four permissions up front, so the login screens find them already granted
        // when they check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A +91 number no other test uses. */
    public static String newNumber() {
        // A 9 followed by nextInt zero-padded to nine digits, ten digits in all: 42 becomes
        // 9000000042.
        return "9" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    /** The record the server keeps for the +91 number (profile, pin, devices...), or null. */
    public static JSONObject serverUser(String mobile) throws Exception {
        // Scans every user in the server's state snapshot; the first whose phone matches is
        // returned, and null when none does.
        JSONArray users = TestHost.testGet("/_test/state").getJSONObject("data").getJSONObject("users").getJSONArray("list");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // The stored phone is compared with every non-digit removed, so "+91 9876543210"
            // matches "91" plus mobile 9876543210.
            if (user.getJSONObject("profile").optString("phone").replaceAll("[^0-9]", "").equals("91" + mobile)) {
                return user;
            }
        }
        return null;
    }

    /** From the launcher to the login screen of a fresh install, its confirmation accepted. */
    public static LoginActivity openLogin() {
        // The splash routes a fresh install to LoginActivity and must finish itself on the way.
        SplashActivity splash = Screens.launch(SplashActivity.class);
        LoginActivity login = Screens.follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // The positive button of the confirmation dialog the login screen shows on opening.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return login;
    }

    /** Types the +91 number into NumberEnter and asks for the OTP. */
    public static void requestOtp(NumberEnter numberEnter, String mobile) {
        ((CountryCodePicker) numberEnter.findViewById(R.id.etCountryCode)).setCountryForPhoneCode(91);
        ((EditText) numberEnter.findViewById(R.id.etMobileNumber)).setText(mobile);
        // The country code is set before the number, so the number is read with +91.
        Screens.tap(numberEnter.findViewById(R.id.btnGetOtp));
    }

    /**
     * Verifies the number on NumberEnter (already filled and sent) with the OTP read from the
     * server's log, the SMS, and hands the verified number back to {@code caller}.
     */
    public static void verifyWithOtp(NumberEnter numberEnter, Activity caller, String fullNumber) throws Exception {
        // The Intent NumberEnter started once the OTP was requested; the same Intent is used below
        // to return OTPEnter's result.
        Intent otpIntent = Screens.awaitStarted(numberEnter);
        OTPEnter otpEnter = Screens.open(OTPEnter.class, otpIntent);
        // The SMS is not sent in tests, so the OTP is read from the server's log by the full
        // number with no space.
        String otp = TestHost.lastOtp(fullNumber);
        assertNotNull("the server wrote an OTP for " + fullNumber + " to its log", otp);
        ((Pinview) otpEnter.findViewById(R.id.pinview)).setValue(otp);
        Screens.tap(otpEnter.findViewById(R.id.btnVerifyOtp));
        Screens.awaitFinished(otpEnter);
        assertEquals(Activity.RESULT_OK, shadowOf(otpEnter).getResultCode());
        // OTPEnter's result is handed back to NumberEnter by hand, and NumberEnter must finish in
        // response.
        Screens.returnResult(otpEnter, numberEnter, otpIntent);
        assertTrue(numberEnter.isFinishing());
        // NumberEnter's own result then goes back to the caller, with the request Intent naming
        // NumberEnter.
        Screens.returnResult(numberEnter, caller, new Intent(caller, NumberEnter.class));
    }

    /**
     * Logs in by phone from the launcher of a fresh install: "Agree and Continue", the number,
     * the OTP; the login screen then asks the server for the user and routes.
     */
    public static LoginActivity loginByPhone(String mobile) throws Exception {
        LoginActivity login = openLogin();
        // "Agree and Continue" opens NumberEnter.
        Screens.tap(login.findViewById(R.id.txtcontinue));
        NumberEnter numberEnter = Screens.follow(login, NumberEnter.class);
        requestOtp(numberEnter, mobile);
        verifyWithOtp(numberEnter, login, "+91" + mobile);
        return login;
    }

    /** Registers a user as another device does: OTP, then user/create with the profile. */
    public static long registerElsewhere(String mobile, String name, String email) throws Exception {
        // The number is sent with a space after +91, while lastOtp looks it up without one.
        TestHost.call("/snais/sendOTP", new JSONObject().put("mobile", "+91 " + mobile));
        TestHost.call("/snais/verifyOTP", new JSONObject().put("mobile", "+91 " + mobile).put("otp", TestHost.lastOtp("+91" + mobile)));
        JSONObject created = TestHost.call("/snais/user/create", new JSONObject().put("name", name).put("email", email)
                .put("phone", "+91 " + mobile).put("gender", "male").put("dob", 631152000000L).put("place", "Pune")
                .put("pic", "https://s3.ap-south-1.amazonaws.com/airitdata/default/ic_default_profile_pic.png")
                .put("gcm", "token-other-" + mobile).put("deviceID", "device-other-" + mobile));
        // The whole response is the failure message, so a refusal shows the server's reason.
        assertEquals(created.toString(), "success", created.getString("status"));
        return created.getJSONObject("data").getLong("userID");
    }

    /** Fills the profile as a new user does (the place through the place search) and saves it. */
    static void fillProfile(EditProfileActivity profile, String name, String email) {
        ((EditText) profile.findViewById(R.id.edtTxtUserName)).setText(name);
        ((EditText) profile.findViewById(R.id.edtTxtEmail)).setText(email);
        ((RadioGroup) profile.findViewById(R.id.radioGroupGender)).check(R.id.radioBtnFemale);
        ((Spinner) profile.findViewById(R.id.spinnerDays)).setSelection(15);
        ((Spinner) profile.findViewById(R.id.spinnerMonths)).setSelection(6);
        // The year is found by its text rather than a fixed position, so it does not depend on
        // where the year list starts.
        Spinner years = profile.findViewById(R.id.spinnerYears);
        for (int i = 0; i < years.getCount(); i++) {
            if ("1990".equals(years.getItemAtPosition(i))) {
                years.setSelection(i);
            }
        }
        // Tapping the location opens the place search, whose result is handed back to the profile
        // by hand before saving.
        Screens.tap(profile.findViewById(R.id.edtTxtLocation));
        Intent placeIntent = Screens.nextStarted(profile);
        AutocompleteActivity place = Screens.open(AutocompleteActivity.class, placeIntent);
        View root = place.getWindow().getDecorView();
        Screens.findFirst(root, EditText.class).setText("Pune");
        // The place search's OK button is found by the platform's ok string.
        Screens.tap(Screens.findButton(root, place.getString(android.R.string.ok)));
        Screens.returnResult(place, profile, placeIntent);
        Screens.tap(profile.findViewById(R.id.btnSave));
    }

    @Test
    public void newUserGetsFromLauncherThroughOtpToSavedProfileAndMain() throws Exception {
        String mobile = newNumber();
        LoginActivity login = loginByPhone(mobile);

        // A number with no account leads from the login screen to the profile.
        EditProfileActivity profile = Screens.awaitAndFollow(login, EditProfileActivity.class);
        fillProfile(profile, "Asha Rao", "asha." + mobile + "@example.com");

        // Saving the profile starts MainActivity, and the server's record holds every value filled
        // in.
        Intent main = Screens.awaitStarted(profile);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        JSONObject saved = serverUser(mobile).getJSONObject("profile");
        assertEquals("Asha Rao", saved.getString("name"));
        assertEquals("asha." + mobile + "@example.com", saved.getString("email"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("Pune", saved.getString("place"));
        // The date of birth is read in UTC to get back the day the profile stored: 15 June 1990.
        Calendar dob = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dob.setTimeInMillis(saved.getLong("dob"));
        assertEquals(1990, dob.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, dob.get(Calendar.MONTH));
        assertEquals(15, dob.get(Calendar.DAY_OF_MONTH));

        // The app stores the login flag and the server's userID in "user_details".
        SharedPreferences prefs = app.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("pref_is_logged_in", false));
        assertEquals(saved.getLong("userID"), prefs.getLong("pref_user_id", -1));
        // The next start goes straight to the main screen.
        assertEquals(MainActivity.class.getName(),
                Screens.nextStarted(Screens.launch(SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void knownUserWithTwoStepIsAskedForPinAndAWrongPinIsRefused() throws Exception {
        String mobile = newNumber();
        long userId = registerElsewhere(mobile, "Ravi", "ravi." + mobile + "@example.com");
        TestHost.call("/snais/enableTwoStepVerification", new JSONObject().put("userID", String.valueOf(userId))
                .put("verificationStatus", "true").put("verificationPin", "246810").put("email", "ravi." + mobile + "@example.com"));

        LoginActivity login = loginByPhone(mobile);
        VerifyTwoStepActivity verify = Screens.awaitAndFollow(login, VerifyTwoStepActivity.class);
        Button submit = verify.findViewById(R.id.btnsubmitVerifyTwoStepActivity);
        EditText pin = verify.findViewById(R.id.etPinVerifyTwoStepActivity);

        pin.setText("12345");
        // The submit button stays disabled below six digits.
        assertFalse("five digits can't be submitted", submit.isEnabled());
        pin.setText("111111");
        Screens.tap(submit);
        // A six-digit wrong PIN is refused with a dialog and the invalid-PIN line, and no next
        // screen starts.
        Screens.awaitDialogWith("Incorrect PIN");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tvValidPinVerifyTwoStepActivity).getVisibility());
        assertNull(Screens.nextStarted(verify));

        // The dialog is closed before the right PIN is entered.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        pin.setText("246810");
        Screens.tap(submit);
        Intent restore = Screens.awaitStarted(verify);
        assertEquals(ChatBackupPage.class.getName(), restore.getComponent().getClassName());
        // After the right PIN the user is sent to restore from Drive, and the userID is saved.
        assertEquals("driveRestoreActivity", restore.getStringExtra("isBackupOrRestoreActivity"));
        assertEquals(userId, app.getSharedPreferences("user_details", Context.MODE_PRIVATE).getLong("pref_user_id", -1));
    }

    @Test
    public void aForgottenPinIsResetThroughTheTwoStepEmail() throws Exception {
        String mobile = newNumber();
        String email = "meera." + mobile + "@example.com";
        long userId = registerElsewhere(mobile, "Meera", email);
        TestHost.call("/snais/enableTwoStepVerification", new JSONObject().put("userID", String.valueOf(userId))
                .put("verificationStatus", "true").put("verificationPin", "135790").put("email", email));

        LoginActivity login = loginByPhone(mobile);
        VerifyTwoStepActivity verify = Screens.awaitAndFollow(login, VerifyTwoStepActivity.class);
        Screens.tap(verify.findViewById(R.id.tvResetPIN));
        ResetEmailActivity reset = Screens.follow(verify, ResetEmailActivity.class);

        EditText emailField = reset.findViewById(R.id.etEmailResetEmailActivity);
        emailField.setText("someone.else@example.com");
        Screens.tap(reset.findViewById(R.id.tvResetEmailActivity));
        // An email that differs from the one given for two-step verification gets a dialog and
        // starts nothing.
        Screens.awaitDialogWith("This email address does not match the one given for two-step verification");
        assertNull("a wrong email leads nowhere", Screens.nextStarted(reset));
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        emailField.setText(email);
        Screens.tap(reset.findViewById(R.id.tvResetEmailActivity));
        ChangePinActivity change = Screens.awaitAndFollow(reset, ChangePinActivity.class);
        ((EditText) change.findViewById(R.id.etPinChangePinActivity)).setText("864200");
        ((EditText) change.findViewById(R.id.etConfirmPinChangePinActivity)).setText("864201");
        Screens.tap(change.findViewById(R.id.btnSubmitPinChangePinActivity));
        // PIN and confirmation that differ in the last digit get a toast and no next screen.
        assertEquals("PIN not match", Screens.lastToast());
        ((EditText) change.findViewById(R.id.etConfirmPinChangePinActivity)).setText("864200");
        Screens.tap(change.findViewById(R.id.btnSubmitPinChangePinActivity));

        // After the new PIN is saved the user is asked for it again, and the server now holds it.
        VerifyTwoStepActivity again = Screens.awaitAndFollow(change, VerifyTwoStepActivity.class);
        ((EditText) again.findViewById(R.id.etPinVerifyTwoStepActivity)).setText("864200");
        Screens.tap(again.findViewById(R.id.btnsubmitVerifyTwoStepActivity));
        assertEquals(ChatBackupPage.class.getName(), Screens.awaitStarted(again).getComponent().getClassName());
        assertEquals("864200", serverUser(mobile).getString("pin"));
    }

    @Test
    public void afterLoginTheSuperAdminCheckRunsAndMarksASuperAdmin() throws Exception {
        String mobile = newNumber();
        String email = "admin." + mobile + "@example.com";
        registerElsewhere(mobile, "Admin", email);
        // The test server is told that this email belongs to a super admin, before the phone logs
        // in.
        TestHost.testPost("/_test/superAdmins", new JSONObject().put("email", email));

        LoginActivity login = loginByPhone(mobile);
        Screens.awaitAndFollow(login, ChatBackupPage.class);
        SharedPreferences prefs = app.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // The flag is still false right after login, because the check has only been enqueued.
        assertFalse(prefs.getBoolean(Constants.PREF_AM_I_SUPER_ADMIN, false));
        // The check the login enqueued, run as the system runs JobIntentService work.
        TestHost.runJobs(app);
        // Waits, up to SERVER_WAIT_MS, for the job's server call to store the flag.
        TestHost.idleUntil(() -> prefs.getBoolean(Constants.PREF_AM_I_SUPER_ADMIN, false), Screens.SERVER_WAIT_MS);
    }

    @Test
    public void theSuperAdminCheckClearsRightsThatTheServerNoLongerGrants() throws Exception {
        String mobile = newNumber();
        registerElsewhere(mobile, "Former Admin", "former." + mobile + "@example.com");
        LoginActivity login = loginByPhone(mobile);
        Screens.awaitAndFollow(login, ChatBackupPage.class);
        SharedPreferences prefs = app.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Stored by an earlier check, before the rights were taken back.
        prefs.edit().putBoolean(Constants.PREF_AM_I_SUPER_ADMIN, true).commit();
        TestHost.runJobs(app);
        // The server does not list this user, so the check must reset the flag to false.
        TestHost.idleUntil(() -> !prefs.getBoolean(Constants.PREF_AM_I_SUPER_ADMIN, true), Screens.SERVER_WAIT_MS);
    }

    @Test
    public void anEmptyOrShortNumberAndAWrongOtpGetTheCodesMessages() throws Exception {
        LoginActivity login = openLogin();
        Screens.tap(login.findViewById(R.id.txtcontinue));
        NumberEnter numberEnter = Screens.follow(login, NumberEnter.class);
        requestOtp(numberEnter, "");
        EditText number = numberEnter.findViewById(R.id.etMobileNumber);
        // An empty number gets an error on the field and no OTP screen.
        assertEquals("Please Enter Mobile Number", String.valueOf(number.getError()));
        assertNull(Screens.nextStarted(numberEnter));

        number.setText("98765");
        Screens.tap(numberEnter.findViewById(R.id.btnGetOtp));
        // Five digits are refused as not valid.
        assertEquals("Please Enter Valid Number", String.valueOf(number.getError()));
        assertNull(Screens.nextStarted(numberEnter));

        String mobile = newNumber();
        number.setText(mobile);
        Screens.tap(numberEnter.findViewById(R.id.btnGetOtp));
        OTPEnter otpEnter = Screens.awaitAndFollow(numberEnter, OTPEnter.class);
        String otp = TestHost.lastOtp("+91" + mobile);
        // The wrong OTP is picked to differ from the real one: 000000, or 000001 if the real OTP
        // is 000000.
        String wrong = otp.equals("000000") ? "000001" : "000000";
        ((Pinview) otpEnter.findViewById(R.id.pinview)).setValue(wrong);
        Screens.tap(otpEnter.findViewById(R.id.btnVerifyOtp));
        // The refusal comes from the server, so the test waits up to SERVER_WAIT_MS for the toast.
        TestHost.idleUntil(() -> "OTP Incorrect".equals(Screens.lastToast()), Screens.SERVER_WAIT_MS);
        assertFalse(otpEnter.isFinishing());
        // The button is back for another try, and the right OTP still works.
        assertEquals(View.VISIBLE, otpEnter.findViewById(R.id.btnVerifyOtp).getVisibility());
        ((Pinview) otpEnter.findViewById(R.id.pinview)).setValue(otp);
        Screens.tap(otpEnter.findViewById(R.id.btnVerifyOtp));
        Screens.awaitFinished(otpEnter);
        // The same screen then accepts the right OTP and finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(otpEnter).getResultCode());
    }
}
